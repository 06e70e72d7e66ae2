/*
 * Runs one bowling match. It builds the lane from the chosen players and mode, and turns key
 * presses and releases into game-state changes on the world object. On every tick it advances a
 * scaled game clock, then updates world state, physics, animation, camera and meters in that
 * order. Rendering draws a cached background, then the 3D scene, then a 2D overlay for the current
 * state. updateScore scores each finished throw; processGameOver then picks the next player or
 * ends the match, and for the AI bowler it fills the TrackRecorder statics with a throw drawn from
 * the AI tables.
 */
package userapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

import vallevel.Graphics2D;
import vallevel.StringTable;

/**
 * Holds the per-match state for up to two players. init must run once after construction, because
 * the score objects are created there. The key-ignore flag, the application clock and the app link
 * are static, so every instance shares them and the last constructed game sets m_app.
 */
class Game {

    private static final boolean DEBUG = false;
    /**
     * Bit flags for keyMask. Each key owns its own bit, so left and right can be held at once and
     * a release clears only its own bit.
     */
    private static final int RIGHT_PRESSED = 1;
    private static final int LEFT_PRESSED = 2;
    private static final int OK_PRESSED = 4;
    private static final int DOWN_PRESSED = 8;
    /**
     * While true, onKeyPressed drops every press. blockKeys sets it with a timeout that
     * updateBlockedKeys checks each tick; key releases are not gated by it.
     */
    private static boolean m_keysIgnore;
    public static UserApp m_app;
    /**
     * The rows value chosen for the last AI throw, which is also the index into
     * AIThrowParams.THROWS; after a perfect-throw roll it is 10.
     */
    public static int aiResult;
    
    /**
     * Four rows of twelve one-based values; getOpponentsExpositionReply turns them into zero-based
     * ones.
     */
    static final byte[][] OpponentsExpositionReplies = {
        {5, 3, 6, 9, 12, 11, 18, 17, 15, 21, 23, 24},
        {5, 1, 6, 7, 12, 11, 18, 17, 13, 19, 23, 24},
        {3, 1, 6, 7, 12, 9, 18, 15, 13, 19, 21, 24},
        {3, 1, 5, 7, 11, 9, 17, 15, 13, 19, 21, 23}
    };
    /**
     * Spin meter position saved by pauseMatch and put back by resumeMatch; 50 is the neutral point
     * that update measures spin from.
     */
    private float tempSpin = 50f;
    /**
     * Snapshot of applicationTime returned by getApplicationTime; -1 means none has been taken
     * yet, so the first read copies the live value.
     */
    private static int updateTime = -1;
    /**
     * Wall-clock milliseconds at which the demo countdown on the frame results screen started.
     */
    private long resultsShowDelay;
    /**
     * Upper bound for one tick's game time in milliseconds, so a 2 s stall advances the game by
     * only 200.
     */
    protected final int MAX_GAME_DTIME = 200;
    private int pauseLoadedBowler;
    private int pauseLoadedFace;
    /**
     * Game time at which the pause began; resumeMatch sets the clock back to it so time spent in
     * the menu never reaches the game.
     */
    private int pauseStartTime;
    /**
     * Set by resumeMatch and cleared by the next update, so key events that arrive between the
     * resume and the first tick are dropped.
     */
    private boolean m_pauseResume;
    /**
     * While true, update returns at once without advancing time.
     */
    private boolean m_isPausedGame;
    /**
     * Game clock in milliseconds; update sets it to getApplicationTime() plus the tick's scaled
     * dt.
     */
    private static int applicationTime;
    /**
     * currentTime of the last tick that produced game time. 0 means there is no reference, so the
     * following tick gets dt 0 and only sets a new one.
     */
    private int realAppTime;
    /**
     * Bitwise OR of the *_PRESSED flags for keys currently held, in the states that track them.
     */
    private int keyMask;
    private int m_keysIgnoreStartTime;
    private int m_keysIgnoreTime;
    /**
     * Milliseconds since the last key press, refreshed by update while the world is not loading;
     * any press sets it to 0.
     */
    public int m_keyIdleTime;
    public int m_keyLastPressedTime;
    /**
     * One of the Consts.GAME_MODE values; playMatch also compares it with the plain numbers 1 and
     * 4.
     */
    public int gameMode;
    public int numOfFrames;
    public boolean opponentInitialized;
    public int playersNum;
    public int currentPlayer;
    public boolean m_firstUpdate;
    public boolean firstThrow;
    public boolean AIWasFault;
    /**
     * Point thresholds for stat unlocks, indexed by [type][level]. getUnlocks uses type 1 for the
     * precision mode and type 0 for duck pins, and the levels rise in order.
     */
    private int[][] scoresForUnlocks = new int[2][3];
    /**
     * Set by getUnlocks and cleared by initUnlocks once its message is built; -1 (or false for the
     * flags) means nothing to announce.
     */
    public int unlockingLane;
    public boolean unlockingGift;
    public int unlockingPlayer;
    public int unlockingStatPoint;
    public boolean unlockingGoldenBall;
    /**
     * Message shown after the match for an unlock. While it is non-null, OK leaves the match and
     * opens the results menu.
     */
    private String unlocksText;
    public boolean finishedTurnaments;
    public boolean playerWon;
    /**
     * Pins left standing after the last throw, so 10 - throwResult pins were knocked down. As
     * input to updateScore, -1 marks a fault; updateScore also leaves -1 after it opens a frame,
     * and processGameOver reads that as a first throw.
     */
    public int throwResult;
    /**
     * Pin index returned by getRandomTarget. In the precision mode a throw scores only when its
     * first pin hit equals it.
     */
    public int precisionTarget;
    /**
     * Counter cycled through 0..4 by ResetMatch.
     */
    public int precisionSequence;
    /**
     * One ScoreParams per player, index 0 first; init creates both.
     */
    public ScoreParams scores[] = new ScoreParams[2];
    private GameWorld lnkWorld;
    public Physics lnkPhysics;
    public Animator lnkAnimator;
    public INIParams iniParams;
    public GameParams currentParams;
    /**
     * Index of the final frame, numOfFrames - 1, set by ResetMatch.
     */
    public int lastFrame;
    /**
     * Bowler position after the last full step; moveBowler writes it only when asked to.
     */
    public float lastStepPos;
    /**
     * Accumulated turn of the holes model, in whole turns, while the spin meter is active; update
     * converts it to degrees by multiplying by 360.
     */
    private float rot;
    /**
     * Game time of the last spin arrow press; once a key is held more than 300 ms past it, update
     * switches to continuous change.
     */
    private int spinPressKeyTime;

    /**
     * The sub-objects are created here, but none is initialised until init runs.
     */
    public Game(UserApp app) {
        lnkWorld = new GameWorld();
        lnkPhysics = new Physics();
        lnkAnimator = new Animator();
        iniParams = new INIParams();
        m_app = app;
    }

    /**
     * Converts the tuning numbers into physics units before the physics, world and animator are
     * initialised, then creates any missing score objects. Worked values: maxBallSpeed 40 / 100 /
     * 2 = 0.2, minBallSpeed 0.06, spinStep 5 / 100000 / 2 = 0.000025, maxSpin 10 / 10000 / 2 =
     * 0.0005 and posStep 0.035. Calling init again keeps the existing ScoreParams, because they
     * are only created when null.
     */
    public void init() 
    {
        iniParams.maxBallSpeed = 40;
        iniParams.maxBallSpeed /= 100.0f;
        iniParams.maxBallSpeed /= 2.0f;

        iniParams.minBallSpeed = 12;
        iniParams.minBallSpeed /= 100.0f;
        iniParams.minBallSpeed /= 2.0f;

        iniParams.spinStep = 5;
        iniParams.spinStep /= 100000.0f;
        iniParams.spinStep /= 2.0f;

        iniParams.maxSpin = 10;
        iniParams.maxSpin /= 10000.0f;
        iniParams.maxSpin /= 2.0f;

        iniParams.posStep = 350;
        iniParams.posStep /= 10000.0f;

        // The int fields are size * FP_1 / 100 and the float fields size / 1000. For example, size
        // 110 gives 1.1 * FP_1 and 0.11.
        int size = 110;
        iniParams.normalParams.ballRadius = (GameMath.FP_1 * size) / 100;
        iniParams.normalParams.ballRadiusFloat = size / 1000.0f;

        size = 60;
        iniParams.normalParams.pinRadius = (GameMath.FP_1 * size) / 100;
        iniParams.normalParams.pinRadiusFloat = size / 1000.0f;
        // Head radius uses the same 60 as the pin body, so both are 0.6 * FP_1.
        iniParams.normalParams.pinHeadRadius = (GameMath.FP_1 * 60) / 100;

        size = 260;
        iniParams.normalParams.pinHeight = (GameMath.FP_1 * size) / 100;
        iniParams.normalParams.pinHeightFloat = size / 1000.0f;

        // Weights are in thousandths: 7250 gives 7.25 * FP_1 for the ball and 1500 gives 1.5 *
        // FP_1 for a pin. The multiply comes first so the integer division loses less.
        iniParams.normalParams.ballWeight = (GameMath.FP_1 * 7250) / 1000;
        iniParams.normalParams.pinWeight = (GameMath.FP_1 * 1500) / 1000;

        // Duck pins use smaller values: ball radius 0.64 * FP_1, pin radius 0.36, pin height 1.56,
        // ball weight 1.45 and pin weight 0.3.
        size = 64;
        iniParams.duckPinsParams.ballRadius = (GameMath.FP_1 * size) / 100;
        iniParams.duckPinsParams.ballRadiusFloat = size / 1000.0f;

        size = 36;
        iniParams.duckPinsParams.pinRadius = (GameMath.FP_1 * size) / 100;
        iniParams.duckPinsParams.pinRadiusFloat = size / 1000.0f;
        iniParams.duckPinsParams.pinHeadRadius = (GameMath.FP_1 * 36) / 100;

        size = 156;
        iniParams.duckPinsParams.pinHeight = (GameMath.FP_1 * size) / 100;
        iniParams.duckPinsParams.pinHeightFloat = size / 1000.0f;

        iniParams.duckPinsParams.ballWeight = (GameMath.FP_1 * 1450) / 1000;
        iniParams.duckPinsParams.pinWeight = (GameMath.FP_1 * 300) / 1000;

        // Precision thresholds are 30, 40 and 50 points; duck pin thresholds are 70, 75 and 80.
        scoresForUnlocks[1][0] = 30;
        scoresForUnlocks[1][1] = 40;
        scoresForUnlocks[1][2] = 50;

        scoresForUnlocks[0][0] = 70;
        scoresForUnlocks[0][1] = 75;
        scoresForUnlocks[0][2] = 80;
        // Physics is initialised before the world and animator, with this game and the second
        // argument 0.
        lnkPhysics.init(this, 0);
        lnkWorld.init(this);
        lnkAnimator.init(this);

        for (int i = 0; i < 2; ++i) {
            if (scores[i] == null) {
                scores[i] = new ScoreParams();
            }
        }
    }

