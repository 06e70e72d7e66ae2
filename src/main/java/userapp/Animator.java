/*
 * Drives the bowling scene's animations: M3G animation controllers, plus a bone skeleton for the
 * current bowler. StartAnimation records each started AnimationObject in objAnimList, and
 * correctLoopAnimation, the stop methods and animateBowlers all read and change that list. Objects
 * whose isInteger() is true play through the skeleton, with a clip chosen by
 * startSkeletalAnumation; the others drive their own controller through weight, speed and
 * position. init must run before anything that reads game, and initSkeleton before any skeletal
 * start, because both fields start out null. update is called with the elapsed time; it fixes loop
 * timing first and then animates the scene groups and the skeleton.
 */
package userapp;

import java.util.Vector;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;

class Animator
{
   /**
    * Controller IDs that forceStopAllAnim looks up in the world; an ID that is not found is
    * skipped.
    */
   public static final int CONTROLLER_IDS[] = 
   {
      1039489601,
      259729481,
      21014149,
      827250417,
      1050410221,
      690378845,
      129238218,
      774239235,
      543611767,
      180763451,
      806477142,
      1009872005,
      497224808,
      50724622,
      1060528512,
      902750963,
      1045444725,
      714765241,
      132930392,
      261367656,
      265358489,
      35861120,
      915478649,
      927492028,
      880080034,
   };
   
   
   
   /**
    * Bone count per skeleton, equal to the length of the name array at the same index in
    * ALL_BONES_NAMES (35 names for Streak, 39 for Kitty), so adding or removing a name means
    * changing this count as well.
    */
   static final int    ALL_BONES_NUM[] = {35, 39};
   static final String KITTY_BONES_NAMES[] = 
   {
      "root",
      "Dummy_bow",
      "Player01_Pelvis",
      "Player01_L_Thigh",
      "Player01_L_Calf",
      "Player01_L_Foot",
      "shoesL01",
      "shoesL02",
      "Player01_R_Thigh",
      "Player01_R_Calf",
      "Player01_R_Foot",
      "shoesR02",
      "shoesR01",
      "Notebook",
      "book1",
      "book2",
      "Player01_Spine",
      "Player01_Spine1",
      "Player01_Neck",
      "Player01_L_Clavicle",
      "Player01_L_UpperArm",
      "Player01_L_Forearm",
      "Player01_L_Hand",
      "mittL",
      "Player01_R_Clavicle",
      "Player01_R_UpperArm",
      "Player01_R_Forearm",
      "Player01_R_Hand",
      "ball_new",
      "mittR",
      "console",
      "Player01_Head",
      "spectacles_2",
      "Player01_Headglow",
      "D_pm2",
      "Kitty",
      "Kitty_Cam_signature",
      "ball_free",
      "Cam_menu2"
   };
   static final String STREAK_BONES_NAMES[] = 
   {
      "root",
      "Dummy_bow",
      "Player01_Pelvis",
      "Player01_Spine",
      "Player01_Spine1",
      "Player01_Neck",
      "Player01_Head",
      "spectacles_2",
      "Player01_Headglow",
      "Player01_L_Clavicle",
      "Player01_L_UpperArm",
      "Player01_L_Forearm",
      "Player01_L_Hand",
      "mittL",
      "Player01_R_Clavicle",
      "Player01_R_UpperArm",
      "Player01_R_Forearm",
      "Player01_R_Hand",
      "ball_new",
      "mittR",
      "Player01_L_Thigh",
      "Player01_L_Calf",
      "Player01_L_Foot",
      "shoesL02",
      "shoesL01",
      "Player01_R_Thigh",
      "Player01_R_Calf",
      "Player01_R_Foot",
      "shoesR02",
      "shoesR01",
      "D_pm2",
      "streak",
      "Streak_Cam_signature",
      "Cam_menu2",
      "ball_free"
   };
   /**
    * Indexed by the skeleton number read in initSkeleton: 0 selects the Streak bone names and 1
    * the Kitty ones.
    */
   static final String ALL_BONES_NAMES[][] = {STREAK_BONES_NAMES, KITTY_BONES_NAMES};

   private final static int CONTROLLERS_SIZE = CONTROLLER_IDS.length;
   
   private Game             game;
   /**
    * Holds every AnimationObject that has been started and not yet stopped; StartAnimation adds
    * each object at most once, and the stop methods and correctLoopAnimation remove them.
    */
   public Vector            objAnimList = new Vector();
   private AnimatedSkeleton animSkelet;
   /**
    * Resource IDs passed to SkeletalAnimation.load, indexed by the clip slot from 0 to 7 that
    * loadSar receives.
    */
   static final int SAR_IDS[] = { 16, 17, 14, 15, 18, 19, 20, 21};
   /**
    * Clips for the current bowler: slot 0 serves start times below 32000, slot 1 later start
    * times, and slot 2 special throws.
    */
   private SkeletalAnimation[] sar = new SkeletalAnimation[3];
   /**
    * Loaded clips cached by slot, so bowlers that name the same slot share one instance.
    */
   private SkeletalAnimation[] hashedSars = new SkeletalAnimation[8];

