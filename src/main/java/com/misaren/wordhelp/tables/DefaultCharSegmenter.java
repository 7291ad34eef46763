/*
 * Maps a cropped glyph bitmap to a character by combining fixed-position shape probes with
 * LetterDecoder.decode. classify first splits on whether the crop is at least as wide as it is
 * tall, then on left-edge and top-row probes, and either picks a selector for decode or returns a
 * letter directly. Several decode results of 'o' or 'q' are then settled by further probes such as
 * isOpenTop. Every probe reads fixed fractions of a bitmap indexed [row][column].
 */
package com.misaren.wordhelp.tables;

public class DefaultCharSegmenter extends CharSegmenter {

    /**
     * Turns on the upward extension step in CharSegmenter.recognize.
     */
    public DefaultCharSegmenter() {
        super(true);
    }

    @Override
    public char classify(int width, int x, int height, int y, boolean[][] outImage) {
        // For crops at least as wide as they are tall, a clear lower bar selects decode selector
        // 1. Otherwise selector 6 is used, and an 'o' or 'q' result becomes 'd' when the left edge
        // is inked down most of the height; failing that, isOpenTop chooses between 'q' and 'o'.
        if (width >= height) {
            if (hasLowerBar(outImage, width, height)) {
                return LetterDecoder.decode(outImage, 1); }
            char character = LetterDecoder.decode(outImage, 6);
            if (character == 'o' || character == 'q') {
                if (hasLeftEdge(outImage, height)) {
                    return 'd';
                }
                return isOpenTop(outImage, width, height) ? 'q' : 'o'; }
            return character;
        } else {
            // Tall crops enter this branch only when column 0 or 1 is inked across the middle
            // band, and every path inside it returns.
            if (hasLeftEdgeWide(outImage, height)) {
                // With a filled top row, a solid middle column gives 'i' and an inked bottom
                // middle leads to further probes. A right stroke at three tenths of the height
                // selects decode selector 4, and anything else gives 'f'.
                if (topRowFilled(outImage, width)) {
                    if (hasMiddleBar(outImage, width, height)) {
                        return 'i'; }
                    if (hasBottomMiddle(outImage, width, height)) {
                        if (hasCenterMark(outImage, width, height)) {
                            return LetterDecoder.decode(outImage, 3); }
                        if (hasLowerBar(outImage, width, height)) {
                            return LetterDecoder.decode(outImage, 1); }
                        char character = LetterDecoder.decode(outImage, 5);
                        if (character == 'o' || character == 'q') {
                            if (hasWideLeftArm(outImage, width, height)) {
                                return 'd'; }
                            return isOpenTop(outImage, width, height) ? 'q' : 'o';
                        } else {
                            return character; } }
                    if (hasRightStroke(outImage, width, height)) {
                        return LetterDecoder.decode(outImage, 4); }
                    return 'f';
                } else {
                    // Crops more than 3.3 times taller than wide give 'i'. Example: width 6 needs
                    // a height of 20 or more, since 6 × 3.3 = 19.8.
                    if (width * 3.3F < height) {
                        return 'i'; }
                    // The selector 0 result is refined. An 'o' with the hasLeftCrossbar corner
                    // pattern becomes 'd'. An 'o' or 'q' with a lower bar goes to selector 1, and
                    // otherwise isOpenTop decides. A 'c' stays 'c' when hasCentreBar holds and
                    // otherwise becomes 'q' or 'o'.
                    char character = LetterDecoder.decode(outImage, 0);
                    if (character == 'o') {
                        if (hasLeftCrossbar(outImage, width, height)) {
                            return 'd'; } }
                    if (character == 'o' || character == 'q') {
                        if (hasLowerBar(outImage, width, height)) {
                            return LetterDecoder.decode(outImage, 1); }
                        return isOpenTop(outImage, width, height) ? 'q' : 'o';
                    } else if (character == 'c') {
                        return hasCentreBar(outImage, width, height)
                            ? 'c'
                            : isOpenTop(outImage, width, height)
                            ? 'q'
                            : 'o';
                    } else {
                        return character; } } } }
        // if none of the above then
        if (hasCentredRuns(outImage, width, height)) {
            return topRowHalf(outImage, width) ? 't' : 'y';
        } else {
            return LetterDecoder.decode(outImage, 2); } }

