package unnamed;

/**
 * Holds a single public static int array; final fixes only the reference, so any caller can still
 * change its elements.
 */
public final class LayoutTable {
    // Lookup table of value triplets
    public static final int[] lookupTable = {3, 6, 9, 4, 7, 9, 5, 8, 8, 4, 7, 8, 5, 8, 7, 6, 9, 7, 5, 8, 6,
        6, 9, 6, 7, 10, 5, 6, 8, 5, 7, 9, 4, 8, 10, 4, 7, 8, 3, 8, 9,
        3, 6, 10, 2, 7, 8, 2, 8, 9, 1, 6, 10, 1, 7, 8, 0, 8, 9, 0, 6, 10,
        0, 7, 10, 0, 8, 10, 0, 6, 10, 0, 7, 10, 0, 8, 10, 0, 8, 10, 0, 8,
        10, 0, 7, 10, 0, 8, 10, 0, 8, 10, 0, 8, 10, 0, 9, 10, 0, 8, 10,
        0, 9, 10, 0, 9, 10, 0};
}
