/*
 * Runs a two-lane bowling scene on an M3G World as a numbered state machine. setState enters a
 * state by resetting animations, cameras and input locks. onAnimationEnd moves to the next state
 * when a lane's animation finishes, and updateStateTimer is polled to make timed transitions and
 * to apply any state left in requestedState. Loading is staged: createLane marks laneCreated, and
 * each later updateStateTimer call runs one loading step selected by screenManager.stage.
 * activeLane is copied from gameCore.currentPlayer on every setState and indexes the per-player
 * lanes array. attachGame must run first, because it fills the static references and laneInfo that
 * everything else reads.
 */
package unnamed;

import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class PinballController
{
    /**
     * Per-lane-type rows, reached through LaneSlot.layout. Each index's meaning comes only from
     * its uses: [0] is the ball model id, [2] the anchor node id in the world, [13] the animation
     * source, [16] the label clip, [21] a meter light node, [25] an overlay appearance id, and
     * [30..32] the level or text index chosen in states 18, 23 and 24.
     */
    public final int[] laneDataOne = { 1000, 0, 826002820, 851980864, 83815449, 37525240, 771163095, 361569235, 549619666, 285003722, 311277640, 1021247750, 235038929, 915478649, 872587226, 880080034, 28, 534019060, 96385214, 381487117, 422178568, 1052245645, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 21, 22, 23, 2, 3, 4, 0 };
    public final int[] laneDataTwo = { 1001, 0, 826002820, 498271864, 694545471, 46837072, 990334783, 142397547, 776982938, 315892570, 922028340, 187557922, 657786633, 207876945, 232824714, 446338442, 23, 347317808, 667648058, 591922431, 608879820, 601554697, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 24, 25, 26, 0, 1, 5, 1 };
    public final int[] laneDataThree = { 1002, 0, 826002820, 811342720, 102313945, 641960904, 863780457, 150970861, 54745330, 1038130178, 570524124, 328292678, 64450975, 514360663, 232824714, 1051554708, 5, 825935800, 247022210, 204936985, 130261828, 914625553, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 27, 28, 29, 0, 1, 7, 1 };
    public final int[] laneDataFour = { 1003, 0, 826002820, 407530744, 1029318847, 51125968, 1013425855, 119306475, 174972114, 885865622, 69137064, 1009169314, 344823399, 689021690, 872587226, 149202778, 25, 71475268, 359388486, 249384957, 884722360, 295447075, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 30, 31, 32, 2, 3, 6, 0 };
    
    /**
     * Each row lists its own lane first and then the other three lanes in ascending order, for
     * example row 2 is {2, 0, 1, 3}. Columns 1 to 3 always give a lane other than the row's own,
     * and column 0 gives the same lane.
     */
    public static final int[][] laneRoutes = { { 0, 1, 2, 3 }, { 1, 0, 2, 3 }, { 2, 0, 1, 3 }, { 3, 0, 1, 2 } };
    
    /**
     * Static and shared by every instance; attachGame sets it from Game.demoCanvas.
     */
    private static DemoCanvas gameState;
    
    /**
     * Set from game.animationManager in attachGame; every play, stop and update in this class goes
     * through it.
     */
    public static AnimationManager sceneManager;
    
    /**
     * Static Game reference set by attachGame; nearly every method dereferences it, so no method
     * works before attachGame.
     */
    private static Game gameCore;
    
    
    
    /**
     * Set false when the banner ends and arrowNode plays, true when scoreNode plays or state 13 is
     * entered.
     */
    public boolean ballInPlay;
    
    /**
     * Holds two kinds of value: a Game.time() stamp taken when hudNode ends, and from state 11
     * onward a value scaled to 0..1500 that is passed to applyPower. State 9 sets it to 0, which
     * turns off checkSpeedBonus until the next stamp.
     */
    public int ballStartTime;
    
    public World world;
    
    public ModelSprite rootModel;
    
    public ModelSprite laneModel;
    
    public ModelSprite alleyModel;
    
    public MovableModel tableModel;
    
    public ModelSprite pmModel;
    
    /**
     * attachGame starts it at -1; it indexes saveSlots in state 21 and supplies the second lane's
     * type in game mode 1.
     */
    public int lastBallLane;
    
    /**
     * Route used for the special model in loading stage 5; it comes from getLaneRoute when
     * createLane is given -1.
     */
    public int routeIndex;
    
    /**
     * Index into lanes (0 or 1); setState overwrites it with gameCore.currentPlayer, and
     * createLane resets it to 0.
     */
    public int activeLane;
    
    /**
     * currentState is the state last entered, previousState the one before it, and requestedState
     * the state updateStateTimer should enter next if it differs from currentState.
     */
    public int previousState;
    
    public int currentState;
    
    public int requestedState;
    
    public Animation fxRightTrigger;
    
    public Animation fxRightEdge;
    
    public Animation fxRightFloor;
    
    public Animation fxLeftTrigger;
    
    public Animation fxLeftEdge;
    
    public Animation fxLeftFloor;
    
    public Animation powerTrigger;
    
    public Animation markTrigger;
    
    public Animation markTrigger2;
    
    public Animation initTrigger;
    
    public Animation blinkTrigger;
    
    public Animation fxTriggerL;
    
    public Animation fxTriggerM;
    
    public Animation powerSpark;
    
    public Group pmMeterGroup;
    
    public Group pmLightGroup;
    
    public Group floorGlowGroup;
    
    public Group sparksRightGroup;
    
    public Group sparksLeftGroup;
    
    public Node boardNode;
    
    public CameraRig cameraMain;
    
    public CameraRig cameraLane;
    
    public CameraRig cameraOverview;
    
    public CameraRig cameraTop;
    
    
    public CameraRig cameraBoard;
    
    
    /**
     * Indexed by route 0..5, the values getLaneRoute can return.
     */
    public ModelSprite[] specialModels = new ModelSprite[6];
    /**
     * Indexed by lane type 0..3, the same index as laneInfo; a lane's menu sprite is one of these
     * entries.
     */
    public ModelSprite[] ballModels = new ModelSprite[4];
    public ModelSprite[] ballTextures = new ModelSprite[4];
    
    public ModelSprite overlayModel;
    
    
    public ProgressAnimator aimOne;
    public ProgressAnimator aimTwo;
    public Hud hud;
    
    public ScorePanel messageBox;
    
    public InputLock inputLock;
    public PmController pmController;
    
    /**
     * One flag per pin; loading stage 4 sets all ten true.
     */
    public boolean[] pinActive = new boolean[10];
    
    /**
     * Game.time() of the last setState, used by every elapsed-time check in updateStateTimer.
     */
    public int stateTime;
    
    /**
     * Start of the current timing span; states 8 and 11 add the time since this point to the
     * lane's turn and lane totals.
     */
    public int laneStartTime;
    
    /**
     * bonusReady allows the pm controller to be re-enabled 700 ms into state 18; bonusArmed is set
     * only for frame type 5 and is cleared on the next timer tick.
     */
    public boolean bonusReady;
    public boolean bonusArmed;
    
    /**
     * True from the first createLane call until loading stage 10 finishes; while it is set,
     * updateStateTimer only continues loading and checkSpeedBonus does nothing.
     */
    public boolean laneCreated;
    
    public int pendingLane;
    
    /**
     * Four slots indexed by lane type, each holding a layout row and a flip flag.
     */
    public PinballController.LaneSlot[] laneInfo = new PinballController.LaneSlot[4];
    
    /**
     * One entry per player slot, holding that lane's animations, groups, effects and time totals.
     */
    public GameState[] lanes = new GameState[2];
    
    
    
    /**
     * Wall-clock milliseconds at which state 1 began; set to Long.MAX_VALUE once 2000 ms have
     * passed, which makes the difference negative so the state-1 branch of updateStateTimer stops
     * matching.
     */
    private long startTime;
    
    
    
    /**
     * Dispatches on which animation finished, checking them in a fixed order. Each branch either
     * starts the next animation in a chain or calls setState, and most branches return at once so
     * that only one reaction happens per callback.
     */
    public final void onAnimationEnd( Animation anim )
    {
        if ( anim.equals( fxTriggerL ) )
        {
            setState( 9 );
            return;
        }
        
        // The HUD clip ending starts the timed phase. Play slows to 0.4, the banner and the marks
        // start, and aimOne is set to run for exactly the banner's duration, so its progress
        // reaches the end just as the banner ends.
        if ( anim.equals( lanes[ activeLane ].hudNode ) )
        {
            Game.time();
            GameStats.timeScale = 0.4F;
            sceneManager.play( lanes[ activeLane ].bannerNode, true );
            ballStartTime = Game.time();
            sceneManager.play( markTrigger, true );
            setLaneLights( true );
            sceneManager.play( markTrigger2, true );
            aimOne.startTime = Game.time();
            aimOne.duration = lanes[ activeLane ].bannerNode.duration;
            return;
        }
        
        if ( anim.equals( lanes[ activeLane ].bannerNode ) )
        {
            // A banner ending is ignored outside states 10, 11 and 16.
            if ( currentState != 11 && currentState != 10 && currentState != 16 )
                return;
            
            GameStats.timeScale = 0.75F;
            setLaneLights( false );
            pmLightGroup.setRenderingEnable( false );
            aimOne.startTime = 0;
            aimOne.duration = 0;
            
            // Picks between arrowNode and scoreNode. For lane 0, or any lane in mode 1, arrowNode
            // plays when aimOne progress is under 86. For other lanes, arrowNode plays unless
            // gameOver is set. Example: lane 0 with progress 90 makes both tests false, so
            // scoreNode plays and ballInPlay becomes true.
            if ( aimOne.progress < 86.0F && ( gameCore.gameMode == 1 || activeLane == 0 )
                    || !gameCore.gameOver && gameCore.gameMode != 1 && activeLane != 0 )
            {
                ballInPlay = false;
                sceneManager.play( lanes[ activeLane ].arrowNode, true );
                return;
            }
            
            ballInPlay = true;
            sceneManager.play( lanes[ activeLane ].scoreNode, true );
            return;
        }
        
        if ( anim.equals( lanes[ activeLane ].shadowNode ) )
        {
            // When aiming ends with aimState 0 the lane goes back to state 4. Otherwise the aim
            // animation loops while canShoot allows it, using the same play flags as states 5 and
            // 6, and falls back to state 4 when it does not.
            if ( gameCore.aimState == 0 )
            {
                gameCore.setAiming( false );
                setState( 4 );
                return;
            }
            
            gameCore.setAiming( false );
            if ( gameCore.canShoot() )
            {
                gameCore.setAiming( true );
                if ( currentState == 5 )
                {
                    sceneManager.play( anim, true );
                    return;
                }
                
                sceneManager.play( anim, true, false );
                return;
            }
            
            setState( 4 );
            return;
        }
        
        // Animations other than label, arrow and score only chain on: pin leads to lane, and the
        // right and left spark triggers lead to their edge clips. Anything else ends here without
        // effect.
        if ( !anim.equals( lanes[ activeLane ].labelNode ) && !anim.equals( lanes[ activeLane ].arrowNode )
                && !anim.equals( lanes[ activeLane ].scoreNode ) )
        {
            // Chain follow-up animations
            if ( anim.equals( lanes[ activeLane ].pinNode ) )
            {
                sceneManager.play( lanes[ activeLane ].laneNode, true );
                return;
            }
            
            if ( anim.equals( fxRightTrigger ) )
            {
                sceneManager.play( fxRightEdge, true );
                return;
            }
            
            if ( anim.equals( fxLeftTrigger ) )
                sceneManager.play( fxLeftEdge, true );
            
            return;
        }
        
        // Input is locked before the shot is set up or the lane moves to state 13.
        inputLock.setLocked( true );
        
        if ( anim.equals( lanes[ activeLane ].scoreNode ) )
        {
            setState( 13 );
            return;
        }
        
        // The second argument is true when the arrow clip ended and false when the label clip
        // ended; the first is ballStartTime on the 0..1500 scale from state 11.
        gameCore.cameraControl.applyPower( ballStartTime, !anim.equals( lanes[ activeLane ].labelNode ) );
        
        // Shot values come from the aim meters or the demo script only for lane 0 or mode 1. In
        // the meter case aimOne gives power, aimTwo gives angle and the ball's current x gives
        // position.
        if ( gameCore.gameMode == 1 || activeLane == 0 )
        {
            if ( gameState.demoMode )
            {
                Math.abs( new Random().nextInt() );
                ShotParams.position = DemoScript.values[ 12 ];
                ShotParams.angle = DemoScript.values[ 13 ];
                ShotParams.power = DemoScript.values[ 14 ];
                ShotParams.spin = DemoScript.values[ 15 ];
            }
            else
            {
                float power = aimOne.progress;
                float angle = aimTwo.progress;
                float[] translation = new float[ 4 ];
                lanes[ activeLane ].menu.group.getTranslation( translation );
                float position = translation[ 0 ];
                gameCore.cameraControl.setShot( position, angle, power );
                ShotParams.spin = -1;
            }
        }
        
        // For lanes other than 0 outside mode 1, this is the only setShot call on this path, so
        // the shot uses whatever ShotParams holds at this point.
        gameCore.cameraControl.setShot( ShotParams.position, ShotParams.angle, ShotParams.power );
        GameStats.cameraMode = 1;
        setState( 16 );
    }
    
    
    /**
     * Clears shown before swapping the text, so the panel treats the new text as not yet
     * displayed.
     */
    public final void setMessage( String text )
    {
        messageBox.shown = false;
        messageBox.text = text;
    }
    
    
    /**
     * Enters a state. It first applies shared bookkeeping: pin clearing, the state fields,
     * stopping animations, activeLane and the HUD. Then it runs the state's own setup, and finally
     * advances game time by one and refreshes GameStats and the scene. Cases that call setState
     * again run this whole method twice, so the closing three steps run once for the inner state
     * and once more for the outer one.
     */
    public final void setState( int state )
    {
        // Entering 11 stops the mark animations. While hudNode is still playing the request is
        // dropped, but requestedState keeps its earlier value, so updateStateTimer retries on each
        // tick until the clip has ended.
        if ( state == 11 )
        {
            if ( markTrigger.active )
            {
                sceneManager.stop( markTrigger );
                sceneManager.stop( markTrigger2 );
            }
            
            if ( lanes[ activeLane ].hudNode.active )
                return;
        }
        
        // Pins are kept only when both the old and the new state are among 4, 5 and 6. Example: 4
        // to 5 keeps them, 5 to 8 clears them.
        if ( ( state != 4 && state != 5 && state != 6 )
                || ( currentState != 4 && currentState != 5 && currentState != 6 ) )
            gameCore.clearPins();
        
        // Once 13 has been requested, a later request for 11 is ignored; the pins may already have
        // been cleared by the previous step.
        if ( requestedState == 13 && state == 11 )
            return;
        
        previousState = currentState;
        
        currentState = state;
        requestedState = state;
        stateTime = Game.time();
        
        
        // State 11 keeps the running animations (banner, aim) alive; every other state starts from
        // a stopped scene.
        if ( state != 11 )
            sceneManager.stopAll();
        
        activeLane = gameCore.currentPlayer;
        
        gameState.forwardKey( -1 );
        
        if ( !hud.locked )
            hud.setVisible( false );
        
        switch ( state )
        {
        // Start of a game: resets every player's lane and turn totals (the values getLaneScore
        // sums), starts the state-1 wall clock, turns off the pm controller and lane sounds, and
        // shows the lane camera.
        case 1:
            gameCore.scheduleDelay( 450 );
            switchLane( activeLane, -1 );
            for ( int i = 0; i < gameCore.playerCount; ++i )
                lanes[ i ].lane = lanes[ i ].turn = 0;
            
            inputLock.setLocked( true );
            startTime = System.currentTimeMillis();
            setMessage( StringTable.get( 16 ) );
            pmController.setEnabled( false );
            setSoundEnabled( false );
            
            setCamera( cameraLane );
            
            setBallFlipped( true );
            sceneManager.play( lanes[ activeLane ].sceneRoot, false );
            break;
            
        // States 2 and 3 pass straight through, to 23 in game mode 5 and to 4 otherwise. State 3
        // first rebuilds the active lane.
        case 2:
            setBallFlipped( false );
            if ( gameCore.gameMode == 5 )
                setState( 23 );
            else
                setState( 4 );
            break;
            
        case 3:
            switchLane( activeLane, -1 );
            pmController.setEnabled( false );
            setSoundEnabled( false );
            if ( gameCore.gameMode == 5 )
                setState( 23 );
            else
                setState( 4 );
            break;
            
        case 4:
            gameCore.scheduleDelay( 450 );
            setCamera( cameraLane );
            gameState.forwardKey( 7000 );
            gameState.handleCommand( 163 );
            
            // The lane timer restarts only when entering from outside the aim states, so moving
            // between 4, 5 and 6 keeps timing from the first entry.
            if ( previousState != 5 && previousState != 6 )
                laneStartTime = Game.time();
            
            pmController.setEnabled( false );
            inputLock.setLocked( true );
            
            onTriggerHit( lanes[ activeLane ].ballNode );
            // For lanes other than 0 outside mode 1, the gap between the camera x and the ball x
            // is passed to applyOffset in a one-element array. The value read back from that array
            // is what moves the ball.
            if ( gameCore.gameMode != 1 && activeLane != 0 )
            {
                float[] translation = new float[ 4 ];
                lanes[ activeLane ].menu.group.getTranslation( translation );
                
                float offset = gameCore.cameraControl.getPositionX() - translation[ 0 ];
                
                float[] offsets = new float[] { offset };
                gameCore.applyOffset( offsets, true );
                
                moveBall( offsets[ 0 ] );
            }
            break;
            
        case 5:
            // Re-entering the same aim state does nothing, so an aim loop that is already running
            // is not restarted.
            if ( previousState == state )
                break;
            
            if ( gameCore.canShoot() )
            {
                gameCore.setAiming( true );
                sceneManager.play( lanes[ activeLane ].shadowNode, true );
            }
            else
                setState( 4 );
            break;
            
        case 6:
            if ( previousState == state )
                break;
            
            if ( gameCore.canShoot() )
            {
                gameCore.setAiming( true );
                sceneManager.play( lanes[ activeLane ].shadowNode, true, false );
            }
            else
                setState( 4 );
            break;
            
        // Adds the time spent in the lane phase to the turn total. fxTriggerL ending later leads
        // to state 9 through onAnimationEnd.
        case 8:
            setBoardDepth( -gameCore.ballInfo.radius + 0.005F );
            
            // Add time spent on this lane
            lanes[ activeLane ].turn += Game.time() - laneStartTime;
            
            setCamera( cameraOverview );
            
            sceneManager.play( fxTriggerL, true );
            sceneManager.play( initTrigger, true );
            break;
            
        case 9:
            gameState.forwardKey( 7000 );
            gameState.handleCommand( 163 );
            
            laneStartTime = Game.time();
            
            sceneManager.play( initTrigger, true );
            sceneManager.play( lanes[ activeLane ].laneNode, true );
            
            setCamera( cameraOverview );
            
            ballStartTime = 0;
            
            setGlowVisible( false );
            
            // Lane 0, or any lane in mode 1, waits in state 9; other lanes continue at once to 10.
            if ( activeLane <= 0 || gameCore.gameMode == 1 )
                break;
            
            setState( 10 );
            break;
            
        case 10:
            inputLock.setLocked( false );
            
            Game.time();
            
            setCamera( cameraTop );
            
            // Lane type 2 plays powerSpark with the extra 0.94 argument; hudNode ending starts the
            // banner phase.
            if ( lanes[ activeLane ].score == 2 )
                sceneManager.play( powerSpark, true, 0.94F );
            else
                sceneManager.play( powerSpark, true );
            
            sceneManager.play( powerTrigger, true );
            sceneManager.play( lanes[ activeLane ].hudNode, true );
            break;
            
        case 11:
            // Converts ballStartTime to a 0..1500 scale. For other lanes it is the camera progress
            // within its range, for example range 0..10 with progress 4 gives 1500*4/10 = 600. For
            // lane 0 it is the elapsed share of the banner, for example 1000 ms into a 2000 ms
            // banner gives 750.
            if ( activeLane > 0 && gameCore.gameMode != 1 )
                ballStartTime = (int) ( 1500.0F * ( gameCore.cameraControl.getProgress() - gameCore.cameraRange.rangeMin )
                        / ( gameCore.cameraRange.rangeMax - gameCore.cameraRange.rangeMin ) );
            else
                ballStartTime = ( Game.time() - ballStartTime ) * 1500 / lanes[ activeLane ].bannerNode.duration;
            
            lanes[ activeLane ].lane += Game.time() - laneStartTime;
            setLaneFlags( activeLane, true, false );
            aimOne.setRunning( false );
            sceneManager.play( blinkTrigger, true );
            break;
            
        // Shows the lane's ball on the board camera, hides the meter lights, and resets the
        // current player's frame type; updateStateTimer ends the turn 2000 ms later.
        case 13:
            System.gc();
            aimOne.setRunning( false );
            inputLock.setLocked( false );
            ballInPlay = true;
            setCamera( cameraBoard );
            aimOne.setRunning( false );
            setLaneLights( false );
            pmLightGroup.setRenderingEnable( false );
            setLaneRendering( activeLane, true );
            if ( lanes[ activeLane ].renderGroup != null )
                lanes[ activeLane ].renderGroup.setRenderingEnable( false );
            
            gameCore.players[ gameCore.currentPlayer ].frameType = 0;
            break;
            
        case 16:
            inputLock.setLocked( false );
            
            setCamera( cameraLane );
            ballInPlay = false;
            
            onTriggerHit( lanes[ activeLane ].ballNode );
            
            updateAnimation( 1 );
            break;
            
        // Hides the lane's overlay, plays the floor sparks and releases the camera control;
        // updateStateTimer moves on to 18 after 1000 ms, or 10 ms in fast mode.
        case 17:
            inputLock.setLocked( true );
            pmController.setEnabled( false );
            setSoundEnabled( false );
            setLaneVisible( true );
            lanes[ activeLane ].pauseItem.setRendering( false );
            
            sceneManager.play( fxRightFloor, true );
            sceneManager.play( fxLeftFloor, true );
            gameCore.cameraControl.release();
            break;
            
        case 18:
            inputLock.setLocked( false );
            // Column 30 is the default level. Outside mode 5, column 31 is used when 7 or more
            // pins stand or none were knocked, and column 32 when 2 or fewer stand. Example:
            // pinsKnocked 4 on a second roll whose first roll counted 1 gives pinsLeft 6 and
            // pinsStanding 5, so column 30 stays.
            int levelIndex = laneInfo[ lanes[ activeLane ].score ].layout[ 30 ];
            
            if ( gameCore.gameMode != 5 )
            {
                int pinsLeft = 10 - gameCore.pinsKnocked;
                int pinsStanding = pinsLeft;
                if ( !gameCore.firstRoll )
                    pinsStanding -= gameCore.players[ gameCore.currentPlayer ].pinCounts[ gameCore.players[ gameCore.currentPlayer ].ballIndex
                            - 1 ];
                
                levelIndex = laneInfo[ lanes[ activeLane ].score ].layout[ 30 ];
                if ( pinsStanding >= 7 || pinsLeft == 10 )
                    levelIndex = laneInfo[ lanes[ activeLane ].score ].layout[ 31 ];
                else if ( pinsStanding <= 2 )
                    levelIndex = laneInfo[ lanes[ activeLane ].score ].layout[ 32 ];
            }
            
            setLaneVisible( false );
            if ( gameCore.gameMode == 5 )
            {
                if ( gameCore.cameraControl.selectedBall == gameCore.lastPin && gameCore.pinsKnocked != -1 )
                    gameCore.cameraControl.selectBall( gameCore.cameraControl.selectedBall );
                
                gameCore.cameraControl.setLocked( true );
            }
            else
                gameCore.cameraControl.setLockedFlags( false, true );
            
            pmController.setEnabled( true );
            // A player whose game is finished keeps the previous pm level.
            if ( !gameCore.players[ activeLane ].finished )
                pmController.setLevel( levelIndex );
            
            // The bonus opens only on a zero-pin result in frame types 2 and 5, and only type 5
            // also arms it; every other case clears both flags.
            if ( ( gameCore.players[ activeLane ].frameType == 2 || gameCore.players[ activeLane ].frameType == 5 )
                    && gameCore.pinsKnocked == 0 )
            {
                bonusReady = true;
                
                if ( gameCore.players[ activeLane ].frameType == 5 )
                    bonusArmed = true;
            }
            else
                bonusReady = bonusArmed = false;
            
            gameCore.scheduleDelay( 150 );
            break;
            
        case 19:
            inputLock.setLocked( true );
            pmController.setEnabled( false );
            setSoundEnabled( true );
            break;
            
        case 21:
            // Decides the round in modes 4 and 1 when lane 0 is active. Player 0 keeps the turn
            // when its frame score is lower, or equal with a lane time at least as large. Example:
            // 120 to 120 with lane times 5000 and 6000 sends it to the else branch and sets
            // roundWon.
            if ( activeLane == 0 && ( gameCore.gameMode == 4 || gameCore.gameMode == 1 ) )
            {
                int leftScore = gameCore.players[ 0 ].frameScores[ gameCore.players[ 0 ].frameIndex ];
                int rightScore = gameCore.players[ 1 ].frameScores[ gameCore.players[ 1 ].frameIndex ];
                
                if ( leftScore <= rightScore
                        && ( leftScore != rightScore || getLaneScore( 0 ) >= getLaneScore( 1 ) ) )
                {
                    gameCore.currentPlayer = 0;
                }
                else
                {
                    gameCore.roundWon = true;
                    
                    // In a multi-player mode 4, a win updates the save slot's games, count, total
                    // and best. The level rises when count reaches (level + 1) * 3, so level 0
                    // becomes 1 at count 3 and level 1 becomes 2 at count 6.
                    if ( gameCore.gameMode == 4 && gameCore.playerCount > 1 )
                    {
                        ++gameState.saveSlots[ lastBallLane ].count;
                        ++gameState.saveSlots[ lastBallLane ].games;
                        gameState.saveSlots[ lastBallLane ].total += leftScore;
                        if ( leftScore > gameState.saveSlots[ lastBallLane ].best )
                            gameState.saveSlots[ lastBallLane ].best = (short) leftScore;
                        
                        // Every third win raises the level
                        if ( gameState.saveSlots[ lastBallLane ].count == ( gameState.saveSlots[ lastBallLane ].level + 1 ) * 3 )
                            ++gameState.saveSlots[ lastBallLane ].level;
                    }
                    
                    gameCore.currentPlayer = 1;
                }
            }
            
            setState( 24 );
            break;
            
        case 24:
        case 23:
            // In multi-player mode 4 the lanes are unloaded (fromLane -1 only releases them) and a
            // result text is shown. The text is indexed by the right lane's layout column, 32
            // after a win and 30 otherwise, and its base 169, 199 or 229 is chosen by state and
            // result.
            if ( gameCore.gameMode == 4 && gameCore.playerCount > 1 )
            {
                switchLane( -1, 1 );
                
                int leftType = lanes[ 0 ].score;
                int rightType = lanes[ 1 ].score;
                
                int column = gameCore.roundWon ? 32 : 30;
                int textIndex = laneInfo[ rightType ].layout[ column ];
                hud.setTextIndex( textIndex );
                
                // A win in state 21 has already incremented saveSlots[lastBallLane].count, so when
                // that slot is leftType, count - 1 here is the value from before the win.
                if ( state == 23 )
                    hud.setText( 169 + gameCore.scoreFor( leftType, gameState.saveSlots[ leftType ].count ) );
                else if ( gameCore.roundWon )
                    hud.setText( 199 + gameCore.scoreFor( leftType, gameState.saveSlots[ leftType ].count - 1 ) );
                else
                    hud.setText( 229 + gameCore.scoreFor( leftType, gameState.saveSlots[ leftType ].count ) );
                
                setSoundEnabled( false );
                inputLock.setLocked( false );
                
                if ( !DemoCanvas.restrictedMode )
                    hud.setVisible( true );
                
                // setCamera is called twice; the overview camera is set before the ball is
                // flipped, and the lane camera is the one left active.
                setCamera( cameraOverview );
                
                setBallFlipped( true );
                setCamera( cameraLane );
            }
            else
            {
                // Outside multi-player mode 4, mode 5 restarts the ball animation and turns on the
                // pm controller with level -1; other modes reset the ball state through gameCore.
                if ( gameCore.gameMode == 5 )
                {
                    setCamera( cameraLane );
                    onTriggerHit( lanes[ activeLane ].ballNode );
                    pmController.setLevel( -1 );
                    pmController.setEnabled( true );
                }
                else
                {
                    setCamera( cameraLane );
                    gameCore.resetBallState();
                }
            }
            break;
            
        // Moves the table to the ball's x, 2 units below the fixed anchor node, and 4 scale units
        // further along z. It then starts aimTwo at the camera's aim offset for other lanes, or at
        // 50 otherwise. updateStateTimer moves those other lanes to 8 after 2000 ms.
        case 25:
            float[] anchor = new float[ 4 ];
            float[] ballPosition = new float[ 4 ];
            float[] target = new float[ 4 ];
            lanes[ activeLane ].menu.group.getTranslation( ballPosition );
            ( (Node) world.find( 516177007 ) ).getTranslation( anchor );
            target[ 0 ] = ballPosition[ 0 ];
            target[ 1 ] = anchor[ 1 ] + -2.0F;
            target[ 2 ] = anchor[ 2 ] + gameCore.cameraRange.scaleInfo.value * 4.0F;
            setBoardDepth( -gameCore.ballInfo.radius * 3.5F );
            tableModel.setPosition( target );
            
            setLaneRendering( activeLane, false );
            gameState.forwardKey( 7000 );
            gameState.handleCommand( 163 );
            aimTwo.setRunning( true );
            
            if ( gameCore.gameMode != 1 && activeLane != 0 )
                aimTwo.setProgress( gameCore.cameraControl.getAimOffset() );
            else
                aimTwo.setProgress( 50.0F );
            
            setLaneRendering( activeLane, false );
            gameState.forwardKey( 7000 );
            gameState.handleCommand( 163 );
        }
        
        // Advancing time by one keeps later Game.time() comparisons from seeing zero elapsed time
        // right after a transition.
        Game.setTime( Game.time() + 1 );
        
        GameStats.setup( DemoCanvas.screenWidth(), DemoCanvas.screenHeight(), gameCore );
        
        sceneManager.update( 0 );
    }
    
    
    /**
     * Lifts the active ball to 2 units above its lane-type anchor and plays scoreNode. update(0)
     * applies the new pose at once, before the lane is shown.
     */
    public final void raiseBall()
    {
        float[] ballPosition = new float[ 4 ];
        float[] anchor = new float[ 4 ];
        
        ( (Group) world.find( laneInfo[ lanes[ activeLane ].score ].layout[ 2 ] ) ).getTranslation( anchor );
        lanes[ activeLane ].menu.group.getTranslation( ballPosition );
        
        ballPosition[ 1 ] = anchor[ 1 ] + 2.0F;
        lanes[ activeLane ].menu.group.setTranslation( ballPosition[ 0 ], ballPosition[ 1 ], ballPosition[ 2 ] );
        sceneManager.play( lanes[ activeLane ].scoreNode, true );
        sceneManager.update( 0 );
        
        setLaneRendering( activeLane, true );
    }
    
    
    
    /**
     * Must run before any other method. It stores the shared Game references and builds the four
     * LaneSlots, with slot 2 taking laneDataFour and slot 3 laneDataThree. It then creates two
     * disabled lane records and sets both currentState and lastBallLane to -1.
     */
    public final void attachGame( Game game )
    {
        gameCore = game;
        gameState = Game.demoCanvas;
        
        int i = 0;
        
        for ( ; i < 4; ++i )
        {
            laneInfo[ i ] = new PinballController.LaneSlot();
            if ( i == 0 )
                laneInfo[ i ].layout = laneDataOne;
            
            if ( i == 1 )
                laneInfo[ i ].layout = laneDataTwo;
            
            if ( i == 3 )
                laneInfo[ i ].layout = laneDataThree;
            
            if ( i == 2 )
                laneInfo[ i ].layout = laneDataFour;
        }
        
        sceneManager = game.animationManager;
        currentState = -1;
        lastBallLane = -1;
        
        for ( i = 0; i < 2; ++i )
        {
            lanes[ i ] = new GameState();
            lanes[ i ].enabled = false;
        }
        
        laneCreated = false;
    }
    
    
    /**
     * The argument is not read; the active lane's ballNode is removed from the manager first so
     * that play starts it again from the beginning.
     */
    public final void onTriggerHit( Animation triggerAnim )
    {
        sceneManager.remove( lanes[ activeLane ].ballNode );
        sceneManager.play( lanes[ activeLane ].ballNode, false );
    }
    
    
    /**
     * Polled once per tick, and at most one branch acts per call, in this priority: continue
     * loading, apply a pending state request, then the timed exits of states 13, 18, 17, 4, 25 and
     * 1.
     */
    public final void updateStateTimer()
    {
        if ( laneCreated )
        {
            // Continue loading the lane step by step
            createLane( pendingLane, routeIndex );
            
        }
        else if ( requestedState != currentState )
        {
            setState( requestedState );
            
        }
        else if ( currentState == 13 && Game.time() - stateTime > 2000 )
        {
            // Two seconds after state 13, pinsKnocked is set to -1, the ball and the player's ball
            // index advance, and gameCore ends the turn.
            gameCore.pinsKnocked = -1;
            gameCore.advanceBall();
            ++gameCore.players[ gameCore.currentPlayer ].ballIndex;
            gameCore.endTurn();
            
        }
        else if ( currentState == 18 )
        {
            if ( Game.time() - stateTime >= 700 && bonusReady )
                pmController.setEnabled( true );
            
            if ( bonusArmed )
            {
                bonusArmed = false;
            }
            
        }
        else if ( currentState == 17 )
        {
            // The pin count is copied only for players who have not finished. Fast mode also
            // launches right after entering 18.
            if ( Game.time() - stateTime > ( CarState.fastMode ? 10 : 1000 ) )
            {
                gameCore.cameraControl.prepare();
                gameCore.cameraControl.finish();
                
                if ( !gameCore.players[ gameCore.currentPlayer ].finished )
                    gameCore.pinsKnocked = gameCore.cameraControl.pinCount;
                
                setState( 18 );
                if ( CarState.fastMode )
                    gameCore.cameraControl.launch();
            }
            
        }
        else if ( gameCore.gameMode != 1 && activeLane > 0 && currentState == 4
                && Game.time() - stateTime > 2000 )
        {
            setState( 25 );
            
        }
        else if ( gameCore.gameMode != 1 && activeLane > 0 && currentState == 25
                && Game.time() - stateTime > 2000 )
            setState( 8 );
        else if ( currentState == 1 && System.currentTimeMillis() - startTime > 2000L )
        {
            startTime = 9223372036854775807L;
            
        }
    }
    
    
    /**
     * Creates or reattaches all four ball models and copies each one's texture; with attached
     * false they are parked under a fixed node and not rendered.
     */
    public final void createBallModels( World parent, boolean attached )
    {
        for ( int i = 0; i < 4; ++i )
        {
            ballModels[ i ] = createBallModel( i, parent, attached );
            applyBallTexture( i );
        }
    }
    
    
    /**
     * Reuses an existing sprite by attaching it again rather than rebuilding it; that path passes
     * layout[0] to attachTo as the node id. Attached balls get unit scale, and rendering is turned
     * on exactly when attached is true.
     */
    public final ModelSprite createBallModel( int ballType, World parent, boolean attached )
    {
        int index = ballType;
        int nodeId = attached ? laneInfo[ index ].layout[ 2 ] : 357463037;
        
        if ( ballModels[ index ] == null )
            ballModels[ index ] = new ModelSprite( gameCore, laneInfo[ index ].layout[ 0 ], parent, nodeId );
        else
        {
            nodeId = laneInfo[ index ].layout[ 0 ];
            ballModels[ index ].attachTo( parent, nodeId );
        }
        
        if ( attached )
            ballModels[ index ].group.setScale( 1.0F, 1.0F, 1.0F );
        
        ballModels[ index ].setRendering( attached );
        return ballModels[ index ];
    }
    
    
    /**
     * The model id is 4 + index under a fixed alley node; a reused model is attached to the world
     * field rather than to the parent argument.
     */
    public final ModelSprite createSpecialModel( int index, World parent )
    {
        ModelSprite model;
        if ( ( model = specialModels[ index ] ) == null )
        {
            specialModels[ index ] = new ModelSprite( gameCore, 4 + index, parent, 745822216, true );
        }
        else
            model.attachTo( world, 745822216 );
        
        return specialModels[ index ];
    }
    
    
    /**
     * Works in two phases. The first call only records the request, sets laneCreated and chooses
     * the starting stage. Each later call, made from updateStateTimer, sleeps 100 ms, runs the
     * step for screenManager.stage and calls apply(). Stage 10 ends loading by clearing
     * laneCreated.
     */
    public final void createLane( int lane, int route )
    {
        Profiler.beginSection( "createLane" );
        
        if ( !laneCreated )
        {
            laneCreated = true;
            // setStage(10) is called first. When a world already exists, the stage field is then
            // overwritten so that loading resumes at 5 (alley present, pins reset) or at 3.
            gameState.screenManager.setStage( 10 );
            
            // Skip the loading stages whose objects already exist
            if ( world != null && alleyModel != null )
            {
                gameState.screenManager.stage = 5;
                for ( int i = 0; i < 10; ++i )
                    gameCore.cameraControl.balls[ i ].reset();
            }
            if ( world != null && alleyModel == null )
                gameState.screenManager.stage = 3;
            
            activeLane = 0;
            ballInPlay = false;
            
            pendingLane = lane;
            
            // A route of -1 asks for one derived from this lane's save-slot count.
            if ( route == -1 )
                route = getLaneRoute( lane );
            
            routeIndex = route;
            
            Profiler.endSection();
            return;
        }
        try
        {
            Thread.sleep( 100L );
        }
        catch ( Exception e )
        {
        }
        
        // Stage values without a case, such as 7 and 8, only reach the apply() call below.
        switch ( gameState.screenManager.stage )
        {
        // Stage 0 builds the root world; its background keeps color clearing off.
        case 0:
            Profiler.resetMemoryStats();
            
            rootModel = new ModelSprite( gameCore, 1 );
            world = (World) rootModel.group;
            
            Background background;
            (background = new Background()).setColorClearEnable( false );
            world.setBackground( background );
            break;
            
        // Stage 1 creates the table, its overlay and the helper objects that later states use: the
        // two aim meters, the message panel, the input lock and the pm controller.
        case 1:
            tableModel = new MovableModel( gameCore, 2, world, 516177007, true );
            overlayModel = new ModelSprite( gameCore, 1006, tableModel.group, false );
            ModelSprite.toggleShadow( world );
            ModelSprite.addSpawnGroups( world );
            aimOne = new ProgressAnimator( gameCore, 0 );
            aimTwo = new ProgressAnimator( gameCore, 1 );
            messageBox = new ScorePanel( gameCore );
            inputLock = new InputLock( gameCore );
            pmController = new PmController( gameCore );
            break;
            
        // Stage 2 loads the pm model and its animations and builds the camera rigs. The board
        // camera node is lifted 0.5 on y before cameraBoard is built from it.
        case 2:
            pmModel = new ModelSprite( gameCore, 3, world, laneInfo[ 0 ].layout[ 2 ] );
            pmMeterGroup = (Group) pmModel.group.find( hashName( "PmeterTransform" ) );
            pmLightGroup = (Group) pmModel.group.find( hashName( "D_pm1Transform" ) );
            
            powerTrigger = new Animation( gameCore, pmModel, hashName( "pm_power" ) );
            initTrigger = new Animation( gameCore, pmModel, hashName( "pm_init" ) );
            markTrigger = new Animation( gameCore, pmModel, hashName( "pm_mark" ) );
            markTrigger2 = new Animation( gameCore, pmModel, hashName( "pm_mark_2" ) );
            blinkTrigger = new Animation( gameCore, pmModel, hashName( "pm_blink" ) );
            
            float[] translation = new float[ 4 ];
            Group boardCameraGroup;
            (boardCameraGroup = (Group) world.find( 1002303230 )).getTranslation( translation );
            
            translation[ 1 ] += 0.5F;
            boardCameraGroup.setTranslation( translation[ 0 ], translation[ 1 ], translation[ 2 ] );
            cameraOverview = new CameraRig( gameCore, world, 844713584 );
            
            cameraTop = new CameraRig( gameCore, world, 730510549 );
            cameraBoard = new CameraRig( gameCore, world, 1002303230 );
            fxTriggerL = new Animation( gameCore, pmModel, 497224808 );
            fxTriggerM = new Animation( gameCore, pmModel, 714765241 );
            powerSpark = new Animation( gameCore, pmModel, 1045444725 );
            
            cameraLane = new CameraRig( gameCore, world, 40559148 );
            
            fxRightTrigger = new Animation( gameCore, tableModel, hashName( "fx_sparks_r" ), 13, false );
            fxRightEdge = new Animation( gameCore, tableModel, hashName( "fx_sparks_r" ), 14, true );
            fxRightFloor = new Animation( gameCore, tableModel, hashName( "fx_sparks_r" ), 15, false );
            fxLeftTrigger = new Animation( gameCore, tableModel, hashName( "fx_sparks_l" ), 13, false );
            fxLeftEdge = new Animation( gameCore, tableModel, hashName( "fx_sparks_l" ), 14, true );
            fxLeftFloor = new Animation( gameCore, tableModel, hashName( "fx_sparks_l" ), 15, false );
            new Animation( gameCore, tableModel, hashName( "fx_floor_glow" ), -1, true );
            break;
            
        case 3:
            Group alleyGroup;
            (alleyGroup = (Group) world.find( 745822216 )).setTranslation( 0.0F, 0.0F, 0.0F );
            alleyModel = new ModelSprite( gameCore, 1005, world, 745822216 );
            break;
            
        // Stage 4 clones the pin template ten times into cameraControl.balls, then deactivates the
        // template itself.
        case 4:
            HeroSprite pinTemplate = new HeroSprite( gameCore, 1004, world, hashName( "D_all pinsTransform" ) );
            
            for ( int i = 0; i < 10; ++i )
            {
                HeroSprite pin;
                ( pin = new HeroSprite( gameCore ) ).attachTo( pinTemplate, world );
                gameCore.cameraControl.balls[ i ] = pin;
                pinActive[ i ] = true;
            }
            
            pinTemplate.setActive( false );
            break;
            
        // Stage 5 frees the previous special and ball models before building the lane model from
        // the route. On later calls, route is routeIndex as passed by updateStateTimer.
        case 5:
            releaseSpecialModels();
            
            for ( int i = 0; i < 4; ++i )
                releaseBallModel( i );
            
            System.gc();
            try
            {
                Thread.sleep( 100L );
            }
            catch ( InterruptedException e )
            {
            }
            
            laneModel = createSpecialModel( route, world );
            break;
            
        // Stage 6 records the lane type for player 0 and rebuilds the lane effects. With two or
        // more players, lane 1 gets its type from pickNextLane in mode 4 or from lastBallLane in
        // mode 1.
        case 6:
            lanes[ 0 ].score = lane;
            
            if ( lanes[ 0 ].effects != null )
            {
                lanes[ 0 ].effects.release();
                lanes[ 0 ].effects = null;
                System.gc();
            }
            
            lanes[ 0 ].effects = new LaneEffects( gameCore, 0 );
            if ( gameCore.playerCount > 1 )
            {
                if ( gameCore.gameMode == 4 )
                    lanes[ 1 ].score = pickNextLane( lane );
                
                if ( gameCore.gameMode == 1 )
                    lanes[ 1 ].score = lastBallLane;
                
                if ( lanes[ 1 ].effects != null )
                {
                    lanes[ 1 ].effects.release();
                    lanes[ 1 ].effects = null;
                    System.gc();
                }
                
                lanes[ 1 ].effects = new LaneEffects( gameCore, 1 );
            }
            
            if ( gameCore.gameMode == 4 )
                ;
            break;
            
        case 9:
            gameCore.finishRound();
            break;
            
        // Stage 10 ends the load and returns before apply(), so no stage advance follows the
        // reset.
        case 10:
            sceneManager.reset();
            gameState.screenManager.reset();
            laneCreated = false;
            Profiler.endSection();
            return;
        }
        
        gameState.screenManager.apply();
        Profiler.endSection();
    }
    
    
    
    /**
     * Copies the image of texture unit 0 from the source's "ball" appearance into the target's
     * existing unit-0 texture; a null source leaves the target unchanged.
     */
    private void copyBallTexture( ModelSprite source, Appearance target )
    {
        if ( source != null )
        {
            Appearance sourceAppearance = (Appearance) source.group.find( hashName( "ball" ) );
            Texture2D texture = sourceAppearance.getTexture( 0 );
            target.getTexture( 0 ).setImage( texture.getImage() );
        }
    }
    
    
    /**
     * Copies the texture only when the model has a "ball_new" node.
     */
    public final void applyBallTexture( int type )
    {
        Node ballNode;
        if ( ( ballNode = (Node) ballModels[ type ].group.find( hashName( "ball_new" ) ) ) != null )
        {
            Appearance appearance = (Appearance) ballNode.find( hashName( "ball" ) );
            
            copyBallTexture( ballTextures[ type ], appearance );
        }
    }
    
    
    /**
     * Does nothing unless the overlay has its fixed child node; the appearance to receive the
     * image is found by layout[25].
     */
    public final void applyPinTexture( int type )
    {
        Node pinNode;
        if ( ( pinNode = (Node) overlayModel.group.find( 329654416 ) ) != null )
        {
            Appearance appearance = (Appearance) overlayModel.group.find( laneInfo[ type ].layout[ 25 ] );
            
            copyBallTexture( ballTextures[ type ], appearance );
        }
    }
    
    
    /**
     * Binds the single shared overlay model to a lane slot, selects the texture for laneIndex, and
     * scales the lane's groups by ball radius divided by the range scale (0.1 / 0.2 gives 0.5). It
     * also caches the board, glow and spark nodes of the table.
     */
    public final void setupLane( int laneType, int laneIndex )
    {
        ModelSprite overlay = overlayModel;
        
        lanes[ laneType ].pauseItem = overlay;
        lanes[ laneType ].lightGroup = overlay.group;
        
        gameCore.cameraControl.overlayGroup = overlayModel.group;
        
        boolean[] textureFlags = new boolean[ 8 ];
        
        // Eight flags are passed, but only the first four can be true: the one matching laneIndex.
        for ( int i = 0; i < 4; ++i )
            textureFlags[ i ] = i == laneIndex;
        
        overlayModel.setTextures( textureFlags );
        
        if ( gameCore.gameMode == 3 && gameCore.cameraControl.overlayGroup != null )
            gameCore.cameraControl.overlayGroup.setRenderingEnable( false );
        
        // The overlay root is disabled while four of its children are enabled. M3G draws a node
        // only when its ancestors are enabled too, so those children show once the root is enabled
        // again, as in setLaneVisible.
        overlay.group.setRenderingEnable( false );
        // In M3G, 145 is Node.ORIGIN and 144 is Node.NONE; a null reference aligns to the active
        // camera, so the overlay's z axis turns toward the camera while y stays unaligned.
        overlay.group.setAlignment( null, 145, null, 144 );
        
        Group child;
        if ( ( child = (Group) overlay.group.find( 329654416 ) ) != null )
            child.setRenderingEnable( true );
        
        if ( ( child = (Group) overlay.group.find( 411139405 ) ) != null )
            child.setRenderingEnable( true );
        
        if ( ( child = (Group) overlay.group.find( 651805727 ) ) != null )
            child.setRenderingEnable( true );
        
        if ( ( child = (Group) overlay.group.find( 362945591 ) ) != null )
            child.setRenderingEnable( true );
        
        if ( ballTextures[ laneIndex ] != null )
        {
            lanes[ laneType ].menuItem = ballTextures[ laneIndex ];
            applyBallTexture( laneIndex );
            applyPinTexture( laneIndex );
        }
        
        overlay.group.find( 411139405 );
        overlay.group.find( 329654416 );
        overlay.group.find( 875929390 );
        
        if ( lanes[ laneType ].lightGroup != null )
            lanes[ laneType ].lightGroup.setRenderingEnable( false );
        
        if ( lanes[ laneType ].renderGroup != null )
            lanes[ laneType ].renderGroup.setAlignment( null, 145, world, 148 );
        
        float scale = gameCore.ballInfo.radius / gameCore.cameraRange.scaleInfo.value;
        
        if ( lanes[ activeLane ].renderGroup != null )
            lanes[ laneType ].renderGroup.setScale( scale, scale, scale );
        
        lanes[ laneType ].lightGroup.setScale( scale, scale, scale );
        boardNode = (Node) tableModel.group.find( 887133536 );
        floorGlowGroup = (Group) tableModel.group.find( hashName( "floor_glow_2Transform" ) );
        sparksRightGroup = (Group) tableModel.group.find( hashName( "sparks_rTransform" ) );
        sparksLeftGroup = (Group) tableModel.group.find( hashName( "sparks_lTransform" ) );
        
        setBoardDepth( -gameCore.ballInfo.radius + 0.005F );
        
        if ( boardNode != null )
            boardNode.setScale( scale, scale, scale );
        
        Node ballTransform;
        if ( ( ballTransform = (Node) lanes[ activeLane ].lightGroup
                .find( hashName( "BallTransform" ) ) ) != null )
            ballTransform.setAlignment( null, 145, null, 144 );
    }
    
    
    /**
     * Builds a player lane around the ball model of laneIndex. It attaches the model at its
     * anchor, finds its groups, runs setupLane, then creates the lane's clips from animation
     * source layout[13], with the clip numbers given per call. onAnimationEnd identifies clips by
     * these stored Animation objects, so it relies on them. enabled is set only after all of this
     * succeeds.
     */
    public final void loadLaneBall( int laneType, int laneIndex )
    {
        System.gc();
        Runtime.getRuntime().freeMemory();
        
        ModelSprite model;
        // A null model leaves the lane disabled.
        if ( ( model = createBallModel( laneIndex, world, true ) ) == null )
            return;
        
        model.attachTo( world, laneInfo[ laneIndex ].layout[ 2 ] );
        
        model.group.setScale( 1.0F, 1.0F, 1.0F );
        lanes[ laneType ].menu = model;
        lanes[ laneType ].renderGroup = (Group) model.group
                .find( 821176503 );
        
        lanes[ laneType ].cameraGroup = (Group) model.group
                .find( hashName( "Player01_PelvisTransform" ) );
        
        model.group.find( hashName( "D_pm2Transform" ) );
        setupLane( laneType, laneIndex );
        lanes[ laneType ].sceneRoot = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 22, true );
        new Animation( gameCore, lanes[ laneType ].menu, laneInfo[ laneIndex ]
                .layout[ 13 ], 20 );
        lanes[ laneType ].ballNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 7, true );
        lanes[ laneType ].shadowNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 8, false, 2.0F );
        lanes[ laneType ].pinNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 11 );
        lanes[ laneType ].laneNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 12, true );
        lanes[ laneType ].hudNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 0 );
        new Animation( gameCore, lanes[ laneType ].menu, laneInfo[ laneIndex ]
                .layout[ 13 ], 1 );
        lanes[ laneType ].bannerNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 2 );
        lanes[ laneType ].arrowNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 3 );
        lanes[ laneType ].scoreNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], 4 );
        // The label clip number is not fixed but read from layout[16].
        lanes[ laneType ].labelNode = new Animation( gameCore, lanes[ laneType ].menu,
                laneInfo[ laneIndex ].layout[ 13 ], laneInfo[ laneIndex ].layout[ 16 ] );
        
        if ( laneIndex == 1 )
            new Animation( gameCore, lanes[ laneType ].menu, laneInfo[ laneIndex ]
                    .layout[ 13 ], 21, true );
        else
            new Animation( gameCore, lanes[ laneType ].menu, laneInfo[ laneIndex ]
                    .layout[ 13 ], 6, true );
        
        lanes[ laneType ].enabled = true;
        ModelSprite.placeShadow( lanes[ laneType ].cameraGroup, world );
    }
    
    
    
    /**
     * Before the lanes are released, a lane with a nonzero camera offset has its ball put back at
     * its anchor, and the offsets are zeroed. releaseAllLanes clears enabled on every player lane,
     * so fromLane is rebuilt whenever it is one of those; toLane is not read.
     */
    public final void switchLane( int fromLane, int toLane )
    {
        if ( fromLane != -1 && gameCore.cameraOffsetX != 0.0F )
        {
            if ( ballModels[ lanes[ fromLane ].score ] != null )
                ballModels[ lanes[ fromLane ].score ].attachTo( world,
                        laneInfo[ lanes[ fromLane ].score ].layout[ 2 ] );
            
            gameCore.cameraOffsetX = 0.0F;
            gameCore.cameraControl.aimOffset = 0.0F;
            updatePmLayout();
        }
        
        releaseAllLanes();
        
        if ( fromLane != -1 && !lanes[ fromLane ].enabled )
            loadLaneBall( fromLane, lanes[ fromLane ].score );
        
        ModelSprite.sortAll();
    }
    
    
    /**
     * The rig's camera is the first child of its root. If the lookup fails, the exception is
     * printed and cameraMain keeps the previous rig.
     */
    public final void setCamera( CameraRig rig )
    {
        try
        {
            Camera camera = (Camera) rig.root.getChild( 0 );
            world.setActiveCamera( camera );
            cameraMain = rig;
            updateAnimation( 1 );
            Profiler.updateCamera( world );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Per-tick adjustments for the current state; the step argument is not read.
     */
    public final void updateAnimation( int step )
    {
        switch ( currentState )
        {
        case 8:
        case 9:
        case 10:
        case 11:
            // Lifts the ball 0.05 on every call while scoreNode plays in states 8 to 11.
            if ( lanes[ activeLane ].scoreNode.active )
            {
                float[] translation = new float[ 4 ];
                lanes[ activeLane ].menu.group.getTranslation( translation );
                translation[ 1 ] += 0.05F;
                lanes[ activeLane ].menu.group.setTranslation( translation[ 0 ], translation[ 1 ],
                        translation[ 2 ] );
            }
            break;
            
        // Transform.get fills a row-major 4x4 matrix, so elements 7 and 11 are the table's world y
        // and z translation. The offset's y is that y minus the pm model's y.
        case 16:
            if ( GameStats.cameraMode == 1 )
            {
                Transform transform = new Transform();
                float[] matrix = new float[ 16 ];
                tableModel.group.getCompositeTransform( transform );
                transform.get( matrix );
                
                float[] pmPosition = new float[ 4 ];
                pmModel.group.getTranslation( pmPosition );
                GameStats.setOffset( new float[] { 0.495F, matrix[ 7 ] - pmPosition[ 1 ],
                        matrix[ 11 ] } );
            }
            break;
        }
    }
    
    
    
    /**
     * Rotates the active lane's ball 180 degrees about z. The flag in its LaneSlot records the
     * current flip, so repeated calls with the same value do not rotate again, and disabled lanes
     * are skipped.
     */
    public final void setBallFlipped( boolean flipped )
    {
        if ( flipped != laneInfo[ lanes[ activeLane ].score ].flipped
                && lanes[ activeLane ].enabled )
        {
            laneInfo[ lanes[ activeLane ].score ].flipped = flipped;
            float[] rotation;
            ( rotation = new float[ 4 ] )[ 0 ] = 180.0F;
            rotation[ 1 ] = 0.0F;
            rotation[ 2 ] = 0.0F;
            rotation[ 3 ] = 1.0F;
            lanes[ activeLane ].menu.group.preRotate( rotation[ 0 ], rotation[ 1 ],
                    rotation[ 2 ], rotation[ 3 ] );
        }
    }
    
    
    /**
     * Places the pm model at x = cameraOffsetX + lane offset + anchor x, keeping its y and z. For
     * example 0.2 + 0.1 + 1.0 gives 1.3. Its two child nodes are scaled for the active and the
     * other side.
     */
    public final void updatePmLayout()
    {
        float[] pmPosition = new float[ 4 ];
        float[] lanePosition = new float[ 4 ];
        Group laneGroup;
        ( laneGroup = (Group) world.find( laneInfo[ lanes[ activeLane ].score ].layout[ 2 ] ) ).getTranslation( lanePosition );
        pmModel.group.getTranslation( pmPosition );
        pmPosition[ 0 ] = gameCore.cameraOffsetX + gameCore.getLaneOffset() + lanePosition[ 0 ];
        pmModel.group.setTranslation( pmPosition[ 0 ], pmPosition[ 1 ], pmPosition[ 2 ] );
        float activeScale = gameCore.getScale( true );
        float otherScale = gameCore.getScale( false );
        ( (Node) pmModel.group.find( 233279924 ) ).setScale( otherScale, otherScale, otherScale );
        ( (Node) pmModel.group.find( 433767318 ) ).setScale( activeScale, activeScale, activeScale );
    }
    
    
    
    /**
     * Only the aim states 4 to 6 let the ball slide on x, and the pm model follows every move.
     */
    public final void moveBall( float dx )
    {
        if ( currentState == 4 || currentState == 5 || currentState == 6 )
        {
            ModelSprite ball = lanes[ activeLane ].menu;
            float[] position = new float[ 4 ];
            ball.group.getTranslation( position );
            position[ 0 ] += dx;
            ball.group.setTranslation( position[ 0 ], position[ 1 ], position[ 2 ] );
            updatePmLayout();
        }
    }
    
    
    
    /**
     * Removes the model's group from its parent; a group without a parent is left as it is.
     */
    public final void detachModel( ModelSprite model )
    {
        Group group;
        Group parent;
        if ( ( parent = (Group) ( group = model.group ).getParent() ) != null )
        {
            parent.getParent();
            parent.removeChild( group );
        }
    }
    
    
    /**
     * Releases the texture sprite first, then unlinks and drops the model. The collection and 100
     * ms sleep follow only when a model existed.
     */
    public final void releaseBallModel( int ballType )
    {
        if ( ballModels[ ballType ] != null )
        {
            if ( ballTextures[ ballType ] != null )
                ballTextures[ ballType ].release();
            
            ballTextures[ ballType ] = null;
            ballModels[ ballType ].setParentGroup( null, true );
            ballModels[ ballType ] = null;
            System.gc();
            try
            {
                Thread.sleep( 100L );
            }
            catch ( Exception e )
            {
            }
            
        }
    }
    
    
    
    /**
     * Does nothing for a disabled lane. Otherwise it clears every reference the lane holds, sets
     * enabled false and frees the ball model for the lane's type. setBallFlipped acts on
     * activeLane, not on the lane argument.
     */
    public final void releaseLane( int lane )
    {
        if ( !lanes[ lane ].enabled )
            return;
        
        System.gc();
        Runtime.getRuntime().freeMemory();
        
        setBallFlipped( false );
        
        if ( lanes[ lane ].menuItem != null )
            detachModel( lanes[ lane ].menuItem );
        
        System.gc();
        lanes[ lane ].cameraGroup = null;
        System.gc();
        System.gc();
        lanes[ lane ].stageView = null;
        lanes[ lane ].labelNode = null;
        lanes[ lane ].scoreNode = null;
        lanes[ lane ].arrowNode = null;
        lanes[ lane ].bannerNode = null;
        lanes[ lane ].hudNode = null;
        lanes[ lane ].laneNode = null;
        lanes[ lane ].pinNode = null;
        lanes[ lane ].shadowNode = null;
        lanes[ lane ].ballNode = null;
        lanes[ lane ].sceneRoot = null;
        System.gc();
        lanes[ lane ].menuItem = null;
        lanes[ lane ].lightGroup = null;
        lanes[ lane ].pauseItem = null;
        System.gc();
        lanes[ lane ].renderGroup = null;
        System.gc();
        lanes[ lane ].menu = null;
        System.gc();
        lanes[ lane ].enabled = false;
        System.gc();
        releaseBallModel( lanes[ lane ].score );
    }
    
    
    /**
     * Stops the scene and frees all lane and special models. It then sets both currentState and
     * requestedState to -1, so updateStateTimer makes no transition until a new state is
     * requested.
     */
    public final void resetGame()
    {
        gameCore.cameraControl.reset();
        sceneManager.setRunning( false );
        GameStats.reset();
        pmController.setEnabled( false );
        hud.setText( -1 );
        gameState.screenManager.reset();
        releaseAllLanes();
        releaseSpecialModels();
        
        for ( int i = 0; i < 2; ++i )
        {
            lanes[ i ].renderGroup = null;
            lanes[ i ].lightGroup = null;
            lanes[ i ].cameraGroup = null;
            lanes[ i ].enabled = false;
        }
        
        currentState = -1;
        requestedState = -1;
        laneCreated = false;
    }
    
    
    
    /**
     * Detaches all six route models, clears laneModel, then collects and sleeps 100 ms.
     */
    public final void releaseSpecialModels()
    {
        System.gc();
        
        for ( int i = 0; i < 6; ++i )
        {
            if ( specialModels[ i ] != null )
            {
                specialModels[ i ].setParentGroup( null, true );
                specialModels[ i ] = null;
                System.gc();
            }
        }
        laneModel = null;
        System.gc();
        try
        {
            Thread.sleep( 100L );
        }
        catch ( Exception e )
        {
        }
    }
    
    /**
     * Releases lanes from the highest player index down to 0.
     */
    public final void releaseAllLanes()
    {
        for ( int i = gameCore.playerCount - 1; i >= 0; --i )
            releaseLane( i );
        
    }
    
    /**
     * Skipped while the active lane has no overlay bound, which is the state before setupLane and
     * after releaseLane.
     */
    public final void setNodeVisible( int nodeId, boolean visible )
    {
        if ( lanes[ activeLane ] == null || lanes[ activeLane ].lightGroup == null )
        {
            return;
        }
        Group group;
        if ( ( group = (Group) tableModel.group.find( nodeId ) ) != null )
        {
            group.setRenderingEnable( visible );
        }
    }
    
    public final void hideBoardNode( boolean visible )
    {
        if ( boardNode != null )
        {
            boardNode.setRenderingEnable( false );
        }
    }
    
    /**
     * The table and the overlay follow visible, while the ball's render group gets the opposite,
     * so the two swap places.
     */
    public final void setLaneVisible( boolean visible )
    {
        tableModel.setRenderingEnabled( visible );
        if ( lanes[ activeLane ].enabled )
        {
            lanes[ activeLane ].lightGroup.setRenderingEnable( visible );
            if ( lanes[ activeLane ].renderGroup != null )
            {
                lanes[ activeLane ].renderGroup.setRenderingEnable( !visible );
            }
        }
    }
    
    /**
     * Hides every ball model, then shows only this lane's ball if the lane is loaded.
     */
    public final void setLaneRendering( int lane, boolean visible )
    {
        for ( int i = 0; i < 4; ++i )
        {
            if ( ballModels[ i ] != null )
            {
                ballModels[ i ].setRendering( false );
            }
        }
        if ( lanes[ lane ].enabled )
        {
            lanes[ lane ].menu.setRendering( visible );
        }
    }
    
    /**
     * The first texture flag is always on; the other two come from the arguments.
     */
    public final void setLaneFlags( int lane, boolean first, boolean second )
    {
        if ( lanes[ lane ].enabled )
        {
            boolean[] flags = new boolean[] { true, first, second };
            lanes[ lane ].menu.setTextures( flags );
        }
    }
    
    /**
     * Hides all ball models and then shows only ballType, if it exists.
     */
    public final void setBallVisible( int ballType, boolean visible )
    {
        for ( int i = 0; i < 4; ++i )
        {
            if ( ballModels[ i ] != null )
            {
                ballModels[ i ].setRendering( false );
            }
        }
        if ( ballModels[ ballType ] != null )
        {
            ballModels[ ballType ].setRendering( visible );
        }
    }
    
    public final void setGroupVisible( boolean visible )
    {
        Group node;
        if ( ( node = (Group) world.find( 527637927 ) ) != null )
        {
            node.setRenderingEnable( visible );
        }
    }
    
    public final void setPmVisible( boolean visible )
    {
        if ( pmModel != null )
        {
            ( (Node) pmModel.group.find( 433767318 ) ).setRenderingEnable( visible );
            ( (Node) pmModel.group.find( 233279924 ) ).setRenderingEnable( visible );
        }
    }
    
    public final void setGlowVisible( boolean visible )
    {
        ( (Node) pmMeterGroup.find( 811119510 ) ).setRenderingEnable( visible );
    }
    
    /**
     * Turns off the light nodes of all four lane types and the fixed extra node, then sets only
     * the active lane type's light to visible.
     */
    public final void setLaneLights( boolean visible )
    {
        int i = 0;
        
        for ( ; i < 4; ++i )
        {
            ( (Node) pmMeterGroup.find( laneInfo[ i ].layout[ 21 ] ) )
                    .setRenderingEnable( false );
        }
        ( (Node) pmMeterGroup.find( laneInfo[ lanes[ activeLane ].score ].layout[ 21 ] ) )
                .setRenderingEnable( visible );
        ( (Node) pmMeterGroup.find( 968190686 ) )
                .setRenderingEnable( false );
    }
    
    /**
     * In mode 2 during state 23 only lane 0's effects change. Otherwise every player's effects are
     * switched, and when enabling, each gets the highest games count among players as its index.
     * Example: games 3 and 5 give setIndex(5).
     */
    public final void setSoundEnabled( boolean enabled )
    {
        if ( gameCore.gameMode == 2 && currentState == 23 )
        {
            if ( lanes[ 0 ].effects != null )
            {
                lanes[ 0 ].effects.setEnabled( enabled );
            }
            return;
        }
        
        int maxGames = 0;
        
        int i;
        for ( i = 0; i < gameCore.playerCount; ++i )
        {
            if ( lanes[ i ].effects != null )
            {
                lanes[ i ].effects.setEnabled( enabled );
            }
            
            if ( maxGames < gameCore.players[ i ].games )
            {
                maxGames = gameCore.players[ i ].games;
            }
        }
        
        if ( enabled )
        {
            for ( i = 0; i < gameCore.playerCount; ++i )
            {
                if ( lanes[ i ].effects != null )
                {
                    lanes[ i ].effects.setIndex( maxGames );
                }
            }
        }
    }
    
    public final void playLaneSound( int sound )
    {
        for ( int i = 0; i < gameCore.playerCount; ++i )
        {
            if ( lanes[ i ].effects != null )
            {
                lanes[ i ].effects.playSound( sound );
            }
        }
    }
    
    /**
     * Gives the integer id that find() uses to look up named scene nodes.
     */
    public static final int hashName( String name )
    {
        return TextRenderer.hashString( name );
    }
    
    
    /**
     * Maps the lane's save-slot count to a route. Counts 5 and 8 give 4, 9 to 11 give 5, and
     * counts outside 0..11 give 0. Example: lane 2 with count 1 gives laneRoutes[2][3] = 3.
     */
    public final int getLaneRoute( int lane )
    {
        int route = 0;
        switch ( gameState.saveSlots[ lane ].count )
        {
        case 0:
        case 4:
            route = laneRoutes[ lane ][ 2 ];
            break;
        case 1:
        case 6:
            route = laneRoutes[ lane ][ 3 ];
            break;
        case 2:
        case 3:
            route = laneRoutes[ lane ][ 1 ];
            break;
        case 5:
        case 8:
            route = 4;
            break;
        case 7:
            route = laneRoutes[ lane ][ 0 ];
            break;
        case 9:
        case 10:
        case 11:
            route = 5;
        }
        
        return route;
    }
    
    
    
    
    /**
     * Mode 4 chooses from laneRoutes by count, falling back to 0 for other counts, and mode 1
     * returns lastBallLane. Other modes take Game.time() % 3 and add one when it is at least
     * currentLane, which skips currentLane. Example: currentLane 1 with remainder 1 gives 2.
     */
    public final int pickNextLane( int currentLane )
    {
        int next = 0;
        if ( gameCore.gameMode == 4 )
        {
            switch ( gameState.saveSlots[ currentLane ].count )
            {
            case 0:
            case 5:
            case 7:
            case 10:
                next = laneRoutes[ currentLane ][ 2 ];
                break;
            case 1:
            case 3:
            case 8:
            case 9:
                next = laneRoutes[ currentLane ][ 1 ];
                break;
            case 2:
            case 4:
            case 6:
            case 11:
                next = laneRoutes[ currentLane ][ 3 ];
            }
        }
        else if ( gameCore.gameMode == 1 )
            next = lastBallLane;
        else if ( ( next = Game.time() % 3 ) >= currentLane )
            ++next;
        
        return next;
    }
    
    /**
     * Sum of the lane and turn time totals; state 21 uses it to break a tie in frame scores.
     */
    public final int getLaneScore( int laneIndex )
    {
        return lanes[ laneIndex ].lane + lanes[ laneIndex ].turn;
    }
    
    public final String getLaneName( int laneIndex )
    {
        return lanes[ laneIndex ].playerName;
    }
    
    public final int getLeftLaneIndex()
    {
        return lanes[ 0 ].score;
    }
    
    public final int getRightLaneIndex()
    {
        return lanes[ 1 ].score;
    }
    
    /**
     * Changes only the board's z translation; nothing happens before setupLane has found the
     * board.
     */
    public final void setBoardDepth( float depth )
    {
        if ( boardNode == null )
        {
            return;
        }
        float[] translation = new float[ 4 ];
        boardNode.getTranslation( translation );
        boardNode.setTranslation( translation[ 0 ], translation[ 1 ], depth );
    }
    
    
    
    /**
     * Inactive while loading or outside states 8 to 11, and until ballStartTime has been stamped
     * by the HUD clip ending.
     */
    public final void checkSpeedBonus()
    {
        if ( laneCreated )
            return;
        
        if ( currentState != 8 && currentState != 9 && currentState != 10 && currentState != 11 )
            return;
        
        if ( ballStartTime > 0 )
        {
            // Elapsed banner time on the 0..1500 scale. Example: a 2000 ms banner 1000 ms in gives
            // 750. With range 0..10 the expected camera progress is 5, so a real progress of 4
            // requests state 11.
            int elapsed = ( Game.time() - ballStartTime ) * 1500 / lanes[ activeLane ].bannerNode.duration;
            // Jump ahead once the camera has moved past the expected point
            if ( activeLane > 0 && gameCore.gameMode != 1
                    && gameCore.cameraRange.rangeMin + ( gameCore.cameraRange.rangeMax - gameCore.cameraRange.rangeMin ) * elapsed / 1500.0F > gameCore.cameraControl.getProgress()
                    && !gameCore.gameOver )
            {
                requestedState = 11;
            }
        }
    }
    
    
    /**
     * Per-lane-type data: the layout row and whether the ball of that type is currently rotated.
     */
    static final class LaneSlot
    {
        
        public int[] layout;
        public boolean flipped;
    }
}
