package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Bottom menu to take a photo or pick one from the gallery. The caller's listener gets
 * btn_take_photo and btn_pick_photo; cancel only closes the menu.
 */
public class SelectPicWindow extends BasePopupWindow {

    public SelectPicWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_select_pic, ViewGroup.LayoutParams.MATCH_PARENT, itemsOnClick, R.id.btn_take_photo, R.id.btn_pick_photo);
        getContentView().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