    /**
     * Converts the stored one-based value to zero-based, so opponent 0 and index 0 give 4.
     * Opponent must lie in 0..3 and index in 0..11, or the array access throws.
     */
    public int getOpponentsExpositionReply(int opponent, int index) {
        return OpponentsExpositionReplies[opponent][index] - 1;
    }

    public GameWorld getGameWorld() {
    	return lnkWorld;
    }
    
    // Rendering
    private void drawForegrowndGui(Graphics2D g2d) {
        if (m_app.m_continueScreenIsActive) {
            return;
        }

        switch (lnkWorld.getGameState()) {
            case Consts.GAME_STATE_READY:
                lnkWorld.guiObj.drawReadyForegrownd(g2d);
                break;

            case Consts.GAME_STATE_IDLE:
            case Consts.GAME_STATE_MOVE_LEFT:
            case Consts.GAME_STATE_MOVE_RIGHT:
                lnkWorld.guiObj.drawPositionForegrownd(g2d);
                break;

            case Consts.GAME_STATE_SPIN_METER:
                PortingUtils.beginProf("renderSpinM");
                lnkWorld.spinMeterObj.drawForegrownd(g2d);
                lnkWorld.guiObj.drawSpinForegrownd(g2d);
                PortingUtils.endProf();
                break;

            case Consts.GAME_STATE_IDLE_PMETER:
            case Consts.GAME_STATE_PMETER:
            case Consts.GAME_STATE_PMETER_THROW:
            case Consts.GAME_STATE_THROW:
                lnkWorld.guiObj.drawPowerForeground(g2d);
                break;

            case Consts.GAME_STATE_FAULT:
                lnkWorld.guiObj.drawFaultForegrownd(g2d);
                break;
        }

        lnkWorld.triangleObj.draw(g2d);
        lnkWorld.throwResultObj.draw(g2d);
        // The pause overlay gets the player count only when player 0's frame results are visible,
        // and 0 otherwise; players[0] must exist.
        lnkWorld.guiObj.drawPauzaForegrownd(g2d, (lnkWorld.players[0].frameResultsObj != null && lnkWorld.players[0].frameResultsObj.isVisible() ? playersNum : 0));

        for (int j = 0; j < playersNum; ++j) {
            if (lnkWorld.players[j].frameResultsObj != null) {
                lnkWorld.players[j].frameResultsObj.draw(g2d);
            }
        }
    }

    /**
     * The order matters: the cached background is drawn first, the 3D scene is bound onto the same
     * Graphics over it, and the GUI goes last so it stays on top.
     */
    void renderAll(Graphics2D g2d) {
        if (m_app.m_continueScreenIsActive) {
            return;
        }

        Graphics g = g2d.getGraphics();

        PortingUtils.beginProf("renderBack");
        OptimizationUtils.renderSnapShot(g);
        PortingUtils.endProf();

        PortingUtils.beginProf("render3D");
        Graphics3D g3d = Graphics3D.getInstance();
        // Binds with depth buffering on and no hints. Every bind is paired with releaseTarget in
        // the finally block, because Graphics3D refuses a new bind while a target is still bound.
        g3d.bindTarget(g, true, 0);

        // An IllegalStateException thrown inside this block skips the rest of the 3D pass for this
        // frame; the GUI is still drawn afterwards.
        try {
        	PortingUtils.setFreeCamera(lnkWorld.world);

            // The optional sun world is rendered first and the main world over it.
            if (lnkWorld.sunWorld != null) {
                g3d.render(lnkWorld.sunWorld);
            }

            g3d.render(lnkWorld.world);

        } catch (IllegalStateException exc) {
        } finally {
            g3d.releaseTarget();
            PortingUtils.endProf();
        }

        drawForegrowndGui(g2d);
        if (getGameWorld() != null) {
            // Runs after each frame's drawing to correct looping animation on pAnim.
            getGameWorld().pAnim.correctLoopAnimation();
        }
    }

    void render3D(Graphics2D g2d) {
        if (m_app.m_continueScreenIsActive) {
            return;
        }

        // Nothing is drawn until the world exists and has finished loading.
        if (lnkWorld == null || lnkWorld.isLoading() || lnkWorld.world == null) {
            return;
        }
            // With PAINT_TREE set, the scene graph is drawn as a tree instead of the scene.
            if (!PortingParser.PAINT_TREE) {
                renderAll(g2d);
            } else {
                PortingParser.drawObjectTree(lnkWorld.world, g2d.getGraphics(), UserApp.getWidth(), UserApp.getHeight());
            }
            OptimizationUtils.renderDebug(g2d);

    }

    /**
     * time is in milliseconds on the int clock of currentTimeMillis, the same clock
     * updateBlockedKeys compares against.
     */
    void blockKeys (int time) {
        m_keysIgnore = true;
        m_keysIgnoreTime = time;
        m_keysIgnoreStartTime = currentTimeMillis();
    }

    void updateBlockedKeys () {
        // Example: keys blocked for 500 at time 1000 come back on the first check after 1500.
        if (currentTimeMillis() > m_keysIgnoreStartTime + m_keysIgnoreTime) {
            m_keysIgnore = false;
        }
    }
    
    public static void setKeysIgnore(boolean ignore) {
    	m_keysIgnore = ignore;
    }
    
    public static boolean getKeysIgnore() {
    	return m_keysIgnore;
    }

    // Game control
    void pauseMatch(){
        // The triangle and throw result are hidden only when the continue screen is not active.
        if (!m_app.m_continueScreenIsActive) {
            m_app.regularRunStr(-1);
            lnkWorld.triangleObj.setVisible(false);
            lnkWorld.throwResultObj.setVisible(false);
        }
        // A pause during loading abandons the match: the world is torn down and the main menu
        // opened, with no resume state saved.
        if (lnkWorld.isLoading()) {
            lnkWorld.deInit();
            m_app.m_menuIsActive = true;
            m_app.mainMenu.setState (144, false);
            m_app.mainMenu.onStart ();
            return;
        }
        // Remembers game time so resumeMatch can discard the time spent in the menu.
        this.pauseStartTime = getApplicationTime();
        // loaded lazy bowler
        for (int i=0; i<playersNum; ++i) {
            // Stores the index of the first player whose bowler is loaded, and below the first
            // whose face is loaded; if none match, the old values stay.
            if (lnkWorld.players[i].isLoaded){
                pauseLoadedBowler=i;
                break;
            }
        }
        for (int i=0; i<playersNum; ++i) {
            if (lnkWorld.players[i].isLoadedFace){
                pauseLoadedFace=i;
                break;
            }
        }

        m_app.m_menuIsActive = true;
        if (m_app.initMainMenu_after_continueScreen == false) {
            m_app.mainMenu.setState(144, false);
            m_app.mainMenu.onStart();
        }
        // Held keys are forgotten, since their releases will arrive at the menu instead of the
        // game.
        this.keyMask = 0;
        this.tempSpin = lnkWorld.spinMeterObj.getDX();
    }

