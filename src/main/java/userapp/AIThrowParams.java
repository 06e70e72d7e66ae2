/*
 * Holds fixed tables of throw data as flat int arrays, where each throw takes four consecutive
 * ints. Each of the eleven PARAMS arrays holds between five and ten throws. LENGTHES records how
 * many throws each array holds, and THROWS gathers the arrays into one two-level table.
 */
package userapp;

class AIThrowParams
{
    /**
     * LENGTHES[i] is the number of four-value throws in PARAMSi, so PARAMSi holds 4 * LENGTHES[i]
     * ints; for example PARAMS10 holds 20 ints and LENGTHES[10] is 5.
     */
    public static final int[] LENGTHES = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 9, 5 };

    // each throw is four values
    public static final int[] PARAMS0 = { 435,-12,70, 255 , 672,-12,70, 252 , 437,-10,80, 234 , 323,-6,80, 231 , 1052,10,80, 222 , 666,-18,102, 183 , 435,-13,102, 180 , 546,-20,112, 162 , 315,-14,112, 165 , 552,-14,112, 168 };
    /**
     * In every PARAMS array the third value never decreases from one throw to the next, and it
     * takes only the values 70, 80, 91, 102 and 112.
     */
    public static final int[] PARAMS1 = { 443,-5,70, 270 , 789,-14,80, 231 , 327,-2,80, 243 , 787,-16,91, 195 , 441,-7,91, 210 , 1048,7,91, 198 , 785,-18,102, 186 , 327,-2,102, 186 , 783,-20,112, 162 , 327,-2,112, 174 };
    public static final int[] PARAMS2 = { 676,-9,70, 270 , 328,-1,70, 267 , 928,5,70, 270 , 813,9,70, 270 , 560,-6,80, 237 , 929,6,80, 231 , 672,-13,102, 174 , 790,-13,102, 189 , 699,13,102, 192 , 817,13,102, 186 };
    public static final int[] PARAMS3 = { 561,-5,70, 258 , 331,1,70, 267 , 694,9,70, 279 , 675,-10,80, 201 , 446,-2,80, 231 , 1022,-18,102, 189 , 332,2,102, 192 , 789,-14,112, 174 , 332,2,112, 177 , 700,14,112, 180 };
    public static final int[] PARAMS4 = { 572,5,70, 273 , 802,-2,80, 240 , 332,2,91, 207 , 930,7,91, 204 , 559,-8,102, 180 , 801,-2,102, 174 , 930,8,102, 174 , 676,-8,112, 165 , 1038,-2,112, 171 , 931,8,112, 168 };
    public static final int[] PARAMS5 = { 913,-9,70, 246 , 565,-1,70, 258 , 921,-1,70, 267 , 450,1,70, 252 , 924,1,70, 255 , 559,-7,91, 201 , 446,-2,91, 216 , 1039,-2,91, 207 , 579,11,91, 213 , 914,-8,102, 180 };
    public static final int[] PARAMS6 = { 806,1,70, 267 , 920,-2,80, 222 , 450,2,80, 225 , 806,2,80, 225 , 454,6,80, 222 , 920,-2,102, 177 , 451,2,102, 189 , 338,8,102, 195 , 1020,-20,112, 156 , 795,-8,112, 159 };
    public static final int[] PARAMS7 = { 680,-5,70, 258 , 809,5,70, 267 , 679,-6,80, 216 , 916,-6,80, 219 , 683,-2,80, 225 , 811,7,91, 204 , 460,11,91, 210 , 564,-2,102, 174 , 343,13,102, 189 , 682,-2,112, 156 };
    public static final int[] PARAMS8 = { 687,1,70, 252 , 1030,-10,80, 219 , 340,10,80, 219 , 577,10,80, 210 , 678,-7,91, 195 , 1033,-8,102, 180 , 1026,-14,112, 171 , 913,-8,112, 174 , 807,2,112, 159 , 576,8,112, 162 };
    public static final int[] PARAMS9 = { 1032,-9,70, 252 , 454,5,70, 243 , 457,9,70, 261 , 915,-7,91, 192 , 683,-2,91, 192 , 1028,-13,102, 171 , 683,-2,102, 156 , 806,2,102, 165 , 461,13,102, 171 };
    public static final int[] PARAMS10= { 920,-2,91, 189 , 569,2,91, 198 , 806,2,91, 180 , 1032,-8,112, 159 , 457,8,112, 165 };



    /**
     * THROWS lists the arrays in reverse, so THROWS[j] is PARAMS(10 - j) and its throw count is
     * LENGTHES[10 - j], not LENGTHES[j]; for j = 0 that is PARAMS10, which holds 5 throws.
     */
    public static final int[][] THROWS =
    {
        PARAMS10,
        PARAMS9,
        PARAMS8,
        PARAMS7,
        PARAMS6,
        PARAMS5,
        PARAMS4,
        PARAMS3,
        PARAMS2,
        PARAMS1,
        PARAMS0,
    };
}
