/*
 * Switches the pinball table's presentation between display states. A controller state is mapped
 * to a display state, the lane camera is placed from a preset, projection values are chosen, and
 * scene nodes are reset to a hidden baseline before selected parts are turned back on. When a
 * state turns live rendering off, the world is drawn once into a cached image that drawSnapshot
 * later copies to the screen. All state is static, and only applyStageState sets owner, so it must
 * run before setHighlight, resetSnapshot or setCameraPosition. The vector helpers serve lookAt,
 * which builds a Z-up orientation for the node chosen by setCameraPosition.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * Handles state-specific camera presets, scene visibility
 * and the cached scene snapshot.
 */
public final class GameStats {
    /**
     * childrenHidden and savedEnabled belong to setHighlight; savedEnabled holds one flag per
     * child, so that group may have at most 20 children.
     */
    private static boolean childrenHidden = false;
    private static boolean[] savedEnabled = new boolean[20];

    private static Game owner;

    /**
     * Chooses between the two camera presets, and the field of view, used for display state 3.
     */
    public static int variant = 1;
    /**
     * Display state last applied; -1 means none, so the first mapped state always counts as a
     * change.
     */
    public static int currentState = -1;

    private static Image snapshot;
    /**
     * Values that updateProjection applies when it is not keeping the camera's own; each state
     * change resets them to 40, 0.4 and 12.
     */
    private static float farPlane, nearPlane, fieldOfView;

    public static int snapshotOffsetX;
    public static float zoom = 1.0F;

    /**
     * Despite its name, holds the root world nodes that were enabled at the last state change, so
     * the next change can enable them again.
     */
    private static Vector hiddenNodes = new Vector();
    public static boolean liveRendering = true;

    /**
     * Reused by every lookAt call.
     */
    private static Transform cameraMatrix = new Transform();
    private static Node cameraNode;

