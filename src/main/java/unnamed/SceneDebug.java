/*
 * Debug helpers that walk an M3G scene graph depth-first. logTree runs a depth-counting visitor
 * when showTree is set, and drawOverlay paints the tree with DebugOverlay when showOverlay is set.
 * Each call builds a fresh SceneDebug holding one visitor and walks from the given node. traverse
 * passes the static enabled flag to every callback, and both visitors do nothing while it is true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;

public final class SceneDebug {
	public static boolean enabled = false;
	private DebugOverlay overlay = null;
	private SceneVisitor treeVisitor = null;
	private static int sceneId;
	private static Object3D debugTarget;
	public static boolean showTree = false;
	public static boolean showOverlay = false;

	public static final void logTree(Object3D root) {
		if (showTree) {
			SceneDebug debug = new SceneDebug();
			debug.initVisitor();
			debug.walk(root);
		}
	}

	public static final void drawOverlay(Object3D node, Graphics graphics, int width, int height) {
		if (showOverlay) {
			// The first node drawn becomes the debug target and stays so, since it is only
			// assigned while null.
			if (debugTarget == null)
				debugTarget = node;
			SceneDebug debug = new SceneDebug();
			debug.initOverlay(graphics, width, height);
			debug.walk(node);
		}
	}

	private void initVisitor() {
		this.treeVisitor = new SceneVisitor((SceneToken) null) {
			// depth rises by two on entering a node and falls by two on leaving it, so a full walk
			// returns it to zero.
			private int depth;

			{
				new String("                                                                ");
				depth = 0;
			}

			public final void enterNode(Object3D node, boolean enabled) {
				if (enabled)
					return;
				this.depth += 2;
			}

			public final void exitNode(Object3D node, boolean enabled) {
				if (enabled)
					return;
				this.depth -= 2;
			}

			public final void enterChild(int childIndex, boolean enabled) {
				if (enabled)
					return;
			}
		};
	}

	private void initOverlay(Graphics graphics, int width, int height) {
		this.overlay = new DebugOverlay((SceneToken) null);
		this.overlay.begin(graphics);
		this.overlay.setBounds(0, 0, width, height);
	}

	private void walk(Object3D node) {
		if (this.treeVisitor != null)
			traverse(node, this.treeVisitor);
		if (this.overlay != null)
			traverse(node, this.overlay);
	}

	/**
	 * Order for each node: enterNode, then for each child enterChild(i) followed by that child's
	 * subtree, then exitNode. DebugOverlay's box layout depends on this order.
	 */
	public static final void traverse(Object3D node, SceneVisitor visitor) {
		visitor.enterNode(node, enabled);
		if (node instanceof Group) {
			int childCount = ((Group) node).getChildCount();
			for (int i = 0; i < childCount; ++i) {
				visitor.enterChild(i, enabled);
				traverse(((Group) node).getChild(i), visitor);
			}
		}
		visitor.exitNode(node, enabled);
	}

	public static final Object3D getDebugTarget() {
		return debugTarget;
	}

	public static final int getSceneId() {
		return sceneId;
	}
}
