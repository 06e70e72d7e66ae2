/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Transformable, written for this project because
 * no registry serves an M3G implementation. The composite transform is T R S M as the spec defines it.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float[] translation = new float[3];
    private float[] scale = {1, 1, 1};
    private Transform orientation = new Transform();
    private Transform transform = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        translation = new float[] {tx, ty, tz};
    }

    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scale = new float[] {sx, sy, sz};
    }

    public void scale(float sx, float sy, float sz) {
        setScale(scale[0] * sx, scale[1] * sy, scale[2] * sz);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        orientation = new Transform();
        orientation.postRotate(angle, ax, ay, az);
    }

    /** R' = R x R(angle, axis) */
    public void postRotate(float angle, float ax, float ay, float az) {
        orientation = new Transform(orientation);
        orientation.postRotate(angle, ax, ay, az);
    }

    /** R' = R(angle, axis) x R */
    public void preRotate(float angle, float ax, float ay, float az) {
        Transform r = new Transform();
        r.postRotate(angle, ax, ay, az);
        r.postMultiply(orientation);
        orientation = r;
    }

    public void setTransform(Transform transform) {
        this.transform = (transform == null) ? new Transform() : new Transform(transform);
    }

    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(translation[0], translation[1], translation[2]);
        transform.postMultiply(orientation);
        transform.postScale(scale[0], scale[1], scale[2]);
        transform.postMultiply(this.transform);
    }
}
