/*
 * Team menu popup for the creator with four entries handed to BasePopupWindow; its edit id
 * tv_mtd_edit is the same one MoreSecTeam uses.
 */
package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * The team creator's menu: edit, set the deputy, remove members, dissolve.
 */
public class MoreTeam extends BasePopupWindow {

    public MoreTeam(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_more_team, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick,
                R.id.tv_mtd_edit, R.id.tv_mtd_second, R.id.tv_mtd_remove, R.id.tv_mtd_relax);
    }
}
