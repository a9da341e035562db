/*
 * Stands in for the Umeng analytics page calls under their obfuscated name (com.umeng.a.f, not
 * in analytics 6.0.1): each passes straight to MobclickAgent.
 *   a(String) onPageStart, b(String) onPageEnd, a(Context) onPause, b(Context) onResume
 */
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class f {

    private f() {
    }

    public static void a(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void b(String page) {
        MobclickAgent.onPageEnd(page);
    }

    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }
}
