/*
 * Renders MascotCapsule figures with the projection and placement taken from an M3G camera and
 * transforms. A Graphics target is attached with bind and released with unbind. Camera and
 * viewport changes are kept in fields and pushed into the FigureLayout by flushCommands only while
 * a target is bound. A change made while unbound therefore reaches the layout only at the next
 * setCamera or setViewport made while bound. The effect and scratch matrices are static, so every
 * instance shares them and the light set by initLight.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

/**
 * Wraps the MascotCapsule Graphics3D renderer behind an M3G-style
 * camera/transform interface. Uses a fixed directional light (4096, 0, 4096).
 * <p>
 * The inverted camera transform is post-multiplied by the model transform,
 * then converted to a MascotCapsule affine transformation.
 */
public final class Renderer3D {

    private final Graphics3D graphics3D;
    private Graphics target;
    private final FigureLayout layout;
    private final Transform cameraInverse;
    /**
     * 0 means parallel and 1 means perspective, as chosen in setCamera; this value selects the
     * branch in flushCommands.
     */
    private int projectionType;
    private float viewScaleX;
    private float viewScaleY;
    /**
     * Near and far distances from the last perspective camera, rounded; a parallel camera leaves
     * them unchanged.
     */
    private int frustumNear;
    private int frustumFar;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

    /**
     * Configures the shared static Effect3D, which every instance uses for figures and command
     * lists.
     */
    public static void initLight() {
        effect.setLight(new Light(new Vector3D(4096, 0, 4096), 4096, 3072));
        effect.setTransparency(true);
    }

    public Renderer3D() {
        graphics3D = new Graphics3D();
        layout = new FigureLayout();
        cameraInverse = new Transform();
        matrixBuf = new float[16];
        projectionType = 0;
        viewScaleX = 4096.0F;
        viewScaleY = 4096.0F;
        viewX = viewY = 0;
        viewWidth = viewHeight = 128;
    }

    /**
     * Only one target can be bound at a time; binding again before unbind throws.
     */
    public final void bind(Graphics g) {
        if (target != null) {
            throw new IllegalStateException("Target already bound");
        } else {
            target = g;
            graphics3D.bind(g);
            return;
        }
    }

    /**
     * Flushes pending drawing before releasing the target; calling this with no target bound
     * throws.
     */
    public final void unbind() {
        if (target == null) {
            throw new IllegalStateException("No target is bound");
        } else {
            graphics3D.flush();
            graphics3D.release(target);
            target = null;
            return;
        }
    }

    public final void setViewport(int vpX, int vpY, int vpW, int vpH) {
        viewX = vpX;
        viewY = vpY;
        viewWidth = vpW;
        viewHeight = vpH;
        flushCommands();
    }

    public final void renderFigure(Figure figure, Transform model, float scale) {
        if (target == null) {
            throw new IllegalStateException("No target is bound");
        }
        // In the demo, unlock, select or settings views, the figure ignores model and scale and is
        // drawn with a fixed look-at placement.
        if (GameContext.canvas.inDemo || GameContext.canvas.inUnlock ||
            GameContext.canvas.inSelect || GameContext.canvas.inSettings) {
            AffineTrans affinetrans = new AffineTrans();
            affinetrans.lookAt(new Vector3D(50, 256, 100), new Vector3D(
                    0, -512, 0), new Vector3D(0, 0, 512));
            layout.setAffineTrans(affinetrans);
        } else {
            setTransform(model, scale);
        }
        graphics3D.renderFigure(figure, 0, 0, layout, effect);
        graphics3D.flush();
    }

    public final void setCamera(Camera camera, Transform view, float viewSize) {
        view.get(matrixBuf);
        cameraInverse.set(matrixBuf);
        cameraInverse.invert();
        // getProjection fills tmpMatrix with fovy (or height), aspect ratio, near and far. 49 is
        // Camera.PARALLEL and 50 is Camera.PERSPECTIVE; any other type, such as GENERIC, throws.
        int projType = camera.getProjection(tmpMatrix);
        switch (projType) {
            case 49:
                projectionType = 0;
                viewScaleX = tmpMatrix[0] * tmpMatrix[1] * viewSize;
                viewScaleY = tmpMatrix[0] * viewSize;
            break;

            case 50:
                projectionType = 1;
                // 0.008726646 is pi/360, so this is 2 * near * tan(fovy / 2), the view height at
                // the near plane. For example, fovy 90 and near 1 give 2.
                float scale = tmpMatrix[2] *
                              (float) Math.tan(tmpMatrix[0] *
                                                 0.008726646F) * 2.0F;
                viewScaleX = scale * tmpMatrix[1] * viewSize;
                viewScaleY = scale * viewSize;
                frustumNear = roundToInt(tmpMatrix[2] * viewSize);
                frustumFar = roundToInt(tmpMatrix[3] * viewSize);
            break;

            default:
                throw new IllegalArgumentException((new StringBuffer()).append(
                        "Bad projection type: ").append(
                        projType).toString());
        }
        flushCommands();
    }

