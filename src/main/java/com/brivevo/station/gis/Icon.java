package com.brivevo.station.gis;

import lombok.Getter;
import lombok.Setter;

/**
 * A POI icon drawn by GisView. position is in model space; positionM (mX, mY, mZ) is the same point
 * in view space for the current frame. The icon's image is the drawable res, or the asset
 * icon/texPath when bTex is set; tex is its loaded texture and width / height its size in pixels.
 * minX..maxY is the on-screen hit box from the last draw, in touch coordinates.
 */
@Getter
@Setter
public class Icon {
    private String name;
    private float[] position;
    private float[] positionM;
    private float mX, mY, mZ;
    private int res;
    private String texPath;
    private boolean bTex;
    private int tex;
    private int width, height;
    private int minX, maxX, minY, maxY;
    private boolean bView;

    /**
     * Also sets mX, mY and mZ from p.
     */
    public void setPositionM(float[] p) {
        positionM = p;
        mX = p[0];
        mY = p[1];
        mZ = p[2];
    }

    public float getmX() {
        return mX;
    }

    public float getmY() {
        return mY;
    }

    public float getmZ() {
        return mZ;
    }

    public boolean isbTex() {
        return bTex;
    }

    public void setbTex(boolean bTex) {
        this.bTex = bTex;
    }

    public boolean isbView() {
        return bView;
    }

    public void setbView(boolean bView) {
        this.bView = bView;
    }
}
