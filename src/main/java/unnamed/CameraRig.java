/*
 * Keeps the world group found by the given user ID as camera; a missing node, a non-group or a
 * childless group is caught and its stack trace printed.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class CameraRig extends BaseNode {
    public Group camera;

    public CameraRig(Game game, Group world, int cameraUserID) {
        super(game);
        try {
            camera = (Group) world.find(cameraUserID);
            camera.getChild(0);
        } catch (Exception e) {
            new StringBuffer().append("cannot find camera ").append(cameraUserID).append(":").toString();
            e.printStackTrace();
        }
    }
}
