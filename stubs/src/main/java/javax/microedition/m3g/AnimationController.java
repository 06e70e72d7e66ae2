/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.AnimationController, written for this project
 * because no registry serves an M3G implementation. Sequence time follows the spec's mapping:
 * position(worldTime) = refSequenceTime + speed * (worldTime - refWorldTime).
 */
package javax.microedition.m3g;

public class AnimationController extends Object3D {

    private int activeStart, activeEnd;
    private float weight = 1.0f;
    private float speed = 1.0f;
    private int refWorldTime;
    private float refSequenceTime;

    /** Active at worldTime when start == end, else when start <= worldTime < end. */
    public void setActiveInterval(int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException();
        }
        activeStart = start;
        activeEnd = end;
    }

    public int getActiveIntervalStart() {
        return activeStart;
    }

    public int getActiveIntervalEnd() {
        return activeEnd;
    }

    public void setWeight(float weight) {
        if (weight < 0) {
            throw new IllegalArgumentException();
        }
        this.weight = weight;
    }

    /** Changes the speed while keeping the sequence time that worldTime had. */
    public void setSpeed(float speed, int worldTime) {
        refSequenceTime = getPosition(worldTime);
        refWorldTime = worldTime;
        this.speed = speed;
    }

    public void setPosition(float sequenceTime, int worldTime) {
        refSequenceTime = sequenceTime;
        refWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return refSequenceTime + speed * (worldTime - refWorldTime);
    }
}
