/*
 * Binds a list of GameBean match records to list rows that show venue, kit, times, fee, rule,
 * teams and head count, and lets a logged-in user join or decline each match. getView inflates a
 * row once and caches its views in a ViewHolder stored as the row's tag. On every call it rewrites
 * all fields and both buttons' look and enabled state, so recycled rows carry nothing over. A
 * button tap posts to ServiceHelper.JoinMatch and stores the action and row in currentDo and
 * currentG. mJoinMatchListener reads those two fields when the reply arrives, updates that
 * GameBean in place and calls notifyDataSetChanged to redraw.
 */
package com.renvaria.youqiuti.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.GameBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.tools.ImageUtil;

import java.util.List;

public class MatchAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The caller's list is stored by reference, not copied; getCount, getItem, getView and the
     * reply listener all index into it, and the listener changes its elements in place.
     */
    private List<GameBean> mMatches;
    private DisplayImageOptions options;

    public MatchAdapter(Context context, List<GameBean> matches) {
        mContext = context;
        mMatches = matches;
        mInflater = LayoutInflater.from(context);
        // new Handler() binds to the looper of the constructing thread, so the adapter must be
        // built on a thread that has one, normally the UI thread.
        options = new DisplayImageOptions.Builder()
                .handler(new Handler())
                .build();
    }

    @Override
    public int getCount() {
        return mMatches.size();
    }

    @Override
    public Object getItem(int i) {
        return mMatches.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes if the list is reordered or
        // shrunk.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // This is a final copy of the position so the anonymous click listeners created below can
        // capture it.
        final int select = i;
        ViewHolder viewHolder;
        // Inflation and view lookup happen only for a new row; a recycled row reuses the holder
        // from its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_listview_match, viewGroup, false);
            viewHolder.mJoin = (RelativeLayout) view.findViewById(R.id.ll_match_signal);
            viewHolder.mLoss = (RelativeLayout) view.findViewById(R.id.ll_match_loss);
            // On a fresh row with an empty user name, both buttons only toast a login prompt.
            // These listeners are set only at inflation, and the user-id branch at the end of
            // getView replaces them whenever an id is present.
            if (AppContext.getInstance()._userName.equals("")) {
                viewHolder.mJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.ToastMessage(mContext, "请先登录后操作！");
                    }
                });
                viewHolder.mLoss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.ToastMessage(mContext, "请先登录后操作！");
                    }
                });
            }
            viewHolder.mMatchAddress = (TextView) view.findViewById(R.id.tv_match_address);
            viewHolder.mMatchCoat = (ImageView) view.findViewById(R.id.iv_match_coat);
            viewHolder.mMatchCoatc = (TextView) view.findViewById(R.id.tv_match_coatc);
            viewHolder.mMatchStartTime = (TextView) view.findViewById(R.id.tv_match_endtime);
            viewHolder.mMatchEndTimeC = (TextView) view.findViewById(R.id.tv_match_endcontent);
            viewHolder.mMatchFeec = (TextView) view.findViewById(R.id.tv_match_feec);
            viewHolder.mMatchOurAvator = (ImageView) view.findViewById(R.id.iv_match_avator_our);
            viewHolder.mMatchOurName = (TextView) view.findViewById(R.id.tv_match_team_name);
            viewHolder.mMatchRule = (TextView) view.findViewById(R.id.tv_match_rule);
            viewHolder.mMatchType = (TextView) view.findViewById(R.id.tv_match_type);
            viewHolder.mMatchYourAvator = (ImageView) view.findViewById(R.id.iv_match_avator_parter);
            viewHolder.mMatchYourName = (TextView) view.findViewById(R.id.tv_match_team_pname);
            viewHolder.mNeedCount = (TextView) view.findViewById(R.id.tv_match_needcount);
            viewHolder.mAlreadyCount = (TextView) view.findViewById(R.id.tv_match_needcountg);
            viewHolder.mRed = (LinearLayout) view.findViewById(R.id.ll_sd_red);
            viewHolder.mGreen = (LinearLayout) view.findViewById(R.id.ll_sd_green);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each bind rewrites every field, so a recycled row shows only this item's data.
        viewHolder.mMatchAddress.setText(mMatches.get(i).address);
        ImageUtil.DisplayImage(mMatches.get(i).coatPath, viewHolder.mMatchCoat);
        viewHolder.mMatchCoatc.setText(mMatches.get(i).coatName);
        viewHolder.mMatchStartTime.setText(mMatches.get(i).startTime);
        viewHolder.mMatchEndTimeC.setText(mMatches.get(i).deadline);
        viewHolder.mMatchFeec.setText(mMatches.get(i).feeType);
        viewHolder.mMatchOurAvator = (ImageView) view.findViewById(R.id.iv_match_avator_our);
        viewHolder.mMatchOurName.setText(mMatches.get(i).masterTeamName);
        viewHolder.mMatchRule.setText(mMatches.get(i).rule);
        viewHolder.mMatchType.setText(mMatches.get(i).typeName);
        viewHolder.mMatchYourAvator = (ImageView) view.findViewById(R.id.iv_match_avator_parter);
        // When type is 1, the partner name comes from parter and the partner avatar is a fixed
        // drawable. Otherwise both avatars load teamAvatar and both name fields show
        // masterTeamName.
        if (mMatches.get(i).type == 1) {
            viewHolder.mMatchYourName.setText(mMatches.get(i).parter);
            ImageUtil.DisplayImage(mMatches.get(i).teamAvatar, viewHolder.mMatchOurAvator);
            viewHolder.mMatchYourAvator.setImageResource(R.drawable.parter_team);
        }else{
            ImageUtil.DisplayImage(mMatches.get(i).teamAvatar, viewHolder.mMatchOurAvator);
            ImageUtil.DisplayImage(mMatches.get(i).teamAvatar, viewHolder.mMatchYourAvator);
            viewHolder.mMatchYourName.setText(mMatches.get(i).masterTeamName);
        }
        // A positive needCount shows the red "still short" panel with the missing count. Zero or
        // below shows the green panel with the sign-up count. Both panels' visibility is set
        // either way so a recycled row can't show both.
        if (mMatches.get(i).needCount > 0) {
            viewHolder.mNeedCount.setText("还缺" + mMatches.get(i).needCount + "人");
            viewHolder.mRed.setVisibility(View.VISIBLE);
            viewHolder.mGreen.setVisibility(View.INVISIBLE);
        } else {
            // alreadyCount is clamped at 0. For example, joinCount 10 with needCount 0 gives 10,
            // and joinCount 10 with needCount -1 (after extra joins) gives 11.
            int alreadyCount = 0;
            if ((mMatches.get(i).joinCount - mMatches.get(i).needCount) > 0) {
                alreadyCount = mMatches.get(i).joinCount - mMatches.get(i).needCount;
            }
            viewHolder.mAlreadyCount.setText("已报" + alreadyCount + "人");
            viewHolder.mRed.setVisibility(View.INVISIBLE);
            viewHolder.mGreen.setVisibility(View.VISIBLE);
        }
        // This chain runs after the count block so it can overwrite the texts set there. isCancel
        // 2 and 1 disable both buttons, and only 0 looks at joinState.
        if (mMatches.get(i).isCancel == 2) {
            // This replaces the deadline text set from the item a few lines above.
            viewHolder.mMatchEndTimeC.setText("报名截止");
            viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_down);
            viewHolder.mJoin.setEnabled(false);
            viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_down);
            viewHolder.mLoss.setEnabled(false);
        } else {
            if (mMatches.get(i).isCancel == 1) {
                // A cancelled match reuses the red panel's text field and forces the red panel
                // visible, overriding the count display.
                viewHolder.mNeedCount.setText("已取消");
                viewHolder.mRed.setVisibility(View.VISIBLE);
                viewHolder.mGreen.setVisibility(View.INVISIBLE);
                viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_down);
                viewHolder.mJoin.setEnabled(false);
                viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_down);
                viewHolder.mLoss.setEnabled(false);
            } else {
                if (mMatches.get(i).isCancel == 0) {
                    // joinState 1 (already joined) leaves only the decline button active.
                    // joinState 2 (declined) leaves only the join button active. Any other value,
                    // such as 0, enables both.
                    if (mMatches.get(i).joinState == 1) {
                        viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_down);
                        viewHolder.mJoin.setEnabled(false);
                        viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_up);
                        viewHolder.mLoss.setEnabled(true);
                    } else if (mMatches.get(i).joinState == 2) {
                        viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_up);
                        viewHolder.mJoin.setEnabled(true);
                        viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_down);
                        viewHolder.mLoss.setEnabled(false);
                    } else {
                        viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_up);
                        viewHolder.mJoin.setEnabled(true);
                        viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_up);
                        viewHolder.mLoss.setEnabled(true);
                    }
                }
            }
        }

        // This check runs last so that, without a user id, it disables both buttons whatever the
        // cancel and join-state logic chose.
        if (AppContext.getInstance()._userId.equals("")) {
            viewHolder.mJoin.setBackgroundResource(R.drawable.match_btnl_down);
            viewHolder.mJoin.setEnabled(false);
            viewHolder.mLoss.setBackgroundResource(R.drawable.match_btnr_down);
            viewHolder.mLoss.setEnabled(false);
        } else {
            // Listeners are re-attached on every bind so they capture this bind's position rather
            // than the one the row was first inflated for.
            viewHolder.mJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        HttpExecuteJson http = new HttpExecuteJson(mContext, mJoinMatchListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();
                        rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                        rps.addBodyParameter("gameId", "" + mMatches.get(select).id);
                        // A status of 1 asks the server to sign the user up for the match.
                        rps.addBodyParameter("status", "1");
                        // The action and row are recorded before posting because the shared reply
                        // listener has no other way to know which item to update. A second tap
                        // before the reply overwrites them.
                        currentDo = 1;
                        currentG = select;
                        http.post(ServiceHelper.JoinMatch, rps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.mLoss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        HttpExecuteJson http = new HttpExecuteJson(mContext, mJoinMatchListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();
                        rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                        rps.addBodyParameter("gameId", "" + mMatches.get(select).id);
                        // A status of 2 tells the server the user will not take part.
                        rps.addBodyParameter("status", "2");
                        currentDo = 2;
                        currentG = select;
                        http.post(ServiceHelper.JoinMatch, rps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return view;
    }

    //当前操作（即请求中的 status）：1 报名，2 不参加
    private int currentDo = 0;
    //当前操作的条目位置
    private int currentG = -1;
    /**
     * A single listener instance serves every row. It acts on whatever currentDo and currentG hold
     * when the reply arrives.
     */
    private HttpExecuteJson.httpReturnJson mJoinMatchListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            try {
                ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // The item changes only when the parsed code equals ServiceHelper.code_sucess. A
                // null parse falls through to the plain failure toast.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    GameBean gb = mMatches.get(currentG);
                    if (currentDo == 1) {
                        // On a successful join, one fewer player is needed; for example, needCount
                        // 3 becomes 2, and joinState 1 then disables the join button on redraw.
                        gb.needCount--;
                        gb.joinState = 1;
                        mMatches.set(currentG, gb);
                        notifyDataSetChanged();
                    } else if (currentDo == 2) {
                        // The slot is given back only if the user had joined. For example, joined
                        // with needCount 2 becomes 3, while declining from state 0 leaves
                        // needCount unchanged.
                        if (gb.joinState == 1) {
                            gb.needCount++;
                        }
                        gb.joinState = 2;
                        mMatches.set(currentG, gb);
                        notifyDataSetChanged();
                    }
                    UIHelper.ToastMessage(mContext, "操作成功");
                } else {
                    UIHelper.ToastMessage(mContext, resultInfo == null ? "操作失败" : "操作失败，" + resultInfo.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(mContext, "操作失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(mContext, "操作失败");
        }
    };

    /**
     * This holds the views looked up once per inflated row, so rebinding skips repeated
     * findViewById calls.
     */
    class ViewHolder {
        private TextView mMatchAddress;
        private ImageView mMatchCoat;
        private TextView mMatchCoatc;
        private TextView mMatchStartTime;
        private TextView mMatchEndTimeC;
        private TextView mMatchFeec;
        private ImageView mMatchOurAvator;
        private TextView mMatchOurName;
        private TextView mMatchRule;
        private TextView mMatchType;
        private ImageView mMatchYourAvator;
        private TextView mMatchYourName;
        private TextView mNeedCount;
        private TextView mAlreadyCount;
        private LinearLayout mRed;
        private LinearLayout mGreen;
        private RelativeLayout mJoin;
        private RelativeLayout mLoss;
    }
}
