package com.brivevo.station.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

import com.brivevo.station.activity.StationActivity;
import com.brivevo.station.listener.OnTouchMapListener;
import com.brivevo.station.utils.Const;

/**
 * The subway map: one finger pans, two fingers pinch to zoom. The image is drawn through
 * mapMatrix, which maps drawable coordinates to view coordinates; a station at map point
 * (mapX, mapY) sits at drawable point (mapX, mapY) in dp, i.e. times the screen density. Route
 * markers share mapMatrix by reference, so it is only ever changed in place.
 */
public class MapControlView extends AppCompatImageView {

    /**
     * The map's current matrix.
     */
    public Matrix mapMatrix = new Matrix();
    /**
     * mapMatrix as it was when the current gesture began.
     */
    private final Matrix savedMatrix = new Matrix();
    private int mode = Const.NONE;
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDistance;
    /**
     * False until the finger has moved beyond the touch slop, so a release before that is a tap.
     */
    private boolean moved;
    private final int touchSlop;
    private OnTouchMapListener onTouchMapListener;
    /**
     * A drawable point to centre once the view has a size; null when none is waiting.
     */
    private PointF pendingCentre;

    public MapControlView(Context context) {
        this(context, null);
    }

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Called after every change of the map matrix.
     */
    public void setOnTouchMapListener(OnTouchMapListener listener) {
        onTouchMapListener = listener;
    }

    /**
     * Resets the zoom and centres drawable point (x, y) in the view.
     */
    public void initPosition(int x, int y) {
        mapMatrix.reset();
        centre(x, y);
    }

    /**
     * Centres the station at map point (mapX, mapY) in a view of viewWidth x viewHeight, keeping
     * the zoom. A view not laid out yet (size 0) is centred when it gets its size.
     */
    public void setStationPosition(int viewWidth, int viewHeight, int mapX, int mapY) {
        float density = getResources().getDisplayMetrics().density;
        if (viewWidth == 0 || viewHeight == 0) {
            pendingCentre = new PointF(mapX * density, mapY * density);
            return;
        }
        centre(mapX * density, mapY * density, viewWidth, viewHeight);
    }

    private void centre(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingCentre = new PointF(x, y);
            return;
        }
        centre(x, y, getWidth(), getHeight());
    }

    private void centre(float x, float y, int viewWidth, int viewHeight) {
        float[] point = {x, y};
        mapMatrix.mapPoints(point);
        mapMatrix.postTranslate(viewWidth / 2f - point[0], viewHeight / 2f - point[1]);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingCentre != null && w > 0 && h > 0) {
            PointF point = pendingCentre;
            pendingCentre = null;
            centre(point.x, point.y, w, h);
        }
    }

    /**
     * Shows mapMatrix and tells the listener.
     */
    protected void update() {
        setImageMatrix(mapMatrix);
        if (onTouchMapListener != null) {
            onTouchMapListener.onTouchMap();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(mapMatrix);
                start.set(event.getX(), event.getY());
                mode = Const.DRAG;
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = spacing(event);
                if (oldDistance > 10f) {
                    savedMatrix.set(mapMatrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = Const.ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == Const.DRAG) {
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        break;
                    }
                    moved = true;
                    mapMatrix.set(savedMatrix);
                    mapMatrix.postTranslate(dx, dy);
                    update();
                } else if (mode == Const.ZOOM && event.getPointerCount() > 1) {
                    float distance = spacing(event);
                    if (distance > 10f) {
                        float scale = distance / oldDistance;
                        mapMatrix.set(savedMatrix);
                        mapMatrix.postScale(scale, scale, mid.x, mid.y);
                        update();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == Const.DRAG && !moved) {
                    tap(event.getX(), event.getY());
                }
                mode = Const.NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = Const.NONE;
                break;
        }
        return true;
    }

    /**
     * On the station map a tap asks StationActivity for the station under (x, y), which opens its
     * menu; the current matrix and zoom turn station points into view points.
     */
    private void tap(float x, float y) {
        if (getContext() instanceof StationActivity) {
            float[] values = new float[9];
            mapMatrix.getValues(values);
            ((StationActivity) getContext()).getStationPosition(x, y, mapMatrix, values[Matrix.MSCALE_X]);
        }
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
