/*
 * Builds the 3D bowling scene and runs the per-throw state machine that drives it. createLane
 * builds the world, lane, pins, ball, meters and bowlers one loader step per call. setGameState
 * and updateState then move the integer state through aiming, power, throw, roll and result
 * phases, and animationFinished advances the same machine when clips end. state, nextState,
 * currentBowler and the players array are shared by all these methods. updateState is meant to run
 * once per tick: it finishes a pending load first, applies a queued nextState, then checks timed
 * transitions.
 */
package userapp;

import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import vallevel.Debug;
import vallevel.StringTable;

/**
 * init must run before any other method, because game, m_app, pAnim, bowlerParams and players are
 * first set there and nearly every method reads them.
 */
class GameWorld
{

	// --------------------------------------------------------------------
	// Ids -- THIS INT ARRAYS CONTAIN LINK DATA TO VARIABLE M3G OBJECTS
	// --------------------------------------------------------------------

	final int[] streak_ids =
	{
		10, 0, 826002820, 851980864, 83815449, 37525240, 771163095, 361569235, 549619666,
		285003722, 311277640, 1021247750, 235038929, 915478649, 872587226, 880080034, 28, 534019060, 96385214,
		381487117, 422178568, 1052245645, 26096671, 626368840, 24, 146801953, 28, 0, 28, 0, 19, 20, 21, 2, 3, 4, 0
	};

	/**
	 * Row p starts with p itself, followed by the other three bowler indices in ascending order,
	 * so columns 1 to 3 never give back p; getTournamentLaneId and getOpponentId pick a column
	 * from the match number, e.g. PLAYERS[2] is {2,0,1,3}, so column 1 yields bowler 0.
	 */
	public static final int[][] PLAYERS = {{0,1,2,3},{1,0,2,3},{2,0,1,3},{3,0,1,2}};

	/**
	 * Per-bowler id table read through the *_INDEX constants below; its 37 entries line up with
	 * the index constants 0 to 36, so their order must not change. init stores it in
	 * bowlerParams[1].
	 */
	final int[] kitti_ids =
	{
		11, 0, 826002820, 498271864, 694545471, 46837072, 990334783, 142397547, 776982938,
		315892570, 922028340, 187557922, 657786633, 207876945, 232824714, 446338442, 23, 347317808, 667648058,
		591922431, 608879820, 601554697, 26096671, 626368840, 25, 146801953, 28, 0, 28, 0, 22, 23, 24, 0, 1, 5, 1
	};

	/**
	 * init stores this table in bowlerParams[3], not slot 2; every lookup goes by bowler index, so
	 * that mapping decides which model, textures and clips a bowler gets.
	 */
	final int[] dazzl_ids =
	{
		13, 0, 503643708, 811342720, 102313945, 641960904, 863780457, 150970861, 54745330,
		1038130178, 570524124, 328292678, 64450975, 514360663, 232824714, 1051554708, 5, 825935800, 247022210,
		204936985, 130261828, 914625553, 26096671, 626368840, 26, 146801953, 28, 0, 28, 0, 25, 26, 27, 0, 1, 7, 1
	};

	/**
	 * init stores this table in bowlerParams[2]; like the others it must keep 37 entries in the
	 * order of the index constants.
	 */
	final int[] lilzee_ids =
	{
		12, 0, 528299617, 407530744, 1029318847, 51125968, 1013425855, 119306475, 174972114,
		885865622, 69137064, 1009169314, 344823399, 689021690, 872587226, 149202778, 25, 71475268, 359388486,
		249384957, 884722360, 295447075, 26096671, 626368840, 27, 146801953, 28, 0, 28, 0, 28, 29, 30, 2, 3, 6, 0
	};

	// --------------------------------------------------------------------
	// GAME WORLD ARRAY INDICES
	// --------------------------------------------------------------------

	public static final int BOWLER_M3G_INDEX              = 0;

	public static final int BOWLER_FX_DIR_INDEX              = 1;

	/**
	 * Id of the group a bowler model hangs under when shown; loadModel, CreateBowler,
	 * setInFaultPlace, moveArrows, cacheModel and the special-throw restore all look it up.
	 */
	public static final int BOWLER_TRANSFORM_INDEX           = 2;

	public static final int BALL_TRANSFORM_INDEX             = 3;
	public static final int BALL_GLOW_TRANSFORM_INDEX        = 4;
	public static final int BALL_REF_TRANSFORM_INDEX         = 5;

	public static final int MBLUR_R_TRANSFORM_INDEX  = 6;
	public static final int MBLUR_L_TRANSFORM_INDEX  = 7;


	public static final int BALLGLOW_ANIM_INDEX  = 8;

	public static final int MBLUR_R_INDEX            = 9;
	public static final int MBLUR_L_INDEX            = 10;

	public static final int BALL_GIFT_TRANSFORM_INDEX = 11;
	public static final int BALL_GIFT_ANIM_INDEX      = 12;

	public static final int BOWLER_ANIM_INDEX              = 13;
	public static final int CAM_SIGNATURE_TRANSFORM_INDEX  = 14;
	public static final int ANIM_SIGNATURE_INDEX           = 15;

	/**
	 * Unlike most entries this one is used as an animation clip number for the special throw in
	 * CreateBowler, not as a scene id.
	 */
	public static final int BOWLER_ANIM_SPECIAL_THROW_INDEX = 16;
	public static final int BOWLER_FX_POWER_ANIM_INDEX     = 17;
	public static final int BOWLER_FX_POWER_INDEX     		 = 18;

	public static final int HEADGLOW_FX_INDEX     		 = 19;
	public static final int HEADGLOW_ANIM_INDEX          = 20;

	/**
	 * Id of this bowler's ring inside the power meter; setRingRendering hides all four bowlers'
	 * rings and shows only the current one.
	 */
	public static final int POWERMETER_CIRCLE_INDEX			=21;

	public static final int BALL_GOLDEN_TRANSFORM_INDEX           = 22;
	public static final int BALL_GOLDEN_ANIM_INDEX                = 23;

	/**
	 * BALL_TEXTURE_INDEX is the resource id loadModel gives the texture NodeObject, while
	 * BALL_LANE_TEXTURE_INDEX is the appearance id searched for inside the rolling ball by
	 * setBallOnLaneTexture.
	 */
	public static final int BALL_TEXTURE_INDEX	= 24;
	public static final int BALL_LANE_TEXTURE_INDEX	= 25;

	public static final int BALL_NORMAL_M3G_INDEX  						= 26;
	public static final int BALL_GIFT_M3G_INDEX   						= 27;
	public static final int BALL_GOLDEN_M3G_INDEX 						= 28;
	public static final int FACE_M3G_INDEX 										= 29;

	/**
	 * The three emotion entries are values handed to throwResultObj.resetPins and
	 * expoInObj.setEmotion; state 18 picks one by the number of pins knocked.
	 */
	public static final int EMOTION_DEF_INDEX 	= 30;
	public static final int EMOTION_JOY_INDEX 	= 31;
	public static final int EMOTION_SAD_INDEX 	= 32;


	public static final int SAR_PART1_INDEX 	= 33;
	public static final int SAR_PART2_INDEX 	= 34;
	public static final int SAR_SPECIAL_INDEX = 35;
	public static final int BONES_ARRAY_INDEX = 36;



	private static UserApp m_app;

	/**
	 * Static and taken from game.lnkAnimator in init, so every instance drives the same animator.
	 */
	public static Animator pAnim;

	private static Game game;

	private boolean playerLaneSelection;

	private boolean specialThrow;

	/**
	 * Set true by setGameState and cleared at the end of moveCamera.
	 */
	private boolean	justSwitchedState;

	public boolean			wasFault; //stores if last throw was fault;

	public int 					power;		// Throw power; holds the power phase start time while the meter runs
	/**
	 * Application time the power phase began, set in state 10 and again when the throw-start clip
	 * ends; reset to 0 when the power clip ends.
	 */
	public int          fadeStart;

	public World 				world;

	public NodeObject	sunObj;
	/**
	 * Non-null only while a special throw plays: filled from sunObj when it starts and set back to
	 * null when bowlerSpecThrow ends.
	 */
	public World				sunWorld;

	/**
	 * Bowler x translation saved before the special throw reparents the model, written back when
	 * that clip ends so the bowler returns to its aiming spot.
	 */
	private float hashedX;

	public NodeObject			worldObj;

	public NodeObject			laneObj;
	public NodeObject			laneEnv;

	public PhysicObject			ballRootObj;
	public NodeObject			arrowsObj;
	public NodeObject			headGlowId;


	/**
	 * -1 after init; gameMode 1 uses it as the second player's bowler, and tournament results in
	 * state 21 index m_app.records with it.
	 */
	public int            playerBowlerId;
	public int            opponentBowlerId;
	public int						currentLaneId;

	/**
	 * Index into players, copied from game.currentPlayer on every setGameState; createLane resets
	 * it to 0.
	 */
	public int            currentBowler;

	public int						positionMeterId;

	public int 						oldState;
	public int 						state;

	/**
	 * setGameState writes oldState, state and nextState together; anything that sets only
	 * nextState (setGameNextState, updateMeters) makes updateState perform the switch on its next
	 * call.
	 */
	public int 						nextState;

	public SavedPauseState pauseState;

	public AnimationObject 	ballSparksRightBeginAnimObj;
	public AnimationObject 	ballSparksRightAnimObj;
	public AnimationObject 	ballSparksRightEndAnimObj;
	public AnimationObject 	ballSparksLeftBeginAnimObj;
	public AnimationObject 	ballSparksLeftAnimObj;
	public AnimationObject 	ballSparksLeftEndAnimObj;
	public AnimationObject 	ballFloorGlowAnimObj;
	public AnimationObject 	fxPowerAnimObj;
	public AnimationObject  fxPowerAnimObjRing;
	public AnimationObject 	fxPowerAnimObjRing2;
	public AnimationObject 	pmInitAnimObj;
	public AnimationObject 	fxPowerAnimObjCollapse;

	/**
	 * Power meter transform found inside arrowsObj; moveCamera moves it to the bowler's
	 * powermeterDummy during states 8 to 11.
	 */
	public Group 						powerMeterDummy;
	public Group powerMeterGroup;

	public Group floorGlowGroup;
	public Group sparksRGroup;
	public Group sparksLGroup;

	/**
	 * Shadow node inside ballRootObj, null until createBowlerBall runs; moveShadow and
	 * setBallShadowRendering skip it while null.
	 */
	public Node 						shadowNode;

	private CameraObject  activeCamObj;
	public CameraObject 		startCamObj;

	public CameraObject			idleCamObj;
	public CameraObject 		powerCamObj;
	public CameraObject 		faultCamObj;

	public AnimationObject		tCameraAnimObj1;
	public AnimationObject		tCameraAnimObj2;
	public AnimationObject  	tCameraAnimObj3;

	/**
	 * Cache of the six lanes indexed by lane id 0..5, the range getTournamentLaneId can return;
	 * loadLane creates each one on first use with resource id 4 + index.
	 */
	public NodeObject[]				hashedLanes = new NodeObject[6];

	// To store different models for different players
	public NodeObject[]	  		hashedModels = new NodeObject[4];
	// To store different ball textures for different players
	public NodeObject[]	  		hashedBallTex = new NodeObject[4];

	/**
	 * One ball model shared by both players; createBowlerBall points each player's ballObject and
	 * BallOnLane at it.
	 */
	public NodeObject 			hashedNormalBall;

	public PowerMeterObject		powerMeterObj;

	public PowerMeterObject		spinMeterObj;
	public ExpoInObject     expoInObj;
	public SimpleGuiObject			guiObj;
	public TriangleObject				triangleObj;
	public ThrowResultObject		throwResultObj;

