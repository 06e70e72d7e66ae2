/*
 * Starts, advances and stops AnimTrack clips and steps the scene graph's animation each frame.
 * playTrack gives a clip full weight, positions its controller so the clip's start falls at the
 * current time, or at its end time when played backwards, and records it in activeTracks. Each
 * update first wraps or finishes the listed tracks, notifying the game controller through
 * onButtonEvent when one ends. It then animates the visible groups and feeds missing tracks'
 * timing to SceneModel.updateScroll.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

public final class AnimationPlayer {

	/**
	 * User IDs of controllers whose weights resetAnimations clears in the world; IDs not found are
	 * skipped.
	 */
	public static final int[] ANIM_IDS = {
		1039489601, 259729481, 21014149, 827250417, 1050410221, 690378845, 129238218,
		774239235, 543611767, 180763451, 806477142, 1009872005, 497224808, 50724622, 1060528512, 902750963,
		1045444725, 714765241, 132930392, 261367656, 265358489, 35861120, 915478649, 927492028, 880080034
	};

	public GameContext game;
	public Vector activeTracks = new Vector();

	public final void resetAnimations() {
		zeroWeights((Object3D) game.controller.world);
	}

	private static final void zeroWeights(Object3D obj) {
		for (int i = 0; i < ANIM_IDS.length; i++) {
			AnimationController ac = (AnimationController) obj.find(ANIM_IDS[i]);
			if (ac != null) {
				ac.setWeight(0);
			}
		}
	}

	/**
	 * A speed above 2, such as the 3 passed here, tells playTrack to keep the track's own speed.
	 */
	public final void play(AnimTrack t, boolean force) {
		playTrack(t, force, true, 3);
	}

	public final void play(AnimTrack t, boolean force, float speed) {
		playTrack(t, force, true, speed);
	}

	public final void play(AnimTrack t, boolean force, boolean redraw) {
		playTrack(t, force, redraw, 3);
	}

	private void playTrack(AnimTrack t, boolean force, boolean redraw, float speed) {
		try {
			AnimTrack track = t;
			if (!track.missing) {
				AnimationController ac = track.controller;
				// A running clip restarts only when forced or when the requested direction
				// differs, so repeated plays in one direction do not reset it.
				if (force || !track.active || track.forward != redraw) {
					ac.setWeight(1);
					track.active = true;
					track.startedAt = GameContext.getTime();
					track.setForward(redraw);
					if (speed <= 2) {
						ac.setSpeed(speed, GameContext.getTime());
					} else {
						ac.setSpeed(track.speed, GameContext.getTime());
					}
					// Backwards, the start position is pinned to the end time: with startedAt 1000
					// and durationMs 967, the negative speed reaches it at 1967.
					if (redraw) {
						ac.setPosition(track.position, GameContext.getTime());
					} else {
						ac.setPosition(track.position, track.startedAt + track.durationMs);
					}
					// The contains check keeps each track listed once even when it is restarted.
					if (!activeTracks.contains(t)) {
						activeTracks.addElement(t);
					}
				}
			} else {
				// Tracks without a controller only get timing, which updateTracks and
				// renderSpecialTracks read.
				track.active = true;
				track.startedAt = GameContext.getTime();
				track.setForward(redraw);
				if (!activeTracks.contains(t)) {
					activeTracks.addElement(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stop(AnimTrack t) {
		// Unlike stopIfActive, this sends no end notification.
		t.active = false;
		t.controller.setWeight(0);
		activeTracks.removeElement(t);
	}

	public final void stopIfActive(AnimTrack t) {
		try {
			if (t.active) {
				t.active = false;
				if (!t.missing) {
					t.controller.setWeight(0);
				}
				game.controller.onButtonEvent(t);
				activeTracks.removeElement(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void clearAll() {
		stopAll(true);
	}

	public final void stopAll(boolean callDone) {
		for (int i = 0; i < activeTracks.size(); i++) {
			AnimTrack t = (AnimTrack) activeTracks.elementAt(i);
			if (t.active) {
				t.active = false;
				if (!t.missing) {
					t.controller.setWeight(0);
				}
				if (callDone) {
					game.controller.onButtonEvent(t);
				}
			}
		}
		// Emptying the vector only after the loop keeps indices stable while tracks are visited.
		activeTracks.removeAllElements();
	}

	public final void updateTracks() {
		for (int i = 0; i < activeTracks.size(); i++) {
			AnimTrack t = (AnimTrack) activeTracks.elementAt(i);
			if (t.active && GameContext.getTime() - t.startedAt >= t.durationMs && t.looping && t.durationMs > 0) {
				// Advances by whole durations: startedAt 0 and durationMs 1000 at time 2500 give
				// 2000; the durationMs > 0 test above keeps this loop finite.
				while (GameContext.getTime() - t.startedAt >= t.durationMs) {
					t.startedAt += t.durationMs;
				}
				if (!t.missing) {
					AnimationController ac = t.controller;
					ac.setPosition(t.position, t.startedAt);
				}
			}
			// Looping tracks never end here; a finished one-shot is removed and i is stepped back
			// so the element shifted into slot i is not skipped.
			if (t.active && GameContext.getTime() - t.startedAt >= t.durationMs && !t.looping) {
				t.active = false;
				if (!t.missing) {
					t.controller.setWeight(0);
				}
				game.controller.onButtonEvent(t);
				activeTracks.removeElement(t);
				i--;
			}
		}
	}

	public final void update(int time) {
		updateTracks();
		// Tracks are updated before groups are animated, so new weights and positions apply in
		// this frame.
		animateGroup(game.controller.cameraPinsetView);
		animateSprite(game.controller.cameraAim);
		animateGroup(game.controller.laneSlots[game.controller.activeLane].figure);
		renderSpecialTracks();
	}

	private void animateSprite(CameraHolder holder) {
		if (holder != null) {
			animateGroup(holder.camera);
		}
	}

	private void animateGroup(Group group) {
		// Groups with rendering turned off are not animated.
		if (group != null && group.isRenderingEnabled()) {
			group.animate(GameContext.getTime());
		}
	}

	private void renderSpecialTracks() {
		for (int i = 0; i < activeTracks.size(); i++) {
			AnimTrack t = (AnimTrack) activeTracks.elementAt(i);
			if (!t.missing) {
				continue;
			}
			// The scroll window starts 550 ms after the clip's table position and lasts
			// durationMs.
			SceneModel.updateScroll(GameContext.getTime(), t.startedAt, t.position + 550, t.position + 550 + t.durationMs, t.looping);
		}
	}

	public static final boolean isActive(AnimTrack trackController) {
		AnimTrack trackState = trackController;
		return trackController != null ? trackState.active : false;
	}
}
