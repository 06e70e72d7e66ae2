/*
 * Keeps a percentage position that is either driven by elapsed time or set and stepped directly,
 * and in mode 1 turns it into the scale and x translation of two groups in the world scene.
 * Time-driven use needs a nonzero startTime before updateProgress is called, and the list starts
 * hidden, so animateTiles does nothing until it is made visible.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class AnimatedPosition extends ItemList {
    public float position;
    /**
     * 0 clamps at the end, 1 swings back and forth, any other value uses raw elapsed time.
     */
    private int mode;
    public int duration;
    /**
     * 0 means not started, so updateProgress leaves position alone.
     */
    public int startTime;

    public AnimatedPosition(final GameContext scene, final int mode) {
        super(scene);
        this.duration = 1500;
        this.scene = scene;
        this.mode = mode;
        this.setVisible(false);
    }

    public final void updateProgress(final int n) {
        if (this.startTime == 0) {
            return;
        }
        // With duration 0, mode 1 throws ArithmeticException at the modulo, and the other modes
        // divide a float by zero at the end.
        int n2 = n - this.startTime;
        switch (this.mode) {
            case 0: {
                if (n2 > this.duration) {
                    // Example: duration 1500 and elapsed 2000 become 1500, so position is 100.
                    n2 = this.duration;
                }
                break;
            }
            case 1: {
                // Ping-pong between 0 and duration
                if ((n2 %= this.duration * 2) > this.duration) {
                    // Example: duration 1500 and elapsed 2000 give 2000 % 3000 = 2000, above 1500,
                    // so it becomes 1000 and position 66.67.
                    n2 = 2 * this.duration - n2;
                }
                break;
            }
            default: {
                break;
            }
        }
        this.position = 100.0f * n2 / this.duration;
    }

    private static boolean nearlyEqual(final float n, final float n2, final float n3) {
        return Math.abs(n - n2) < n3;
    }

    private void moveTowards(final float n, final float b) {
        if (nearlyEqual(this.position, n, b)) {
            this.position = n;
        }
    }

    public final void settle() {
        // Computed from the position before any snap; it is 0 only for positions from about 46.2
        // up to below 53.9, e.g. 52 gives 6.76, cast to 6, minus 6 = 0, forcing 50.
        final int n = (int)(this.position * 13.0f / 100.0f) - 6;
        // Snaps run in this order: within 3 of 50, then within 7 of 0 or 100; settle writes
        // position directly, so it can end at 100 even though setPosition caps at 99.
        this.moveTowards(50.0f, 3.0f);
        this.moveTowards(0.0f, 7.0f);
        this.moveTowards(100.0f, 7.0f);
        if (n == 0) {
            this.position = 50.0f;
        }
    }

    public final void setPosition(final float position) {
        this.position = position;
        if (this.position >= 100.0f) {
            this.position = 99.0f;
        }
        if (this.position < 0.0f) {
            this.position = 0.0f;
        }
    }

    public final void addPosition(final float n) {
        this.setPosition(this.position + n);
    }

    public final void stepPosition(final int n) {
        // Truncates to a multiple of 7 before adding n steps of 7; e.g. 23.5 becomes 21, then n =
        // 2 gives 35, still clamped by setPosition.
        this.setPosition((int)this.position / 7 * 7);
        this.addPosition((float)(n * 7));
    }

    public final void animateTiles() {
        // Only a visible list in mode 1 touches the scene, and the two groups are looked up by id
        // on every call.
        if (this.visible && this.mode == 1) {
            final float[] array = new float[4];
            final Group group;
            (group = (Group)this.scene.world.scene.root.find(848439943)).getTranslation(array);
            int n = 0;
            // Only at exactly 50 does a time-based wobble apply: over each 1000 ticks n rises from
            // -50 to 37 during the first 700, then falls back over the last 300 (at 999 it is 3 /
            // 8 - 50 = -50).
            if (this.position * 2.0f == 100.0f) {
                final int n2 = GameContext.getTime() % 1000;
                if (n2 < 700) {
                    n = n2 / 8 - 50;
                } else {
                    n = (700 + (700 - n2) * 700 / 300) / 8 - 50;
                }
            }
            // The two groups mirror each other: at 50 with no wobble both factors are 0.5, giving
            // scale 0.375 and x of -0.17 and +0.17; a higher position shrinks this group and grows
            // the second. Only x is replaced; y and z keep their current values.
            final float n3 = 1.0f - (this.position - n) / 100.0f;
            final float n4 = 0.25f * (1.0f + n3);
            group.setScale(n4, n4, n4);
            group.setTranslation(-(0.15f + n3 * 0.04f), array[1], array[2]);
            final float n5 = (this.position + n) / 100.0f;
            final Group group2;
            (group2 = (Group)this.scene.world.scene.root.find(238539955)).getTranslation(array);
            final float n6 = 0.25f * (1.0f + n5);
            group2.setTranslation(0.15f + n5 * 0.04f, array[1], array[2]);
            group2.setScale(n6, n6, n6);
        }
    }
}
