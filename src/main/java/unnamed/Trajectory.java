/*
 * Records and replays per-frame positions, up to 300 frames, for a ball path and for pairs of pin
 * tracks. A path is filled either all at once by precompute or one frame at a time by record. Each
 * record call copies physics state from a MathUtil and advances writeIndex on this trajectory and
 * on all 10 pin pairs together. Playback reads frames through getNextPosition, which stops at the
 * last written frame. reset rewinds and unlocks, and record writes nothing once locked or past its
 * frame limit.
 */
package unnamed;

public final class Trajectory {
    /**
     * Shared sentinel for a frame with no object. Array equals compares by reference, so a slot
     * holding the sentinel must be swapped for a new array before writing, or the sentinel itself
     * would change.
     */
    public static final float[] EMPTY = {0, 0, 0, 0};
    public static final int MAX_POSITIONS = 300;
    public boolean locked = false;
    private int elapsedMillis;
    public int readIndex;
    private int writeIndex;
    /**
     * Each slot is either its own 4-float array or the shared EMPTY; only x, y and z are written
     * here.
     */
    private float[][] positions = new float[300][4];
    private float[] startPos = new float[4];
    private float[] endPos = new float[4];
    private int hitCount;
    public static int startFrame;
    public static int idleFrames;
    /**
     * Caps how many frames record writes; zero or below leaves only MAX_POSITIONS as the limit.
     */
    public static int frameLimit;
    public static int stepCount;


    /**
     * Builds the path from (startX, -17.2, from z), stepping y by from[1] - to[1] until y reaches
     * -3.5, so that difference must be positive for the loop to end. startPos and endPos get the
     * given points, not points on the path.
     */
    public final void precompute(float startX, float[] from, float[] to) {

        float[] diff = new float[4];

        diff[0] = from[0] - to[0];
        diff[1] = from[1] - to[1];
        diff[2] = from[2] - to[2];

        startPos[0] = from[0];
        startPos[1] = from[1];
        startPos[2] = from[2];
        endPos[0] = to[0];
        endPos[1] = to[1];
        endPos[2] = to[2];

        this.readIndex = 0;
        int i = 0;
        this.positions[i][0] = startX;
        this.positions[i][1] = -17.2F;
        this.positions[i][2] = from[2];

        // Step along y until it reaches -3.5, blending x from the start towards the target
        for (this.writeIndex = 1; this.positions[i][1] < -3.5F; ++this.writeIndex) {

            ++i;
            this.positions[i][1] = this.positions[i - 1][1] + diff[1];
            float depth = -3.5F - this.positions[i][1];
            float offset = depth * diff[0] / diff[1];
            // 13.7 is the distance from -17.2 to -3.5, so blend rises from 0 at the first row to 1
            // at y = -3.5. For example, y = -10.35 gives depth 6.85 and blend 0.5, halfway between
            // startX and the target x.
            float blend = 1.0F - depth / 13.700001F;
            if (blend > 1.0F) {
                blend = 1.0F;
            }

            this.positions[i][0] = this.positions[0][0] * (1.0F - blend) + blend * (from[0] - offset / 2.0F);
            this.positions[i][0] = clampToBound(this.positions[i][0], true);
            this.positions[i][2] = from[2] - (isOutOfBounds(this.positions[i][0], true) ? 0.02f : 0);
        }

    }

    /**
     * The half-width is 0.525 with true and 0.415 with false.
     */
    public static float getBound(boolean addValue) {
        return 0.745f - (addValue ? 0.22f : 0.32999998f);
    }

    /**
     * With true the range is centred on 0.745, giving [0.22, 1.27]; with false it is centred on 0,
     * giving [-0.415, 0.415]. For example, clampToBound(1.5, true) returns 1.27.
     */
    public static float clampToBound(final float value, boolean addValue) {
        float adjust = addValue ? 0.745f : 0;
        return value > getBound(addValue) + adjust ? getBound(addValue) + adjust :
                (value < adjust - getBound(addValue) ? adjust - getBound(addValue) : value);
    }

