/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance, written for this project because no
 * registry serves an M3G implementation. Only its texture units; shading state is a renderer's.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D {

    private Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    void references(Vector out) {
        super.references(out);
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                out.addElement(textures[i]);
            }
        }
    }

    public Object3D duplicate() {
        Appearance copy = (Appearance) super.duplicate();
        copy.textures = (Texture2D[]) textures.clone();
        return copy;
    }
}
