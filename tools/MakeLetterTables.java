// Makes the seven letter tables that LetterDecoder reads: for each class of each model, the
// template of its letter, drawn in a font the machine has and cut out and scaled exactly as the
// board scanner does (CharSegmenter, then GridScaler): 140 cells of +0.5 (ink) or -0.5.
// Run from the project root:
//   javac -d target/tables tools/MakeLetterTables.java src/main/java/com/misaren/wordhelp/tables/{CharSegmenter,GridScaler}.java src/main/java/com/misaren/wordhelp/boardscan/ComponentLabeler.java
//   java -Djava.awt.headless=true -cp target/tables MakeLetterTables /usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf src/main/java/com/misaren/wordhelp/tables
import com.misaren.wordhelp.tables.CharSegmenter;
import com.misaren.wordhelp.tables.GridScaler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class MakeLetterTables {
    /** The class letters of each model, as in LetterDecoder.symbolTable. */
    static final String[] MODELS = {"qlsnogvvcclqmkhusamkaohug", "ggcc", "vzxvasszjax", "sebgesbg", "pprr", "qoddoq", "owqomjaawmq"};
    static final String[][] FILES = {{"CoefficientTable", "coefficients"}, {"WeightTable", "weights"},
            {"PatternTwo", "values"}, {"PatternThree", "values"}, {"SignTable", "signs"},
            {"ProjectionTable", "SIGNS"}, {"SignWeightTable", "weights"}};

    public static void main(String[] args) throws Exception {
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File(args[0]));
        for (int m = 0; m < MODELS.length; m++) {
            StringBuilder values = new StringBuilder();
            for (char letter : MODELS[m].toCharArray()) {
                values.append("\n            // ").append(letter).append("\n           ");
                for (double v : template(font, Character.toUpperCase(letter))) {
                    values.append(v > 0 ? " 0.5," : " -0.5,");
                }
            }
            write(args[1], FILES[m][0], FILES[m][1], values.toString());
        }
    }

    /**
     * The letter as the scanner sees it on a board tile: a 44 px tile with the letter at two
     * fifths across and its value at the top right, read 1 px in from the edge, cut out and scaled
     * to 14 x 10 cells.
     */
    static double[] template(Font font, char letter) {
        int size = 44;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        // Antialiasing off keeps every pixel pure black or white, so the 128 threshold below is
        // exact.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setFont(font.deriveFont(size * 0.6f));
        String text = String.valueOf(letter);
        // With a 44 px tile the letter centres at x = 17 (88 / 5 in integer math) on baseline 35.
        g.drawString(text, size * 2 / 5 - g.getFontMetrics().stringWidth(text) / 2, size * 4 / 5);
        g.setFont(font.deriveFont(size * 0.25f));
        // Draws a value at x = 33, baseline 13, as a tile would show it.
        g.drawString("1", size * 3 / 4, size * 3 / 10);
        g.dispose();
        // Drops the outer 1 px ring, leaving 42 x 42 pixels.
        boolean[][] ink = new boolean[size - 2][size - 2];
        for (int y = 1; y < size - 1; y++) {
            for (int x = 1; x < size - 1; x++) {
                // Only the blue byte is read; on a black and white image every channel agrees.
                ink[y - 1][x - 1] = (image.getRGB(x, y) & 0xff) < 128;
            }
        }
        // Final one-slot holder, as the anonymous class can't assign a local; it keeps classify's
        // segment.
        final boolean[][][] cut = new boolean[1][][];
        new CharSegmenter(false) {
            @Override
            public char classify(int realWidth, int realX, int realHeight, int realY, boolean[][] outImage) {
                cut[0] = outImage;
                return letter;
            }
        }.recognize(ink);
        boolean[][] scaled = GridScaler.scale(cut[0]);
        double[] cells = new double[140];
        int k = 0;
        // Column by column: cell k is x * scaled.length + y.
        for (int x = 0; x < scaled[0].length; ++x) {
            for (int y = 0; y < scaled.length; ++y) {
                cells[k++] = scaled[y][x] ? 0.5 : -0.5;
            }
        }
        return cells;
    }

    static void write(String dir, String name, String field, String values) throws IOException {
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".java"), "UTF-8")) {
            out.println("package com.misaren.wordhelp.tables;");
            out.println();
            out.println("/**");
            out.println(" * Made by tools/MakeLetterTables.java: one 140-cell letter template per class, in class order.");
            out.println(" */");
            out.println("class " + name + " {");
            // A trailing comma after the last value is legal in a Java array initialiser.
            out.println("    static final double[] " + field + " = {" + values);
            out.println("    };");
            out.println("}");
        }
    }
}
