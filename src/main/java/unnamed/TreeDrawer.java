/*
 * Draws the node tree as nested rectangles: a Group with children takes the top half of its box,
 * and the bottom half is split evenly among its children from left to right. enter shrinks the
 * box, enterChild shifts it right, and leave undoes both, so a full walk ends on the setBounds box
 * again. Example with bounds 0,0,200,300 and a root with two children: the root fills 0,0,200,150,
 * and the children fill 0,150 and 100,150, each 100 by 150. The highlighted node is filled and
 * labelled; other nodes are filled according to their rendering state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;

public final class TreeDrawer extends ObjectVisitor {

    private float originX;
    private float originY;
    private float width = 200.0F;
    private float height = 300.0F;
    /**
     * Counts the nodes entered; setGraphics sets it back to zero.
     */
    private int visitCount;
    public String typeLabel = new String();
    public String idLabel = new String();
    public String childLabel = new String();
    public String stateLabel = new String();
    public String posLabel = new String();
    private Graphics graphics;

    private TreeDrawer(SceneDebugger debugger) {
        super(debugger, null);
    }

    /**
     * Must be called before a walk, since drawNode draws through this Graphics.
     */
    public final void setGraphics(Graphics g) {
        this.graphics = g;
        this.visitCount = 0;
    }

    public final void enter(Object3D obj, boolean isOverlay) {
        if (isOverlay) {
            return;
        }
        if ((obj instanceof Group) && ((Group) obj).getChildCount() > 0) {
            this.height /= 2.0F;
            drawNode(obj);
            this.originY += this.height;
            this.width /= ((Group) obj).getChildCount();
        } else {
            drawNode(obj);
        }

        this.visitCount += 1;
    }

    public final void leave(Object3D obj, boolean isOverlay) {
        if (isOverlay) {
            return;
        }
        if ((obj instanceof Group) && ((Group) obj).getChildCount() > 0) {
            int childCount = ((Group) obj).getChildCount();
            this.originX -= this.width * (childCount - 1);
            this.width *= childCount;
            this.originY -= this.height;
            this.height *= 2.0f;
        }
    }

    public final void enterChild(int num, boolean isOverlay) {
        if (isOverlay) {
            return;
        }
        if (num > 0) {
            this.originX += this.width;
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.originX = (float)x;
        this.originY = (float)y;
        this.width = width;
        this.height = height;
    }

    /**
     * Requires a non-null highlighted object and Node instances, since it casts to Node. Boxes are
     * inset by one pixel on each side, and labels go to fixed screen positions down the left edge
     * rather than inside the box.
     */
    private void drawNode(Object3D obj) {
        if (SceneDebugger.getHighlighted().equals(obj)) {
            this.graphics.setColor(16711680);
            this.graphics.fillRect((int)this.originX + 1, (int)this.originY + 1, (int)this.width - 2, (int)this.height - 2);
            this.typeLabel = "unknown class";
            this.childLabel = "";
            this.idLabel = "-1";
            this.stateLabel = "";
            if (obj instanceof Group) {
                this.typeLabel = "Group";
                this.childLabel = new StringBuffer().append(((Group) obj).getChildCount()).append(" children").toString();
            }
            if (obj instanceof Mesh) {
                this.typeLabel = "Mesh";
            }
            if (obj instanceof Sprite3D) {
                this.typeLabel = "Sprite3D";
            }
            this.idLabel = new StringBuffer().append("id=").append(obj.getUserID()).toString();
            if (!((Node) obj).isRenderingEnabled()) {
                this.stateLabel = "X";
            }
            // getTranslation fills the first three entries.
            float[] position = new float[4];
            ((Node) obj).getTranslation(position);
            this.posLabel = new StringBuffer().append("pos ").append(position[0]).append(" ").append(position[1]).append(" ").append(position[2]).toString();
            this.graphics.setColor(0);
            this.graphics.drawString(new StringBuffer().append(SceneDebugger.getDepth()).append(".").append(this.typeLabel).toString(), 5, 0, 0);
            this.graphics.drawString(this.idLabel, 5, 20, 0);
            this.graphics.drawString(this.childLabel, 5, 40, 0);
            this.graphics.drawString(this.stateLabel, 5, 60, 0);
            this.graphics.drawString(this.posLabel, 5, 80, 0);
        } else if (((Node) obj).isRenderingEnabled()) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect((int)this.originX + 1, (int)this.originY + 1, (int)this.width - 2, (int)this.height - 2);
        } else {
            this.graphics.setColor(5592405);
            this.graphics.fillRect((int)this.originX + 1, (int)this.originY + 1, (int)this.width - 2, (int)this.height - 2);
        }
    }

    public TreeDrawer(SceneDebugger debugger, VisitorAccess access) {
        this(debugger);
    }
}
