/*
 * Maps a glyph bitmap to a letter with one of seven cached linear models. decode builds a model's
 * LinearClassifier from its coefficient table on first use, fills the shared buffer from the
 * scaled bitmap, and looks up the winning output index in that model's symbolTable row.
 */
package com.misaren.wordhelp.tables;

/**
 * Decodes a letter bitmap with one of several linear models, each choosing
 * among its own set of letters.
 */
public class LetterDecoder {
	/**
	 * Each row belongs to the model of the same index, and its length sets that model's output
	 * count; a letter may appear at several indices.
	 */
	public static final char[][] symbolTable = {
			{ 'q', 'l', 's', 'n', 'o', 'g', 'v', 'v', 'c', 'c', 'l', 'q', 'm',
					'k', 'h', 'u', 's', 'a', 'm', 'k', 'a', 'o', 'h', 'u', 'g' },
			{ 'g', 'g', 'c', 'c' },
			{ 'v', 'z', 'x', 'v', 'a', 's', 's', 'z', 'j', 'a', 'x' },
			{ 's', 'e', 'b', 'g', 'e', 's', 'b', 'g' },
			{ 'p', 'p', 'r', 'r' },
			{ 'q', 'o', 'd', 'd', 'o', 'q' },
			{ 'o', 'w', 'q', 'o', 'm', 'j', 'a', 'a', 'w', 'm', 'q' } };

	private static final LinearClassifier[] predictors = new LinearClassifier[symbolTable.length];

	private static final double[] buffer = new double[140];

	public static char decode(boolean[][] bitmap, int model) {
		if (predictors[model] == null) {
			double[] table = null;
			switch (model) {
			case 0:
				table = CoefficientTable.coefficients;
				break;
			case 1:
				table = WeightTable.weights;
				break;
			case 2:
				table = PatternTwo.values;
				break;
			case 3:
				table = PatternThree.values;
				break;
			case 4:
				table = SignTable.signs;
				break;
			case 5:
				table = ProjectionTable.SIGNS;
				break;
			case 6:
				table = SignWeightTable.weights;
				break;
			}

			predictors[model] = new LinearClassifier(140,
					symbolTable[model].length, table);
		}

		boolean[][] scaled = GridScaler.scale(bitmap);
		int k = 0;
		// Fills the buffer column by column, with ink as 0.5 and blank as -0.5, so the scaled grid
		// must have at most 140 cells.
		for (int x = 0; x < scaled[0].length; ++x) {
			for (int y = 0; y < scaled.length; ++y) {
				buffer[k++] = scaled[y][x] ? 0.5 : -0.5;
			}
		}
		return symbolTable[model][predictors[model].classify(buffer)];
	}
}
