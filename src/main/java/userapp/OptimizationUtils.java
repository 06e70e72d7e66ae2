/*
 * Chooses a camera and visibility setup for each game state and, when the background is inactive,
 * renders the 3D world once into an offscreen image that later frames draw as a static backdrop.
 * makeSnapShot maps the current state to a background id and rebuilds only when that id changes.
 * It restores nodes hidden by the previous snapshot, records the world children that are enabled
 * now, places the start camera and toggles lane, pin, ball and effect nodes before rendering. It
 * then hides the recorded children and re-enables only the dynamic pieces, so per-frame rendering
 * draws those over the image that renderSnapShot blits. follow and cameraSetup aim the start
 * camera with a look-at matrix, and setupProjection applies the field of view and clip planes that
 * makeSnapShot last chose.
 */
package userapp;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import vallevel.Graphics2D;

class OptimizationUtils {
    /**
     * Assigned by makeSnapShot; unloadSnapShot and both follow overloads dereference it, so a call
     * to them before the first makeSnapShot throws NullPointerException.
     */
    static private Game game;

    /**
     * Default projection values, reapplied each time the background changes; the physics
     * background replaces all three with the PHISICS_ values.
     */
    private static final float DEFAULT_Z_FAR = 40.0f;
    private static final float DEFAULT_Z_NEAR = 0.4f;
    private static final float DEFAULT_FOV = 12.00f;
    private static final float THROW_FOV = 45f;
    private static final float MOVING_FOV = 35.0f;
    private static final float PHISICS_Z_FAR = 20.0f;
    private static final float PHISICS_Z_NEAR = 0.1f;
    private static final float PHISICS_FOV = 50.f;
    /**
     * Playback speed factors copied into timeCoef by makeSnapShot for the matching backgrounds.
     */
    public final static float BOWLER_THROW_POWER_TIME_COEF = 0.4f;
    public final static float BOWLER_DEF_THROW_TIME_COEF = 0.75f;
    public final static float PINS_PHISICS_TIME_COEF = 0.25f;
    public final static float MENU_TIME_COEF = 1.0f;
    public final static float BOWLER_GREETING_TIME_COEF = 1.3f;
    /**
     * Background ids that makeSnapShot derives from the game state and compares with currentBack
     * to decide whether the snapshot needs rebuilding.
     */
    private final static int IDLE_POWER_BACK = 8;
    private final static int EXPO_BACK = 7;
    private final static int GREETING_BACK = 6;
    private final static int SELECT_SPIN_BACK = 5;
    private final static int FAULT_BACK = 4;
    private final static int BALL_MOVING_BACK = 3;
    private final static int PINS_PHISICS_BACK = 2;
    private final static int SELECT_POWER_BACK = 1;
    private final static int SELECT_POSITION_BACK = 0;
    public static int movingCameraType = 1; //0 - ball camera, 1 - ball and pins camera

    /**
     * -1 means no background. Because it starts at -1, a first call whose state maps to no
     * background returns at once without touching the scene.
     */
    public static int currentBack = -1;

    private static javax.microedition.lcdui.Image img;

    /**
     * Projection settings picked by makeSnapShot and read by setupProjection when it is called
     * with parallel set to false.
     */
    private static float zfar;
    private static float znear;
    private static float fov;

    /**
     * Horizontal offset at which renderSnapShot draws the image.
     */
    public static int pos;

    /**
     * Reset to 1.0 on every background change, then overridden by the chosen case.
     */
    public static float timeCoef = 1.0f;

    /**
     * World children that were rendering-enabled when the current snapshot was built; hideBackup
     * disables them and restoreBackup re-enables them and empties the vector.
     */
    private static Vector store = new Vector();

    /**
     * True keeps the scene rendering live and drops the image; false renders the image and hides
     * the stored children. GREETING, EXPO, PINS_PHISICS and FAULT leave the value from the
     * previous background.
     */
    public static boolean activeBack = true;

    public final static boolean oneScreen = true;

