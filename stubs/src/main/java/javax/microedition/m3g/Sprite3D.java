/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Sprite3D, written for this project because no registry
 * serves an M3G implementation. It draws nothing (so its scaling flag is not kept); it holds its image and
 * appearance, so find() reaches them.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Sprite3D extends Node {

    private final Image2D image;
    private final Appearance appearance;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        if (image == null) {
            throw new NullPointerException();
        }
        this.image = image;
        this.appearance = appearance;
    }

    void references(Vector out) {
        super.references(out);
        out.addElement(image);
        if (appearance != null) {
            out.addElement(appearance);
        }
    }
}
