/*
 * Times frames in windows of at least 1.1 seconds. beginFrame stamps the start, and endFrame adds
 * the elapsed time and counts the frame. Once the window has run 1.1 seconds, both totals reset.
 */
package com.pribenia.mergemonster;

import com.ui.InputDispatcher;

public class FpsCounter {
    private final InputDispatcher owner;
    private long windowStartNanos;
    private long frameStartNanos;
    private int accumulatedNanos;
    private int frameCount;

    public FpsCounter(InputDispatcher owner) {
        this.owner = owner;
    }

    public void beginFrame() {
        frameStartNanos = System.nanoTime();
    }

    public void endFrame() {
        long currentTime = System.nanoTime();
        // The long difference is narrowed to int by the compound assignment. That fits because the
        // window resets well before about 2.1 seconds accumulate.
        accumulatedNanos += currentTime - frameStartNanos;
        ++frameCount;
        long duration = currentTime - windowStartNanos;
        if (duration >= 1_100_000_000L) { // 至少经历 1.1 秒以上
            windowStartNanos = currentTime;
            accumulatedNanos = 0;
            frameCount = 0;
        }
    }
}