   public void initSkeleton(NodeObject nobj, GameWorld.BowlerCreationParams bcp)
   {
      // Element 36 of the creation ids picks the skeleton, so it must be 0 or 1 to index
      // ALL_BONES_NUM and ALL_BONES_NAMES.
      int skeletonNum = bcp.ids[36];
      int boneNum = ALL_BONES_NUM[skeletonNum];
      String[] boneNames = ALL_BONES_NAMES[skeletonNum];
      Node[] boneNodes = new Node[boneNum];

      Node boneNode = null;
      for (int i = 0; i < boneNum; i++)
      {
         // Each bone is found by its name with "Transform" appended, e.g. "Player01_Head" becomes
         // "Player01_HeadTransform", turned into a user ID by GameWorld.USERID.
         boneNode = (Node)nobj.getSwerveObject().find(GameWorld.USERID( (new StringBuffer()).append(boneNames[i]).append("Transform").toString()));
         if (boneNode == null)
         {

         }
         boneNodes[i] = boneNode;
      }
      animSkelet = new AnimatedSkeleton(boneNodes, boneNames, boneNum);
      
      // Elements 33 to 35 choose the clip slot for each of the three sar entries, and each must
      // lie in 0 to 7.
      int sar0id = bcp.ids[33];
      int sar1id = bcp.ids[34];
      int sar2id = bcp.ids[35];
      sar[0] = loadSar(sar0id);
      sar[1] = loadSar(sar1id);
      sar[2] = loadSar(sar2id);
   }
   
   private SkeletalAnimation loadSar(int id)
   {
      // Loads only on a cache miss, and destroySkeleton clears the entry so the next call loads
      // again; for example, id 2 loads resource SAR_IDS[2] = 14 once.
      if (hashedSars[id] == null)
      {
         hashedSars[id] =  SkeletalAnimation.load(SAR_IDS[id]);
      }
      return hashedSars[id];
   }
   
   /**
    * Releases the three clips and the cache entries named by the given params, so it must receive
    * the same params as the matching initSkeleton to drop what that call loaded; the skeleton
    * itself is kept.
    */
   public void destroySkeleton(GameWorld.BowlerCreationParams bcp)
   {
      int sar0id = bcp.ids[33];
      int sar1id = bcp.ids[34];
      int sar2id = bcp.ids[35];
      
      sar[0] = null;
      hashedSars[sar0id] = null;
      sar[1] = null;
      hashedSars[sar1id] = null;
      sar[2] = null;
      hashedSars[sar2id] = null;
      System.gc();
   }
   
   private void startSkeletalAnumation(AnimationObject anim)
   {
      boolean forward = anim.isForward();

      // The four special throw names always use clip slot 2, whatever their start time.
      if (anim.getName() == "ANIM_SPECIAL_THROW" || anim.getName() == "ANIM_LILZEE_SPECIAL_THROW" ||
          anim.getName() == "ANIM_STREAK_SPECIAL_THROW" || anim.getName() == "ANIM_KITTI_SPECIAL_THROW" )
      {
         animSkelet.setAnimation(sar[2]);
         // Every clip position is shifted by 550; a start time of 1200, for example, starts sar[0]
         // at 1750.
         animSkelet.startAnimation(sar[2], anim.IsLooped(), anim.GetAnimStartTime() + 550);
      }
      else 
      if (anim.GetAnimStartTime() < 32000) // start times from 32000 on belong to the second animation set
      {
         animSkelet.setAnimation(sar[0]);
         animSkelet.startAnimation(sar[0], anim.IsLooped(), anim.GetAnimStartTime() + 550);
      }
      else
      {
         animSkelet.setAnimation(sar[1]);
         // The second set counts from 32000, so a start time of 33000 starts sar[1] at 1000 + 550
         // = 1550.
         animSkelet.startAnimation(sar[1], anim.IsLooped(), anim.GetAnimStartTime() - 32000 + 550);
      }
      animSkelet.setForward(forward);
      
      // Backward playback begins at the end of the clip, one duration past the start position set
      // above.
      if (!forward)
      {
         animSkelet.setPosition(animSkelet.getPosition() + anim.GetDuration());   
      }
   }

   public void init(Game game)
   {
      this.game = game;
   }

   /**
    * Mutes each of the listed controllers found in the world by weight only; unlike stopAllAnim,
    * it leaves playing flags and objAnimList untouched and fires no callbacks.
    */
   public final void forceStopAllAnim()
   {
      forceStopAllAnim(game.getGameWorld().world);
   }

