package com.renvaria.youqiuti.ui.view.match;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvaria.youqiuti.R;

/**
 * The match's "more" menu: settings, share and cancel for the organiser, or share only for a
 * member of a match that may be shared.
 */
public class MoreMatch extends PopupWindow {

    public MoreMatch(Activity context, View.OnClickListener itemsOnClick, boolean shareOnly) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_more_match, null);
        View set = view.findViewById(R.id.tv_mm_set);
        View cancel = view.findViewById(R.id.tv_mm_cancel);
        set.setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_mm_share).setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(itemsOnClick);
        if (shareOnly) {
            set.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
        }

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