	/**
	 * Loader step 4 sets all ten entries true when the pins are built.
	 */
	public boolean[]						pinVisible = new boolean[10];

	/**
	 * Application time the current state was entered; every timeout in updateState measures from
	 * it.
	 */
	public int stateStartTime;
	/**
	 * Start of the current aiming or power phase; states 8 and 11 add the time since then to
	 * directionTimeScore and powerTimeScore.
	 */
	public int lastMainStateStartTime;

	public boolean			m_wasTurkey;
	public boolean			m_wasDoubleTurkey;

	/**
	 * True from the first createLane call until loader step 10; updateState, alignObjects and
	 * updateMeters return early while it is set.
	 */
	public boolean		m_resLoading;
	public int  			m_resLoadingPlayerId;


	/**
	 * Indexed by bowler id (players[i].playerId, 0 to 3), not by player slot.
	 */
	BowlerCreationParams[] bowlerParams = new BowlerCreationParams[4];

    /**
     * m_rotated records whether rotateBowler has turned this bowler's model, so repeated calls
     * with the same flag do nothing.
     */
    public class BowlerCreationParams
    {
    	int[] ids;
    	boolean m_rotated;
   	}



	/**
	 * Slot 0 is the local player and slot 1 the opponent; getPlayerId and getOpponentId read
	 * playerId from these slots.
	 */
	public OnePlayer[] players = new OnePlayer[2];




	/**
	 * Wall-clock start for the state 1 ready text; set to Long.MAX_VALUE once the text is shown so
	 * the 2000 ms check cannot fire again.
	 */
	private long delayTimer;

	private static final boolean DEBUG = false;

	/**
	 * Callback method for animationController This method contains logic for
	 * triggering animations based on previous animation
	 *
	 */
    public void animationFinished(AnimationObject anim)
    {
		// Every branch compares anim with the current bowler's clips, so currentBowler must
		// already name the bowler whose clip ended; the camera move started in state 8 leads to
		// state 9.
		if (anim.equals(tCameraAnimObj1)) {
		    setGameState(Consts.GAME_STATE_PMETER);
		} else if (anim.equals(players[currentBowler].bowlerThrowStart)) {
			// set power meter running
			fadeStart = game.getApplicationTime();
			OptimizationUtils.timeCoef = 0.4f;
			pAnim.StartAnimation(players[currentBowler].bowlerThrowPower, true);

			// From here until state 11 power holds the start time; state 11 turns the elapsed time
			// into a power value.
			power = game.getApplicationTime();
			pAnim.StartAnimation(fxPowerAnimObjRing, true);
			setRingRendering(true);
			pAnim.StartAnimation(fxPowerAnimObjRing2, true);
 			powerMeterObj.setStartTime(game.getApplicationTime());
			// Cycle time equals the power clip length, so one meter sweep lasts exactly as long as
			// the clip the player has to stop.
			powerMeterObj.SetCycleTime(players[currentBowler].bowlerThrowPower.GetDuration());

		} else if (anim.equals(players[currentBowler].bowlerThrowPower)) {
			// The power clip is acted on only in states 10, 11 and 16, so a clip ending after the
			// state moved elsewhere starts no throw.
			if (state != Consts.GAME_STATE_THROW && state != Consts.GAME_STATE_PMETER_THROW && state != Consts.GAME_STATE_BALL_MOVING)
				return;

			fadeStart = 0;
			OptimizationUtils.timeCoef = 0.75f;
			setRingRendering(false);
			powerMeterGroup.setRenderingEnable(false);
			powerMeterObj.setStartTime(0);
			powerMeterObj.SetCycleTime(0);


			// A human bowler (gameMode 1, or slot 0) avoids a fault when the meter dx is below 86;
			// the computed bowler does when AIWasFault is false. Example: a human dx of 90 takes
			// the fault branch and plays bowlerFaultThrow.
			if ((powerMeterObj.getDX() < 86 && (game.gameMode == Consts.GAME_MODE_HOTSEAT || currentBowler == 0))
				||
				 (!game.AIWasFault && game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler != 0))
			{

				// Never in gameMode 3. Otherwise special when the cheat is on, when a human stops
				// the meter above 77, or when the computed bowler is on its first throw with
				// Game.aiResult 0. Example: dx 80 is special, dx 50 is a default throw.
				if (game.gameMode != Consts.GAME_MODE_DUCK_PINS && ((m_app.specialAnimCheatEnabled ||
						(powerMeterObj.getDX() > 77 && (game.gameMode == Consts.GAME_MODE_HOTSEAT || currentBowler == 0)) ||
						((game.firstThrow && Game.aiResult == 0) && (game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler != 0)))))
				{


					// setInPlace below moves the model under a fixed group for the special throw,
					// so its x translation is saved in hashedX first.
					float[] trsf = new float[4];
                    players[currentBowler].bowlerObj.getSwerveObject().getTranslation(trsf);

					hashedX = trsf[0];
					players[currentBowler].bowlerObj.setInPlace(world, 826002820);
					setActiveCamera(players[currentBowler].camSignatureObj);
		 		  pAnim.StartAnimation(players[currentBowler].bowlerSpecThrow, true);

		 		  // Lane, environment and aiming triangle are hidden while the signature camera
		 		  // shows the special throw; they come back when bowlerSpecThrow ends.
		 		  laneObj.SetRenderingEnable(false);
		 		  laneEnv.getSwerveObject().setRenderingEnable(false);
		 		  triangleObj.setVisible(false);


		 		  sunWorld = (World)sunObj.getSwerveObject();


		 		  players[currentBowler].currntPsycheStatus = 0;
				  players[currentBowler].bowlerIsSpecThrow=true;
				  m_app.playSound(Sounds.CROWD_CHEER, false);

				} else {
					wasFault = false;
    			pAnim.StartAnimation(players[currentBowler].bowlerDefThrow, true);
				}
			} else {
				wasFault = true;
    		pAnim.StartAnimation(players[currentBowler].bowlerFaultThrow, true);
			}
		} else if (anim.equals(players[currentBowler].bowlerStepLeftAnimObj) ) {

			// With no key held, stepping stops and aiming resumes in state 4.
			if (game.getKeyMask() == 0) {

				game.makeStep(false);
				setGameState(Consts.GAME_STATE_IDLE);

			} else {

				// The finished step is committed with makeStep(false) in both branches before
				// canMakeStep decides whether a held key starts another.
				game.makeStep(false);

				if (game.canMakeStep()) {

					game.makeStep(true);
					// States 5 and 6 reuse the same step clip; only the third StartAnimation
					// argument differs, as in setGameState cases 5 and 6.
					if (state == Consts.GAME_STATE_MOVE_LEFT)
						pAnim.StartAnimation(anim, true);
					else
						pAnim.StartAnimation(anim, true, false);

				} else {

					setGameState(Consts.GAME_STATE_IDLE);
				}
			}

		} else if (anim.equals(players[currentBowler].bowlerSpecThrow) ||
		           anim.equals(players[currentBowler].bowlerDefThrow) ||
		           anim.equals(players[currentBowler].bowlerFaultThrow)) {
				// The aiming triangle comes back after any of the three throw clips, including a
				// fault.
				triangleObj.setVisible(true);
				if (anim.equals(players[currentBowler].bowlerFaultThrow)) {
					setGameState(Consts.GAME_STATE_FAULT);
				} else {
					// The second argument is false only for the special throw; power is the value
					// computed in state 11.
					game.lnkPhysics.resetBall(power, !anim.equals(players[currentBowler].bowlerSpecThrow));
					if (anim.equals(players[currentBowler].bowlerSpecThrow)){

						// The bowler goes back under its own transform group; x is restored from
						// hashedX while y and z keep the values read after reparenting.
						players[currentBowler].bowlerObj.setInPlace(world, bowlerParams[players[currentBowler].playerId].ids[BOWLER_TRANSFORM_INDEX]);

						float[] trsf = new float[4];
						players[currentBowler].bowlerObj.getSwerveObject().getTranslation(trsf);

						players[currentBowler].bowlerObj.getSwerveObject().setTranslation(hashedX ,trsf[1], trsf[2]);
						laneObj.SetRenderingEnable(true);
 		 		  laneEnv.getSwerveObject().setRenderingEnable(true);


 		  			sunWorld = null;
					}
					// Track parameters are computed only for a human throw; for the computed
					// bowler TrackRecorder keeps the values it already holds.
					if (game.gameMode == Consts.GAME_MODE_HOTSEAT || currentBowler == 0) {

						if (m_app.specialAnimCheatEnabled) {
							int throwIndex = Math.abs(new Random().nextInt())%AIThrowParams.LENGTHES[10];
							throwIndex = 3;
							TrackRecorder.x = AIThrowParams.PARAMS10[throwIndex*4];
							TrackRecorder.dx = AIThrowParams.PARAMS10[throwIndex*4+1];
							TrackRecorder.dy = AIThrowParams.PARAMS10[throwIndex*4+2];
							TrackRecorder.iterLimit = AIThrowParams.PARAMS10[throwIndex*4+3];
						} else {
							// findParams receives the bowler's x translation, the spin meter dx
							// and the power meter dx, in that order.
							float power = powerMeterObj.getDX();
							float dir = spinMeterObj.getDX();
							float[] trsf= new float[4];
							players[currentBowler].bowlerObj.getSwerveObject().getTranslation(trsf);
							float bowlerX = trsf[0];

							game.lnkPhysics.findParams(bowlerX, dir,  power);
							TrackRecorder.iterLimit = -1;
						}


					}

					// All tracks are precomputed from TrackRecorder before state 16 lets the ball
					// roll.
					game.lnkPhysics.calcAllTracks(TrackRecorder.x, TrackRecorder.dx, TrackRecorder.dy);

					// Value 1 makes moveCamera follow the ball while state is 16.
					OptimizationUtils.movingCameraType = 1;

  					setGameState(Consts.GAME_STATE_BALL_MOVING);

				}
		}
		else if (anim.equals(players[currentBowler].bowlerIdleToPowerAnimObj)) {

			// The one-shot idle-to-power clip hands over to the looping power idle.
			pAnim.StartAnimation(players[currentBowler].bowlerIdlePowerAnimObj, true);

		} else if (anim.equals(ballSparksRightBeginAnimObj)) {
			// Each sparks effect runs its begin clip once and then its looping clip; state 17
			// starts the end clips.
			pAnim.StartAnimation(ballSparksRightAnimObj, true);

		} else if (anim.equals(ballSparksLeftBeginAnimObj)) {
			pAnim.StartAnimation(ballSparksLeftAnimObj, true);
		}
	}

	void setReadyText(String pStr)
	{
		// In gameMode 1 the text is prefixed with table entry 2 or 3 by game.currentPlayer, and
		// the message type is switched on only when pStr is the same String object
		// StringTable.get(335) returns, as updateState passes after the state 1 delay.
		if (game.gameMode == Consts.GAME_MODE_HOTSEAT)
		{
				if (pStr == StringTable.get(335))
					guiObj.setMessageType(true);
				else
					guiObj.setMessageType(false);

				guiObj.msgSet(StringTable.get(((game.currentPlayer == 0) ? 2 : 3 )) + " " + pStr);
		}
		else
		{
			guiObj.setMessageType(false);
			guiObj.msgSet(pStr);
		}
	}

