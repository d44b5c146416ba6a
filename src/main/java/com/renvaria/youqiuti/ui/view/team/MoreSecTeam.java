/*
 * Team menu popup for the deputy, showing only the edit entry; it shares the tv_mtd_edit id with
 * MoreTeam, so one listener can serve both menus.
 */
package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * The deputy's team menu: edit only.
 */
public class MoreSecTeam extends BasePopupWindow {

    public MoreSecTeam(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_more_sec_team, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick,
                R.id.tv_mtd_edit);
    }
}
