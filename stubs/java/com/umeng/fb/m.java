/*
 * Stands in for the Umeng feedback SDK's agent (com.umeng.fb, obfuscated as m): a() gives the
 * app's one feedback conversation.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.a.a_2;

public class m {

    private final Context context;

    public m(Context context) {
        this.context = context.getApplicationContext();
    }

    public a_2 a() {
        return a_2.get(context);
    }
}
