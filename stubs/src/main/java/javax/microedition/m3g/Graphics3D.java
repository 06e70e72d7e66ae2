/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Graphics3D, written for this project because no
 * registry serves an M3G implementation. Drawing is a renderer's work: render() draws nothing; binding
 * keeps the spec's rule that a target is bound once before it is released.
 */
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        bindTarget(target, true, 0);
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = (transform == null) ? new Transform() : new Transform(transform);
    }

    public void render(World world) {
        checkTarget();
    }

    public void render(Node node, Transform transform) {
        checkTarget();
    }

    private void checkTarget() {
        if (target == null) {
            throw new IllegalStateException("no target is bound");
        }
    }
}
