package com.brivevo.station.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A route marker over the subway map. It fills the map's parent with the MATRIX scale type and
 * centres its bitmap on map point (posX, posY) as the map's matrix shows it; initPosition places it
 * again after the map moves. The matrix is the map view's own mapMatrix, shared by reference.
 */
public class MoveImageView extends AppCompatImageView {

    private final Matrix mapMatrix;
    private final int posX;
    private final int posY;

    /**
     * parentWidth and parentHeight (the map drawable's size) are not needed to place the marker:
     * the map matrix alone maps its point.
     */
    public MoveImageView(Matrix mapMatrix, int parentWidth, int parentHeight, int posX, int posY, Context context) {
        super(context);
        this.mapMatrix = mapMatrix;
        this.posX = posX;
        this.posY = posY;
    }

    public void initPosition() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float[] point = {posX * density, posY * density};
        mapMatrix.mapPoints(point);

        Matrix matrix = new Matrix();
        matrix.setTranslate(point[0] - drawable.getIntrinsicWidth() / 2f, point[1] - drawable.getIntrinsicHeight() / 2f);
        setImageMatrix(matrix);
    }

    /**
     * First placement, once the marker is laid out in the map's parent.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initPosition();
    }
}
