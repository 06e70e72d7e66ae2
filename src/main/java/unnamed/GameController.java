/*
 * Runs each throw as a numbered phase machine over an M3G World. setPhase enters a phase and
 * applies its camera, animation, HUD and input changes, while updatePhase is polled to carry out
 * timed transitions and deferred requests. onButtonEvent chains the next track or phase whenever
 * an AnimTrack is passed in. Before any of this, init must fill the shared static context, and
 * createLane must then be called repeatedly while laneInitializing is true, building the world,
 * meter, cameras and pins one step per call. Two lane slots hold each player's model and its
 * tracks, rebuilt by switchLane from one of four config value tables.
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

public final class GameController {

    /**
     * Config table read only at fixed positions: [0] model id for SceneModel, [2] world node id of
     * the lane anchor, [13] animation source id, [16] track index for altReleaseAnim, [21] meter
     * node toggled by setFloorGlow, [25] appearance id inside laneRoot, and [30] to [32] the
     * animations picked in phases 18, 23 and 24. This class reads no other positions. init assigns
     * this table to config 0.
     */
    public final int[] lanePresetA = {1000, 0, 826002820, 851980864, 83815449, 37525240, 771163095, 361569235, 549619666, 285003722, 311277640, 1021247750, 235038929, 915478649, 872587226, 880080034, 28, 534019060, 96385214, 381487117, 422178568, 1052245645, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 19, 20, 21, 2, 3, 4, 0};
    /**
     * Same layout as lanePresetA; init assigns it to config 1.
     */
    public final int[] lanePresetB = {1001, 0, 826002820, 498271864, 694545471, 46837072, 990334783, 142397547, 776982938, 315892570, 922028340, 187557922, 657786633, 207876945, 232824714, 446338442, 23, 347317808, 667648058, 591922431, 608879820, 601554697, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 22, 23, 24, 0, 1, 5, 1};
    /**
     * Same layout as lanePresetA; init assigns it to config 3, not 2.
     */
    public final int[] lanePresetC = {1002, 0, 826002820, 811342720, 102313945, 641960904, 863780457, 150970861, 54745330, 1038130178, 570524124, 328292678, 64450975, 514360663, 232824714, 1051554708, 5, 825935800, 247022210, 204936985, 130261828, 914625553, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 25, 26, 27, 0, 1, 7, 1};
    /**
     * Same layout as lanePresetA; init assigns it to config 2.
     */
    public final int[] lanePresetD = {1003, 0, 826002820, 407530744, 1029318847, 51125968, 1013425855, 119306475, 174972114, 885865622, 69137064, 1009169314, 344823399, 689021690, 872587226, 149202778, 25, 71475268, 359388486, 249384957, 884722360, 295447075, 26096671, 626368840, 0, 0, 0, 0, 0, 0, 28, 29, 30, 2, 3, 6, 0};
    /**
     * Row i starts with i and then lists the other three indexes in ascending order.
     * selectLaneFrame and pickTargetPin index it as laneOrder[laneIndex][column], so for example
     * laneOrder[2][1] is 0.
     */
    public static final int[][] laneOrder = {{0, 1, 2, 3}, {1, 0, 2, 3}, {2, 0, 1, 3}, {3, 0, 1, 2}};
    /**
     * Set from GameContext.canvas in init; every static use below depends on init having run
     * first.
     */
    private static GameCanvas2 gameContext;
    public static AnimationPlayer sceneRenderer;
    /**
     * The match context passed to init; holds players, pin deck, mode, current player and the
     * track limits used for power.
     */
    private static GameContext matchState;
    /**
     * Set true when the foul track is chosen or phase 13 is entered, and false when a normal
     * release plays or phase 16 starts.
     */
    public boolean resultPending;
    /**
     * Holds the swing start time from windupAnim's end until phase 11. Phase 11 then overwrites it
     * with a power value from 0 to 1500, which setPower receives. Phase 9 zeroes it so
     * checkAutoAdvance stays idle until the swing begins.
     */
    public int phaseStartTime;
    public World world;
    public SceneModel backdrop;
    public SceneModel laneScene;
    public SceneModel targetNode;
    public Object3D2 pinSet;
    public SceneModel meterNode;
    /**
     * Starts at -1 after init. In mode 1 it is slot 1's character, and in phase 21 it indexes
     * characterStats.
     */
    public int rivalLane;
    public int laneIndex;
    /**
     * Reassigned from matchState.currentPlayer on every setPhase, so it is 0 or 1 and indexes
     * laneSlots.
     */
    public int activeLane;
    public int previousPhase;
    public int currentPhase;
    /**
     * When this differs from currentPhase, the next updatePhase calls setPhase with it.
     * checkAutoAdvance writes 11 here instead of calling setPhase directly.
     */
    public int requestedPhase;
    public AnimTrack fxSparksRightUp;
    public AnimTrack fxSparksRightMid;
    public AnimTrack fxSparksRightLow;
    public AnimTrack fxSparksLeftUp;
    public AnimTrack fxSparksLeftMid;
    public AnimTrack fxSparksLeftLow;
    public AnimTrack powerBar;
    public AnimTrack markIndicator;
    public AnimTrack markIndicator2;
    public AnimTrack initIndicator;
    public AnimTrack blinkIndicator;
    public Group powerMeterGroup;
    public Group pm1Group;
    public Group floorGlowGroup;
    public Group sparksRightGroup;
    public Group sparksLeftGroup;
    public Node glowNode;
    public CameraHolder cameraOverview;
    public CameraHolder cameraStart;
    public CameraHolder cameraAim;
    public CameraHolder cameraPinsetView;
    public CameraHolder cameraBallView;
    public AnimTrack ballTrigger;
    public AnimTrack secondaryEffect;
    public AnimTrack tertiaryEffect;
    public SceneModel[] extraPinNodes = new SceneModel[6];
    public SceneModel[] ballNodes = new SceneModel[4];
    public SceneModel[] ballFxNodes = new SceneModel[4];
    public SceneModel laneRoot;
    /**
     * Its position is read as the power value when the swing ends; 86 or more on a player throw
     * selects the foul track.
     */
    public AnimatedPosition leftCamera;
    /**
     * Its position is read as the aim value for MathUtil.aimFromMeter; phase 25 starts it at 50,
     * or at MathUtil.aiPower on computer turns.
     */
    public AnimatedPosition aimCamera;
    public Announcer announcer;
    public HudPanel messageBox;
    public InputController inputController;
    public BallController ballController;
    /**
     * Each of the ten flags is set true when createLane step 4 builds the pins.
     */
    public boolean[] pinSetVisible = new boolean[10];
    /**
     * Time of the last setPhase; updatePhase measures its 700, 1000 and 2000 ms waits from here.
     */
    public int phaseEnterTime;
    /**
     * Start of the timed span that phases 8 and 11 add into aimTime and powerTime; getLaneScore
     * sums those two for the tie-break in phase 21.
     */
    public int throwStartTime;
    /**
     * Set in phase 18 when the roll result is 2 or 5 with pinCount 0; updatePhase then shows
     * ballController after 700 ms.
     */
    public boolean strikeReady;
    public boolean skipNextFrame;
    /**
     * True from the first createLane call until its step 10. While set, updatePhase only drives
     * createLane and checkAutoAdvance does nothing.
     */
    public boolean laneInitializing;
    /**
     * Character index remembered by the first createLane call for use in step 6.
     */
    public int pendingLane;
    /**
     * One entry per config index 0 to 3, filled by init; the flipped flag belongs to the config,
     * not to the slot.
     */
    public LaneConfig[] laneConfigs = new LaneConfig[4];
    /**
     * Slot 0 and slot 1, indexed by player; slot 1 is only filled when playerCount is above 1.
     */
    public LaneSlot[] laneSlots = new LaneSlot[2];
    /**
     * Wall-clock start of phase 1. After the 2000 ms status change it becomes Long.MAX_VALUE, so
     * the elapsed difference turns negative and the change fires once.
     */
    private long phaseStartMillis;
    /**
     * checkPhaseTimeout restarts the idle track once more than phaseTimeout ms have passed since
     * this time. Phase 3 sets a first wait of 650 ms, and every later wait is 1500 ms.
     */
    public static long shotTimerStart = 0L;
    public static long phaseTimeout = 0L;

    /**
     * Pairs a config table with whether the model using it is currently turned 180 degrees about z
     * by setLaneFlipped; releaseLaneSlot undoes the turn and clears the flag.
     */
    private static class LaneConfig {
        public int[] values;
        public boolean flipped;

        private LaneConfig() {
        }
    }

    /**
     * Dispatches on which track is passed in, compared with equals. ballTrigger opens phase 9.
     * windupAnim starts the swing and meter marks. swingAnim picks release or foul. stepAnim
     * continues or ends stepping. Any release or foul track fixes the throw's power and
     * trajectory. pickupAnim and the upper spark tracks chain into their follow-up tracks. The
     * checks run in order, and the first match returns.
     */
    public final void onButtonEvent(AnimTrack animTrack) {
        if (animTrack.equals(ballTrigger)) {
            setPhase(9);
            return;
        }
        if (animTrack.equals(laneSlots[activeLane].windupAnim)) {
            GameContext.currentTime();
            // HudState.speedFactor is 0.4 while the swing plays and goes back to 0.75 when the
            // swing ends.
            HudState.speedFactor = 0.4f;
            sceneRenderer.play(laneSlots[activeLane].swingAnim, true);
            // Swing start time; phase 11 turns the time elapsed since then into the 0 to 1500
            // power value.
            phaseStartTime = GameContext.currentTime();
            sceneRenderer.play(markIndicator, true);
            setFloorGlow(true);
            sceneRenderer.play(markIndicator2, true);
            // The leftCamera timing window is given the swing track's duration, and its position
            // is later read as power.
            leftCamera.startTime = GameContext.currentTime();
            leftCamera.duration = laneSlots[activeLane].swingAnim.duration;
            return;
        }
        if (animTrack.equals(laneSlots[activeLane].swingAnim)) {
            // A swing end outside phases 10, 11 and 16 is ignored, leaving the state unchanged.
            if (currentPhase != 11 && currentPhase != 10 && currentPhase != 16) {
                return;
            }
            HudState.speedFactor = 0.75f;
            setFloorGlow(false);
            pm1Group.setRenderingEnable(false);
            leftCamera.startTime = 0;
            leftCamera.duration = 0;
            // A normal release happens when a player-controlled throw (mode 1 or slot 0) has power
            // under 86, or on a computer turn in other modes when cpuSuccess is false. Otherwise
            // the foul track plays and resultPending is set; for example, player power 90 leads to
            // foulAnim, and its end leads to phase 13.
            if (leftCamera.position < 86.0f && (matchState.mode == 1 || activeLane == 0) || !matchState.cpuSuccess && matchState.mode != 1 && activeLane != 0) {
                resultPending = false;
                sceneRenderer.play(laneSlots[activeLane].releaseAnim, true);
                return;
            }
            resultPending = true;
            sceneRenderer.play(laneSlots[activeLane].foulAnim, true);
            return;
        }
        if (animTrack.equals(laneSlots[activeLane].stepAnim)) {
            // With no steps pending, stepping stops and control returns to positioning in phase 4.
            if (matchState.pendingSteps == 0) {
                matchState.setStepping(false);
                setPhase(4);
                return;
            }
            matchState.setStepping(false);
            // Another step is taken only if consumeStep grants one. Phases 5 and 6 replay the
            // track with the same play arguments each used to start it.
            if (matchState.consumeStep()) {
                matchState.setStepping(true);
                if (currentPhase == 5) {
                    sceneRenderer.play(animTrack, true);
                    return;
                }
                sceneRenderer.play(animTrack, true, false);
                return;
            }
            setPhase(4);
            return;
        }
        // Reached for tracks other than the release and foul tracks; only pickup and the upper
        // spark tracks have follow-ups here, and every other track is ignored.
        if (!animTrack.equals(laneSlots[activeLane].altReleaseAnim) && !animTrack.equals(laneSlots[activeLane].releaseAnim) && !animTrack.equals(laneSlots[activeLane].foulAnim)) {
            if (animTrack.equals(laneSlots[activeLane].pickupAnim)) {
                sceneRenderer.play(laneSlots[activeLane].holdAnim, true);
                return;
            }
            if (animTrack.equals(fxSparksRightUp)) {
                sceneRenderer.play(fxSparksRightMid, true);
                return;
            }
            if (animTrack.equals(fxSparksLeftUp)) {
                sceneRenderer.play(fxSparksLeftMid, true);
            }
            return;
        }
        // A release or foul track has ended: input comes back on, and a foul goes straight to
        // phase 13 without setting any trajectory.
        inputController.setEnabled(true);
        if (animTrack.equals(laneSlots[activeLane].foulAnim)) {
            setPhase(13);
            return;
        }
        // Passes the 0 to 1500 power value stored in phase 11, plus true for releaseAnim or false
        // for altReleaseAnim.
        matchState.pinDeck.setPower(phaseStartTime, !animTrack.equals(laneSlots[activeLane].altReleaseAnim));
        // Only player-controlled throws set Trajectory here; computer throws keep whatever
        // Trajectory already holds.
        if (matchState.mode == 1 || activeLane == 0) {
            // When cheatToggled is set, the trajectory comes from fixed entries 12 to 15 of
            // MenuLayouts.spriteLayout11 instead of the meter.
            if (gameContext.cheatToggled) {
                Random random = new Random();
                Math.abs(random.nextInt());
                Trajectory.startX = MenuLayouts.spriteLayout11[12];
                Trajectory.speed = MenuLayouts.spriteLayout11[13];
                Trajectory.curve = MenuLayouts.spriteLayout11[14];
                Trajectory.presetIndex = MenuLayouts.spriteLayout11[15];
            } else {
                float power = leftCamera.position;
                float aim = aimCamera.position;
                float[] translation = new float[4];
                laneSlots[activeLane].model.group.getTranslation(translation);
                // Derives Trajectory from the model's lane x, the aim value and the power value;
                // presetIndex is then set to -1 on this path.
                MathUtil.aimFromMeter(translation[0], aim, power);
                Trajectory.presetIndex = -1;
            }
        }
        matchState.pinDeck.setTrajectory(Trajectory.startX, Trajectory.speed, Trajectory.curve);
        // followState 1 makes adjustBallHeight in phase 16 push the pin set's position to the HUD.
        HudState.followState = 1;
        setPhase(16);
    }

    /**
     * In mode 1 the text gets a player label (string 2 for player 0, string 3 for player 1) in
     * front. It is highlighted only when str is the same String instance StringTable returns for
     * 335, because the comparison is by reference. Other modes show str unhighlighted.
     */
    private void setStatusText(String str) {
        if (matchState.mode == 1) {
            if (str == StringTable.getString(335)) {
                messageBox.highlighted = true;
            } else {
                messageBox.highlighted = false;
            }
            messageBox.title = new StringBuffer().append(StringTable.getString(matchState.currentPlayer == 0 ? 2 : 3)).append(" ").append(str).toString();
            return;
        }
        messageBox.highlighted = false;
        messageBox.title = str;
    }

    /**
     * Enters a phase. Before the switch it handles the guards for phase 11, stops movement,
     * records previous, current and requested phase, syncs activeLane to the current player and
     * hides a non-persistent announcer. It then runs the phase's actions, steps the GameContext
     * clock by one, lays out the HUD and updates the renderer. Phases 2, 3, 9, 21 and some 5 and 6
     * cases call setPhase again, so one call can pass through several phases.
     */
    public final void setPhase(int phase) {
        // Any running meter marks are stopped. While windupAnim is still playing, the change is
        // dropped, but requestedPhase keeps 11, so updatePhase retries on the next poll.
        if (phase == 11) {
            if (markIndicator.playing) {
                gameContext.sendInput(0, false);
                sceneRenderer.stop(markIndicator);
                sceneRenderer.stop(markIndicator2);
            }
            if (laneSlots[activeLane].windupAnim.playing) {
                return;
            }
        }
        // Movement is kept only when both the old and the new phase are among 4, 5 and 6; for
        // example, 4 to 5 keeps it, and 5 to 8 stops it.
        if (phase != 4 && phase != 5 && phase != 6 || currentPhase != 4 && currentPhase != 5 && currentPhase != 6) {
            matchState.stopMovement();
        }
        // Once the foul phase 13 has been requested, a late request for 11 is ignored. The
        // movement stop above has already run by then.
        if (requestedPhase == 13 && phase == 11) {
            return;
        }
        previousPhase = currentPhase;
        currentPhase = phase;
        requestedPhase = phase;
        phaseEnterTime = GameContext.currentTime();
        // Phase 11 keeps the animation queue so the swing and meter tracks keep playing.
        if (phase != 11) {
            sceneRenderer.clearQueue();
        }
        activeLane = matchState.currentPlayer;
        gameContext.forwardOverlayCommand(-1);
        if (!announcer.persistent) {
            announcer.setVisible(false);
        }
        switch (phase) {
            // Intro: loads the active player's slot, zeroes every player's timing totals, turns
            // the model 180 degrees and plays its intro. updatePhase swaps the status text after
            // 2000 ms.
            case 1:
                matchState.setInputDelay(450);
                switchLane(activeLane);
                for (int i = 0; i < matchState.playerCount; i++) {
                    laneSlots[i].powerTime = 0;
                    laneSlots[i].aimTime = 0;
                }
                inputController.setEnabled(true);
                phaseStartMillis = System.currentTimeMillis();
                setStatusText(StringTable.getString(16));
                ballController.setVisible(false);
                setLaneHudVisible(false);
                setActiveCamera(cameraStart);
                setLaneFlipped(true);
                sceneRenderer.play(laneSlots[activeLane].introAnim, false);
                gameContext.sendInput(2, true);
                break;
            case 2:
                // Turns the model back, then goes to phase 23 in mode 5 or to positioning
                // otherwise.
                setLaneFlipped(false);
                if (matchState.mode == 5) {
                    setPhase(23);
                    break;
                }
                setPhase(4);
                break;
            // Reloads the slot and arms the idle timer with a first wait of 650 ms before moving
            // on like phase 2.
            case 3:
                switchLane(activeLane);
                ballController.setVisible(false);
                setLaneHudVisible(false);
                phaseTimeout = 650L;
                shotTimerStart = GameContext.currentTime();
                if (matchState.mode == 5) {
                    setPhase(23);
                    break;
                }
                setPhase(4);
                break;
            case 4:
                matchState.setInputDelay(450);
                setActiveCamera(cameraStart);
                gameContext.forwardOverlayCommand(7000);
                gameContext.handleOverlayKey(163);
                // Coming back from stepping (5 or 6) keeps the original throwStartTime, so aimTime
                // counts from the first entry into positioning.
                if (previousPhase != 5 && previousPhase != 6) {
                    gameContext.triggerEvent(2);
                    throwStartTime = GameContext.currentTime();
                }
                ballController.setVisible(false);
                inputController.setEnabled(true);
                refreshLaneRender();
                // Computer turns slide the model toward MathUtil.aiAimX, clamped by limitMove. For
                // example, model x 0.2 and target 0.5 give an offset of 0.3 before clamping;
                // moveBallX accepts it because currentPhase is already 4.
                if (matchState.mode != 1 && activeLane != 0) {
                    float[] translation = new float[4];
                    laneSlots[activeLane].model.group.getTranslation(translation);
                    float offset = MathUtil.aiAimX() - translation[0];
                    float[] move = {offset};
                    matchState.limitMove(move, true);
                    moveBallX(move[0]);
                }
                break;
            case 5:
                // Re-entering the same stepping phase does nothing. Otherwise a granted step plays
                // stepAnim, and a refused step falls back to phase 4.
                if (previousPhase == phase) {
                    break;
                }
                if (matchState.consumeStep()) {
                    matchState.setStepping(true);
                    sceneRenderer.play(laneSlots[activeLane].stepAnim, true);
                    break;
                }
                setPhase(4);
                break;
            case 6:
                if (previousPhase == phase) {
                    break;
                }
                if (matchState.consumeStep()) {
                    matchState.setStepping(true);
                    sceneRenderer.play(laneSlots[activeLane].stepAnim, true, false);
                    break;
                }
                setPhase(4);
                break;
            case 8:
                // Places the glow node just behind the ball's radius and adds the time spent
                // positioning to aimTime. ballTrigger's end then moves the turn to phase 9.
                setBallZ(-matchState.currentBall.radius + 0.005f);
                laneSlots[activeLane].aimTime += GameContext.currentTime() - throwStartTime;
                setActiveCamera(cameraAim);
                sceneRenderer.play(ballTrigger, true);
                sceneRenderer.play(initIndicator, true);
                gameContext.sendInput(0, false);
                break;
            case 9:
                gameContext.forwardOverlayCommand(7000);
                gameContext.handleOverlayKey(163);
                // Power timing restarts here. The zeroed phaseStartTime keeps checkAutoAdvance
                // idle until windupAnim's end writes the swing start.
                throwStartTime = GameContext.currentTime();
                sceneRenderer.play(initIndicator, true);
                sceneRenderer.play(laneSlots[activeLane].holdAnim, true);
                setActiveCamera(cameraAim);
                phaseStartTime = 0;
                setPinIndicator(false);
                // Computer turns skip waiting and go straight into the wind-up.
                if (activeLane > 0 && matchState.mode != 1) {
                    setPhase(10);
                }
                break;
            case 10:
                gameContext.sendInput(0, false);
                inputController.setEnabled(false);
                GameContext.currentTime();
                setActiveCamera(cameraPinsetView);
                // Character 2 plays tertiaryEffect with the extra argument 0.94; every other
                // character uses the default. onButtonEvent starts the swing when windupAnim ends.
                if (laneSlots[activeLane].characterIndex == 2) {
                    sceneRenderer.play(tertiaryEffect, true, 0.94f);
                } else {
                    sceneRenderer.play(tertiaryEffect, true);
                }
                sceneRenderer.play(powerBar, true);
                sceneRenderer.play(laneSlots[activeLane].windupAnim, true);
                break;
            case 11:
                // On computer turns, power is the AI meter scaled into 0 to 1500 over the track
                // range; for example, start 0, end 100 and aiMeter 40 give 600. On player turns it
                // is the swing time elapsed over the swing duration; for example, 800 ms of a 2000
                // ms swing gives 600.
                if (activeLane > 0 && matchState.mode != 1) {
                    phaseStartTime = (int) (1500.0f * (MathUtil.aiMeter() - matchState.track.start) / (matchState.track.end - matchState.track.start));
                } else {
                    phaseStartTime = (GameContext.currentTime() - phaseStartTime) * 1500 / laneSlots[activeLane].swingAnim.duration;
                }
                // Time from throwStartTime to the stop goes into powerTime for the tie-break.
                laneSlots[activeLane].powerTime += GameContext.currentTime() - throwStartTime;
                setLaneSparks(activeLane, true, false);
                leftCamera.setRunning(false);
                sceneRenderer.play(blinkIndicator, true);
                break;
            case 13:
                // Foul: the ball-view camera shows the model with its figure hidden, and the roll
                // result is zeroed. updatePhase ends the turn 2000 ms later.
                System.gc();
                leftCamera.setRunning(false);
                inputController.setEnabled(false);
                resultPending = true;
                setActiveCamera(cameraBallView);
                leftCamera.setRunning(false);
                setFloorGlow(false);
                pm1Group.setRenderingEnable(false);
                setLaneBallVisible(activeLane, true);
                if (laneSlots[activeLane].figureGroup != null) {
                    laneSlots[activeLane].figureGroup.setRenderingEnable(false);
                }
                matchState.players[matchState.currentPlayer].rollResult = 0;
                break;
            case 16:
                // Ball travel: input is off and resultPending is cleared. adjustBallHeight
                // immediately publishes the HUD position, since followState was set to 1 before
                // this phase.
                inputController.setEnabled(false);
                setActiveCamera(cameraStart);
                resultPending = false;
                refreshLaneRender();
                adjustBallHeight();
                break;
            case 17:
                // Roll: the lane model is hidden, the lower spark tracks play and the pin deck
                // starts rolling. updatePhase settles and counts the pins after 1000 ms, or 10 ms
                // in fast mode.
                inputController.setEnabled(true);
                ballController.setVisible(false);
                setLaneHudVisible(false);
                setBallVisible(true);
                laneSlots[activeLane].laneModel.setVisible(false);
                sceneRenderer.play(fxSparksRightLow, true);
                sceneRenderer.play(fxSparksLeftLow, true);
                matchState.pinDeck.startRoll();
                break;
            case 18: {
                inputController.setEnabled(false);
                // Animation defaults to config entry 30. Outside mode 5 it depends on score, which
                // is 10 minus pinCount, minus the previous roll when this is not the first roll.
                int animation = laneConfigs[laneSlots[activeLane].characterIndex].values[30];
                if (matchState.mode == 5) {
                    if (matchState.pinDeck.pinState == matchState.fullPinState) {
                        gameContext.sendInput(3, false);
                    }
                } else {
                    int remaining;
                    int score = remaining = 10 - matchState.pinCount;
                    if (!matchState.firstRoll) {
                        score -= matchState.players[matchState.currentPlayer].rolls[matchState.players[matchState.currentPlayer].rollIndex - 1];
                    }
                    animation = laneConfigs[laneSlots[activeLane].characterIndex].values[30];
                    // Score 7 or more, or remaining exactly 10, chooses entry 31 and sends input
                    // 3; score 2 or less chooses entry 32. For example, first roll pinCount 1
                    // gives score 9 and entry 31, and a second roll with pinCount 6 after a roll
                    // of 3 gives score 1 and entry 32.
                    if (score < 7 && remaining != 10) {
                        if (score <= 2) {
                            animation = laneConfigs[laneSlots[activeLane].characterIndex].values[32];
                        }
                    } else {
                        animation = laneConfigs[laneSlots[activeLane].characterIndex].values[31];
                        gameContext.sendInput(3, false);
                    }
                }
                setBallVisible(false);
                if (matchState.mode == 5) {
                    if (matchState.pinDeck.pinState == matchState.fullPinState && matchState.pinCount != -1) {
                        matchState.pinDeck.applyPinState(matchState.pinDeck.pinState);
                    }
                    matchState.pinDeck.endRoll(true);
                } else {
                    matchState.pinDeck.endFrame(false, true);
                }
                ballController.setVisible(true);
                // Auto-play players keep ballController's current animation.
                if (!matchState.players[activeLane].autoPlay) {
                    ballController.setAnimation(animation);
                }
                // A strike-like pause is armed only for roll results 2 or 5 with pinCount 0, and
                // result 5 also sets skipNextFrame.
                if (matchState.players[activeLane].rollResult != 2 && matchState.players[activeLane].rollResult != 5 || matchState.pinCount != 0) {
                    strikeReady = false;
                    skipNextFrame = false;
                } else {
                    strikeReady = true;
                    if (matchState.players[activeLane].rollResult == 5) {
                        skipNextFrame = true;
                    }
                }
                matchState.setInputDelay(150);
                break;
            }
            case 19:
                inputController.setEnabled(true);
                ballController.setVisible(false);
                setLaneHudVisible(true);
                break;
            case 21:
                // When slot 0 is active in mode 4 or mode 1, this compares both players' totals at
                // their current frame. Slot 0 is kept on a lower total, or on a tie when
                // getLaneScore(0) is at least getLaneScore(1). Otherwise playerWon is set and
                // player 1 becomes current.
                if (activeLane == 0 && (matchState.mode == 4 || matchState.mode == 1)) {
                    int firstTotal = matchState.players[0].totals[matchState.players[0].frameIndex];
                    int secondTotal = matchState.players[1].totals[matchState.players[1].frameIndex];
                    if (firstTotal <= secondTotal && (firstTotal != secondTotal || getLaneScore(0) >= getLaneScore(1))) {
                        matchState.currentPlayer = 0;
                    } else {
                        matchState.playerWon = true;
                        // In mode 4 with two players, this updates the rival's record. The level
                        // goes up when matches reaches (level + 1) * 3, so level 0 rises at 3
                        // matches and level 1 at 6.
                        if (matchState.mode == 4 && matchState.playerCount > 1) {
                            gameContext.characterStats[rivalLane].matches++;
                            gameContext.characterStats[rivalLane].wins++;
                            gameContext.characterStats[rivalLane].totalScore += firstTotal;
                            if (firstTotal > gameContext.characterStats[rivalLane].bestScore) {
                                gameContext.characterStats[rivalLane].bestScore = (short) firstTotal;
                            }
                            if (gameContext.characterStats[rivalLane].matches == (gameContext.characterStats[rivalLane].level + 1) * 3) {
                                gameContext.characterStats[rivalLane].level++;
                            }
                        }
                        matchState.currentPlayer = 1;
                    }
                }
                setPhase(24);
                break;
            case 23:
            case 24:
                // Mode 4 with two players runs an announcer scene. All slots are released, and
                // slot 1's config gives entry 32 after a win or 30 otherwise.
                if (matchState.mode == 4 && matchState.playerCount > 1) {
                    switchLane(-1);
                    int lane = laneSlots[0].characterIndex;
                    int animation = laneConfigs[laneSlots[1].characterIndex].values[matchState.playerWon ? 32 : 30];
                    announcer.setAnimation(animation);
                    // The message id is a base (169 for phase 23, 199 after a win, 229 otherwise)
                    // plus an offset from the character's match count; the win case uses the count
                    // minus one.
                    if (phase == 23) {
                        announcer.say(169 + GameContext.messageOffset(lane, gameContext.characterStats[lane].matches));
                    } else if (matchState.playerWon) {
                        announcer.say(199 + GameContext.messageOffset(lane, gameContext.characterStats[lane].matches - 1));
                    } else {
                        announcer.say(229 + GameContext.messageOffset(lane, gameContext.characterStats[lane].matches));
                    }
                    setLaneHudVisible(false);
                    inputController.setEnabled(false);
                    // The announcer is shown only when GameCanvas2.suspended2 is false.
                    if (!GameCanvas2.suspended2) {
                        announcer.setVisible(true);
                    }
                    setActiveCamera(cameraAim);
                    setLaneFlipped(true);
                    setActiveCamera(cameraStart);
                    break;
                }
                // Mode 5 returns to the idle pose with ballController showing no animation; any
                // other mode ends the match.
                if (matchState.mode == 5) {
                    setActiveCamera(cameraStart);
                    refreshLaneRender();
                    ballController.setAnimation(-1);
                    ballController.setVisible(true);
                    break;
                }
                setActiveCamera(cameraStart);
                matchState.finishMatch();
                break;
            case 25: {
                // Places pinSet at the model's x, 2 units below the node found under the same id
                // as pinSet, and 4 reference-ball radii further along z. It then starts aimCamera
                // at MathUtil.aiPower on computer turns, or at 50 otherwise.
                float[] pinsetPosition = new float[4];
                float[] ballPosition = new float[4];
                float[] target = new float[4];
                laneSlots[activeLane].model.group.getTranslation(ballPosition);
                ((Node) world.find(516177007)).getTranslation(pinsetPosition);
                target[0] = ballPosition[0];
                target[1] = pinsetPosition[1] + -2.0f;
                target[2] = pinsetPosition[2] + matchState.track.referenceBall.radius * 4.0f;
                setBallZ(-matchState.currentBall.radius * 3.5f);
                pinSet.setPosition(target);
                setLaneBallVisible(activeLane, false);
                gameContext.forwardOverlayCommand(7000);
                gameContext.handleOverlayKey(163);
                aimCamera.setRunning(true);
                gameContext.sendInput(0, false);
                if (matchState.mode != 1 && activeLane != 0) {
                    aimCamera.setPosition(MathUtil.aiPower());
                } else {
                    aimCamera.setPosition(50.0f);
                }
                setLaneBallVisible(activeLane, false);
                gameContext.forwardOverlayCommand(7000);
                gameContext.handleOverlayKey(163);
                break;
            }
            default:
                break;
        }
        // Each phase entry steps the GameContext clock by one, lays the HUD out for the current
        // view size and updates the renderer with argument 0.
        GameContext.setTime(GameContext.currentTime() + 1);
        HudState.layout(GameCanvas2.viewWidth(), GameCanvas2.viewHeight(), matchState);
        sceneRenderer.update(0);
    }

    /**
     * Despite its name, this sets the active model's height to the lane anchor's y plus 2, starts
     * foulAnim, poses it at once with update(0) and shows the model.
     */
    public final void alignPinsetToBall() {
        float[] ballPosition = new float[4];
        float[] lanePosition = new float[4];
        ((Group) world.find(laneConfigs[laneSlots[activeLane].characterIndex].values[2])).getTranslation(lanePosition);
        laneSlots[activeLane].model.group.getTranslation(ballPosition);
        ballPosition[1] = lanePosition[1] + 2.0f;
        laneSlots[activeLane].model.group.setTranslation(ballPosition[0], ballPosition[1], ballPosition[2]);
        sceneRenderer.play(laneSlots[activeLane].foulAnim, true);
        sceneRenderer.update(0);
        setLaneBallVisible(activeLane, true);
    }

    /**
     * Must run before any other method, since it fills the static matchState, gameContext and
     * sceneRenderer. currentPhase -1 means no phase yet, and both slots start unloaded.
     */
    public final void init(GameContext context) {
        matchState = context;
        gameContext = GameContext.canvas;
        for (int i = 0; i < 4; i++) {
            laneConfigs[i] = new LaneConfig();
            // The configs get A, B, D and C in index order 0 to 3.
            if (i == 0) {
                laneConfigs[i].values = lanePresetA;
            }
            if (i == 1) {
                laneConfigs[i].values = lanePresetB;
            }
            if (i == 3) {
                laneConfigs[i].values = lanePresetC;
            }
            if (i == 2) {
                laneConfigs[i].values = lanePresetD;
            }
        }
        sceneRenderer = context.animations;
        currentPhase = -1;
        rivalLane = -1;
        for (int i2 = 0; i2 < 2; i2++) {
            laneSlots[i2] = new LaneSlot();
            laneSlots[i2].loaded = false;
        }
        laneInitializing = false;
    }

    /**
     * Rewinds before playing, so the idle track always restarts from its beginning.
     */
    private void refreshLaneRender() {
        sceneRenderer.rewind(laneSlots[activeLane].idleAnim);
        sceneRenderer.play(laneSlots[activeLane].idleAnim, false);
    }

    /**
     * In phase 4 or 23, idle is replayed whenever the wait runs out: first after the 650 ms set by
     * phase 3, then every 1500 ms. In stepping phases 5 and 6, idle is kept rewound and the timer
     * reset, so no replay lands mid-step.
     */
    public final void checkPhaseTimeout() {
        if (currentPhase != 4 && currentPhase != 23) {
            if (currentPhase == 5 || currentPhase == 6) {
                sceneRenderer.rewind(laneSlots[activeLane].idleAnim);
                shotTimerStart = GameContext.currentTime();
            }
        } else if (GameContext.currentTime() - shotTimerStart > phaseTimeout) {
            refreshLaneRender();
            phaseTimeout = 1500L;
            shotTimerStart = GameContext.currentTime();
        }
    }

    /**
     * Polled to drive the game forward, checked in priority order: lane building first, then a
     * pending phase request, then the foul timeout, then the per-phase timed steps. Each of the
     * first three returns as soon as it acts.
     */
    public final void updatePhase() {
        if (laneInitializing) {
            createLane(pendingLane, laneIndex);
            return;
        }
        if (requestedPhase != currentPhase) {
            setPhase(requestedPhase);
            return;
        }
        if (currentPhase == 13 && GameContext.currentTime() - phaseEnterTime > 2000) {
            // Foul timeout: pinCount -1 marks the roll, and the current player's rollIndex is
            // raised after endTurn and before nextTurn.
            matchState.pinCount = -1;
            matchState.endTurn();
            matchState.players[matchState.currentPlayer].rollIndex++;
            matchState.nextTurn();
            return;
        }
        if (currentPhase == 18) {
            // The strike pause shows ballController once 700 ms have passed. skipNextFrame is
            // cleared on the first poll in phase 18.
            if (GameContext.currentTime() - phaseEnterTime >= 700 && strikeReady) {
                ballController.setVisible(true);
            }
            if (skipNextFrame) {
                skipNextFrame = false;
            }
        } else if (currentPhase == 17) {
            if (GameContext.currentTime() - phaseEnterTime > (MathUtil.fastMode ? 10 : 1000)) {
                // The pin deck settles before counting. The count is copied to matchState only for
                // non-auto-play players, and in fast mode the deck's animation is skipped after
                // phase 18 is entered.
                matchState.pinDeck.settle();
                matchState.pinDeck.countPins();
                if (!matchState.players[matchState.currentPlayer].autoPlay) {
                    matchState.pinCount = matchState.pinDeck.pinCount;
                }
                setPhase(18);
                if (MathUtil.fastMode) {
                    matchState.pinDeck.skipAnimation();
                }
            }
        } else {
            // Computer turns outside mode 1 move on by time alone: 2000 ms in positioning leads to
            // phase 25, and 2000 ms more leads to phase 8.
            if (matchState.mode != 1 && activeLane > 0 && currentPhase == 4 && GameContext.currentTime() - phaseEnterTime > 2000) {
                setPhase(25);
                return;
            }
            if (matchState.mode != 1 && activeLane > 0 && currentPhase == 25 && GameContext.currentTime() - phaseEnterTime > 2000) {
                setPhase(8);
                return;
            }
            if (currentPhase == 1 && System.currentTimeMillis() - phaseStartMillis > 2000L) {
                setStatusText(StringTable.getString(335));
                phaseStartMillis = Long.MAX_VALUE;
            }
        }
    }

    /**
     * Builds or reuses all four config models and copies ball textures onto them. With z true they
     * sit at their config anchors and stay visible; with z false they use a shared fixed node and
     * are hidden.
     */
    public final void buildBallNodes(World world, boolean z) {
        for (int i = 0; i < 4; i++) {
            ballNodes[i] = createBallNode(i, world, z);
            copyBallAppearance(i);
        }
    }

    private SceneModel createBallNode(int ballIndex, World world, boolean flag) {
        // The anchor is the config's own node when visible, or a fixed shared node otherwise. An
        // existing model is not rebuilt, only moved with copyPosition, and its scale is reset only
        // in the visible case.
        int nodeId = flag ? laneConfigs[ballIndex].values[2] : 357463037;
        if (ballNodes[ballIndex] == null) {
            ballNodes[ballIndex] = new SceneModel(matchState, laneConfigs[ballIndex].values[0], world, nodeId);
        } else {
            ballNodes[ballIndex].copyPosition(world, laneConfigs[ballIndex].values[0]);
        }
        if (flag) {
            ballNodes[ballIndex].group.setScale(1.0f, 1.0f, 1.0f);
        }
        ballNodes[ballIndex].setVisible(flag);
        return ballNodes[ballIndex];
    }

    /**
     * Fills extraPinNodes, not ballFxNodes, with model id 4 + index. index comes from
     * selectLaneFrame, whose results 0 to 5 fit the six slots. A reused node is repositioned in
     * this.world, not in the world argument.
     */
    private SceneModel createBallFxNode(int index, World world) {
        if (extraPinNodes[index] == null) {
            extraPinNodes[index] = new SceneModel(matchState, 4 + index, world, 745822216, true);
        } else {
            extraPinNodes[index].copyPosition(this.world, 745822216);
        }
        return extraPinNodes[index];
    }

    // Loads the lane scene one step per call; the step counter lives in the canvas state machine.
    public final void createLane(int pendingLane, int index) {
        // The first call only arms the state machine and returns. If world and targetNode already
        // exist, building restarts at step 5 and the ten pins are reset. If only world exists, it
        // restarts at step 3. index -1 is replaced by selectLaneFrame's pick.
        DebugLog.enter("createLane");
        if (!laneInitializing) {
            laneInitializing = true;
            gameContext.stateMachine.start(10);
            if (world != null && targetNode != null) {
                gameContext.stateMachine.step = 5;
                for (int i = 0; i < 10; i++) {
                    matchState.pinDeck.pins[i].reset();
                }
            }
            if (world != null && targetNode == null) {
                gameContext.stateMachine.step = 3;
            }
            activeLane = 0;
            resultPending = false;
            this.pendingLane = pendingLane;
            if (index == -1) {
                index = selectLaneFrame(pendingLane);
            }
            this.laneIndex = index;
            DebugLog.exit();
            return;
        }
        try {
            // Every building call pauses 100 ms before its step.
            Thread.sleep(100L);
        } catch (Exception ignored) {
        }
        switch (gameContext.stateMachine.step) {
            case 0: {
                DebugLog.clear();
                // The world is the backdrop model's group, given a background with colour clearing
                // turned off.
                backdrop = new SceneModel(matchState, 1);
                world = (World) backdrop.group;
                Background background = new Background();
                background.setColorClearEnable(false);
                world.setBackground(background);
                break;
            }
            case 1:
                // laneRoot is created under pinSet's group, so it moves with the pin set.
                pinSet = new Object3D2(matchState, 2, world, 516177007, true);
                laneRoot = new SceneModel(matchState, 1006, pinSet.group, false);
                SceneModel.refreshShadow(world);
                SceneModel.addPlaceholders(world);
                leftCamera = new AnimatedPosition(matchState, 0);
                aimCamera = new AnimatedPosition(matchState, 1);
                messageBox = new HudPanel(matchState);
                inputController = new InputController(matchState);
                ballController = new BallController(matchState);
                break;
            case 2: {
                meterNode = new SceneModel(matchState, 3, world, laneConfigs[0].values[2]);
                powerMeterGroup = (Group) meterNode.group.find(nodeIdOf("PmeterTransform"));
                pm1Group = (Group) meterNode.group.find(nodeIdOf("D_pm1Transform"));
                powerBar = new AnimTrack(matchState, meterNode, nodeIdOf("pm_power"));
                initIndicator = new AnimTrack(matchState, meterNode, nodeIdOf("pm_init"));
                markIndicator = new AnimTrack(matchState, meterNode, nodeIdOf("pm_mark"));
                markIndicator2 = new AnimTrack(matchState, meterNode, nodeIdOf("pm_mark_2"));
                blinkIndicator = new AnimTrack(matchState, meterNode, nodeIdOf("pm_blink"));
                float[] translation = new float[4];
                // Raises this camera anchor by 0.5 before cameraBallView is built from the same
                // node.
                Group group = (Group) world.find(1002303230);
                group.getTranslation(translation);
                translation[1] += 0.5f;
                group.setTranslation(translation[0], translation[1], translation[2]);
                cameraAim = new CameraHolder(matchState, world, 844713584);
                cameraPinsetView = new CameraHolder(matchState, world, 730510549);
                cameraBallView = new CameraHolder(matchState, world, 1002303230);
                ballTrigger = new AnimTrack(matchState, meterNode, 497224808);
                secondaryEffect = new AnimTrack(matchState, meterNode, 714765241);
                tertiaryEffect = new AnimTrack(matchState, meterNode, 1045444725);
                cameraStart = new CameraHolder(matchState, world, 40559148);
                // Each side gets three spark tracks from source tracks 13, 14 and 15.
                // onButtonEvent chains the side's track 13 into its track 14; no reference is kept
                // to the floor-glow track.
                fxSparksRightUp = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_r"), 13, false);
                fxSparksRightMid = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_r"), 14, true);
                fxSparksRightLow = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_r"), 15, false);
                fxSparksLeftUp = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_l"), 13, false);
                fxSparksLeftMid = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_l"), 14, true);
                fxSparksLeftLow = new AnimTrack(matchState, pinSet, nodeIdOf("fx_sparks_l"), 15, false);
                new AnimTrack(matchState, pinSet, nodeIdOf("fx_floor_glow"), -1, true);
                break;
            }
            case 3: {
                // The target node's group is moved to the origin before its model is built.
                Group group = (Group) world.find(745822216);
                group.setTranslation(0.0f, 0.0f, 0.0f);
                targetNode = new SceneModel(matchState, 1005, world, 745822216);
                break;
            }
            case 4: {
                // The ten deck pins are copies of one template node, and the template itself is
                // then hidden.
                PinNode pinsRoot = new PinNode(matchState, 1004, world, nodeIdOf("D_all pinsTransform"));
                for (int i = 0; i < 10; i++) {
                    PinNode pin = new PinNode(matchState);
                    pin.copyFromInWorld(pinsRoot, world);
                    matchState.pinDeck.pins[i] = pin;
                    pinSetVisible[i] = true;
                }
                pinsRoot.setVisible(false);
                break;
            }
            case 5:
                // Frees the previous extra nodes and all four models before building the node for
                // index, so only one set is resident.
                releasePinNodes();
                for (int i = 0; i < 4; i++) {
                    destroyBallNode(i);
                }
                System.gc();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
                laneScene = createBallFxNode(index, world);
                break;
            case 6:
                // Slot 0 always takes the chosen character with a new score card. Slot 1 is filled
                // only with two or more players: by pickTargetPin in mode 4, or by rivalLane in
                // mode 1.
                laneSlots[0].characterIndex = pendingLane;
                if (laneSlots[0].scoreCard != null) {
                    laneSlots[0].scoreCard.dispose();
                    laneSlots[0].scoreCard = null;
                    System.gc();
                }
                laneSlots[0].scoreCard = new ScoreCard(matchState, 0);
                if (matchState.playerCount > 1) {
                    if (matchState.mode == 4) {
                        laneSlots[1].characterIndex = pickTargetPin(pendingLane);
                    }
                    if (matchState.mode == 1) {
                        laneSlots[1].characterIndex = rivalLane;
                    }
                    if (laneSlots[1].scoreCard != null) {
                        laneSlots[1].scoreCard.dispose();
                        laneSlots[1].scoreCard = null;
                        System.gc();
                    }
                    laneSlots[1].scoreCard = new ScoreCard(matchState, 1);
                }
                if (matchState.mode == 4) {
                }
                break;
            case 9:
                // Steps 7 and 8 do nothing but advance. Step 9 reports the load to the match
                // context.
                matchState.onLaneLoaded();
                break;
            case 10:
                // The final step clears laneInitializing and returns without advancing, so later
                // calls go back to the first-call branch.
                sceneRenderer.resetAnimations();
                gameContext.stateMachine.finish();
                laneInitializing = false;
                DebugLog.exit();
                return;
            default:
                break;
        }
        gameContext.stateMachine.advance();
        DebugLog.exit();
    }

    /**
     * Copies the image of texture 0 from the node named "ball" in ballFx onto target texture 0; it
     * does nothing when ballFx is null.
     */
    private static void copyBallTexture(SceneModel ballFx, Appearance targetAppearance) {
        if (ballFx != null) {
            Appearance fxAppearance = (Appearance) ballFx.group.find(nodeIdOf("ball"));
            Texture2D fxTexture = fxAppearance.getTexture(0);
            targetAppearance.getTexture(0).setImage(fxTexture.getImage());
        }
    }

    /**
     * Copies only when the model contains a node named "ball_new".
     */
    private void copyBallAppearance(int index) {
        Node node = (Node) ballNodes[index].group.find(nodeIdOf("ball_new"));
        if (node != null) {
            Appearance nodeAppearance = (Appearance) node.find(nodeIdOf("ball"));
            copyBallTexture(ballFxNodes[index], nodeAppearance);
        }
    }

    /**
     * Copies onto laneRoot's appearance with the config's entry 25, and only when laneRoot
     * contains node 329654416.
     */
    private void applyBallTexture(int index) {
        Node scene = (Node) laneRoot.group.find(329654416);
        if (scene != null) {
            Appearance laneAppearance = (Appearance) laneRoot.group.find(laneConfigs[index].values[25]);
            copyBallTexture(ballFxNodes[index], laneAppearance);
        }
    }

    /**
     * Points the slot at the shared laneRoot and the pin deck at its group. It shows only this
     * ball's texture, enables four sections, scales the lane and figure to the current ball, and
     * looks up the glow and spark groups under pinSet.
     */
    private void setupLaneView(int slot, int ballIndex) {
        SceneModel newLaneRoot = laneRoot;
        laneSlots[slot].laneModel = newLaneRoot;
        laneSlots[slot].laneGroup = newLaneRoot.group;
        matchState.pinDeck.laneGroup = laneRoot.group;
        boolean[] visibility = new boolean[8];
        // Of the eight flags, only the one at ballIndex is true; entries 4 to 7 stay false.
        for (int i = 0; i < 4; i++) {
            visibility[i] = i == ballIndex;
        }
        laneRoot.applyTextures(visibility);
        if (matchState.mode == 3 && matchState.pinDeck.laneGroup != null) {
            matchState.pinDeck.laneGroup.setRenderingEnable(false);
        }
        newLaneRoot.group.setRenderingEnable(false);
        newLaneRoot.group.setAlignment(null, 145, null, 144);
        Group section1 = (Group) newLaneRoot.group.find(329654416);
        if (section1 != null) {
            section1.setRenderingEnable(true);
        }
        Group section2 = (Group) newLaneRoot.group.find(411139405);
        if (section2 != null) {
            section2.setRenderingEnable(true);
        }
        Group section3 = (Group) newLaneRoot.group.find(651805727);
        if (section3 != null) {
            section3.setRenderingEnable(true);
        }
        Group section4 = (Group) newLaneRoot.group.find(362945591);
        if (section4 != null) {
            section4.setRenderingEnable(true);
        }
        if (ballFxNodes[ballIndex] != null) {
            laneSlots[slot].ballModel = ballFxNodes[ballIndex];
            copyBallAppearance(ballIndex);
            applyBallTexture(ballIndex);
        }
        newLaneRoot.group.find(411139405);
        newLaneRoot.group.find(329654416);
        newLaneRoot.group.find(875929390);
        if (laneSlots[slot].laneGroup != null) {
            laneSlots[slot].laneGroup.setRenderingEnable(false);
        }
        if (laneSlots[slot].figureGroup != null) {
            laneSlots[slot].figureGroup.setAlignment(null, 145, world, 148);
        }
        // The scale is the current ball's radius over the reference ball's; for example, radii
        // 0.12 and 0.10 give 1.2.
        float scale = matchState.currentBall.radius / matchState.track.referenceBall.radius;
        if (laneSlots[activeLane].figureGroup != null) {
            laneSlots[slot].figureGroup.setScale(scale, scale, scale);
        }
        laneSlots[slot].laneGroup.setScale(scale, scale, scale);
        glowNode = (Node) pinSet.group.find(887133536);
        floorGlowGroup = (Group) pinSet.group.find(nodeIdOf("floor_glow_2Transform"));
        sparksRightGroup = (Group) pinSet.group.find(nodeIdOf("sparks_rTransform"));
        sparksLeftGroup = (Group) pinSet.group.find(nodeIdOf("sparks_lTransform"));
        setBallZ(-matchState.currentBall.radius + 0.005f);
        if (glowNode != null) {
            glowNode.setScale(scale, scale, scale);
        }
        Node ballTransform = (Node) laneSlots[activeLane].laneGroup.find(nodeIdOf("BallTransform"));
        if (ballTransform != null) {
            ballTransform.setAlignment(null, 145, null, 144);
        }
    }

    /**
     * Builds the slot's model at its config anchor at scale 1 and finds its figure and pelvis
     * groups. All tracks are built from config entry 13, picked by index: 22 intro, 7 idle, 8
     * step, 11 pickup, 12 hold, 0 windup, 2 swing, 3 release and 4 foul. The alternate release
     * index comes from entry 16.
     */
    private void loadLaneSlot(int slot, int ballIndex) {
        System.gc();
        Runtime.getRuntime().freeMemory();
        SceneModel ballNode = createBallNode(ballIndex, world, true);
        if (ballNode != null) {
            ballNode.copyPosition(world, laneConfigs[ballIndex].values[2]);
            ballNode.group.setScale(1.0f, 1.0f, 1.0f);
            laneSlots[slot].model = ballNode;
            laneSlots[slot].figureGroup = (Group) ballNode.group.find(821176503);
            laneSlots[slot].pelvisGroup = (Group) ballNode.group.find(nodeIdOf("Player01_PelvisTransform"));
            ballNode.group.find(nodeIdOf("D_pm2Transform"));
            setupLaneView(slot, ballIndex);
            laneSlots[slot].introAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 22, true);
            new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 20);
            laneSlots[slot].idleAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 7, false);
            laneSlots[slot].stepAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 8, false, 2.0f);
            laneSlots[slot].pickupAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 11);
            laneSlots[slot].holdAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 12, true);
            laneSlots[slot].windupAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 0);
            new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 1);
            laneSlots[slot].swingAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 2);
            laneSlots[slot].releaseAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 3);
            laneSlots[slot].foulAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 4);
            laneSlots[slot].altReleaseAnim = new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], laneConfigs[ballIndex].values[16]);
            // Config 1 builds track 21 here; every other config builds track 6.
            if (ballIndex == 1) {
                new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 21, true);
            } else {
                new AnimTrack(matchState, laneSlots[slot].model, laneConfigs[ballIndex].values[13], 6, true);
            }
            // Marks the slot loaded before the shadow is updated from the pelvis group.
            laneSlots[slot].loaded = true;
            SceneModel.updateShadow(laneSlots[slot].pelvisGroup, world);
        }
    }

    /**
     * A nonzero offsetX is cleared first: the slot's model goes back to its anchor, drift is
     * zeroed and the meter is re-placed. Every slot is then released, so slot i is rebuilt from
     * scratch; with -1, nothing is reloaded.
     */
    private void switchLane(int i) {
        if (i != -1 && matchState.offsetX != 0.0f) {
            if (ballNodes[laneSlots[i].characterIndex] != null) {
                ballNodes[laneSlots[i].characterIndex].copyPosition(world, laneConfigs[laneSlots[i].characterIndex].values[2]);
            }
            matchState.offsetX = 0.0f;
            matchState.pinDeck.drift = 0.0f;
            updatePinsetTransform();
        }
        releaseAllLanes();
        if (i != -1 && !laneSlots[i].loaded) {
            loadLaneSlot(i, laneSlots[i].characterIndex);
        }
        SceneModel.sortByKind();
    }

    /**
     * Uses the holder's first child as the camera. If the lookup or cast throws, the trace is
     * printed, and neither the active camera nor cameraOverview changes.
     */
    private void setActiveCamera(CameraHolder holder) {
        try {
            Camera activeCamera = (Camera) holder.camera.getChild(0);
            world.setActiveCamera(activeCamera);
            cameraOverview = holder;
            adjustBallHeight();
            DebugLog.trackWorld(world);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * From phase 8 to 11, each call made while foulAnim plays lifts the model by another 0.05. In
     * phase 16 it publishes the pin set's world position for the HUD.
     */
    public final void adjustBallHeight() {
        switch (currentPhase) {
            case 8:
            case 9:
            case 10:
            case 11:
                if (laneSlots[activeLane].foulAnim.playing) {
                    float[] translation = new float[4];
                    laneSlots[activeLane].model.group.getTranslation(translation);
                    translation[1] += 0.05f;
                    laneSlots[activeLane].model.group.setTranslation(translation[0], translation[1], translation[2]);
                }
                break;
            case 16:
                if (HudState.followState == 1) {
                    Transform transform = new Transform();
                    // Transform.get fills a row-major 4x4, so entries 7 and 11 are the y and z
                    // translation. The HUD y is measured relative to the meter's y, and x is fixed
                    // at 0.495.
                    float[] transformData = new float[16];
                    pinSet.group.getCompositeTransform(transform);
                    transform.get(transformData);
                    float[] translation = new float[4];
                    meterNode.group.getTranslation(translation);
                    float[] hudPosition = {0.495f, transformData[7] - translation[1], transformData[11]};
                    HudState.setBallPosition(hudPosition);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void setLaneFlipped(boolean z) {
        // The 180 degree turn about z is applied only when the requested state differs from the
        // config's flag and the slot is loaded, so repeated calls do not stack turns.
        if (z != laneConfigs[laneSlots[activeLane].characterIndex].flipped && laneSlots[activeLane].loaded) {
            laneConfigs[laneSlots[activeLane].characterIndex].flipped = z;
            float[] rotation = new float[4];
            rotation[0] = 180.0f;
            rotation[1] = 0.0f;
            rotation[2] = 0.0f;
            rotation[3] = 1.0f;
            laneSlots[activeLane].model.group.preRotate(rotation[0], rotation[1], rotation[2], rotation[3]);
        }
    }

    /**
     * Places the meter at x = offsetX + aimOffset + lane anchor x, leaving y and z alone. Node
     * 433767318 is scaled by meterScale(true) and node 233279924 by meterScale(false).
     */
    public final void updatePinsetTransform() {
        float[] meterPosition = new float[4];
        float[] lanePosition = new float[4];
        ((Group) world.find(laneConfigs[laneSlots[activeLane].characterIndex].values[2])).getTranslation(lanePosition);
        meterNode.group.getTranslation(meterPosition);
        meterPosition[0] = matchState.offsetX + matchState.aimOffset() + lanePosition[0];
        meterNode.group.setTranslation(meterPosition[0], meterPosition[1], meterPosition[2]);
        float upperScale = matchState.meterScale(true);
        float lowerScale = matchState.meterScale(false);
        ((Node) meterNode.group.find(233279924)).setScale(lowerScale, lowerScale, lowerScale);
        ((Node) meterNode.group.find(433767318)).setScale(upperScale, upperScale, upperScale);
    }

    /**
     * Only moves during phases 4, 5 and 6; the meter is re-placed after each shift.
     */
    public final void moveBallX(float f) {
        if (currentPhase == 4 || currentPhase == 5 || currentPhase == 6) {
            SceneModel sceneModel = laneSlots[activeLane].model;
            float[] translation = new float[4];
            sceneModel.group.getTranslation(translation);
            translation[0] += f;
            sceneModel.group.setTranslation(translation[0], translation[1], translation[2]);
            updatePinsetTransform();
        }
    }

    private static void detachNode(SceneModel sceneModel) {
        Group group = sceneModel.group;
        // Removing the group from its parent is skipped when the group has no parent.
        Group parent = (Group) group.getParent();
        if (parent != null) {
            parent.getParent();
            parent.removeChild(group);
        }
    }

    /**
     * Releases the paired fx model, detaches the model from its parent and clears both entries,
     * then collects and pauses 100 ms; it does nothing when the slot is empty.
     */
    public final void destroyBallNode(int i) {
        if (ballNodes[i] != null) {
            if (ballFxNodes[i] != null) {
                ballFxNodes[i].release();
            }
            ballFxNodes[i] = null;
            ballNodes[i].setParentGroup(null, true);
            ballNodes[i] = null;
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    private void releaseLaneSlot(int slot) {
        if (!laneSlots[slot].loaded) {
            return;
        }
        System.gc();
        Runtime.getRuntime().freeMemory();
        // The 180 degree turn is undone so the next load starts unturned with the flag cleared.
        if (laneConfigs[laneSlots[slot].characterIndex].flipped) {
            laneConfigs[laneSlots[slot].characterIndex].flipped = false;
            laneSlots[slot].model.group.preRotate(180.0f, 0.0f, 0.0f, 1.0f);
        }
        if (laneSlots[slot].ballModel != null) {
            detachNode(laneSlots[slot].ballModel);
        }
        System.gc();
        laneSlots[slot].pelvisGroup = null;
        System.gc();
        System.gc();
        laneSlots[slot].extraAnim = null;
        laneSlots[slot].altReleaseAnim = null;
        laneSlots[slot].foulAnim = null;
        laneSlots[slot].releaseAnim = null;
        laneSlots[slot].swingAnim = null;
        laneSlots[slot].windupAnim = null;
        laneSlots[slot].holdAnim = null;
        laneSlots[slot].pickupAnim = null;
        laneSlots[slot].stepAnim = null;
        laneSlots[slot].idleAnim = null;
        laneSlots[slot].introAnim = null;
        System.gc();
        laneSlots[slot].ballModel = null;
        laneSlots[slot].laneGroup = null;
        laneSlots[slot].laneModel = null;
        System.gc();
        laneSlots[slot].figureGroup = null;
        System.gc();
        laneSlots[slot].model = null;
        System.gc();
        laneSlots[slot].loaded = false;
        System.gc();
        // The slot's model is one of ballNodes, found by its character index, so it is destroyed
        // last.
        destroyBallNode(laneSlots[slot].characterIndex);
    }

    /**
     * Stops pins, animations, HUD and announcer, ends any state machine run, then frees lanes and
     * extra nodes. Phases go back to -1 and laneInitializing is cleared, so createLane's next call
     * starts over.
     */
    public final void resetGame() {
        matchState.pinDeck.reset();
        sceneRenderer.stopAll(false);
        HudState.reset();
        ballController.setVisible(false);
        announcer.say(-1);
        gameContext.stateMachine.finish();
        releaseAllLanes();
        releasePinNodes();
        for (int i = 0; i < 2; i++) {
            laneSlots[i].figureGroup = null;
            laneSlots[i].laneGroup = null;
            laneSlots[i].pelvisGroup = null;
            laneSlots[i].loaded = false;
        }
        currentPhase = -1;
        requestedPhase = -1;
        laneInitializing = false;
    }

    private void releasePinNodes() {
        System.gc();
        for (int i = 0; i < 6; i++) {
            if (extraPinNodes[i] != null) {
                extraPinNodes[i].setParentGroup(null, true);
                extraPinNodes[i] = null;
                System.gc();
            }
        }
        laneScene = null;
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (Exception ignored) {
        }
    }

    private void releaseAllLanes() {
        // Releases slots from the highest player index down to 0.
        for (int i = matchState.playerCount - 1; i >= 0; i--) {
            releaseLaneSlot(i);
        }
    }

    public final void setNodeRendering(int i, boolean z) {
        // Acts only while the active slot has a lane group, that is, while it is loaded.
        if (laneSlots[activeLane] != null && laneSlots[activeLane].laneGroup != null) {
            Group group = (Group) pinSet.group.find(i);
            if (group != null) {
                group.setRenderingEnable(z);
            }
        }
    }

    public final void setGlowVisible(boolean z) {
        if (glowNode != null) {
            glowNode.setRenderingEnable(z);
        }
    }

    /**
     * The pin set and lane group follow z, and the figure takes the opposite state.
     */
    public final void setBallVisible(boolean z) {
        pinSet.setVisible(z);
        if (laneSlots[activeLane].loaded) {
            laneSlots[activeLane].laneGroup.setRenderingEnable(z);
            if (laneSlots[activeLane].figureGroup != null) {
                laneSlots[activeLane].figureGroup.setRenderingEnable(!z);
            }
        }
    }

    public final void setLaneBallVisible(int i, boolean z) {
        // Hides all four models first, so at most the chosen slot's model stays shown.
        for (int i2 = 0; i2 < 4; i2++) {
            if (ballNodes[i2] != null) {
                ballNodes[i2].setVisible(false);
            }
        }
        if (laneSlots[i].loaded) {
            laneSlots[i].model.setVisible(z);
        }
    }

    public final void setLaneSparks(int i, boolean z, boolean z2) {
        if (laneSlots[i].loaded) {
            // The first texture flag is always on; the other two come from the arguments.
            boolean[] visibility = {true, z, z2};
            laneSlots[i].model.applyTextures(visibility);
        }
    }

    public final void setBallNodeEnabled(int index, boolean z) {
        // Hides all four models, then sets only the chosen one.
        for (int i = 0; i < 4; i++) {
            if (ballNodes[i] != null) {
                ballNodes[i].setVisible(false);
            }
        }
        if (ballNodes[index] != null) {
            ballNodes[index].setVisible(z);
        }
    }

    public final void setScoreboardEnabled(boolean z) {
        Group group = (Group) world.find(527637927);
        if (group != null) {
            group.setRenderingEnable(z);
        }
    }

    public final void setMeterVisible(boolean z) {
        if (meterNode != null) {
            ((Node) meterNode.group.find(433767318)).setRenderingEnable(z);
            ((Node) meterNode.group.find(233279924)).setRenderingEnable(z);
        }
    }

    private void setPinIndicator(boolean z) {
        ((Node) powerMeterGroup.find(811119510)).setRenderingEnable(z);
    }

    /**
     * Turns off the entry-21 node of all four configs and then re-enables only the active slot's.
     * Node 968190686 is always left off.
     */
    private void setFloorGlow(boolean z) {
        for (int i = 0; i < 4; i++) {
            ((Node) powerMeterGroup.find(laneConfigs[i].values[21])).setRenderingEnable(false);
        }
        ((Node) powerMeterGroup.find(laneConfigs[laneSlots[activeLane].characterIndex].values[21])).setRenderingEnable(z);
        ((Node) powerMeterGroup.find(968190686)).setRenderingEnable(false);
    }

    private void setLaneHudVisible(boolean z) {
        // Mode 2 in phase 23 affects only slot 0's card.
        if (matchState.mode == 2 && currentPhase == 23) {
            if (laneSlots[0].scoreCard != null) {
                laneSlots[0].scoreCard.setVisible(z);
            }
            return;
        }
        int maxFrameIndex = 0;
        for (int i = 0; i < matchState.playerCount; i++) {
            if (laneSlots[i].scoreCard != null) {
                laneSlots[i].scoreCard.setVisible(z);
            }
            // When shown, every card displays up to the largest frameCount among the players; for
            // example, counts 3 and 5 give 5.
            if (maxFrameIndex < matchState.players[i].frameCount) {
                maxFrameIndex = matchState.players[i].frameCount;
            }
        }
        if (z) {
            for (int i = 0; i < matchState.playerCount; i++) {
                if (laneSlots[i].scoreCard != null) {
                    laneSlots[i].scoreCard.showFrames(maxFrameIndex);
                }
            }
        }
    }

    public final void setLaneFrame(int frameIndex) {
        for (int i = 0; i < matchState.playerCount; i++) {
            if (laneSlots[i].scoreCard != null) {
                laneSlots[i].scoreCard.setFrame(frameIndex);
            }
        }
    }

    /**
     * Turns a node name into the id passed to find, using NameHash.
     */
    public static int nodeIdOf(String str) {
        return NameHash.hash(str);
    }

    /**
     * Maps a character's match count to a stage index from 0 to 5. Counts 0 to 11 use laneOrder
     * columns or the fixed stages 4 and 5, and any higher count gives 0. For example, laneIndex 2
     * with 3 matches gives laneOrder[2][1] = 0.
     */
    public static int selectLaneFrame(int laneIndex) {
        int laneSelect = 0;
        switch (gameContext.characterStats[laneIndex].matches) {
            case 0:
            case 4:
                laneSelect = laneOrder[laneIndex][2];
                break;
            case 1:
            case 6:
                laneSelect = laneOrder[laneIndex][3];
                break;
            case 2:
            case 3:
                laneSelect = laneOrder[laneIndex][1];
                break;
            case 5:
            case 8:
                laneSelect = 4;
                break;
            case 7:
                laneSelect = laneOrder[laneIndex][0];
                break;
            case 9:
            case 10:
            case 11:
                laneSelect = 5;
                break;
            default:
                break;
        }
        return laneSelect;
    }

    public final int pickTargetPin(int laneIndex) {
        int targetPin = 0;
        // Mode 4 follows a fixed schedule by match count; for example, laneIndex 0 with 2 matches
        // gives laneOrder[0][3] = 3. Mode 1 returns rivalLane.
        if (matchState.mode == 4) {
            switch (gameContext.characterStats[laneIndex].matches) {
                case 0:
                case 5:
                case 7:
                case 10:
                    targetPin = laneOrder[laneIndex][2];
                    break;
                case 1:
                case 3:
                case 8:
                case 9:
                    targetPin = laneOrder[laneIndex][1];
                    break;
                case 2:
                case 4:
                case 6:
                case 11:
                    targetPin = laneOrder[laneIndex][3];
                    break;
                default:
                    break;
            }
        } else if (matchState.mode == 1) {
            targetPin = rivalLane;
        } else if ((targetPin = GameContext.currentTime() % 3) >= laneIndex) {
            targetPin++;
        }
        return targetPin;
    }

    public final int getLaneScore(int laneIndex) {
        // Total time spent aiming and powering; phase 21 uses it to break a tie.
        return laneSlots[laneIndex].powerTime + laneSlots[laneIndex].aimTime;
    }

    public final String getLaneName(int laneIndex) {
        return laneSlots[laneIndex].name;
    }

    public final int getLeftLaneIndex() {
        return laneSlots[0].characterIndex;
    }

    public final int getRightLaneIndex() {
        return laneSlots[1].characterIndex;
    }

    private void setBallZ(float newZ) {
        // Does nothing until setupLaneView has found glowNode; only z is changed.
        if (glowNode == null) {
            return;
        }
        float[] translation = new float[4];
        glowNode.getTranslation(translation);
        glowNode.setTranslation(translation[0], translation[1], newZ);
    }

    /**
     * Stops a computer's swing on its own. While phases 8 to 11 run and the swing has started,
     * elapsed swing time is scaled to 0 to 1500 and mapped onto the track range. Once it passes
     * aiMeter on a computer turn outside mode 1 without cpuSuccess, phase 11 is requested.
     */
    public final void checkAutoAdvance() {
        if (laneInitializing) {
            return;
        }
        if (currentPhase != 8 && currentPhase != 9 && currentPhase != 10 && currentPhase != 11) {
            return;
        }
        if (phaseStartTime > 0) {
            int elapsed = (GameContext.currentTime() - phaseStartTime) * 1500 / laneSlots[activeLane].swingAnim.duration;
            // For example, start 0, end 100, a 2000 ms swing and 1000 ms elapsed give 750, which
            // maps to 50; with aiMeter 40 this requests phase 11.
            if (activeLane > 0 && matchState.mode != 1
                    && matchState.track.start + (matchState.track.end - matchState.track.start) * elapsed / 1500.0f > MathUtil.aiMeter()
                    && !matchState.cpuSuccess) {
                requestedPhase = 11;
            }
        }
    }
}
