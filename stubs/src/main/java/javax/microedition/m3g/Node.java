/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Node, written for this project because no registry
 * serves an M3G implementation. Alignment is stored; its visual effect (align) is a renderer's work.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    public static final int NONE = 144;
    public static final int ORIGIN = 145;
    public static final int X_AXIS = 146;
    public static final int Y_AXIS = 147;
    public static final int Z_AXIS = 148;

    Node parent;
    private boolean renderingEnabled = true;
    private int zTarget = NONE, yTarget = NONE;
    private Node zReference, yReference;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setAlignment(Node zRef, int zTarget, Node yRef, int yTarget) {
        this.zReference = zRef;
        this.zTarget = zTarget;
        this.yReference = yRef;
        this.yTarget = yTarget;
    }

    /** Turning aligned nodes towards their references is a renderer's work: the stand-in leaves them. */
    public void align(Node reference) {
    }

    private Node root() {
        Node n = this;
        while (n.parent != null) {
            n = n.parent;
        }
        return n;
    }

    /** This node's transform to its root: the composite transforms of the path multiplied together. */
    private Transform toRoot() {
        Transform t = new Transform();
        for (Node n = this; n != null; n = n.parent) {
            Transform c = new Transform();
            n.getCompositeTransform(c);
            c.postMultiply(t);
            t = c;
        }
        return t;
    }

    /** Fills transform with the mapping from this node's space to target's; false without a common root. */
    public boolean getTransformTo(Node target, Transform transform) {
        if (target == null || transform == null) {
            throw new NullPointerException();
        }
        if (root() != target.root()) {
            return false;
        }
        Transform t = target.toRoot();
        t.invert();
        t.postMultiply(toRoot());
        transform.set(t);
        return true;
    }

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
