/*
 * Keeps an ordered list of positioned images, each with its own visibility flag, plus a visibility
 * flag for the whole object. draw paints every visible element in list order with anchor 20, then
 * calls paintText, which does nothing here so that subclasses can draw on top.
 */
package userapp;

import java.util.Vector;

import vallevel.Graphics2D;

class FlatObject extends GameObject {

  protected boolean isVisible;

  /**
   * List order is the drawing order and also the index used by getElement.
   */
  Vector elements = new Vector();

  public FlatObject(Game game) {
    super(game);
  }

  public int getElementCount() {
    return elements.size();
  }

  public TFlatElement getElement(int id) {
    return (TFlatElement) elements.elementAt(id);
  }

  public boolean isVisible() {
    return isVisible;
  }

  public void setVisible(boolean visible) {
    isVisible = visible;
  }

  public void draw(Graphics2D graphics) {
    if (!isVisible) {
      return;
    }
    int len = elements.size();
    for (int i = 0; i < len; i++) {
      TFlatElement el = getElement(i);
      if (!el.isVisible) {
        continue;
      }
      graphics.drawImage(el.imageId, el.xPos, el.yPos, 20);
    }
    paintText(graphics);
  }

  /**
   * Empties the list, so any later getElement call is out of range.
   */
  void deInit() {
    for (int i = 0; i < elements.size(); i++) {
    }
    elements.removeAllElements();
  }

  public void paintText(Graphics2D g) {
  }

  class TFlatElement {
    int imageId;
    int xPos;
    int yPos;
    boolean isVisible;

    /**
     * Returns a separate copy so the original can be changed without affecting the copy.
     */
    public TFlatElement duplicate() {
      TFlatElement res = new TFlatElement();
      res.imageId = imageId;
      res.xPos = xPos;
      res.yPos = yPos;
      res.isVisible = isVisible;
      return res;
    }
  }
}
