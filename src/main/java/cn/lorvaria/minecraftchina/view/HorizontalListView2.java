/*
 * Lays out every adapter item as a child in one row and scrolls by shifting the children by an
 * offset in pixels, kept between 0 and maxOffset. A data change only sets dataChanged and requests
 * a layout. onMeasure then drops all children and creates one view per item with no recycling, so
 * a child's index equals its adapter position. onLayout recomputes maxOffset from the measured
 * widths and places the children at -offset; after that, drags and the Scroller's fling move them
 * through moveTo. Touch events go to the children first, then to a GestureDetector.
 */
package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways (drag or fling). A tap on an item goes to
 * the OnItemClickListener; setSelection scrolls the item to the left edge.
 */
public class HorizontalListView2 extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged;
    /**
     * Pixels the row is scrolled to the left; 0 puts the first item at the left edge.
     */
    private int offset;
    /**
     * Total width of the children minus the view's width, never below 0; recomputed on every
     * layout.
     */
    private int maxOffset;
    /**
     * -1 means no pending selection; any value is applied and cleared at the next layout, once
     * child widths are known.
     */
    private int pendingSelection = -1;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Handled like a change: the children are rebuilt from whatever the adapter now
            // reports.
            onChanged();
        }
    };

    public HorizontalListView2(Context context) {
        this(context, null);
    }

    public HorizontalListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling on touch, so a press halts the row where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once the row scrolls, the parent can no longer take over the gesture, for
                // example a vertical list around it.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and a larger offset.
                moveTo(offset + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling runs on the offset within 0..maxOffset; the velocity is negated
                // because moving the finger left (negative velocity) must increase the offset.
                scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index i is also the adapter position, since every item has
                        // exactly one child.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge.
        offset = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            // Rebuilding here rather than in onLayout lets the new children be measured in this
            // same pass.
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    // Passing true adds the child without requesting another layout from inside
                    // measurement.
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // An exact child height is used as is. Otherwise an unbounded parent gives an
            // unbounded spec, and a bounded parent gives its own height: exact only when the child
            // matches the parent and the parent is exact, at most in all other cases. Widths are
            // unbounded unless fixed, so items keep their natural width.
            int childHeightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : heightMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(heightSize, params.height == LayoutParams.MATCH_PARENT
                    && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width follows the parent's spec; the height is the tallest child's unless the parent
        // sets it exactly.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                heightMode == MeasureSpec.EXACTLY ? heightSize : resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            x += getChildAt(i).getMeasuredWidth();
        }
        // Five 100 px items in a 320 px view give maxOffset 180.
        maxOffset = Math.max(0, x - getWidth());
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            int start = 0;
            // Selecting item 2 among 100 px items sets the offset to 200; the clamp below then
            // lowers it to maxOffset if the row would run past its end.
            for (int i = 0; i < pendingSelection; i++) {
                start += getChildAt(i).getMeasuredWidth();
            }
            offset = start;
        }
        pendingSelection = -1;
        // Clamping here also pulls the row back when items were removed or the view grew wider.
        offset = Math.max(0, Math.min(maxOffset, offset));
        x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void moveTo(int newOffset) {
        newOffset = Math.max(0, Math.min(maxOffset, newOffset));
        // Children are shifted by the difference instead of being laid out again, so a drag needs
        // no measure or layout pass.
        int dx = offset - newOffset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            // Frames keep being requested until the Scroller finishes; each frame moves the row to
            // the fling's current position.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector sees it too, so a drag scrolls the row
        // even when a child handles the press.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }
}
