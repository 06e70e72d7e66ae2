/*
 * Sprite that keeps a position and a direction. setPosition moves its group, and sortFromHero
 * reads p[1] for depth ordering.
 */
package unnamed;

import javax.microedition.m3g.World;

public class MovableModel extends ModelSprite {

    public float[] p = new float[4], direction = new float[4];


    public MovableModel(Game g, int resourceId, World parentWorld, int object, boolean deferred) {
        super(g, resourceId, parentWorld, object, deferred);
    }

    public MovableModel(Game g, int resourceId, World parentWorld, int object) {
        super(g, resourceId, parentWorld, object);
    }
    public MovableModel(Game g) { super(g); }


    public final void setPosition(float[] data) {
        // The array itself is kept, so later changes to data also change p.
        this.p = data;
        if (this.group != null) {
            this.group.setTranslation(p[0], p[1], p[2]);
        }
    }

}
