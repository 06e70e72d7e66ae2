/*
 * Draws MascotCapsule micro3d figures as seen through an M3G camera. setCamera inverts the
 * camera's world transform into a view transform and turns its projection into screen scales.
 * drawClipRegion then writes those scales, the viewport centre and a clip rectangle into one
 * FigureLayout. renderFigure combines the view transform with each figure's model transform into
 * the layout's affine matrix and draws it. Calls must come after bind, and the layout is refreshed
 * only while a target is bound.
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
 * Renders MascotCapsule figures using the projection and transform of an M3G camera.
 */
public final class Renderer {
    private final Graphics3D graphics3D = new Graphics3D();
    private Graphics target;

    private final FigureLayout layout = new FigureLayout();
    private final Transform viewTransform = new Transform();

    private int projectionType = Camera.PARALLEL;
    private float scaleX = 4096, scaleY = 4096;
    private int clipX, clipY;
    private int viewportX = 0, viewportY = 0;
    private int viewportWidth = 128, viewportHeight = 128;

    /**
     * Scratch objects shared by every Renderer instance; setCamera and applyTransform both
     * overwrite projectionBuffer, so its contents are only valid right after they fill it.
     */
    private static final float[] projectionBuffer = new float[16];
    private static final AffineTrans affineTrans = new AffineTrans();
    /**
     * Static, so the light and transparency set by setupLight apply to every Renderer.
     */
    private static final Effect3D effect = new Effect3D();
    private static final Transform tempTransform = new Transform();
    private static final int[] commandList = new int[8];

    private final float[] matrixBuffer = new float[16];

    public final void setupLight() {
        effect.setLight(new Light(new Vector3D(4096, 0, 4096), 4096, 3072));
        effect.setTransparency(true);
    }

    public final void bind(Graphics graphics) {
        if (target != null) {
            throw new IllegalStateException("Target already bound");
        }
        target = graphics;
        graphics3D.bind(graphics);
    }

    public final void unbind() {
        if (target == null) {
            throw new IllegalStateException("No target is bound");
        }
        graphics3D.flush();
        graphics3D.release(target);
        target = null;
    }

    public final void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
        drawClipRegion();
    }

    public final void renderFigure(Figure figure, Transform transform, float scale) {
        if (target == null) {
            throw new IllegalStateException("No target is bound");
        }
        applyTransform(transform, scale);
        graphics3D.renderFigure(figure, 0, 0, layout, effect);
        // Flushes after each figure, so every call draws at once instead of batching.
        graphics3D.flush();
    }

    public final void setCamera(Camera camera, Transform transform, float scale) {
        transform.get(matrixBuffer);
        viewTransform.set(matrixBuffer);
        // Inverting the camera's world transform gives a matrix that maps world coordinates into
        // camera space.
        viewTransform.invert();

        int projection = camera.getProjection(projectionBuffer);
        switch (projection) {
            default:
                throw new IllegalArgumentException("Bad projection type: " + projection);
            case Camera.PARALLEL:
                projectionType = Camera.PARALLEL;
                // For a parallel camera M3G returns the view height in [0] and the aspect in [1];
                // height 2, aspect 1.5 and scale 1 give scaleX 3 and scaleY 2.
                scaleX = projectionBuffer[0] * projectionBuffer[1] * scale;
                scaleY = projectionBuffer[0] * scale;
                break;
            case Camera.PERSPECTIVE:
                projectionType = Camera.PERSPECTIVE;
                // pi/360 turns the vertical field of view in degrees into half the angle in
                // radians; near times twice its tangent is the view height at the near plane, so
                // 90 degrees and near 1 give 2.
                float fov = projectionBuffer[2] * (float) Math.tan(projectionBuffer[0]
                        * (3.1415927F / 0x168)) * 2.0F;
                scaleX = fov * projectionBuffer[1] * scale;
                scaleY = fov * scale;
                clipX = round(projectionBuffer[2] * scale);
                clipY = round(projectionBuffer[3] * scale);
                break;
        }
        drawClipRegion();
    }

    private void applyTransform(Transform transform, float scale) {
        // Copies the view transform so postMultiply builds view times model without changing
        // viewTransform.
        viewTransform.get(matrixBuffer);
        tempTransform.set(matrixBuffer);
        tempTransform.postMultiply(transform);
        tempTransform.get(projectionBuffer);

        // Rotation entries are scaled by 4096, the fixed-point one of the micro3d matrix, while
        // the translation column uses the caller's scale; 0.5 becomes 2048.
        affineTrans.m00 = round(projectionBuffer[0] * 4096);
        affineTrans.m01 = round(projectionBuffer[1] * 4096);
        affineTrans.m02 = round(projectionBuffer[2] * 4096);
        affineTrans.m03 = round(projectionBuffer[3] * scale);
        // Negating the second and third rows flips Y and Z of M3G eye space, where Y points up and
        // the view looks down negative Z.
        affineTrans.m10 = -round(projectionBuffer[4] * 4096);
        affineTrans.m11 = -round(projectionBuffer[5] * 4096);
        affineTrans.m12 = -round(projectionBuffer[6] * 4096);
        affineTrans.m13 = -round(projectionBuffer[7] * scale);
        affineTrans.m20 = -round(projectionBuffer[8] * 4096);
        affineTrans.m21 = -round(projectionBuffer[9] * 4096);
        affineTrans.m22 = -round(projectionBuffer[10] * 4096);
        affineTrans.m23 = -round(projectionBuffer[11] * scale);

        layout.setAffineTrans(affineTrans);
    }

    private static int round(float value) {
        // Rounds half up: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.floor(value + 0.5F);
    }

    private void drawClipRegion() {
        if (target == null) {
            return;
        }

        // Fixed-point view size scaled by clip over viewport: scaleX 3, clip width 240 and
        // viewport width 120 give round(3*4096*2) = 24576.
        int clipW = round(scaleX * 4096 * target.getClipWidth() / viewportWidth);
        int clipH = round(scaleY * 4096 * target.getClipHeight() / viewportHeight);

        switch (projectionType) {
            default:
                break;
            case Camera.PARALLEL:
                layout.setParallelSize(clipW, clipH);
                break;
            case Camera.PERSPECTIVE:
                layout.setPerspective(clipX, clipY, clipW, clipH);
                break;
        }

        // Centre is the viewport middle with integer halving: viewport 10,0,101,80 gives 60,40.
        layout.setCenter(viewportX + viewportWidth / 2, viewportY + viewportHeight / 2);

        // Command list: version header, clip rectangle, end marker
        commandList[0] = 0xFE000001;
        commandList[1] = 0x84000000;
        commandList[2] = viewportX;
        commandList[3] = viewportY;
        commandList[4] = viewportX + viewportWidth;
        commandList[5] = viewportY + viewportHeight;
        commandList[6] = Integer.MIN_VALUE;

        graphics3D.drawCommandList((Texture) null, 0, 0, layout, effect, commandList);
    }
}
