/*
 * Holds a vector of menu items and, when the list is visible, draws each visible item's sprite at
 * its own position, then lets subclasses draw on top through paintOverlay.
 */
package unnamed;

import java.util.Vector;

public class ItemList extends Actor {
    public Vector items = new Vector();
    public boolean visible;

    public ItemList(final GameContext gameContext) {
        super(gameContext);
    }

    public MenuItem getItem(final int n) {
        // Elements are cast to MenuItem, so any other object in the vector throws
        // ClassCastException here.
        return (MenuItem)this.items.elementAt(n);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    @Override
    public void paint(final DrawContext drawContext) {
        if (this.visible) {
            for (int size = this.items.size(), i = 0; i < size; ++i) {
                final MenuItem item;
                if ((item = this.getItem(i)).visible) {
                    drawContext.drawSprite(item.spriteId, item.x, item.y, 20);
                }
            }
            // Runs after the items so the overlay is drawn above them, and only while the list is
            // visible.
            this.paintOverlay(drawContext);
        }
    }

    public final void clear() {
        for (int i = 0; i < this.items.size(); ++i) {}
        this.items.removeAllElements();
    }

    /**
     * Empty hook for subclasses.
     */
    public void paintOverlay(final DrawContext drawContext) {
    }
}
