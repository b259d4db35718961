/*
 * Wraps a GL10 and forwards every call to it, while keeping Java copies of the three matrix
 * stacks. glMatrixMode records which stack is current, and each load, multiply, push, pop,
 * translate, rotate, scale, ortho and frustum call repeats its effect on the top of that copy.
 * Fixed-point variants are converted to float first. getMatrix copies out the top of any stack.
 * Calls that do not touch a matrix are forwarded only.
 */
package com.brivevo.station.icon;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL wrapper GisView installs. Every call goes on to the wrapped GL; the matrix calls are also
 * replayed on Java copies of the model-view, projection and texture stacks (column-major, as GL
 * keeps them), so Projector can read the current matrices without asking the driver.
 */
public class MatrixTrackingGL implements GL10 {

    /**
     * The real GL every call is forwarded to, always before the tracked copy is updated.
     */
    private final GL10 gl;
    /**
     * Starts as GL_MODELVIEW, the GL default, so tracking matches the driver before any
     * glMatrixMode call.
     */
    private int mode = GL_MODELVIEW;
    /**
     * Indexed by mode - GL_MODELVIEW: model-view, projection, texture. Each starts with identity.
     */
    private final ArrayDeque<float[]>[] stacks = new ArrayDeque[3];
    /**
     * Scratch matrix for the operand of a multiply or load; each call overwrites it, so it holds
     * nothing between calls.
     */
    private final float[] temp = new float[16];
    /**
     * Separate product buffer, because Matrix.multiplyMM gives undefined results when the output
     * overlaps an input.
     */
    private final float[] result = new float[16];