    /**
     * Enters pState: records the state and its start time, stops running clips except for state
     * 11, syncs currentBowler, runs the per-state setup, then advances application time by one and
     * calls makeSnapShot and pAnim.update(0). Several cases call setGameState again; the nested
     * call completes the new state, then the outer call still runs its tail after the switch.
     */
    void setGameState(int pState)
    {
    		// Entering 11 stops the ring animations with a sound if they still run; if the
    		// throw-start clip is playing, the request is dropped before keys are reset and before
    		// state changes.
    		if (pState == Consts.GAME_STATE_THROW)
    		{
    			if (fxPowerAnimObjRing.isPlaying())
    			{
    				m_app.playSound(Sounds.POPUP, false);

					pAnim.quickStopAnimation(fxPowerAnimObjRing);
					pAnim.quickStopAnimation(fxPowerAnimObjRing2);
    			}

				if (players[currentBowler].bowlerThrowStart.isPlaying())
					return;
    		}

    		// Keys are kept only while moving between the aiming states 4, 5 and 6
    		if ((pState != Consts.GAME_STATE_IDLE && pState != Consts.GAME_STATE_MOVE_LEFT && pState != Consts.GAME_STATE_MOVE_RIGHT) || (state != Consts.GAME_STATE_IDLE && state != Consts.GAME_STATE_MOVE_LEFT && state != Consts.GAME_STATE_MOVE_RIGHT))
				game.resetKeys();


			// A pending fault (nextState 13) wins over a late request for 11; keys have already
			// been reset at this point.
			if (nextState == Consts.GAME_STATE_FAULT && pState == Consts.GAME_STATE_THROW)
				return;


			oldState = state;
			state = pState;
			nextState = pState;

			stateStartTime = game.getApplicationTime();

			justSwitchedState = true;

			// State 11 keeps running clips so the power clip can finish and reach
			// animationFinished, which chooses fault, special or default throw.
			if ( pState != Consts.GAME_STATE_THROW)
				pAnim.stopAllAnim();

			// currentBowler is refreshed on every switch, so any later read of
			// players[currentBowler] follows game.currentPlayer.
			currentBowler = game.currentPlayer;

            m_app.regularRunStr(-1);

						if (!expoInObj.contextActive())
						  expoInObj.setVisible(false);

			switch (state)
			{

				// Loads only the current bowler's model, clears both time scores for a new game,
				// and starts the 2000 ms timer updateState uses to show the ready text.
				case Consts.GAME_STATE_READY:
					game.blockKeys(450);
					cacheModel(currentBowler, -1);// load model but only for current bowler

					for (int i = 0; i < game.playersNum; i++)
					{
						players[i].powerTimeScore = 0;
						players[i].directionTimeScore = 0;
					}

					triangleObj.setVisible(true);
					delayTimer = System.currentTimeMillis();
					setReadyText(StringTable.get(16));

					throwResultObj.setVisible(false);
					setShowFrameResults(false);

          setActiveCamera(startCamObj);
          rotateBowler(true);
  					pAnim.StartAnimation(players[currentBowler].bowlerIdleReadyAnimObj, false);

            m_app.playSound(Sounds.CROWD_DRUM1, true);

				break;

				// Unturns the bowler and goes on to aiming, or to state 23 in gameMode 5; the
				// nested call does the real setup.
				case Consts.GAME_STATE_LETSBOWL:

          rotateBowler(false);

					if (game.gameMode == Consts.GAME_MODE_PRECISION)
						setGameState(Consts.GAME_STATE_EXPOSITION_IN);
					else
						setGameState(Consts.GAME_STATE_IDLE);
	        break;

				// Loads the model for the bowler now up and clears the results before aiming
				// starts.
				case Consts.GAME_STATE_START:
					cacheModel(currentBowler, -1);// load next model
          throwResultObj.setVisible(false);
          setShowFrameResults(false);
					players[currentBowler].bowlerIsSpecThrow = false;

					if (game.gameMode == Consts.GAME_MODE_PRECISION)
						setGameState(Consts.GAME_STATE_EXPOSITION_IN);
					else
						setGameState(Consts.GAME_STATE_IDLE);


				break;

				case Consts.GAME_STATE_IDLE:

					game.blockKeys(450);

					setActiveCamera(startCamObj);

      			m_app.regularRunStr(7000);
    				m_app.setRunStr(163);

					// Coming back from a step (state 5 or 6) keeps the aiming timer and the
					// looping sound; only a fresh entry stops sound 2 and restarts
					// lastMainStateStartTime.
					if (oldState != Consts.GAME_STATE_MOVE_LEFT && oldState != Consts.GAME_STATE_MOVE_RIGHT)
					{
              m_app.stopSound(2);

							lastMainStateStartTime = game.getApplicationTime();
					}

					throwResultObj.setVisible(false);

					triangleObj.setVisible(true);

					startBowlerIdleAnimation(players[currentBowler].bowlerIdleAnimObj);


					// The computed bowler walks straight to lnkPhysics.findStartX: the delta is
					// target minus current x, passed in an array so the value read back after
					// game.moveBowler is what moveBowler applies.
					if (game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler != 0) {
						float[] curTrsf = new float[4];
						players[currentBowler].bowlerObj.getSwerveObject().getTranslation(curTrsf);
						float dx = game.lnkPhysics.findStartX() - curTrsf[0];
						float[] d = new float[1];
						d[0] = dx;

						game.moveBowler(d, true);
						moveBowler(d[0]);
					}
					break;
				case Consts.GAME_STATE_MOVE_LEFT:
					// Re-entering the same step state does nothing; otherwise one step starts if
					// game allows, else the state falls back to 4.
					if (oldState == state)
						break;
					if (game.canMakeStep()) {
						game.makeStep(true);
						pAnim.StartAnimation(players[currentBowler].bowlerStepLeftAnimObj, true);
					} else
						setGameState(Consts.GAME_STATE_IDLE);

					break;
				case Consts.GAME_STATE_MOVE_RIGHT:
					if (oldState == state)
						break;
					if (game.canMakeStep()) {
						game.makeStep(true);
						pAnim.StartAnimation(players[currentBowler].bowlerStepLeftAnimObj, true, false);
					} else
						setGameState(Consts.GAME_STATE_IDLE);

					break;

				// Direction time counts from the aiming start: aiming begun at 12000 and state 8
				// entered at 15500 adds 3500.
				case Consts.GAME_STATE_IDLE_PMETER:
					moveShadow(-game.currentParams.ballRadiusFloat + 0.005f);

        // Record total direction time
        players[currentBowler].directionTimeScore +=
              game.getApplicationTime() - lastMainStateStartTime;

					setActiveCamera(idleCamObj);
					pAnim.StartAnimation(tCameraAnimObj1, true);
					pAnim.StartAnimation(pmInitAnimObj, true);
					m_app.playSound(Sounds.POPUP, false);
				break;

				// power is cleared so updateMeters does nothing until the throw-start clip ends;
				// the computed bowler goes straight on to state 10.
				case Consts.GAME_STATE_PMETER:
      			m_app.regularRunStr(7000);
    				m_app.setRunStr(163);

					lastMainStateStartTime = game.getApplicationTime();

					pAnim.StartAnimation(pmInitAnimObj, true);
					pAnim.StartAnimation(players[currentBowler].bowlerIdlePowerAnimObj, true);
					setActiveCamera(idleCamObj);
					power = 0;
					serBlinkRendering(false);

					if (currentBowler > 0 && game.gameMode != Consts.GAME_MODE_HOTSEAT)
						setGameState(Consts.GAME_STATE_PMETER_THROW);
				break;

				// Starts the power camera, the meter effect and the throw-start clip; the clip's
				// end in animationFinished starts the meter run.
				case Consts.GAME_STATE_PMETER_THROW:

          m_app.playSound(Sounds.POPUP, false);

					triangleObj.setVisible(false);
					fadeStart = game.getApplicationTime();

          setActiveCamera(powerCamObj);

					pAnim.StartAnimation(tCameraAnimObj3, true);
					pAnim.StartAnimation(fxPowerAnimObj, true);


					pAnim.StartAnimation(players[currentBowler].bowlerThrowStart, true);

				break;



				case Consts.GAME_STATE_THROW:

					// The computed bowler maps its chosen speed onto 0..1500: with minBallSpeed 5,
					// maxBallSpeed 10 and speed 7.5 power is 750. A human gets elapsed time scaled
					// by the clip length: 1000 ms of a 2000 ms clip gives 750.
					if (currentBowler > 0  && game.gameMode != Consts.GAME_MODE_HOTSEAT)
					{
  						power = (int)(1500 *
						      (game.lnkPhysics.getAIBallSpeed() -
						      game.iniParams.minBallSpeed)/
						      (game.iniParams.maxBallSpeed -
						      game.iniParams.minBallSpeed));

					}
					else
						power = (game.getApplicationTime() - power) * 1500 / players[currentBowler].bowlerThrowPower.GetDuration();

        // Record total power time
        players[currentBowler].powerTimeScore +=
              game.getApplicationTime() - lastMainStateStartTime;

 					serBlinkRendering(true);

					powerMeterObj.setVisible(false);
				pAnim.StartAnimation(fxPowerAnimObjCollapse, true);

				break;

					// Entered when the fault clip ends; updateState ends the throw 2000 ms later
					// with throwResult -1.
					case Consts.GAME_STATE_FAULT:
							System.gc();
							powerMeterObj.setVisible(false);
							triangleObj.setVisible(false);
							wasFault = true;

	          setActiveCamera(faultCamObj);
						powerMeterObj.setVisible(false);
						setRingRendering(false);
						powerMeterGroup.setRenderingEnable(false);
						setBowlerRendering(getCurrentBowler(), true);
						if (players[currentBowler].BallInHands!=null)
							players[currentBowler].BallInHands.setRenderingEnable(false);

						// A fault ends the current strike streak.
						game.scores[game.currentPlayer].strikesInARow = 0;

					break;

				// moveCamera here starts the ball-following camera set up in animationFinished.
				case Consts.GAME_STATE_BALL_MOVING:

					triangleObj.setVisible(false);

				  setActiveCamera(startCamObj);

					wasFault = false;

					startBowlerIdleAnimation(players[currentBowler].bowlerIdleAnimObj);

					moveCamera( RESET_FIX_CAMERA);
				break;

				// Shows the ball for the rolling phase, ends both sparks effects and restarts
				// physics time; updateState leaves this state after 1000 ms.
				case Consts.GAME_STATE_PHISICS:
					 triangleObj.setVisible(true);

					 throwResultObj.setVisible(false);
                setShowFrameResults(false);

					 updateSpinPhaseBall(true);
					 players[currentBowler].ballObject.SetRenderingEnable(false);

					pAnim.StartAnimation(ballSparksRightEndAnimObj, true);
					pAnim.StartAnimation(ballSparksLeftEndAnimObj, true);

					game.lnkPhysics.resetTime();
					alignObjects();
				break;

        case Consts.GAME_STATE_THROW_RESULTS:
        {
		    	triangleObj.setVisible(false);

					// normPins counts pins down this throw: on a first throw throwResult 3 gives 7
					// (joy). On a second throw with throwResult 1 and a previous playerThrows
					// entry of 7, normPins is 9 - 7 = 2 (sad) while normPins1 stays 9.
					int emotion = bowlerParams[players[currentBowler].playerId].ids[EMOTION_DEF_INDEX];
					if (game.gameMode == Consts.GAME_MODE_PRECISION)
					{
						if (game.lnkPhysics.getFirstPin() == game.precisionTarget)
						{
							m_app.playSound(Sounds.CROWD_CHEER, false);
						}
					}
					else
					{
						int normPins;
						normPins = 10 - game.throwResult;

						int normPins1 = normPins;
						if (!game.firstThrow)
							normPins -= game.scores[game.currentPlayer].playerThrows[game.scores[game.currentPlayer].currentThrow - 1];


						emotion = bowlerParams[players[currentBowler].playerId].ids[EMOTION_DEF_INDEX];
						if (normPins >= 7 || normPins1 == 10)
						{
							emotion = bowlerParams[players[currentBowler].playerId].ids[EMOTION_JOY_INDEX];
							m_app.playSound(Sounds.CROWD_CHEER, false);
						}
						else
						{
							if (normPins <= 2)
								emotion = bowlerParams[players[currentBowler].playerId].ids[EMOTION_SAD_INDEX];
						}
					}

            updateSpinPhaseBall(false);

						// In gameMode 5 a hit target pin is removed before the pins are refilled;
						// other modes refill with a different resetPins call.
						if (game.gameMode == Consts.GAME_MODE_PRECISION)
						{
							if (game.lnkPhysics.getFirstPin() == game.precisionTarget && game.throwResult != -1) //remove potentially successfully hit pin
								game.lnkPhysics.removePin(game.lnkPhysics.getFirstPin());
							game.lnkPhysics.resetPins(true); //Refill all pins on bowling alley
						}
						else
							game.lnkPhysics.resetPins(false, true); //Refill all pins on bowling alley

						throwResultObj.setVisible(true);

						// Pins are animated only while the score has not yet been updated for this
						// throw.
						if (!game.scores[currentBowler].updated)
							throwResultObj.resetPins(emotion); //Animate all pins
						// throwResult 0 gives normPins1 10; with strikesInARow 2 the turkey flag
						// is set, with 5 both flags.
						if ((game.scores[currentBowler].strikesInARow == 2 || game.scores[currentBowler].strikesInARow == 5)
							&&
							game.throwResult == 0) //update flags for turkey and double turkey
						{
							m_wasTurkey = true;
							if (game.scores[currentBowler].strikesInARow == 5)
								m_wasDoubleTurkey = true;
						}
						else
							m_wasTurkey = m_wasDoubleTurkey = false;


						// A short key block keeps the result on screen before input is read again.
						game.blockKeys(150);


				break;
        }

            case Consts.GAME_STATE_FRAME_RESULTS:
                triangleObj.setVisible(true);
                throwResultObj.setVisible(false);
                setShowFrameResults(true);
				break;

				// Player 0 wins on a higher score, or on a tie with a lower total time: 150
				// against 150 with 30000 against 32000 wins. In multiplayer tournament mode
				// tournamentsUnlocked rises when nextMatch reaches (tournamentsUnlocked + 1) * 3,
				// e.g. 0 unlocked and nextMatch 3 gives 1.
				case Consts.GAME_STATE_CALCULATE_RESULTS:

		      if ((currentBowler== 0)&&
		    	 (game.gameMode == Consts.GAME_MODE_NORMAL || game.gameMode == Consts.GAME_MODE_HOTSEAT))
		      {
		        //determine winner
		        int score = game.scores[0].playerScore[game.scores[0].lastClosedFrame];

		        int enemyScore = game.scores[1].playerScore[game.scores[1].lastClosedFrame];
		        if ((score <= enemyScore) &&
		            ((score != enemyScore) || (getTotalTimeScore(0) >= getTotalTimeScore(1))))
		        {
		         	game.currentPlayer = 0;
		        } else {
		        	game.playerWon = true;
		        	if (game.gameMode == Consts.GAME_MODE_NORMAL)
		        	{
		        		if (game.playersNum > 1)
		        		{
			        		m_app.records[playerBowlerId].nextMatch++;

			        		m_app.records[playerBowlerId].localMatches++;
			        		m_app.records[playerBowlerId].localScore+=score;
			        		if (score > m_app.records[playerBowlerId].localMatchRecord)
			        			m_app.records[playerBowlerId].localMatchRecord = (short)score;

			        		if (m_app.records[playerBowlerId].nextMatch == (m_app.records[playerBowlerId].tournamentsUnlocked+1)*3)
			        				m_app.records[playerBowlerId].tournamentsUnlocked++;
		        		}
		        	}
		        	game.currentPlayer = 1;
		        }
		      }
            // Every path out of 21 goes on to 24.
            setGameState(Consts.GAME_STATE_EXPOSITION_OUT);

				break;

                case Consts.GAME_STATE_EXPOSITION_IN:
                case Consts.GAME_STATE_EXPOSITION_OUT:

		            if ((game.gameMode == Consts.GAME_MODE_NORMAL) && (game.playersNum > 1))
		            {

                  // With playerIdx -1 cacheModel only removes all bowlers and loads none.
                  cacheModel(-1, 1);

                  int curNP = players[0].playerId; //current player, needed to store progress
                  // The opponent shows the sad emotion when the player won, otherwise the default
                  // one.
                  int precalcPos = bowlerParams[players[1].playerId].ids[game.playerWon?EMOTION_SAD_INDEX:EMOTION_DEF_INDEX];

			        		expoInObj.setEmotion(precalcPos);

                  if (pState == Consts.GAME_STATE_EXPOSITION_IN)
                  {//exposition for match starts
                    // Text ids start at 169 for the pre-match talk, 199 after a win and 229 after
                    // a loss; the win text uses nextMatch - 1 because state 21 already advanced
                    // nextMatch.
                    expoInObj.setText(169 + game.getOpponentsExpositionReply(curNP, m_app.records[curNP].nextMatch));
			        		}
			        		else
			        		{

			        			if (game.playerWon)
			        			{
			        				expoInObj.setText(199 + game.getOpponentsExpositionReply(curNP, m_app.records[curNP].nextMatch-1));
			        			}
			        			else
			        			{
			        				expoInObj.setText(229 + game.getOpponentsExpositionReply(curNP, m_app.records[curNP].nextMatch));
			        			}
			        		}

			        		setShowFrameResults(false);
			        		triangleObj.setVisible(false);

			        		// The exposition is not shown while UserApp.precacheState is set.
			        		if (!UserApp.precacheState)
				        			expoInObj.setVisible(true);

									setActiveCamera(idleCamObj);

		          		rotateBowler(true);


		        			setActiveCamera(startCamObj);


		            }
		            else
        		  if (game.gameMode == Consts.GAME_MODE_PRECISION)
        		  {
        				// gameMode 5 restarts idle with the pins shown and no emotion instead of
        				// ending the game.
        				setActiveCamera(startCamObj);
 		   			startBowlerIdleAnimation(players[currentBowler].bowlerIdleAnimObj);

  							throwResultObj.resetPins(-1);    //reset to no emotion
            		throwResultObj.setVisible(true);

		            }
        		  else
        		  {
        		      setActiveCamera(startCamObj);
	                game.finishGame();

        		  }

				break;


           case Consts.GAME_STATE_SPIN_METER:
           {

  					// The ball is put in front of the bowler for the spin phase: x follows the
  					// bowler, y is the lane node's y minus 4, z is its z plus four normal radii
  					// (radius 0.1 gives lane z + 0.4).
  					float[] ballPos= new float[4];
  					float[] lanePos= new float[4];

            float[] bowlerPnt = new float[4];

  					players[currentBowler].bowlerObj.getSwerveObject().getTranslation(bowlerPnt);

            ((Node)world.find(516177007)).getTranslation(lanePos);
  					ballPos[0] = bowlerPnt[0];
  					ballPos[1] = lanePos[1] + -4.0f;
  					ballPos[2] = lanePos[2] + game.iniParams.normalParams.ballRadiusFloat*4;

        	moveShadow(-game.currentParams.ballRadiusFloat*3.5f);
        	  ballRootObj.setTranslation(ballPos);
            setBowlerRendering(currentBowler, false);

					  m_app.regularRunStr(7000);
		    		m_app.setRunStr(163);

             spinMeterObj.setVisible(true);

              m_app.playSound(Sounds.POPUP, false);
						// The computed bowler gets its spin from lnkPhysics.findSpin; a human
						// starts the spin meter centred at 50.
						if ( game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler != 0)
						{
        				spinMeterObj.setDX(game.lnkPhysics.findSpin());
            }
						else
        		{
                spinMeterObj.setDX(50);
						}

            setBowlerRendering(getCurrentBowler(), false);
            m_app.regularRunStr(7000);
				    m_app.setRunStr(163);

            break;
           }

				default:
					break;
		}

      // Application time always moves forward by one per switch, so a state entered and left in
      // the same tick still gets a distinct stateStartTime.
      Game.setApplicationTime(Game.getApplicationTime() + 1);

	  //	Generate snapshot
      OptimizationUtils.makeSnapShot(UserApp.getWidth(), UserApp.getHeight(), game);

      pAnim.update(0);
	 }