   private final void forceStopAllAnim(Object3D obj)
   {
      for (int i = 0; i < CONTROLLERS_SIZE; i++)
      {
         AnimationController ac = (AnimationController) obj.find(CONTROLLER_IDS[i]);
         if (ac != null)
         {
            ac.setWeight(0.0f);
         }
      }
   }

   /**
    * The overloads default to forward play and a speed of 3.0f, which is above 2.0f and so keeps
    * the object's own speed.
    */
   void StartAnimation(AnimationObject obj, boolean restart)
   {
      StartAnimation(obj, restart, true);
   }
   
   void StartAnimation(AnimationObject obj, boolean restart, float speed)
   {
      StartAnimation(obj, restart, true, speed);
   }
   
   void StartAnimation(AnimationObject obj, boolean restart, boolean forward)
   {
      StartAnimation(obj, restart, forward, 3.0f);
   }

   void StartAnimation(AnimationObject obj, boolean restart, boolean forward, float speed)
   {
      try
      {
         AnimationObject curObj = obj;

         if (curObj.isInteger() == false)
         {
            AnimationController ac = curObj.getSwerveObject();

            // Without restart, an animation already playing in the requested direction keeps
            // running; asking for the other direction restarts it.
            if ((false == restart) && ((curObj.isPlaying())) && (curObj.isForward() == forward))
            {
               return;
            }
            
            // Weight 1 makes the controller contribute again after a stop has set it to 0.
            ac.setWeight(1.0f);

            curObj.SetPlaying(true);
            curObj.SetStartTime(game.getApplicationTime());
            curObj.SetForward(forward);
            // Speeds up to 2.0f override the object's speed: 1.5f is applied as given, while 3.0f
            // falls back to GetSpeed().
            if (speed <= 2.0f)
            {
               ac.setSpeed(speed, game.getApplicationTime());
            }
            else
            {
               ac.setSpeed(curObj.GetSpeed(), game.getApplicationTime());
            }
            
            if (forward)
            {
               // Ties the clip start to the current application time, following M3G
               // setPosition(sequenceTime, worldTime).
               ac.setPosition((float) curObj.GetAnimStartTime(), game.getApplicationTime());
            }
            else
            {
               // Backward play ties the clip start to the moment the clip would end, that is,
               // start time plus duration.
               ac.setPosition((float) curObj.GetAnimStartTime(),
                     curObj.GetStartTime() + curObj.GetDuration());
            }
            // Checked so that a restart does not add a second entry, which would make the
            // per-frame loops handle the object twice.
            if (!objAnimList.contains(obj))
            {
               objAnimList.addElement(obj);
            }
         }
         else
         {
            // Skeletal animations have no restart check: each call resets start time and direction
            // and restarts the clip.
            curObj.SetPlaying(true);
            curObj.SetStartTime(game.getApplicationTime());
            curObj.SetForward(forward);
            startSkeletalAnumation(curObj);
            
            if (!objAnimList.contains(obj))
            {
               objAnimList.addElement(obj);
            }
         }

      }
      catch (Exception e)
      {
         // Failures are printed and not rethrown, so any state set before the failing call stays
         // as it was.
         e.printStackTrace();
      }
   }

   /**
    * Stops immediately through the controller, with no isPlaying check and no animationFinished
    * callback.
    */
   void quickStopAnimation(AnimationObject obj)
   {
      obj.SetPlaying(false);
      obj.getSwerveObject().setWeight(0.0f);
      objAnimList.removeElement(obj);
   }

