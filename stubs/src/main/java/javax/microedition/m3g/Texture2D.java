/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Texture2D, written for this project because no
 * registry serves an M3G implementation.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Texture2D extends Transformable {

    private Image2D image;

    public Texture2D(Image2D image) {
        setImage(image);
    }

    public void setImage(Image2D image) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    void references(Vector out) {
        super.references(out);
        out.addElement(image);
    }
}
