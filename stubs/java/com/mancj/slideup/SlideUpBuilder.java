// Stand-in for the SlideUp panel library (not served here): builds a SlideUp for a panel view.
package com.mancj.slideup;

import android.view.View;

public class SlideUpBuilder {
    private final View sliderView;
    private SlideUp.Listener.Events listener;
    private SlideUp.State startState = SlideUp.State.HIDDEN;
    private View slideFromOtherView;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener.Events listener) {
        this.listener = listener;
        return this;
    }

    // The stand-in does not animate, so the edge the panel slides from is not used.
    public SlideUpBuilder withStartGravity(int gravity) {
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State startState) {
        this.startState = startState;
        return this;
    }

    public SlideUpBuilder withSlideFromOtherView(View view) {
        slideFromOtherView = view;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(sliderView, listener, startState, slideFromOtherView);
    }
}
