package com.renvaria.youqiuti.ui.view.team;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvaria.youqiuti.R;

/**
 * The team creator's menu: edit, set the deputy, remove members, dissolve.
 */
public class MoreTeam extends PopupWindow {

    public MoreTeam(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_team, null);
        view.findViewById(R.id.tv_mtd_edit).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_mtd_second).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_mtd_remove).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_mtd_relax).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
