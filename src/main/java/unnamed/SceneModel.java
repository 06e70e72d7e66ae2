/*
 * Wraps a scene node (an M3G Group) together with a MascotCapsule figure, action table and texture
 * flags, and keeps shared static rendering state. The constructors get the group from a world, the
 * loader or the caller, register with textureManager and call setup, so textureManager must be set
 * first, as initRenderer does. instances holds the figures that renderPass draws and quickSort
 * orders by info kind or position. setParentGroup moves a group between parents, or onto
 * deferredList for the separate M3G pass in renderAll.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public class SceneModel extends Actor {

    // base data
    public ModelInfo info;
    public boolean[] textureFlags = new boolean[8]; // keeps the texture set flags
    public Figure figure;
    public ActionTable actionTable;
    public boolean isFixed = false;

    /**
     * copyFrom adds each copy here, and setParentGroup(null) removes models that still hold a
     * figure.
     */
    public static Vector instances = new Vector();
    public static Renderer3D renderer;
    public static TextureBank textureManager;

    /**
     * When true, setParentGroup adds the model to or removes it from deferredList instead of
     * moving its group.
     */
    public boolean deferred = false;

    static {
        // created but never stored
        new Transform();
        new Transform();
    }

    /**
     * Reused by copyPosition and updateCamera, so its contents are valid only until the next such
     * call.
     */
    public static float[] scratch = {0.0f, 0.0f, 0.0f, 0.0f};
    public static Transform cameraTransform = new Transform();
    public static Transform compositeTransform = new Transform();
    public static Transform renderTransform = new Transform();
    public static Camera camera = new Camera();
    public static Vector deferredList = new Vector();

    public Group group;
    public Group parentGroup;

    public SceneModel(GameContext gameContext) {
        super(gameContext);
    }

    /**
     * Builds the node as a World. data[0] keeps only the low byte of the id, so 1000 is stored as
     * -24.
     */
    public SceneModel(GameContext gameContext, int id) {
        super(gameContext);
        initNode(id, true);
        this.data[0] = (byte) id;
        setup();
    }

    /**
     * Ids 1000 to 1003 reuse the placeholder groups made by addPlaceholders, enable them and mark
     * them fixed, so setParentGroup never moves them. Other ids load a group and may copy the
     * translation of the world node whose user ID is group.
     */
    public SceneModel(GameContext gameContext, int id, World parentWorld, int group) {
        super(gameContext);
        switch (id) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                this.group = (Group) parentWorld.find(id);
                this.group.setRenderingEnable(true);
                isFixed = true;
                SceneModel.textureManager.register(id, this);
                break;
            default:
                initNode(id, false);
                if (parentWorld != null) {
                    copyPosition(parentWorld, group);
                }
        }
        this.parentGroup = parentWorld;
        this.data[0] = (byte) id;
        setup();
    }

    /**
     * Same as the default path above, but deferred is set first, so copyPosition's setParentGroup
     * puts the model on deferredList instead of into the world.
     */
    public SceneModel(GameContext gameContext, int id, World parentWorld, int group, boolean deferred) {
        super(gameContext);
        this.deferred = deferred;
        initNode(id, false);
        if (parentWorld != null) {
            copyPosition(parentWorld, group);
        }
        this.parentGroup = parentWorld;
        this.data[0] = (byte) id;
        setup();
    }

    /**
     * The caller's group is used and nothing is loaded, though a World passed here is still
     * swapped for its first child in initNode.
     */
    public SceneModel(GameContext gameContext, int id, Group parent, boolean flag) {
        super(gameContext);
        this.deferred = flag;
        this.group = parent;
        initNode(id, false);
        this.data[0] = (byte) id;
        setup();
    }

    /**
     * With a figure but no group, an empty World or Group is created; otherwise loadGroup is
     * called again until it returns a group.
     */
    public final void initNode(int id, boolean asWorld) {
        SceneModel.textureManager.register(id, this);

        if (this.figure != null && this.group == null) {
            this.group = asWorld ? new World() : new Group();
        }

        while (this.group == null) {
            this.group = (Group) ModelLoader.loadGroup(id);
        }

        // A loaded World that is not wanted is kept as parentGroup, and its first child is
        // detached to become this model's group.
        if (this.group instanceof World && !asWorld) {
            this.parentGroup = this.group;
            this.group = (Group) this.parentGroup.getChild(0);
            this.parentGroup.removeChild(this.group);
        }

        SceneDebugger.visitTree(this.group);
    }

    /**
     * Attaches the group to world first, then copies the translation of the node whose user ID is
     * groupIndex; if no such node exists the translation is left alone, and exceptions are
     * printed, not thrown.
     */
    public final void copyPosition(World world, int groupIndex) {
        try {
            setParentGroup(world, false);
            Group sourceGroup = (Group) world.find(groupIndex);
            if (sourceGroup == null) return;

            sourceGroup.getTranslation(scratch);
            this.group.setTranslation(scratch[0], scratch[1], scratch[2]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The source group must have a parent. info, figure and actionTable are shared by reference
     * with the source, and the duplicate joins the same parent.
     */
    public void copyFrom(SceneModel model) {
        this.group = (Group) model.group.duplicate();

        this.info = model.info;
        this.figure = model.figure;
        this.actionTable = model.actionTable;

        instances.addElement(this);

        ((Group) model.group.getParent()).addChild(this.group);

        this.parentGroup = (Group) this.group.getParent();
    }

    public final void setVisible(boolean visible) {
        this.group.setRenderingEnable(visible);
    }

    /**
     * parentGroup is replaced last, so the removal uses the old parent. Fixed models keep their
     * group in place but still record the new parent.
     */
    public final void setParentGroup(Group parent, boolean removeFromParent) {
        if (!deferred) {
            if (!this.isFixed) {
                if (this.parentGroup != null) {
                    this.parentGroup.getParent();
                    this.parentGroup.removeChild(this.group);
                }
                if (parent != null) {
                    parent.addChild(group);
                }
            }
        } else if (parent != null) {
            deferredList.addElement(this);
        } else {
            deferredList.removeElement(this);
        }

        // Detaching a model that has a figure drops the figure data and takes the model out of
        // instances.
        if (this.figure != null && parent == null) {
            this.textureFlags = null;
            this.figure = null;
            this.actionTable = null;
            instances.removeElement(this);
        }

        // Only a null parent combined with removeFromParent discards the group and calls release.
        if (parent == null && removeFromParent) {
            this.group = null;
            release();
        }

        this.parentGroup = parent;
    }

    /**
     * Draws the deferred models with a camera copied from the world's active camera.
     */
    public static void renderAll(Graphics3D graphics, World world) {
        updateCamera(world);
        graphics.setCamera(camera, cameraTransform);
        for (int i = 0; i < deferredList.size(); ++i) {
            SceneModel model = (SceneModel) deferredList.elementAt(i);
            model.render(graphics);
        }
    }

    public final void render(Graphics3D graphics) {
        if (this.group == null || !this.group.isRenderingEnabled()) {
            return;
        }
        float[] translation = new float[3];
        this.group.getTranslation(translation);

        // Row-major matrix carrying only the group's translation, placed in the last column.
        float[] matrix = {
            1.0f, 0.0f, 0.0f, translation[0],
            0.0f, 1.0f, 0.0f, translation[1],
            0.0f, 0.0f, 1.0f, translation[2],
            0.0f, 0.0f, 0.0f, 1.0f
        };

        renderTransform.set(matrix);
        graphics.render(this.group, renderTransform);
    }

    /**
     * With a null node the shadow group is hidden; otherwise it moves under the node's world x and
     * y, which sit at matrix[3] and matrix[7] of the row-major transform, at a fixed z of 0.01.
     */
    public static void updateShadow(Node node, World world) {
        Group shadowGroup = (Group) world.find(887133535);
        if (shadowGroup == null) return;

        if (node == null) {
            shadowGroup.setRenderingEnable(false);
            return;
        }

        shadowGroup.setRenderingEnable(true);

        Transform transform = new Transform();
        float[] matrix = new float[16];
        node.getTransformTo(world, transform);
        transform.get(matrix);

        shadowGroup.setTranslation(matrix[3], matrix[7], 0.01f);
    }

    /**
     * When the main shadow node is missing, the alternate one is duplicated, scaled by 2.5 and
     * given the main ID so later lookups find it; otherwise the existing one is detached. In both
     * cases it ends up as a direct child of world.
     */
    public static void refreshShadow(World world) {
        Group shadowGroup = (Group) world.find(887133535);

        if (shadowGroup == null) {
            shadowGroup = (Group) world.find(887133536);
            if (shadowGroup == null) return;

            shadowGroup = (Group) shadowGroup.duplicate();
            shadowGroup.scale(2.5f, 2.5f, 2.5f);
            shadowGroup.setUserID(887133535);
        } else {
            Group parent = (Group) shadowGroup.getParent();
            parent.getParent();
            parent.removeChild(shadowGroup);
        }

        shadowGroup.setRenderingEnable(true);
        world.addChild(shadowGroup);
    }

    /**
     * Treats the active camera as perspective: getProjection fills fovy, aspect ratio, near and
     * far, and these are copied to the shared camera.
     */
    private static void updateCamera(World world) {
        Camera cam = world.getActiveCamera();
        cam.getTransformTo(world, cameraTransform);
        cam.getProjection(scratch);
        camera.setPerspective(scratch[0], scratch[1], scratch[2], scratch[3]);
    }

    /**
     * Creates the renderer and textureManager that the constructors and renderPass rely on.
     */
    public static void initRenderer(int left, int top, int right, int bottom) {
        renderer = new Renderer3D();
        renderer.setViewport(left, top, right, bottom);
        Renderer3D.initLight();

        textureManager = new TextureBank();
        textureManager.init();

    }

    /**
     * Creates the four groups with user IDs 1000 to 1003 that the fixed-model constructor looks
     * up.
     */
    public static void addPlaceholders(World world) {
        for (int i = 0; i < 4; ++i) {
            Group placeholder = new Group();
            placeholder.setUserID(1000 + i);
            world.addChild(placeholder);
            placeholder.translate(SceneConfig.translation[0], SceneConfig.translation[1], SceneConfig.translation[2]);
            placeholder.setScale(SceneConfig.scale[0], SceneConfig.scale[1], SceneConfig.scale[2]);
        }
    }

    public static boolean renderScene(Graphics g, World world, boolean transparent, boolean overlay) {
        return renderPass(g, world, transparent, overlay, false);
    }

    public static boolean renderSceneLate(Graphics g, World world, boolean transparent, boolean overlay) {
        return renderPass(g, world, transparent, overlay, true);
    }

    /**
     * A failed bind unbinds and returns false, and the finally block unbinds after any drawing.
     */
    private static boolean renderPass(Graphics g, World world, boolean transparent, boolean overlay, boolean all) {
        if (renderer == null) return false;

        try {
            renderer.bind(g);
        } catch (IllegalStateException e) {
            renderer.unbind();
            return false;
        }

        try {
            updateCamera(world);
            renderer.setCamera(camera, cameraTransform, 100.0f);

            for (int i = 0; i < instances.size(); ++i) {
                SceneModel model = (SceneModel) instances.elementAt(i);
                // transparent selects models with kind below 5; otherwise kinds 5 and up are
                // processed.
                boolean shouldProcess = (model.info.kind < 5) == transparent;

                if (shouldProcess) {
                    // Kind 7 is drawn even when all is false. Example: transparent false, all
                    // false and overlay true draw a kind 7 model twice and skip kind 6.
                    if (all || (!all && model.info.kind == 7)) {
                        model.drawFigure();
                    }

                    // The second draw uses only the first texture, and then the first three saved
                    // flags are applied back.
                    if (model.info.kind == 7 && overlay) {
                        boolean[] savedTextures = {
                            model.textureFlags[0],
                            model.textureFlags[1],
                            model.textureFlags[2]
                        };
                        model.applyTextures(new boolean[]{true, false, false});
                        model.drawFigure();
                        model.applyTextures(savedTextures);
                    }
                }
            }
        } catch (IllegalStateException e) {
            return false;
        } finally {
            renderer.unbind();
        }

        return true;
    }

    /**
     * Derives one posture for every instance. Example: x 30, y 0, width 10, height 50 with wrap:
     * half span is 20, so 30 folds to 10; 10 is below 40, giving (10 + 10) * 983.04, truncated to
     * 19660.
     */
    public static void initRenderer(int x, int y, int width, int height, boolean wrap) {
        float adjustedX = x - y;
        if (wrap && adjustedX > (height - width) / 2) {
            adjustedX = (height - width) / 2 - (adjustedX - (height - width) / 2);
        }

        if (adjustedX >= height - width) {
            for (int i = 0; i < instances.size(); ++i) {
                ((SceneModel) instances.elementAt(i)).setPosture((int) (height * 983.04f));
            }
        } else {
            for (int i = 0; i < instances.size(); ++i) {
                ((SceneModel) instances.elementAt(i)).setPosture((int) ((width + adjustedX) * 983.04f));
            }
        }
    }

    public final void setPosture(int posture) {
        if (this.figure != null && this.actionTable != null) {
            this.figure.setPosture(this.actionTable, 0, posture);
        }
    }

    /**
     * A null flags array enables every texture. The selected textures are passed in order, with
     * textureIndices offset by 10 into the bank.
     */
    public final void applyTextures(boolean[] flags) {
        Vector activeTextures = new Vector();

        for (int i = 0; i < this.info.textureCount; ++i) {
            if (flags == null || flags[i]) {
                activeTextures.addElement(textureManager.textures[this.info.textureIndices[i] - 10]);
                this.textureFlags[i] = true;
            } else {
                this.textureFlags[i] = false;
            }
        }

        Texture[] textures = new Texture[activeTextures.size()];
        activeTextures.copyInto(textures);
        this.figure.setTexture(textures);
    }

    public final void drawFigure() {
        if (!this.group.isRenderingEnabled()) return;
        // Only the group and its direct parent are checked for being hidden.
        if (this.group.getParent() != null && !this.group.getParent().isRenderingEnabled()) return;
        if (this.figure == null) return;

        this.group.getCompositeTransform(compositeTransform);
        renderer.renderFigure(this.figure, compositeTransform, 100.0f);
    }

    /**
     * Orders all instances by ascending info.kind.
     */
    public static void sortByKind() {
        quickSort(0, instances.size() - 1, true);
    }

    /**
     * Starts at the first PinNode, or index 0 if there is none, and sorts at most 11 entries by
     * descending position[1]; every entry in that range must be an Object3D2.
     */
    public static void sortFromPin() {
        int pinIndex = 0;
        for (int i = 0; i < instances.size(); ++i) {
            if (instances.elementAt(i) instanceof PinNode) {
                pinIndex = i;
                break;
            }
        }
        quickSort(pinIndex, Math.min(pinIndex + 10, instances.size() - 1), false);
    }

    private static int kindAt(int index) {
        return ((SceneModel) instances.elementAt(index)).info.kind;
    }

    private static float depthAt(int index) {
        return ((Object3D2) instances.elementAt(index)).position[1];
    }

    /**
     * Tracks the pivot by index. With byKind the order is ascending kind; otherwise it is
     * descending position[1].
     */
    private static void quickSort(int lo, int hi, boolean byKind) {
        if (lo >= hi) return;

        int left = lo;
        int right = hi;
        // Midpoint: for lo 2 and hi 7, 2 - (-5 / 2) = 2 + 2 = 4.
        int pivot = left - (left - right) / 2;

        while (left < right) {
            while (left < pivot && (
                    (byKind && kindAt(left) <= kindAt(pivot)) ||
                            (!byKind && depthAt(left) >= depthAt(pivot)))) {
                left++;
            }

            while (right > pivot && (
                    (byKind && kindAt(pivot) <= kindAt(right)) ||
                            (!byKind && depthAt(pivot) >= depthAt(right)))) {
                right--;
            }

            // After a swap that moves the pivot element, pivot follows it to its new index.
            if (left < right) {
                Object tempLeft = instances.elementAt(left);
                Object tempRight = instances.elementAt(right);
                instances.setElementAt(tempRight, left);
                instances.setElementAt(tempLeft, right);
                if (left == pivot) {
                    pivot = right;
                } else if (right == pivot) {
                    pivot = left;
                }
            }
        }

        quickSort(lo, pivot, byKind);
        quickSort(pivot + 1, hi, byKind);
    }

}
