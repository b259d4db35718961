/*
 * Holds a 4x4 row-major float transform in mMatrix and builds it by premultiplying, so translate
 * and rotate act on points in the order they are called. InverseMatrix combines adjoint and
 * determinant4. Both determinant helpers triangulate their argument in place and pass the row-swap
 * sign back through the shared field iDF. GetCamera inverts mMatrix to map the view-space origin
 * back to world space.
 */
package com.brivevo.station.gis;

public class CMatrix {

	public float[][] mMatrix;
	/**
	 * Swap sign left by the last upperTriangle3 or upperTriangle4 call: 1 or -1, or 0 once a
	 * column had no nonzero pivot. determinant3 and determinant4 multiply it into their result.
	 */
	public int iDF;

	public CMatrix() {
		// Starts as zero, not identity: call initMatrix before translate or rotate, or the product
		// stays zero.
		mMatrix = new float[4][4];
		iDF = 0;
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				mMatrix[i][j] = 0.0f;
	}

	public void initMatrix() {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				if (i == j)
					mMatrix[i][j] = 1;
				else
					mMatrix[i][j] = 0;
	}

	public void initMatrix(float m[][]) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				if (i == j)
					m[i][j] = 1;
				else
					m[i][j] = 0;
	}

	public void copyMatrix(float m[][], float k[][]) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				k[i][j] = m[i][j];
	}

	/**
	 * m must be a separate array from m1 and m2, since it is written while they are still read;
	 * translate and rotate copy mMatrix to k first for that reason.
	 */
	public void multiply(float m1[][], float m2[][], float m[][]) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				m[i][j] = m1[i][0] * m2[0][j] + m1[i][1] * m2[1][j] + m1[i][2]
						* m2[2][j] + m1[i][3] * m2[3][j];
	}

	public void translate(float x, float y, float z) {

		float[][] t = new float[4][4];
		float[][] k = new float[4][4];
		initMatrix(t);
		t[0][3] = x;
		t[1][3] = y;
		t[2][3] = z;
		copyMatrix(mMatrix, k);
		multiply(t, k, mMatrix);
	}

	/**
	 * Axis-angle rotation with the angle in radians, a pure rotation only for a unit-length axis;
	 * axis (0,1,0) gives t[0][2]=s and t[2][0]=-s.
	 */
	public void rotate(float x, float y, float z, float angle) {
		float[][] t = new float[4][4];
		float[][] k = new float[4][4];
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);

		initMatrix(t);
		t[0][0] = x * x * (1 - c) + c;
		t[0][1] = x * y * (1 - c) - z * s;
		t[0][2] = x * z * (1 - c) + y * s;
		t[1][0] = x * y * (1 - c) + z * s;
		t[1][1] = y * y * (1 - c) + c;
		t[1][2] = y * z * (1 - c) - x * s;
		t[2][0] = x * z * (1 - c) - y * s;
		t[2][1] = y * z * (1 - c) + x * s;
		t[2][2] = z * z * (1 - c) + c;

		copyMatrix(mMatrix, k);
		multiply(t, k, mMatrix);
	}

	public void InverseMatrix(float[][] mt) {

		float[][] mm = new float[4][4];
		float[][] kk = new float[4][4];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				kk[i][j] = mMatrix[i][j];
		// adjoint runs first because determinant4 triangulates kk in place. If the determinant is
		// exactly zero, mt is left as it was.
		adjoint(kk, mm);
		float d = determinant4(kk);
		if (d == 0.0f) {
			return;
		}
		float dd = 1 / d;
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				mt[i][j] = mm[i][j] * dd;
			}
	}

	/**
	 * Each cofactor is (-1)^(i+j) times the determinant of the 3x3 minor without row i and column
	 * j (i=0, j=1 takes -1); transposing mm gives the adjugate.
	 */
	public void adjoint(float[][] m, float[][] mt) {

		float[][] mm = new float[4][4];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				int ia = 0;
				int ja = 0;
				float d;

				float[][] ap = new float[3][3];
				for (int ii = 0; ii < 4; ii++) {
					int jj = 0;
					for (; jj < 4; jj++) {
						if ((ii != i) && (jj != j)) {
							ap[ia][ja] = m[ii][jj];
							ja++;
						}
					}

					// jj is 4 here, so this only tests ii != i.
					if ((ii != i) && (jj != j)) {
						ia++;
					}
					ja = 0;
				}
				d = determinant3(ap);
				mm[i][j] = (float) Math.pow(-1.0, i + j) * d;
			}
		transpose(mm, mt);

	}

	public void transpose(float[][] m, float[][] mt) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				mt[i][j] = m[j][i];
			}
	}

	/**
	 * A zero pivot is swapped with each lower row in turn, flipping iDF; if none is left, iDF
	 * becomes 0, so the determinant is 0.
	 */
	public void upperTriangle3(float[][] m) {
		iDF = 1;
		float f1;
		int v;
		for (int i = 0; i < 2; i++)
			for (int j = i + 1; j < 3; j++) {
				v = 1;
				while (true) {
					if (m[i][i] == 0) {
						if (i + v >= 3) {
							iDF = 0;
							break;
						} else {
							float M;
							for (int ii = 0; ii < 3; ii++) {
								M = m[i][ii];
								m[i][ii] = m[i + v][ii];
								m[i + v][ii] = M;
							}
						}
						v = v + 1;
						iDF *= (-1);
					} else {
						break;
					}
				}
				if (m[i][i] != 0) {
					f1 = (m[j][i] * (-1)) / m[i][i];
					for (int ii = i; ii < 3; ii++) {
						m[j][ii] += m[i][ii] * f1;
					}
				}
			}
	}

	public void upperTriangle4(float[][] m) {
		iDF = 1;
		float f1;
		int v;
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 4; j++) {
				v = 1;
				while (true) {
					if (m[i][i] == 0) {
						if (i + v >= 4) {
							iDF = 0;
							break;
						} else {
							float M;
							for (int ii = 0; ii < 4; ii++) {
								M = m[i][ii];
								m[i][ii] = m[i + v][ii];
								m[i + v][ii] = M;

							}
						}
						v = v + 1;
						iDF *= (-1);
					} else {
						break;
					}
				}
				if (m[i][i] != 0) {
					f1 = (m[j][i] * (-1)) / m[i][i];
					for (int ii = i; ii < 4; ii++) {
						m[j][ii] += m[i][ii] * f1;
					}
				}
			}
	}

	public float determinant3(float[][] m) {
		float d = 1;

		upperTriangle3(m);
		for (int i = 0; i < 3; i++)
			d = d * m[i][i];
		d = iDF * d;
		return d;
	}

	public float determinant4(float[][] m) {
		float d = 1;

		upperTriangle4(m);
		for (int i = 0; i < 4; i++)
			d = d * m[i][i];
		d = iDF * d;
		return d;
	}

	/**
	 * Moves points by -pS, then yaws about Y and pitches about X so that pE lands on the -z axis;
	 * whatever mat held before is discarded.
	 */
	public void makeAnimation(float[] pS, float[] pE, CMatrix mat) {
		CMatrix matrix = new CMatrix();

		matrix.initMatrix();
		matrix.copyMatrix(mat.mMatrix, matrix.mMatrix);
		matrix.initMatrix();
		matrix.translate(-pS[0], -pS[1], -pS[2]);

		// If pE lies straight down -z from pS, dx is 0 and the second argument is positive, so yaw
		// is 0.
		float yaw = (float) Math.atan2(pE[0] - pS[0], pS[2] - pE[2]);

		matrix.rotate(0.0f, 1.0f, 0.0f, yaw);
		float pitch = (float) Math.atan2(pS[1] - pE[1], Math.sqrt((pE[0] - pS[0])
				* (pE[0] - pS[0]) + (pE[2] - pS[2]) * (pE[2] - pS[2])));

		matrix.rotate(1.0f, 0.0f, 0.0f, pitch);
		matrix.copyMatrix(matrix.mMatrix, mat.mMatrix);
	}

	/**
	 * Needs 16 row-major floats split by single spaces. Fewer tokens throw
	 * ArrayIndexOutOfBoundsException, and doubled spaces give empty tokens that fail to parse.
	 */
	public void setMatrixByString(String text) {
		String[] tokens = text.split(" ");

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				this.mMatrix[i][j] = Float.parseFloat(tokens[i * 4 + j]);
			}
	}

	public String getMatrixByString() {
		String result = "";

		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++) {
				result += mMatrix[i][j];
				if (i * 4 + j != 15)
					result += " ";
			}
		return result;
	}

	/**
	 * Uses the top three rows with w=1; there is no division by w.
	 */
	public float[] GetPointByMatrix(float[] p) {
		float[] ret = new float[3];
		ret[0] = mMatrix[0][0] * p[0] + mMatrix[0][1] * p[1] + mMatrix[0][2]
				* p[2] + mMatrix[0][3];
		ret[1] = mMatrix[1][0] * p[0] + mMatrix[1][1] * p[1] + mMatrix[1][2]
				* p[2] + mMatrix[1][3];
		ret[2] = mMatrix[2][0] * p[0] + mMatrix[2][1] * p[1] + mMatrix[2][2]
				* p[2] + mMatrix[2][3];
		return ret;

	}

	public void GetPointByMatrix(float[][] m, float p[], float ret[]) {
		ret[0] = m[0][0] * p[0] + m[0][1] * p[1] + m[0][2] * p[2] + m[0][3];
		ret[1] = m[1][0] * p[0] + m[1][1] * p[1] + m[1][2] * p[2] + m[1][3];
		ret[2] = m[2][0] * p[0] + m[2][1] * p[1] + m[2][2] * p[2] + m[2][3];
	}

	/**
	 * If mMatrix is singular, inverse stays all zero and CameraPos becomes (0,0,0).
	 */
	public void GetCamera(float CameraPos[]) {

		float p[] = new float[3];
		float[][] inverse = new float[4][4];
		InverseMatrix(inverse);
		p[0] = 0;
		p[1] = 0;
		p[2] = 0;
		GetPointByMatrix(inverse, p, CameraPos);

	}

	/**
	 * Cross product of the edges v0-v1 and v1-v2, where vertex k is (x[k],y[k],z[k]); its
	 * direction follows the vertex order.
	 */
	public void CalcNormal(float[] x, float[] y, float[] z, float[] v) {
		float A[] = new float[3];
		float B[] = new float[3];

		A[0] = x[0] - x[1];
		A[1] = y[0] - y[1];
		A[2] = z[0] - z[1];

		B[0] = x[1] - x[2];
		B[1] = y[1] - y[2];
		B[2] = z[1] - z[2];

		v[0] = A[1] * B[2] - A[2] * B[1];
		v[1] = A[2] * B[0] - A[0] * B[2];
		v[2] = A[0] * B[1] - A[1] * B[0];
		ReduceToUnit(v);

	}

	/**
	 * A zero vector is divided by 1 and stays zero rather than turning NaN.
	 */
	public void ReduceToUnit(float vector[]) {
		float length;

		length = (float) Math.sqrt((vector[0] * vector[0])
				+ (vector[1] * vector[1]) + (vector[2] * vector[2]));

		if (length == 0.0f)
			length = 1.0f;

		vector[0] /= length;
		vector[1] /= length;
		vector[2] /= length;
	}

}
