package com.renvaria.youqiuti.ui.view.match;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvaria.youqiuti.R;

/**
 * Asks to confirm cancelling the match: ll_rtd_sure or ll_rtd_cancel.
 */
public class RelaxMatch extends PopupWindow {

    public RelaxMatch(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_confirm, null);
        ((TextView) view.findViewById(R.id.tv_pop_message)).setText("确定要取消这场比赛吗？");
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
