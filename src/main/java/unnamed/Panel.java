/*
 * A node that paints its PanelItem entries. When visible, paint draws a size-20 marker at each
 * visible item's x, y, z, then calls paintOverlay, an empty hook that subclasses can override to
 * draw on top.
 */
package unnamed;

import java.util.Vector;

public class Panel extends BaseNode {
	public boolean visible;
	public Vector items = new Vector();

	public Panel(Game game) {
		super(game);
	}

	public PanelItem getItem(int index) {
		return (PanelItem)items.elementAt(index);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public void paint(Painter painter) {
		if (!visible)
			return;
		int count = items.size();
		for (int i = 0; i < count; i++) {
			PanelItem item = getItem(i);
			if (!item.visible)
				continue;
			painter.drawMarker(item.x, item.y, item.z, 20);
		}

		paintOverlay(painter);
	}

	public final void clearItems() {
		for (int i = 0; i < items.size(); i++) {
		}
		items.removeAllElements();
	}

	public void paintOverlay(Painter painter) {
	}
}