   /**
    * Does nothing unless the object is playing; otherwise it mutes the controller or detaches the
    * skeleton clip, reports the finish and then removes the object from the list.
    */
   void stopAnimation(AnimationObject obj)
   {
      try
      {
         if (obj.isPlaying())
         {
            obj.SetPlaying(false);
            if (obj.isInteger() == false)
            {
               obj.getSwerveObject().setWeight(0.0f);
            }
            else
            {
               animSkelet.setAnimation(null);
            }
            game.getGameWorld().animationFinished(obj);
            objAnimList.removeElement(obj);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   void stopAllAnim()
   {
       stopAllAnim(true);
   }
   /**
    * Stops each listed animation that is playing, fires animationFinished only when bFireCallback
    * is true, and then empties the list whether or not its entries were playing.
    */
   void stopAllAnim(boolean bFireCallback)
   {
      for (int i = 0; i < objAnimList.size(); i++)
      {
         AnimationObject obj = (AnimationObject) objAnimList.elementAt(i);

         if (obj.isPlaying())
         {
            obj.SetPlaying(false);
            if (obj.isInteger() == false)
            {
               obj.getSwerveObject().setWeight(0.0f);
            }
            else
            {
               animSkelet.setAnimation(null);
            }
            if (bFireCallback)
            {
               game.getGameWorld().animationFinished(obj);
            }
         }
      }
      objAnimList.removeAllElements();
   }

   public void correctLoopAnimation()
   {
      // walk through the list of playing animations and fix looping time
      for (int i = 0; i < objAnimList.size(); i++)
      {
         AnimationObject obj = (AnimationObject) objAnimList.elementAt(i);

         // fix looping timers
         if (obj.isPlaying() && 
             game.getApplicationTime() - obj.GetStartTime() >= obj.GetDuration() &&
             obj.IsLooped() && obj.GetDuration() > 0)
         {
            // Moves the start forward by whole durations until less than one duration remains:
            // start 1000, duration 400 and time 2100 give 1400, then 1800, leaving 300 elapsed.
            while ((game.getApplicationTime() - obj.GetStartTime()) >= obj.GetDuration())
            {
               obj.SetStartTime(obj.GetStartTime() + obj.GetDuration());
            }

            // controller-driven animations get their position reset
            if (obj.isInteger() == false)
            {
               obj.getSwerveObject().setPosition(obj.GetAnimStartTime(), obj.GetStartTime());
            }
            else
            {
               // Skeletal animations restart their clip from its start position.
               startSkeletalAnumation(obj);
            }

         }

         // Non-looped animations that are past their end are stopped and reported as finished.
         if (obj.isPlaying() && game.getApplicationTime() - obj.GetStartTime() >= obj.GetDuration() &&
            obj.IsLooped() == false)
         {
            obj.SetPlaying(false);
            if (obj.isInteger() == false)
            {
               obj.getSwerveObject().setWeight(0.0f);
            }
            else
            {
                animSkelet.setAnimation(null);
            }
            game.getGameWorld().animationFinished(obj);
            objAnimList.removeElement(obj);
            // Removing an entry shifts later entries down one slot, so the index steps back to
            // visit the entry now at i.
            i--;
         }
      }
   }

   void update(int dt)
   {
      // Loop correction runs first so that the positions it resets are used by the animate calls
      // that follow.
      correctLoopAnimation();
      animateCamera(game.getGameWorld().powerCamObj);
      animateCamera(game.getGameWorld().idleCamObj);
      // Only the current bowler's signature camera is animated.
      animateCamera(game.getGameWorld().players[game.getGameWorld().getCurrentBowler()].camSignatureObj);
      animateNode(game.getGameWorld().laneObj);
      animateGroup(game.getGameWorld().sunWorld);
      animateGroup(game.getGameWorld().powerMeterGroup);
      //FX
      animateGroup(game.getGameWorld().floorGlowGroup);
      animateGroup(game.getGameWorld().sparksRGroup);
      animateGroup(game.getGameWorld().sparksLGroup);

      animateBowlers(dt);
   }

   private void animateNode(NodeObject nObj)
   {
      if (nObj != null)
      {
         animateGroup(nObj.getSwerveObject());
      }
   }

   private void animateCamera(CameraObject camObj)
   {
      if (camObj != null)
      {
         animateGroup(camObj.getSwerveObject());
      }
   }
      
   private void animateGroup(Group p_gr)
   {
      // Groups that are null or have rendering disabled are skipped, so hidden parts of the scene
      // keep their last pose.
      if (p_gr != null && p_gr.isRenderingEnabled())
      {
         p_gr.animate(game.getApplicationTime());
      }
   }

   private void animateBowlers(int dt)
   {
      {
         for (int i = 0; i < objAnimList.size(); i++)
         {
            AnimationObject obj = (AnimationObject) objAnimList.elementAt(i);
            if(obj.isInteger())
            {
               int timePast = game.getApplicationTime() - obj.GetStartTime();
               // A looped skeletal clip steps back by dt once more than half its duration has
               // passed and steps forward otherwise; duration 1000 with 600 elapsed gives -dt. The
               // skeleton steps once for each skeletal entry in the list.
               if(obj.IsLooped() && timePast > obj.GetDuration() / 2)
               {
                  animSkelet.update(-dt);
               }
               else
               {
                  animSkelet.update(dt);
               }
            }
         }
         if(animSkelet != null)
         {
            // With integer division, the two half steps cancel out: dt 5 gives -2 and then +2.
            animSkelet.update(-dt/2);
            animSkelet.update(dt/2);
         }
      }
   }

   boolean isPlaying(AnimationObject obj)
   {
      AnimationObject curObj = obj;
      // A null object counts as not playing.
      if (curObj != null)
      {
         return curObj.isPlaying();
      }
      return false;
   }

   
   /**
    * Returns null until initSkeleton has run.
    */
   public AnimatedSkeleton getSkeleton()
   {
      return animSkelet;
   }
   private static final boolean DEBUG = false;
}