	 /**
	  * Puts the current bowler 2 units above its transform group's y, plays the fault clip and
	  * updates the animator at once so the pose applies before the bowler is shown.
	  */
	 public void setInFaultPlace()
	 {

			float[] trsf = new float[4];
			float[] bTrsf = new float[4];

			Group node = (Group) world.find(bowlerParams[players[currentBowler].playerId].ids[BOWLER_TRANSFORM_INDEX]);

			node.getTranslation(bTrsf);
			players[currentBowler].bowlerObj.getSwerveObject().getTranslation(trsf);
			trsf[1] = bTrsf[1]+2;

			players[currentBowler].bowlerObj.getSwerveObject().setTranslation(trsf[0],trsf[1],trsf[2]);

			pAnim.StartAnimation(players[currentBowler].bowlerFaultThrow, true);
			pAnim.update(0);
			setBowlerRendering(currentBowler, true);
	 }


   /**
    * Only queues the state; setGameState runs on the next updateState call.
    */
   void setGameNextState(int pNextState)
   {
   	nextState = pNextState;
   }

   int getGameState()
   {
   	return state;
   }
   int getOldGameState()
   {
   	return oldState;
   }

	/**
	 * Links game, app and animator, maps bowler ids 0..3 to their id tables, and creates two
	 * unloaded player slots; state -1 means no state yet.
	 */
	public void init(Game pGame) {

        game = pGame;
        m_app = Game.m_app;

        for (int i=0;i<4;i++)
        {
        	bowlerParams[i] = new BowlerCreationParams();
        	if (i==0)
        		bowlerParams[i].ids = streak_ids;
        	if (i==1)
        		bowlerParams[i].ids = kitti_ids;
        	if (i==3)
        		bowlerParams[i].ids = dazzl_ids;

           	if (i==2)
            		bowlerParams[i].ids = lilzee_ids;


        }


        pAnim = game.lnkAnimator;

		state = -1;
		playerBowlerId = -1;

		for (int i = 0; i < 2; i++)
		{
		  players[i] = new OnePlayer();
		  players[i].isLoaded = false;
		}

        m_resLoading = false;

	}

	public boolean isLoading()
	{
		return m_resLoading;
	}

	/**
	 * Always stops and restarts the current bowler's idle clip.
	 */
	public void startBowlerIdleAnimation(AnimationObject anim) {
		pAnim.stopAnimation(players[currentBowler].bowlerIdleAnimObj);
		pAnim.StartAnimation(players[currentBowler].bowlerIdleAnimObj, false);
	}