    /**
     * Applies the camera preset and scene visibility for the controller's current state.
     * When live rendering is off, the world is rendered once into a snapshot image.
     *
     * @param screenWidth target screen width for snapshot
     * @param screenHeight target screen height for snapshot
     * @param game reference to the main game instance
     */
    public static final void applyStageState(int screenWidth, int screenHeight, Game game) {
        owner = game;
        int displayState = -1;
        int controllerState = owner.pinballController.currentState;

        // Several controller states share a display state, for example 9, 10, 11 and 13 all give
        // 1; unlisted controller states leave -1, and no controller state maps to display state 4.
        switch (controllerState) {
            case 1:
                displayState = 6;
                break;

            case 4:
            case 5:
            case 6:
                displayState = 0;
                break;

            case 8:
                displayState = 8;
                break;

            case 9:
            case 10:
            case 11:
            case 13:
                displayState = 1;
                break;

            case 16:
                displayState = 3;
                break;

            case 17:
            case 18:
            case 19:
            case 24:
                displayState = 2;
                break;

            case 23:
                displayState = 7;
                break;

            case 25:
                displayState = 5;
                break;
        }

        // Work is done only when the mapped display state changes, so calling this every frame
        // costs nothing while the state holds.
        if (currentState != displayState && displayState != -1) {
            // Variables for tracking what needs to be set up after state changes
            boolean activeLaneVisible = false;
            boolean allLanesVisible = false;
            boolean hideModelSprites = false;
            boolean showSparks = false;
            boolean showSparkGroups = false;
            boolean showFloorGlows = false;
            boolean snapshotCapture = false;
            boolean resetAnimation = false;
            boolean syncMaterials = true;
            boolean disableMaterials = false;
            boolean setLaneMesh = false;

            World gameWorld = owner.pinballController.world;
            // Defaults restored on every change; the states below override only what they need.
            zoom = 1.0F;
            farPlane = 40.0F;
            nearPlane = 0.4F;
            fieldOfView = 12.0F;

            // States 6 and 7 don't set liveRendering, so they keep the mode of the previous state.
            switch (displayState) {
                case 0:
                    liveRendering = true;
                    activeLaneVisible = true;
                    placeCamera(owner, CameraPresets.mainPosition, CameraPresets.mainRotation);
                    resetAnimation = true;
                    break;

                case 1:
                    disableMaterials = true;
                    zoom = 0.75F;
                    activeLaneVisible = true;
                    liveRendering = true;
                    break;

                case 2:
                    // Fixed camera, rendered as a static snapshot
                    placeCamera(owner, CameraPresets.widePosition, CameraPresets.wideRotation);
                    liveRendering = false;   // Uses rendered snapshot instead of live drawing
                    hideModelSprites = true;
                    allLanesVisible = true;
                    showSparkGroups = true;
                    showFloorGlows = true;
                    zoom = 0.25F;
                    farPlane = 20.0F;
                    nearPlane = 0.1F;
                    fieldOfView = 50.0F;
                    resetAnimation = true;
                    break;

                case 3:
                    if (variant == 1) {
                        fieldOfView = 35.0F;
                    }

                    liveRendering = true;
                    syncMaterials = false;
                    allLanesVisible = true;
                    setLaneMesh = true;
                    zoom = owner.hero.isLargeScreen() ? 0.6F : 0.3F;

                    // Camera presets differ by variant
                    placeCamera(owner, variant == 0 ? CameraPresets.specialPosition : CameraPresets.specialAltPosition,
                            variant == 0 ? CameraPresets.specialRotation : CameraPresets.specialAltRotation);
                    break;

                case 5:
                    hideModelSprites = true;
                    showSparks = true;
                    allLanesVisible = true;
                    liveRendering = false;
                    snapshotCapture = true;
                    placeCamera(owner, CameraPresets.sparksPosition, CameraPresets.sparksRotation);
                    break;

                case 6:
                    activeLaneVisible = true;
                    placeCamera(owner, CameraPresets.zoomedPosition, CameraPresets.zoomedRotation);
                    zoom = 1.3F;
                    break;

                case 7:
                    activeLaneVisible = true;
                    placeCamera(owner, CameraPresets.mainPosition, CameraPresets.mainRotation);
                    resetAnimation = true;
                    break;

                case 8:
                    zoom = 0.75F;
                    activeLaneVisible = true;
                    liveRendering = true;
                    break;

                default:
                    break;
            }

            // Moves the main camera's X by the hero's stage offset on every entry into states 0, 2
            // or 7; the translation is not reset first, so repeated entries keep subtracting.
            if (resetAnimation) {
                float[] position = new float[4];
                owner.pinballController.cameraMain.camera.getTranslation(position);
                position[0] -= owner.hero.stageOffsetX;
                owner.pinballController.cameraMain.camera.setTranslation(position[0], position[1], position[2]);
            }

            currentState = displayState;
            if (currentState != -1) {
                // Restore runs before save, so the roots enabled at the previous change come back
                // first and the new list describes this state's starting scene.
                restoreEnabledNodes(gameWorld);
            }

            saveEnabledNodes(gameWorld);
            // Baseline: the active lane and lane visibility follow the state flags, while five
            // fixed nodes, the spark and floor glow groups, the light group, PM and the board are
            // hidden before each state's extras are turned back on.
            owner.pinballController.setLaneRendering(owner.pinballController.activeLane, setLaneMesh);
            owner.pinballController.setLaneVisible(snapshotCapture);
            owner.pinballController.setNodeVisible(848439943, false);
            owner.pinballController.setNodeVisible(238539955, false);
            owner.pinballController.setNodeVisible(651805727, false);
            owner.pinballController.setNodeVisible(362945591, false);
            owner.pinballController.setNodeVisible(411139405, false);

            if (owner.pinballController.sparksRightGroup != null) {
                owner.pinballController.sparksRightGroup.setRenderingEnable(false);
            }
            if (owner.pinballController.sparksLeftGroup != null) {
                owner.pinballController.sparksLeftGroup.setRenderingEnable(false);
            }
            if (owner.pinballController.floorGlowGroup != null) {
                owner.pinballController.floorGlowGroup.setRenderingEnable(false);
            }

            owner.pinballController.pmLightGroup.setRenderingEnable(false);
            owner.pinballController.setPmVisible(false);
            owner.pinballController.hideBoardNode(true);

            Node laneNode = null;
            // Lane model children are set by user ID only when find locates them, since an absent
            // ID returns null.
            if (owner.pinballController.laneModel != null) {
                laneNode = owner.pinballController.laneModel.group;
                laneNode.setRenderingEnable(true);

                // Toggle visibility of optional child nodes of the lane model
                if (laneNode.find(112438656) != null) {
                    ((Node) laneNode.find(112438656)).setRenderingEnable(true);
                }

                if (laneNode.find(142084175) != null) {
                    ((Node) laneNode.find(142084175)).setRenderingEnable(false);
                }

                if (laneNode.find(468086193) != null) {
                    ((Node) laneNode.find(468086193)).setRenderingEnable(false);
                }

                // With floor glows (state 2), child 112438656 is hidden and 468086193 shown,
                // falling back to 142084175 when 468086193 is absent.
                if (showFloorGlows) {
                    if (laneNode.find(112438656) != null) {
                        ((Node) laneNode.find(112438656)).setRenderingEnable(false);
                    }

                    if (laneNode.find(468086193) != null) {
                        ((Node) laneNode.find(468086193)).setRenderingEnable(true);
                    } else if (laneNode.find(142084175) != null) {
                        ((Node) laneNode.find(142084175)).setRenderingEnable(true);
                    }
                }
            }

            int spriteIndex = 0;

            // Indices run in opposite directions: modelSprites[9] takes savedRendering[0] and
            // modelSprites[0] takes savedRendering[9]. With hideModelSprites every sprite is off
            // for the snapshot.
            for (int i = 9; i >= 0; i--) {
                owner.hero.modelSprites[i].setRendering(hideModelSprites
                        ? false
                        : owner.hero.savedRendering[spriteIndex]);
                spriteIndex++;
            }

            // Render a static snapshot of the world when live rendering is off
            if (!liveRendering) {
                // Garbage collection runs before and after the render to free memory around the
                // full-screen image.
                System.gc();
                // Created only once; later snapshots reuse it, even after a change of screen size,
                // until resetSnapshot drops it.
                if (snapshot == null) {
                    snapshot = Image.createImage(screenWidth, screenHeight);
                }

                // Cleared to black so areas the world doesn't cover stay black in the cached
                // image.
                Graphics g;
                (g = snapshot.getGraphics()).setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                Graphics3D g3D = Graphics3D.getInstance();
                // Applies the stored field of view and clip planes, with the screen aspect, to the
                // lane camera before rendering.
                updateProjection((Camera) owner.pinballController.cameraLane.camera.getChild(0), false);

                ModelSprite.renderWorldOverlay(g, gameWorld, true, false);
                g3D.bindTarget(g);

                try {
                    g3D.render(gameWorld);
                    ModelSprite.renderAll(g3D, gameWorld);
                } catch (IllegalStateException e) {
                    // a failed render leaves the snapshot as it is
                } finally {
                    // Released in finally so the image's Graphics is freed even when rendering
                    // throws.
                    g3D.releaseTarget();
                }

                System.gc();
            } else {
                // Live states drop any old snapshot and reapply the stored projection.
                resetSnapshot();
            }

            // Everything from here on comes after the snapshot render, so the cached image doesn't
            // show these changes; they only affect live drawing.
            if (activeLaneVisible) {
                owner.pinballController.setLaneRendering(owner.pinballController.activeLane, true);
            }

            if (setLaneMesh && !liveRendering) {
                owner.pinballController.setLaneRendering(owner.pinballController.activeLane, false);
            }

            if (allLanesVisible) {
                owner.pinballController.setLaneVisible(true);
            }

            if (showSparks) {
                owner.pinballController.setNodeVisible(848439943, true);
                owner.pinballController.setNodeVisible(238539955, true);
            }

            if (showSparkGroups) {
                if (owner.pinballController.sparksRightGroup != null) {
                    owner.pinballController.sparksRightGroup.setRenderingEnable(true);
                }

                if (owner.pinballController.sparksLeftGroup != null) {
                    owner.pinballController.sparksLeftGroup.setRenderingEnable(true);
                }
            }

            if (snapshotCapture) {
                owner.pinballController.hideBoardNode(false);
                if (owner.pinballController.laneModel != null) {
                    owner.pinballController.laneModel.group.setRenderingEnable(true);
                }

                if (laneNode != null) {
                    laneNode.setRenderingEnable(false);

                    if (laneNode.find(112438656) != null && !liveRendering) {
                        ((Node) laneNode.find(112438656)).setRenderingEnable(false);
                    }

                    if (laneNode.find(142084175) != null && !liveRendering) {
                        ((Node) laneNode.find(142084175)).setRenderingEnable(false);
                    }
                }
            }

            if (showFloorGlows) {
                owner.pinballController.setGroupVisible(true);
            }

            // Sprites hidden for the snapshot get their saved rendering flags back, with the same
            // reversed pairing.
            if (hideModelSprites) {
                spriteIndex = 0;

                for (int i = 9; i >= 0; i--) {
                    owner.hero.modelSprites[i].setRendering(owner.hero.savedRendering[spriteIndex]);
                    spriteIndex++;
                }
            }

            // syncMaterials is false only in state 3, and disableMaterials is true only in state
            // 1.
            owner.pinballController.setLaneFlags(owner.pinballController.activeLane, syncMaterials, disableMaterials);
        }

        // Mapping to -1 from another state clears currentState and re-enables the saved roots
        // without saving new ones, leaving hiddenNodes empty; the snapshot is kept.
        if (currentState != displayState && displayState == -1) {
            currentState = displayState;
            restoreEnabledNodes(owner.pinballController.world);
        }
    }

