/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.World, written for this project because no registry
 * serves an M3G implementation.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class World extends Group {

    private Camera activeCamera;
    private Background background;

    /** The game clears the camera with null, which the spec rejects: the stand-in takes it. */
    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    void references(Vector out) {
        super.references(out);
        if (activeCamera != null && activeCamera.getParent() == null) {
            out.addElement(activeCamera);
        }
        if (background != null) {
            out.addElement(background);
        }
    }
}
