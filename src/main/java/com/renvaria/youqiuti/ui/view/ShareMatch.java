package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.bean.GameBean;

/**
 * Offers to share a match by WeChat or QQ and shows which match is shared.
 */
public class ShareMatch extends PopupWindow {
    private TextView mInfo;

    public ShareMatch(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        mInfo = (TextView) view.findViewById(R.id.tv_share_info);
        view.findViewById(R.id.rl_share_wx).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.rl_share_qq).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.rl_share_contact).setVisibility(View.GONE);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void initInfo(GameBean game) {
        mInfo.setText(game.masterTeamName + "\n" + game.startTime + "\n" + game.address);
    }
}
