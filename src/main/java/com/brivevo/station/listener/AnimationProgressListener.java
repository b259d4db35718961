/*
 * Callback contract that reports each change in animation progress and the end of the animation.
 */
package com.brivevo.station.listener;

public interface AnimationProgressListener {
    public void onProgressChange(int progressChange);
    public void onProgressEnd();
}