    public static boolean hasLeftEdge(boolean[][] im, int height) {
        // True when each row in the band from a sixth of the height to a sixth from the bottom has
        // ink in column 0 or 1. Example: height 30 checks rows 5 to 24.
        for (int y = height / 6, maxY = height - y; y < maxY; y++) {
            if (!im[y][0] && !im[y][1]) {
                return false; } }
        return true; }

    public static boolean hasLeftEdgeWide(boolean[][] im, int height) {
        // Same test on the band from four tenths to six tenths of the height. Example: height 20
        // checks rows 8 to 11.
        for (int y = 4 * height / 10, maxY = height - y; y < maxY; y++) {
            if (!im[y][0] && !im[y][1]) {
                return false; } }
        return true; }

    public static boolean topRowFilled(boolean[][] im, int width) {
        // Each column from max(1, width/14) up to six tenths of the width, exclusive, needs ink in
        // row 0 or 1. Example: width 20 checks columns 1 to 11.
        int left = width / 14;
        if (left < 1) {
            left = 1; }
        int right = 6 * width / 10;
        for (; left < right; left++) {
            if (!im[0][left] && !im[1][left]) {
                return false; } }
        return true; }

    public static boolean topRowHalf(boolean[][] im, int width) {
        // Same test on a centred band 60% of the width wide. Example: width 20 checks columns 4 to
        // 15.
        int baseW = 6 * width / 10;
        int buf = (width - baseW) / 2;
        int left = buf;
        int right = baseW + left;
        for (; left < right; left++) {
            if (!im[0][left] && !im[1][left]) {
                return false; } }
        return true; }

    public static boolean hasMiddleBar(boolean[][] im, int width, int height) {
        // True when the middle column is inked in every row except the first and the last.
        int x = width / 2;
        for (int y = 1; y < height - 1; y++) {
            if (!im[y][x]) {
                return false; } }
        return true; }

    public static boolean hasBottomMiddle(boolean[][] im, int width, int height) {
        // True when the middle column has ink in either of the last two rows.
        int x = width / 2;
        int y = height - 1;
        for (; y >= height - 2; y -= 1) {
            if (im[y][x]) {
                return true; } }
        return false;
    }

    public static boolean hasCenterMark(boolean[][] im, int width, int height) {
        // True when the middle column has ink in any of the three rows around height/2.
        int y = height / 2;
        int x = width / 2;
        for (int i = y - 1; i <= y + 1; i++) {
            if (im[i][x]) {
                return true; } }
        return false;
    }

    public static boolean hasCentredRuns(boolean[][] im, int width, int height) {
        // Every row from half the height down may hold at most one ink run, and that run must
        // start between width/4 and 3*width/4 inclusive. The last row is skipped when the height
        // exceeds 18. Example: width 20 allows runs starting at columns 5 to 15. Empty rows pass.
        int midLeft = width / 4;
        int midRight = 3 * width / 4;
        int down = height / 2;
        int last = (height > 18) ? height - 1 : height;
        boolean onRun;
        boolean clean;
        int count;
        for (int y = down; y < last; y += 1) {
            onRun = false;
            count = 0;
            for (int x = 0; x < width; x += 1) {
                if (im[y][x] != onRun) {
                    if (!onRun) {
                        if (x < midLeft || x > midRight) {
                            return false; }
                        count += 1; }
                    onRun = !onRun; } }
            clean = count <= 1;
            if (!clean) {
                return false; } }
        return true; }

