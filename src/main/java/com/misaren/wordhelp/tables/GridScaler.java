/*
 * Downsamples a binary image into a fixed 10-row, 14-column grid. A cell is set when enough of the
 * source pixels in its block are set. scale keeps the input in a static field that cellIsInk reads
 * during the call, and clears it afterwards.
 */
package com.misaren.wordhelp.tables;

public class GridScaler {

    private static boolean[][] source;

    public static boolean[][] scale(final boolean[][] input) {
        source = input;
        final boolean[][] scaled = new boolean[10][14];
        // The output row index reaches cellIsInk as its x, so each output row samples a band of
        // source columns and each output column samples a band of source rows.
        final double scaleX = (double) input[0].length / scaled.length;
        final double scaleY = (double) input.length / scaled[0].length;
        for (int x = 0; x < scaled[0].length; x++) {
            for (int y = 0; y < scaled.length; y++) {
                scaled[y][x] = cellIsInk(y, x, scaleX, scaleY); } }
        source = null;
        return scaled;
    }

    private static boolean cellIsInk(final int x, final int y,
                                     final double scaleX, final double scaleY) {
        final int startX = (int) (x * scaleX);
        final int startY = (int) (y * scaleY);
        final int endX = (int) (startX + scaleX);
        final int endY = (int) (startY + scaleY);
        // Each block spans start to start+scale inclusive. Source rows past the edge are skipped,
        // columns past it count as misses, and the cell is set when more than a third of counted
        // pixels are ink. Example: scale 2 samples 3 by 3 pixels and needs 4 hits.
        int hits = 0;
        int misses = 0;
        for (int j = startY; j <= endY; j++) {
            if (j < source.length) {
                for (int i = startX; i <= endX; i++) {
                    if (i < source[0].length && source[j][i]) {
                        hits++;
                    } else {
                        misses++; } } } }
        return hits*2 > misses;
    }

}
