/*
 * Confirm popup for dissolving a team, built like RelaxMatch on the shared popup_confirm layout
 * with only the message text different; the caller's listener receives taps on both buttons.
 */
package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Asks to confirm dissolving the team: ll_rtd_sure or ll_rtd_cancel.
 */
public class RelaxTeam extends BasePopupWindow {

    public RelaxTeam(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_confirm, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick, R.id.ll_rtd_cancel, R.id.ll_rtd_sure);
        ((TextView) getContentView().findViewById(R.id.tv_pop_message)).setText("确定要解散球队吗？");
    }
}