    public static boolean hasRightStroke(boolean[][] im, int width, int height) {
        // Looks for ink in row 3*height/10 within the rightmost width/10 + 1 columns. Example:
        // width 20 checks columns 19, 18 and 17.
        int y = 3 * height / 10;
        int x = width - 1;
        int c = width / 10;
        int stop = Math.max(0, width - c - 1);
        for (; x >= stop; x--) {
            if (im[y][x]) {
                return true; } }
        return false; }

    public static boolean hasLowerBar(boolean[][] im, int width, int height) {
        // True when the right half of row 4*height/10 is empty, or when it has ink but the row
        // above has none in its right half. Returns false when that row is 0, because there is no
        // row above it.
        int y = 4 * height / 10, x = width / 2;
        if (y <= 0 || x < 0) {
            return false; }
        boolean clean = true;
        for (int i = x; i < width; i++) {
            if (im[y][i]) {
                clean = false; } }
        if (!clean) {
            for (int i = x; i < width; i++) {
                if (im[y - 1][i]) {
                    return false; } } }
        return true; }

    public static boolean hasCentreBar(boolean[][] im, int width, int height) {
        // Same test as hasLowerBar, applied to the middle row.
        int y = height / 2;
        int x = width / 2;
        if (height <= 0 || x < 0) {
            return false; }
        boolean clean = true;
        for (int i = x; i < width; i++) {
            if (im[y][i]) {
                clean = false; } }
        if (!clean) {
            for (int i = x; i < width; i++) {
                if (im[y - 1][i]) {
                    return false; } } }
        return true; }

    private static boolean isOpenTop(boolean[][] im, int width, int height) {
        // Reads rows near the bottom: highLine lies max(1, height/25) rows above the last row. On
        // that row, xLeft is the first ink column in the left half and xRight the last ink column
        // in the right half. The result is true when the blank margin right of xRight is narrower
        // than the margin left of xLeft and at most width/5, or when the bottom-right pixel is
        // inked; otherwise the test is repeated on the next row down. Example: height 30 and width
        // 20, with ink on row 28 spanning columns 6 to 17, give margins 5 and 2, so the result is
        // true.
        int verticalHighPos = height / 25;
        if (verticalHighPos < 1) {
            verticalHighPos = 1; }
        int highLine = height - 1 - verticalHighPos;
        int i;
        boolean foundPX;
        for (foundPX = false, i = 0; i <= width / 2; i++) {
            if (im[highLine][i]) {
                foundPX = true;
                break; } }
        int xLeft = i;
        for (foundPX = false, i = width - 1; i >= width / 2 && !foundPX; i--) {
            if (im[highLine][i]) {
                foundPX = true;
                break; } }
        int xRight = i;
        int widthRight = width - 1 - xRight;
        int widthLeft = xLeft - 1;
        boolean clean = (widthRight < widthLeft && widthRight <= width / 5) || im[height - 1][width - 1];
        if (clean) {
            return true; }
        int highLine1 = highLine + 1;
        for (foundPX = false, i = 0; i <= width / 2 && !foundPX; i++) {
            if (im[highLine1][i]) {
                foundPX = true;
                break; } }
        xLeft = i;
        for (foundPX = false, i = width - 1; i >= width / 2 && !foundPX; i--) {
            if (im[highLine1][i]) {
                foundPX = true;
                break; } }
        xRight = i;
        widthRight = width - 1 - xRight;
        widthLeft = xLeft - 1;
        return (widthRight < widthLeft && widthRight <= width / 5) || im[height - 1][width - 1]; }

    private static boolean hasLeftCrossbar(boolean[][] im, int width, int height) {
        // True when column 1 is inked on the top or bottom row and column 0 is inked on row 1.
        return (im[0][1] || im[height - 1][1]) && im[1][0]; }

    private static boolean hasWideLeftArm(boolean[][] im, int width, int height) {
        // Crops wider than 16 columns pass outright; narrower ones need the hasLeftCrossbar
        // pattern.
        return (width > 16) || ((im[0][1] || im[height - 1][1]) && im[1][0]); } }