	/**
	 * Runs once per tick: advances a pending load by one loader step, else applies a queued
	 * nextState, else checks the timed transitions of the current state.
	 */
	public void updateState()
	{
		// While loading nothing else runs; createLane performs one loader step per call.
		if (m_resLoading)
		{
			createLane(m_resLoadingPlayerId, currentLaneId);
			return;
		}

		if (nextState != state)
			setGameState(nextState);
		else
		{
			// A fault ends 2000 ms after state 13 began: entered at 40000, the throw is scored as
			// -1 at 42001.
			if (state == Consts.GAME_STATE_FAULT && game.getApplicationTime() - stateStartTime > 2000)
			{
				game.throwResult = -1;
				game.updateScore();
				game.scores[game.currentPlayer].currentThrow++;
				game.processGameOver();
				return;
			}

			// The turkey result becomes visible 700 ms into state 18.
			if (state == Consts.GAME_STATE_THROW_RESULTS)
			{
				if (game.getApplicationTime() - stateStartTime >= 700 && m_wasTurkey)
					throwResultObj.setVisible(true);
				if (m_wasDoubleTurkey)
					m_wasDoubleTurkey = false;
			} else
			if (state == Consts.GAME_STATE_PHISICS)
			{
				// The ball rolls for 1000 ms (10 ms when Physics.testPhysics is set) before
				// results are read; throwResult is taken only if the score is not yet updated.
				if (game.getApplicationTime() - stateStartTime > (Physics.testPhysics ? 10 : 1000))
				{
					game.lnkPhysics.updateAll();
					game.lnkPhysics.finishVisualization();
					if (!game.scores[game.currentPlayer].updated)
						game.throwResult = game.lnkPhysics.getThrowResult();
	    		setGameState(Consts.GAME_STATE_THROW_RESULTS);
	    		if (Physics.testPhysics)
	    			game.lnkPhysics.Replay();
				}
			} else
			{
				// The computed bowler stays 2000 ms in aiming before the spin phase (25), then
				// 2000 ms there before state 8.
				if (game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler > 0 && state == Consts.GAME_STATE_IDLE && game.getApplicationTime() - stateStartTime > 2000)
				{
					setGameState(Consts.GAME_STATE_SPIN_METER);
					return;
				}
				if (game.gameMode != Consts.GAME_MODE_HOTSEAT && currentBowler > 0 && state == Consts.GAME_STATE_SPIN_METER && game.getApplicationTime() - stateStartTime > 2000)
				{
					setGameState(Consts.GAME_STATE_IDLE_PMETER);
					return;
				}
				// Shown once 2000 ms of wall-clock time after state 1; the timer is then parked at
				// Long.MAX_VALUE so the test never passes again.
				if (state == Consts.GAME_STATE_READY && System.currentTimeMillis()-delayTimer > 2000)
				{
					setReadyText(StringTable.get(335));
					delayTimer = Long.MAX_VALUE;

				}
			}

		}
	}


	/**
	 * Loads or re-places all four bowler models and copies each one's ball texture onto its
	 * in-hands ball.
	 */
	public void loadModels(World pWorld, boolean isVisible) {

		for (int i=0;i<4;i++)
		{
			hashedModels[i] = loadModel(i, pWorld, isVisible);
			setBallInHandsTexture(i);
		}

	}

	/**
	 * Creates the bowler model and its ball texture object on first use, otherwise reparents the
	 * cached model. load true places it under the bowler's transform group at unit scale and
	 * visible; false parks it under a fixed group, hidden.
	 */
	public NodeObject loadModel(int pModel, World world, boolean load) {

		int idx = pModel;
		int group_id;

		if (load) {
			group_id = bowlerParams[idx].ids[BOWLER_TRANSFORM_INDEX];
		}
		else
			group_id = 357463037;

		if (hashedModels[idx] == null)
		{
 			hashedModels[idx] = new NodeObject(game, bowlerParams[idx].ids[BOWLER_M3G_INDEX], world, group_id);
    	hashedBallTex[idx]= new NodeObject(game, bowlerParams[idx].ids[BALL_TEXTURE_INDEX]);
		}
		else
		{
			hashedModels[idx].setInPlace(world, group_id);
		}

		// Resume model scale to world values
		if (load)
			hashedModels[idx].getSwerveObject().setScale(1.0f, 1.0f, 1.0f);

		hashedModels[idx].SetRenderingEnable(load);

		return hashedModels[idx];
	}

	/**
	 * Returns the cached lane for index pModel, creating it under the lane group on first use,
	 * else moving the cached one back under that group.
	 */
	public NodeObject loadLane(int pModel, World world) {

		int idx = pModel;
		int group_id = 745822216;

		if (hashedLanes[idx] == null)
			hashedLanes[idx] = new NodeObject(game, 4 + idx, world, group_id, false);
		else
			hashedLanes[idx].setInPlace(this.world, group_id);

		return hashedLanes[idx];
	}


	/**
	 * Loads the scene in steps. The first call only arms loading and returns; each later call,
	 * made from updateState, sleeps 100 ms, performs the loader bar's current step and advances
	 * it, until step 10 ends loading.
	 */
	public void createLane(int bowlerIdx, int lanePref) {

		PortingUtils.beginProf("createLane");
		if (!m_resLoading)
		{
			m_resLoading = true;
			m_app.m_pLoaderBar.start(10);

			// With a world and lane already built, loading starts at step 5, so only lanes, bowler
			// models and players are rebuilt; the existing pins get RemoveDuckPin first.
			if (world != null && laneEnv != null)
			{
				m_app.m_pLoaderBar.setState(5);
				for (int i = 0; i < 10; i++)
				{
					game.lnkPhysics.hashedPins[i].RemoveDuckPin();
				}
			}

			// With a world but no lane environment, loading starts at step 3, skipping world, ball
			// and meter creation.
			if (world != null && laneEnv == null)
				m_app.m_pLoaderBar.setState(3);

			currentBowler = 0;
			wasFault = false;
			m_resLoadingPlayerId = bowlerIdx;

			// lanePref -1 picks the tournament lane from the bowler's next match.
			if (lanePref == -1)
				lanePref = getTournamentLaneId(bowlerIdx);

			currentLaneId = lanePref;
			PortingUtils.endProf();
			return;
		}

		try {
			Thread.sleep(100);
		}
		catch(Exception e)
		{
		}

		switch(m_app.m_pLoaderBar.getState()) {

			// Builds the world with a background that does not clear colour, and loads the sun
			// scene used by the special throw.
			case 0:
				PortingUtils.fixMemory();
				worldObj = new NodeObject(game, 1);
				world = ((World)worldObj.getSwerveObject());

				Background bgLoad = new Background();
				bgLoad.setColorClearEnable(false);
				world.setBackground(bgLoad);


				// load the sun scene
				sunObj = new NodeObject (game, 29);

				break;
			// Ball root, shared ball, shadow, both meters, GUI, triangle and result display are
			// created once here.
			case 1:
				ballRootObj = new PhysicObject(game, 2, world, 516177007, false);
				hashedNormalBall = new NodeObject(game, 28, ballRootObj.getSwerveObject(),false);

				NodeObject.addShadow(world);

				powerMeterObj = new PowerMeterObject(game, 0);
				spinMeterObj = new PowerMeterObject(game, 1);

				guiObj = new SimpleGuiObject(game);
				triangleObj = new TriangleObject(game);


				throwResultObj = new ThrowResultObject(game);

				break;
			case 2: //animation
				arrowsObj = new NodeObject(game, 3, world, bowlerParams[0].ids[BOWLER_TRANSFORM_INDEX]);
				powerMeterDummy = (Group)arrowsObj.getSwerveObject().find(USERID("PmeterTransform"));
				powerMeterGroup = (Group)arrowsObj.getSwerveObject().find(USERID("D_pm1Transform"));
				fxPowerAnimObj = new AnimationObject(game, arrowsObj, USERID("pm_power"));
				fxPowerAnimObj.setName("fxPowerAnimObj"); //fx pm power run


				pmInitAnimObj = new AnimationObject(game, arrowsObj, USERID("pm_init"));
				pmInitAnimObj.setName("pmInitAnimObj"); //fx pm init (idle)
				fxPowerAnimObjRing = new AnimationObject(game, arrowsObj, USERID("pm_mark"));
				fxPowerAnimObjRing.setName("fxPowerAnimObjRing"); //fx pm ring

				fxPowerAnimObjRing2 = new AnimationObject(game, arrowsObj, USERID("pm_mark_2"));
				fxPowerAnimObjRing2.setName("fxPowerAnimObjRing2"); //2nd fx pm ring


				fxPowerAnimObjCollapse = new AnimationObject(game, arrowsObj, USERID("pm_blink"));

				float[] camPos = new float[4];
        // The fault camera node is raised by 0.5 before faultCamObj is built from it.
        Group camTrf = (Group)world.find(1002303230);

        camTrf.getTranslation(camPos);
        camPos[1]+=(1.0f/2.0f);
        camTrf.setTranslation(camPos[0],camPos[1],camPos[2]);

				idleCamObj = new CameraObject(game, world, 844713584);
				powerCamObj= new CameraObject(game, world, 730510549);

				faultCamObj= new CameraObject(game, world, 1002303230);


				tCameraAnimObj1 = new AnimationObject(game, arrowsObj, 497224808);
				tCameraAnimObj1.setName("tCameraAnimObj1");
				tCameraAnimObj2 = new AnimationObject(game, arrowsObj, 714765241);
				tCameraAnimObj2.setName("tCameraAnimObj2");
				tCameraAnimObj3 = new AnimationObject(game, arrowsObj, 1045444725);
				tCameraAnimObj3.setName("tCameraAnimObj3");

				startCamObj= new CameraObject(game, world, 40559148);


				// Both sparks effects use clip numbers 13, 14 and 15 for begin, loop and end;
				// animationFinished chains begin into loop.
				ballSparksRightBeginAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_r"),13,false);
				ballSparksRightAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_r"),14,true);
				ballSparksRightEndAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_r"),15,false);

				ballSparksLeftBeginAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_l"),13,false);
				ballSparksLeftAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_l"), 14, true);
				ballSparksLeftEndAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_sparks_l"), 15, false);

				ballFloorGlowAnimObj = new AnimationObject(game, ballRootObj, USERID("fx_floor_glow"), -1, true);

				break;

			case 3:

				Group laneTrf = (Group)world.find(745822216);
				laneTrf.setTranslation(0.0f, 0.0f, 0.0f);
				laneEnv = new NodeObject(game, 22, world, 745822216);

			break;

			// One template pin is loaded and cloned ten times into lnkPhysics.hashedPins; the
			// template itself is then hidden.
			case 4:
			  PinObject pinObj = new PinObject(game, 23, world, USERID("D_all pinsTransform"));

			for (int i = 0; i < 10 ; i++) {

            	PinObject pinObjDuplicate = new PinObject(game);
					pinObjDuplicate.Duplicate(pinObj,world);
					game.lnkPhysics.hashedPins[i] = pinObjDuplicate;

  	  			pinVisible[i] = true;

			}
			pinObj.SetRenderingEnable(false);
				break;

			// All lanes and models are freed before the chosen lane loads, so only one lane is in
			// memory.
			case 5:

				removeAllLanes();

				for (int i = 0; i < 4; i++)
					destroyModel(i);

				System.gc();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				laneObj =  loadLane(currentLaneId, world);
				break;

			// Sets up the player slots: slot 0 gets bowlerIdx, slot 1 the tournament opponent in
			// gameMode 4 or playerBowlerId in gameMode 1; old frame result objects are released
			// before new ones are built.
			case 6:
				players[0].playerId = bowlerIdx;
				if (players[0].frameResultsObj != null)
				{
				  players[0].frameResultsObj.deInit();
				  players[0].frameResultsObj = null;
				  System.gc();
				}
				players[0].frameResultsObj = new FrameResultObject(game, 0);
				players[0].currntPsycheStatus = 0;

				if ((game.playersNum>1))
				{
				  if (game.gameMode == Consts.GAME_MODE_NORMAL)
				  {
                  	players[1].playerId = getOpponentId(bowlerIdx);
				  }
				  if (game.gameMode == Consts.GAME_MODE_HOTSEAT)
					players[1].playerId = playerBowlerId;
				  if (players[1].frameResultsObj != null)
				  {
				    players[1].frameResultsObj.deInit();
				    players[1].frameResultsObj = null;
				    System.gc();
				  }
				  players[1].frameResultsObj = new FrameResultObject(game, 1);
				  players[1].currntPsycheStatus = 0;
				}

				if (game.gameMode == Consts.GAME_MODE_NORMAL)
				{
				}

				break;

			case 9:
				game.ResetMatch();
				break;

			// Loader steps 7 and 8 fall to default and only advance; step 10 stops all clips and
			// ends loading without advancing.
			case 10:
				pAnim.forceStopAllAnim();
				m_app.m_pLoaderBar.stop();
				m_resLoading = false;
				PortingUtils.endProf();
				return;

			default:
				break;
		}

		m_app.m_pLoaderBar.nextState();
		PortingUtils.endProf();
	}


