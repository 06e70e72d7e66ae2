/*
 * Ties each M3G scene Group to an optional MascotCapsule Figure and draws them in one of two ways.
 * Sprites made with deferred set join the static renderList, and renderAll draws each group
 * through Graphics3D with a translation-only transform. Sprites in the static all list are drawn
 * by renderPass through the shared Renderer, chosen by motion.phase. init must run first, because
 * every constructor uses registry. The static camera, transforms and scratch array are shared by
 * all sprites and overwritten on each use.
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

public class ModelSprite extends BaseNode
{
    static {
        new Transform();
        new Transform();
    }

    public boolean fixed = false;
    public static Vector all = new Vector();

    public static Renderer renderer;
    public static FigureSet registry;

    public boolean deferred = false;

    public Group group;
    public Group world;
    public Figure figure;

    public MotionInfo motion;
    public ActionTable actions;
    
    public boolean partEnabled[] = new boolean[8];

    public ModelSprite(Game g) {
        super(g);
    }
    /**
     * Resource IDs 1000 to 1003 match the groups built by addSpawnGroups. They are taken from
     * parentWorld instead of being loaded, and fixed keeps setParentGroup from moving them.
     */
    public ModelSprite(Game g, int resourceId, World parentWorld, int object) {
        super(g);
        if (resourceId == 1000  || resourceId == 1001
            || resourceId == 1002 || resourceId == 1003) {
            group = (Group)parentWorld.find(resourceId);
            group.setRenderingEnable(true);
            fixed = true;

            registry.bindFigure(resourceId, this);
        } else {
            loadGroup(resourceId, false);
            if (parentWorld != null) {
                attachTo(parentWorld, object);
            }
        }
        this.world = parentWorld;

        // The byte cast keeps only the low 8 bits: 1000 becomes -24.
        info[0] = (byte)resourceId;

        deferred();
    }
    public ModelSprite(Game g, int resourceId, World parentWorld, int object, boolean deferred) {
        super(g);

        this.deferred = deferred;
        loadGroup(resourceId, false);
        if (parentWorld != null) {
            attachTo(parentWorld, object);
        }
        this.world = parentWorld;
        info[0] = (byte)resourceId;
        deferred();
    }
    public ModelSprite(Game g, int resourceId, Group defaultParent, boolean deferred) {
        super(g);

        this.deferred = deferred;
        this.group = defaultParent;
        loadGroup(resourceId, false);
        info[0] = (byte)resourceId;
        deferred();
    }
    public ModelSprite(Game g, int resourceId) {

        super(g);
        loadGroup(resourceId, true);
        info[0] = (byte)resourceId;

        deferred();
    }

    /**
     * If bindFigure supplies a figure, an empty container stands in for the group; otherwise the
     * model is loaded again and again until loadModel returns non-null. When a World is loaded but
     * not asked for, its first child becomes the group and the World is kept in this.world.
     */
    public final void loadGroup(int resourceID, boolean world) {
        registry.bindFigure(resourceID, this);

        if (figure != null && group == null) {
            if (world) {
                this.group = new World();
            } else {
                this.group = new Group();
            }
        }
        // 読み込めるまで繰り返す
        for (;;) {
            if (group != null) break;
            group = (Group)ResourceLoader.loadModel(resourceID);
        }

        if (group instanceof World && !world) {
            this.world = group;
            group = (Group)this.world.getChild(0);
            this.world.removeChild(group);
        }

SceneDebug.logTree(group);
    }

    /**
     * Attaches the group to the world, then copies onto it the translation of the node whose user
     * ID is aBone. If no node has that ID, the group keeps its own translation. Exceptions are
     * printed and swallowed.
     */
    public final void attachTo(World World, int aBone) {
        try {
            setParentGroup(World, false);

            Group mount;

            mount = (Group)World.find(aBone);
            if (mount == null) {
                return;
            }
            mount.getTranslation(scratch);

            group.setTranslation(scratch[0], scratch[1], scratch[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Duplicates only the scene group. The motion, figure and action table are shared with source
     * by reference. source.group must have a Group parent, which also becomes this sprite's world.
     */
    public void copyFrom(ModelSprite source)
    {
        group = (Group)source.group.duplicate();
        motion = source.motion;
        figure = source.figure;
        actions = source.actions;

        all.addElement(this);
        ((Group)source.group.getParent()).addChild(group);
        world = (Group)group.getParent();
    }

    public final void setRendering(boolean visible) {
        group.setRenderingEnable((visible));
    }

    /**
     * Non-deferred sprites move in the scene graph, except fixed ones. Deferred sprites only join
     * or leave renderList. A null parent drops the figure and removes the sprite from all; with
     * release it also destroys the sprite.
     */
    public final void setParentGroup(Group aParent, boolean release) {
        if (!deferred) {
            if(!fixed) {
                if (world != null) {
	                world.removeChild(group);
                }
                if (aParent != null) {
        
                    aParent.addChild(group);
                }
            }
        } else {
            if (aParent != null) {
    
                renderList.addElement(this);
            } else {
    
                renderList.removeElement(this);
            }
        }

        if (figure != null && aParent == null) {
            partEnabled = null;
            figure = null;
            actions = null;

            all.removeElement(this);
        }

        if (aParent == null && release) {
            group = null;

            destroy();
        }
        world = aParent;
    }

	/**
	 * Sets the camera once, then draws every deferred sprite with it.
	 */
	public static final void renderAll(Graphics3D g3d, World w) {

        updateCamera(w);
        g3d.setCamera(camera, cameraTransform);

        for (int i = 0; i < renderList.size(); i++)
        {
            ModelSprite deferredM = (ModelSprite)renderList.elementAt(i);
            deferredM.render(g3d);
        }

	}

	/**
	 * Shared buffer for translations and for the four perspective parameters that updateCamera
	 * reads.
	 */
	public static float[] scratch = new float[] {0,0,0,0};
	public final void render(Graphics3D g3d) {
        if (group == null) return;
        if (! group.isRenderingEnabled()) return;

		float[] position = new float[3];
		group.getTranslation(position);
		// Row-major matrix with the translation in the last column. The group's rotation and scale
		// are left out.
		float[] m = new float[] {
			 1,                       0,                       0, position[0], 
			 0,                       1,                       0, position[1], 
			 0,                       0,                       1, position[2], 
			0,                        0,                       0, 1};
        modelTransform.set(m);
        g3d.render(group, modelTransform);

	}

    // ID 887133535 のマーカーをノードの位置へ移動する。ノードがnullなら非表示にする
    public static final void updateMarker(Node node, World world) {
        Group marker = (Group)world.find(887133535);
        if (marker == null) return;
        if (node == null) {
            marker.setRenderingEnable(false);
            return;
        }
        marker.setRenderingEnable(true);
        Transform transform = new Transform();
        float[] m = new float[16];
        node.getTransformTo(world, transform);
        // In the row-major matrix, m[3] and m[7] hold the node's x and y in world space, while z
        // is fixed at 0.01.
        transform.get(m);
        marker.setTranslation(m[3], m[7], 0.01f);
    }

    // マーカーが無ければ ID 887133536 の複製から作り、ワールドに付け直す
    public static final void attachMarker(World world) {
        // The first call clones the template at 2.5 times its scale. Later calls detach the
        // existing marker from its parent and add it to the world again.
        Group marker = (Group)world.find(887133535);
        if (marker == null) {
            if (world.find(887133536) == null) return;
            marker = (Group)world.find(887133536).duplicate();
            marker.scale(2.5f, 2.5f, 2.5f);
            marker.setUserID(887133535);
        } else {
            Group parent = (Group)marker.getParent();
            parent.removeChild(marker);
        }
        marker.setRenderingEnable(true);
        world.addChild(marker);
    }

	public static Transform cameraTransform = new Transform();
    public static Transform compositeTransform = new Transform();
	public static Transform modelTransform = new Transform();
    public static Camera camera = new Camera();
    public static Vector renderList = new Vector();

	/**
	 * Copies the world's active camera placement and projection into the shared static camera. It
	 * assumes a perspective camera, since only fovy, aspect, near and far are passed on.
	 */
	private static final void updateCamera(World activeWorld) {
        activeWorld.getActiveCamera().getTransformTo(activeWorld, cameraTransform);
        activeWorld.getActiveCamera().getProjection(scratch);
        camera.setPerspective(scratch[0], scratch[1], scratch[2], scratch[3]);
	}

    public static final void init(int x, int y, int w, int h) {
        ModelSprite.renderer = new Renderer();
        renderer.setViewport(x, y, w, h);
        renderer.initialize();

        registry = new FigureSet();
        registry.loadTextures();

    }
    /**
     * User IDs 1000 to 1003 are the IDs the four-argument constructor looks up.
     */
    public static final void addSpawnGroups(World World) {

        for (int slot = 0; slot < 4; slot++) {
            Group box;
            box = new Group();
            box.setUserID(1000 + slot);

            World.addChild(box);
            box.translate(r3d.offsetVector[0], r3d.offsetVector[1], r3d.offsetVector[2]);
            box.setScale(r3d.scaleVector[0], r3d.scaleVector[1], r3d.scaleVector[2]);
        }
    }

    public static final boolean renderWorld(Graphics g, World world, boolean background, boolean crossfade) {
        return renderPass(g, world, background, crossfade, false);
    }
    public static final boolean renderWorldOverlay(Graphics g, World world, boolean background, boolean crossfade) {
        return renderPass(g, world, background, crossfade, true);
    }

    /**
     * If binding the target fails, the target is released and false is returned. background picks
     * sprites with phase below 5, and its absence picks phase 5 and above. The overlay pass draws
     * every selected sprite, while the other pass draws only those in phase 7.
     */
    private static boolean renderPass(Graphics g, World world, boolean background, boolean crossfade, boolean overlay) {
        if (renderer == null) return false;

        try {
            renderer.bindTarget(g);
        } catch (IllegalStateException e) {
            renderer.releaseTarget();

            return false;
        }

        try {
            updateCamera(world);
            renderer.setCamera(camera, cameraTransform, 100);

            for (int i = 0; i < all.size(); i++) {
                ModelSprite m = (ModelSprite)all.elementAt(i);
                if (background != (m.motion.phase < 5)) continue;

                if (overlay || !overlay && m.motion.phase == 7) {
                    m.draw();
                }

                // With crossfade, phase-7 sprites are drawn again with only part 0's texture; then
                // the flags saved for parts 0 to 2 are restored.
                if (m.motion.phase == 7 && crossfade) {
                    boolean[] saved = new boolean[] {m.partEnabled[0], m.partEnabled[1], m.partEnabled[2]};
                    m.setTextures(new boolean[] {true, false, false});

                    m.draw();
                    m.setTextures(saved);
                }
            }
            
        } catch (IllegalStateException e) {
            return false;
        } finally {
            renderer.releaseTarget();
        }

        return true;
    }

	/**
	 * With event set, distances past half the range fold back: max 100 and limit 20 give a half
	 * range of 40, so 50 becomes 30. Distances that reach the full range clamp to max. Otherwise,
	 * limit 20 and dist 30 give 50 * 983.04 = 49152.
	 */
	public static final void scrollItems(int current, int previous, int limit, int max, boolean event) {
        float dist = current - previous;
        if (event) { if (dist > (max - limit)/2) dist = (max - limit)/2 - (dist - (max-limit)/2); }

        if (dist >= max - limit) {
            for (int q = 0; q < all.size(); q++) ((ModelSprite)all.elementAt(q)).setPosture((int)(max * 983.04f));
            return;
        }
        for (int q = 0; q < all.size(); q++) ((ModelSprite)all.elementAt(q)).setPosture((int)((limit + dist) * 983.04f));
	}

    public final void setPosture(int mode) {
        // Uses action 0 of the table, with mode passed as the posture value.
        if (figure != null && actions != null) figure.setPosture(actions, 0, mode);
    }

    /**
     * effects null enables every part. Each enabled part adds registry.textures[textureIds[part] -
     * 36], so the array shrinks with disabled parts: ids {36, 38} with {true, false} give just
     * textures[0].
     */
    public final void setTextures(boolean effects[]) {
        //texture count might vary across effect changes
        Vector textureSet = new Vector();
        for (int part = 0; part < motion.partCount; part++) {
            if (effects == null || effects[part]) {
                 textureSet.addElement(registry.textures[motion.textureIds[part] - 36]);
                 partEnabled[part] = true;
            } else {
                 partEnabled[part] = false;
            }
        }
        Texture merge[] = new Texture[textureSet.size()];
        textureSet.copyInto(merge);
        figure.setTexture(merge);
    }

    public final void draw() {
        // Only the direct parent's rendering flag is checked, not those of higher ancestors.
        if (!group.isRenderingEnabled() || group.getParent() != null && !group.getParent().isRenderingEnabled()) return;
        if (this.figure == null) return;

        group.getCompositeTransform(compositeTransform);
        renderer.drawFigure(figure, compositeTransform, 100);

    }

    /**
     * Orders the whole list by ascending phase.
     */
    public static final void sortAll() {
        quickSort(0, all.size() - 1, true);
    }
    /**
     * Sorts at most 11 entries, from the first HeroSprite onward, by descending y, or from index 0
     * if there is none. Every entry in that range must be a MovableModel.
     */
    public static final void sortFromHero() {
        int start = 0;
        for (int i = 0; i < all.size(); i++) {
            if (all.elementAt(i) instanceof HeroSprite) {
                start = i;
                break;
            }
        }

        quickSort(start, Math.min(start + 10, all.size() - 1), false);
    }
    private static final int phaseAt(int i) {    
        return ((ModelSprite)all.elementAt(i)).motion.phase;
    }
    private static final float positionYAt(int i) {
        return ((MovableModel)all.elementAt(i)).p[1];
    }

    private static final void quickSort(int start, int end, boolean depth) {
        if (start >= end) return;
    
        int i = start, k = end;
        // Midpoint with truncating division: start 2 and end 7 give 2 - (-5)/2 = 4.
        int pivot = i - (i - k) / 2;

        while (i < k) {

            while (i < pivot && ((depth && phaseAt(i) <= phaseAt(pivot)) || (!depth && positionYAt(i) >= positionYAt(pivot)))) i++;
            while (k > pivot && ((depth && phaseAt(pivot) <= phaseAt(k)) || (!depth && positionYAt(pivot) >= positionYAt(k)))) k--;

            if (i < k) {
                Object ih = all.elementAt(i);
                Object ko = all.elementAt(k);
                all.setElementAt(ko, i);
                all.setElementAt(ih, k);

                // The pivot's index follows its element when the pivot itself is swapped, so the
                // comparisons keep using the same value.
                if (i == pivot) pivot = k;
                else if (k == pivot) pivot = i;
            }
        }
        
        quickSort(start, pivot, depth);
        quickSort(pivot + 1, end, depth);
    }

}
