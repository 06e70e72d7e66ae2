/*
 * Wraps an M3G AnimationController, found by user ID in a model's scene graph, together with its
 * timing. Timing comes either from the controller's own active interval (animIndex -1) or from the
 * tables indexed by animIndex. Construction parks the controller at weight 0. Playback fields such
 * as active, startTick and reversed are public for other code to drive, and setDirection keeps the
 * sign of speed in step with playingForward.
 */
package unnamed;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Object3D;

public final class Animation extends BaseNode {
    /**
     * frameLengths, startFrames and animNames are parallel tables of 32 entries each, so animIndex
     * must be below 32.
     */
    public static final int[] frameLengths = {967, 1800, 933, 299, 1033, 7067, 2467, 1667, 600, 733,
                                               133, 667, 1000, 533, 600, 533, 267, 467, 267, 356, 10,
                                               1800, 11000, 6067, 8066, 6267, 7867, 1000, 4500, 134,
                                               134, 134};
    private static final int[] startFrames = {0, 28200, 967, 1900, 1900, 6266, 14667, 21333, 24667, 33267,
                                               1800, 19000, 38333, 0, 533, 1133, 0, 267, 733, 0, 21333,
                                               14667, 43333, 4667, 5066, 5066, 5066, 0, 4587, 0, 134, 268};
    private static final String[] animNames = {"ANIM_BOWLER_THROW_START", "ANIM_BOWLER_THROW_RETURN",
                                                "ANIM_BOWLER_THROW_POWER", "ANIM_NORMAL_THROW",
                                                "ANIM_FAULT_THROW", "ANIM_SPECIAL_THROW",
                                                "ANIM_BOWLER_IDLE_MENU", "ANIM_BOWLER_IDLE",
                                                "ANIM_BOWLER_STEP_LEFT", "ANIM_SPECIAL_THROW_MIDDLE",
                                                "ANIM_SPECIAL_THROW_START", "ANIM_BOWLER_IDLE_TO_POWER",
                                                "ANIM_BOWLER_IDLE_POWER", "ANIM_FX_SPARKS_START",
                                                "ANIM_FX_SPARKS", "ANIM_FX_SPARKS_END",
                                                "ANIM_FX_BLUR_START", "ANIM_FX_BLUR", "ANIM_FX_BLUR_END",
                                                "ANIM_BALL_CENTER", "ANIM_BOWLER_IDLE_START",
                                                "ANIM_KITTY_IDLE_MENU", "ANIM_DAZZL_IDLE_SELECT",
                                                "ANIM_KITTI_SPECIAL_THROW", "ANIM_BODGER_SPECIAL_THROW",
                                                "ANIM_LILZEE_SPECIAL_THROW", "ANIM_SOLID_SPECIAL_THROW",
                                                "ANIM_HEADGLOW_1", "ANIM_STREAK_SPECIAL_THROW",
                                                "ANIM_SETUP_BALL_NORMAL", "ANIM_SETUP_BALL_GIFT",
                                                "ANIM_SETUP_BALL_GOLD"};

    public AnimationController controller;
    public int durationTicks;
    private float activeLength;
    public boolean active;
    public int startTick;
    public int startFrame;
    public float speed;
    public boolean reversed;
    public boolean playingForward;
    public boolean missing;

    /**
     * Failures, such as a missing ID with index -1 or a found object that is not an
     * AnimationController, are caught and printed, leaving the remaining fields at their defaults.
     */
    private void initAnimation(Game game, ModelSprite model, int controllerID, int animIndex, boolean reversed, float speed) {
        this.missing = false;

        try {
            Object3D obj = model.group.find(controllerID);
            this.controller = (AnimationController) obj;

            if (animIndex == -1) {
                this.startFrame = 0;
                // Duration is the active interval divided by speed: an interval of 0 to 2000 at
                // speed 2 gives 1000 ticks.
                this.activeLength = (float) this.controller.getActiveIntervalEnd() - this.controller.getActiveIntervalStart();
                this.durationTicks = (int) (this.activeLength / speed);
            } else {
                this.startFrame = startFrames[animIndex];
                this.durationTicks = frameLengths[animIndex];
                // Here the table fixes the duration and activeLength is derived from it: 1800 at
                // speed 0.5 gives 900.
                this.activeLength = (float) this.durationTicks * speed;
                // A missing controller is tolerated for table animations; missing records it so
                // the controller is never touched.
                if (obj == null) {
                    this.missing = true;

                    if (reversed) {
                        // For a reversed missing animation the duration is cut by 550 and doubled:
                        // index 0, 967, becomes 834.
                        this.durationTicks -= 550;
                        this.durationTicks <<= 1;
                    }
                }
            }

            this.speed = speed;
            // A speed of 0 counts as not forward.
            this.playingForward = speed > 0F;

            if (!this.missing) {
                // Equal start and end make the M3G controller active at all times, and weight 0
                // keeps it from contributing to the animated values.
                this.controller.setActiveInterval(0, 0);
                this.controller.setWeight(0F);
            }

            this.reversed = reversed;
        } catch (Exception e) {
            new StringBuffer().append("cannot create animation ").append(controllerID).append(":").toString();
            e.printStackTrace();
        }
    }

    public Animation(Game game, ModelSprite model, int controllerID, int animIndex, boolean reversed, float speed) {
        super(game);
        new String();
        initAnimation(game, model, controllerID, animIndex, reversed, speed);
    }

    public Animation(Game game, ModelSprite model, int controllerID, int animIndex, boolean reversed) {
        super(game);
        new String();
        initAnimation(game, model, controllerID, animIndex, reversed, 1F);
    }

    /**
     * Defaults to not reversed at speed 1.
     */
    public Animation(Game game, ModelSprite model, int controllerID, int animIndex) {
        super(game);
        new String();
        initAnimation(game, model, controllerID, animIndex, false, 1F);
    }

    /**
     * Uses the controller's whole active interval at speed 1.
     */
    public Animation(Game game, ModelSprite model, int controllerID) {
        super(game);
        new String();
        initAnimation(game, model, controllerID, -1, false, 1F);
    }

    public final void setDirection(boolean forward) {
        if (this.playingForward != forward) {
            // Negates speed only on an actual change of direction, so 1.5 forward becomes -1.5 and
            // a second setDirection(false) leaves it there.
            this.speed = -this.speed;
        }
        this.playingForward = forward;
    }
}