    public void resumeMatch() {
    	// The live clock is set back to the pause time and the snapshot is taken again from it.
    	// Zeroing realAppTime then makes the next update produce dt 0, so the pause adds no game
    	// time.
    	setApplicationTime(pauseStartTime);
    	pickUpdateTime();
        this.m_pauseResume=true;
        resetApplicationTime();

		// A power meter throw in progress is not resumed; its state goes back to
		// GAME_STATE_PMETER. Any other state is set again to itself.
		if (lnkWorld.getGameState() == Consts.GAME_STATE_PMETER_THROW) {
			lnkWorld.setGameState(Consts.GAME_STATE_PMETER);
		} else {
			lnkWorld.setGameState(lnkWorld.getGameState());
		}
		lnkWorld.spinMeterObj.setDX(tempSpin);

        if (ExpoInObject.isGameHelp == true)
        {
            lnkWorld.expoInObj.onKeyPressed (Platform.KEY_STAR); // * key - lets END the tutorial
        }
    }

    // input
   void onKeyPressed (int key) 
   {
        // Any press counts as activity for the idle timer, even when it is then ignored.
        this.m_keyIdleTime=0;
        this.m_keyLastPressedTime=realAppTime;

        if (!m_keysIgnore && !m_pauseResume)
        {
            // Presses are ignored while the world is loading. Cheats are handled before the normal
            // keys, and a cheat key can also trigger a normal action.
            if (lnkWorld.isLoading ()) { return; }
            if (m_app.cheatsEnabled) {
                processCheats (key);
            }

            if ((key == Platform.KEY_CENTER_CODE) || (key == Platform.KEY_NUM5)) {
                // While an unlock message is on screen, OK closes the match and opens the game
                // results menu.
                if (unlocksText != null) {
                    lnkWorld.deInit ();
                    unlocksText = null;
                    lnkWorld.expoInObj.setVisible (false);
                    m_app.m_gameResMenuIsActive = true;
                    m_app.gameResMenu.onStart();
                    return;
                } else {
                    // The cases use raw state numbers. Outside hotseat, bowler 1 is the AI bowler,
                    // and an OK press on its turn starts the throw that processGameOver already
                    // chose.
                    switch (lnkWorld.getGameState ()) {
                        case 1:
                            lnkWorld.setGameState (Consts.GAME_STATE_LETSBOWL);
                            break;

                        case 4:
                            lnkWorld.setGameState (Consts.GAME_STATE_SPIN_METER);
                            // OK is marked as held so that update and the meter see the key as
                            // pressed.
                            keyMask = OK_PRESSED;
                            break;

                        case 8:
                            if ((lnkWorld.getCurrentBowler() == 1) && (gameMode != Consts.GAME_MODE_HOTSEAT)) {
                                // synchronize with AI bowler
                                switchAItoBallMoving();
                            }
                            break;

                        case 9:
                            if ((lnkWorld.getCurrentBowler() == 1) && (gameMode != Consts.GAME_MODE_HOTSEAT)) {
                                // synchronize with AI bowler
                                switchAItoBallMoving();
                            } else {
                                lnkWorld.setGameState (Consts.GAME_STATE_PMETER_THROW);
                                resetKeys();
                            }
                            break;

                        case 10:
                            if ((lnkWorld.getCurrentBowler() == 1) && (gameMode != Consts.GAME_MODE_HOTSEAT)) {
                                // synchronize with AI bowler
                                switchAItoBallMoving();
                            } else {
                                lnkWorld.setGameState (Consts.GAME_STATE_THROW);
                            }
                            break;

                        case 11:
                            if ((lnkWorld.getCurrentBowler() == 1) && (gameMode != Consts.GAME_MODE_HOTSEAT)) {
                                // synchronize with AI bowler
                                switchAItoBallMoving();
                            } else {
                                // The power meter value decides the foul line. Below 86 the ball
                                // is released and at 86 or more it is a fault; for example 85.9
                                // throws and 86.0 faults.
                                if (lnkWorld.powerMeterObj.getDX () < 86.0f) { // in field
                                    lnkWorld.setGameState (Consts.GAME_STATE_BALL_MOVING);
                                } else { // fault
                                    lnkWorld.setGameState (Consts.GAME_STATE_FAULT);
                                    lnkWorld.setInFaultPlace ();
                                }
                            }
                            break;

                        case 13:
                            // A fault throw is scored with throwResult -1, which updateScore
                            // records as zero pins. The throw counter then moves on and the next
                            // turn is chosen.
                            lnkAnimator.stopAllAnim(false);
                            this.throwResult = -1;
                            updateScore();
                            ++scores[currentPlayer].currentThrow;
                            processGameOver();
                            break;
                            
                        case 17:
                            // Finishes the simulation at once. The physics result is taken only if
                            // this throw has not been scored yet.
                            lnkPhysics.updateAll();
                            lnkPhysics.finishVisualization();
                            if (!scores[currentPlayer].updated) {
                            	this.throwResult = lnkPhysics.getThrowResult();
                            }
                    	    lnkWorld.setGameState(Consts.GAME_STATE_THROW_RESULTS);
                    	    break;
                        
                        case 18:
                            // The updated flag makes scoring happen once per throw;
                            // processGameOver clears it again.
                            if (!scores[currentPlayer].updated) {
                                updateScore();
                                ++scores[currentPlayer].currentThrow;
                            }

                            // demo mode: start the countdown for leaving the results automatically
                            if (MenuBaseSinglePlate.demoEnabled) {
                                // Demo mode: starts the 5 s countdown that update uses to leave
                                // the results automatically.
                                resultsShowDelay = System.currentTimeMillis();
                            }

                            lnkWorld.setGameState(Consts.GAME_STATE_FRAME_RESULTS);
                            break;
                        case 19:
                            // Recorders are released before the next turn is set up.
                            lnkPhysics.deinitRecorders();
                            processGameOver();
                            break;
                        case 23: {
                            
                            // The normal mode starts from READY; every other mode starts from
                            // IDLE.
                            if (gameMode == Consts.GAME_MODE_NORMAL)
                            {
                                lnkWorld.setGameState(Consts.GAME_STATE_READY);
                            }
                            else
                            {
                                lnkWorld.setGameState(Consts.GAME_STATE_IDLE);
                            }
                            break;
                        }
                        case 24:
                            finishGame();
                            break;
                        case 25:
                            lnkWorld.setGameState (Consts.GAME_STATE_PMETER_THROW);
                            // As with the spin meter case above, the power meter starts with OK
                            // marked as held.
                            keyMask = OK_PRESSED;
                            break;
                        default:
                            break;
                    }
                }
            } else if (key == Platform.KEY_SOFTNEGATIVE_CODE) {
                pauseMatch();
            } else {
                // On the AI turn outside hotseat, only replay and frame result scrolling stay
                // available. This test reads currentPlayer, while the OK branch reads the current
                // bowler.
                if ((currentPlayer > 0) && (gameMode != Consts.GAME_MODE_HOTSEAT)
                        && lnkWorld.getGameState() != Consts.GAME_STATE_FRAME_RESULTS
                        && lnkWorld.getGameState() != Consts.GAME_STATE_PHISICS
                        && lnkWorld.getGameState() != Consts.GAME_STATE_THROW_RESULTS) { return; } // cannot control
                switch (lnkWorld.getGameState()) {
                case Consts.GAME_STATE_IDLE:
                    if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                        // The mask bit and the move state are set together; the release handler
                        // clears the bit.
                        this.keyMask |= RIGHT_PRESSED;
                        lnkWorld.setGameState (Consts.GAME_STATE_MOVE_RIGHT);
                    }
                    if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                        this.keyMask |= LEFT_PRESSED;
                        lnkWorld.setGameState (Consts.GAME_STATE_MOVE_LEFT);
                    }
                    break;

                case Consts.GAME_STATE_PHISICS:
                case Consts.GAME_STATE_THROW_RESULTS:
                    if (key == Platform.KEY_NUM0) {
                        // A replay started from the physics state first runs the simulation to its
                        // end, so the result is complete before the replay starts.
                        if (lnkWorld.getGameState() == Consts.GAME_STATE_PHISICS) {
                            lnkPhysics.updateAll();
                            lnkPhysics.finishVisualization();
                        }
                        lnkWorld.setGameState(Consts.GAME_STATE_PHISICS);
                        lnkPhysics.Replay();
                    }
                    break;

                case Consts.GAME_STATE_FRAME_RESULTS:
                    // Left and right only set scroll bits here; update scrolls for as long as they
                    // are held.
                    if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                        keyMask |= RIGHT_PRESSED;
                    } else if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                        keyMask |= LEFT_PRESSED;
                    } else if (key == Platform.KEY_NUM0) {
                        lnkWorld.setGameState(Consts.GAME_STATE_PHISICS);
                        lnkPhysics.Replay();
                    }
                    break;

