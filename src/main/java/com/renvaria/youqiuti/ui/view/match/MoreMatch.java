package com.renvaria.youqiuti.ui.view.match;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * The match's "more" menu: settings, share and cancel for the organiser, or share only for a
 * member of a match that may be shared.
 */
public class MoreMatch extends BasePopupWindow {

    public MoreMatch(Activity context, View.OnClickListener itemsOnClick, boolean shareOnly) {
        super(context, R.layout.popup_more_match, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick,
                R.id.tv_mm_set, R.id.tv_mm_share, R.id.tv_mm_cancel);
        if (shareOnly) {
            getContentView().findViewById(R.id.tv_mm_set).setVisibility(View.GONE);
            getContentView().findViewById(R.id.tv_mm_cancel).setVisibility(View.GONE);
        }
    }
}
