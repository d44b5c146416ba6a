package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvaria.youqiuti.R;

/**
 * Asks whether to call a phone number. The caller's listener gets ll_rtd_sure or ll_rtd_cancel and
 * reads phone to dial.
 */
public class PopCall extends PopupWindow {
    public String phone;

    public PopCall(Activity context, View.OnClickListener itemsOnClick, String message, String phone) {
        super(context);
        this.phone = phone;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_confirm, null);
        ((TextView) view.findViewById(R.id.tv_pop_message)).setText(message);
        view.findViewById(R.id.ll_rtd_cancel).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_rtd_sure).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
