package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Bottom menu for changing the team badge: a default one, an own picture, a custom-made one, or
 * cancel.
 */
public class ModifierTeamAvator extends BasePopupWindow {

    public ModifierTeamAvator(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_modifier_team_avator, ViewGroup.LayoutParams.MATCH_PARENT, itemsOnClick,
                R.id.ll_mta_default, R.id.ll_mta_already, R.id.ll_mta_article, R.id.ll_mta_cancel);
    }
}
