package com.renvaria.youqiuti.ui.view.match;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renvaria.youqiuti.R;

/**
 * Match settings: whether team members may share the match, and whether people outside the team
 * may sign up. Each flag (1 ticked, 0 not) starts from the caller's value; the caller flips the
 * icons itself when rl_sm_share or rl_sm_sig is tapped, and saves on tv_sm_over.
 */
public class SetMatch extends PopupWindow {

    public SetMatch(Activity context, View.OnClickListener itemsOnClick, int memberShare, int unmemSig) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_set_match, null);
        ((ImageView) view.findViewById(R.id.iv_sm_share)).setImageResource(
                memberShare == 1 ? R.drawable.match_c_select : R.drawable.match_c_unselect);
        ((ImageView) view.findViewById(R.id.iv_sm_sig)).setImageResource(
                unmemSig == 1 ? R.drawable.match_c_select : R.drawable.match_c_unselect);
        view.findViewById(R.id.rl_sm_share).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.rl_sm_sig).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_sm_over).setOnClickListener(itemsOnClick);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
