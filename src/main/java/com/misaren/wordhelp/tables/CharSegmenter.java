/*
 * Isolates one character inside a binary glyph image and passes the cropped bitmap to a subclass
 * for classification. recognize first shrinks a box to the inked area and labels the 4-connected
 * components inside it with ComponentLabeler. It keeps the largest component, and also the second
 * largest when areSeparated accepts the pair, and erases the other components from the caller's
 * image. It then refines the box and copies it out for classify. The last box size, its exclusive
 * right and bottom edges, the stray-pixel flag and the label grid are static, so all instances
 * share them and each call overwrites them.
 */
package com.misaren.wordhelp.tables;

import com.misaren.wordhelp.boardscan.ComponentLabeler;

import java.util.HashMap;

public abstract class CharSegmenter {

    /**
     * When true, recognize may extend the box upward after its top crop, over rows inked between
     * the middle and three-quarter columns. It is set once, by the subclass constructor.
     */
    private boolean trimBottom;

    protected CharSegmenter(boolean trimBottom) {
        this.trimBottom = trimBottom;
    }

    /**
     * Requires at least one row. The image is changed in place, because pixels of discarded
     * components inside the box are cleared. Returns 'a' when cropping leaves no rows or no
     * columns, and otherwise whatever classify returns for the cropped copy.
     */
    public char recognize(boolean[][] image) {
        boolean[] row;

        final int height = image.length;
        final int width = image[0].length;

        // Cleared here so that no value from an earlier call survives; only hasStrayPixels sets it
        // again.
        CharSegmenter.found = false;
        int realHeight = height;
        int realY = 0;
        int realWidth = width;
        int realX = 0;

        // The bottom trim and the top search look only at the left three quarters of each row, so
        // ink near the right edge does not keep those rows in the box. Example: width 20 gives
        // columns 0 to 14.
        int scanWidth = 3*width / 4;

        // trim empty rows at the bottom
        // from bottom to top
        for (int y = height - 1; y > 0; y--) {
            // Walks up from the last row and shrinks realHeight once for each empty row, stopping
            // at the first inked one. Row 0 is never examined.
            row = image[y];
            boolean found = false;
            for (int x = 0; x < scanWidth; x++) {
                if (row[x]) {
                    found = true;
                    break; } }
            if (!found) {
                realHeight--;
            } else {
                break; } }
        // find top of character, from the middle upwards
        for (int y = height / 2; y > 0; y--) {
            // Walks up from the middle row. The first row with no ink is taken as the line just
            // above the character, so realY moves below it and realHeight loses those rows.
            // Example: height 40 with rows 7 to 20 inked and row 6 empty gives realY 7 and removes
            // 7 rows. If no empty row is met, realY stays 0.
            row = image[y];
            boolean found = false;
            for (int x = 0; x < scanWidth; x++) {
                if (row[x]) {
                    found = true;
                } }
            if (!found) {
                realY = y + 1;
                realHeight -= (y + 1);
                break; } }
        // find left side of character
        for (int x = 0; x < width; x++) {
            // Each column is tested over rows height-1 down to 1. Leading blank columns advance
            // realX and shrink realWidth by the same amount.
            boolean found = false;
            // scan from bottom to top
            for (int y = height - 1; y > 0; y--) {
                if (image[y][x]) {
                    found = true;
                    break; } }
            if (!found) {
                realX = x + 1;
                realWidth--;
            } else {
                break; } }
        // find right side of character
        int lastX = width - 1;
        // The first inked column found from the right becomes the right edge; only the box's rows
        // below realY are checked. Example: width 30, realX 2, realWidth 28 and first ink at
        // column 25 give off 4 and realWidth 24, covering columns 2 to 25. With no inked column
        // the width is left as it is.
        for (int x = width - 1; x > realX; x--) {
            boolean found = false;
            // scan from bottom to top
            for (int y = realHeight + realY - 1; y > realY; y--) {
                if (image[y][x]) {
                    found = true;
                    break; } }
            if (found) {
                if (x < lastX) {
                    int off = lastX - x;
                    realWidth = realWidth - off; }
                break; } }
        // calculate connected components
        labels = ComponentLabeler.labelComponents(
                image, realY, realHeight, realX, realWidth);

        // labels now holds one positive id for each 4-connected ink region inside the box and 0
        // everywhere else. The loop below counts the pixels of each id.
        HashMap<Integer, Integer> labelCounts = new HashMap<>();

        for (int x = realX; x < realX + realWidth; x++) {
            for (int y = realY; y < realY + realHeight; y++) {
                if (labels[y][x] != 0) {
                Integer count = labelCounts.get(labels[y][x]);
                if (count != null) {
                    labelCounts.put(labels[y][x], count + 1);
                } else {
                    labelCounts.put(labels[y][x], 1); } } } }
        int label1 = 0;
        int count1 = 0;
        int label2 = 0;
        int count2 = 0;
        // Keeps the two largest components by pixel count; a new maximum pushes the old one into
        // second place. A count equal to the current best does not replace it, so a tie goes to
        // whichever id the HashMap yields first. With a single component, label2 and count2 stay
        // 0.
        for (int i : labelCounts.keySet()) {
            int count = labelCounts.get(i);
            if (count > count1) {
                label2 = label1;
                label1 = i;
                count2 = count1;
                count1 = count;
            } else if (count > count2) {
                label2 = i;
                count2 = count; } }
        // The second component counts only if it has at least a fifth of the largest one's pixels,
        // using integer division. Example: count1 104 gives 20, so count2 20 qualifies and 19 does
        // not. The pair must then also pass areSeparated.
        boolean easyMode = count2 >= count1 / 5;
        if (easyMode) {
            easyMode = areSeparated(
                    realY, realHeight, realX, realWidth, label1, label2);
        }
        if (easyMode) {
            // The stray-pixel check runs before the erasure so that it still sees every
            // component's pixels. Only pixels inside the box are cleared.
            hasStrayPixels(realY, realX, realWidth, image, label1, label2);
            for (int y = realY; y < realY + realHeight; y++) {
                for (int x = realX; x < realX + realWidth; x++) {
                    if (labels[y][x] != 0
                            && labels[y][x] != label1 && labels[y][x] != label2) {
                        image[y][x] = false; } } }
        } else {
            // Passing 0 as the second label makes every label test accept only label1.
            hasStrayPixels(realY, realX, realWidth, image, label1, 0);
            for (int y = realY; y < realY + realHeight; y++) {
                for (int x = realX; x < realX + realWidth; x++) {
                    if (labels[y][x] != 0
                            && labels[y][x] != label1) {
                        image[y][x] = false; } } } }
        // trim connected character from left
        boolean found = false;
        final int origLeft = realX;
        final int origWidth = realWidth;
        // With other components erased, leading columns that have no ink below row realY are
        // dropped again. The test reads image[y][realX], which tracks x because both advance
        // together.
        for (int x = origLeft; x < origLeft + origWidth; x++) {
            for (int y = realHeight + realY - 1; y > realY; y--) {
                if (image[y][realX]) {
                    found = true;
                    break; } }
            if (found) {
                break;
            } else {
                realWidth--;
                realX++; } }
        // distance is a fifteenth of the width and maxDist a seventh, with floors of 1 and 2.
        // Example: realWidth 30 gives 2 and 4.
        int distance = realWidth / 15;
        if (distance < 1) distance = 1;
        int maxDist = realWidth / 7;
        if (maxDist < 2) maxDist = 2;
        // Scans columns leftward from the right edge held before the left trim and stops before
        // realX + maxDist. In each column only the lowest ink pixel that lies at least distance
        // rows below the top is tested. A pixel in the lower two thirds accepts the column; a
        // pixel in the upper third also needs ink in the maxDist columns to its left, both on its
        // own row and distance rows higher. The first accepted column becomes the right edge, and
        // if none is accepted the width stays.
        for (int x = origLeft + origWidth - 1; x > realX + maxDist; x--) {
            boolean found2 = false;
            for (int y = realHeight + realY - 1; y >= realY + distance; y--) {
                if (image[y][x]) {
                    boolean found3 = true;
                    if (y < realHeight / 3 + realY) {
                        // in the upper third the stroke must also extend to the left
                        for(int i = 1; i <= maxDist; i++) {
                            if (!image[y][x - i] || !image[y - distance][x - i]) {
                                found3 = false;
                                break; } } }
                    found2 = found3;
                    break; } }
            if (found2) {
                if (x < origLeft + origWidth - 1) {
                    int off = (origLeft + origWidth - 1) - x;
                    realWidth = realWidth - off; }
                break; } }
        // crop character vertically
        final int origTop = realY;
        // x is the box's middle column, clamped to the image. The vertical crops below look only
        // at columns realX through x.
        int x = realWidth / 2 + realX;
        if (x >= image[0].length) {
            x = image[0].length - 1; }
        found = false;
        // Top rows with no ink between realX and x are dropped, moving realY down.
        for (int y = realY; y < realY + realHeight; y++) {
            for (int cx = realX; cx <= x; cx++) {
                if (image[y][cx]) {
                    found = true;
                    break; } }
            if (found) {
                break;
            } else {
                realHeight--;
                realY++; } }
        // Grows the box upward one row at a time from just above the new top. A row is added while
        // it has ink from the middle column up to, but not including, x2. Growth stops at the
        // first row without such ink and never reaches row origTop + realHeight/4.
        if (trimBottom) {
            int x2 = 3*realWidth / 4 + realX;
            if (x2 >= image[0].length) {
                x2 = image[0].length - 1; }
            found = false;
            for (int y = realY - 1; y > origTop + realHeight/4; y--) {
                found = false;
                for (int cx = x; cx < x2; cx++) {
                    if (image[y][cx]) {
                        found = true;
                        break; } }
                if (!found) {
                    break;
                } else {
                    realHeight++;
                    realY = y; } } }
        found = false;
        // Bottom rows with no ink between realX and x are dropped. Row realY is never tested, so a
        // positive height never falls below 1.
        for (int y = realY + realHeight - 1; y > realY; y--) {
            for (int cx = realX; cx <= x; cx++) {
                if (image[y][cx]) {
                    found = true;
                    break; } }
            if (found) {
                break;
            } else {
                realHeight--; } }
        // drop a nearly empty leftmost column when the next one is mostly filled
        if (realWidth < 14 && realX < image[0].length - 1) {
            int nextCount = 0;
            int count = 0;
            for (int y = realY + realHeight - 1; y > realY; y--) {
                if (image[y][realX]) {
                    count++; }
                if (image[y][realX + 1]) {
                    nextCount++; } }
            if (nextCount > realHeight/2 && count < 2) {
                realX++;
                realWidth--; } }
        if (realHeight <= 0 || realWidth <= 0) {
            return 'a';
        } else {
            // The crop is copied into a new realHeight-by-realWidth array. The static fields are
            // set before classify is called, so they already hold this crop while it runs.
            final boolean[][] outImage = new boolean[realHeight][realWidth];
            for (int y = 0; y < realHeight; y++) {
                System.arraycopy(image[y + realY], realX, outImage[y], 0, realWidth); }
            CharSegmenter.width = realWidth;
            CharSegmenter.maxX = realX + realWidth;
            CharSegmenter.height = realHeight;
            CharSegmenter.maxY = realY + realHeight;
            return classify(realWidth, realX, realHeight, realY, outImage); } }