	/**
	 * Copies the image of texture 0 from the source ball's appearance into texture 0 of
	 * dstAppearance; does nothing when the source is null.
	 */
	private void setBallTexture(NodeObject ballToCopy, Appearance dstAppearance)
	{
		if (ballToCopy != null) {

			// Texture of the source ball
			Texture2D newEye2dTexureObj =
			    ((Appearance)ballToCopy.getSwerveObject().find(USERID("ball"))).getTexture(0);

			// set the new texture for ball
			dstAppearance.getTexture(0).setImage(newEye2dTexureObj.getImage());

		}

	}


	/**
	 * Applies the bowler's ball texture to the ball node inside that bowler's model; models
	 * without that node are left as they are.
	 */
	public void setBallInHandsTexture(int texIdx)
	{

		Node ball = (Node)hashedModels[texIdx].getSwerveObject().find(USERID("ball_new"));

		if (ball != null) {

			Appearance ballAppearance = (Appearance)ball.find(USERID("ball"));

	    setBallTexture(hashedBallTex[texIdx], ballAppearance);

		}

	}

	/**
	 * Applies bowler texIdx's ball texture to the shared rolling ball, using that bowler's lane
	 * appearance id.
	 */
	public void setBallOnLaneTexture(int texIdx)
	{
		Node ball = (Node)hashedNormalBall.getSwerveObject().find(329654416);

		if (ball != null)
		{
			Appearance ballAppearance = (Appearance) hashedNormalBall.getSwerveObject().find(bowlerParams[texIdx].ids[BALL_LANE_TEXTURE_INDEX]);

			setBallTexture(hashedBallTex[texIdx], ballAppearance);

		}
	}


	/**
	 * Binds player to the shared ball: sets its texture from bowler idx, creates the ball clips,
	 * looks up parts and effect groups, and scales ball, in-hands ball and shadow to the current
	 * ball radius.
	 */
	void createBowlerBall(int player, int idx)
	{
		NodeObject ball = hashedNormalBall;

		players[player].ballObject = ball;
		players[player].BallOnLane = ball.getSwerveObject();

		game.lnkPhysics.holes = (Node)ball.getSwerveObject().find(875929390);
		if (game.gameMode == Consts.GAME_MODE_DUCK_PINS && game.lnkPhysics.holes != null)
			game.lnkPhysics.holes.setRenderingEnable(false);

		ball.getSwerveObject().setRenderingEnable(false);
		// Same alignment arguments as BallTransform gets at the end of this method.
		ball.getSwerveObject().setAlignment(null, 145, null, 144);

		Group part = (Group)ball.getSwerveObject().find(329654416);
		if (part != null)
			part.setRenderingEnable(true);
		part = (Group)ball.getSwerveObject().find(411139405);
		if (part != null)
			part.setRenderingEnable(true);
		part = (Group)ball.getSwerveObject().find(651805727);
		if (part != null)
			part.setRenderingEnable(true);
		part = (Group)ball.getSwerveObject().find(362945591);
		if (part != null)
			part.setRenderingEnable(true);

		if (hashedBallTex[idx] != null)
		{
			players[player].ballTextureObj = hashedBallTex[idx];
			setBallInHandsTexture(idx);
			setBallOnLaneTexture(idx);
		}

		players[player].ballGlowAnimObj = new AnimationObject(game, ballRootObj, 543611767, -1, true);
		players[player].ballAnimObj = new AnimationObject(game, ballRootObj, 806477142, -1, true);
		players[player].ballFxAnimObj = new AnimationObject(game, ballRootObj, 1009872005, -1, true);

		players[player].ballGlowObj = (Node)ball.getSwerveObject().find(411139405);
		players[player].ball2dObj = (Node)ball.getSwerveObject().find(329654416);
		players[player].ballHolesObj = (Node)ball.getSwerveObject().find(875929390);

		if (players[player].BallOnLane != null)
			players[player].BallOnLane.setRenderingEnable(false);

		if (players[player].BallInHands != null)
			players[player].BallInHands.setAlignment(null, 145, world, 148);

		// Scale ball parts to the current ball radius
		float k = game.currentParams.ballRadiusFloat / game.iniParams.normalParams.ballRadiusFloat;

		if (players[currentBowler].BallInHands != null)
			players[player].BallInHands.setScale(k, k, k);

		// k is the current radius over the normal one: 0.12 against 0.1 scales the ball parts by
		// 1.2.
		players[player].BallOnLane.setScale(k, k, k);

		shadowNode = (Node)ballRootObj.getSwerveObject().find(887133536);
		floorGlowGroup = (Group)ballRootObj.getSwerveObject().find(USERID("floor_glow_2Transform"));
		sparksRGroup = (Group)ballRootObj.getSwerveObject().find(USERID("sparks_rTransform"));
		sparksLGroup = (Group)ballRootObj.getSwerveObject().find(USERID("sparks_lTransform"));

		moveShadow(-game.currentParams.ballRadiusFloat + 0.005f);

		if (shadowNode != null)
			shadowNode.setScale(k, k, k);

		Node ballTrf = (Node)players[currentBowler].BallOnLane.find(USERID("BallTransform"));
		if (ballTrf != null)
			ballTrf.setAlignment(null, 145, null, 144);
	}

	/**
	 * Sets up the animator skeleton for bowler id player, only when its model is loaded.
	 */
	public void initSkeleton(int player)
	{

	 	if (hashedModels[player] != null)
	 	  pAnim.initSkeleton(hashedModels[player], bowlerParams[player]);

	}


