package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvaria.youqiuti.R;

/**
 * Bottom menu for changing the team badge: a default one, an own picture, a custom-made one, or
 * cancel.
 */
public class ModifierTeamAvator extends PopupWindow {

    public ModifierTeamAvator(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_modifier_team_avator, null);
        view.findViewById(R.id.ll_mta_default).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_mta_already).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_mta_article).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.ll_mta_cancel).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
