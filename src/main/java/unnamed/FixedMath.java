/*
 * Integer fixed-point arithmetic with 12 fraction bits, where ONE (4096) is 1.0. Division
 * saturates on a zero divisor and drops low bits of both operands when the dividend is large. The
 * square root is a bit-by-bit integer root run through static scratch fields that sqrtStep and
 * isqrt share. toFixed and fromFixed scale by ONE * 10; the other converters scale by ONE.
 */
package unnamed;

public final class FixedMath {

    /**
     * Scratch registers for isqrt: z is the remainder, x is twice the root found so far and y is
     * the trial value. isqrt resets z and x before each run.
     */
    private static int x;
    private static int y;
    private static int z;
    public static int FRAC_BITS = 12;
    public static int HALF_BITS = 6;
    public static int MAX_FIXED = 524287;
    public static int ONE = 4096;

    public static int fixedMul(int x, int y) {
        return (int) ((long) x * (long) y >> FRAC_BITS);
    }

    public static int fixedDiv(int x, int y) {
        boolean statusFlag = false;
        if (y == ONE) {
            return x;
        }
        if (y == 0) {
            if (x > 0) {
                return MAX_FIXED;
            }
            if (x < 0) {
                return -MAX_FIXED;
            }
            return 0;
        }
        // For a whole-number divisor, divide by its integer part: x = 8192 (2.0) and y = 12288
        // (3.0) give 2730 (about 0.667).
        if ((y & 4095) == 0) {
            return x / (y >> FRAC_BITS);
        }
        int currentResult;
        if (x < 0) {
            x = -x;
            statusFlag = true;
        }
        if (y < 0) {
            y = -y;
            if (statusFlag) {
                statusFlag = false;
            } else {
                statusFlag = true;
            }
        }
        int shift = 0;
        if (x > 413695) {
            shift = 3;
        }
        if (x > 4100095) {
            shift = 4;
        }
        if (x > 8257535) {
            shift = 6;
        }
        if (x > 32833535) {
            shift = 8;
        }
        if (x > 132120575) {
            shift = 10;
        }
        if (shift > 0) {
            // 2 << shift - 1 parses as 2 << (shift - 1), which is 1 << shift, so shift 3 adds 8 to
            // both operands before y is shifted right.
            int rounding = 2 << shift - 1;
            x += rounding;
            y += rounding;
        }
        int resultValue = (x << FRAC_BITS - shift) / (y >> shift);
        if (statusFlag) {
            currentResult = -resultValue;
        } else {
            currentResult = resultValue;
        }
        return currentResult;
    }

    private static void sqrtStep(int x) {
        y = FixedMath.x + (1 << x);
        if (FixedMath.z >= y << x) {
            FixedMath.z -= y << x;
            FixedMath.x |= 2 << x;
        }
    }

    private static int isqrt(int num) {
        z = num;
        x = 0;
        sqrtStep(15);
        sqrtStep(14);
        sqrtStep(13);
        sqrtStep(12);
        sqrtStep(11);
        sqrtStep(10);
        sqrtStep(9);
        sqrtStep(8);
        sqrtStep(7);
        sqrtStep(6);
        sqrtStep(5);
        sqrtStep(4);
        sqrtStep(3);
        sqrtStep(2);
        sqrtStep(1);
        sqrtStep(0);
        return x >> 1;
    }

    /**
     * With raw value r = v * 4096, sqrt(v) * 4096 = sqrt(r) * 64, which is why the result is
     * shifted by 6. For example, 16384 (4.0) gives 128 << 6 = 8192 (2.0).
     */
    public static int fixedSqrt(int num) {
        return isqrt(num) << 6;
    }

    public static int toFixed(float value) {
        return (int) (value * (float) ONE * 10.0F);
    }

    public static float fromFixed(int value) {
        float floatValue = (float) value /
                           (float) (ONE * 10);
        return floatValue;
    }

    public static double toFixedDouble(float value) {
        return 4096.0F * value;
    }

    /**
     * Truncates before shifting, so 2.7F gives 2 << 12 = 8192 (2.0).
     */
    public static int floatToFixed(float value) {
        return (int) value << FRAC_BITS;
    }

}