    /**
     * Always uses the 0.525 half-width, so with true it tests the same [0.22, 1.27] range as
     * clampToBound, and with false it tests [-0.525, 0.525].
     */
    private static boolean isOutOfBounds(final float value, boolean addValue) {
        float adjust = addValue ? 0.745f : 0;
        return value > adjust + (0.745f - 0.22f) ? true : (value < adjust - (0.745f - 0.22f) ? true : false);
    }

    /**
     * When the start x lies outside [0.22, 1.27], lowers z by 0.02 in both caller arrays. It then
     * copies the points, rewinds, clears the timer and unlocks so record can write again.
     */
    public final void reset(float[] from, float[] to) {
        if (isOutOfBounds(from[0], true)) {
            from[2] -= 0.02f;
            to[2] -= 0.02f;
        }
        startPos[0] = from[0];
        startPos[1] = from[1];
        startPos[2] = from[2];
        endPos[0] = to[0];
        endPos[1] = to[1];
        endPos[2] = to[2];
        this.rewind();
        this.elapsedMillis = 0;
        this.locked = false;
    }

    public final void record(MathUtil getter, Trajectory[][] data, boolean flag) {
        // Nothing is written once locked, at 300 frames, or at frameLimit when frameLimit is
        // positive.
        if (this.writeIndex < MAX_POSITIONS && (this.writeIndex < frameLimit || frameLimit <= 0) && !this.locked) {
            int startMillis = (int) System.currentTimeMillis();

            // The frame written with flag set, or the last frame allowed, locks the trajectory and
            // restarts the hit count. For example, with frameLimit 50 the call at writeIndex 49 is
            // the last to write.
            if (flag || this.writeIndex + 1 == 300 || this.writeIndex + 1 == frameLimit && frameLimit > 0) {
                this.hitCount = 0;
                this.locked = true;
            }

            int index = this.writeIndex;
            // On the first frame all 10 pin pairs are rewound so their indices stay aligned with
            // this one, and the start and end points go to the getter. data needs at least 10 rows
            // of two.
            if (this.writeIndex == 0) {
                for (int k = 0; k < 10; k++) {
                    data[k][0].rewind();
                    data[k][1].rewind();
                }
                getter.setVector(startPos, false);
                getter.setVector(endPos, true);
            }

            if (getter.ball.active) {
                if (this.positions[index].equals(EMPTY)) {
                    this.positions[index] = new float[4];
                }
                // Values are converted from fixed point with y negated, so the stored y has the
                // opposite sign to the physics y.
                this.positions[index][0] = FixedMath.fromFixed(getter.ball.points[0].x);
                this.positions[index][1] = FixedMath.fromFixed(-getter.ball.points[0].y);
                this.positions[index][2] = FixedMath.fromFixed(getter.ball.points[0].z);
            } else if (!this.positions[index].equals(EMPTY)) {

                this.positions[index] = null;
                this.positions[index] = EMPTY;
            }

            for (int k = 0; k < 10; k++) {
                if (getter.pins[k].active) {
                    if (data[k][0].positions[index].equals(EMPTY)) {
                        data[k][0].positions[index] = new float[4];
                    }

                    if (data[k][1].positions[index].equals(EMPTY)) {
                        data[k][1].positions[index] = new float[4];
                    }

                    data[k][0].positions[index][0] = FixedMath.fromFixed(getter.pins[k].points[0].x);
                    data[k][0].positions[index][1] = FixedMath.fromFixed(-getter.pins[k].points[0].y);
                    data[k][0].positions[index][2] = FixedMath.fromFixed(getter.pins[k].points[0].z);
                    data[k][1].positions[index][0] = FixedMath.fromFixed(getter.pins[k].points[1].x);
                    data[k][1].positions[index][1] = FixedMath.fromFixed(-getter.pins[k].points[1].y);
                    data[k][1].positions[index][2] = FixedMath.fromFixed(getter.pins[k].points[1].z);

                    // On the flagged frame, the pin z values come from zs instead of from the
                    // points.
                    if (flag) {

                        String dbg = "boom!! " + writeIndex;
                        data[k][0].positions[index][2] = FixedMath.fromFixed(getter.pins[k].zs[0]);
                        data[k][1].positions[index][2] = FixedMath.fromFixed(getter.pins[k].zs[1]);
                    }
                } else if (!data[k][0].positions[index].equals(EMPTY) || !data[k][1].positions[index].equals(EMPTY)) {
                    data[k][0].positions[index] = null;
                    data[k][1].positions[index] = null;
                    data[k][0].positions[index] = EMPTY;
                    data[k][1].positions[index] = EMPTY;
                }

                // With flag set, a pin counts when positionsMatch is false for its two tracks at
                // this frame, or when the pin is inactive. positionsMatch fails when x or y
                // differs by 0.01 or more, or when a track has an EMPTY frame at its read index.
                if (flag && (!positionsMatch(data[k][0], data[k][1], false)
                        || !getter.pins[k].active)) {
                    this.hitCount++;
                }

                ++data[k][0].writeIndex;
                ++data[k][1].writeIndex;

            }
            ++this.writeIndex;

            getter.delay(41.0F);
            // The int casts truncate, but their difference still gives the elapsed milliseconds
            // for short spans.
            this.elapsedMillis += (int) System.currentTimeMillis() - startMillis;
        }

    }