    /**
     * Toggles highlight mode on lane nodes.
     * When enabled, hides all nodes except the one with user ID 439875832.
     *
     * @param highlighted true to show only the highlighted node, false to restore
     */
    public static final void setHighlight(boolean highlighted) {
        // Repeated calls with the same flag return early, so savedEnabled is never overwritten
        // with highlight-mode values.
        if (childrenHidden == highlighted) {
            return;
        }

        // Works on the first child of the lane model group, which must be a Group.
        Group laneModel = (Group) owner.pinballController.laneModel.group.getChild(0);

        for (int i = 0; i < laneModel.getChildCount(); i++) {
            if (highlighted) {
                savedEnabled[i] = laneModel.getChild(i).isRenderingEnabled();
                laneModel.getChild(i).setRenderingEnable(laneModel.getChild(i).getUserID() == 439875832);
            } else {
                // Restores by index, so children must not be added or reordered while highlighted.
                laneModel.getChild(i).setRenderingEnable(savedEnabled[i]);
            }
        }

        childrenHidden = highlighted;
    }

    /**
     * Clears the snapshot image and resets camera projection.
     * Called when returning to live rendering mode.
     */
    public static final void resetSnapshot() {
        System.gc();
        // Dropping the image lets the next non-live state create a fresh one at the size it is
        // given.
        snapshot = null;
        updateProjection((Camera) owner.pinballController.cameraLane.camera.getChild(0), false);
        System.gc();
    }

