// Stand-in for the CounterFab library (not served here): a material FloatingActionButton that
// keeps a count (never below 0) and draws it as a badge at its top-right corner when above 0.
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CounterFab extends FloatingActionButton {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;

    public CounterFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 10 * density;
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCount() {
        return count;
    }

    /**
     * The count is kept at 0 or above as in the CounterFab library, but the badge redraws at once
     * here, while the library animates the change.
     */
    public void setCount(int count) {
        this.count = Math.max(count, 0);
        invalidate();
    }

    public void increase() {
        setCount(count + 1);
    }

    public void decrease() {
        setCount(count - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count > 0) {
            float cx = getWidth() - radius;
            canvas.drawCircle(cx, radius, radius, circlePaint);
            String text = count > 99 ? "99+" : String.valueOf(count);
            canvas.drawText(text, cx, radius - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
