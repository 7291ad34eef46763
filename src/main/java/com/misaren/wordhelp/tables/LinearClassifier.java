package com.misaren.wordhelp.tables;

/**
 * Scores an input vector against one weight row per class and picks the best. The table holds the
 * rows one after another: classes rows of inputs weights each.
 */
public class LinearClassifier {
    private final int inputs;
    private final int classes;
    private final double[] weights;

    /**
     * weights needs at least inputs * classes values and each input at least inputs values. The
     * array is kept, not copied.
     */
    public LinearClassifier(int inputs, int classes, double[] weights) {
        this.inputs = inputs;
        this.classes = classes;
        this.weights = weights;
    }

    /**
     * Returns the index of the class whose row has the largest dot product with the input; the
     * first one on a tie.
     */
    public int classify(double[] input) {
        int best = 0;
        // With zero classes no score is computed and 0 is returned.
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int c = 0; c < classes; c++) {
            double score = 0;
            for (int i = 0; i < inputs; i++) {
                // Row c starts at c * inputs; for example, with 3 inputs class 2 uses weights 6 to
                // 8.
                score += weights[c * inputs + i] * input[i];
            }
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }
}
