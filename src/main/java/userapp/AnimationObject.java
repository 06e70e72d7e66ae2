/*
 * Wraps one M3G AnimationController, found by user ID in a node's scene object, and keeps the
 * timing the game needs to play it: a duration in game time, a speed, a direction, a loop flag and
 * the game and controller start times. Construction looks up the controller and either reads its
 * active interval or takes offset, length and name from three parallel tables indexed by animation
 * number. It then zeroes the controller's interval and weight, so the controller contributes
 * nothing while its weight stays zero. When a table entry has no controller, the object is marked
 * integer and its timing lives only in these fields.
 */
package userapp;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Object3D;

import vallevel.Debug;

/** Controls timing of an animation held by an AnimationController. */
class AnimationObject extends GameObject
{
    /**
     * Length of each numbered animation, in the same units as ANIMATION_STARTS. This table,
     * ANIMATION_STARTS and ANIMATION_NAMES each have 32 entries and must stay in the same order,
     * because build reads all three at one index.
     */
    public static final int[] ANIMATION_LENS = {967,          // ANIM_BOWLER_THROW_START = 0,
                                         1800,                // ANIM_BOWLER_THROW_RETURN,
                                         933,                 // ANIM_BOWLER_THROW_POWER,
                                         299,                 // ANIM_NORMAL_THROW,
                                         1033,                // ANIM_FAULT_THROW,
                                         7067,                // ANIM_SPECIAL_THROW,
                                         2467,                // ANIM_BOWLER_IDLE_MENU,
                                         1667,                // ANIM_BOWLER_IDLE,
                                         600,                 // ANIM_BOWLER_STEP_LEFT,
                                         733,                 // ANIM_SPECIAL_THROW_MIDDLE,
                                         133,                 // ANIM_SPECIAL_THROW_START,
                                         667,                 // ANIM_BOWLER_IDLE_TO_POWER,
                                         1000,                // ANIM_BOWLER_IDLE_POWER,

                                         533,                 // ANIM_FX_SPARKS_START
                                         600,                 // ANIM_FX_SPARKS
                                         533,                 // ANIM_FX_SPARKS_END
                                         267,                 // ANIM_FX_BLUR_START
                                         467,                 // ANIM_FX_BLUR
                                         267,                 // ANIM_FX_BLUR_END
                                         356,                 // ANIM_BALL_CENTER
                                         10,                  // ANIM_BOWLER_IDLE_START

                                         1800,                // ANIM_KITTY_IDLE_MENU
                                         22000,               // ANIM_DAZZL_IDLE_SELECT
                                         6067,                // ANIM_KITTI_SPECIAL_THROW
                                         8066,                // ANIM_BODGER_SPECIAL_THROW
                                         6267,                // ANIM_LILZEE_SPECIAL_THROW
                                         7867,                // ANIM_SOLID_SPECIAL_THROW
                                         1000,                // ANIM_HEADGLOW_1
                                         4500,                // ANIM_STREAK_SPECIAL_THROW

                                         134,                 // ANIM_SETUP_BALL_NORMAL
                                         134,                 // ANIM_SETUP_BALL_GIFT
                                         134};                // ANIM_SETUP_BALL_GOLD



    /**
     * Offset of each animation within its controller's timeline, copied to animStartTime; for
     * example index 1 starts at 28200 and runs for 1800, so it ends at 30000.
     */
    private static final int ANIMATION_STARTS[] = {0,                    // ANIM_BOWLER_THROW_START = 0,
                                                   28200,                // ANIM_BOWLER_THROW_RETURN
                                                   967,                  // ANIM_BOWLER_THROW_POWER,
                                                   1900,                 // ANIM_NORMAL_THROW,
                                                   1900,                 // ANIM_FAULT_THROW,
                                                   6266,                 // ANIM_SPECIAL_THROW,
                                                   14667,                // ANIM_BOWLER_IDLE_MENU,
                                                   21333,                // ANIM_BOWLER_IDLE,
                                                   24667,                // ANIM_BOWLER_STEP_LEFT,
                                                   33267,                // ANIM_SPECIAL_THROW_MIDDLE,
                                                   1800,                 // ANIM_SPECIAL_THROW_START,
                                                   19000,                // ANIM_BOWLER_IDLE_TO_POWER,
                                                   38333,                // ANIM_BOWLER_IDLE_POWER,

                                                   0,                    // ANIM_FX_SPARKS_START
                                                   533,                  // ANIM_FX_SPARKS
                                                   1133,                 // ANIM_FX_SPARKS_END
                                                   0,                    // ANIM_FX_BLUR_START
                                                   267,                  // ANIM_FX_BLUR
                                                   733,                  // ANIM_FX_BLUR_END
                                                   0,                    // ANIM_BALL_CENTER
                                                   21333,                // ANIM_BOWLER_IDLE_START

                                                   14667,                // ANIM_KITTY_IDLE_MENU
                                                   43333,                // ANIM_DAZZL_IDLE_SELECT
                                                   4667,                 // ANIM_KITTI_SPECIAL_THROW
                                                   5066,                 // ANIM_BODGER_SPECIAL_THROW
                                                   5066,                 // ANIM_LILZEE_SPECIAL_THROW
                                                   5066,                 // ANIM_SOLID_SPECIAL_THROW
                                                   0,                    // ANIM_HEADGLOW_1
                                                   4587,                 // ANIM_STREAK_SPECIAL_THROW

                                                   0,                    // ANIM_SETUP_BALL_NORMAL
                                                   134,                  // ANIM_SETUP_BALL_GIFT
                                                   268};                 // ANIM_SETUP_BALL_GOLD



