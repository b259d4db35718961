/*
 * Holds one triangle mesh as flat arrays: three floats per vertex in sCoord, two texture
 * coordinates per vertex in sTex and three indices per triangle in sIndex. An axis-aligned
 * bounding box is kept in the m_min/m_max fields. computeMatrix transforms the vertices in place
 * and refreshes the box in the same pass. draw copies the arrays into direct native-order buffers
 * and issues one indexed triangle draw with the node's texture and tint.
 */
package com.brivevo.station.gis;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Node {

	public String m_objCode;
	public float m_minZ = 0, m_maxZ = 0;
	public float m_minX = 0, m_maxX = 0;
	public float m_minY = 0, m_maxY = 0;
	public float m_fTransparency = 1.0f;
	public boolean m_bTransparency = false;
	public float[] sCoord;
	public float[] sTex;
	public short[] sIndex;
	public int m_group;
	public String m_texName = "";
	public int m_nTex = 0;
	public int m_nTexWidth = 0;
	public int m_nTexHeight = 0;
	public boolean m_bView;

	private FloatBuffer mFVertexBuffer;
	private ShortBuffer mIndexBuffer;
	private FloatBuffer mTexBuffer;

	public Node() {

	}

	/**
	 * linenum is the triangle count: 3 vertices of 3 coordinates, 2 texture values per vertex and
	 * 3 indices per triangle, so 2 triangles give 18, 12 and 6 entries.
	 */
	public Node(int linenum) {
		sCoord = new float[linenum * 3 * 3];
		sTex = new float[linenum * 3 * 2];
		sIndex = new short[linenum * 3];
	}

	/**
	 * Arrays are copied element by element, so the copy can be transformed on its own. The bounds
	 * and texture size fields keep their defaults in the copy.
	 */
	public Node Clone() {
		Node copy = new Node();

		copy.m_objCode = this.m_objCode; 
		copy.m_group = this.m_group;
		copy.m_bView = this.m_bView;
		copy.m_fTransparency = this.m_fTransparency;
		copy.m_bTransparency = this.m_bTransparency;
		copy.m_texName = this.m_texName;
		copy.m_nTex = this.m_nTex;
		copy.sCoord = new float[sCoord.length];
		copy.sTex = new float[sTex.length];
		copy.sIndex = new short[sIndex.length];

		for (int j = 0; j < this.sCoord.length; j++) {
			copy.sCoord[j] = this.sCoord[j];
		}

		for (int j = 0; j < this.sTex.length; j++) {
			copy.sTex[j] = this.sTex[j];
		}
		for (int j = 0; j < this.sIndex.length; j++) {
			copy.sIndex[j] = this.sIndex[j];
		}

		return copy;
	}

	/**
	 * Applies the top three rows of m to each vertex with w=1; an empty sCoord leaves the bounds
	 * unchanged.
	 */
	public void computeMatrix(float[][] m) {
		float x, y, z;
		for (int i = 0; i < this.sCoord.length; i += 3) {
			x = sCoord[i];
			y = sCoord[i + 1];
			z = sCoord[i + 2];
			sCoord[i] = m[0][0] * x + m[0][1] * y + m[0][2] * z + m[0][3];
			sCoord[i + 1] = m[1][0] * x + m[1][1] * y + m[1][2] * z + m[1][3];
			sCoord[i + 2] = m[2][0] * x + m[2][1] * y + m[2][2] * z + m[2][3];

			// The first vertex seeds min and max so that earlier bounds are not carried over.
			if (i == 0) {
				this.m_minZ = sCoord[i + 2];
				this.m_maxZ = sCoord[i + 2];
				this.m_minX = sCoord[i];
				this.m_maxX = sCoord[i];
				this.m_minY = sCoord[i + 1];
				this.m_maxY = sCoord[i + 1];
			} else {

				if (sCoord[i + 2] < m_minZ)
					this.m_minZ = sCoord[i + 2];
				if (sCoord[i + 2] > m_maxZ)
					this.m_maxZ = sCoord[i + 2];

				if (sCoord[i] < m_minX)
					this.m_minX = sCoord[i];
				if (sCoord[i] > m_maxX)
					this.m_maxX = sCoord[i];

				if (sCoord[i + 1] < m_minY)
					this.m_minY = sCoord[i + 1];
				if (sCoord[i + 1] > m_maxY)
					this.m_maxY = sCoord[i + 1];
			}
		}
	}

	public void computeBoundingBox() {

		float x, y, z;
		for (int i = 0; i < this.sCoord.length; i += 3) {
			x = sCoord[i];
			y = sCoord[i + 1];
			z = sCoord[i + 2];
			if (i == 0) {
				this.m_maxX = this.m_minX = x;
				this.m_maxY = this.m_minY = y;
				this.m_maxZ = this.m_minZ = z;
			} else {
				if (sCoord[i] < m_minX)
					this.m_minX = sCoord[i];
				if (sCoord[i] > m_maxX)
					this.m_maxX = sCoord[i];

				if (sCoord[i + 1] < m_minY)
					this.m_minY = sCoord[i + 1];
				if (sCoord[i + 1] > m_maxY)
					this.m_maxY = sCoord[i + 1];

				if (sCoord[i + 2] < m_minZ)
					this.m_minZ = sCoord[i + 2];
				if (sCoord[i + 2] > m_maxZ)
					this.m_maxZ = sCoord[i + 2];
			}
		}
	}

	/**
	 * Direct buffer in native byte order, 4 bytes per float; position is reset to 0 so GL reads
	 * from the first value.
	 */
	protected FloatBuffer createFloatBuffer(float[] coordinate) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coordinate.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(coordinate);
		floatBuffer.position(0);
		return floatBuffer;

	}

	protected ShortBuffer createShortBuffer(short[] coordinate) {
		ByteBuffer buff = ByteBuffer.allocateDirect(coordinate.length << 1);
		buff.order(ByteOrder.nativeOrder());
		ShortBuffer sb = buff.asShortBuffer();
		sb.put(coordinate);
		sb.position(0);
		return sb;
	}

	/**
	 * Rebuilds all three buffers from the arrays on every call, so edits to sCoord show up on the
	 * next draw. Without a texture name, whatever texture is already bound stays bound. Relies on
	 * the caller having enabled the vertex and texture-coordinate arrays.
	 */
	public void draw(GL10 gl) {

		mFVertexBuffer = this.createFloatBuffer(this.sCoord);
		mTexBuffer = this.createFloatBuffer(this.sTex);
		mIndexBuffer = this.createShortBuffer(this.sIndex);

		if (this.m_nTex != 0)
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.m_nTex);
		if(this.m_bTransparency)
		{
			// Partly transparent nodes get a 0.7 gray tint along with their alpha.
			if(this.m_fTransparency != 1.0f)
			 gl.glColor4f(0.7f,0.7f,0.7f, this.m_fTransparency);
			else
				gl.glColor4f(1.0f,1.0f,1.0f, this.m_fTransparency);
		}
		else
		{
			gl.glColor4f(1.0f,1.0f,1.0f, 1.0f);
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, this.sIndex.length,
				GL10.GL_UNSIGNED_SHORT, mIndexBuffer);

	}
}
