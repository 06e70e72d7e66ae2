/*
 * Fourteen shared three-component float vectors used as preset constants. The array references are
 * final but their elements are not, so a write through any reference changes the value for every
 * reader.
 */
package unnamed;

public final class VectorPresets {

    public static final float[] vecStart = new float[]{0.0F, -9.0F, 2.4F};
    public static final float[] vecTop = new float[]{85.0F, 0.0F, 0.0F};
    public static final float[] vecRise = new float[]{0.0F, -0.78F, 0.68F};
    public static final float[] vecSide = new float[]{89.0F, 0.0F, 0.0F};
    public static final float[] vecLow = new float[]{-1.6F, -11.48F, 2.2F};
    public static final float[] vecMid = new float[]{85.0F, -5.0F, 0.0F};
    public static final float[] vecWide = new float[]{1.5F, 15.0F, 0.4F};
    public static final float[] vecNarrow = new float[]{0.7F, 24.0F, 0.5F};
    public static final float[] vecBack = new float[]{-89.0F, 5.0F, 180.0F};
    public static final float[] vecLift = new float[]{0.0F, 2.0F, 0.7F};
    public static final float[] vecHigh = new float[]{86.0F, 0.0F, 0.0F};
    public static final float[] vecLong = new float[]{0.57F, 22.2F, 1.13F};
    public static final float[] vecMax = new float[]{70.0F, 15.0F, 5.0F};
    /**
     * Its length is sqrt(0.09 + 1), about 1.044.
     */
    public static final float[] vecUnit = new float[]{0.0F, -0.3F, 1.0F};
}