    /**
     * Text copied to debugName for the entry at the same index; only getName reads it here.
     */
    private static final String[] ANIMATION_NAMES =
    {
        "ANIM_BOWLER_THROW_START",
        "ANIM_BOWLER_THROW_RETURN",
        "ANIM_BOWLER_THROW_POWER",
        "ANIM_NORMAL_THROW",
        "ANIM_FAULT_THROW",
        "ANIM_SPECIAL_THROW",
        "ANIM_BOWLER_IDLE_MENU",
        "ANIM_BOWLER_IDLE",
        "ANIM_BOWLER_STEP_LEFT",
        "ANIM_SPECIAL_THROW_MIDDLE",
        "ANIM_SPECIAL_THROW_START",
        "ANIM_BOWLER_IDLE_TO_POWER",
        "ANIM_BOWLER_IDLE_POWER",
        "ANIM_FX_SPARKS_START",
        "ANIM_FX_SPARKS",
        "ANIM_FX_SPARKS_END",
        "ANIM_FX_BLUR_START",
        "ANIM_FX_BLUR",
        "ANIM_FX_BLUR_END",
        "ANIM_BALL_CENTER",
        "ANIM_BOWLER_IDLE_START",

        "ANIM_KITTY_IDLE_MENU",
        "ANIM_DAZZL_IDLE_SELECT",
        "ANIM_KITTI_SPECIAL_THROW",
        "ANIM_BODGER_SPECIAL_THROW",
        "ANIM_LILZEE_SPECIAL_THROW",
        "ANIM_SOLID_SPECIAL_THROW",
        "ANIM_HEADGLOW_1",
        "ANIM_STREAK_SPECIAL_THROW",

        "ANIM_SETUP_BALL_NORMAL",
        "ANIM_SETUP_BALL_GIFT",
        "ANIM_SETUP_BALL_GOLD",
    };


    /** Handle for native animation object */
    private AnimationController animationController;
    /**
     * Equals realDuration / speed whenever build or SetSpeed sets it, but setDuration can
     * overwrite it with any value.
     */
    private int duration; // constant lenghth of animation, for code to read
    /**
     * Length in controller time: the active interval on the index -1 path, or the table length
     * times speed otherwise; SetSpeed divides it by speed to refresh duration.
     */
    private float realDuration; // related to duration by speed
    private boolean isPlaying;
    private int startTime; // game time
    private int animStartTime; // time in animation controller
    private float speed;
    private boolean looped;
    private boolean forward;
    private boolean integer;  // no animation controller was found; timing is handled by code only
    private String debugName = new String();