    private void setTransform(Transform model, float scale) {
        // The copy into tmpTransform keeps cameraInverse unchanged by postMultiply, so it can be
        // reused for every figure.
        cameraInverse.get(matrixBuf);
        tmpTransform.set(matrixBuf);
        tmpTransform.postMultiply(model);
        tmpTransform.get(tmpMatrix);
        // Transform.get gives a row-major matrix. Rotation entries become 4096-based fixed point,
        // the translations (entries 3, 7 and 11) are multiplied by scale instead, and rows 1 and 2
        // are negated, which mirrors y and z.
        tmpTrans.m00 = roundToInt(4096.0F * tmpMatrix[0]);
        tmpTrans.m01 = roundToInt(4096.0F * tmpMatrix[1]);
        tmpTrans.m02 = roundToInt(4096.0F * tmpMatrix[2]);
        tmpTrans.m03 = roundToInt(tmpMatrix[3] * scale);
        tmpTrans.m10 = -roundToInt(4096.0F * tmpMatrix[4]);
        tmpTrans.m11 = -roundToInt(4096.0F * tmpMatrix[5]);
        tmpTrans.m12 = -roundToInt(4096.0F * tmpMatrix[6]);
        tmpTrans.m13 = -roundToInt(tmpMatrix[7] * scale);
        tmpTrans.m20 = -roundToInt(4096.0F * tmpMatrix[8]);
        tmpTrans.m21 = -roundToInt(4096.0F * tmpMatrix[9]);
        tmpTrans.m22 = -roundToInt(4096.0F * tmpMatrix[10]);
        tmpTrans.m23 = -roundToInt(tmpMatrix[11] * scale);
        layout.setAffineTrans(tmpTrans);
    }

    /**
     * Rounds half up: 2.5 gives 3, and -2.5 gives -2.
     */
    private static int roundToInt(float value) {
        return (int) Math.floor(value + 0.5F);
    }

    private void flushCommands() {
        if (target == null) {
            return;
        }
        // Projection size in 4096-based units, stretched by clip size over viewport size:
        // viewScaleX 2 with a 240-pixel clip and a 240-pixel viewport gives 8192.
        int projectionWidth = roundToInt((viewScaleX * 4096.0F *
                                          (float) target.getClipWidth()) /
                                         (float) viewWidth);
        int projectionHeight = roundToInt((viewScaleY * 4096.0F *
                                           (float) target.getClipHeight()) /
                                          (float) viewHeight);
        switch (projectionType) {
            case 0:
                layout.setParallelSize(projectionWidth, projectionHeight);
            break;

            case 1:
                layout.setPerspective(frustumNear, frustumFar, projectionWidth,
                                      projectionHeight);
            break;
        }
        layout.setCenter(viewX + viewWidth / 2, viewY + viewHeight / 2);
        // A fixed command list with the viewport corners (x0, y0, x1, y1) in slots 2 to 5, drawn
        // with no texture through the current layout and the shared effect.
        commandBuf[0] = -33554431;
        commandBuf[1] = -2080374784;
        commandBuf[2] = viewX;
        commandBuf[3] = viewY;
        commandBuf[4] = viewX + viewWidth;
        commandBuf[5] = viewY + viewHeight;
        commandBuf[6] = 0x80000000;
        graphics3D.drawCommandList((Texture) null, 0, 0, layout, effect,
                                   commandBuf);
        return;
    }

    /**
     * Scratch state shared by every instance: tmpMatrix holds the projection parameters and the
     * combined matrix, and commandBuf holds the command list.
     */
    private static final float[] tmpMatrix = new float[16];
    private static final AffineTrans tmpTrans = new AffineTrans();
    private static final Effect3D effect = new Effect3D();
    private static final Transform tmpTransform = new Transform();
    private static final int[] commandBuf = new int[8];
    private final float[] matrixBuf;

}
