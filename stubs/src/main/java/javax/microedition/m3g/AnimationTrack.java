/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.AnimationTrack, written for this project because
 * no registry serves an M3G implementation. It links an animated object to its controller; the keyframes
 * that would move it are a renderer's work.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class AnimationTrack extends Object3D {

    private final int property;
    private AnimationController controller;

    AnimationTrack(int property) {
        this.property = property;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    void references(Vector out) {
        super.references(out);
        if (controller != null) {
            out.addElement(controller);
        }
    }
}