    /**
     * Shared scratch matrix for cameraSetup, reused on every call.
     */
    private static Transform transform = new Transform();
    /**
     * Target node for cameraSetup; each follow overload sets it first.
     */
    private static Node camTransform;

    private static final boolean DEBUG = false;

    /**
     * Rebuilds the background for the current game state; width and height size the offscreen
     * image the first time it is created.
     */
    public static void makeSnapShot(int width, int height, Game pGame) {
        game = pGame;
        int n;

        int backid = -1;

        // States not listed leave backid at -1, which restores visibility and returns.
        switch (game.getGameWorld().getGameState()) {
            case Consts.GAME_STATE_READY:
                backid = GREETING_BACK;
                break;
            case Consts.GAME_STATE_IDLE:
            case Consts.GAME_STATE_MOVE_LEFT:
            case Consts.GAME_STATE_MOVE_RIGHT:
                backid = SELECT_POSITION_BACK;
                break;
            case Consts.GAME_STATE_IDLE_PMETER:
                backid = IDLE_POWER_BACK;
                break;
            case Consts.GAME_STATE_PMETER:
            case Consts.GAME_STATE_PMETER_THROW:
            case Consts.GAME_STATE_THROW:
            case Consts.GAME_STATE_FAULT:
                backid = SELECT_POWER_BACK;
                break;
            case Consts.GAME_STATE_BALL_MOVING:
                backid = BALL_MOVING_BACK;
                break;
            case Consts.GAME_STATE_PHISICS:
            case Consts.GAME_STATE_THROW_RESULTS:
            case Consts.GAME_STATE_FRAME_RESULTS:
            case Consts.GAME_STATE_EXPOSITION_OUT:
                backid = PINS_PHISICS_BACK;
                break;
            case Consts.GAME_STATE_EXPOSITION_IN:
                backid = EXPO_BACK;
                break;
            case Consts.GAME_STATE_SPIN_METER:
                backid = SELECT_SPIN_BACK;
                break;
        }

        // Same background as before: the existing setup and image stay, so the work below runs
        // only on a change.
        if (currentBack == backid)
            return;

        // Leaving all backgrounds re-enables the nodes the last snapshot hid and records the -1.
        if (backid == -1) {
            currentBack = backid;
            restoreBackup(game.getGameWorld().world);
            return;
        }

        boolean resetCamera = false;
        boolean showBowler = false;
        boolean allBallsOff = false;
        boolean onlyCurrentBall = false;
        boolean showFloorPoint = false;
        boolean onFloorTexFirst = false;
        boolean showPowerPanel = false;
        boolean showBothBalls = false;
        int hideGuttersForPhysics = 0;
        boolean powerRing = false;
        boolean arrows = false;
        boolean hidePinSetter = false;

        World w = game.getGameWorld().world;
        // Defaults before the per-background switch adjusts them.
        timeCoef = 1.0f;
        zfar = DEFAULT_Z_FAR;
        znear = DEFAULT_Z_NEAR;
        fov = DEFAULT_FOV;

        switch (backid) {
            case SELECT_POSITION_BACK:
                arrows = true;
                showBowler = true;
                activeBack = true;
                setSnapShotCamera(game, Consts.POSITION_CAM_POS, Consts.POSITION_CAM_ORIENT);
                resetCamera = true;
                break;
            case SELECT_POWER_BACK:
                powerRing = true;
                timeCoef = OptimizationUtils.BOWLER_DEF_THROW_TIME_COEF;
                showBowler = true;
                activeBack = true;
                break;
            case PINS_PHISICS_BACK:
                setSnapShotCamera(game, Consts.PHYSICS_CAM_POS, Consts.PHYSICS_CAM_ORIENT);
                allBallsOff = true;
                onlyCurrentBall = true;
                showPowerPanel = true;
                hideGuttersForPhysics = 1;
                timeCoef = OptimizationUtils.PINS_PHISICS_TIME_COEF;
                zfar = PHISICS_Z_FAR;
                znear = PHISICS_Z_NEAR;
                resetCamera = true;
                fov = PHISICS_FOV;
                break;
            case BALL_MOVING_BACK:
                if (movingCameraType == 1) {
                    fov = MOVING_FOV;
                }
                activeBack = true;
                onlyCurrentBall = true;
                showBothBalls = true;
                // Playback runs at 0.6 once the physics reports finished and at 0.3 before that.
                timeCoef = game.lnkPhysics.isFinished() ? 0.6f : 0.3f;
                setSnapShotCamera(game, (movingCameraType == 0 ? Consts.MOVING_BALL_CAM_POS : Consts.MOVING_BALL_PINS_CAM_POS),
                        (movingCameraType == 0 ? Consts.MOVING_BALL_CAM_ORIENT : Consts.MOVING_BALL_PINS_CAM_ORIENT));
                break;
            case SELECT_SPIN_BACK:
                allBallsOff = true;
                showFloorPoint = true;
                onFloorTexFirst = true;
                activeBack = false;
                onlyCurrentBall = true;
                setSnapShotCamera(game, Consts.SPIN_CAM_POS, Consts.SPIN_CAM_ORIENT);
                break;
            case FAULT_BACK:
                break;
            case GREETING_BACK:
                showBowler = true;
                setSnapShotCamera(game, Consts.GREETING_CAM_POS, Consts.GREETING_CAM_ORIENT);
                timeCoef = OptimizationUtils.BOWLER_GREETING_TIME_COEF;
                break;
            case EXPO_BACK:
                showBowler = true;
                setSnapShotCamera(game, Consts.POSITION_CAM_POS, Consts.POSITION_CAM_ORIENT);
                resetCamera = true;
                break;
            case IDLE_POWER_BACK:
                timeCoef = 0.75f;
                showBowler = true;
                activeBack = true;
                break;
        }

        // Shift the active camera back by the current physics position
        if (resetCamera) {
            // Only the x component is shifted: a translation x of 2.0 with GetPos returning 0.5
            // becomes 1.5, while y and z are written back unchanged.
            float[] reKatch = new float[4];
            game.getGameWorld().getActiveCamera().getSwerveObject().getTranslation(reKatch);
            reKatch[0] -= game.lnkPhysics.GetPos();
            game.getGameWorld().getActiveCamera().getSwerveObject().setTranslation(reKatch[0], reKatch[1], reKatch[2]);
        }

        // Visibility is restored before recording, so the store holds the full enabled set rather
        // than only what the previous snapshot left visible.
        currentBack = backid;

        if (currentBack != -1) {
            restoreBackup(w);
        }

        storeBackup(w);

        if (hidePinSetter) {
            Group ps = (Group) w.find(887133535);
            if (ps != null) {
                ps.setRenderingEnable(false);
            }
        }

        // Bowler visibility during the snapshot follows showBothBalls; it is adjusted again after
        // rendering.
        game.getGameWorld().setBowlerRendering(game.getGameWorld().getCurrentBowler(), showBothBalls);

        game.getGameWorld().updateSpinPhaseBall(onFloorTexFirst);

        // All five ball effects are hidden for the snapshot; the first two come back afterwards
        // when showFloorPoint is set.
        game.getGameWorld().setBallEffectVisibility(848439943, false);
        game.getGameWorld().setBallEffectVisibility(238539955, false);
        game.getGameWorld().setBallEffectVisibility(651805727, false);
        game.getGameWorld().setBallEffectVisibility(362945591, false);
        game.getGameWorld().setBallEffectVisibility(411139405, false);

        if (game.getGameWorld().sparksRGroup != null) {
            game.getGameWorld().sparksRGroup.setRenderingEnable(false);
        }
        if (game.getGameWorld().sparksLGroup != null) {
            game.getGameWorld().sparksLGroup.setRenderingEnable(false);
        }
        if (game.getGameWorld().floorGlowGroup != null) {
            game.getGameWorld().floorGlowGroup.setRenderingEnable(false);
        }

        game.getGameWorld().powerMeterGroup.setRenderingEnable(false);
        game.getGameWorld().setArrowsVisible(false);

        // Turns the current bowler's ball on the lane toward the active camera; the null checks
        // skip players or balls that do not exist.
        if (onlyCurrentBall || onFloorTexFirst) {
            OnePlayer player = game.getGameWorld().players[game.getGameWorld().getCurrentBowler()];
            if (player != null && player.BallOnLane != null) {
                player.BallOnLane.align(w.getActiveCamera());
            }
        }

        game.getGameWorld().setBallShadowRendering(true);

        // The lane itself and its first listed child are enabled while the other two are disabled;
        // the physics background swaps this, hiding the first and enabling the third, or the
        // second if the third is missing.
        Node laneNode = null;
        if (game.getGameWorld().laneObj != null) {
            laneNode = (Node) game.getGameWorld().laneObj.getSwerveObject();
            laneNode.setRenderingEnable(true);
            if (laneNode.find(112438656) != null) {
                ((Node) laneNode.find(112438656)).setRenderingEnable(true);
            }
            if (laneNode.find(142084175) != null) {
                ((Node) laneNode.find(142084175)).setRenderingEnable(false);
            }
            if (laneNode.find(468086193) != null) {
                ((Node) laneNode.find(468086193)).setRenderingEnable(false);
            }
            if (hideGuttersForPhysics != 0) {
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

        // Pin arrays are paired in reverse: n = 0 sets hashedPins[9] from leftPins[0]. With
        // allBallsOff every pin is left out of the snapshot and re-enabled from leftPins further
        // down.
        for (n = 0; n < 10; n++) {
            game.lnkPhysics.hashedPins[9 - n].SetRenderingEnable((allBallsOff ? false : game.lnkPhysics.leftPins[n]));
        }

        // The image is created once and reused. It is cleared to black and the start camera's
        // first child gets the current fov and clip planes before rendering. An
        // IllegalStateException from rendering is swallowed and releaseTarget runs in every case.
        if (DEBUG || !activeBack) {
            System.gc();
            if (img == null) {
                img = Image.createImage(width, height);
            }
            javax.microedition.lcdui.Graphics g = img.getGraphics();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, width, height);
            Graphics3D g3d = Graphics3D.getInstance();
            setupProjection((Camera) game.getGameWorld().startCamObj.getSwerveObject().getChild(0), false);
            g3d.bindTarget(g);
            try {
                g3d.render(w);
                NodeObject.renderImmediates(g3d, w);
            } catch (IllegalStateException ise) {
            } finally {
                g3d.releaseTarget();
            }
            System.gc();
        } else {
            // An active background keeps no image and resets the projection.
            unloadSnapShot();
        }

        // Hiding the recorded children means later frames draw only the nodes re-enabled below, on
        // top of the stored image.
        if (!activeBack)
            hideBackup(w);

        // From here the dynamic pieces for this background are turned back on after the snapshot.
        if (showBowler) {
            game.getGameWorld().setBowlerRendering(game.getGameWorld().getCurrentBowler(), true);
        }

        // For the moving-ball background with a static image the bowler stays hidden, since it is
        // already part of the image.
        if (showBothBalls && !activeBack) {
            game.getGameWorld().setBowlerRendering(game.getGameWorld().getCurrentBowler(), false);
        }
        if (onlyCurrentBall) {
            game.getGameWorld().updateSpinPhaseBall(true);
        }
        if (showFloorPoint) {
            game.getGameWorld().setBallEffectVisibility(848439943, true);
            game.getGameWorld().setBallEffectVisibility(238539955, true);
        }
        if (showPowerPanel) {
            if (game.getGameWorld().sparksRGroup != null) {
                game.getGameWorld().sparksRGroup.setRenderingEnable(true);
            }
            if (game.getGameWorld().sparksLGroup != null) {
                game.getGameWorld().sparksLGroup.setRenderingEnable(true);
            }
        }
        // The spin background hides the ball shadow and the lane; two lane children are also
        // hidden, but only when a static image is in use.
        if (onFloorTexFirst) {
            game.getGameWorld().setBallShadowRendering(false);
            if (laneNode != null) {
                laneNode.setRenderingEnable(false);
                if (laneNode.find(112438656) != null && !activeBack) {
                    ((Node) laneNode.find(112438656)).setRenderingEnable(false);
                }
                if (laneNode.find(142084175) != null && !activeBack) {
                    ((Node) laneNode.find(142084175)).setRenderingEnable(false);
                }
            }
        }
        // Only the physics background sets this flag.
        if (hideGuttersForPhysics != 0) {
            game.getGameWorld().setPhysicsBackRendering(true);
        }
        if (allBallsOff) {
            for (n = 0; n < 10; n++) {
                game.lnkPhysics.hashedPins[9 - n].SetRenderingEnable(game.lnkPhysics.leftPins[n]);
            }
        }
        // The power meter group was disabled before the snapshot and returns here together with
        // the ring.
        if (powerRing) {
            game.getGameWorld().powerMeterGroup.setRenderingEnable(true);
            game.getGameWorld().setRingRendering(true);
        }
        if (arrows) {
            game.getGameWorld().setArrowsVisible(true);
        }
    }

    /**
     * Releases the snapshot image and reapplies the projection using the current fov and clip
     * planes; garbage collection is requested before and after.
     */
    static public void unloadSnapShot() {
        System.gc();
        img = null;
        setupProjection((Camera) game.getGameWorld().startCamObj.getSwerveObject().getChild(0), false);
        System.gc();
    }

    /**
     * Anchor 0 places the image's top-left corner at (pos, 0); nothing is drawn while no snapshot
     * exists.
     */
    static public void renderSnapShot(javax.microedition.lcdui.Graphics g) {
        if (img != null) {
            g.drawImage(img, pos, 0, 0);
        }
    }

    public static void renderDebug(Graphics2D g) {
    }

    /**
     * Only direct children of the world are checked and recorded, so visibility deeper in the
     * scene graph is not tracked.
     */
    static private void storeBackup(World w) {
        for (int i = 0; i < w.getChildCount(); i++) {
            if (w.getChild(i).isRenderingEnabled()) {
                store.addElement(w.getChild(i));
            }
        }
    }

    static private void hideBackup(World w) {
        for (int i = 0; i < store.size(); i++) {
            Node node = (Node) store.elementAt(i);
            node.setRenderingEnable(false);
        }
    }

    /**
     * Clearing the store afterwards lets the next storeBackup start from an empty list.
     */
    static private void restoreBackup(World w) {
        for (int i = 0; i < store.size(); i++) {
            Node node = (Node) store.elementAt(i);
            node.setRenderingEnable(true);
        }
        store.removeAllElements();
    }

    /**
     * Overwrites the caller's cam array with ball minus cam and uses it as the look-at point with
     * the eye at the ball: ball (0,5,0) and cam (0,2,-1) give the point (0,3,1).
     */
    public static void follow(float[] ball, float[] cam) {
        camTransform = game.getGameWorld().startCamObj.getSwerveObject();
        cam[0] = ball[0] - cam[0];
        cam[1] = ball[1] - cam[1];
        cam[2] = ball[2] - cam[2];
        cameraSetup(ball, cam);
    }

    /**
     * Puts the eye at the ball and aims it at the fixed point MOVING_BALL_FOLLOWING_CAM_POS.
     */
    public static void follow(float[] ball) {
        camTransform = game.getGameWorld().startCamObj.getSwerveObject();
        cameraSetup(ball, Consts.MOVING_BALL_FOLLOWING_CAM_POS);
    }

    /**
     * Identity is set on both the group and its camera child first, so earlier matrices or follow
     * results do not accumulate. Orientation is then set from the X angle with Y and Z rotations
     * post-applied, followed by the translation and unit scale. The local transform shadows the
     * static field.
     */
    static private void setSnapShotCamera(Game game, float[] pos, float[] rot) {
        Group g = game.getGameWorld().startCamObj.getSwerveObject();
        Camera camera = (Camera) g.getChild(0);
        Transform transform = new Transform();

        transform.setIdentity();
        g.setTransform(transform);
        camera.setTransform(transform);

        g.setOrientation(rot[0], 1, 0, 0);
        g.postRotate(rot[1], 0, 1, 0);
        g.postRotate(rot[2], 0, 0, 1);
        g.setTranslation(pos[0], pos[1], pos[2]);
        g.setScale(1, 1, 1);

        // fix delta data in the links positions
        PortingUtils.updateDeltas();
    }

    /**
     * Standard right-handed cross product: (1,0,0) x (0,1,0) gives (0,0,1).
     */
    public static float[] v3cross(float[] a, float[] b) {
        return v3(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
                a[0] * b[1] - a[1] * b[0]);
    }

    public static float v3len(float[] a) {
        return (float) Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
    }

    /**
     * A zero-length input divides by zero in float arithmetic, so the result components come out
     * NaN or infinite rather than throwing.
     */
    public static float[] v3norm(float[] a) {
        float l = v3len(a);
        return v3(a[0] / l, a[1] / l, a[2] / l);
    }

    public static float[] v3sub(float[] a, float[] b) {
        return v3(a[0] - b[0], a[1] - b[1], a[2] - b[2]);
    }

    public static float[] v3(float a, float b, float c) {
        float[] v = new float[3];
        v[0] = a;
        v[1] = b;
        v[2] = c;
        return v;
    }

    /**
     * Only perspective cameras are changed. parallel = true keeps the camera's existing fov and
     * clip planes and updates just the aspect ratio, for example 240/320 = 0.75; false applies the
     * static fov, znear and zfar.
     */
    public static void setupProjection(Camera camera, boolean parallel) {
        float[] projectionParams = new float[4];
        int projectionType = camera.getProjection(projectionParams);
        float aspectRatio = (float) UserApp.getWidth() / UserApp.getHeight();
        switch (projectionType) {
            case Camera.PERSPECTIVE:
                if (parallel) {
                    camera.setPerspective(projectionParams[0], aspectRatio, projectionParams[2], projectionParams[3]);
                } else {
                    camera.setPerspective(fov, aspectRatio, znear, zfar);
                }
                break;
        }
    }

    /**
     * Builds a look-at orientation with world +z as up. The rows are set from the axes and then
     * inverted, which makes them the columns of the camera's rotation. If forward is parallel to
     * z, the cross product is zero and normalising yields NaN.
     */
    public static void cameraSetup(float[] eye, float[] center) {
        /* Compute the direction from eye to center */
        float[] forward = v3norm(v3sub(center, eye));
        /* "Side = up x forward" */
        float[] side = v3norm(v3cross(v3(0, 0, 1), forward));
        /* Recompute up as: up = forward x side */
        float[] up = v3norm(v3cross(forward, side));
        /* init with the transpose of the rotation part
         * => will be inverted later on ... */
        float[] cam = {
            side[0], side[1], side[2], 0.0f,
            up[0], up[1], up[2], 0.0f,
            forward[0], forward[1], forward[2], 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
        };
        transform.set(cam);
        transform.invert();
        float[] transCam = new float[16];
        transform.get(transCam);
        // Forces the homogeneous corner back to exactly 1 after the inversion.
        transCam[15] = 1;
        transform.set(transCam);
        camTransform.setScale(1, 1, 1);
        // Clearing the node's orientation leaves the general matrix as the only rotation, and the
        // translation is applied separately so the eye sits exactly at the given point.
        camTransform.setOrientation(0, 0, 0, 0);
        camTransform.setTransform(transform);
        camTransform.setTranslation(eye[0], eye[1], eye[2]);
    }

    /**
     * True while a snapshot image is held, i.e. after a render for an inactive background and
     * before unloadSnapShot.
     */
    public static boolean isImage() {
        return img != null;
    }
}
