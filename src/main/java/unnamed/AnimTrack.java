/*
 * Wraps one M3G AnimationController, found by user ID in a scene group, with the timing an
 * AnimationPlayer needs to start, loop and end it. A clip takes its length from the controller's
 * active interval, or, given a table index, takes its start position and length from the parallel
 * tables below. When no controller is found for a table clip, the track is flagged as missing and
 * its timing drives a scroll effect instead. Direction is kept as the sign of speed, which
 * setForward flips.
 */
package unnamed;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Object3D;

public final class AnimTrack extends Actor {

	/**
	 * Clip lengths in milliseconds; each entry pairs with the startTimes and aniNames entries at
	 * the same index.
	 */
	public static final int[] durations = {
		967,
		1800,
		933,
		299,
		1033,
		7067,
		2467,
		1667,
		600,
		733,
		133,
		667,
		1000,
		533,
		600,
		533,
		267,
		467,
		267,
		356,
		10,
		1800,
		11000,
		6067,
		8066,
		6267,
		7867,
		1000,
		4500,
		134,
		134,
		134
	};

	/**
	 * Sequence-time position where each clip begins, copied into position when init gets a table
	 * index.
	 */
	private static final int[] startTimes = {
		0, 28200, 967, 1900, 1900, 6266, 14667, 21333, 24667, 33267, 1800, 19000, 38333, 0, 533, 1133, 0, 267, 733, 0, 21333, 14667, 43333, 4667, 5066, 5066, 5066, 0, 4587, 0, 134, 268
	};

	private static final String[] aniNames = new String[]{
		"ANIM_BOWLER_THROW_START", "ANIM_BOWLER_THROW_RETURN", "ANIM_BOWLER_THROW_POWER", "ANIM_NORMAL_THROW", "ANIM_FAULT_THROW", "ANIM_SPECIAL_THROW", "ANIM_BOWLER_IDLE_MENU", "ANIM_BOWLER_IDLE", "ANIM_BOWLER_STEP_LEFT", "ANIM_SPECIAL_THROW_MIDDLE", "ANIM_SPECIAL_THROW_START", "ANIM_BOWLER_IDLE_TO_POWER", "ANIM_BOWLER_IDLE_POWER", "ANIM_FX_SPARKS_START", "ANIM_FX_SPARKS", "ANIM_FX_SPARKS_END", "ANIM_FX_BLUR_START", "ANIM_FX_BLUR", "ANIM_FX_BLUR_END", "ANIM_BALL_CENTER", "ANIM_BOWLER_IDLE_START", "ANIM_KITTY_IDLE_MENU", "ANIM_DAZZL_IDLE_SELECT", "ANIM_KITTI_SPECIAL_THROW", "ANIM_BODGER_SPECIAL_THROW", "ANIM_LILZEE_SPECIAL_THROW", "ANIM_SOLID_SPECIAL_THROW", "ANIM_HEADGLOW_1", "ANIM_STREAK_SPECIAL_THROW", "ANIM_SETUP_BALL_NORMAL", "ANIM_SETUP_BALL_GIFT", "ANIM_SETUP_BALL_GOLD"
	};

	public AnimationController controller;
	public int durationMs;
	/**
	 * Clip length in sequence time: durationMs times speed for table clips, or the active interval
	 * span for index -1.
	 */
	private float scaledDuration;
	public boolean active;
	/**
	 * World time in ms when the track last started or, for loops, last wrapped.
	 */
	public int startedAt;
	public int position;
	public float speed;
	public boolean looping;
	public boolean forward;
	/**
	 * Set when no node matches the ID and a table index was given; such tracks have no controller
	 * and skip weight and position calls.
	 */
	public boolean missing;

	private void init(SceneModel group, int id, int index, boolean loop, float speed) {
		Object3D node;

		missing = false;
		try {
			AnimationController ac;

			if ((node = group.group.find(id)) != null) {
				controller = (ac = (AnimationController) node);
				// Index -1 takes the length from the controller: a 2000-unit interval at speed 2
				// gives durationMs 1000.
				if (index == -1) {
					position = 0;
					scaledDuration = ac.getActiveIntervalEnd() - (float) ac.getActiveIntervalStart();
					durationMs = (int) (scaledDuration / speed);
				} else {
					position = startTimes[index];
					durationMs = durations[index];
					scaledDuration = (float) durationMs * speed;
				}
			} else {
				controller = (ac = (AnimationController) node);
				if (index == -1) {
					position = 0;
					scaledDuration = ac.getActiveIntervalEnd() - (float) ac.getActiveIntervalStart();
					durationMs = (int) (scaledDuration / speed);
				} else {
					position = startTimes[index];
					durationMs = durations[index];
					scaledDuration = (float) durationMs * speed;
					missing = true;
					if (loop) {
						// For a missing looping clip the length becomes (length - 550) * 2, so
						// 7067 becomes 13034.
						durationMs -= 550;
						durationMs *= 2;
					}
				}
			}

			this.speed = speed;
			forward = speed > 0;
			// Weight 0 keeps the clip without effect until played; an equal interval start and end
			// leaves the controller always active.
			if (!missing) {
				ac.setActiveInterval(0, 0);
				ac.setWeight(0);
			}
			looping = loop;
		} catch (Exception e) {
			new StringBuffer().append("cannot create animation ").append(id).append(":").toString();
			e.printStackTrace();
		}
	}

	public AnimTrack(GameContext instance, SceneModel group, int id, int index, boolean loop, float speed) {
		super(instance);
		new String();
		init(group, id, index, loop, speed);
	}

	public AnimTrack(GameContext instance, SceneModel group, int id, int index, boolean loop) {
		super(instance);
		new String();
		init(group, id, index, loop, 1);
	}

	public AnimTrack(GameContext instance, SceneModel group, int id, int index) {
		super(instance);
		new String();
		init(group, id, index, false, 1);
	}

	/**
	 * Without an index, the length is read from the controller, with no looping and speed 1.
	 */
	public AnimTrack(GameContext instance, SceneModel group, int id) {
		super(instance);
		new String();
		init(group, id, -1, false, 1);
	}

	/**
	 * Flips speed only on a change of direction, so calling twice with false keeps speed at -1
	 * rather than toggling back to 1.
	 */
	public final void setForward(boolean value) {
		if (forward != value) {
			speed = -speed;
		}
		forward = value;
	}
}