    /**
     * Returns the second difference of x around readIndex, p[r] + p[r-2] - 2p[r-1], or the
     * argument unchanged before the third frame. For example, x values 1, 2, 4 give 1.
     */
    public final float extrapolate(float nextPositionX) {
        if (readIndex >= 2) {
            final float p2 = positions[readIndex - 2][0];
            final float p = positions[readIndex][0];
            nextPositionX = p + p2 - 2 * positions[readIndex - 1][0];
        }
        return nextPositionX;
    }

    /**
     * Copies the frame at readIndex and then advances. At the last written frame the index stays
     * put, so further calls repeat that frame.
     */
    public final float[] getNextPosition(float[] next) {
        next[0] = positions[readIndex][0];
        next[1] = positions[readIndex][1];
        next[2] = positions[readIndex][2];
        advance();
        return next;
    }

    public final void getStartPosition(final float[] startPosition) {
        startPosition[0] = startPos[0];
        startPosition[1] = startPos[1];
        startPosition[2] = startPos[2];
    }

    public final void getEndPosition(final float[] endPosition) {
        endPosition[0] = endPos[0];
        endPosition[1] = endPos[1];
        endPosition[2] = endPos[2];
    }

    /**
     * Compares only x and y, within 0.01, at traj1's read index when flag is true and at its write
     * index otherwise, using the same index in traj2. Both must also hold a non-EMPTY frame at
     * their own read index.
     */
    public static boolean positionsMatch(Trajectory traj1, Trajectory traj2, boolean flag) {
        int index = flag ? traj1.readIndex : traj1.writeIndex;
        return Math.abs(traj1.positions[index][0] - traj2.positions[index][0]) < 0.01f &&
                (Math.abs(traj1.positions[index][1] - traj2.positions[index][1]) < 0.01f && traj1.hasFrame() && traj2.hasFrame());
    }

    private void rewind() {
        this.readIndex = this.writeIndex = 0;
    }

    public final boolean hasFrame() {
        return !this.positions[this.readIndex].equals(EMPTY);
    }

    public final void advance() {
        if (this.canAdvance()) {
            this.readIndex++;
        }
    }

    /**
     * Keeps readIndex below writeIndex - 1. For example, with 3 frames written it stops at 2, the
     * last written frame.
     */
    public final boolean canAdvance() {
        return this.readIndex < this.writeIndex - 1 && this.readIndex < Trajectory.MAX_POSITIONS;
    }

    /**
     * Compares for exact equality with 10, since record adds at most one count per pin on the
     * locking call.
     */
    public final boolean isHitLimitReached() {
        return this.hitCount == 10;
    }

}