    public MatrixTrackingGL(GL gl) {
        // The cast needs gl to implement GL10; otherwise construction throws ClassCastException.
        this.gl = (GL10) gl;
        // Seeding each stack with identity keeps peek from ever returning null, and glPopMatrix
        // below never removes that last entry.
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = new ArrayDeque<>();
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            stacks[i].push(m);
        }
    }

    /**
     * Copies the top of the given mode's stack into m.
     */
    public void getMatrix(int matrixMode, float[] m) {
        // GL_MODELVIEW, GL_PROJECTION and GL_TEXTURE are 0x1700 to 0x1702, giving indexes 0 to 2;
        // any other mode falls outside the array and throws.
        System.arraycopy(stacks[matrixMode - GL_MODELVIEW].peek(), 0, m, 0, 16);
    }

    private float[] top() {
        // The top of the stack chosen by the last glMatrixMode; the operations below change it in
        // place.
        return stacks[mode - GL_MODELVIEW].peek();
    }

    /**
     * Multiplies the current matrix by temp on the right, as glMultMatrix does.
     */
    private void multiplyTemp() {
        // top times temp puts temp on the right, so it acts first on vertices, as GL's
        // current-matrix multiplication does.
        Matrix.multiplyMM(result, 0, top(), 0, temp, 0);
        System.arraycopy(result, 0, top(), 0, 16);
    }

    private static float fixed(int x) {
        // GL fixed point is 16.16, so 65536 is 1.0; for example 98304 becomes 1.5 and -32768
        // becomes -0.5.
        return x / 65536.0f;
    }

    private void fixedToTemp(int[] m, int offset) {
        for (int i = 0; i < 16; i++) temp[i] = fixed(m[offset + i]);
    }

    private void fixedToTemp(IntBuffer m) {
        // Reads by absolute index from position, so the caller's buffer position does not move.
        for (int i = 0; i < 16; i++) temp[i] = fixed(m.get(m.position() + i));
    }

    /**
     * Written out rather than Matrix.orthoM / frustumM, which throw on an empty view (a size of 0).
     */
    private void ortho(float l, float r, float b, float t, float n, float f) {
        Matrix.setIdentityM(temp, 0);
        // Float division by a zero size gives infinity or NaN in temp rather than an exception.
        // Example glOrthof(0, 480, 0, 800, -1, 1): temp[0] = 2/480, temp[5] = 0.0025, temp[10] =
        // -1, temp[12] = -1, temp[13] = -1, temp[14] = 0, so x = 0 maps to -1 and x = 480 to 1.
        temp[0] = 2 / (r - l);
        temp[5] = 2 / (t - b);
        temp[10] = -2 / (f - n);
        temp[12] = -(r + l) / (r - l);
        temp[13] = -(t + b) / (t - b);
        temp[14] = -(f + n) / (f - n);
        multiplyTemp();
    }

    private void frustum(float l, float r, float b, float t, float n, float f) {
        // Unlike ortho, this starts from all zeros, so temp[15] stays 0 and temp[11] = -1 places
        // -z in w. Example l=-1, r=1, b=-1, t=1, n=1, f=10: temp[0] = 1, temp[5] = 1, temp[8] = 0,
        // temp[9] = 0, temp[10] = -11/9, temp[14] = -20/9.
        java.util.Arrays.fill(temp, 0);
        temp[0] = 2 * n / (r - l);
        temp[5] = 2 * n / (t - b);
        // Indexes 8 to 11 are the third column in column-major order, so these terms shift x and y
        // by depth for an off-centre view.
        temp[8] = (r + l) / (r - l);
        temp[9] = (t + b) / (t - b);
        temp[10] = -(f + n) / (f - n);
        temp[11] = -1;
        temp[14] = -2 * f * n / (f - n);
        multiplyTemp();
    }

    /**
     * Mode is recorded only after forwarding; later calls pick their stack from it through top().
     */
    public void glMatrixMode(int a) { gl.glMatrixMode(a); mode = a; }
    public void glLoadIdentity() { gl.glLoadIdentity(); Matrix.setIdentityM(top(), 0); }
    /**
     * The source offset b lets a caller load one matrix from a larger array; the copy overwrites
     * the tracked top in place.
     */
    public void glLoadMatrixf(float[] a, int b) { gl.glLoadMatrixf(a, b); System.arraycopy(a, b, top(), 0, 16); }
    /**
     * duplicate shares the buffer's contents but has its own position, so reading 16 floats here
     * leaves the caller's position where GL saw it.
     */
    public void glLoadMatrixf(FloatBuffer a) { gl.glLoadMatrixf(a); a.duplicate().get(top(), 0, 16); }
    /**
     * Converted from fixed point into temp, then copied to the top, so the stored matrix is always
     * float.
     */
    public void glLoadMatrixx(int[] a, int b) { gl.glLoadMatrixx(a, b); fixedToTemp(a, b); System.arraycopy(temp, 0, top(), 0, 16); }
    public void glLoadMatrixx(IntBuffer a) { gl.glLoadMatrixx(a); fixedToTemp(a); System.arraycopy(temp, 0, top(), 0, 16); }
    public void glMultMatrixf(float[] a, int b) { gl.glMultMatrixf(a, b); System.arraycopy(a, b, temp, 0, 16); multiplyTemp(); }
    public void glMultMatrixf(FloatBuffer a) { gl.glMultMatrixf(a); a.duplicate().get(temp, 0, 16); multiplyTemp(); }
    public void glMultMatrixx(int[] a, int b) { gl.glMultMatrixx(a, b); fixedToTemp(a, b); multiplyTemp(); }
    public void glMultMatrixx(IntBuffer a) { gl.glMultMatrixx(a); fixedToTemp(a); multiplyTemp(); }
    /**
     * A clone is pushed so that later changes to the new top leave the saved matrix as it was, as
     * GL's push does.
     */
    public void glPushMatrix() { gl.glPushMatrix(); stacks[mode - GL_MODELVIEW].push(top().clone()); }
    /**
     * The copy keeps at least one entry, so top() stays valid even if pops outnumber pushes.
     */
    public void glPopMatrix() { gl.glPopMatrix(); if (stacks[mode - GL_MODELVIEW].size() > 1) stacks[mode - GL_MODELVIEW].pop(); }
    /**
     * Matrix.translateM multiplies the top by a translation on the right, in place, matching
     * glTranslatef.
     */
    public void glTranslatef(float a, float b, float c) { gl.glTranslatef(a, b, c); Matrix.translateM(top(), 0, a, b, c); }
    public void glTranslatex(int a, int b, int c) { gl.glTranslatex(a, b, c); Matrix.translateM(top(), 0, fixed(a), fixed(b), fixed(c)); }
    /**
     * Matrix.rotateM takes the angle in degrees about axis (b, c, d), the same as glRotatef, and
     * applies it on the right.
     */
    public void glRotatef(float a, float b, float c, float d) { gl.glRotatef(a, b, c, d); Matrix.rotateM(top(), 0, a, b, c, d); }
    /**
     * The angle is converted from fixed point too, so 90 degrees arrives as 5898240.
     */
    public void glRotatex(int a, int b, int c, int d) { gl.glRotatex(a, b, c, d); Matrix.rotateM(top(), 0, fixed(a), fixed(b), fixed(c), fixed(d)); }
    public void glScalef(float a, float b, float c) { gl.glScalef(a, b, c); Matrix.scaleM(top(), 0, a, b, c); }
    public void glScalex(int a, int b, int c) { gl.glScalex(a, b, c); Matrix.scaleM(top(), 0, fixed(a), fixed(b), fixed(c)); }
    public void glOrthof(float a, float b, float c, float d, float e, float f) { gl.glOrthof(a, b, c, d, e, f); ortho(a, b, c, d, e, f); }
    /**
     * Each fixed argument is converted on its own before the same ortho build as glOrthof.
     */
    public void glOrthox(int a, int b, int c, int d, int e, int f) { gl.glOrthox(a, b, c, d, e, f); ortho(fixed(a), fixed(b), fixed(c), fixed(d), fixed(e), fixed(f)); }
    public void glFrustumf(float a, float b, float c, float d, float e, float f) { gl.glFrustumf(a, b, c, d, e, f); frustum(a, b, c, d, e, f); }
    /**
     * Converted as for glOrthox, then built by the same frustum code as glFrustumf.
     */
    public void glFrustumx(int a, int b, int c, int d, int e, int f) { gl.glFrustumx(a, b, c, d, e, f); frustum(fixed(a), fixed(b), fixed(c), fixed(d), fixed(e), fixed(f)); }

    // Everything else goes straight on.
    public void glActiveTexture(int a) { gl.glActiveTexture(a); }
    public void glAlphaFunc(int a, float b) { gl.glAlphaFunc(a, b); }
    public void glAlphaFuncx(int a, int b) { gl.glAlphaFuncx(a, b); }
    public void glBindTexture(int a, int b) { gl.glBindTexture(a, b); }
    public void glBlendFunc(int a, int b) { gl.glBlendFunc(a, b); }
    public void glClear(int a) { gl.glClear(a); }
    public void glClearColor(float a, float b, float c, float d) { gl.glClearColor(a, b, c, d); }
    public void glClearColorx(int a, int b, int c, int d) { gl.glClearColorx(a, b, c, d); }
    public void glClearDepthf(float a) { gl.glClearDepthf(a); }
    public void glClearDepthx(int a) { gl.glClearDepthx(a); }
    public void glClearStencil(int a) { gl.glClearStencil(a); }
    public void glClientActiveTexture(int a) { gl.glClientActiveTexture(a); }
    public void glColor4f(float a, float b, float c, float d) { gl.glColor4f(a, b, c, d); }
    public void glColor4x(int a, int b, int c, int d) { gl.glColor4x(a, b, c, d); }
    public void glColorMask(boolean a, boolean b, boolean c, boolean d) { gl.glColorMask(a, b, c, d); }
    public void glColorPointer(int a, int b, int c, Buffer d) { gl.glColorPointer(a, b, c, d); }
    public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) { gl.glCompressedTexImage2D(a, b, c, d, e, f, g, h); }
    public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { gl.glCompressedTexSubImage2D(a, b, c, d, e, f, g, h, i); }
    public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { gl.glCopyTexImage2D(a, b, c, d, e, f, g, h); }
    public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { gl.glCopyTexSubImage2D(a, b, c, d, e, f, g, h); }
    public void glCullFace(int a) { gl.glCullFace(a); }
    public void glDeleteTextures(int a, int[] b, int c) { gl.glDeleteTextures(a, b, c); }
    public void glDeleteTextures(int a, IntBuffer b) { gl.glDeleteTextures(a, b); }
    public void glDepthFunc(int a) { gl.glDepthFunc(a); }
    public void glDepthMask(boolean a) { gl.glDepthMask(a); }
    public void glDepthRangef(float a, float b) { gl.glDepthRangef(a, b); }
    public void glDepthRangex(int a, int b) { gl.glDepthRangex(a, b); }
    public void glDisable(int a) { gl.glDisable(a); }
    public void glDisableClientState(int a) { gl.glDisableClientState(a); }
    public void glDrawArrays(int a, int b, int c) { gl.glDrawArrays(a, b, c); }
    public void glDrawElements(int a, int b, int c, Buffer d) { gl.glDrawElements(a, b, c, d); }
    public void glEnable(int a) { gl.glEnable(a); }
    public void glEnableClientState(int a) { gl.glEnableClientState(a); }
    public void glFinish() { gl.glFinish(); }
    public void glFlush() { gl.glFlush(); }
    public void glFogf(int a, float b) { gl.glFogf(a, b); }
    public void glFogfv(int a, float[] b, int c) { gl.glFogfv(a, b, c); }
    public void glFogfv(int a, FloatBuffer b) { gl.glFogfv(a, b); }
    public void glFogx(int a, int b) { gl.glFogx(a, b); }
    public void glFogxv(int a, int[] b, int c) { gl.glFogxv(a, b, c); }
    public void glFogxv(int a, IntBuffer b) { gl.glFogxv(a, b); }
    public void glFrontFace(int a) { gl.glFrontFace(a); }
    public void glGenTextures(int a, int[] b, int c) { gl.glGenTextures(a, b, c); }
    public void glGenTextures(int a, IntBuffer b) { gl.glGenTextures(a, b); }
    public int glGetError() { return gl.glGetError(); }
    /**
     * Queries go to the driver; no query is answered from the tracked copies, which only getMatrix
     * reads.
     */
    public void glGetIntegerv(int a, int[] b, int c) { gl.glGetIntegerv(a, b, c); }
    public void glGetIntegerv(int a, IntBuffer b) { gl.glGetIntegerv(a, b); }
    public String glGetString(int a) { return gl.glGetString(a); }
    public void glHint(int a, int b) { gl.glHint(a, b); }
    public void glLightModelf(int a, float b) { gl.glLightModelf(a, b); }
    public void glLightModelfv(int a, float[] b, int c) { gl.glLightModelfv(a, b, c); }
    public void glLightModelfv(int a, FloatBuffer b) { gl.glLightModelfv(a, b); }
    public void glLightModelx(int a, int b) { gl.glLightModelx(a, b); }
    public void glLightModelxv(int a, int[] b, int c) { gl.glLightModelxv(a, b, c); }
    public void glLightModelxv(int a, IntBuffer b) { gl.glLightModelxv(a, b); }
    public void glLightf(int a, int b, float c) { gl.glLightf(a, b, c); }
    public void glLightfv(int a, int b, float[] c, int d) { gl.glLightfv(a, b, c, d); }
    public void glLightfv(int a, int b, FloatBuffer c) { gl.glLightfv(a, b, c); }
    public void glLightx(int a, int b, int c) { gl.glLightx(a, b, c); }
    public void glLightxv(int a, int b, int[] c, int d) { gl.glLightxv(a, b, c, d); }
    public void glLightxv(int a, int b, IntBuffer c) { gl.glLightxv(a, b, c); }
    public void glLineWidth(float a) { gl.glLineWidth(a); }
    public void glLineWidthx(int a) { gl.glLineWidthx(a); }
    public void glLogicOp(int a) { gl.glLogicOp(a); }
    public void glMaterialf(int a, int b, float c) { gl.glMaterialf(a, b, c); }
    public void glMaterialfv(int a, int b, float[] c, int d) { gl.glMaterialfv(a, b, c, d); }
    public void glMaterialfv(int a, int b, FloatBuffer c) { gl.glMaterialfv(a, b, c); }
    public void glMaterialx(int a, int b, int c) { gl.glMaterialx(a, b, c); }
    public void glMaterialxv(int a, int b, int[] c, int d) { gl.glMaterialxv(a, b, c, d); }
    public void glMaterialxv(int a, int b, IntBuffer c) { gl.glMaterialxv(a, b, c); }
    public void glMultiTexCoord4f(int a, float b, float c, float d, float e) { gl.glMultiTexCoord4f(a, b, c, d, e); }
    public void glMultiTexCoord4x(int a, int b, int c, int d, int e) { gl.glMultiTexCoord4x(a, b, c, d, e); }
    public void glNormal3f(float a, float b, float c) { gl.glNormal3f(a, b, c); }
    public void glNormal3x(int a, int b, int c) { gl.glNormal3x(a, b, c); }
    public void glNormalPointer(int a, int b, Buffer c) { gl.glNormalPointer(a, b, c); }
    public void glPixelStorei(int a, int b) { gl.glPixelStorei(a, b); }
    public void glPointSize(float a) { gl.glPointSize(a); }
    public void glPointSizex(int a) { gl.glPointSizex(a); }
    public void glPolygonOffset(float a, float b) { gl.glPolygonOffset(a, b); }
    public void glPolygonOffsetx(int a, int b) { gl.glPolygonOffsetx(a, b); }
    public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) { gl.glReadPixels(a, b, c, d, e, f, g); }
    public void glSampleCoverage(float a, boolean b) { gl.glSampleCoverage(a, b); }
    public void glSampleCoveragex(int a, boolean b) { gl.glSampleCoveragex(a, b); }
    public void glScissor(int a, int b, int c, int d) { gl.glScissor(a, b, c, d); }
    public void glShadeModel(int a) { gl.glShadeModel(a); }
    public void glStencilFunc(int a, int b, int c) { gl.glStencilFunc(a, b, c); }
    public void glStencilMask(int a) { gl.glStencilMask(a); }
    public void glStencilOp(int a, int b, int c) { gl.glStencilOp(a, b, c); }
    public void glTexCoordPointer(int a, int b, int c, Buffer d) { gl.glTexCoordPointer(a, b, c, d); }
    public void glTexEnvf(int a, int b, float c) { gl.glTexEnvf(a, b, c); }
    public void glTexEnvfv(int a, int b, float[] c, int d) { gl.glTexEnvfv(a, b, c, d); }
    public void glTexEnvfv(int a, int b, FloatBuffer c) { gl.glTexEnvfv(a, b, c); }
    public void glTexEnvx(int a, int b, int c) { gl.glTexEnvx(a, b, c); }
    public void glTexEnvxv(int a, int b, int[] c, int d) { gl.glTexEnvxv(a, b, c, d); }
    public void glTexEnvxv(int a, int b, IntBuffer c) { gl.glTexEnvxv(a, b, c); }
    public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { gl.glTexImage2D(a, b, c, d, e, f, g, h, i); }
    public void glTexParameterf(int a, int b, float c) { gl.glTexParameterf(a, b, c); }
    public void glTexParameterx(int a, int b, int c) { gl.glTexParameterx(a, b, c); }
    public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { gl.glTexSubImage2D(a, b, c, d, e, f, g, h, i); }
    public void glVertexPointer(int a, int b, int c, Buffer d) { gl.glVertexPointer(a, b, c, d); }
    /**
     * The viewport is forwarded only; the tracked state holds the three matrix stacks and the
     * current mode, nothing else.
     */
    public void glViewport(int a, int b, int c, int d) { gl.glViewport(a, b, c, d); }
}
