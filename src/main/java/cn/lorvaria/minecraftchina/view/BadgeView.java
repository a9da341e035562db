/*
 * Positions a TextView badge by hand. The badge is added to the ViewOverlay of the target's
 * parent, so that parent never measures or lays it out. place() measures the badge with no limits
 * and calls layout() with bounds taken from the target's edges. place runs after show, after a
 * text, size or position change, and whenever the target is laid out again; until show has added
 * the badge, place does nothing.
 */
package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small rounded label (a count, a "new" mark) drawn over a corner of a target view, once
 * show() is called. It is drawn in the overlay of the target's parent, so the layout is left
 * as it is.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final View target;
    private int badgePosition = POSITION_TOP_RIGHT;
    private final GradientDrawable background = new GradientDrawable();
    private boolean shown;

    /**
     * Sizes are given in dp and scaled by density: at density 2 the side padding is 10 px and the
     * corner radius 16 px, giving a red pill shape.
     */
    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        background.setCornerRadius(8 * density);
        background.setColor(Color.RED);
        setBackground(background);
        // The target's edges are in its parent's coordinates, the same space as the overlay, so
        // re-placing on every target layout keeps the badge on its corner after the target moves
        // or resizes.
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        place();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        // shown keeps the badge from being added to the overlay twice; if the target has no
        // ViewGroup parent yet, nothing is added, place() returns early and the badge does not
        // appear.
        if (!shown && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            // A group with no background skips draw() under software drawing, and its overlay with it.
            ((ViewGroup) target.getParent()).setWillNotDraw(false);
            shown = true;
        }
        setVisibility(View.VISIBLE);
        place();
    }

    /**
     * Overridden so that a new count re-measures and re-places the badge, which the overlay does
     * not do by itself.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        place();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        place();
    }

    private void place() {
        if (!shown) {
            return;
        }
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = getMeasuredHeight();
        // The width is never less than the height, so one character gives a round badge instead of
        // a narrow oval: measured 14x20 becomes 20x20.
        int w = Math.max(getMeasuredWidth(), h);
        int left;
        int top;
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                left = target.getLeft();
                top = target.getTop();
                break;
            case POSITION_BOTTOM_LEFT:
                left = target.getLeft();
                top = target.getBottom() - h;
                break;
            case POSITION_BOTTOM_RIGHT:
                left = target.getRight() - w;
                top = target.getBottom() - h;
                break;
            case POSITION_CENTER:
                left = (target.getLeft() + target.getRight() - w) / 2;
                top = (target.getTop() + target.getBottom() - h) / 2;
                break;
            // Any position value not listed falls through to here and puts the badge at the top
            // right.
            default:
                left = target.getRight() - w;
                top = target.getTop();
                break;
        }
        layout(left, top, left + w, top + h);
        invalidate();
    }
}
