/*
 * Drives a ViewPager carousel with one Runnable posted on the view's own message queue.
 * startAutoScroll sets the flag, and schedule posts scrollTask after interval ms. Each run turns
 * one page and then reposts itself, so the chain goes on until autoScroll is cleared or the
 * callback is removed. Touch handling clears and restores the flag around a press, and attaching
 * or detaching from the window resumes or drops the pending task.
 */
package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every interval while auto scroll is on, back to the
 * first after the last. With stopScrollWhenTouch, a touch pauses it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Delay in milliseconds between turns; while running, a new value takes effect at once because
     * setInterval reschedules.
     */
    private long interval = 1500;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll;
    /**
     * Set only when a press paused a running carousel, so lifting the finger restarts only what
     * the touch paused, never a carousel the caller stopped.
     */
    private boolean stoppedByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Past the last page the carousel jumps back without animation: with 3 pages, item
                // 2 goes to 0 at once instead of sliding back across page 1.
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    setCurrentItem(0, false);
                } else {
                    setCurrentItem(next, true);
                }
            }
            // Rescheduling even when there is no adapter or only one page keeps the chain alive,
            // so pages added later start turning.
            schedule();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        schedule();
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (autoScroll) {
            schedule();
        }
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    private void schedule() {
        // Removing first leaves at most one pending task, so repeated starts or interval changes
        // don't stack timers and speed up the carousel.
        removeCallbacks(scrollTask);
        if (autoScroll) {
            postDelayed(scrollTask, interval);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending task is dropped while detached, but autoScroll stays set, so
        // onAttachedToWindow resumes the chain.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
