/*
 * Looks up a camera group by ID in the world and hands it out for animation.
 */
package userapp;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;

import vallevel.Debug;

class CameraObject extends GameObject
{

   private Group camera;

   public CameraObject(Game gameWorld, Group world, int cameraId)
   {
      super(gameWorld);

      try
      {
         camera = (Group)world.find(cameraId);
         // A missing group or a child that is not a camera fails here and gets traced.
         Camera cam = (Camera)camera.getChild(0);   
      }
      catch (Exception e)
      {
         Debug.TRACE("cannot find camera " + cameraId+ ":");
         e.printStackTrace();
      }
   }

   public Group getSwerveObject()
   {
      return camera;
   }

}
