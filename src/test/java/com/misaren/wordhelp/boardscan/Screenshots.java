package com.misaren.wordhelp.boardscan;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws screenshots of a game in portrait, 720 x 1280: a 15 x 15 board of green squares with tan
 * letter tiles, and seven tan rack tiles below it, letters in dark brown with their value at the
 * top right, in the colours and proportions BoardScanner looks for. Letters use the font the
 * letter tables were made from.
 */
public final class Screenshots {
    static final Color BACKGROUND = new Color(28, 30, 40);
    static final Color SQUARE = new Color(170, 215, 190);
    static final Color TILE = new Color(245, 200, 120);
    static final Color INK = new Color(110, 55, 25);
    static final Color MARKER = new Color(220, 20, 20);
    /**
     * The board is 15 x 46 = 690 px, spanning x 15 to 705 and y 220 to 910. Seven 90 px rack tiles
     * at a 100 px step also end at x 705, at y 980 to 1070.
     */
    static final int BOARD_X = 15, BOARD_Y = 220, CELL = 46, RACK_Y = 980, RACK_TILE = 90, RACK_STEP = 100;

    private Screenshots() {
    }

    /**
     * Board rows use '.' for an empty square, a lowercase letter for a tile and an uppercase one for
     * a blank played as that letter; '*' after a letter marks its tile with the red marker. The
     * rack uses '5' for a blank tile.
     */
    public static File draw(File dir, String name, String[] rows, String rack) throws Exception {
        BufferedImage image = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, 720, 1280);
        g.setColor(SQUARE);
        g.fillRect(BOARD_X, BOARD_Y, CELL * 15, CELL * 15);
        for (int r = 0; r < rows.length; r++) {
            // c counts squares in the row with the markers removed, while k walks the raw row
            // including its '*'s.
            String row = rows[r].replace("*", "");
            for (int c = 0, k = 0; c < row.length(); c++, k++) {
                char letter = row.charAt(c);
                // In "......h*", c and k are both 6 at the h; charAt(7) is '*', so the tile is
                // marked and k skips past the '*'.
                boolean marked = k + 1 < rows[r].length() && rows[r].charAt(k + 1) == '*';
                if (marked) k++;
                if (letter == '.') continue;
                int x = BOARD_X + c * CELL, y = BOARD_Y + r * CELL;
                // Each tile is inset 1 px in its 46 px cell, leaving 44 px and a line of green
                // between neighbours.
                tile(g, x + 1, y + 1, CELL - 2, letter);
                if (marked) {
                    g.setColor(MARKER);
                    // The marker fills the bottom-right quarter of the cell, 22 x 22 px starting
                    // from its centre.
                    g.fillRect(x + CELL / 2, y + CELL / 2, CELL / 2 - 1, CELL / 2 - 1);
                }
            }
        }
        for (int i = 0; i < rack.length(); i++) {
            tile(g, BOARD_X + i * RACK_STEP, RACK_Y, RACK_TILE, rack.charAt(i));
        }
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A picture that is no game board at all. */
    public static File landscapePhoto(File dir, String name) throws IOException {
        BufferedImage image = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(90, 140, 220));
        g.fillRect(0, 0, 720, 700);
        g.setColor(new Color(60, 120, 50));
        g.fillRect(0, 700, 720, 580);
        g.dispose();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    static void tile(Graphics2D g, int x, int y, int size, char letter) throws Exception {
        g.setColor(TILE);
        g.fillRect(x, y, size, size);
        // A blank is an empty tan tile with no letter or value.
        if (letter == '5') return;
        g.setColor(INK);
        Font font = font();
        g.setFont(font.deriveFont(size * 0.6f));
        FontMetrics metrics = g.getFontMetrics();
        String text = String.valueOf(Character.toUpperCase(letter));
        // The letter is 60% of the tile size, centred at 2/5 of the width with its baseline at 4/5
        // of the height. This leaves the top right free for the value.
        g.drawString(text, x + size * 2 / 5 - metrics.stringWidth(text) / 2, y + size * 4 / 5);
        // Only lowercase letters, the ordinary tiles, get a value, and it is always "1". Uppercase
        // letters played from a blank have none.
        if (Character.isLowerCase(letter)) {
            g.setFont(font.deriveFont(size * 0.25f));
            g.drawString("1", x + size * 3 / 4, y + size * 3 / 10);
        }
    }

    private static Font font;

    static Font font() throws Exception {
        if (font == null) {
            // A path relative to the project directory. The font is loaded once and reused for
            // every tile.
            font = Font.createFont(Font.TRUETYPE_FONT, new File("src/main/res/font/roboto_bold.ttf"));
        }
        return font;
    }
}
