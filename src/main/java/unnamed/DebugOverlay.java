/*
 * Draws the scene graph as nested boxes, one per node. Each group with children takes the top half
 * of its box, and the bottom half is split into equal columns, one per child. enterNode draws a
 * node and shrinks the box, enterChild steps right to the next column, and exitNode undoes the
 * shrink, so calls must follow traversal order after begin and setBounds. The node equal to
 * SceneDebug's debug target is highlighted, and its details are written as text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;

public final class DebugOverlay extends SceneVisitor {
	private float originX;
	private float originY;
	/**
	 * Box size for the node being drawn; setBounds replaces these defaults.
	 */
	private float boxWidth = 200.0F;
	private float boxHeight = 300.0F;
	private int visitCount;
	public String typeText = new String();
	public String idText = new String();
	public String childText = new String();
	public String renderingText = new String();
	public String posText = new String();
	private Graphics graphics;

	public DebugOverlay(SceneToken token) {
		super((SceneToken) null);
	}

	public final void begin(Graphics graphics) {
		this.graphics = graphics;
		this.visitCount = 0;
	}

	/**
	 * Nothing happens when the flag is true. Example with bounds (0,0,200,300) and a root group of
	 * two leaves: the root is drawn at (0,0,200,150), y moves to 150 and the width becomes 100.
	 * The leaves then land at (0,150,100,150) and, after enterChild(1), at (100,150,100,150).
	 */
	public final void enterNode(Object3D node, boolean enabled) {
		if (enabled)
			return;
		if ((node instanceof Group) && (((Group) node).getChildCount() > 0)) {
			this.boxHeight /= 2.0F;
			drawNode(node);
			this.originY += this.boxHeight;
			this.boxWidth /= ((Group) node).getChildCount();
		} else
			drawNode(node);
		++this.visitCount;
	}

	/**
	 * Reverses enterNode for a group. enterChild moved originX right n-1 times, so that distance
	 * is subtracted first. In the example x goes 100 to 0, width 100 to 200, y 150 to 0 and height
	 * 150 to 300.
	 */
	public final void exitNode(Object3D node, boolean enabled) {
		if (enabled)
			return;
		if ((node instanceof Group) && (((Group) node).getChildCount() > 0)) {
			int n = ((Group) node).getChildCount();
			this.originX -= this.boxWidth * (n - 1);
			this.boxWidth *= n;
			this.originY -= this.boxHeight;
			this.boxHeight *= 2.0F;
		}
	}

	/**
	 * The first child starts at the group's left edge, and each later child shifts right by one
	 * column.
	 */
	public final void enterChild(int n, boolean enabled) {
		if (enabled)
			return;
		if (n > 0)
			this.originX += this.boxWidth;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.originX = x;
		this.originY = y;
		this.boxWidth = width;
		this.boxHeight = height;
	}

	private void drawNode(Object3D node) {
		// The debug target must be non-null here; drawOverlay sets it before walking.
		if (SceneDebug.getDebugTarget().equals(node)) {
			this.graphics.setColor(16711680);
			// The one-pixel inset keeps neighbouring boxes apart.
			this.graphics.fillRect((int) this.originX + 1, (int) this.originY + 1, (int) this.boxWidth - 2,
					(int) this.boxHeight - 2);
			this.typeText = "unknown class";
			this.childText = "";
			this.idText = "-1";
			this.renderingText = "";
			if (node instanceof Group) {
				this.typeText = "Group";
				this.childText = new StringBuffer().append(((Group) node).getChildCount()).append(" children")
						.toString();
			}
			if (node instanceof Mesh)
				this.typeText = "Mesh";
			if (node instanceof Sprite3D)
				this.typeText = "Sprite3D";
			this.idText = new StringBuffer().append("id=").append(node.getUserID()).toString();
			// These casts require each visited object to be a Node.
			if (!((Node) node).isRenderingEnabled())
				this.renderingText = "X";
			float[] pos = new float[4];
			((Node) node).getTranslation(pos);
			this.posText = new StringBuffer().append("pos ").append(pos[0]).append(" ").append(pos[1]).append(" ")
					.append(pos[2]).toString();
			// The text lines are drawn 20 pixels apart from the top-left, whatever the box
			// position.
			this.graphics.setColor(0);
			this.graphics.drawString(
					new StringBuffer().append(SceneDebug.getSceneId()).append(".").append(this.typeText).toString(),
					5, 0, 0);
			this.graphics.drawString(this.idText, 5, 20, 0);
			this.graphics.drawString(this.childText, 5, 40, 0);
			this.graphics.drawString(this.renderingText, 5, 60, 0);
			this.graphics.drawString(this.posText, 5, 80, 0);
		} else {
			// Other nodes get one fill colour when rendering is enabled and another when it is
			// disabled.
			if (((Node) node).isRenderingEnabled())
				this.graphics.setColor(16777215);
			else
				this.graphics.setColor(5592405);
			this.graphics.fillRect((int) this.originX + 1, (int) this.originY + 1, (int) this.boxWidth - 2,
					(int) this.boxHeight - 2);
		}
	}

}
