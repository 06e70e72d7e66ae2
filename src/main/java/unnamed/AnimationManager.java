/*
 * Drives the M3G animation controllers behind each Animation. play gives a controller weight 1 and
 * adds the Animation to activeAnims. updateAnimations, run first in update every frame, wraps
 * repeating animations and finishes the rest. stop, release and stopAll take animations back out.
 * Overlay animations never touch their controller; they are only timed here and drawn through
 * ModelSprite.scrollItems. The finishing paths in release, stopAll and updateAnimations report to
 * host.pinball.onTriggerHit. host is not set by the constructor, so it must be assigned before any
 * method that reads it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

public final class AnimationManager
{
	// User IDs of the animation controllers in the world
	public static final int controllerIds[] = {
		1039489601, 259729481, 21014149, 827250417, 1050410221, 690378845, 129238218,
		774239235, 543611767, 180763451, 806477142, 1009872005, 497224808, 50724622,
		1060528512, 902750963, 1045444725, 714765241, 132930392, 261367656, 265358489,
		35861120, 915478649, 927492028, 880080034
	};
	
	public GameMain host;
	public Vector activeAnims;
	
	public AnimationManager()
	{
		activeAnims = new Vector();
	}
	
	public final void resetAnimations()
	{
		resetAnimations((Object3D)host.pinball.world);
	}
	
	/**
	 * Mutes each listed controller found under model by giving it weight 0, and skips IDs that are
	 * not found; activeAnims and each Animation's playing flag are left as they are.
	 */
	private final void resetAnimations(Object3D model)
	{
		for(int i = 0; i < 25; i++)
		{
			AnimationController controller;
			if((controller = (AnimationController)model.find(controllerIds[i])) != null)
				controller.setWeight(0.0f);
		}
	}
	
	/**
	 * The 3.0 default is above the 2.0 cut-off in the full overload, so these calls keep the
	 * animation's own speed.
	 */
	public final void play(Animation anim, boolean restart)
	{
		play(anim, restart, true, 3.0f);
	}
	
	public final void play(Animation anim, boolean restart, float speed)
	{
		play(anim, restart, true, speed);
	}
	
	public final void play(Animation anim, boolean restart, boolean loop)
	{
		play(anim, restart, loop, 3.0f);
	}
	
	public final void play(Animation anim, boolean restart, boolean loop, float speed)
	{
		try
		{
			if(!anim.overlay)
			{
				AnimationController controller = anim.controller;
				if(!restart)
				{
					// Without restart, a call for an animation already playing in the same loop
					// mode does nothing; a change of loop mode still restarts it.
					if(anim.playing && anim.looping == loop) // Animation already playing, no need to update
					{
						return;
					}
				}
				
				controller.setWeight(1.0f);
				anim.playing = true;
				anim.startTime = GameMain.currentTime();
				anim.setLooping(loop);
				// Speeds up to 2.0 are used as given, higher ones fall back to anim.speed.
				// Example: 1.5 plays at 1.5, while 3.0 plays at anim.speed.
				if (speed <= 2.0f) {
					controller.setSpeed(speed, GameMain.currentTime());
				} else {
					controller.setSpeed(anim.speed, GameMain.currentTime());
				}
				// Looping animations anchor their position to the current time, non-looping ones
				// to startTime + duration.
				if(loop)
				{
					controller.setPosition(anim.position, GameMain.currentTime());
				}
				else
				{
					controller.setPosition(anim.position, (anim.startTime + anim.duration)); //Non-Looping animation
				}

				// The contains check keeps one list entry per animation when it is played again.
				if(!activeAnims.contains(anim))
					activeAnims.addElement(anim);
			}
			else
			{
				anim.playing = true;
				anim.startTime = GameMain.currentTime();
				anim.setLooping(loop);
		
				if(!activeAnims.contains(anim))
					activeAnims.addElement(anim);
			}
		}
		catch(Exception exception)
		{
			// Any exception is printed and swallowed, so a failed call keeps whatever fields were
			// already set.
			exception.printStackTrace();
		}
	}

	/**
	 * Unlike release, this clears weight without checking playing or overlay and sends no
	 * onTriggerHit, so it reads controller even for overlays.
	 */
	public final void stop(Animation anim)
	{
		anim.playing = false;
		anim.controller.setWeight(0.0f);
		activeAnims.removeElement(anim);
	}
	
	public final void release(Animation anim)
	{
		try
		{
			if(anim.playing)
			{
				anim.playing = false;
				if(!anim.overlay)
				{
					anim.controller.setWeight(0.0f);
				}
				host.pinball.onTriggerHit(anim);
				activeAnims.removeElement(anim);
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	public final void stopAll()
	{
		stopAll(true);
	}
	
	/**
	 * Only animations still playing are silenced, and with disableTriggers true each of them is
	 * reported to onTriggerHit; the list is emptied in one step afterwards, so the loop itself
	 * removes nothing.
	 */
	public final void stopAll(boolean disableTriggers)
	{
		for(int i = 0; i < activeAnims.size(); i++)
		{
			Animation anim = (Animation)activeAnims.elementAt(i);
			if(anim.playing)
			{
				anim.playing = false;
				if(!anim.overlay)
				{
					anim.controller.setWeight(0.0f);
				}
				if(disableTriggers)
				{
					host.pinball.onTriggerHit(anim);
					continue;
				}
			}
		}

		activeAnims.removeAllElements();
	}
	
	public final void updateAnimations()
	{
		// each animation in the active list
		for(int i = 0; i < activeAnims.size(); i++)
		{
			Animation anim = (Animation)activeAnims.elementAt(i);
			if (anim.playing)
			{
				// A repeating animation past its duration has startTime moved forward by whole
				// durations. Example: duration 500, startTime 1000, now 2300 steps to 1500 and
				// then 2000, where 300 < 500 ends the loop. The duration > 0 test keeps the while
				// loop finite.
				if (GameMain.currentTime() - anim.startTime >= anim.duration && anim.repeat && anim.duration > 0)
				{
					// adjust start time based on how far over time we are. This prevents animation from falling behind
					while (GameMain.currentTime() - anim.startTime >= anim.duration)
					{
						anim.startTime += anim.duration; // Keep adding duration time until reaching the current time
					}
					AnimationController animController;
					if(!anim.overlay)
					{
						animController = anim.controller;
						animController.setPosition(anim.position, anim.startTime);
					}
				}
				// Non-repeating animations that have run out are finished as in release; i--
				// re-reads the slot into which removeElement shifted the next entry.
				if(anim.playing && GameMain.currentTime() - anim.startTime >= anim.duration && !anim.repeat)
				{
					anim.playing = false;
					if(!anim.overlay)
					{
						anim.controller.setWeight(0.0f);
					}
					host.pinball.onTriggerHit(anim);
					activeAnims.removeElement(anim); // Remove animation from active list
					i--;
				}
			}
		}
	}	
	
	/**
	 * Timers advance first, then the camera groups, the active lane figure and the lane model are
	 * animated at the current time, then overlays are drawn; the lane model is skipped when
	 * routeIndex is 1.
	 */
	public final void update(int delta)
	{
		updateAnimations();

		animateGroup(host.pinball.cameraTop);
		animateGroup(host.pinball.cameraOverview);
		animateSpriteGroup(host.pinball.lanes[host.pinball.activeLane].figure);
		if((4 + host.pinball.routeIndex) != 5)
			animateSprite(host.pinball.laneModel);
		
		drawOverlays(delta);
	}
	
	private void animateSprite(ModelSprite sprite)
	{
		if(sprite != null)
			animateGroup(sprite.group);
	}
	
	private void animateSpriteGroup(CameraRig rig)
	{
		if(rig != null)
			animateGroup(rig.group);
	}

	private void animateGroup(Group rig)
	{
		// Groups with rendering disabled are not animated.
		if(rig != null && rig.isRenderingEnabled())
			rig.animate(GameMain.currentTime());
	}
	
	/**
	 * Each overlay's start and end positions are offset by 550 before scrolling; delta is not
	 * used.
	 */
	private void drawOverlays(int delta)
	{
		// each animation in the active list
		for(int i = 0; i < activeAnims.size(); i++)
		{
			Animation anim = (Animation)activeAnims.elementAt(i);
			if(anim.overlay)	// Only draw overlay
				ModelSprite.scrollItems(GameMain.currentTime(), anim.startTime, anim.position + 550,
					anim.position + 550 + anim.duration, anim.repeat);
		}
	}

	public final boolean isPlaying(Animation anim)
	{
		return anim != null && anim.playing;
	}
}
