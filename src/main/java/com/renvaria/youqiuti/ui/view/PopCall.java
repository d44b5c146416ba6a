package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Asks whether to call a phone number. The caller's listener gets ll_rtd_sure or ll_rtd_cancel and
 * reads phone to dial.
 */
public class PopCall extends BasePopupWindow {
    public String phone;

    public PopCall(Activity context, View.OnClickListener itemsOnClick, String message, String phone) {
        super(context, R.layout.popup_confirm, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick, R.id.ll_rtd_cancel, R.id.ll_rtd_sure);
        this.phone = phone;
        ((TextView) getContentView().findViewById(R.id.tv_pop_message)).setText(message);
    }
}
