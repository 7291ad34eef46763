/*
 * Chooses the letter for a binary glyph indexed as m[row][col]. classify runs pixel tests on
 * bands, edges and the middle column, and each test either returns a fixed letter or picks one of
 * LetterDecoder's models. Further tests on the bottom row then settle o against q and n against m.
 * The static tests only read the grid and share no state.
 */
package com.misaren.wordhelp.tables;

/**
 * Serves as a decision tree for determining which alphabet letter a binary
 * glyph is. Narrows down the possibilities before the letter models run.
 */
public class PatternClassifier extends CharSegmenter {
	public PatternClassifier() {
		super(false);
	}

	/**
	 * When height is at most width, model 6 decides alone; otherwise the edge tests below
	 * choose which model runs.
	 */
	@Override
	public char classify(int width, int x, int height,
			int y, boolean[][] m) {
		// On this path a clear upper-right region returns 'g' before any model runs, and an o or q
		// from model 6 is settled by hasSingleGap.
		if (height <= width) {
			if (upperRightClear(m))
				return 'g';
			char rec = LetterDecoder.decode(m, 6);
			if (rec == 'o' || rec == 'q')
				if (hasSingleGap(m))
					return 'q';
				else
					return 'o';
			return rec;
		}
		char curr;
		// leftEdgeOpen is true when the left two columns carry ink in every middle row, so this
		// branch handles glyphs with a break on the left.
		if (!leftEdgeOpen(m)) {
			if (!topHalfBands(m)) {
				curr = LetterDecoder.decode(m, 2);
			} else {
				if (topEdgeOpen(m)) {
					curr = 't';
				} else {
					curr = 'y';
				}
			}
		} else {
			if (!topEdgeOpen(m)) {
				curr = LetterDecoder.decode(m, 0);
				// If model 0 gives o or q, the glyph is decoded again with model 1 when the upper
				// right is clear; otherwise the bottom-row gap test splits o from q.
				if (curr == 'o' || curr == 'q')
					if (upperRightClear(m))
						curr = LetterDecoder.decode(m, 1);
					else if (hasSingleGap(m))
						curr = 'q';
					else
						curr = 'o';
				else if (curr == 'n' || curr == 'm') {
					if (lowerRightFilled(m)) {
						curr = 'm';
					} else {
						curr = 'n';
					} // if
				}
			} else {
				// Only glyphs with ink along both the top rows and the left columns reach here; an
				// unbroken middle column yields 'i'.
				if (!middleColumnFilled(m)) {
					if (!bottomFilled(m)) {
						if (!rightEdgeFilled(m))
							curr = 'f';
						else {
							curr = LetterDecoder.decode(m, 4);
						}
					} else if (!centerFilled(m)) {
						if (!upperRightClear(m)) {
							curr = LetterDecoder.decode(m, 5);
							if (curr == 'o' || curr == 'q') {
								if (hasSingleGap(m)) {
									curr = 'q';
								} else {
									curr = 'o';
								}
							} else {
								if (isNarrow(m)) {
									curr = 'd';
								} else {
									curr = 'o';
								}
							}
						} else {
							curr = LetterDecoder.decode(m, 1);
						}
					} else {
						curr = LetterDecoder.decode(m, 3);
					}
				} else {
					curr = 'i';
				}
			}
		}
		return curr;
	}

	public static boolean leftEdgeOpen(boolean[][] pattern) {
		// For 20 rows, cutRows is 8 and rows 8 to 11 are checked.
		int cutRows = 40 * pattern.length / 100;
		int lastRow = pattern.length - cutRows;
		for (int i = cutRows; i < lastRow; i++) {
			if (!pattern[i][0] && !pattern[i][1]) {
				return false;
			}
		}
		return true;
	}

	public static boolean topEdgeOpen(boolean[][] pattern) {
		// True only when each column from 1 up to 60% of the width has ink in row 0 or 1; width 10
		// checks columns 1 to 5.
		int edge = 6 * pattern[0].length / 10;
		for (int j = 1; j < edge; j++)
			if (!(pattern[0][j]) && !(pattern[1][j]))
				return false;

		return true;
	}

	public static boolean middleColumnFilled(boolean[][] pattern) {
		int midCol = pattern[0].length / 2;
		int lastRow = pattern.length - 1;
		for (int i = 1; i < lastRow; i++)
			if (pattern[i][midCol] == false)
				return false;

		return true;
	}

