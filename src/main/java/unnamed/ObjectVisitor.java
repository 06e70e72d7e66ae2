/*
 * Base visitor for SceneDebugger's tree walk: enter and leave bracket each node and enterChild
 * precedes each child, with no-op defaults for subclasses.
 */
package unnamed;

import javax.microedition.m3g.Object3D;

public class ObjectVisitor {

    private ObjectVisitor(SceneDebugger debugger) {}

    public void enter(Object3D obj, boolean isOverlay) {
    }

    public void leave(Object3D obj, boolean isOverlay) {
    }

    public void enterChild(int num, boolean isOverlay) {
    }

    public ObjectVisitor(SceneDebugger debugger, VisitorAccess access) {
        this(debugger);
    }
}
