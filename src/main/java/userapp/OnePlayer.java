/*
 * Holds the state of one bowler: the bowler's node and its animations for the idle, power, throw
 * and end-game phases, plus ball nodes and blur, glow and fx animations. It also keeps scene
 * anchor groups, face-animation ids, and score and status values. It declares no methods, so other
 * code fills and reads the fields directly.
 */
package userapp;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

class OnePlayer {
	/**
	 * Flags set by other code; nothing here reads them.
	 */
	public boolean isLoaded;
	public boolean isLoadedFace;
	public NodeObject bowlerObj;
	public AnimationObject bowlerIdleReadyAnimObj;
	public AnimationObject bowlerIdleStartAnimObj;
	public AnimationObject bowlerIdleAnimObj;
	public AnimationObject bowlerIdleToPowerAnimObj;
	public AnimationObject bowlerIdlePowerAnimObj;
	public AnimationObject bowlerStepLeftAnimObj;
	public AnimationObject bowlerThrowStart;
	public AnimationObject bowlerThrowReturn;
	public AnimationObject bowlerThrowPower;
	public AnimationObject bowlerDefThrow;
	public AnimationObject bowlerFaultThrow;
	public AnimationObject bowlerSpecThrow;
	boolean bowlerIsSpecThrow;
	public AnimationObject bowlerEndGameAnimObj;
	public AnimationObject tCameraAnimObj4;
	public CameraObject camSignatureObj;

	/**
	 * Anchor groups in the bowler's scene used to hold or position the ball, power meter and
	 * shadow.
	 */
	Group BallInHands;
	Group BallInSpecial;
	Group BallOnLane;
	Group powermeterDummy;
	Group shadowDummy;

	/**
	 * With no constructor declared, these ints start at zero and the references at null until
	 * assigned.
	 */
	int playerId;
	int currntPsycheStatus;
	int powerTimeScore;
	int directionTimeScore;
	int faceAnimIdleNormId;
	int faceAnimTalkNormId;
	int faceAnimIdleSadId;
	int faceAnimTalkSadId;
	int faceAnimIdleJoyId;
	int faceAnimTalkJoyId;
	String playerName;
	byte playerType;

	// Ball blur animations
	public AnimationObject ballBlurRightBeginAnimObj;
	public AnimationObject ballBlurRightAnimObj;
	public AnimationObject ballBlurRightEndAnimObj;
	public AnimationObject ballBlurLeftBeginAnimObj;
	public AnimationObject ballBlurLeftAnimObj;
	public AnimationObject ballBlurLeftEndAnimObj;

	int headGlowAnim1Id;

	FrameResultObject frameResultsObj;

	NodeObject ballTextureObj;
	NodeObject ballObject;
	public AnimationObject ballGlowAnimObj; // ball glow animation
	public AnimationObject ballAnimObj; // ball animation
	public AnimationObject ballFxAnimObj; // ball fx animation
	public AnimationObject ballDuckPinAnimObj;

	Node ballGlowObj;
	Node ball2dObj;
	Node ballHolesObj;
}
