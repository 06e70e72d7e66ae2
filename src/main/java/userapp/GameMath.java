/*
 * Fixed-point arithmetic with 12 fraction bits, so FP_1 is 4096 and the FP_ constants are whole
 * numbers times it; PI is about 3.1416 in this format. mul and div keep results in this format.
 * sqrt1 computes an integer square root bit by bit, using shared static working fields, and sqrtFP
 * rescales it for fixed-point input. The remaining helpers convert between float and this format.
 */
package userapp;

class GameMath {

    public static int FP_SHIFT = 12;
    public static int CORRECTION_SHIFT = 6;
    /**
     * About 128.0 in this format; div returns it, with the sign of a, on division by zero.
     */
    public static int FP_MAX = 0x7ffff;
    public static int PI = 12868;
    public static int DOUBLE_PI = 2 * PI;
    public static int PI_HALF = PI / 2;
    public static int PI_1_4 = PI / 4;
    public static int FP_HALF = 2048;
    public static int FP_1 = 1 << FP_SHIFT;
    public static int FP_2 = 2 << FP_SHIFT;
    public static int FP_3 = 3 * FP_1;
    public static int FP_4 = 4 * FP_1;
    public static int FP_5 = 5 * FP_1;
    public static int FP_10 = 10 * FP_1;
    public static int FP_30 = 30 * FP_1;
    public static int FP_45 = 45 * FP_1;
    public static int FP_80 = 80 * FP_1;
    public static int FP_100 = 100 * FP_1;
    public static int FP_105 = 105 * FP_1;
    public static int FP_110 = 110 * FP_1;
    public static int FP_90 = 90 * FP_1;
    public static int FP_180 = 180 * FP_1;
    public static int FP_260 = 260 * FP_1;
    public static int FP_360 = 360 * FP_1;

    /**
     * About 57.3 in this format, the number of degrees in one radian.
     */
    public static int ONE_RADIAN = 234683;

    //multiplies two fixed point numbers
    public static int mul( int a, int b ) {
        // Widens to long so the product, which has 24 fraction bits, cannot overflow before it is
        // shifted back. Example: mul(FP_2, FP_HALF) = 8192 * 2048 >> 12 = 4096, which is one.
        return (int) ( ( ( (long) a ) * b ) >> FP_SHIFT );
    }

    //divides two fixed point numbers
    public static int div( int a, int b ) {
        int shift, result, half;
        boolean neg = false;

        if( b == FP_1 ) {
            return a;
        }

        if( b == 0 ) {
            if( a > 0 ) {
                return FP_MAX;
            } else if( a < 0 ) {
                return -FP_MAX;
            } else {
                return 0;
            }
        }

        //Divisor is a whole number
        if( ( b & (FP_1 - 1) ) == 0 ) {
            // A whole-number divisor divides the value directly, with no rescaling.
            return a / ( b >> FP_SHIFT );
        }

        if( a < 0 ) {
            neg = !neg;
            a = -a;
        }

        if( b < 0 ) {
            neg = !neg;
            b = -b;
        }

        shift = 0;

        //larger numerators are pre-shifted to avoid overflow
        if( a > 0x64FFF ) {
            shift = 3;
        }
        if( a > 0x3E8FFF ) {
            shift = 4;
        }
        if( a > 0x7DFFFF ) {
            shift = 6;
        }
        if( a > 0x1F4FFFF ) {
            shift = 8;
        }
        if( a > 0x7DFFFFF ) {
            shift = 10;
        }

        if( shift > 0 ) {
            // Adds 1 << shift to both operands before their low bits are dropped, for rounding.
            half = ( 2 << ( shift - 1 ) );
            a += half;
            b += half;
        }

        result = ( (a << ( FP_SHIFT - shift ) ) / ( b >> shift ) );

        if( neg ) {
            result = -result;
        }
        return result;
    }

    private static int root;
    private static int try1;
    private static int n;

    /**
     * One step of the bit-by-bit root: root holds twice the result so far and n holds the
     * remainder; sqrt1 resets both before the first step.
     */
    private static void iter1( int bit ) {
            try1 = root + ( 1 << bit );
            if( n >= ( try1 << bit ) ) {
                    n -= try1 << bit;
                    root |= 2 << bit;
            }
    }

    public static int sqrt1( int num ) {
            n = num;
            root = 0;
            iter1( 15 );
            iter1( 14 );
            iter1( 13 );
            iter1( 12 );
            iter1( 11 );
            iter1( 10 );
            iter1( 9 );
            iter1( 8 );
            iter1( 7 );
            iter1( 6 );
            iter1( 5 );
            iter1( 4 );
            iter1( 3 );
            iter1( 2 );
            iter1( 1 );
            iter1( 0 );
            // root holds double the result, so halve it; example: sqrt1(16) returns 4.
            return root >> 1;
    }

    public static int sqrtFP( int num ) {
        // The integer root of a value scaled by 4096 is the real root times 64, so shifting left 6
        // restores the 4096 scaling; sqrtFP(FP_4) = 128 << 6 = FP_2.
        return ( sqrt1( num ) << ( CORRECTION_SHIFT ) );
    }

    public static int get_jfp( float num ) {
        // Carries an extra factor of 10, so get_float is its inverse rather than the plain FP
        // format.
        return (int) ( num * GameMath.FP_1 * 10 );
    }

    public static float get_float( int num ) {
        return ( (float) num / ( GameMath.FP_1 * 10 ) );
    }

    public static double AS_FP(float a) {
        return ( double )(a * (float)4096.0);
    }

    public static int FP( float a ) {
        // Drops the fraction before shifting, so FP(2.7f) is FP_2.
        return ( ( int ) a ) << FP_SHIFT;
    }

    public static int INT( float a ) {
        // Truncates, then divides by 128 through the two shifts.
        return ( ( ( int ) a << 5 ) >> FP_SHIFT );
    }
}
