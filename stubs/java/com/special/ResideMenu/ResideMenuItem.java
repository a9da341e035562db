/*
 * Stands in for ResideMenu's (com.special.ResideMenu) ResideMenuItem: one row of the side menu,
 * showing its title.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class ResideMenuItem extends TextView {

    public ResideMenuItem(Context context, String title) {
        super(context);
        setText(title);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