    /**
     * True after recognize when hasStrayPixels found such ink; false otherwise.
     */
    public static boolean found;

    /**
     * Exclusive right and bottom edges of the last crop in image coordinates, updated only when a
     * non-empty crop reaches classify.
     */
    public static int maxX;
    public static int maxY;

    /**
     * Size of the last crop, matching the array passed to classify.
     */
    public static int width;
    public static int height;

    // sets found when pixels near the top right do not belong to the main components
    private static void hasStrayPixels(final int realY,
                                       final int realX,
                                       final int realWidth,
                                       final boolean[][] input,
                                       final int label1, final int label2) {
        // These locals hold the whole image's size and hide the static fields of the same names.
        final int height = input.length;
        final int width = input[0].length;
        // scanning for pixels not connected to the kept components
        found = false;
        // bound1 is a fifth of the image height and bound2 four fifths of its width. Example: a
        // 40-row, 30-column image gives rows 0 to 8 and columns from 24.
        int bound1 = height / 5;
        int bound2 = 8*input[0].length / 10;
        // First pass covers rows 0 to bound1 in the columns right of the box. An ink pixel is
        // excused when the pixel below it or to its left carries a kept label. Any other ink pixel
        // sets found and ends the search.
        for (int y = 0; y <= bound1; y++) {
            for (int i = realX + realWidth; i < width; i++) {
                if (input[y][i]) {
                    if (labels[y + 1][i] != 0
                            && (labels[y + 1][i] == label1 || labels[y + 1][i] == label2)) {
                        continue; }
                    if (labels[y][i - 1] != 0
                            && (labels[y][i - 1] == label1 || labels[y][i - 1] == label2)) {
                        continue; }
                    found = true; }
                if (found) {
                    break; } }
            if (found) {
                break; } }
        if (!found) {
            // Second pass covers the rows above the box, from column bound2 up to the box's right
            // edge, and uses the same excuse test.
            for (int y = 0; y < realY; y++) { for (int j = bound2; j < realX + realWidth; j++) {
                if (input[y][j]) {
                    if (labels[y + 1][j] != 0
                            && (labels[y + 1][j] == label1 || labels[y + 1][j] == label2)) {
                        continue; }
                    if (labels[y][j - 1] != 0
                            && (labels[y][j - 1] == label1 || labels[y][j - 1] == label2)) {
                        continue; }
                    found = true;
                    break; } }
                if (found) {
                    break; } } }
        if (!found) {
            // Third pass reads labels only. Inside the box, from row realY to bound1 in the same
            // columns, any component other than the kept ones counts as stray; components that
            // were not kept still carry their labels here.
            for (int y = realY; y <= bound1; y++) {
                for (int j = bound2; j < realX + realWidth; j++) {
                    if (labels[y][j] != 0 && labels[y][j] != label1 && labels[y][j] != label2) {
                        found = true;
                        break; } }
                if (found) {
                    return; } } } }

