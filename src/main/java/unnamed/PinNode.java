/*
 * Scene object whose group is aligned to a helper group found in the world by the name in pinName,
 * so moving that helper repositions the node. The constructors and copyFromInWorld look the helper
 * up and set origin alignment; setPinPosition moves the helper and then calls align; updateScale
 * halves the z scale when the scene kind is 3.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class PinNode extends Object3D2 {

    private static final String pinName = new String("D_dummy_for_pin_alingTransform");

    private Group pinGroup;
    public float[] pinPosition = new float[4];
    public float[] pinOffset = new float[4];

    public PinNode(GameContext gameContext, int pinIndex, World world, int anchorIndex) {
        super(gameContext, pinIndex, world, anchorIndex);
        
        pinGroup = (Group) world.find(GameController.nodeIdOf(pinName));
        group.setAlignment(pinGroup, Node.ORIGIN, null, Node.NONE);

        updateScale();
    }

    public PinNode(GameContext gameContext) {
        super(gameContext);
    }

    public final void copyFrom(SceneModel node) {
        super.copyFrom(node);
    }

    public final void copyFromInWorld(SceneModel node, World world){
        copyFrom(node);

        this.pinGroup = (Group) world.find(GameController.nodeIdOf(pinName));
        this.group.setAlignment(this.pinGroup, Node.ORIGIN, null, Node.NONE);
    }

    /**
     * Stores the caller's array itself, not a copy; pos needs at least three entries.
     */
    public final void setPinPosition(float[] pos) {
        pinPosition = pos;
        pinGroup.setTranslation(pos[0], pos[1], pos[2]);
        group.align(pinGroup);
    }

    public final void updateScale(){
        float scale = 1.0f;

        if (this.scene.kind == 3) {
            scale = 0.5f;
        }

        this.group.setScale(1.0f, 1.0f, scale);
    }
}
