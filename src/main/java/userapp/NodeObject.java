/*
 * Wraps a scene-graph Group, loaded by resource number, so a game object can be placed into, moved
 * between or removed from an M3G scene, and can optionally be drawn in immediate mode. The
 * constructors load the group through createGroup, which strips a World wrapper unless a world is
 * wanted. They then place the group and store the resource number in buf[0] before calling
 * finishChunkCreation. Relink moves the group between retained-mode parents, or, for immediate
 * objects, adds it to or removes it from the shared immediateObjects list. renderImmediates and
 * renderSkeleton copy the world's active camera into the static camera and camtransform before
 * drawing, so those statics are overwritten on each call.
 */
package userapp;

import java.util.Vector;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import vallevel.Debug;
import vallevel.ResourceManager;

class NodeObject extends GameObject {
	public static final int STREAK_ANIM = 0x0000000a;
	public static final int KITTY_ANIM = 0x0000000b;
	public static final int DAZZL_ANIM = 0x0000000d;
	public static final int LILZEE_ANIM = 0x0000000c;

	public static final int PIN_M3G = 23;
	public static final int LANE_ENV = 22;
	public static final int STREAK_BALL_NORMAL = 28;

	private static final boolean DEBUG = false;
	private static final boolean PLACE_TO_GROUP = false;
	private static final boolean useRoundShadow = true;

	/**
	 * The node this object owns and renders; it becomes null once removed together with its chunk,
	 * after which render does nothing.
	 */
	protected Group group;
	protected Group parent;
	protected boolean renderImmediate = false;

	/**
	 * Scratch buffer shared by all instances: setInPlace uses the first three entries for a
	 * translation, and tuneCamera uses all four for projection values.
	 */
	protected static float[] params = { 0.0f, 0.0f, 0.0f, 0.0f };
	protected static Transform camtransform = new Transform();
	protected static Transform objtransform = new Transform();
	protected static Transform objtransformImmediate = new Transform();

	/**
	 * Camera used only for immediate-mode drawing; tuneCamera copies the world's active camera
	 * projection into it.
	 */
	static Camera camera = new Camera();

	/**
	 * Objects flagged renderImmediate whose Relink got a non-null target; renderImmediates draws
	 * them in insertion order.
	 */
	public static Vector immediateObjects = new Vector();

	public NodeObject(Game game) {
		super(game);
	}

	public NodeObject(Game game, int num) {
		super(game);
		createGroup(num, true);
		buf[0] = (byte) num;
		finishChunkCreation();
	}

	/**
	 * Loads the group without its World wrapper, moves it into world at the position of the node
	 * with objectID, and records world as parent.
	 */
	public NodeObject(Game game, int num, World world, int objectID) {
		super(game);

		createGroup(num, false);

		if (world != null)
			setInPlace(world, objectID);

		this.parent = world;
		buf[0] = (byte) num;
		finishChunkCreation();
	}

	public static Vector expandGroupNodes(Group rootNode) {
		return _expandGroupNodes(rootNode, new Vector());
	}

	/**
	 * Depth-first walk that adds only leaf nodes, never Groups, to one shared Vector; a root with
	 * children [Mesh A, Group G{Mesh B}] yields [A, B].
	 */
	private static Vector _expandGroupNodes(Group node, Vector result) {
		for (int i = 0; i < node.getChildCount(); i++) {
			Node child = node.getChild(i);
			if (child instanceof Group)
				result = _expandGroupNodes((Group) child, result);
			else
				result.addElement(child);
		}

		return result;
	}

	public NodeObject(Game game, int num, World world, int objectID,
			boolean renderImmediate) {
		super(game);
		this.renderImmediate = renderImmediate;

		createGroup(num, false);

		if (world != null)
			setInPlace(world, objectID);

		this.parent = world;
		buf[0] = (byte) num;
		finishChunkCreation();
	}

	/**
	 * Attaches the group directly under the given parent; unlike the World constructors, no
	 * position lookup is done.
	 */
	public NodeObject(Game game, int num, Group parent, boolean renderImmediate) {
		super(game);
		this.renderImmediate = renderImmediate;

		createGroup(num, false);

		parent.addChild(group);
		this.parent = parent;

		buf[0] = (byte) num;
		finishChunkCreation();
	}

	public void createGroup(int num, boolean world) {
		// Keeps asking the resource manager until it returns a node.
		while (group == null) {
			group = (Group) ResourceManager.getM3GResource(num);
		}

		// this assumes the first child is a group.
		if (group instanceof World && !world) {
			parent = group;
			group = (Group) parent.getChild(0);
			parent.removeChild(group);
		}

		PortingParser.printObjectTree(group);
	}

	public void setInPlace(World world, int objectID) {
		try {
			// Relink first attaches the group under world, or registers it for immediate drawing;
			// if objectID is not found, the group keeps its loaded position.
			Relink(world, false);

			Group matchGroup = (Group) world.find(objectID);
			if (matchGroup == null) {
				return;
			}
			matchGroup.getTranslation(params);
			group.setTranslation(params[0], params[1], params[2]);
		} catch (Exception e) {
			Debug.TRACE("setInPlace failed:");
			e.printStackTrace();
		}
	}