    /**
     * Draws the snapshot image to the graphics context.
     * Used to display cached 3D scene when not using live rendering.
     *
     * @param graphics target graphics context
     */
    public static final void drawSnapshot(Graphics graphics) {
        if (snapshot != null) {
            // MIDP treats anchor 0 as top-left, so the image's left edge sits at snapshotOffsetX.
            graphics.drawImage(snapshot, snapshotOffsetX, 0, 0);
        }
    }

    /**
     * Remembers all root world nodes that are currently enabled.
     * Called before state changes to enable restoration.
     *
     * @param world M3G world to scan
     */
    private static void saveEnabledNodes(World world) {
        // Only direct children of the world are checked; elements are appended without clearing,
        // so the list must have been emptied by restoreEnabledNodes first.
        for (int i = 0; i < world.getChildCount(); i++) {
            if (world.getChild(i).isRenderingEnabled()) {
                hiddenNodes.addElement(world.getChild(i));
            }
        }
    }

    /**
     * Re-enables all previously remembered nodes and forgets them.
     * Called when transitioning between states to reset visibility.
     *
     * @param world M3G world to modify
     */
    private static void restoreEnabledNodes(World world) {
        for (int i = 0; i < hiddenNodes.size(); i++) {
            ((Node) hiddenNodes.elementAt(i)).setRenderingEnable(true);
        }

        // Clearing makes each saved set apply to a single restore.
        hiddenNodes.removeAllElements();
    }

