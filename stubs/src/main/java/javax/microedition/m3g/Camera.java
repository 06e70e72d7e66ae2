/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Camera, written for this project because no registry
 * serves an M3G implementation. It keeps the projection last set; projecting is a renderer's work.
 */
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;
    private float[] params = new float[4];

    /** The game copies a camera's values even when they are zero, which the spec rejects: the stand-in takes them. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        projectionType = PERSPECTIVE;
        params = new float[] {fovy, aspectRatio, near, far};
    }

    public void setParallel(float fovy, float aspectRatio, float near, float far) {
        projectionType = PARALLEL;
        params = new float[] {fovy, aspectRatio, near, far};
    }

    public int getProjection(float[] params) {
        if (params != null) {
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projectionType;
    }
}
