// Stand-in for the SlideUp panel library (not served here): a panel view that is shown or hidden
// (View.VISIBLE / View.GONE), shown when the other view is dragged up, and that reports the slide
// (percent hidden: 0 shown, 100 hidden) and its visibility to its listener.
package com.mancj.slideup;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SlideUp {
    private final View sliderView;
    private final Listener.Events listener;

    SlideUp(View sliderView, Listener.Events listener, State startState, View slideFromOtherView) {
        this.sliderView = sliderView;
        this.listener = listener;
        sliderView.setVisibility(startState == State.SHOWED ? View.VISIBLE : View.GONE);
        if (slideFromOtherView != null) {
            final int slop = ViewConfiguration.get(sliderView.getContext()).getScaledTouchSlop();
            slideFromOtherView.setOnTouchListener(new View.OnTouchListener() {
                private float startY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        startY = event.getRawY();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startY - event.getRawY() > slop) {
                        show();
                    }
                    return true;
                }
            });
        }
    }

    public boolean isVisible() {
        return sliderView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE, 0f);
    }

    public void hide() {
        setVisibility(View.GONE, 100f);
    }

    private void setVisibility(int visibility, float percent) {
        if (sliderView.getVisibility() == visibility) {
            return;
        }
        sliderView.setVisibility(visibility);
        if (listener != null) {
            listener.onSlide(percent);
            listener.onVisibilityChanged(visibility);
        }
    }

    public enum State {
        HIDDEN, SHOWED
    }

    public interface Listener {
        interface Events {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }
}