    /**
     * Points the lane camera at a target from the preset look-at position.
     *
     * @param target point to look at (float[3])
     */
    public static final void setCameraPosition(float[] target) {
        // Sets the node that lookAt changes; calling lookAt directly uses whatever node was set
        // last, which is null before the first call here.
        cameraNode = owner.pinballController.cameraLane.camera;
        lookAt(target, CameraPresets.lookAtPosition);
    }

    /**
     * Configures camera position and rotation using Euler angles.
     * Applies rotation in X-Y-Z order, then translation and scale.
     *
     * @param game reference to the game instance
     * @param position world position (float[3])
     * @param rotation rotation angles in degrees around the X, Y and Z axes (float[3])
     */
    private static void placeCamera(Game game, float[] position, float[] rotation) {
        Group cameraGroup = game.pinballController.cameraLane.camera;
        Camera camera = (Camera) cameraGroup.getChild(0);
        Transform t;

        (t = new Transform()).setIdentity();
        // Both the group and its camera get identity transforms, clearing any matrix lookAt set
        // earlier, before orientation and translation are rebuilt.
        cameraGroup.setTransform(t);
        camera.setTransform(t);
        cameraGroup.setOrientation(rotation[0], 1.0F, 0.0F, 0.0F);
        // postRotate multiplies on the right, so the orientation is Rx·Ry·Rz and a point is turned
        // about Z first, then Y, then X.
        cameraGroup.postRotate(rotation[1], 0.0F, 1.0F, 0.0F);
        cameraGroup.postRotate(rotation[2], 0.0F, 0.0F, 1.0F);
        cameraGroup.setTranslation(position[0], position[1], position[2]);
        cameraGroup.setScale(1.0F, 1.0F, 1.0F);
        Profiler.readCameraPosition();
    }