	public static boolean bottomFilled(boolean[][] pattern) {
		int midCol = pattern[0].length / 2;
		int bottomRow = pattern.length - 1;
		for (int i = bottomRow; i >= bottomRow - 1; i--)
			if (pattern[i][midCol]) {
				return true;
			}
		return false;
	}

	public static boolean centerFilled(boolean[][] pattern) {
		int midRow = pattern.length / 2;
		int midCol = pattern[0].length / 2;
		for (int i = midRow - 1; i <= midRow + 1; i++)
			if (pattern[i][midCol]) {
				return true;
			}
		return false;
	}

	public static boolean topHalfBands(boolean[][] pattern) {
		int last_col = pattern[0].length - 1;
		int lowerThird = pattern[0].length / 4;
		int upperThird = pattern[0].length * 3 / 4;
		int lastRow = pattern.length - 1;
		int midRow = pattern.length / 2;
		// Scans from the middle row down, skipping the last row. For width 12, each row may hold
		// at most one run, starting in columns 3 to 9, and empty rows pass.
		for (int i = midRow; i < lastRow; i++) {
			int blockCount = 0;
			boolean inBlock = false;
			for (int j = 0; j <= last_col; j++) {
				// block transition
				if (pattern[i][j] != inBlock) {
					// start block if in area
					if (!inBlock) {
						if (j < lowerThird || j > upperThird)
							return false;
						blockCount++;
					} // if
					inBlock = !inBlock;
				} // if
			} // for
			if (blockCount > 1)
				return false;
		} // for

		return true;
	}

	public static boolean rightEdgeFilled(boolean[][] pattern) {
		int lowerRow = 3 * pattern.length / 10;
		int widthRight = pattern[0].length;
		for (int j = widthRight - 1; j >= widthRight - 3; j--)
			if (pattern[lowerRow][j]) {
				return true;
			}
		return false;
	}

	public static boolean upperRightClear(boolean[][] pattern) {
		int line = 4 * pattern.length / 10;
		int midCol = pattern[0].length / 2;
		if (line <= 0 || midCol < 0) {
			return false;
		}
		boolean clear = true;
		for (int i = midCol; i < pattern[0].length; i++) {
			if (pattern[line][i]) {
				clear = false;
			}
		}
		// Returns false only when both the line row and the row above it have ink in the right
		// half.
		if (clear == false) {
			for (int i = midCol; i < pattern[0].length; i++) {
				if (pattern[line - 1][i]) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean hasSingleGap(boolean[][] pattern) {
		int lastRow = pattern.length - 1;
		int lastCol = pattern[0].length - 1;
		int col = 0;
		// col stops at the first inked column, capped at width/2+1, and area counts the blank
		// cells after the last ink. Width 10 with ink in columns 4 to 9 gives col 4 and area 0, so
		// the result is true.
		while ((col <= pattern[0].length / 2) && !pattern[lastRow][col]) {
			col++;
		}
		int last = lastCol;
		while (last >= pattern[0].length / 2 && !pattern[lastRow][last]) {
			last--;
		}
		int area = lastCol - last;
		return (area < (col - 1)) && (area <= (pattern[0].length / 5));
	}

	private static boolean isNarrow(boolean[][] pattern) {
		int numCols = pattern[0].length;
		// Glyphs wider than 16 columns count as narrow outright. Otherwise, 18 rows by 12 columns
		// tests pixels [0][3] and [5][0], and widths from 14 also test column 1 near the top and
		// bottom.
		if (numCols > 16) {
			return true;
		} // if

		int topRow = (pattern.length / 3) - 1;
		int secondCol = (numCols / 3) - 1;
		if (topRow < 0 || secondCol < 0) {
			return true;
		} // if
		if (pattern[0][secondCol] && pattern[topRow][0]) {
			return true;
		} // if
		if (numCols >= 14) {
			if (pattern[1][1] && pattern[pattern.length - 2][1]) {
				return true;
			} // if
		} // if
		return false;
	}

	// n, m: is something lower right filled?
	private static boolean lowerRightFilled(boolean[][] pattern) {
		// Scans the bottom row from column width/2+1 down to width/4+1; width 12 checks columns 7
		// to 4.
		int firstCol = (pattern[0].length) / 2 + 1;
		int lastCol = (pattern[0].length) / 4;
		int bottomRightRow = pattern.length - 1;
		for (int col = firstCol; col > lastCol; col--) {
			if (pattern[bottomRightRow][col]) {
				return true;
			}
		}
		return false;
	}
}