	/**
	 * The copy is attached beside the model under the model's parent, and that parent becomes this
	 * object's parent.
	 */
	public void Duplicate(NodeObject model) {
		group = (Group) model.getSwerveObject().duplicate();
		((Group) model.getSwerveObject().getParent()).addChild(group);
		parent = (Group) group.getParent();
	}

	public void SetRenderingEnable(boolean enable) {
		group.setRenderingEnable(enable);
	}

	public Group getSwerveObject() {
		return group;
	}

	/**
	 * Retained mode detaches the group from the current parent and attaches it under relinkGroup;
	 * immediate mode leaves the scene graph alone and changes only immediateObjects membership.
	 */
	public void Relink(Group relinkGroup, boolean removeChunk) {
		if (!renderImmediate) {
			if (parent != null) {
				parent.getParent();
				parent.removeChild(group);
			}

			if (relinkGroup != null)
				relinkGroup.addChild(group);
		} else {
			if (relinkGroup != null) {
				immediateObjects.addElement(this);
			} else {
				immediateObjects.removeElement(this);
			}
		}

		if (relinkGroup == null && removeChunk) {
			group = null;
			removeChunk();
		}

		// parent follows relinkGroup in both modes, so null means detached.
		parent = relinkGroup;
	}

	// --------------------------------------------
	public static void renderImmediates(Graphics3D g3d, World world) {
		tuneCamera(world);

		g3d.setCamera(camera, camtransform);

		for (int i = 0; i < immediateObjects.size(); i++) {
			NodeObject object = (NodeObject) immediateObjects.elementAt(i);
			object.render(g3d);
		}
	}

	/**
	 * Draws using only the group's translation, with rotation and scale replaced by identity.
	 */
	public void render(Graphics3D g3d) {
		if (group == null)
			return;
		if (!group.isRenderingEnabled())
			return;

		float[] trans = new float[3];
		group.getTranslation(trans);

		// Row-major 4x4 matrix with the translation in the last column; a translation of (1,2,3)
		// puts 1, 2 and 3 at indices 3, 7 and 11.
		float[] m = new float[] { 1.0f, 0.0f, 0.0f, trans[0], 0.0f, 1.0f,
				0.0f, trans[1], 0.0f, 0.0f, 1.0f, trans[2], 0.0f, 0.0f, 0.0f,
				1.0f, };
		objtransformImmediate.set(m);
		g3d.render(group, objtransformImmediate);
	}

	// Render the object aligned to the camera at each bone of the skeleton
	public static void renderSkeleton(Graphics3D g3d, World world,
			Skeleton skeleton, Node object) {
		// Null bones are skipped; for each other bone the object is turned toward the active
		// camera and drawn with that bone's world transform, so one node appears once per bone.
		tuneCamera(world);

		g3d.setCamera(camera, camtransform);

		for (int i = 0; i < skeleton.getBoneCount(); i++) {
			if (skeleton.getBones()[i] == null)
				continue;

			skeleton.getBones()[i].getTransformTo(world, objtransform);
			object.align(world.getActiveCamera());
			object.setRenderingEnable(true);
			g3d.render(object, objtransform);
		}
	}

	public static void moveShadow(Node ply, World world) {
		// The shadow is found by its fixed user ID; without it, nothing happens.
		Group shadowGroup = (Group) world.find(887133535);
		if (shadowGroup == null)
			return;

		if (ply == null) {
			shadowGroup.setRenderingEnable(false);
			return;
		}
		shadowGroup.setRenderingEnable(true);

		Transform tsf = new Transform();
		float[] arr = new float[16];
		ply.getTransformTo(world, tsf);
		tsf.get(arr);

		// Follows only the player's x and y, taken from indices 3 and 7 of the row-major world
		// transform, and keeps a fixed small height.
		shadowGroup.setTranslation(arr[3], arr[7], 0.01f);
	}

	public static void addShadow(World world) {
		Group shadowGroup = (Group) world.find(887133535);
		// The first call clones a template node, enlarges it 2.5 times and gives it the shadow
		// user ID so later find calls reach the copy; later calls detach the existing shadow and
		// re-add it to the world root.
		if (shadowGroup == null) {
			// Create shadow group
			int sid = useRoundShadow ? 887133536 : 887133535;
			Group shadowOriginal = (Group) world.find(sid);
			if (shadowOriginal == null)
				return;

			shadowGroup = (Group) shadowOriginal.duplicate();
			shadowGroup.scale(2.5f, 2.5f, 2.5f);
			shadowGroup.setUserID(887133535);
		} else {
			// detach shadow group from its parent
			Group parentGroup = (Group) shadowGroup.getParent();
			parentGroup.getParent();
			parentGroup.removeChild(shadowGroup);
		}

		shadowGroup.setRenderingEnable(true);
		world.addChild(shadowGroup);
	}

	/**
	 * Copies the active camera's world transform into camtransform and passes its four projection
	 * values to setPerspective on the shared camera.
	 */
	private static void tuneCamera(World world) {
		Camera mainCam = world.getActiveCamera();
		mainCam.getTransformTo(world, camtransform);

		mainCam.getProjection(params);
		camera.setPerspective(params[0], params[1], params[2], params[3]);
	}
}
