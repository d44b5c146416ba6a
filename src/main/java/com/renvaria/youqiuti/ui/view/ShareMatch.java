/*
 * Popup offering WeChat or QQ sharing of a match; the caller's one listener gets taps on both
 * rows, and initInfo fills in which match is shared.
 */
package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.bean.GameBean;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Offers to share a match by WeChat or QQ and shows which match is shared.
 */
public class ShareMatch extends BasePopupWindow {

    public ShareMatch(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_share, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick, R.id.rl_share_wx, R.id.rl_share_qq);
        // popup_share also holds a contact row, which is hidden here so only the two rows passed
        // to the base constructor show.
        getContentView().findViewById(R.id.rl_share_contact).setVisibility(View.GONE);
    }

    /**
     * Writes the home team, start time and address on three lines; a null field prints as "null",
     * and game itself must not be null.
     */
    public void initInfo(GameBean game) {
        ((TextView) getContentView().findViewById(R.id.tv_share_info)).setText(
                game.masterTeamName + "\n" + game.startTime + "\n" + game.address);
    }
}
