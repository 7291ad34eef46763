/*
 * Static tables for board scoring and tiles, built once in the static initializer. Layouts are
 * indexed by row then column, with codes 0 to 4 stored as char values; the 15 by 15 and 11 by 11
 * boards match the STANDARD and QUICK sizes in GameMode.
 */
package com.misaren.wordhelp;

public class WordData {

    public static final char[][] standardLayout;
    public static final char[][] quickLayout;
    /**
     * Assigned the same array object as quickLayout, so changing a cell through either name
     * changes both.
     */
    public static final char[][] messengerLayout;

    /**
     * Twenty-seven entries with index 0 for blanks, so letter c sits at c - 'a' + 1.
     */
    public static final int[] tileCounts;

    /**
     * Twenty-six entries with no blank slot, so letter c sits at c - 'a', one lower than in
     * tileCounts.
     */
    public static final byte[] letterValues;

    static {
        // Premium squares: 0 plain, 1 double letter, 2 double word, 3 triple letter, 4 triple word.
        standardLayout = new char[][]{
                {0, 0, 0, 4, 0, 0, 3, 0, 3, 0, 0, 4, 0, 0, 0},
                {0, 0, 1, 0, 0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 0},
                {0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0},
                {4, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 4},
                {0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0},
                {0, 2, 0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0, 2, 0},
                {3, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 3},
                {0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0},
                {3, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 3},
                {0, 2, 0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0, 2, 0},
                {0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0, 0},
                {4, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 4},
                {0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0},
                {0, 0, 1, 0, 0, 2, 0, 0, 0, 2, 0, 0, 1, 0, 0},
                {0, 0, 0, 4, 0, 0, 3, 0, 3, 0, 0, 4, 0, 0, 0}};
        // Rows and columns mirror each other, so the first and last rows are identical.
        quickLayout = new char[][]{
                {3, 0, 4, 0, 0, 0, 0, 0, 4, 0, 3},
                {0, 2, 0, 0, 0, 2, 0, 0, 0, 2, 0},
                {4, 0, 1, 0, 1, 0, 1, 0, 1, 0, 4},
                {0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0},
                {0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0},
                {0, 2, 0, 0, 0, 0, 0, 0, 0, 2, 0},
                {0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0},
                {0, 0, 0, 3, 0, 0, 0, 3, 0, 0, 0},
                {4, 0, 1, 0, 1, 0, 1, 0, 1, 0, 4},
                {0, 2, 0, 0, 0, 2, 0, 0, 0, 2, 0},
                {3, 0, 4, 0, 0, 0, 0, 0, 4, 0, 3}};
        // The messenger board has the quick game's squares.
        messengerLayout = quickLayout;

        // Tiles in the bag: blanks, then a to z.
        tileCounts = new int[]{2, 9, 2, 2, 5, 13, 2, 3, 4, 8, 1, 1, 4, 2, 5, 8, 2, 1, 6, 5, 7, 4, 2, 2, 1, 2, 1};
        // Letter values, a to z.
        letterValues = new byte[]{1, 4, 4, 2, 1, 4, 3, 3, 1, 10, 5, 2, 4, 2, 1, 4, 10, 1, 1, 1, 2, 5, 4, 8, 3, 10};
    }
}
