/*
 * Wraps ViewPager touch handling. On each press it asks the parent chain not to intercept the
 * gesture. On release it checks the distance from the press point against the system touch slop to
 * detect a tap. Every event is still passed on to ViewPager, so swiping works as before.
 */
package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside another scrolling view: it keeps its own swipes from the parent and
 * reports a tap (a touch that does not move) to its OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    private float downX, downY;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // ViewGroup clears this request when a new gesture starts, so it has to be renewed
                // on every ACTION_DOWN.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Both axes must stay under the slop: with a slop of 16 px, a release 10 px right
                // and 20 px down is not a tap.
                if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
                        && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
