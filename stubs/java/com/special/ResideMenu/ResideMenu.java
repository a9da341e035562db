/*
 * Stands in for ResideMenu (com.special.ResideMenu, an obfuscated build): a plain side menu.
 * a(Activity) puts the activity's content inside this view, with the menu panel behind it on
 * the left; d() slides the content aside to show the menu, b() slides it back. Touches reach
 * the content through dispatchTouchEvent as usual.
 *   a()          gives the menu its plain dark background
 *   a(Activity)  attaches the menu and registers the static receiver a on the activity: it
 *                closes the menu when the system asks windows to close (home key, recents)
 *   a(p)         sets the open/close listener
 *   c()          shrinks the content a little while the menu is open
 *   e()          closes the open menu when the content is tapped
 *   addMenuItem  adds a row to the menu panel
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {

    public static BroadcastReceiver a;

    private final LinearLayout menuLayout;
    private View content;
    private p listener;
    private boolean opened;
    private boolean scaleContent;
    private boolean closeOnContentTap;

    public ResideMenu(Context context) {
        super(context);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setVisibility(View.INVISIBLE);
        addView(menuLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void a() {
        setBackgroundColor(Color.rgb(0x2b, 0x2b, 0x2b));
    }

    public void a(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        a = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                b();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(a, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(a, filter);
        }
    }

    public void a(p listener) {
        this.listener = listener;
    }

    public void c() {
        scaleContent = true;
    }

    public void e() {
        closeOnContentTap = true;
    }

    public void addMenuItem(ResideMenuItem item) {
        menuLayout.addView(item);
    }

    /** Opens the menu. */
    public void d() {
        if (opened || content == null) {
            return;
        }
        opened = true;
        menuLayout.setVisibility(View.VISIBLE);
        float scale = scaleContent ? 0.8f : 1f;
        content.animate().translationX(getWidth() * 0.6f).scaleX(scale).scaleY(scale).setDuration(250).start();
        if (listener != null) {
            listener.a();
        }
    }

    /** Closes the menu. */
    public void b() {
        if (!opened) {
            return;
        }
        opened = false;
        content.animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
        if (listener != null) {
            listener.b();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (opened && closeOnContentTap && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() >= content.getX()) {
            b();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return opened || super.onTouchEvent(event);
    }
}
