/*
 * Runs two independent loading states on a ListView. Pull-to-refresh lives in onTouchEvent: while
 * the list is at its top, a downward drag sets the height of the header content. Releasing past
 * refreshHeight sets refreshing, re-enables paging and calls onDropDown, and refreshing blocks new
 * pulls until onDropDownComplete. Paging lives in the footer's click handler, which sets
 * loadingMore and calls the bottom listener; further clicks are ignored until onBottomComplete.
 * The footer text is always chosen from hasMore and loadingMore together.
 */
package cn.lorvaria.minecraftchina.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header (drag the top of the list down and let go to refresh) and
 * a bottom "more" button that asks for the next page. The owner answers with
 * onDropDownComplete and onBottomComplete; setHasMore(false) turns the button into an "all
 * loaded" note until the next pull-down refresh. setDropDownStyle / setOnBottomStyle add or
 * remove the header / the footer.
 */
public class DropDownListView extends ListView {

    public interface OnDropDownListener {
        void onDropDown();
    }

    private static final String HEADER_PULL = "下拉可以刷新";
    private static final String HEADER_RELEASE = "松开可以刷新";
    private static final String HEADER_LOADING = "正在加载...";
    private static final String FOOTER_MORE = "更多";
    private static final String FOOTER_LOADING = "正在加载...";
    private static final String FOOTER_NO_MORE = "已全部加载";

    /**
     * The outer frame stays in the list as the header view, and only headerContent inside it is
     * resized, so a pull changes the header height without re-adding views.
     */
    private final FrameLayout header;
    private final LinearLayout headerContent;
    private final TextView headerText;
    private final TextView headerSecondText;
    private final Button footer;
    /**
     * Pull height that arms a refresh (60 dp in pixels); the header also keeps this height while
     * loading.
     */
    private final int refreshHeight;

    private OnDropDownListener onDropDownListener;
    private OnClickListener onBottomListener;
    private boolean dropDownStyle = true;
    private boolean onBottomStyle = true;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * True while a downward pull is showing; it decides whether lifting the finger is consumed
     * here or passed on to the list.
     */
    private boolean pulling;
    private float downY;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        header = new FrameLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setText(HEADER_PULL);
        headerText.setTextColor(Color.DKGRAY);
        headerSecondText = new TextView(context);
        headerSecondText.setTextColor(Color.GRAY);
        headerSecondText.setVisibility(View.GONE);
        headerContent.addView(headerText);
        headerContent.addView(headerSecondText);
        // Starts at height 0 and GONE, so the header takes no space until it is pulled.
        header.addView(headerContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        headerContent.setVisibility(View.GONE);
        // Added as not selectable, so the header never acts as a clickable row.
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);

        footer = new Button(context);
        footer.setText(FOOTER_MORE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a page is loading or when everything is loaded, so the
                // owner gets one request per page.
                if (loadingMore || !hasMore) {
                    return;
                }
                loadingMore = true;
                footer.setText(FOOTER_LOADING);
                if (onBottomListener != null) {
                    onBottomListener.onClick(v);
                }
            }
        });
        addFooterView(footer, null, false);
    }

    public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
        this.onDropDownListener = onDropDownListener;
    }

    public void setOnBottomListener(OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // While a page is loading, the footer keeps its loading text; onBottomComplete later picks
        // the text from the new hasMore.
        if (!loadingMore) {
            footer.setText(hasMore ? FOOTER_MORE : FOOTER_NO_MORE);
        }
    }

    /** Ends the refresh: hides the header and shows secondText under it next time. */
    public void onDropDownComplete(CharSequence secondText) {
        refreshing = false;
        headerText.setText(HEADER_PULL);
        // A null text keeps the previous second line unchanged.
        if (secondText != null) {
            headerSecondText.setText(secondText);
            headerSecondText.setVisibility(View.VISIBLE);
        }
        setHeaderHeight(0);
    }

    /** Ends the loading of a page: the button asks for more again, or says all is loaded. */
    public void onBottomComplete() {
        loadingMore = false;
        footer.setText(hasMore ? FOOTER_MORE : FOOTER_NO_MORE);
    }

    public void setDropDownStyle(boolean dropDownStyle) {
        // Returning early when nothing changes keeps the header or footer from being added twice.
        if (this.dropDownStyle == dropDownStyle) {
            return;
        }
        this.dropDownStyle = dropDownStyle;
        if (dropDownStyle) {
            addHeaderView(header, null, false);
        } else {
            // Clears any refresh in progress and collapses the header before the header leaves the
            // list.
            refreshing = false;
            setHeaderHeight(0);
            removeHeaderView(header);
        }
    }

    public void setOnBottomStyle(boolean onBottomStyle) {
        if (this.onBottomStyle == onBottomStyle) {
            return;
        }
        this.onBottomStyle = onBottomStyle;
        if (onBottomStyle) {
            addFooterView(footer, null, false);
        } else {
            removeFooterView(footer);
        }
    }

    /**
     * GONE at height 0 so the empty header takes no space; requestLayout applies the new height.
     */
    private void setHeaderHeight(int height) {
        headerContent.getLayoutParams().height = height;
        headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        headerContent.requestLayout();
    }

    private boolean atTop() {
        // At top means the first item (the header) is visible and its top is not above the top
        // padding; an empty list also counts as at top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pull isn't possible, the press point follows the finger, so a pull that
                // begins after scrolling back to the top is measured from where the top was
                // reached, not from the original press.
                if (!dropDownStyle || refreshing || !atTop()) {
                    downY = ev.getY();
                    break;
                }
                // Half the drag distance gives resistance: dragging 150 px shows a 75 px header,
                // and at density 2 (refreshHeight 120 px) arming takes a 240 px drag.
                int height = (int) ((ev.getY() - downY) / 2);
                if (height > 0) {
                    pulling = true;
                    setHeaderHeight(height);
                    headerText.setText(height >= refreshHeight ? HEADER_RELEASE : HEADER_PULL);
                    // Consumed so the list does not also scroll while the header grows.
                    return true;
                }
                // Dragging back above the press point collapses the header and hands the motion
                // back to the list.
                if (pulling) {
                    pulling = false;
                    setHeaderHeight(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a real release past refreshHeight starts a refresh; a cancel collapses
                    // the header even if the pull was armed.
                    if (headerContent.getLayoutParams().height >= refreshHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        // A refresh reloads from the start, so paging is enabled again and the
                        // footer text resets, unless a page is loading.
                        setHasMore(true);
                        headerText.setText(HEADER_LOADING);
                        // The header snaps to exactly refreshHeight while loading, however far the
                        // pull went.
                        setHeaderHeight(refreshHeight);
                        if (onDropDownListener != null) {
                            onDropDownListener.onDropDown();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list only saw the press: cancel it, so letting go is not a row click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