                case Consts.GAME_STATE_SPIN_METER:
                    if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                        // Each press moves the spin arrows one step and records the press time;
                        // update starts continuous movement once the key has been held 300 ms.
                        keyMask |= RIGHT_PRESSED;
                        spinPressKeyTime = applicationTime;
                        lnkWorld.spinMeterObj.incArrows (1);
                    } else if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                        keyMask |= LEFT_PRESSED;
                        spinPressKeyTime = applicationTime;
                        lnkWorld.spinMeterObj.incArrows (-1);
                    }
                    break;

                default:
                    break;
                }
            }
        }
    }
   
    void switchAItoBallMoving() {
        // Runs the AI throw from the TrackRecorder values that processGameOver stored. A planned
        // fault skips the track calculation and goes straight to the fault position. Camera type 1
        // is set for the moving ball.
        if (!AIWasFault) {
            lnkPhysics.calcAllTracks (TrackRecorder.x, TrackRecorder.dx, TrackRecorder.dy);

            OptimizationUtils.movingCameraType = 1;

            lnkWorld.setGameState (Consts.GAME_STATE_BALL_MOVING);
        } else {
            lnkWorld.setGameState (Consts.GAME_STATE_FAULT);
            lnkWorld.setInFaultPlace ();
        }

    }

    void onKeyReleased (int key) 
    {
        // Releases are dropped only until the first tick after a resume, or while the continue
        // screen is up; key blocking does not apply to them.
        if (!m_pauseResume) 
        {
            if (m_app.m_continueScreenIsActive) {
                return;
            }

            // Scroll bits are cleared before the turn check, so scrolling can be stopped on the AI
            // turn too.
            if (lnkWorld.getGameState () == Consts.GAME_STATE_FRAME_RESULTS) {
                if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                    keyMask &= ~(RIGHT_PRESSED);
                } else if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                    keyMask &= ~(LEFT_PRESSED);
                }
            }
            if ((currentPlayer > 0) && (gameMode != Consts.GAME_MODE_HOTSEAT)) { return; } // cannot control
            switch (lnkWorld.getGameState()) {
            case Consts.GAME_STATE_IDLE:
            case Consts.GAME_STATE_MOVE_LEFT:
            case Consts.GAME_STATE_MOVE_RIGHT:
                if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                    keyMask &= ~(RIGHT_PRESSED);
                } else if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                    keyMask &= ~(LEFT_PRESSED);
                }
                break;
            case Consts.GAME_STATE_IDLE_PMETER:
                if ((key == Platform.KEY_CENTER_CODE) || (key == Platform.KEY_NUM5)) {
                    // Releasing OK clears all held-key bits.
                    resetKeys();
                }
                break;
            case Consts.GAME_STATE_PMETER_THROW:
                // Releasing OK during a power meter throw makes the throw, unless the AI bowler
                // has this turn.
                if (((key == Platform.KEY_CENTER_CODE) || (key == Platform.KEY_NUM5))
                        && !((lnkWorld.getCurrentBowler() == 1) && (gameMode != Consts.GAME_MODE_HOTSEAT))) {
                    lnkWorld.setGameState (Consts.GAME_STATE_THROW);
                }
                break;
            case Consts.GAME_STATE_SPIN_METER:
                if ((key == Platform.KEY_RIGHT_CODE) || (key == Platform.KEY_NUM6)) {
                    keyMask &= ~(RIGHT_PRESSED);
                    // The meter is snapped when either arrow is released.
                    lnkWorld.spinMeterObj.snapDX ();
                } else if ((key == Platform.KEY_LEFT_CODE) || (key == Platform.KEY_NUM4)) {
                    keyMask &= ~(LEFT_PRESSED);
                    lnkWorld.spinMeterObj.snapDX ();
                }
                break;
            default:
                break;
            }

        }
    }
    

    void processGameOver() {
        // Ends the current throw. It clears updated and checks whether every player has closed the
        // last frame, then either ends the match or picks who bowls next and prepares the pins.
        // For the AI turn outside hotseat it also plans the whole throw. Example with lastFrame 9:
        // the game is over only when every player's lastClosedFrame is at least 9.
        this.scores[currentPlayer].updated = false;
        boolean gameOver = true;
        for (int i = 0; i < playersNum; ++i) {
            if (scores[i].lastClosedFrame < lastFrame) {
                gameOver = false;
                break;
            }
        }
        if (gameOver) {
            currentPlayer = 0;
            // Game-over
            if (this.gameMode == Consts.GAME_MODE_PRECISION) {
            	// The precision mode has no results calculation step and finishes the game
            	// directly.
            	finishGame();
            }
            else {
                lnkWorld.setGameState (Consts.GAME_STATE_CALCULATE_RESULTS);
    		}
        } else {
            if (this.gameMode == Consts.GAME_MODE_PRECISION) {
                this.precisionTarget = lnkPhysics.getRandomTarget();
            }
            // throwResult -1 means updateScore has just opened a new frame, so the next throw is
            // the first of a frame.
            if (this.throwResult == -1) {
                this.firstThrow = true;
            } else {
                this.firstThrow = false;
            }
            boolean needMove;
            ScoreParams score = scores[currentPlayer];

            // The turn passes when the player's current frame starts at currentThrow, which means
            // a new frame was just opened for the next throw. It also passes when the player is
            // past the last frame and that frame is closed. Example: frame 3 starts at throw 6 and
            // currentThrow is now 6, so the turn moves on.
            needMove = (score.currentFrame <= lastFrame && score.playerFrames[score.currentFrame] == score.currentThrow) ||
            (score.currentFrame > lastFrame && scores[currentPlayer].lastClosedFrame >= lastFrame);

            if (needMove) {
                // Players take turns in order and wrap back to 0.
                currentPlayer++;
                if (currentPlayer == playersNum) {
                    currentPlayer = 0;
                }
            }
            resetKeys();

            lnkPhysics.resetPins(firstThrow);

            if (gameMode == Consts.GAME_MODE_HOTSEAT) {
                lnkWorld.setGameState (Consts.GAME_STATE_READY);
            } else {
                // Hotseat goes to READY directly; other modes queue START through
                // setGameNextState.
                lnkWorld.setGameNextState (Consts.GAME_STATE_START);
    		}
            this.AIWasFault = false;
            int rightThrows = 0;
            if ((currentPlayer > 0) && (gameMode != Consts.GAME_MODE_HOTSEAT)) {
                // find AI params
                Random rand = new Random(System.currentTimeMillis());
                // The AI row is picked by opponent and by frame band: frames 0-3 are band 0, 4-7
                // band 1 and 8-11 band 2. So opponent 2 in frame 5 uses row 7. Each row has three
                // AI_TABLE entries: two bounds used below for rows, and a chance divisor.
                int opponent = m_app.records[lnkWorld.playerBowlerId].nextMatch;
                int frameBand = scores[currentPlayer].currentFrame / 4;
                int aiType = (opponent * 3) + frameBand;
                // With a third entry of 20, chance is 100 / 20 = 5, and each of the two
                // independent rolls succeeds when its value is divisible by 5, about one time in
                // five. An entry of 0 disables both the fault and the perfect throw.
                if (Cfg.AI_TABLE[(aiType * 3) + 2] != 0) {
                    int faultRoll = rand.nextInt();
                    int rightThrowRoll = rand.nextInt();
                    faultRoll = Math.abs(faultRoll);
                    rightThrowRoll = Math.abs(rightThrowRoll);
                    int chance = 100 / Cfg.AI_TABLE[(aiType * 3) + 2];
                    if ((faultRoll % chance) == 0) {
                        this.AIWasFault = true;
                    }
                    if ((rightThrowRoll % chance) == 0) {
                        rightThrows = 1;
                    }
                }

                // chose throw
                int rows = 10;
                // A perfect throw keeps rows at 10. On a first throw, rows = 10 - (low + rnd) with
                // rnd in 0..high-low-1; for example low 7 and high 10 give rows 3, 2 or 1. high
                // must exceed low, or the modulo divides by zero.
                if (rightThrows == 0) {
                    if (firstThrow) {
                        rows = Cfg.AI_TABLE[(aiType * 3)];
                        rows = (Cfg.AI_TABLE[(aiType * 3) + 1] - rows);
                        int rnd = rand.nextInt();
                        rnd = Math.abs(rnd);
                        rnd %= rows;
                        rows = 10 - (Cfg.AI_TABLE[(aiType * 3)] + rnd);
                    } else {
                        // On a later throw, rows = 10 - (1 + rnd mod (high - 1)); for example high
                        // 10 gives rows 1..9. high must be at least 2.
                        rows = Cfg.AI_TABLE[(aiType * 3) + 1] - 1;
                        int rnd = rand.nextInt();
                        rnd = Math.abs(rnd);
                        rnd = 1 + (rnd % rows);
                        rows = 10 - rnd;
                    }
                }
                // get throw
                int[] throwParams = AIThrowParams.THROWS[rows];
                // THROWS[rows] holds four ints per stored throw (x, dx, dy, iterLimit), and
                // LENGTHES[10 - rows] holds how many there are; one stored throw is picked at
                // random.
                aiResult = rows;
                int throwIndex = rand.nextInt();
                throwIndex = Math.abs(throwIndex);
                throwIndex %= AIThrowParams.LENGTHES[10 - rows];
                TrackRecorder.x = throwParams[throwIndex * 4];
                TrackRecorder.dx = throwParams[(throwIndex * 4) + 1];
                TrackRecorder.dy = throwParams[(throwIndex * 4) + 2];
                TrackRecorder.iterLimit = throwParams[(throwIndex * 4) + 3];
                if (this.AIWasFault) {
                    // A planned fault replaces dy with 100000.
                    TrackRecorder.dy = 100000;
                }
                lnkPhysics.setAiMove (true);
            }

        }
    }

    private void processCheats(int key)
    {
        switch(key)
        {
            case Platform.KEY_POUND: // '#'
                OptimizationUtils.timeCoef -= 0.2;
                break;

            case Platform.KEY_STAR: // '*'
                OptimizationUtils.timeCoef += 0.2;
                break;
            case Platform.KEY_NUM1:
                if(lnkWorld.getGameState() == Consts.GAME_STATE_THROW_RESULTS)
                {
                    currentPlayer = 0;
                    while (scores[currentPlayer].lastClosedFrame < lastFrame)
                    {
                        this.throwResult = 0;
                        updateScore();
                        scores[currentPlayer].currentThrow++;
                    }
                    if (playersNum > 1)
                    {
                        currentPlayer = 1;
                        while (scores[currentPlayer].lastClosedFrame < lastFrame)
                        {
                            this.throwResult = 10;
                            updateScore();
                            scores[currentPlayer].currentThrow++;
                        }
                        currentPlayer = 0;
                    }
                    lnkWorld.setGameState(Consts.GAME_STATE_FRAME_RESULTS);
                }
            	break;
            case Platform.KEY_NUM3:
                if(lnkWorld.getGameState() == Consts.GAME_STATE_THROW_RESULTS)
                {
                    currentPlayer = 0;
                    while (scores[currentPlayer].lastClosedFrame < lastFrame)
                    {
                        this.throwResult = 10;
                        updateScore();
                        scores[currentPlayer].currentThrow++;
                    }
                    if (playersNum > 1)
                    {
                        currentPlayer = 1;
                        while (scores[currentPlayer].lastClosedFrame < lastFrame)
                        {
                            this.throwResult = 0;
                            updateScore();
                            scores[currentPlayer].currentThrow++;
                        }
                        currentPlayer = 0;
                    }
                    lnkWorld.setGameState(Consts.GAME_STATE_FRAME_RESULTS);
                }
            	break;
        }
    }
    
    // keeps the bowler on the track; step[0] is shortened by the clipped distance
    void moveBowler (float[] step, boolean update) {
        // Example: from 0.9 with a step of 0.2, if keepOnTrack returns 1.0 for 1.1, step[0]
        // becomes 0.1 and the caller moves the world by that amount. The new position is stored in
        // lastStepPos only when update is true.
        final float pos = lnkPhysics.GetPos() + step[0];
        final float newPos = TrackRecorder.keepOnTrack(pos, false);
        step[0] -= (pos - newPos);
        final float log = newPos;

        lnkPhysics.SetPos(log);
        if (update) {
            this.lastStepPos = log;
        }
    }

    boolean canMakeStep () {
        // True when the two steps of a move, added together and clamped, would change the position
        // at all.
        final float pos = lnkPhysics.GetPos() + calcStepDx(true) + calcStepDx(false);
        final float newPos = TrackRecorder.keepOnTrack(pos, false);
        return (lnkPhysics.GetPos() != newPos);
    }

    private float getStepWidth() {
        // Half of posStep, so 0.0175 with the value set by init.
        return this.iniParams.posStep * 100.0f / 200.0f;
    }

    private float calcStepDx(boolean firstStep) {
        float dx = 0;
        if (lnkWorld.getGameState() == Consts.GAME_STATE_MOVE_RIGHT) {
            dx += getStepWidth();
        }
        if (lnkWorld.getGameState() == Consts.GAME_STATE_MOVE_LEFT) {
            dx -= getStepWidth();
        }
        // One step of each move is five times wider: the first step when moving right, the second
        // when moving left. With width 0.0175, right gives 0.0875 then 0.0175, and left gives
        // -0.0175 then -0.0875, so both total 0.105.
        if (!firstStep && lnkWorld.getGameState() == Consts.GAME_STATE_MOVE_LEFT ||
            firstStep && lnkWorld.getGameState() == Consts.GAME_STATE_MOVE_RIGHT) {
                dx *= 5.0f;
        }
        return dx;
    }

    void makeStep(boolean firstStep) {
        // Passed as a one-element array so moveBowler can shorten it; the world then moves by the
        // shortened amount. Only the second step updates lastStepPos.
        float[] dx = {calcStepDx(firstStep)};

        moveBowler(dx, !firstStep);
        lnkWorld.moveBowler(dx[0]);
    }

    public float getArrowScale(boolean leftLeg) {
        // 1.0 when the step animation is playing in the direction that matches the requested leg,
        // 0.6 otherwise.
        float size = 0.6f;
        AnimationObject animObject = getGameWorld().players [getGameWorld().getCurrentBowler()].bowlerStepLeftAnimObj;
        if (lnkAnimator.isPlaying(animObject) && leftLeg == animObject.isForward()) {
            size = 1.0f;
        }

        return size;
    }

    public float getPosInterpolationAdd() {
        float value = 0.0f;
        AnimationObject animObject = getGameWorld().players [getGameWorld().getCurrentBowler()].bowlerStepLeftAnimObj;
        if (lnkAnimator.isPlaying(animObject)) {
            // Linear offset across the step animation: with width 0.0175 and a forward animation
            // half done, the value is -5 * 0.0175 * 0.5 = -0.04375.
            float dx = animObject.isForward() ? -1 : 1;
            dx *= 5.0f * getStepWidth();
            // interpolation for stepping animation
            value = dx * (getApplicationTime() - animObject.GetStartTime()) / animObject.GetDuration();
        }
        return value;
    }

    void update(int currentTime) {
        // A paused game or the continue screen freezes everything, including the game clock.
        if (m_isPausedGame || m_app.m_continueScreenIsActive) {
            return;
        }

        PortingUtils.beginProf("update steps");

        // The first tick after a resume re-enables key handling.
        if(m_pauseResume){
            this.m_pauseResume=false;
        }

        if (m_keysIgnore) {
            updateBlockedKeys ();
        }

        // demo mode: leave the results screen automatically 5 s after the countdown started in state 18
        if (MenuBaseSinglePlate.demoEnabled && lnkWorld.getGameState() == Consts.GAME_STATE_FRAME_RESULTS && scores[0].lastClosedFrame == lastFrame && (System.currentTimeMillis() - resultsShowDelay) >= 5000L) {
            // Demo mode: once player 0 has closed the last frame and the countdown started in the
            // results state has run 5 s, a simulated OK press leaves the results.
            onKeyPressed(Platform.KEY_CENTER_CODE);
        }
    	// we need a delay
        if (realAppTime != 0
            && (lnkWorld.getGameState() == Consts.GAME_STATE_IDLE_PMETER || lnkWorld.getGameState() == Consts.GAME_STATE_PMETER || lnkWorld.getGameState() == Consts.GAME_STATE_PMETER_THROW || lnkWorld.getGameState() == Consts.GAME_STATE_THROW || lnkWorld.getGameState() == Consts.GAME_STATE_FAULT)
            && (currentTime - realAppTime < 100)) {
            try {
                // In the meter and throw states, ticks are spaced at least 100 ms apart: after 40
                // ms the thread sleeps 60. dt is still computed from the currentTime argument, so
                // the sleep adds no game time.
                Thread.sleep(100 - (currentTime - realAppTime));
            } catch (Exception e) {
            }
        }

        int dt = 0;
        if (realAppTime != 0) {
            // Example with timeCoef 1.0: 33 ms since the last reference gives dt 33, and a 500 ms
            // gap gives 200. The first tick after resetApplicationTime has realAppTime 0 and gives
            // dt 0.
            dt = (int) ((currentTime - realAppTime) * OptimizationUtils.timeCoef);
            if (dt > MAX_GAME_DTIME) {
                dt = MAX_GAME_DTIME;
            }
            setApplicationTime(getApplicationTime() + dt);
        }
        // Kept until a tick yields game time, so that fast ticks add up instead of each truncating
        // to 0; then the next tick measures from now.
        if (dt > 0 || realAppTime == 0) {
            realAppTime = currentTime;
        }
        // tm is the picked snapshot from getApplicationTime, not necessarily the value just set.
        int tm = getApplicationTime();

        switch (lnkWorld.getGameState()) {
        case Consts.GAME_STATE_IDLE:
        case Consts.GAME_STATE_MOVE_LEFT:
        case Consts.GAME_STATE_MOVE_RIGHT:
            lnkWorld.moveArrows();
            break;

        case Consts.GAME_STATE_PMETER_THROW:
            lnkWorld.powerMeterObj.setValue (tm);
            break;

        case Consts.GAME_STATE_SPIN_METER:
            // While an arrow is held past 300 ms, the meter moves by dt * 0.04 per tick, for
            // example 2.0 for dt 50.
            float b = dt * 0.04f;
            
            if (((keyMask&(RIGHT_PRESSED))>0) && tm - spinPressKeyTime > 300) {
                lnkWorld.spinMeterObj.incDX(b);
            }
            if (((keyMask&(LEFT_PRESSED))>0) && tm - spinPressKeyTime > 300) {
                lnkWorld.spinMeterObj.incDX(-b);
            }
            if (lnkPhysics.holes != null) {
                // The spin turn per tick is 0.09 * (DX - 50) / 100, so DX 100 gives 0.045 and DX
                // 50 gives none. rot accumulates it, and the holes model is turned by 360 * rot
                // around HOLES_ROTATION_AXIS.
                float spin = 0.09f * (lnkWorld.spinMeterObj.getDX() - 50.0f) / 100.0f;

                rot -= spin;
                lnkPhysics.holes.setOrientation(360.0f * rot, Consts.HOLES_ROTATION_AXIS[0], Consts.HOLES_ROTATION_AXIS[1], Consts.HOLES_ROTATION_AXIS[2]);
            }
            break;

        default:
            break;
        }


        // if the game is being loaded, do not update any transformations, they'll be invalid
        if (!lnkWorld.isLoading()) {

            // Idle time is measured against the raw tick time, not game time.
            this.m_keyIdleTime=currentTime-this.m_keyLastPressedTime;

            if (lnkWorld.getGameState() != Consts.GAME_STATE_BALL_MOVING && lnkWorld.getGameState() != Consts.GAME_STATE_PHISICS) {
                // scrolling of frame results
                if(lnkWorld.getGameState() == Consts.GAME_STATE_FRAME_RESULTS){
                    if((keyMask&(RIGHT_PRESSED)) > 0){
                        // Frame results scroll by 3% of the screen height per tick while an arrow
                        // is held, for example 9 pixels on a 320 pixel screen; right scrolls by a
                        // negative amount and left by a positive one.
                        lnkWorld.scrollFrameResults(-3 * UserApp.getHeight() / 100);
                    }
                    if ((keyMask&(LEFT_PRESSED)) > 0) {
                        lnkWorld.scrollFrameResults(3 * UserApp.getHeight() / 100);
                    }
                }
            } else {
                // update sparks
                getGameWorld().sparksRGroup.setRenderingEnable(lnkPhysics.getSpin()>0);
                // Right sparks show for positive spin, left sparks for negative spin, and none at
                // zero.
                getGameWorld().sparksLGroup.setRenderingEnable(lnkPhysics.getSpin()<0);
            }
    }
        PortingUtils.endProf();

        PortingUtils.beginProf("update state");

        // World state is updated every tick, even while loading. Physics, the pin triangle, the
        // animator (with dt), the camera (with tm), the meters and the alignment follow, in that
        // order, only once loading is done.
        lnkWorld.updateState();
        PortingUtils.endProf();
        // if the game is being loaded, do not update any transformations, they'll be invalid
        if (!lnkWorld.isLoading()) {
            PortingUtils.beginProf("update physics");
            lnkPhysics.updateAll();
            lnkWorld.triangleObj.resetPins ();
            PortingUtils.endProf();
            PortingUtils.beginProf("update anim");
            lnkAnimator.update(dt);
            PortingUtils.endProf();
            PortingUtils.beginProf("move cam");
            lnkWorld.moveCamera (tm);
            PortingUtils.endProf ();
            lnkWorld.updateMeters ();
            PortingUtils.beginProf("align objects");
            lnkWorld.alignObjects ();
            PortingUtils.endProf();
        }
    }

    public void playMatch(int player1, int lane, boolean twoPlayers, int player2, int mode, int frames) {
        // Sets the mode and the lane setup. In mode 4 with two players, the lane and opponent come
        // from the world and the passed values are ignored; in mode 1, player2 becomes the world's
        // bowler id. currentPlayer holds player1, a bowler id, until ResetMatch sets it to 0.
        this.gameMode = mode;

        if (MenuBaseSinglePlate.demoEnabled) {
            // Demo mode counts played games and saves the counter.
            m_app.saveDemoCounter(++UserApp.gamesPlayed);
        }

        if ((mode == 4) && twoPlayers) {
            lane = lnkWorld.getTournamentLaneId(player1);
            player2 = lnkWorld.getOpponentId(player1);
        }

        lnkWorld.playerBowlerId = player1;
        // Duck pins use the smaller parameter set; every other mode uses the normal one.
        if (gameMode == Consts.GAME_MODE_DUCK_PINS) {
        currentParams = iniParams.duckPinsParams;
        }
        else
        	currentParams = iniParams.normalParams;

        if (mode == 1) {
            lnkWorld.playerBowlerId = player2;
            currentPlayer = player1;
        } else {
            currentPlayer = player1;
        }
        // playersNum is 2 when twoPlayers is set and 1 otherwise.
        if (twoPlayers) {
            playersNum = 2;
        } else {
            playersNum = 1;
        }

        this.numOfFrames = frames;
        // Hotseat builds the lane for currentPlayer; other modes build it for playerBowlerId.
        if (this.gameMode == Consts.GAME_MODE_HOTSEAT) {
            lnkWorld.createLane(this.currentPlayer, lane);
        } else {
            lnkWorld.createLane(lnkWorld.playerBowlerId, lane);
        }
    }
    
    void ResetMatch() {
        // Starts a fresh match on the current lane. It clears pins and keys, picks the first
        // state, resets every player's score counters and resets the tick reference. Example: 10
        // frames give lastFrame 9.
        lnkWorld.sunWorld = null;
        lnkAnimator.stopAllAnim(false);
        playerWon = false;
        lastFrame = numOfFrames - 1;
        resetKeys();
        currentPlayer = 0;
        lnkPhysics.resetRemovedPins();
        lnkPhysics.resetPins(true);
        // Only a normal two-player match opens with the exposition; all others start at READY.
        if (gameMode == Consts.GAME_MODE_NORMAL && playersNum > 1) {
            lnkWorld.setGameState(Consts.GAME_STATE_EXPOSITION_IN);
        } else {
            lnkWorld.setGameState(Consts.GAME_STATE_READY);
        }
        if (gameMode == Consts.GAME_MODE_PRECISION) {
            // The sequence cycles 0..4, and a new target is drawn for every precision match.
            this.precisionSequence++;
            if (precisionSequence == 5) {
                precisionSequence = 0;
            }
            this.precisionTarget = lnkPhysics.getRandomTarget();
        }
        this.firstThrow = true;
        for (int i = 0; i < playersNum; ++i) {
            // Only the counters and the first frame start are reset. playerFrames[0] = 0 puts
            // frame 0 at throw 0, and lastClosedFrame -1 means no frame is closed. The score
            // arrays are overwritten as throws come in.
            scores[i].currentThrow = 0;
            scores[i].currentFrame = 0;
            scores[i].lastClosedFrame = -1;
            scores[i].playerFrames[0] = 0;
            scores[i].strikesInARow = 0;
            scores[i].bonusScore = 0;
            scores[i].updated = false;
        }
        // The first update after the reset takes dt 0. realAppTime is now 0, so the key idle
        // reference becomes 0 as well.
        resetApplicationTime();
        this.m_keyIdleTime=0;
        this.m_keyLastPressedTime=this.realAppTime;

        m_app.regularRunStr(-1);
    }

    public void resetKeys() {
    	keyMask = 0;
    }

    public int getKeyMask() {
        return keyMask;
    }

    public static void setApplicationTime(int applicationTime) {
        // Changes only the live clock; getApplicationTime keeps returning its snapshot until
        // pickUpdateTime copies the new value.
        Game.applicationTime = applicationTime;
    }

    public static void pickUpdateTime() {
        updateTime = applicationTime;
    }

    public static int getApplicationTime() {
        // Copies the live clock only on the first call; after that the snapshot stays until
        // pickUpdateTime.
        if (updateTime == -1) {
            updateTime = applicationTime;
        }
        return updateTime;
    }

    public void resetApplicationTime()  {
        this.realAppTime = 0;
    }

    public int getPlayersNum() {
        return playersNum;
    }

    private int currentTimeMillis() {
        // Milliseconds truncated to int, used for the key-block timing.
        return (int) System.currentTimeMillis();
    }

    public void updateScore() {
        // Scores the throw at currentThrow for currentPlayer from throwResult, the pins left
        // standing; the caller increments currentThrow afterwards. Frames close in order once
        // enough throws exist for their bonus. Each closed frame's total is the previous total
        // plus this frame.
        this.scores[currentPlayer].updated = true;
        int throwIndex;

        this.scores[currentPlayer].playerFaults[this.scores[currentPlayer].currentThrow] = false;

        if (gameMode == Consts.GAME_MODE_PRECISION) {
            // Precision mode: every throw is its own frame, closed at once, with the previous
            // total carried over.
            int first = lnkPhysics.getFirstPin();
            ++this.scores[this.currentPlayer].currentFrame;
            ++this.scores[this.currentPlayer].lastClosedFrame;
            this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] = this.scores[this.currentPlayer].currentThrow + 1;
            this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] = this.scores[this.currentPlayer].lastClosedFrame - 1 >= 0 ? this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame - 1] : 0;
            if (first == precisionTarget && this.throwResult != -1) {
                int removed = lnkPhysics.getRemovedNum() - 1;
                // Example: throwResult 3 and getRemovedNum 2 give removed 1, which adds 10 - 3 - 1
                // = 6; throwResult 0 adds another 10. The hit target pin is then removed for later
                // throws.
                this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] += 10 - throwResult - removed;
                if (throwResult == 0) {
                	this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] += 10;
                }
                scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].lastClosedFrame] = 10;
                lnkPhysics.removePin(first);
            } else {
                this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].lastClosedFrame] = 0;
            }
            this.firstThrow = true;
            this.throwResult = -1;

        } else {
            // duck pin frames have one more throw
            int addThrow = 0;
            if (gameMode == Consts.GAME_MODE_DUCK_PINS) {
                addThrow = 1;
            }

            // A fault knocks down no pins and is flagged; throwResult is then set to the pins the
            // frame still holds. Example: a first throw of 7 followed by a fault gives throwResult
            // 3, and a fault as the first throw gives 10.
            if (this.throwResult == -1) {

                this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow] = 0;
                this.scores[this.currentPlayer].playerFaults[this.scores[this.currentPlayer].currentThrow] = true;
                if (this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] == this.scores[this.currentPlayer].currentThrow - 1) {
                    this.throwResult = 10 - this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow - 1];
                } else if (this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] == this.scores[this.currentPlayer].currentThrow - 2) {
                    this.throwResult = 10 - this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow - 1] - this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow - 2];
                } else {
                    this.throwResult = 10;
                }
            } else {
                // This throw's pins are the total pins down minus those of earlier throws in the
                // frame. Example: the first throw leaves 3 standing (7 pins); the second leaves 1,
                // so it scores 10 - 1 - 7 = 2.
                this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow] = 10 - this.throwResult;
                if (this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] < this.scores[this.currentPlayer].currentThrow - 1) {
                    this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow] -= this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow - 2];
                }
                if (this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] < this.scores[this.currentPlayer].currentThrow) {
                    this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow] -= this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow - 1];
                }

                // strikesInARow counts consecutive ten-pin throws and resets on any other count;
                // faults leave it unchanged.
                if (this.scores[this.currentPlayer].playerThrows[this.scores[this.currentPlayer].currentThrow] != 10) {
                    this.scores[this.currentPlayer].strikesInARow = 0;
                } else {
                    this.scores[this.currentPlayer].strikesInARow++;

                }

            }
            // && binds tighter than ||. So the frame ends when all pins are down, when its last
            // allowed throw was made (the second, or the third for duck pins), or when the player
            // is past the last frame and two throws beyond its start. Example: a normal frame
            // starts at throw 4; on throw 5, 4 + 0 < 5, so the frame ends.
            if (this.throwResult == 0 || this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] + addThrow < this.scores[this.currentPlayer].currentThrow
                    // new frame
                    || (this.scores[this.currentPlayer].currentThrow -  this.scores[this.currentPlayer].playerFrames[lastFrame] == 2)
                       // not last frame
                       && this.scores[this.currentPlayer].currentFrame > lastFrame) {
                this.throwResult = -1;
                ++this.scores[this.currentPlayer].currentFrame;
                // The new frame starts at the next throw.
                this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].currentFrame] = this.scores[this.currentPlayer].currentThrow + 1;
            } else {
                this.firstThrow = false;
            }
            // throwIndex is the first throw of the oldest unclosed frame.
            throwIndex = this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].lastClosedFrame + 1];

            // Strike frames close only when two further throws exist, the current one at
            // currentThrow included. Example: a strike at throw 0, then 3 and 4 at throws 1 and 2;
            // at currentThrow 2, frame 0 closes with 10 + 3 + 4 = 17.
            while (this.scores[this.currentPlayer].playerThrows[throwIndex] == 10) {
                // not ready for updating score, cause we won't have next throws
                if (throwIndex + 1 + 1 > this.scores[this.currentPlayer].currentThrow) { return; }

                ++this.scores[this.currentPlayer].lastClosedFrame;
                this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] = (this.scores[this.currentPlayer].lastClosedFrame - 1 >= 0 ? this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame - 1] : 0) + 10 + this.scores[this.currentPlayer].playerThrows[throwIndex + 1] + this.scores[this.currentPlayer].playerThrows[throwIndex + 2];

                // set first throw of next frame
                throwIndex = this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].lastClosedFrame + 1];
            }

            // check for spare
            if (this.scores[this.currentPlayer].playerThrows[throwIndex] + this.scores[this.currentPlayer].playerThrows[throwIndex + 1] == 10) {
                // spare needs the next throw to be closed
                if (throwIndex + 1 + 1 > this.scores[this.currentPlayer].currentThrow) { return; }

                // A spare frame (first two throws summing to 10) closes once the throw after them
                // exists, which is added as bonus: 6 and 4 followed by 5 gives the previous total
                // + 15.
                ++this.scores[this.currentPlayer].lastClosedFrame;
                this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] = (this.scores[this.currentPlayer].lastClosedFrame - 1 >= 0 ? this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame - 1] : 0) + 10 + this.scores[this.currentPlayer].playerThrows[throwIndex + 2];
            }

            // An open frame closes once its two throws (three for duck pins) exist, adding their
            // pins.
            throwIndex = this.scores[this.currentPlayer].playerFrames[this.scores[this.currentPlayer].lastClosedFrame + 1];
            // normal frames - can be closed
            if (throwIndex + 1 + addThrow <= this.scores[this.currentPlayer].currentThrow) {
                ++this.scores[this.currentPlayer].lastClosedFrame;
                this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] = (this.scores[this.currentPlayer].lastClosedFrame - 1 >= 0 ? this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame - 1] : 0) + this.scores[this.currentPlayer].playerThrows[throwIndex] + this.scores[this.currentPlayer].playerThrows[throwIndex + 1];
                // add the extra throw for duck pin
                if (gameMode == Consts.GAME_MODE_DUCK_PINS) {
                    this.scores[this.currentPlayer].playerScore[this.scores[this.currentPlayer].lastClosedFrame] += this.scores[this.currentPlayer].playerThrows[throwIndex + 2];
                }
            }
        }
    }



    void finishGame() {
        // Keeps the best local score of the current tournament; any exception here is ignored so
        // the match still ends.
        try {// record only best result of current tournament
            if (m_app.records[lnkWorld.playerBowlerId].localScore > m_app.records[lnkWorld.playerBowlerId].localTournRecord) {
                m_app.records[lnkWorld.playerBowlerId].localTournRecord = m_app.records[lnkWorld.playerBowlerId].localScore;
            }
        } catch (Exception e) {
        }

        // With unlocks, their message is shown and the world stays loaded until OK, which
        // onKeyPressed then handles. Without unlocks, the world is torn down and the next screen
        // opens at once. Preferences are saved in both cases, which stores the flags getUnlocks
        // set.
        if (getUnlocks()) {
            try {
                initUnlocks();
                lnkWorld.expoInObj.setVisible (true);
                lnkWorld.expoInObj.setEmotion (-1);
                lnkWorld.expoInObj.setText (unlocksText);
            } catch (Exception e) {
            }
        } else {
            lnkWorld.deInit();
            unlocksText = null;
            // A precision match with fewer than 10 pins removed returns to main menu state 142.
            // Demo mode shows the demo summary; otherwise the game results menu opens.
            if ((this.gameMode == Consts.GAME_MODE_PRECISION) && (lnkPhysics.getRemovedNum() < 10)) { //precisionGame
                m_app.m_menuIsActive = true;
                m_app.mainMenu.onStart();
                m_app.mainMenu.setState (142, true);
            } else {

                // Goto summary screen after match.
                if (MenuBaseSinglePlate.demoEnabled == true) {

                    MenuBaseSinglePlate.allFramesPlayed = true;        //flag the summary screen that this is a demoSummary
                    MenuBaseSinglePlate.whichDemoScreen = 3;
                    m_app.m_menuIsActive = true;
                    m_app.mainMenu.onStart();
                    m_app.mainMenu.setState(142, true);

                } else { 

                m_app.m_gameResMenuIsActive = true;
                m_app.gameResMenu.onStart();
            }
        }
        }
        m_app.savePrefs ();
    }

    void initUnlocks() {
        // Builds the message for one pending unlock, in this priority: lane, player, gift, stat
        // point, golden ball, finished tournaments, with a fallback string when none is pending.
        // The one used is cleared.
        if (this.unlockingLane != -1) {
            String[] text = new String[1];
            text[0] = StringTable.get(79 + this.unlockingLane);
            unlocksText = StringTable.get(StringTable.get(109), text);
            this.unlockingLane = -1;
        } else if (this.unlockingPlayer != -1) {
            String[] text = new String[1];
            text[0] = StringTable.get(57 + this.unlockingPlayer);
            unlocksText = StringTable.get(StringTable.get(108), text);
            this.unlockingPlayer = -1;
        } else if (this.unlockingGift) {
            unlocksText = StringTable.get(110);
            this.unlockingGift = false;
        } else if (this.unlockingStatPoint != -1) {
            String[] text = new String[1];
            // unlockingStatPoint 0 stands for the power stat and 1 for control, matching
            // getUnlocks.
            text[0] = (this.unlockingStatPoint == 0) ? StringTable.get(70) : StringTable.get(69);
            unlocksText = StringTable.get(StringTable.get(112), text);
            this.unlockingStatPoint = -1;
        } else if (this.unlockingGoldenBall) {
            unlocksText = StringTable.get(113);
            this.unlockingGoldenBall = false;
        } else if (this.finishedTurnaments) {
            unlocksText = StringTable.get(111);
            this.finishedTurnaments = false;
        } else {
        	unlocksText = StringTable.get(161);
    }
    }

    private boolean viewUnlocks() {
        // The stat point is not counted here; getUnlocks reports it separately for single-player
        // modes.
        return ((this.unlockingGift || this.unlockingLane != -1) || this.unlockingPlayer != -1 ||
                this.unlockingGoldenBall || this.finishedTurnaments);
    }

    private boolean getUnlocks() {
        // turnament end
        this.unlockingLane = -1;
        // Lane, player and stat are reset on each call; the gift, golden ball and tournament flags
        // keep their values until set below.
        this.unlockingPlayer = -1;
        this.unlockingStatPoint = -1;
        if ((this.gameMode == Consts.GAME_MODE_NORMAL) && (this.playersNum > 1)) {
            // Only a win by player 0 can unlock a lane or a player; a tie does not count. Both
            // players must have closed a frame, or the read at index -1 throws.
            if (scores[0].playerScore[scores[0].lastClosedFrame] > scores[1].playerScore[scores[1].lastClosedFrame]) {
                int player = lnkWorld.getPlayerId();
                switch (m_app.records[lnkWorld.playerBowlerId].nextMatch) {
                case 1:
                    // The next match number picks the lane, either from the player's PLAYERS row
                    // or as fixed lane 4 or 5. A lane that is already unlocked is cleared, so its
                    // message is not shown again.
                    this.unlockingLane = GameWorld.PLAYERS[player][2];
                    break;

                case 4:
                    this.unlockingLane = GameWorld.PLAYERS[player][1];
                    break;

                case 6:
                    this.unlockingLane = 4;
                    break;

                case 7:
                    this.unlockingLane = GameWorld.PLAYERS[player][3];
                    break;

                case 8:
                    this.unlockingLane = GameWorld.PLAYERS[player][0];
                    break;

                case 10:
                    this.unlockingLane = 5;
                    break;

                default:
                    break;
                }
                if (this.unlockingLane != -1) {
                    if (m_app.settings.unlockedLanes[this.unlockingLane]) {
                        this.unlockingLane = -1;
                    } else {
                        m_app.settings.unlockedLanes[this.unlockingLane] = true;
                    }
                }
                // Winning the match numbered 5 unlocks player record 3, announced only if it was
                // still locked.
                if (m_app.records[lnkWorld.playerBowlerId].nextMatch == 5) {
                    this.unlockingPlayer = 3;
                }
                if (this.unlockingPlayer != -1) {
                    if (m_app.records[this.unlockingPlayer].unlocked) {
                        this.unlockingPlayer = -1;
                    } else {
                        m_app.records[this.unlockingPlayer].unlocked = true;
                    }
                }

                // unlocking gift
                this.unlockingGift=false;
                this.unlockingGoldenBall=false;
            }

            // finishedTurnaments depends only on the next match being 12, whether the match was
            // won or lost.
            if (m_app.records[lnkWorld.playerBowlerId].nextMatch == 12) {
                this.finishedTurnaments = true;
            } else {
                this.finishedTurnaments = false;
            }

            return viewUnlocks();

        // single player game
        } else if ((this.gameMode == Consts.GAME_MODE_PRECISION) ||
                   (this.gameMode == Consts.GAME_MODE_DUCK_PINS)) {
            // Precision mode grants nothing unless all 10 pins were removed.
            if ((this.gameMode == Consts.GAME_MODE_PRECISION) &&
                (lnkPhysics.getRemovedNum() != 10)) { //precisionGame
                return false;
            }
            // Type 1 uses the precision thresholds and type 0 the duck pin ones.
            final int type = (this.gameMode == Consts.GAME_MODE_PRECISION) ? 1 : 0;
            final int points = scores[0].playerScore[scores[0].lastClosedFrame];
            int val = 0, unlock = 0;
            int player = lnkWorld.getPlayerId();
            if (this.gameMode == Consts.GAME_MODE_PRECISION) { //precisionGame
                // Precision raises power until it reaches 4 and then control; duck pins raise
                // control until it reaches 4 and then power. unlock holds 0 for power and 1 for
                // control.
                unlock = (m_app.records[player].power < 4) ? 0 : 1;
            } else {
                unlock = (m_app.records[player].control < 4) ? 1 : 0;
            }
            // At most one level is granted per match: the first level whose threshold is met and
            // that is not yet unlocked. Example: a precision game with 45 points and nothing
            // unlocked grants level 0 (30); a second 45 grants level 1 (40). Each stat is capped
            // at 4.
            for (int i = 0; i < 3; i++) {
                if ((points >= scoresForUnlocks[type][i]) && !m_app.records[player].unlockedStats[type][i]) {
                    val = unlock;
                    m_app.records[player].unlockedStats[type][i] = true;
                    this.unlockingStatPoint = val;
                    if (val == 0) {
                        if (m_app.records[player].power < 4) {
                            m_app.records[player].power++;
                        }
                    } else {
                        if (m_app.records[player].control < 4) {
                            m_app.records[player].control++;
                        }
                    }
                    break;
                }
            }
            return this.unlockingStatPoint != -1;
        }
        return false;
    }



    /*
     * Score parameters used in game, are easier to access
     * and not cluttered by local game logic
     */
    class ScoreParams {
        /**
         * Score record for one player. playerFrames[f] holds the index of frame f's first throw,
         * playerThrows the pins per throw, and playerScore the running total per closed frame.
         * lastClosedFrame is the last totalled frame, or -1 for none. updated is true from scoring
         * a throw until processGameOver.
         */
        boolean playerFaults[] = new boolean[30];
        int playerThrows[] = new int[30];
        int playerScore[] = new int[30];
        int playerFrames[] = new int[13];
        int bonusScore;
        int currentThrow;
        int currentFrame;
        int lastClosedFrame;
        int strikesInARow;
        boolean updated = false;

        /**
         * Copies every score field except updated; params must not be null.
         */
        public void copyFrom(ScoreParams params) {
            for (int i = 0; i < 30; ++i) {
                this.playerFaults[i] = params.playerFaults[i];
                this.playerThrows[i] = params.playerThrows[i];
                this.playerScore[i] = params.playerScore[i];
            }
            for (int i = 0; i < 13; ++i) {
                this.playerFrames[i] = params.playerFrames[i];
            }
            this.bonusScore = params.bonusScore;

            this.currentThrow = params.currentThrow;
            this.currentFrame = params.currentFrame;
            this.lastClosedFrame = params.lastClosedFrame;
            this.strikesInARow = params.strikesInARow;
        }
    }

    /**
     * Ball speed, spin and step tuning in physics units, plus one size and weight set per pin
     * type; init fills all of them.
     */
    class INIParams {
        float minBallSpeed;
        float maxBallSpeed;
        float spinStep;
        float maxSpin;
        float posStep;

        GameParams normalParams = new GameParams();
        GameParams duckPinsParams = new GameParams();
    }

    /**
     * The int fields are fixed point scaled by GameMath.FP_1; the float fields hold one tenth of
     * that value, for example radius 1.1 * FP_1 and 0.11. Weights exist only as fixed point.
     */
    class GameParams {
        int ballRadius;          // radius of the ball
        int pinRadius;           // radius of a cylinder for pin
        int pinHeadRadius;       // radius of a spehere for pins head
        int pinHeight;           // height of a pin
        float ballRadiusFloat;
        float pinRadiusFloat;           // radius of a cylinder for pin
        float pinHeightFloat;           // height of a pin
        int pinWeight;           // mass of a pin
        int ballWeight;          // weight of a ball
    }
}
