/*
 * Labels the 4-connected regions of true pixels inside a rectangular window of a boolean image. A
 * row-major scan starts an iterative flood fill, driven by an explicit stack, at each unlabelled
 * true pixel and gives that region the next id, counting up from 1. The result has the input's
 * full size and holds 0 outside regions and outside the window.
 */
package com.misaren.wordhelp.boardscan;

import java.util.Stack;

public class ComponentLabeler {

    private static Stack<int[]> stack;

    private static int[][] labels;

    public static int[][] labelComponents(final boolean[][] input,
                                          int topY, int height,
                                          int leftX, int width) {
        int maxY = topY + height;
        int maxX = leftX + width;
        // A pixel is labelled as soon as it is pushed, so it is pushed at most once and the
        // neighbour tests below skip it afterwards.
        stack = new Stack<>();
        labels = new int[input.length][input[0].length];
        int label = 1;
        for (int y = topY; y < maxY; y++) {
            for (int x = leftX; x < maxX; x++) {
                if (input[y][x] && labels[y][x] <= 0) {
                    stack.push(new int[] {y, x});
                    labels[y][x] = label;
                    while (!stack.isEmpty()) {
                        int[] pixel = stack.pop();
                        int i = pixel[0];
                        int j = pixel[1];
                        // Neighbours are followed only inside the window, so a region that touches
                        // the window edge is cut there.
                        if (i > topY && input[i - 1][j] && labels[i - 1][j] == 0) {
                            stack.push(new int[] {i - 1, j});
                            labels[i - 1][j] = label;
                        }
                        if (j > leftX && input[i][j - 1] && labels[i][j - 1] == 0) {
                            stack.push(new int[] {i, j - 1});
                            labels[i][j - 1] = label;
                        }
                        if (j < maxX - 1 && input[i][j + 1] && labels[i][j + 1] == 0) {
                            stack.push(new int[] {i, j + 1});
                            labels[i][j + 1] = label;
                        }
                        if (i < maxY - 1 && input[i + 1][j] && labels[i + 1][j] == 0) {
                            stack.push(new int[] {i + 1, j});
                            labels[i + 1][j] = label;
                        }
                    }
                    label++; } } }
        // labels keeps the returned array until the next call replaces it.
        stack = null;
        return labels;
    }

}
