package com.brivevo.station.icon;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Projects model-view points to window coordinates, like GLU.gluProject, with the matrices last
 * read from the MatrixTrackingGL. Window y grows upward from the bottom of the view.
 */
public class Projector {

    private final float[] modelView = new float[16];
    private final float[] projection = new float[16];
    private final float[] mvp = new float[16];
    private int viewX, viewY, viewWidth, viewHeight;

    public Projector() {
        Matrix.setIdentityM(modelView, 0);
        Matrix.setIdentityM(projection, 0);
    }

    public void setCurrentView(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public void getCurrentModelView(GL10 gl) {
        getMatrix(gl, GL10.GL_MODELVIEW, modelView);
    }

    public void getCurrentProjection(GL10 gl) {
        getMatrix(gl, GL10.GL_PROJECTION, projection);
    }

    /**
     * Reads obj[objOffset..+3] (x, y, z, w) and writes window x, y and depth (0..1) to
     * win[winOffset..+2]; win[winOffset + 3] receives the clip w. The two ranges must not overlap.
     */
    public void project(float[] obj, int objOffset, float[] win, int winOffset) {
        Matrix.multiplyMM(mvp, 0, projection, 0, modelView, 0);
        Matrix.multiplyMV(win, winOffset, mvp, 0, obj, objOffset);

        float w = win[winOffset + 3];
        win[winOffset] = viewX + viewWidth * (win[winOffset] / w + 1) / 2;
        win[winOffset + 1] = viewY + viewHeight * (win[winOffset + 1] / w + 1) / 2;
        win[winOffset + 2] = (win[winOffset + 2] / w + 1) / 2;
    }

    /**
     * Only a MatrixTrackingGL knows its matrices; with any other GL the stored matrix is kept.
     */
    private void getMatrix(GL10 gl, int mode, float[] m) {
        if (gl instanceof MatrixTrackingGL) {
            ((MatrixTrackingGL) gl).getMatrix(mode, m);
        }
    }
}
