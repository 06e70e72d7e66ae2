/*
 * Debug helpers that walk an M3G node tree depth-first with an ObjectVisitor. visitTree, when
 * enabled, runs an indent-counting visitor, and drawOverlay, when overlayEnabled, runs a
 * TreeDrawer that paints the tree into a Graphics area. Each call builds a fresh SceneDebugger
 * holding one visitor, and traverse runs whichever visitors are set. treeMode reaches every
 * callback as isOverlay, and both visitors do nothing when it is true. The highlighted node is
 * static and comes from the first drawOverlay target.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

public final class SceneDebugger {

    public static boolean treeMode = false;
    private TreeDrawer graphVisitor = null;
    private ObjectVisitor depthVisitor = null;
    private static int depth = 0;
    private static Object3D highlighted = null;
    public static boolean enabled = false;
    public static boolean overlayEnabled = false;

    public static void visitTree(Object3D target) {
        if (!enabled) {
            return;
        }

        SceneDebugger visitor = new SceneDebugger();
        visitor.initCounter();
        visitor.traverse(target);
    }

    public static void drawOverlay(Object3D target, Graphics g, int width, int height) {
        if (!overlayEnabled) {
            return;
        }

        // Only the first overlay target becomes highlighted; later calls keep it, and TreeDrawer
        // relies on it being non-null.
        if (highlighted == null) {
            highlighted =  target;
        }

        SceneDebugger visitor = new SceneDebugger();
        visitor.initOverlay(g, width, height);
        visitor.traverse(target);
    }

    /**
     * indent rises by 2 on enter and falls by 2 on leave, so a complete walk brings it back to
     * where it started.
     */
    private void initCounter() {
        depthVisitor = new ObjectVisitor(this, null) {
            {
                new String("                                                                ");
            }

            private int indent = 0;

            public final void enter(Object3D obj, boolean isOverlay) {
                if (isOverlay) {
                    return;
                }

                this.indent += 2;
            }

            public final void leave(Object3D obj, boolean isOverlay) {
                if (isOverlay) {
                    return;
                }

                this.indent -= 2;
            }

            public final void enterChild(int num, boolean isOverlay) {
                if (isOverlay) {
                    return;
                }
            }
        };
    }

    private void initOverlay(Graphics g, int width, int height) {
        graphVisitor = new TreeDrawer(this, null);
        graphVisitor.setGraphics(g);
        graphVisitor.setBounds(0, 0, width, height);
    }

    private void traverse(Object3D target) {
        if (this.depthVisitor != null) {
            walk(target, this.depthVisitor);
        }
        if (this.graphVisitor != null) {
            walk(target, this.graphVisitor);
        }
    }

    /**
     * Pre-order walk: enter first, then enterChild(i) before each child's subtree, then leave
     * after all children; recursion depth matches tree depth.
     */
    private static void walk(Object3D target, ObjectVisitor visitor) {
        visitor.enter(target, treeMode);
        if (target instanceof Group) {
            int count = ((Group) target).getChildCount();
            for (int i = 0; i < count; ++i) {
                visitor.enterChild(i, treeMode);
                walk(((Group) target).getChild(i), visitor);
            }
        }
        visitor.leave(target, treeMode);
    }

    public static Object3D getHighlighted() {
        return highlighted;
    }

    public static int getDepth() {
        return depth;
    }
}
