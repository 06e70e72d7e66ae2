/*
 * Switches the 3D scene between fixed camera views driven by the controller's game phase. For some
 * views it renders the world once into an offscreen image, which is then drawn in place of live
 * 3D. applyView is the entry point and stores the GameContext that every other method reads
 * through appState, so it must run before setRenderOverride, lookAt or clearSnapshot. Each view
 * chooses a camera placement, projection values (fovNew, znearNew, zfarNew), a zoom and a set of
 * visibility flags, which are applied to controller nodes before and after the optional snapshot
 * render. World children that were enabled when a view was set are recorded and re-enabled at the
 * next view change.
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

public final class HudState {
    /**
     * Horizontal offset at which drawSnapshot places the image; the vertical position is always 0.
     */
    public static int snapshotX;
    /**
     * Reset to 1.0 on every view change and then overridden per view, for example 0.25 for view 2
     * or 0.75 for views 1 and 8.
     */
    public static float zoom = 1.0F;
    /**
     * Offscreen image shared by all non-live views; it is allocated on first use and released by
     * clearSnapshot.
     */
    private static Image snapshot;
    /**
     * Right-handed cross product of two 3-element vectors, e.g. (1,0,0) x (0,1,0) = (0,0,1).
     */
    private static float[] cross(float[] first, float[] second) {
        return new float[]{first[1] * second[2] - first[2] * second[1], first[2] * second[0] - first[0] * second[2], first[0] * second[1] - first[1] * second[0]};
    }

    /**
     * Divides each component by the Euclidean length; a zero-length vector yields NaN components
     * because float division by zero does not throw.
     */
    private static float[] normalize(float[] vector) {
        float length = vectorLength(vector);
        return new float[]{vector[0] / length, vector[1] / length, vector[2] / length};
    }

    private static float vectorLength(float[] vector) {
        return (float)Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
    }

    private static float[] subtract(float[] left, float[] right) {
        return new float[]{left[0] - right[0], left[1] - right[1], left[2] - right[2]};
    }

    private static float[] vector3(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * Drops the image between two garbage collections so its memory can be reclaimed, then
     * reapplies the per-view projection values to the start camera.
     */
    public static void clearSnapshot() {
        System.gc();
        snapshot = null;
        setupProjection((Camera)appState.controller.cameraStart.group.getChild(0), false);
        System.gc();
    }

    /**
     * When false, applyView renders the world once into snapshot; when true, applyView discards
     * any existing snapshot.
     */
    public static boolean useLiveRender = true;
    /**
     * Projection values chosen per view and consumed by setupProjection when applyNew is false;
     * applyView resets them to 12, 0.4 and 40 before each view switch.
     */
    private static float fovNew;
    private static float znearNew;
    private static float zfarNew;
    public static boolean hasSnapshot() {
        boolean present = false;
        if(snapshot != null)
        {
            present = true;
        }
        return present;
    }

    /**
     * Draws with anchor 0 (top-left) at (snapshotX, 0), and does nothing when no snapshot exists.
     */
    public static void drawSnapshot(Graphics gc) {
        if (snapshot != null) {
            gc.drawImage(snapshot, snapshotX, 0, 0);
        }
    }

    /**
     * Set on every applyView call; the other methods dereference it, so they fail until applyView
     * has run at least once.
     */
    private static GameContext appState;
    private static boolean renderOverride = false;
    /**
     * Holds the rendering flags of up to 20 children, captured when the override is turned on and
     * restored by index when it is turned off.
     */
    private static boolean[] savedRenderStates = new boolean[20];
    /**
     * Only consulted in view 3: a value of 1 sets a 35 degree fov, and any non-zero value selects
     * the vecLift/vecHigh preset instead of vecNarrow/vecBack.
     */
    public static int variant = 1;
    /**
     * Enabling saves each child's flag and leaves only children with user ID 439875832 rendering;
     * disabling restores the saved flags. A repeated call with the same value returns early, so
     * saved flags are never overwritten. The child count must stay the same between the two calls
     * and must not exceed 20.
     */
    public static void setRenderOverride(boolean enabled) {
        if (renderOverride == enabled) return;
        Group childGroup = (Group)appState.controller.laneScene.group.getChild(0);
        for (int i = 0; i < childGroup.getChildCount(); i++) {
            if (enabled) {
                savedRenderStates[i] = childGroup.getChild(i).isRenderingEnabled();
                childGroup.getChild(i).setRenderingEnable(childGroup.getChild(i).getUserID() == 439875832);
            } else {
                childGroup.getChild(i).setRenderingEnable(savedRenderStates[i]);
            }
        }
        renderOverride = enabled;
    }

    /**
     * Last applied view, or -1 when none; applyView only reconfigures the scene when the mapped
     * view differs from this value.
     */
    public static int currentView = -1;
    /**
     * Example: phase 17 maps to view 2, which places the camera at vecLong/vecMax, sets fovNew 50,
     * zfarNew 0.1 and znearNew 20, and renders a snapshot with all scene overlays hidden.
     */
    public static void applyView(int screenWidth, int screenHeight, GameContext ctx) {
        appState = ctx;
        int targetView = -1;
        // map the game phase to a camera view
        switch (appState.controller.currentPhase) {
        case 1:
            targetView = 6;
            break;

        case 9:
        case 10:
        case 11:
        case 13:
            targetView = 1;
            break;

        case 16:
            targetView = 3;
            break;

        case 23:
            targetView = 7;
            break;

        case 25:
            targetView = 5;
            break;

        case 8:
            targetView = 8;
            break;

        case 17:
        case 18:
        case 19:
        case 24:
            targetView = 2;
            break;

        case 4:
        case 5:
        case 6:
            targetView = 0;
            break;

        default:
            break;
        }
        // Skipped when the phase maps to no view or to the one already active, so repeated calls
        // in an unchanged phase do nothing here.
        if (currentView != targetView && targetView != -1) {
            boolean scoreboardVisible = true;
            boolean hideLeftPart = false;
            boolean zoomedIn = false;
            boolean laneBallHidden = false;
            boolean forceBallVisible = false;
            boolean showBall = false;
            boolean laneSparksVisible = false;
            boolean sideSparksVisible = false;
            boolean centerLaneOnGroup = false;
            boolean laneHighlight = false;
            World world = appState.controller.world;
            boolean skipSnapshot = false;
            // Defaults are restored first so values from the previous view never carry over into a
            // view that leaves them alone, such as view 1, which only changes zoom.
            zoom = 1.0F;
            znearNew = 40F;
            zfarNew = 0.4F;
            fovNew = 12F;
            switch (targetView) {
            case 0:
                useLiveRender = true;
                zoomedIn = true;
                placeCamera(appState, CameraPresets.vecStart, CameraPresets.vecTop);
                centerLaneOnGroup = true;
                break;

            case 6:
                zoomedIn = true;
                placeCamera(appState, CameraPresets.vecLow, CameraPresets.vecMid);
                zoom = 1.3F;
                break;

            // Views 1 and 8 call no placeCamera, so they keep the camera placement left by the
            // previous view.
            case 1:
                laneHighlight = true;
                zoom = 0.75F;
                zoomedIn = true;
                useLiveRender = true;
                break;

            case 8:
                zoom = 0.75F;
                zoomedIn = true;
                useLiveRender = true;
                break;

            // skipSnapshot hides all ten scene overlays during the offscreen render; they are
            // shown again after the render.
            case 2:
                sideSparksVisible = true;
                placeCamera(appState, CameraPresets.vecLong, CameraPresets.vecMax);
                useLiveRender = false;
                skipSnapshot = true;
                showBall = true;
                hideLeftPart = true;
                zoom = 0.25F;
                znearNew = 20F;
                zfarNew = 0.1F;
                fovNew = 50F;
                centerLaneOnGroup = true;
                break;

            case 5:
                laneBallHidden = true;
                useLiveRender = false;
                showBall = true;
                skipSnapshot = true;
                laneSparksVisible = true;
                placeCamera(appState, CameraPresets.vecRise, CameraPresets.vecSide);
                break;

            case 7:
                zoomedIn = true;
                placeCamera(appState, CameraPresets.vecStart, CameraPresets.vecTop);
                centerLaneOnGroup = true;
                break;

            case 3:
                if (variant == 1) {
                    fovNew = 35F;
                }
                useLiveRender = true;
                scoreboardVisible = false;
                showBall = true;
                forceBallVisible = true;
                // A wide screen gets zoom 0.6, any other screen 0.3.
                zoom = appState.sceneView.isWideScreen() ? 0.6F : 0.3F;
                placeCamera(appState, variant != 0 ? CameraPresets.vecLift : CameraPresets.vecNarrow, variant != 0 ? CameraPresets.vecHigh : CameraPresets.vecBack);
                break;
            }
            // Subtracts panOffset from the overview group's X translation each time view 0, 2 or 7
            // is entered. getTranslation fills only the first three entries.
            if (centerLaneOnGroup) {
                float nodePos[] = new float[4];
                appState.controller.cameraOverview.group.getTranslation(nodePos);
                nodePos[0] -= appState.sceneView.panOffset;
                appState.controller.cameraOverview.group.setTranslation(nodePos[0], nodePos[1], nodePos[2]);
            }
            currentView = targetView;
            if (currentView != -1) {
                // Re-enables the nodes recorded by the previous view before recording the
                // currently enabled set, so the list always belongs to the newest view.
                restoreHiddenNodes();
            }
            collectVisibleNodes(world);
            // These first visibility settings are what the offscreen render captures; several are
            // changed again after the render, so only live frames see the later values.
            appState.controller.setLaneBallVisible(appState.controller.activeLane, forceBallVisible);
            appState.controller.setBallVisible(laneBallHidden);
            // Five fixed-ID nodes are hidden by default; view 5 turns the first two back on after
            // the render.
            appState.controller.setNodeRendering(848439943, false);
            appState.controller.setNodeRendering(238539955, false);
            appState.controller.setNodeRendering(651805727, false);
            appState.controller.setNodeRendering(362945591, false);
            appState.controller.setNodeRendering(411139405, false);
            if (appState.controller.sparksRightGroup != null) {
                appState.controller.sparksRightGroup.setRenderingEnable(false);
            }
            if (appState.controller.sparksLeftGroup != null) {
                appState.controller.sparksLeftGroup.setRenderingEnable(false);
            }
            if (appState.controller.floorGlowGroup != null) {
                appState.controller.floorGlowGroup.setRenderingEnable(false);
            }
            // Unlike the spark and glow groups, pm1Group is used without a null check, so it must
            // exist.
            appState.controller.pm1Group.setRenderingEnable(false);
            appState.controller.setMeterVisible(false);
            appState.controller.setGlowVisible(true);
            Node pinsetNode = null;
            if (appState.controller.laneScene != null) {
                pinsetNode = appState.controller.laneScene.group;
                pinsetNode.setRenderingEnable(true);
                // By default the first ID is shown and the other two are hidden. hideLeftPart
                // (view 2) reverses this, showing 468086193, or 142084175 if the former is absent.
                if (pinsetNode.find(112438656) != null) {
                    ((Node)pinsetNode.find(112438656)).setRenderingEnable(true);
                }
                if (pinsetNode.find(142084175) != null) {
                    ((Node)pinsetNode.find(142084175)).setRenderingEnable(false);
                }
                if (pinsetNode.find(468086193) != null) {
                    ((Node)pinsetNode.find(468086193)).setRenderingEnable(false);
                }
                if (hideLeftPart) {
                    if (pinsetNode.find(112438656) != null) {
                        ((Node)pinsetNode.find(112438656)).setRenderingEnable(false);
                    }
                    if (pinsetNode.find(468086193) != null) {
                        ((Node)pinsetNode.find(468086193)).setRenderingEnable(true);
                    } else if (pinsetNode.find(142084175) != null) {
                        ((Node)pinsetNode.find(142084175)).setRenderingEnable(true);
                    }
                }
            }
            int k2 = 0;
            // Reversed mapping: scenes[9] takes sceneVisible[0] and scenes[0] takes
            // sceneVisible[9]; with skipSnapshot all ten scenes are hidden.
            for (int l2 = 9; l2 >= 0; l2--) {
                appState.sceneView.scenes[l2].setVisible(skipSnapshot ? false : appState.sceneView.sceneVisible[k2]);
                k2++;
            }

            // Offscreen path: reuse or create a screen-sized image, clear it to black, apply the
            // per-view projection, then draw the late 2D layer and the world into it.
            if (!useLiveRender) {
                System.gc();
                if (snapshot == null) {
                    // Sized from the dimensions passed on first creation; later views reuse this
                    // image as it is.
                    snapshot = Image.createImage(screenWidth, screenHeight);
                }
                Graphics gc = snapshot.getGraphics();
                gc.setColor(0, 0, 0);
                gc.fillRect(0, 0, screenWidth, screenHeight);
                Graphics3D g3d = Graphics3D.getInstance();
                Camera startCamera = (Camera)appState.controller.cameraStart.group.getChild(0);
                setupProjection(startCamera, false);
                SceneModel.renderSceneLate(gc, world, true, false);
                g3d.bindTarget(gc);
                // An IllegalStateException from rendering is swallowed, leaving the black-cleared
                // image. releaseTarget in finally always unbinds the image from Graphics3D.
                try {
                    g3d.render(world);
                    SceneModel.renderAll(g3d, world);
                }
                catch (IllegalStateException e) { }
                finally {
                    g3d.releaseTarget();
                }
                System.gc();
            } else {
                clearSnapshot();
            }
            // Adjustments made from here on follow the render, so they affect live frames but not
            // the snapshot.
            if (zoomedIn) {
                appState.controller.setLaneBallVisible(appState.controller.activeLane, true);
            }
            if (forceBallVisible && !useLiveRender) {
                appState.controller.setLaneBallVisible(appState.controller.activeLane, false);
            }
            if (showBall) {
                appState.controller.setBallVisible(true);
            }
            if (laneSparksVisible) {
                appState.controller.setNodeRendering(848439943, true);
                appState.controller.setNodeRendering(238539955, true);
            }
            if (sideSparksVisible) {
                if (appState.controller.sparksRightGroup != null) {
                    appState.controller.sparksRightGroup.setRenderingEnable(true);
                }
                if (appState.controller.sparksLeftGroup != null) {
                    appState.controller.sparksLeftGroup.setRenderingEnable(true);
                }
            }
            if (laneBallHidden) {
                appState.controller.setGlowVisible(false);
                appState.controller.laneScene.group.setRenderingEnable(true);
                if (pinsetNode != null) {
                    pinsetNode.setRenderingEnable(false);
                    if (pinsetNode.find(112438656) != null && !useLiveRender) {
                        ((Node)pinsetNode.find(112438656)).setRenderingEnable(false);
                    }
                    if (pinsetNode.find(142084175) != null && !useLiveRender) {
                        ((Node)pinsetNode.find(142084175)).setRenderingEnable(false);
                    }
                }
            }
            if (hideLeftPart) {
                appState.controller.setScoreboardEnabled(true);
            }
            // Restores the overlays hidden for the render, using the same reversed index mapping
            // as above.
            if (skipSnapshot) {
                int k1 = 0;
                for (int l1 = 9; l1 >= 0; l1--) {
                    appState.sceneView.scenes[l1].setVisible(appState.sceneView.sceneVisible[k1]);
                    k1++;
                }

            }
            // scoreboardVisible is false only in view 3, and laneHighlight is true only in view 1.
            appState.controller.setLaneSparks(appState.controller.activeLane, scoreboardVisible, laneHighlight);
        }
        // A phase with no view clears currentView and re-enables the recorded nodes, so the next
        // mapped phase rebuilds its view in full.
        if (currentView != targetView && targetView == -1) {
            currentView = targetView;
            restoreHiddenNodes();
        }
    }

    /**
     * Holds world children that were rendering-enabled when a view was applied; restoreHiddenNodes
     * re-enables them and empties the list.
     */
    private static Vector hiddenNodes = new Vector();

    private static void collectVisibleNodes(World world) {
        // Only direct children of the world are checked; nested nodes are never recorded.
        for (int i = 0; i < world.getChildCount(); i++) {
            if (world.getChild(i).isRenderingEnabled()) {
                hiddenNodes.addElement(world.getChild(i));
            }
        }
    }

    private static void restoreHiddenNodes() {
        for (int i = 0; i < hiddenNodes.size(); i++) {
            ((Node)hiddenNodes.elementAt(i)).setRenderingEnable(true);
        }
        hiddenNodes.removeAllElements();
    }

    private static Transform cameraTransform = new Transform();
    private static Node cameraNode;

    /**
     * Uses CameraPresets.vecWide as the eye position and the start camera group as the node to
     * orient.
     */
    public static void lookAt(float[] target) {
        cameraNode = appState.controller.cameraStart.group;
        buildLookAt(target, CameraPresets.vecWide);
    }

    /**
     * Builds the basis forward = normalize(origin - target), right = Z x forward, up = forward x
     * right. Example: origin (0,-10,0) and target (0,0,0) give forward (0,-1,0), right (1,0,0) and
     * up (0,0,1). If origin - target is parallel to Z, the cross product has zero length and the
     * basis becomes NaN.
     */
    private static void buildLookAt(float[] vec, float[] origin) {
        float[] forward = normalize(subtract(origin, vec));
        float[] right = normalize(cross(vector3(0.0F, 0.0F, 1.0F), forward));
        float[] up = normalize(cross(forward, right));
        float[] mat = new float[]{
            right[0], right[1], right[2], 0.0F,
            up[0], up[1], up[2], 0.0F,
            forward[0], forward[1], forward[2], 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F
        };
        cameraTransform.set(mat);
        // The rows form an orthonormal basis, so the inverse is its transpose; entry 15 is then
        // set back to exactly 1 before the result is stored.
        cameraTransform.invert();
        float[] result = new float[16];
        cameraTransform.get(result);
        result[15] = 1.0F;
        cameraTransform.set(result);
        // Resets scale and orientation so the node's own components contribute nothing;
        // setTransform supplies the rotation and setTranslation moves the node to origin.
        cameraNode.setScale(1.0F, 1.0F, 1.0F);
        cameraNode.setOrientation(0.0F, 0.0F, 0.0F, 0.0F);
        cameraNode.setTransform(cameraTransform);
        cameraNode.setTranslation(origin[0], origin[1], origin[2]);
    }

    /**
     * Only perspective cameras (Camera.PERSPECTIVE, value 50) are changed. With applyNew true the
     * camera keeps its own fov and clip planes and only the aspect is refreshed; otherwise fovNew,
     * zfarNew and znearNew are passed as fov, near and far. Example: a 240x320 screen gives aspect
     * 0.75.
     */
    public static void setupProjection(Camera camera, boolean applyNew) {
        float[] params = new float[]{0.0F, 0.0F, 0.0F, 0.0F};
        int projectionType = camera.getProjection(params);
        float aspect = (float)GameCanvas2.screenWidth() / (float)GameCanvas2.screenHeight();
        switch (projectionType) {
        case 50:
            if (applyNew) {
                camera.setPerspective(params[0], aspect, params[2], params[3]);
            } else {
                camera.setPerspective(fovNew, aspect, zfarNew, znearNew);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Clears both the group and camera transforms, then builds orientation as rotation[0] degrees
     * about X, followed by Y and Z post-rotations in that order, and finally places the group at
     * pos with unit scale.
     */
    private static void placeCamera(GameContext ctx, float[] pos, float[] rotation) {
        Group camGroup = ctx.controller.cameraStart.group;
        Camera activeCamera = (Camera)camGroup.getChild(0);
        Transform identity = new Transform();
        identity.setIdentity();
        camGroup.setTransform(identity);
        activeCamera.setTransform(identity);
        camGroup.setOrientation(rotation[0], 1.0F, 0.0F, 0.0F);
        camGroup.postRotate(rotation[1], 0.0F, 1.0F, 0.0F);
        camGroup.postRotate(rotation[2], 0.0F, 0.0F, 1.0F);
        camGroup.setTranslation(pos[0], pos[1], pos[2]);
        camGroup.setScale(1.0F, 1.0F, 1.0F);
        DebugLog.flush();
    }
}
