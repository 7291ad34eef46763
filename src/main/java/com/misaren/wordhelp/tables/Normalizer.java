package com.misaren.wordhelp.tables;

/**
 * Holds the given data as a weight row with a trailing bias term, and a scale
 * of one over the data's norm.
 */
public class Normalizer {
	private Matrix weights;

	private double scale;

	private double offset;

	public Normalizer(double[] data) {
		// Must run first, because it sets offset, which becomes the trailing bias.
		computeScale(data);
		weights = buildVector(data, offset);
	}

	private Matrix buildVector(double[] data, double bias) {
		Matrix v = new Matrix(1, data.length + 1);
		for (int i = 0; i < data.length; i++) {
			v.set(0, i, data[i]);
		}
		v.set(0, data.length, bias);
		return v;
	}

	public Matrix getWeights() {
		return weights;
	}

	public double getScale() {
		return scale;
	}

	private void computeScale(double[] data) {
		double n = norm(Matrix.columnVector(data));
		// The floor keeps all-zero data from dividing by zero. Data {3, 4}: norm 5, scale 0.2,
		// weights [3, 4, 0].
		scale = 1 / Math.max(n, 1e-30);
		offset = 0.0;
	}

	private static double norm(Matrix a) {
		if (!a.isVector()) {
			throw new RuntimeException("Input must be a vector");
		}
		Double[] d = a.toArray();
		double result = 0;
		for (int i = 0; i < d.length; i++) {
			result += Math.pow(d[i], 2);
		}
		return Math.sqrt(result);
	}

}
