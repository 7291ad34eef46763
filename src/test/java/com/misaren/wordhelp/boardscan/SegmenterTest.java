package com.misaren.wordhelp.boardscan;

import static org.junit.Assert.assertEquals;

import com.misaren.wordhelp.tables.CharSegmenter;
import com.misaren.wordhelp.tables.DefaultCharSegmenter;

import org.junit.Test;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** How a cell is cut into its character, and how the shaded rack's letters are told apart. */
public class SegmenterTest {

    @Test
    public void componentsAreLabelledInsideTheirRegionOnly() {
        boolean[][] ink = new boolean[8][8];
        for (int i = 0; i < 8; i++) {
            ink[i][4] = true;
            ink[4][i] = true;
        }
        // Ink is a cross on row 4 and column 4; inked cells at index 1 lie outside the region, so
        // they must stay 0.
        int[][] labels = ComponentLabeler.labelComponents(ink, 2, 6, 2, 6);
        assertEquals(1, labels[2][4]);
        assertEquals(1, labels[4][2]);
        assertEquals(0, labels[1][4]);
        assertEquals(0, labels[4][1]);
    }

    @Test
    public void theTopMovesBackUpOnlyOverRowsWithInk() {
        // A bar on the right from row 4 down, a block from row 30, and one row of ink at row 29
        // in the columns that may move the top back up.
        boolean[][] ink = new boolean[40][28];
        for (int y = 4; y < 40; y++) for (int x = 16; x < 20; x++) ink[y][x] = true;
        for (int y = 30; y < 40; y++) for (int x = 0; x < 20; x++) ink[y][x] = true;
        for (int x = 11; x < 16; x++) ink[29][x] = true;
        new DefaultCharSegmenter().recognize(ink);
        // 11 is rows 29 to 39: the top rises from the block over inked row 29 but not up the bar
        // to row 4. height is static and set by recognize.
        assertEquals(11, CharSegmenter.height);
    }

    @Test
    public void aTallDOnAShadedRackIsReadAsD() throws Exception {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Screenshots.tile(g, 0, 0, 60, 'D');
        g.dispose();
        boolean[][] ink = new boolean[58][58];
        for (int y = 0; y < 58; y++) {
            for (int x = 0; x < 58; x++) {
                // Skips the tile's outermost pixel on each side; a blue value under 100 counts as
                // ink.
                ink[y][x] = (image.getRGB(x + 1, y + 1) & 0xff) < 100;
            }
        }
        assertEquals('d', new DefaultCharSegmenter().recognize(ink));
    }
}
