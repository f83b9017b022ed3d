package com.elvazo.algorithms.util;

/**
 * A class for performing weighted linear regression
 */
public final class WeightedLinearRegression {
	
	//--------- Variables specific to weighted linear regression --------- 
	private double[][] xtwxInverse;
	public double[] coefficients;
	private double[] stdErrors;
	private double rSquared;
	private double residualStdDev;
	private double fStatistic;
	
	private double[] fittedValues;
	private double[] residuals;

	/**
	 * Gets the R^2 value (coefficient of multiple determination) of the
	 * regression.
	 *
	 * @return Returns the R^2 value of the regression.
	 */
	public final double getRSquared() {
		return rSquared;
	}

	/**
	 * Performs the weighted linear regression.
	 *
	 * @param y
	 *            is the <code>array</code> of values for the output variable.
	 *            Must be of size <code>n</code>.
	 * @param x
	 *            is the <code>array</code> of values for for the input
	 *            variables. Must have dimensions <code>n</code> and
	 *            <code>p</code>. The <code>array</code> index is the column
	 *            number.
	 * @param weights
	 *            is the <code>array</code> of weights for the regression, one
	 *            weight for each sample. We wish to minimize the function
	 *            <code>sumOverJ{ w[j] * ( y[j] - f(x[j]) )^2 }</code>, where
	 *            <code>w[j]</code> is the <code>array</code> of weights and
	 *            <code>x[j]</code> is the <code>array</code> of data.
	 * @return Returns <code>boolean</code> <code>true</code> if weighted linear
	 *         regression was successful, <code>false</code> if not.
	 */
	public final boolean fit(final double[] y, final double[][] x,
			final double[] weights) {
		//--------- Variables used in regression --------- 
		int n; // number of samples
		int p; // number of parameters
		int df; // degrees of freedom
		int k; // sample (row) number
		int l; // parameter (column) number

		// x is indexed column first, so x[l][k] is parameter l at sample k; only x[0] is checked
		// to hold n values.
		n = y.length;
		p = x.length;
		if (x[0].length != n) {
			return false;
		}
		// df must be positive, so there must be more samples than parameters; for example, 5
		// samples and 2 parameters give df = 3. fittedValues and residuals are replaced first, so
		// even this failure leaves them as fresh zero arrays.
		df = n - p;
		fittedValues = new double[n];
		residuals = new double[n];
		if (df <= 0) {
			return false;
		}
		xtwxInverse = new double[p][p];
		coefficients = new double[p];
		stdErrors = new double[p];

		// ---------Construct the transpose(X)*WT*X and
		// transpose(X)*WT*y matrices---------
		final double[] xtwy = new double[p];

		// Initialize the elements of xtwx to zero.
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < p; j++) {
				xtwxInverse[i][j] = 0.0;
			}
		}
		// Builds transpose(X)*W*X in xtwxInverse, which gJInverse then inverts in place.
		for (int i = 0; i < p; i++) { // transpose(X) row
			for (int j = 0; j < p; j++) { // transpose(X) column
				xtwxInverse[i][j] = 0.0;
				for (int m = 0; m < n; m++) {
					xtwxInverse[i][j] += weights[m] * x[i][m] * x[j][m];
				}
			}
			xtwy[i] = 0.0;
			for (int j = 0; j < n; j++) {
				xtwy[i] += weights[j] * x[i][j] * y[j];
			}
		}

		// If the xtwx matrix cannot be inverted, return false.
		if (com.elvazo.algorithms.util.WeightedLinearRegression.gJInverse(xtwxInverse) != true) {
			return false;
		}

		// ----------Solve the "normal equations" for the optimized
		// regression coefficients ----
		for (int i = 0; i < p; i++) {
			coefficients[i] = 0.0;
			for (int j = 0; j < p; j++) { // matrix row
				coefficients[i] += xtwxInverse[i][j] * xtwy[j];
			}
		}

		// ----------Calculate the regression summary statistics
		// ----------
		double sst = 0.0;
		double sse = 0.0;

		double weightedSum = 0.0;
		double totWeight = 0.0;

		for (k = 0; k < n; k++) {
			weightedSum += weights[k] * y[k];
			totWeight += weights[k];
		}
		// Weighted mean; weights 1 and 3 with y of 2 and 4 give (2 + 12) / 4 = 3.5. A total weight
		// of zero makes this NaN or infinite.
		final double yMean = weightedSum / totWeight;
		for (k = 0; k < n; k++) {
			fittedValues[k] = 0.0;
			for (l = 0; l < p; l++) {
				fittedValues[k] += coefficients[l] * x[l][k];
			}
			// Sign is fitted minus observed; only its square enters sse.
			residuals[k] = fittedValues[k] - y[k];
			sst += weights[k] * (y[k] - yMean) * (y[k] - yMean);
			sse += weights[k] * residuals[k] * residuals[k];
		}

		final double mse = sse / df; // sse/df
		// Needs sst to be nonzero; y values all equal to the weighted mean make this NaN or
		// negative infinity.
		rSquared = 1.0 - sse / sst; // Coefficient of multiple
									// determination
		fStatistic = 9999999.0;
		if (rSquared < 1.0 - 1.0E-7) {
			fStatistic = rSquared / (1.0 - rSquared) * df / (p - 1);
		}
		residualStdDev = Math.sqrt(mse);

		// ------- Calculate the covariance matrix for regression coefficients
		// -------
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < p; j++) {
				xtwxInverse[i][j] *= mse;
			}
			stdErrors[i] = Math.sqrt(xtwxInverse[i][i]);
		}
		return true;
	}

	/**
	 * Generalized inverse matrix calculation. <br/>
	 * We use this instead of matrix inversion in order to accommodate any
	 * singularities in our regression matrix.
	 *
	 * @param a
	 *            is the m x m <code>matrix</code> to invert. The matrix is
	 *            used to hold the inverted matrix, as a generalized inverse
	 *            exists for every square matrix.
	 * @return Returns <code>boolean</code> <code>true</code> if the inversion
	 *         was successful, <code>false</code> if not.
	 */
	private static boolean gJInverse(final double[][] a) {

		// Get dimension of matrix a (square matrix).
		int n = a.length;
		// In-place Gauss-Jordan sweep for a symmetric matrix. Returns false for a non-square
		// input.
		for (int i = 0; i < n; i++) {
			if (a[i].length != n) {
				return false;
			}
		}

		// Matrix to keep track of pivots used.
		final boolean[] pivot = new boolean[n];

		// Create temporary column matrices.
		final double[] b = new double[n];
		final double[] c = new double[n];

		// Set all pivots unused.
		for (int i = 0; i < n; i++) {
			pivot[i] = false;
		}

		// Find all pivots.
		for (int i = 0; i < n; i++) {
			// Find largest unused diagonal element for pivot.
			double max = 0.0;
			// Always pivots on the largest diagonal entry not yet used. The row and column signs
			// below depend on whether that index was already pivoted.
			int k = 0;
			for (int j = 0; j < n; j++) {
				final double d;
				if ((d = Math.abs(a[j][j])) > max && pivot[j] == false) {
					max = d;
					k = j;
				}
			}

			// If no usable pivot found, singular matrix.
			if (max == 0) {
				return false;
			}

			// Mark pivot as used and calculate vectors b and c.
			pivot[k] = true;
			b[k] = 1.0 / a[k][k];
			c[k] = 1.0;
			a[k][k] = 0.0;
			if (k != 0) {
				for (int j = 0; j < k; j++) {
					c[j] = a[j][k];
					if (pivot[j]) {
						b[j] = a[j][k] * b[k];
					} else {
						b[j] = -a[j][k] * b[k];
					}
					a[j][k] = 0.0;
				}
			}
			if (k + 1 < n) {
				for (int j = k + 1; j < n; j++) {
					if (pivot[j] == false) {
						c[j] = a[k][j];
					} else {
						c[j] = -a[k][j];
					}
					b[j] = -a[k][j] * b[k];
					a[k][j] = 0.0;
				}
			}

			// Perform elimination.
			for (int j = 0; j < n; j++) {
				// k is reused here as a column index. Only the upper triangle, k >= j, is updated.
				for (k = j; k < n; k++) {
					a[j][k] += c[j] * b[k];
				}
			}
		}

		// Ensure symmetry of matrix a on exit.
		int k = n;
		int lim = n - 1;
		for (int i = 1; i < n; i++) {
			k--;
			lim--;
			for (int j = 0; j <= lim; j++) {
				a[k][j] = a[j][k];
			}
		}

		// Return true as inversion was successful.
		return true;
	}

}
