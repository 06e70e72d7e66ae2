/*
 * Callback base for SceneDebug.traverse: every hook does nothing, so subclasses override only what
 * they need.
 */
package unnamed;

import javax.microedition.m3g.Object3D;

public class SceneVisitor {
	public SceneVisitor(SceneToken token) {
	}

	public void enterNode(Object3D node, boolean enabled) {
	}

	public void exitNode(Object3D node, boolean enabled) {
	}

	public void enterChild(int childIndex, boolean enabled) {
	}

}
