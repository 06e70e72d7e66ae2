/*
 * SceneModel subclass that keeps its own position and rotation arrays; each constructor passes its
 * arguments unchanged to SceneModel. setPosition stores a position and, once a node exists,
 * applies its first three entries as the node's translation.
 */
package unnamed;

import javax.microedition.m3g.World;

public class Object3D2 extends SceneModel {

    public float[] position = new float[]{0, 0, 0, 0};
    public float[] rotation = new float[]{0, 0, 0, 0};


    public Object3D2(GameContext scene, int modelIndex, World scene2, int parent_ModelSketchIndex) {
        super(scene, modelIndex, scene2, parent_ModelSketchIndex);
    }

    public Object3D2(GameContext scene, int modelIndex, World scene2, int parent_ModelSketchIndex, boolean visible) {
        super(scene, modelIndex, scene2, parent_ModelSketchIndex, visible);
    }

    public Object3D2(GameContext scene) {
        super(scene);
    }

    public final void setPosition(float[] position) {
        // Keeps the caller's array itself rather than a copy, so later edits to it change position
        // but do not move the node until setPosition runs again.
        this.position = position;
        if (node != null)
            node.setTranslation(this.position[0], this.position[1], this.position[2]);
    }

}
