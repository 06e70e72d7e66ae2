/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.KeyframeSequence, written for this project because
 * no registry serves an M3G implementation. The Loader creates it for the sequences of a file's animation
 * tracks; the keyframes that would move their targets are a renderer's work, so it keeps none.
 */
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {

    public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
    }
}
