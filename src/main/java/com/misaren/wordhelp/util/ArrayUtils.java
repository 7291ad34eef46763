/*
 * Small helpers over char and int arrays: counting matches, growing an array by one element, and
 * finding a pattern of chars in which some entries match anything.
 */
package com.misaren.wordhelp.util;

public class ArrayUtils {
	public static int countChar(char[] array, char c) {
		int count = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == c) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts c in the flat array plus every grid cell. The grid is walked as w by w with w the row
	 * count, so it must be square. With supportLowerCase, a cell equal to c minus 32 also counts:
	 * for c 'a', cells holding 'A' count too.
	 */
	public static int countLetterInGrid(char[] array, char[][] grid, char c, boolean supportLowerCase) {
		int count = 0;
		for (int i = 0; i < array.length; i++) {
			if (array[i] == c) {
				count++;
			}
		}
		int w = grid.length;
		for (int j = 0; j < w; j++) {
			for (int k = 0; k < w; k++) {
				if (grid[j][k] == c || (supportLowerCase && grid[j][k] == (char) (c - 32))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Grows the result by one slot per match, so collecting n indices copies the array n times.
	 */
	public static int[] indicesOf(String str, char c) {
		int[] res = new int[0];
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == c) {
				int currentSize = res.length;
				res = extendIntArray(res);
				res[currentSize] = i;
			}
		}
		return res;
	}

	public static int[] extendIntArray(int[] src) {
		int[] copy = new int[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			copy[i] = src[i];
		}
		return copy;
	}

	public static int[] appendInt(int[] src, int val) {
		int[] copy = new int[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			copy[i] = src[i];
		}
		copy[src.length] = val;
		return copy;
	}

	public static char[] appendChar(char[] src, char val) {
		char[] copy = new char[src.length + 1];
		for (int i = 0; i < src.length; i++) {
			copy[i] = src[i];
		}
		copy[src.length] = val;
		return copy;
	}

	/**
	 * Returns the first start index where subArray fits in array, or -1. subArray[0] must match
	 * exactly, but later pattern entries must match only if they are 'a' or above; lower chars
	 * such as '?' or uppercase letters match anything, so "c?t" is found in "cat" at 0. subArray
	 * must not be empty.
	 */
	public static int indexOfSubarray(char[] array, char[] subArray) {
		char c = subArray[0];
		int max = array.length - subArray.length;
		for (int i = 0; i <= max; i++) {
			int k;
			// Skips ahead to the next position holding the first pattern char; i may pass max
			// here, which the check below catches.
			if (array[i] != c) {
				while (++i <= max && array[i] != c) ;
			}
			if (i <= max) {
				int j = i + 1;
				int end = j + subArray.length - 1;
				for (k = 1; j < end && (subArray[k] < 'a' || array[j] == subArray[k]); k++) {
					j++;
				}
				if (j == end)
					return i;
			}
		}
		return -1;
	}
}
