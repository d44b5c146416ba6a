package com.renvaria.youqiuti.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup over the host Activity: its layout's item views hand their clicks to the caller's listener,
 * and a touch outside closes it.
 */
public class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(Activity context, int layout, int width, View.OnClickListener itemsOnClick, int... itemIds) {
        super(context);
        View view = LayoutInflater.from(context).inflate(layout, null);
        for (int id : itemIds) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        setContentView(view);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
