/*
 * Stores a dense grid of doubles, indexed row first, that supports element writes, row extraction
 * and flattening. set rejects NaN, infinite values and out-of-range indices, while the public
 * constructors fill the grid directly without those checks.
 */
package com.misaren.wordhelp.tables;

public class Matrix {
	private double[][] data;

	/**
	 * Copies the given grid through set, so each value is checked for range and finiteness, and
	 * the new matrix does not share the caller's array.
	 */
	private Matrix(double[][] data) {
		this.data = new double[data.length][data[0].length];
		for (int i = 0; i < rows(); i++) {
			for (int j = 0; j < cols(); j++) {
				set(i, j, data[i][j]);
			}
		}
	}

	public Matrix(int rows, int cols) {
		data = new double[rows][cols];
	}

	/**
	 * Reads values in row-major order: with 2 rows and 3 columns, values[0..2] become row 0 and
	 * values[3..5] become row 1. values needs at least rows*cols entries.
	 */
	public Matrix(int rows, int cols, double[] values) {
		data = new double[rows][cols];
		int k = 0;
		for (int r = 0; r < rows(); ++r) {
			for (int c = 0; c < cols(); ++c) {
				data[r][c] = values[k++];
			}
		}

	}

	public int cols() {
		return data[0].length;
	}

	public Matrix row(int i) {
		if (i > rows()) {
			throw new RuntimeException("Row " + i + " greater than size");
		}

		double[][] data = new double[1][cols()];
		for (int j = 0; j < cols(); ++j) {
			data[0][j] = this.data[i][j];
		}

		return new Matrix(data);
	}

	public int rows() {
		return data.length;
	}

	public boolean isVector() {
		return rows() == 1 || cols() == 1;
	}

	public void set(int i, int j, double v) {
		checkIndex(i, j);
		if (Double.isInfinite(v) || Double.isNaN(v)) {
			throw new RuntimeException("Can't assign value " + v);
		}
		data[i][j] = v;
	}

	public Double[] toArray() {
		Double[] array = new Double[cols() * rows()];
		int k = 0;
		for (int r = 0; r < rows(); r++) {
			for (int c = 0; c < cols(); c++) {
				array[k++] = data[r][c];
			}
		}
		return array;
	}

	private void checkIndex(int i, int j) {
		if (i >= rows() || i < 0) {
			throw new RuntimeException("Index " + i + " out of range");
		}
		if (j >= cols() || j < 0) {
			throw new RuntimeException("Index " + j + " out of range");
		}
	}

	public static Matrix columnVector(double[] values) {
		double[][] data = new double[values.length][1];
		for (int i = 0; i < data.length; i++) {
			data[i][0] = values[i];
		}
		return new Matrix(data);
	}

}
