package com.renvaria.youqiuti.ui.view.match;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.common.BasePopupWindow;

/**
 * Match settings: whether team members may share the match, and whether people outside the team
 * may sign up. Each flag (1 ticked, 0 not) starts from the caller's value; the caller flips the
 * icons itself when rl_sm_share or rl_sm_sig is tapped, and saves on tv_sm_over.
 */
public class SetMatch extends BasePopupWindow {

    public SetMatch(Activity context, View.OnClickListener itemsOnClick, int memberShare, int unmemSig) {
        super(context, R.layout.popup_set_match, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick,
                R.id.rl_sm_share, R.id.rl_sm_sig, R.id.tv_sm_over);
        ((ImageView) getContentView().findViewById(R.id.iv_sm_share)).setImageResource(
                memberShare == 1 ? R.drawable.match_c_select : R.drawable.match_c_unselect);
        ((ImageView) getContentView().findViewById(R.id.iv_sm_sig)).setImageResource(
                unmemSig == 1 ? R.drawable.match_c_select : R.drawable.match_c_unselect);
    }
}