    /**
     * Shared by all constructors. Any exception inside, including a ClassCastException when the
     * found object is not an AnimationController, is traced and swallowed, so the object still
     * exists with only the fields set before the failure.
     */
    private void build(Game game, NodeObject object, int animType, int index, boolean loop, float speed)
    {
        integer = false;
        try
        {
            // Object3D.find returns the object whose user ID equals animType, or null if no object
            // has it.
            Object3D obj = object.getSwerveObject().find(animType);
            animationController = (AnimationController)obj;

            // Index -1 selects the interval-based path, which needs a controller; if none is
            // found, the next calls throw NullPointerException and the catch leaves speed at 0 and
            // forward and looped false.
            if (index == -1)
            {
                // old way
                animStartTime = 0;
                realDuration = (float)animationController.getActiveIntervalEnd() - animationController.getActiveIntervalStart();
                // Example: an interval of 1000 at speed 2 gives realDuration 1000 and duration
                // 500.
                duration = (int)(realDuration / speed);
            }
            else
            {
                animStartTime = ANIMATION_STARTS[index];
                duration = ANIMATION_LENS[index];
                debugName = ANIMATION_NAMES[index];
                // On this path duration comes from the table and realDuration is derived from it,
                // the reverse of the interval path; 967 at speed 2 gives realDuration 1934.
                realDuration = duration * speed;
                // A table entry without a controller switches the object to code-only timing
                // instead of failing.
                if (obj == null)
                {
                    integer = true;
                    // A looped code-only animation gets a recomputed duration: 1800 becomes (1800
                    // - 550) * 2 = 2500. Table entries under 550, such as 467, give a negative
                    // result (-166).
                    if (loop)
                        duration = (duration - 550) * 2;
                }
            }

            this.speed = speed;
            // Direction comes only from the sign of speed, so a speed of 0 counts as backward.
            forward = (speed > 0.0f);

            // Skipped for code-only objects, because animationController is null there and these
            // calls would throw.
            if (!integer)
            {
                // set the playback interval
                animationController.setActiveInterval(0, 0);
                // and disable this animation
                animationController.setWeight(0.0f);
             }

            // Set last, so if any earlier step throws, looped keeps its default of false.
            looped = loop;

        }
        catch(Exception e)
        {
            Debug.TRACE("cannot create animation " + animType + ":");
            e.printStackTrace();
        }
    }

    public AnimationObject (Game game, NodeObject object, int animType, int index, boolean loop, float speed)
    {
        super(game);

        build(game, object, animType, index, loop, speed);
    }


    public AnimationObject (Game game, NodeObject object, int animType, int index, boolean loop)
    {
        super(game);

        build(game, object, animType, index, loop, 1.0f);
    }


    public AnimationObject (Game game, NodeObject object, int animType, int index)
    {
        super(game);

        build(game, object, animType, index, false, 1.0f);
    }


    /**
     * Uses index -1, so duration comes from the controller's active interval, with no looping and
     * speed 1.0.
     */
    public AnimationObject(Game game, NodeObject object, int animType)
    {
        super(game);

        build(game, object, animType, -1, false, 1.0f);
    }



    /**
     * Get AnimationController object
     * @return The AnimationController object
     */
    public AnimationController getSwerveObject()
    {
        return animationController;
    }

    /** Game time at which the animation started. */
    public void SetStartTime(int time)
    {
        startTime = time;
    }

    public int GetStartTime()
    {
        return startTime;
    }

    public int GetAnimStartTime()
    {
        return animStartTime;
    }

    public boolean isPlaying()
    {
        return isPlaying;
    }

    public void SetPlaying(boolean isplaying)
    {
        isPlaying = isplaying;
    }


    /**
     * Leaves realDuration unchanged, so a later SetSpeed replaces this value with realDuration /
     * speed.
     */
    public void setDuration( int time)
    {
        duration = time;
    }


    public int GetDuration()
    {
        return duration;
    }

    public float GetSpeed()
    {
        return speed;
    }

    /**
     * Recomputes duration: realDuration 1934 at speed 1 gives 1934. A positive realDuration at
     * speed 0 gives +Infinity, which the int cast turns into Integer.MAX_VALUE, and 0 / 0 gives
     * NaN, which becomes 0. The forward flag is not updated here.
     */
    public void SetSpeed(float _speed)
    {
        speed = _speed;
        duration = (int)(realDuration / speed);
    }

    public boolean IsLooped()
    {
        return looped;
    }

    public boolean isForward()
    {
        return forward;
    }

    /**
     * Flips the sign of speed only when the direction changes, so repeated calls with the same
     * value do nothing; duration keeps its value because only the sign changes.
     */
    public void SetForward( boolean _forward)
    {
        if (forward != _forward)
            speed = -speed;
        forward = _forward;
    }

    public void setName(String name)
    {
        debugName = name;
    }

    public String getName()
    {
        return debugName;
    }

    /**
     * True when build found no controller for a table entry; getSwerveObject then returns null.
     */
    public boolean isInteger()
    {
        return integer;
    }
};