    /**
     * Decides whether the two largest components can be kept together by running three tests on
     * the label grid inside the box; a failing test makes the result false.
     */
    private static boolean areSeparated(int realY, int realHeight, int realX,
                                        int realWidth, int label1,
                                        int label2) {
        int[][] mapping = CharSegmenter.labels;
        boolean easyMode = true;
        int startY = -1;
        // First test, top-down: startY and endY record the first rows holding label1 and label2,
        // and the scan stops at the row where the later of the two appears. The pair fails if
        // label1 starts two or more rows below label2. Example: label2 first on row 5 and label1
        // on row 9 gives 9 > 6, so the test fails. If either label never appears, this test
        // passes.
        int endY = -1; for (int y = realY; y < realY + realHeight; y++) {
            boolean found = false;
            for (int x = realX; x < realX + realWidth; x++) {
                if (mapping[y][x] != 0) {
                    if (startY == -1 && mapping[y][x] == label1) {
                        if (endY != -1) {
                            startY = y;
                            found = true;
                            break; } else {
                            startY = y; } }
                    if (endY == -1 && mapping[y][x] == label2) {
                        if (startY != -1) {
                            endY = y;
                            found = true;
                            break; } else {
                            endY = y; } } } }
            if (found) {
                if (startY > endY + 1) {
                    easyMode = false; } else {
                    easyMode = true; }
                break; } }
        // second test
        if (easyMode) {
            // Second test, bottom-up to just below startY: startY2 and endY2 become the lowest
            // rows of label1 and label2. The pair fails if label2 reaches two or more rows lower
            // than label1.
            int startY2 = -1;
            int endY2 = -1;
            for (int y = realY + realHeight - 1; y > startY; y--) {
                boolean found = false;
                for (int x = realX; x < realX + realWidth; x++) {
                    if (mapping[y][x] != 0) {
                        if (startY2 == -1 && mapping[y][x] == label1) {
                            if (endY2 != -1) {
                                startY2 = y;
                                found = true;
                                break; } else {
                                startY2 = y; } }
                        if (endY2 == -1 && mapping[y][x] == label2) {
                            if (startY2 != -1) {
                                endY2 = y;
                                found = true;
                                break; } else {
                                endY2 = y; } } } }
                if (found) {
                    if (startY2 < endY2 - 1 ) {
                        easyMode = false; }
                    break; } } }
        if (easyMode) {
            // Third test: the horizontal extents of both labels over the rows below startY. The
            // pair fails if label1's extent covers label2's, or if each label's left edge is more
            // than 3 columns from the other's right edge. Example: label1 at columns 2 to 10 and
            // label2 at 12 to 15 give distances 13 and 2, so the pair passes.
            int lastY = realHeight + realY - 1;
            int maxX1 = Integer.MIN_VALUE;
            int minX1 = Integer.MAX_VALUE;
            int maxX2 = Integer.MIN_VALUE;
            int minX2 = Integer.MAX_VALUE;
            for (int y = lastY; y > startY; y--) {
                for (int x = realX; x < realX + realWidth; x++) {
                    if (mapping[y][x] != 0) {
                        if (mapping[y][x] == label1) {
                            if (x < minX1) {
                                minX1 = x; }
                            if (x > maxX1) {
                                maxX1 = x; }
                        } else if (mapping[y][x] == label2) {
                            if (x < minX2) {
                                minX2 = x; }
                            if (x > maxX2) {
                                maxX2 = x; } } } } }
            if ((minX1 <= minX2 && maxX1 >= maxX2)
                    || (Math.abs(minX1 - maxX2) > 3 && Math.abs(minX2 - maxX1) > 3)) {
                easyMode = false; } }
        return easyMode; }

    /**
     * Receives the crop's size, its top-left corner in the source image and the cropped bitmap
     * indexed [row][column].
     */
    public abstract char classify(int realWidth, int realX,
                                  int realHeight, int realY,
                                  boolean[][] outImage);
    /**
     * Label grid from the last ComponentLabeler call, shared by recognize, hasStrayPixels and
     * areSeparated.
     */
    private static int[][] labels;
}