	/**
	 * Loads bowler idx into player slot: places and scales the model, finds its in-hands ball and
	 * dummies, binds the shared ball, creates every clip from the bowler's animation id, and marks
	 * the slot loaded.
	 */
	public void CreateBowler(int player, int idx) {

    System.gc();
    int nTotalMem = (int) Runtime.getRuntime().freeMemory();

		NodeObject bowler = loadModel(idx, world, true);

		if (bowler == null)
			return;

		bowler.setInPlace(world, bowlerParams[idx].ids[BOWLER_TRANSFORM_INDEX]);
		bowler.getSwerveObject().setScale(1, 1, 1);
		players[player].bowlerObj = bowler;

		players[player].bowlerIsSpecThrow = false;
		players[player].BallInHands = (Group)bowler.getSwerveObject().find(821176503);

		players[player].shadowDummy=(Group)bowler.getSwerveObject().find(USERID("Player01_PelvisTransform"));
		players[player].powermeterDummy=(Group)bowler.getSwerveObject().find(USERID("D_pm2Transform"));

		createBowlerBall(player, idx);

		// The second number in each call is a clip number taken as it stands; the special throw
		// reads its number from the id table.
		players[player].bowlerIdleReadyAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 22, true);
		players[player].bowlerIdleStartAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 20);
		players[player].bowlerIdleAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 7, true);
		players[player].bowlerStepLeftAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 8, false, 2.0f);
		players[player].bowlerIdleToPowerAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 11);
		players[player].bowlerIdlePowerAnimObj = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 12, true);

		players[player].bowlerThrowStart = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 0);
		players[player].bowlerThrowReturn = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 1);
		players[player].bowlerThrowPower = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 2);

		players[player].bowlerDefThrow = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 3);
		players[player].bowlerFaultThrow = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 4);
		players[player].bowlerSpecThrow = new AnimationObject(game, players[player].bowlerObj,
				bowlerParams[idx].ids[BOWLER_ANIM_INDEX], bowlerParams[idx].ids[BOWLER_ANIM_SPECIAL_THROW_INDEX]);

   // Bowler 1 uses clip 21 for its end-game animation, every other bowler clip 6.
   if (idx == 1)
      players[player].bowlerEndGameAnimObj = new AnimationObject(game, players[player].bowlerObj,
		 					bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 21, true);
   else
		 	players[player].bowlerEndGameAnimObj = new AnimationObject(game, players[player].bowlerObj,
		 					bowlerParams[idx].ids[BOWLER_ANIM_INDEX], 6, true);


  // The signature camera lives inside the bowler model, so it moves with the bowler during the
  // special throw.
  players[player].camSignatureObj= new CameraObject(game, players[player].bowlerObj.getSwerveObject(), bowlerParams[idx].ids[CAM_SIGNATURE_TRANSFORM_INDEX]);

  initSkeleton(idx);
  players[player].isLoaded = true;

  NodeObject.moveShadow(players[player].shadowDummy, world);

	}


	/**
	 * Resets the step position if the player moved, removes every loaded bowler, then loads
	 * playerIdx's bowler unless it is already loaded. playerIdx -1 only removes.
	 */
	void cacheModel(int playerIdx, int viewIdx)
	{
      // A non-zero lastStepPos means the last bowler stepped aside; its model returns to its group
      // and the arrows follow position 0.
      if (playerIdx != -1 && game.lastStepPos != 0)
      {
          if (hashedModels[players[playerIdx].playerId] != null)
	  		hashedModels[players[playerIdx].playerId].setInPlace(world,bowlerParams[players[playerIdx].playerId].ids[BOWLER_TRANSFORM_INDEX]);

           game.lastStepPos = 0;
           game.lnkPhysics.SetPos(0);

           moveArrows();
      }

      // destroyBowler clears isLoaded for every slot below playersNum, so such a slot is always
      // rebuilt by CreateBowler below.
      removeAllBowlersModels();

			if (playerIdx == -1)
				return;

      if (players[playerIdx].isLoaded)
      	return;

      CreateBowler(playerIdx, players[playerIdx].playerId);

	}


	// --------------------------------------------------------------------
	// Camera manipulations
	// --------------------------------------------------------------------

	public CameraObject getActiveCamera()
	{
		return activeCamObj;
	}

  /**
   * The camera is child 0 of the CameraObject's node; any failure is caught and traced, leaving
   * the previous camera active.
   */
  void setActiveCamera(CameraObject pGameCamera)
  {
  	try
    {
			Camera pCamera = (Camera) pGameCamera.getSwerveObject().getChild(0);

      	world.setActiveCamera(pCamera);
      	activeCamObj = pGameCamera;

        moveCamera(RESET_FIX_CAMERA);

        PortingUtils.setFreeCamera(world);

		} catch (Exception e) { Debug.TRACE("cannot set camera:"); e.printStackTrace();}
	}


	/**
	 * The only value passed to moveCamera here; moveCamera picks its work from state, not from
	 * this argument.
	 */
	final static int RESET_FIX_CAMERA = 1;

	/**
	 * Repositions what follows the camera or bowler for the current state: the bowler's shadow,
	 * the power meter during 8 to 11, and the ball-following camera in 16.
	 */
	void moveCamera(int pMovementType)
	{

		switch (state)
		{
			case Consts.GAME_STATE_READY:
			case Consts.GAME_STATE_IDLE:
			case Consts.GAME_STATE_MOVE_LEFT:
			case Consts.GAME_STATE_MOVE_RIGHT:
			case Consts.GAME_STATE_FAULT:
			case Consts.GAME_STATE_EXPOSITION_IN:
			case Consts.GAME_STATE_EXPOSITION_OUT:
              	NodeObject.moveShadow(players[currentBowler].shadowDummy, world);
              	break;

			case Consts.GAME_STATE_IDLE_PMETER:
			case Consts.GAME_STATE_PMETER:
			case Consts.GAME_STATE_PMETER_THROW:
			case Consts.GAME_STATE_THROW:
				// While the fault clip plays, each call lifts the bowler 0.05 on y.
				if (players[currentBowler].bowlerFaultThrow.isPlaying())
				{
					float[] tran = new float[4];
					players[currentBowler].bowlerObj.getSwerveObject().getTranslation(tran);
					tran[1] = tran[1] + 0.05f;
					players[currentBowler].bowlerObj.getSwerveObject().setTranslation(tran[0],tran[1],tran[2]);
				}
				// Move power meter depending on aim position
				if (players[currentBowler].powermeterDummy != null)
				{
					Transform powerTrsf = new Transform();
					float[] position = new float[16];
					float[] tran = new float[4];
					float[] aTrsf = new float[4];
					// Transform.get fills a row-major 4x4 matrix, so entries 7 and 11 are the y
					// and z translation of the bowler's meter dummy in world space.
					players[currentBowler].powermeterDummy.getTransformTo(world, powerTrsf);
					powerTrsf.get(position);

					arrowsObj.getSwerveObject().getTranslation(aTrsf);

					// Scale 0 hides the meter; it is full size only while the power, default or
					// fault throw clip plays.
					float isRenderingPM = 0.f;
					if (players[currentBowler].bowlerFaultThrow.isPlaying() || players[currentBowler].bowlerDefThrow.isPlaying() || players[currentBowler].bowlerThrowPower.isPlaying())
					{
						isRenderingPM = 1.f;
					}

					powerMeterDummy.getChild(0).setScale(isRenderingPM,isRenderingPM,isRenderingPM);

					powerMeterDummy.getTranslation(tran);
					// y is made relative to arrowsObj, which contains the meter, and lowered by
					// 0.5.
					tran[1] = position[7] - aTrsf[1]-0.5f;
					tran[2] = position[11];
					powerMeterDummy.setTranslation(tran[0],tran[1],tran[2]);

					setBowlerRendering(currentBowler, true);

        			NodeObject.moveShadow(players[currentBowler].shadowDummy, world);
				}
				break;

			case Consts.GAME_STATE_BALL_MOVING:
  			          if (OptimizationUtils.movingCameraType == 1)
  			          {
						Transform ballTransform = new Transform();
	  		        float[] ballMatrix = new float[16];
                    ballRootObj.getSwerveObject().getCompositeTransform(ballTransform);
                    ballTransform.get(ballMatrix);


			  	    float[] arrowsPos = new float[4];
	                arrowsObj.getSwerveObject().getTranslation(arrowsPos);

 			        // The follow point keeps x fixed at 0.495 while taking the ball's world y and
 			        // z, with y relative to arrowsObj.
 			        float[] followPoint = {0.495f,ballMatrix[7],ballMatrix[11]};

 					    followPoint[1] = followPoint[1] - arrowsPos[1];

        	      	OptimizationUtils.follow(followPoint);
                NodeObject.moveShadow(players[currentBowler].shadowDummy, world);
              }
				break;

			default:
				break;
		}
		justSwitchedState = false;
	}

	/**
	 * Turns the current bowler 180 degrees about the z axis only when orient differs from the
	 * stored flag, so a second call with the same flag is a no-op and the two turns cancel.
	 */
	public void rotateBowler(boolean orient)
	{
	  rotateBowler(currentBowler, orient);
	}

	void rotateBowler(int player, boolean orient)
	{
	  if ((orient == bowlerParams[players[player].playerId].m_rotated) ||
	  	     !players[player].isLoaded)
	  	return;

	  bowlerParams[players[player].playerId].m_rotated = orient;

	  players[player].bowlerObj.getSwerveObject().preRotate(180, 0, 0, 1);
	}

	/**
	 * Places the arrows at the bowler's group x plus lastStepPos and the interpolation offset, and
	 * rescales the two arrow nodes from game.getArrowScale.
	 */
	public void moveArrows() {

		float[] arrowsSTranslation = new float[4];

		float[] trsf = new float[4];

		Group node = (Group)world.find(bowlerParams[players[currentBowler].playerId].ids[BOWLER_TRANSFORM_INDEX]);
		node.getTranslation(trsf);

		arrowsObj.getSwerveObject().getTranslation(arrowsSTranslation);
		float lastX = arrowsSTranslation[0];
		arrowsSTranslation[0] = game.lastStepPos + game.getPosInterpolationAdd() + trsf[0];

		float deltaX = arrowsSTranslation[0] - lastX;

		arrowsObj.getSwerveObject().setTranslation(arrowsSTranslation[0],arrowsSTranslation[1],arrowsSTranslation[2]);

		float leftArrowScale, rightArrowScale;
		leftArrowScale = game.getArrowScale(true);
		rightArrowScale = game.getArrowScale(false);

		((Node)arrowsObj.getSwerveObject().find(233279924)).setScale(rightArrowScale,rightArrowScale,rightArrowScale);
		((Node)arrowsObj.getSwerveObject().find(433767318)).setScale(leftArrowScale,leftArrowScale,leftArrowScale);
	}

	/**
	 * Shifts the current bowler along x and the arrows with it, only in the aiming states 4, 5 and
	 * 6.
	 */
	public void moveBowler(float pDeltaX)
	{

           if (state == Consts.GAME_STATE_IDLE ||
               state == Consts.GAME_STATE_MOVE_LEFT || state == Consts.GAME_STATE_MOVE_RIGHT)
           {
              float[] tran = new float[4];

              NodeObject bowler = players[currentBowler].bowlerObj;

              bowler.getSwerveObject().getTranslation(tran);
              tran[0] = tran[0] + pDeltaX;
              bowler.getSwerveObject().setTranslation(tran[0],tran[1],tran[2]);

				      moveArrows();
           }

	}


	/**
	 * Turns the ball to face the active camera: the in-hands ball during 8 to 11, the rolling ball
	 * during 16 and 17. Outside the throw and result states the in-hands ball is also put at its
	 * fixed hand position; errors are caught and traced.
	 */
	void alignObjects()
	{
		if (m_resLoading)
			return;

		try
		{

 		switch (state)
		{
			case Consts.GAME_STATE_IDLE_PMETER:
			case Consts.GAME_STATE_PMETER:
			case Consts.GAME_STATE_PMETER_THROW:
			case Consts.GAME_STATE_THROW:
					if (players[currentBowler].BallInHands != null)
						players[currentBowler].BallInHands.align(world.getActiveCamera());

				break;
			case Consts.GAME_STATE_BALL_MOVING:
			case Consts.GAME_STATE_PHISICS:
				((Node)players[currentBowler].BallOnLane.find(USERID("BallTransform"))).align(world.getActiveCamera());
			break;
			// The spin phase places the ball itself in state 25, so nothing is aligned.
			case Consts.GAME_STATE_SPIN_METER:
				return;
			default:
				break;
		}

		if (state != Consts.GAME_STATE_BALL_MOVING &&
        	state != Consts.GAME_STATE_PHISICS &&
       		state != Consts.GAME_STATE_THROW_RESULTS &&
	   	state != Consts.GAME_STATE_FRAME_RESULTS &&
		state != Consts.GAME_STATE_THROW &&
		state != Consts.GAME_STATE_FAULT)
		if (players[currentBowler].isLoaded
		    &&
		    players[currentBowler].BallInHands != null
		    &&
		    world.getActiveCamera() != null
		    )
		{
		    players[currentBowler].BallInHands.align(world.getActiveCamera());
		    // gameMode 3 uses y 0.05 instead of the table value.
		    players[currentBowler].BallInHands.setTranslation(Consts.BALL_IN_HANDS_POS[0],game.gameMode == Consts.GAME_MODE_DUCK_PINS?0.05f:Consts.BALL_IN_HANDS_POS[1],Consts.BALL_IN_HANDS_POS[2]);
		}
		} catch (Exception e) {
			Debug.TRACE("alignObjects failed:");

			e.printStackTrace();
		}
	}


	// --------------------------------------------------------------------
	// Cleanup
	// --------------------------------------------------------------------

	void delinkObject(NodeObject linked)
	{
		// Detaches the node from its parent group; a node without a parent stays as it is.
		Group me = linked.getSwerveObject();
		Group parent = (Group)me.getParent();

		if (parent != null)
		{
			parent.getParent();

			parent.removeChild(me);

		}
	}

	/**
	 * Frees cached model id: removes its ball texture chunk, unlinks the model, drops its
	 * skeleton, then collects garbage and waits 100 ms.
	 */
	void destroyModel(int id) {
		if (hashedModels[id] != null)
		{
			if (hashedBallTex[id] != null)
				hashedBallTex[id].removeChunk();

			hashedBallTex[id] = null;
			hashedModels[id].Relink(null, true);

			hashedModels[id] = null;
			pAnim.destroySkeleton(bowlerParams[id]);
			System.gc();
			try {
				Thread.sleep(100);
			} catch (Exception e1) {
			}


		}
	}

	/**
	 * Drops every reference a loaded player slot holds, unturns the bowler, clears isLoaded and
	 * frees the bowler's cached model; unloaded slots are skipped.
	 */
	void destroyBowler(int player) {
		if (!players[player].isLoaded)
			return;

		System.gc();

		int nTotalMem = (int) Runtime.getRuntime().freeMemory() ;

		rotateBowler(player, false);

		if ( players[player].ballTextureObj != null) {
			delinkObject(players[player].ballTextureObj);
		}

		System.gc();

		players[player].powermeterDummy = null;
		players[player].shadowDummy = null;

		System.gc();

		players[player].ballBlurLeftEndAnimObj = null;
		players[player].ballBlurLeftAnimObj = null;
		players[player].ballBlurLeftBeginAnimObj = null;
		players[player].ballBlurRightEndAnimObj = null;
		players[player].ballBlurRightAnimObj = null;
		players[player].ballBlurRightBeginAnimObj = null;

		System.gc();

		players[player].tCameraAnimObj4 = null;

		players[player].camSignatureObj = null;
		players[player].bowlerEndGameAnimObj = null;
		players[player].bowlerSpecThrow = null;

		players[player].bowlerFaultThrow = null;
		players[player].bowlerDefThrow = null;

		players[player].bowlerThrowPower = null;
		players[player].bowlerThrowReturn = null;
		players[player].bowlerThrowStart = null;

		players[player].bowlerIdlePowerAnimObj = null;
		players[player].bowlerIdleToPowerAnimObj = null;
		players[player].bowlerStepLeftAnimObj = null;
		players[player].bowlerIdleAnimObj = null;
		players[player].bowlerIdleStartAnimObj = null;
		players[player].bowlerIdleReadyAnimObj = null;

		System.gc();

		players[player].ballHolesObj = null;
		players[player].ball2dObj = null;
		players[player].ballGlowObj = null;

		players[player].ballFxAnimObj = null;
		players[player].ballAnimObj = null;
		players[player].ballGlowAnimObj = null;

		players[player].ballTextureObj = null;

		players[player].BallOnLane = null;
		players[player].ballObject = null;

		System.gc();

		players[player].BallInHands = null;

		System.gc();

		players[player].bowlerObj = null;

		System.gc();

		players[player].isLoaded = false;

		System.gc();
		destroyModel(players[player].playerId);
	}

	/**
	 * Stops recorders and clips, hides overlays, frees bowlers and lanes and resets both slots;
	 * state and nextState go back to -1 and loading is cancelled.
	 */
	void deInit() {

		game.lnkPhysics.deinitRecorders();

		pAnim.stopAllAnim(false);

    	OptimizationUtils.unloadSnapShot();
    	throwResultObj.setVisible(false);
		expoInObj.setText(-1);

		m_app.m_pLoaderBar.stop();

		removeAllBowlersModels();
		removeAllLanes();

   		for (int i = 0; i < 2; i++)
  		{
		  players[i].BallInHands = null;
		  players[i].BallOnLane = null;
		  players[i].powermeterDummy = null;
		  players[i].shadowDummy = null;
		  players[i].isLoaded = false;
		}

		state = -1;
		nextState = -1;
		m_resLoading = false;
	}

	/**
	 * Unlinks and forgets all six cached lanes and clears laneObj, collecting garbage after each.
	 */
	void removeAllLanes()
	{
		System.gc();
		for (int i = 0; i < 6; i++) {
			if (hashedLanes[i] != null)
			{
				hashedLanes[i].Relink(null, true);
				hashedLanes[i] = null;

				System.gc();
			}
		}

		laneObj = null;

		System.gc();
		try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

	}

	/**
	 * Destroys bowlers from the last slot down to 0, covering only slots below game.playersNum.
	 */
	void removeAllBowlersModels()
	{
		for (int i = game.playersNum-1; i >= 0; i--) {
 	     destroyBowler(i);

    }
	}

	//+ room, lights
	public void setEffectVisibility(int fxid, boolean show) {
		// Missing ids are ignored.
		Group fx = (Group)world.find(fxid);
		if (fx!= null)
			fx.setRenderingEnable(show);

	}

	/**
	 * Does nothing before the current player's rolling ball exists.
	 */
	void setBallEffectVisibility(int fxid, boolean show) {
	  if  ((players[currentBowler] == null ) || (players[currentBowler].BallOnLane==null))
		  	return;

		Group fx = (Group) ballRootObj.getSwerveObject().find(fxid);
		if (fx!= null) fx.setRenderingEnable(show);
	}


	public void	setBallShadowRendering(boolean flag) {
  		if(shadowNode != null)
	    	shadowNode.setRenderingEnable(flag);

	}

	/**
	 * isSpin true shows the ball root and rolling ball and hides the in-hands ball; false does the
	 * reverse.
	 */
	public void	updateSpinPhaseBall(boolean isSpin) {
		ballRootObj.SetRenderingEnable(isSpin);
		int m = players[currentBowler].playerId;
		if ( players[currentBowler].isLoaded)
		{
			players[currentBowler].BallOnLane.setRenderingEnable(isSpin);
			if (players[currentBowler].BallInHands != null)
			  players[currentBowler].BallInHands.setRenderingEnable(!isSpin);
		}
	}

	/**
	 * Hides all four cached models first, so at most the given player's bowler stays visible.
	 */
	public void setBowlerRendering(int player, boolean show) {

		for (int i = 0; i < 4; i++)
			if (hashedModels[i] != null)
				hashedModels[i].SetRenderingEnable(false);
		if (players[player].isLoaded)
			players[player].bowlerObj.SetRenderingEnable(show);
	}

	/**
	 * Same as setBowlerRendering but by model index rather than player slot.
	 */
	public void setModelRendering(int model, boolean renderable)
	{

    for (int i = 0; i < 4; i++)
          if (hashedModels[i] != null)
	  			hashedModels[i].SetRenderingEnable(false);

    if (hashedModels[model] != null)
	  		hashedModels[model].SetRenderingEnable(renderable);
	}

	public void setPhysicsBackRendering(boolean show)
	{
		Group fx = (Group)world.find(527637927);
		if (fx!= null)
			fx.setRenderingEnable(show);
	}


    public void setArrowsVisible(boolean show){

		if (arrowsObj != null)
		{

			((Node)arrowsObj.getSwerveObject().find(433767318)).setRenderingEnable(show);
			((Node)arrowsObj.getSwerveObject().find(233279924)).setRenderingEnable(show);

		}

	}

	/**
	 * Node 811119510 inside the power meter is looked up and must exist.
	 */
	public void serBlinkRendering(boolean show)
	{
		((Node)powerMeterDummy.find(811119510)).setRenderingEnable(show);
	}

		/**
		 * Hides all four bowlers' rings and node 968190686, then shows or hides only the current
		 * bowler's ring.
		 */
		public void setRingRendering(boolean show)
	{
		for (int i=0;i<4;i++)
		  ((Node)powerMeterDummy.find(bowlerParams[i].ids[POWERMETER_CIRCLE_INDEX])).setRenderingEnable(false);

		((Node)powerMeterDummy.find(bowlerParams[players[currentBowler].playerId].ids[POWERMETER_CIRCLE_INDEX])).setRenderingEnable(show);
		((Node)powerMeterDummy.find(968190686)).setRenderingEnable(false);
	}



    /**
     * In gameMode 2 during state 23 only player 0's results are touched. Otherwise all players'
     * results are shown or hidden, and when shown all jump to the highest current frame: frames 4
     * and 5 both show 5.
     */
    public void setShowFrameResults(boolean flag)
    {
       if (game.gameMode == Consts.GAME_MODE_ONLINE && state == Consts.GAME_STATE_EXPOSITION_IN)
       {
       		if (players[0].frameResultsObj != null)
		          	players[0].frameResultsObj.setVisible(flag);
       		return;
       }

       int curFrame=0;
       for (int i = 0; i < game.getPlayersNum(); i++)
       {

         if (players[i].frameResultsObj != null)
         	  players[i].frameResultsObj.setVisible(flag);

         if (curFrame < game.scores[i].currentFrame)
         	curFrame = game.scores[i].currentFrame;
       }

       if (flag)
         for (int i = 0; i < game.getPlayersNum(); i++)
         {
           if (players[i].frameResultsObj != null)
           		players[i].frameResultsObj.setCurrentFrameNum(curFrame);
         }
    }

	/**
	 * Scrolls every player's frame results by the same pixel count.
	 */
	public void scrollFrameResults(int pixels)
	{
		for (int i = 0; i < game.playersNum; i++)
		{
			if (players[i].frameResultsObj != null)
				players[i].frameResultsObj.scrollH(pixels);
		}
	}


	public int getCurrentBowler()
	{
		return currentBowler;
	}


	/**
	 * Turns a node name into the int id that find() searches for, the same kind of id the literal
	 * numbers here are.
	 */
	static public int USERID(String str)
	{
		return Tools.getHashCode(str);
	}


   /**
    * Chooses the lane from the bowler's next match: e.g. bowler 2 with nextMatch 0 gets
    * PLAYERS[2][2] = 1; matches 5 and 8 use lane 4, 9 to 11 lane 5, and any other value lane 0.
    */
   int getTournamentLaneId(int player)
   {
   	int rv = 0;
   	switch (m_app.records[player].nextMatch)
   	{
   		case 0: case 4:
   			rv = PLAYERS[player][2];
   			break;
   		case 1: case 6:
   			rv = PLAYERS[player][3];
  			break;
   		case 2: case 3:
   			rv = PLAYERS[player][1];
  			break;
  		case 5: case 8:
  			rv = 4;
  			break;
  		case 9: case 10: case 11:
  			rv = 5;
  			break;
  		case 7:
  			rv = PLAYERS[player][0];
  			break;
   	}
   	return rv;
   }

   /**
    * Gives the opponent for bowlerIndex: a table column by match number in gameMode 4 (0 for
    * unmatched numbers), playerBowlerId in gameMode 1, otherwise one of the other three bowlers
    * picked from the time.
    */
   public int getOpponentId(int bowlerIndex)
   {
   	int o = 0;

		//otherwise - select random player
		if (game.gameMode == Consts.GAME_MODE_NORMAL)
		{
	   	switch (m_app.records[bowlerIndex].nextMatch)
	   	{
	   		case 0: case 5: case 7: case 10:
	   			o = PLAYERS[bowlerIndex][2];
	   			break;
	   		case 1: case 3: case 8: case 9:
	   			o = PLAYERS[bowlerIndex][1];
	  			break;
	   		case 2: case 4: case 6: case 11:
	   			o = PLAYERS[bowlerIndex][3];
	  			break;

	   	}
		}
		else
		if (game.gameMode == Consts.GAME_MODE_HOTSEAT)
  			o = playerBowlerId;
  		else
		{
		 // time % 3 gives 0..2; values at or above bowlerIndex move up one, so the result is 0..3
		 // without bowlerIndex: bowlerIndex 1 and remainder 1 give 2.
		 o = game.getApplicationTime()%3;
		 if (o >= bowlerIndex) o++;
		}

		return o;
   }


	   /**
	    * Sum of aiming and power time; state 21 uses it to break a score tie, lower wins.
	    */
	   public int getTotalTimeScore(int playerId)
	{
		return players[playerId].powerTimeScore + players[playerId].directionTimeScore;
	}

	   public int getPowerTimeScore(int playerId)
	{
		return players[playerId].powerTimeScore;
	}

	   public int getDirectionTimeScore(int playerId)
	{
		return players[playerId].directionTimeScore;
	}



	public String getPlayerName(int playerId)
	{
		return players[playerId].playerName;
	}


	public int getCurrentPlayerId()
	{
		return players[currentBowler].playerId;
	}

	public int getPlayerId() {
        return players[0].playerId;
    }

    public int getOpponentId() {
        return players[1].playerId;
    }

  void getStandingPinTranslation(float[] pRes)
  {
  		// Scans pins from 9 down and stops at the first one still rendered.
  		for (int i = 9; i >= 0; i--)
  		{
  			PinObject pin = game.lnkPhysics.hashedPins[i];
                		if (pin.getSwerveObject().isRenderingEnabled())
                 	{
                 		pin.getSwerveObject().getTranslation(pRes);
                 		return;
                	}

  		}
  }
  /**
   * Only the shadow's z changes; x and y keep their values.
   */
  void moveShadow(float z)
    {
    	if (shadowNode==null)
    		return;

      float[] tran = new float[4];
      shadowNode.getTranslation(tran);
      shadowNode.setTranslation(tran[0], tran[1], z);
    }

  /**
   * During states 8 to 11, once the meter runs (power > 0), the computed bowler stops it when the
   * speed reached passes its chosen speed: min 5, max 10, curPower 900 gives 8, above a chosen
   * 7.9, so nextState becomes 11.
   */
  public void updateMeters()
  {
  	if (m_resLoading)
  		return;

  	if (state != Consts.GAME_STATE_IDLE_PMETER && state != Consts.GAME_STATE_PMETER && state != Consts.GAME_STATE_PMETER_THROW && state != Consts.GAME_STATE_THROW)
  		return;

	PowerMeterObject powerMeter = powerMeterObj;

        if (power > 0)
        {
          int curPower = (game.getApplicationTime() - power) * 1500 / players[currentBowler].bowlerThrowPower.GetDuration();

          // AI stops the meter once the reached speed exceeds its chosen speed
          if (currentBowler > 0 && game.gameMode != Consts.GAME_MODE_HOTSEAT
              && game.iniParams.minBallSpeed
                 + (game.iniParams.maxBallSpeed - game.iniParams.minBallSpeed) * curPower / 1500f
                 > game.lnkPhysics.getAIBallSpeed()
              && !game.AIWasFault)
          {
                nextState = 11;
          }
        }

  }


  /**
   * Plain holder of int values; nothing in this class reads or writes its fields.
   */
  class SavedPauseState
  {
	  int oldState;
	  int oldFxId;
	  int oldRenderState;
	  int oldAppTime;
	  int activeCamObj;
  }
}
