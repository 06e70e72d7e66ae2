/*
 * Looks up a camera group by index in a loaded M3G model and reports lookup failures instead of
 * throwing them.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class CameraHolder extends Actor {

    public Group camera;

    public CameraHolder(GameContext context, Group model, int index) {
        super(context);
        try {
            camera = (Group) model.find(index);
            // The result is discarded; this probes for a first child, so a childless group is
            // reported as well, though camera still keeps it.
            camera.getChild(0);
        } catch (Exception exception) {
            new StringBuffer().append("cannot find camera ").append(index).
                    append(":").toString();
            exception.printStackTrace();
        }
    }

}
