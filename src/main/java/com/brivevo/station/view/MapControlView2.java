package com.brivevo.station.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * MapActivity's station floor map: the same pan and pinch zoom as MapControlView, starting with the
 * whole image fitted into the view.
 */
public class MapControlView2 extends MapControlView {

    public MapControlView2(Context context) {
        super(context);
    }

    public MapControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable != null && w > 0 && h > 0) {
            RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mapMatrix.setRectToRect(image, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            update();
        }
    }
}