    /**
     * Calculates cross product of two 3D vectors.
     *
     * @param a first vector (float[3])
     * @param b second vector (float[3])
     * @return result vector perpendicular to both inputs
     */
    public static final float[] cross(float[] a, float[] b) {
        float[] result;
        // Example: (0,0,1) × (1,0,0) gives (0,1,0).
        return result = new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Calculates Euclidean length of a 3D vector.
     *
     * @param vector input vector (float[3])
     * @return magnitude of the vector
     */
    public static final float vectorLength(float[] vector) {
        // Products are summed in float; only the square root is taken in double.
        return (float) Math.sqrt((double) (vector[0] * vector[0] + vector[1] * vector[1] + vector[2]
                * vector[2]));
    }

    /**
     * Returns normalized (unit length) version of a 3D vector.
     *
     * @param vector input vector (float[3])
     * @return unit vector in same direction
     */
    public static final float[] normalize(float[] vector) {
        // A zero-length vector divides by zero and gives NaN components.
        float length = vectorLength(vector);
        float[] result;
        return result = new float[]{vector[0] / length, vector[1] / length, vector[2] / length};
    }

    /**
     * Subtracts second 3D vector from first vector.
     *
     * @param a first vector (float[3])
     * @param b vector to subtract (float[3])
     * @return result of a - b
     */
    public static final float[] subtract(float[] a, float[] b) {
        float[] result;
        return result = new float[]{a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    /**
     * Creates a 3D vector from individual components.
     *
     * @param x x component
     * @param y y component
     * @param z z component
     * @return vector with [x, y, z]
     */
    public static final float[] vector(float x, float y, float z) {
        float[] result;
        return result = new float[]{x, y, z};
    }

    /**
     * Updates camera perspective projection with the screen aspect ratio.
     * Keeps the camera's own field of view and clipping planes if useSnapshot=true,
     * otherwise applies stored field of view and near/far planes.
     *
     * @param camera M3G Camera object to configure
     * @param useSnapshot true to keep the camera's current projection values
     */
    public static final void updateProjection(Camera camera, boolean useSnapshot) {
        // M3G needs at least four slots here: field of view, aspect, near and far.
        float[] projection = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        int type = camera.getProjection(projection);
        // Width is cast to float before dividing, so 240 by 320 gives 0.75, not 0.
        float aspectRatio = (float) DemoCanvas.screenWidth() / DemoCanvas.screenHeight();

        switch (type) {
            // Only perspective cameras are changed; parallel and generic ones keep their
            // projection.
            case Camera.PERSPECTIVE:
                if (useSnapshot) {
                    camera.setPerspective(projection[0], aspectRatio, projection[2], projection[3]);
                } else {
                    camera.setPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Configures camera to look at a target position from a source position.
     * Builds view matrix manually and sets camera transform.
     * Uses Z-up coordinate system.
     *
     * @param target point to look at (float[3])
     * @param position camera position (float[3])
     */
    public static final void lookAt(float[] target, float[] position) {
        // upVector2 points from target to camera, the camera's local +Z, since an M3G camera looks
        // down -Z; world up (0,0,1) crossed with it gives local X, and crossing back gives local
        // Y. A camera straight above or below the target makes the first cross product zero and
        // the result NaN.
        float[] upVector2 = normalize(subtract(position, target));
        float[] upVector3 = normalize(cross(vector(0.0F, 0.0F, 1.0F), upVector2));
        float[] upVector1 = normalize(cross(upVector2, upVector3));

        // The axes are written as rows; inverting turns them into columns, the rotation that
        // orients the node.
        float[] matrix = new float[]{upVector3[0], upVector3[1], upVector3[2], 0.0F, upVector1[0], upVector1[1], upVector1[2], 0.0F,
            upVector2[0], upVector2[1], upVector2[2], 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F};

        cameraMatrix.set(matrix);
        cameraMatrix.invert();

        float[] elements = new float[16];
        cameraMatrix.get(elements);
        // Forces the bottom-right element to exactly 1 after inversion.
        elements[15] = 1.0F;
        cameraMatrix.set(elements);
        cameraNode.setScale(1.0F, 1.0F, 1.0F);
        // Angle 0 makes the orientation identity, so rotation comes only from the matrix set next;
        // translation stays separate because M3G composes T·R·S·M.
        cameraNode.setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
        cameraNode.setTransform(cameraMatrix);
        cameraNode.setTranslation(position[0], position[1], position[2]);
    }

    /**
     * Checks if a cached snapshot image exists.
     *
     * @return true if snapshot is present
     */
    public static final boolean hasSnapshot() {
        if (snapshot != null) {
            return true;
        } else {
            return false;
        }
    }
}
