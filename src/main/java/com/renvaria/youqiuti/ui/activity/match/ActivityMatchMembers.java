/*
 * Shows who has signed up for one game, split into three avatar grids with a count above each, and
 * lets the team manage that game from a drop-down menu. onCreate reads the GameBean from the
 * launching Intent, builds the title bar menu from the game's role and cancel fields, and
 * InitialView wires the grids before GetSigDatas loads the member lists from the network or from
 * the ACache copy. Loaded JSON goes through DoJson into the lists lUns, lJoins and lHols, and
 * setGridView binds them to adapters. Menu popups share the fields moreMatch, setMatch,
 * shareMatch, relaxMatch and call, so each click listener dismisses the popup that the previous
 * step created.
 */
package com.renvaria.youqiuti.ui.activity.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.GameBean;
import com.renvaria.youqiuti.bean.JoinMemerBean;
import com.renvaria.youqiuti.bean.MatchMember;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ACache;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.NetUtil;
import com.renvaria.youqiuti.ui.view.MyGridView;
import com.renvaria.youqiuti.ui.view.PopCall;
import com.renvaria.youqiuti.ui.view.ShareMatch;
import com.renvaria.youqiuti.ui.view.match.MoreMatch;
import com.renvaria.youqiuti.ui.view.match.RelaxMatch;
import com.renvaria.youqiuti.ui.view.match.SetMatch;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every popup's listener is a field of this activity, and the popup objects are stored in fields
 * so those listeners can dismiss them.
 */
public class ActivityMatchMembers extends Activity {
    private TextView txtTitle, txtThree;
    private ImageView ivBack;

    /**
     * The three grids, adapters, count labels and lists line up by prefix: Un for unJoin, Join for
     * join and Hol for holiday entries of MatchMember.
     */
    private MyGridView mUn, mJoin, mHol;
    private TeamMemberAdapter mUnAdapter, mJoinAdapter, mHolAdapter;
    private TextView mUnc, mJoinc, mHolc;
    private List<JoinMemerBean> lUns = new ArrayList<>();
    private List<JoinMemerBean> lJoins = new ArrayList<>();
    private List<JoinMemerBean> lHols = new ArrayList<>();
    /**
     * Holds the last successful member response per game, keyed by "GetSigDatas" plus the game id,
     * so the screen can still fill in when there is no network.
     */
    ACache aCache;

    /**
     * Stays null if the Intent has no "game" extra; initTitle then hides the menu button, but
     * GetSigDatas and the settings and cancel requests still read game.id.
     */
    private GameBean game = null;
    MoreMatch moreMatch;
    ShareMatch shareMatch;
    RelaxMatch relaxMatch;
    SetMatch setMatch;
    PopCall call;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_members);
        AppContext.getInstance().initSystemBar(this);

        // The cache must exist before InitialView runs, because InitialView calls GetSigDatas,
        // which reads or writes it.
        aCache = ACache.get(this, "ytouqiuti");

        game = (GameBean) getIntent().getSerializableExtra("game");
        if (game != null) {
            // These two fields seed the settings popup; their field initializers of 0 run before
            // onCreate, so they stay 0 only when no game was passed.
            memberShare = game.isShare;
            // unmemSig is the inverse of the server flag: isTeamMemberJoin 0 gives unmemSig 1 and
            // any other value gives 0, and the tv_sm_over request maps it back the same way.
            unmemSig = game.isTeamMemberJoin == 0 ? 1 : 0;
        }
        // initTitle has to run after game is read, because it picks the menu listener from the
        // game's fields.
        initTitle();
        InitialView();
    }

    private void initTitle() {
        txtTitle = (TextView) findViewById(R.id.title_text_nav);
        txtTitle.setText("报名情况");

        ivBack = (ImageView) findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The third title button is reused as a menu icon: its text is cleared and it is resized
        // to 60 by 60, which LayoutParams take as pixels.
        txtThree = (TextView) findViewById(R.id.threebtn);
        txtThree.setText("");
        ViewGroup.LayoutParams lp = txtThree.getLayoutParams();
        lp.height = 60;
        lp.width = 60;
        txtThree.setLayoutParams(lp);
        txtThree.setBackgroundResource(R.drawable.more);
        // A joinRole of 1 or 2 on a game that is not cancelled opens MoreMatch with false;
        // otherwise a shared game opens it with true; in all other cases the button is hidden and
        // never gets a listener.
        if (game != null && (game.joinRole == 1 || game.joinRole == 2) && game.isCancel == 0) {
            txtThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMatch = new MoreMatch(ActivityMatchMembers.this, itemsMoreOnClick, false);
                    moreMatch.showAsDropDown(v, 0, 0);
                }
            });
        } else if (game != null && game.isShare == 1) {
            txtThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMatch = new MoreMatch(ActivityMatchMembers.this, itemsMoreOnClick, true);
                    moreMatch.showAsDropDown(v, 0, 0);
                }
            });
        } else {
            txtThree.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the three menu rows; the drop-down is dismissed first so only the chosen popup stays
     * on screen.
     */
    private View.OnClickListener itemsMoreOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moreMatch.dismiss();

            switch (v.getId()) {
                case R.id.tv_mm_set:
                    // The current memberShare and unmemSig are passed in, so the settings popup
                    // opens with the values from the game or from earlier unsent toggles.
                    setMatch = new SetMatch(ActivityMatchMembers.this, itemsSetOnClick, memberShare, unmemSig);
                    setMatch.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.tv_mm_share:
                    shareMatch = new ShareMatch(ActivityMatchMembers.this, itemsShareOnClick);
                    shareMatch.initInfo(game);
                    shareMatch.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                case R.id.tv_mm_cancel:
                    relaxMatch = new RelaxMatch(ActivityMatchMembers.this, itemsRelaxOnClick);
                    relaxMatch.showAtLocation(v, Gravity.CENTER, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each branch builds the share text by putting a fixed prompt in front of the game's shareUrl,
     * and uses teamAvatar as the image.
     */
    private View.OnClickListener itemsShareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareMatch.dismiss();
            // ShareSDK is initialised here on every share click, before sharewx or shareqq asks it
            // for a Platform.
            ShareSDK.initSDK(ActivityMatchMembers.this);
            switch (v.getId()) {
                case R.id.rl_share_wx:
                    sharewx("点击进入报名页面：" + game.shareUrl, game.teamAvatar, game.shareUrl);
                    break;
                case R.id.rl_share_qq:
                    shareqq("点击进入报名页面：" + game.shareUrl, game.teamAvatar, game.shareUrl);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends a QQ share whose title links to titilUrl; only errors are reported to the user,
     * because the complete and cancel callbacks are empty.
     */
    public void shareqq(String text, String photopath, String titilUrl) {
        Platform.ShareParams sp = new QQ.ShareParams();
        sp.setTitleUrl(titilUrl); // 标题的超链接
        sp.setTitle("欢迎报名");
        sp.text = text;
        // With a null photopath no image URL is set, so the share goes out with text and link
        // only.
        if (photopath != null) {
            sp.setImageUrl(photopath);
        }

        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                UIHelper.ToastMessage(ActivityMatchMembers.this, "分享失败:" + t.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        qq.share(sp);
    }

    /**
     * Shares to WeChat friends as a web page card; SHARE_WEBPAGE makes the card open url, while
     * setTitleUrl is also filled as in shareqq.
     */
    public void sharewx(String text, String photopath, String url) {
        Platform.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle("欢迎报名");
        sp.setTitleUrl(url); // 标题的超链接
        sp.setText(text);
        sp.setUrl(url);
        if (photopath != null) {
            sp.setImageUrl(photopath);
        }
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable t) {
                UIHelper.ToastMessage(ActivityMatchMembers.this, "分享失败:" + t.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

            }

            @Override
            public void onCancel(Platform platform, int action) {

            }
        });
        wechat.share(sp);
    }

    /**
     * Binds the three grids to their click handlers and count labels, then starts the data load as
     * its last step, so setGridView never runs before these views are found.
     */
    private void InitialView() {
        mUn = (MyGridView) findViewById(R.id.gv_match_mem_un);
        mUn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is looked up in the list behind this grid; an index that has no
                    // entry throws and is reported by the catch below.
                    JoinMemerBean tmb = lUns.get(position);
                    // Only a non-null, non-empty phone opens the call prompt; PopCall is stored in
                    // call so itemsCallOnClick can read its phone and dismiss it.
                    if (tmb != null && tmb.phone != null && !tmb.phone.equals("")) {
                        call = new PopCall(ActivityMatchMembers.this, itemsCallOnClick, "是否拨打电话：" + tmb.phone, tmb.phone);
                        call.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        UIHelper.ToastMessage(ActivityMatchMembers.this, "当前用户没有电话号码！");
                    }
                } catch (Exception e) {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, "拨打电话出现错误：" + e.getMessage());
                }
            }
        });
        // Same handling as the unJoin grid, but reading lJoins.
        mJoin = (MyGridView) findViewById(R.id.gv_match_mem_join);
        mJoin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JoinMemerBean tmb = lJoins.get(position);
                    if (tmb != null && tmb.phone != null && !tmb.phone.equals("")) {
                        call = new PopCall(ActivityMatchMembers.this, itemsCallOnClick, "是否拨打电话：" + tmb.phone, tmb.phone);
                        call.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        UIHelper.ToastMessage(ActivityMatchMembers.this, "当前用户没有电话号码！");
                    }
                } catch (Exception e) {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, "拨打电话出现错误：" + e.getMessage());
                }
            }
        });
        // Same handling again, reading lHols for the holiday grid.
        mHol = (MyGridView) findViewById(R.id.gv_match_mem_holiday);
        mHol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JoinMemerBean tmb = lHols.get(position);
                    if (tmb != null && tmb.phone != null && !tmb.phone.equals("")) {
                        call = new PopCall(ActivityMatchMembers.this, itemsCallOnClick, "是否拨打电话：" + tmb.phone, tmb.phone);
                        call.showAtLocation(view, Gravity.CENTER, 0, 0);
                    } else {
                        UIHelper.ToastMessage(ActivityMatchMembers.this, "当前用户没有电话号码！");
                    }
                } catch (Exception e) {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, "拨打电话出现错误：" + e.getMessage());
                }
            }
        });
        mUnc = (TextView) findViewById(R.id.tv_mm_un);
        mJoinc = (TextView) findViewById(R.id.tv_mm_join);
        mHolc = (TextView) findViewById(R.id.tv_mm_holiday);

        // Called last in InitialView, after the grids and the count labels have been found.
        GetSigDatas();
    }

    /**
     * The call popup is dismissed first on any button; its cancel row calls dismiss a second time.
     */
    private View.OnClickListener itemsCallOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call.dismiss();

            switch (v.getId()) {
                // ACTION_CALL places the call straight away instead of opening the dialer, which
                // Android only allows when the app holds the CALL_PHONE permission.
                case R.id.ll_rtd_sure:
                    //是否拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.phone));
                    startActivity(intent);
                    break;
                case R.id.ll_rtd_cancel:
                    call.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Feeds one grid from a list that it shares with the activity, not from a copy, so count and
     * items follow that list.
     */
    public class TeamMemberAdapter extends BaseAdapter {
        List<JoinMemerBean> list;
        Context context;

        public TeamMemberAdapter(Context _context, List<JoinMemerBean> _list) {
            list = _list;
            context = _context;
        }

        /**
         * Position doubles as the item id because the beans have no id used here.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new cell for every position and does not reuse convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_listview_person_avator, null);

            ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
            TextView tvName = (TextView) view.findViewById(R.id.ItemName);
            // The avatar is loaded through ImageUtil before the name, so it is set even if reading
            // the name throws.
            ImageUtil.DisplayImage(list.get(position).avatar, ivAvator);
            try {
                // Names longer than six characters are cut to six and given a trailing dot: an
                // eight-character name shows as its first six characters plus ".". A null nickName
                // throws, and the catch leaves the label as the layout set it.
                String name = list.get(position).nickName;
                if (name.length() > 6)
                    name = name.substring(0, 6) + ".";
                tvName.setText(name);
            } catch (Exception e) {
            }
            return view;
        }
    }

    // 设置、Over
    private int memberShare = 0;//队员可以查看
    /**
     * Both flags change only on this screen until tv_sm_over sends them; memberShare goes to the
     * server as is, unmemSig inverted.
     */
    private int unmemSig = 0;//除不参与比赛以外的队员可以报名

    /**
     * The two toggle rows flip a flag between 0 and 1 and swap the checkbox icon; nothing is sent
     * until the tv_sm_over button is pressed.
     */
    private View.OnClickListener itemsSetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_sm_share:
                    // The icon is looked up inside the clicked row, so v must be the row layout
                    // that contains it.
                    ImageView share = (ImageView) v.findViewById(R.id.iv_sm_share);
                    if (memberShare == 0) {
                        share.setImageResource(R.drawable.match_c_select);
                        memberShare = 1;
                    } else {
                        share.setImageResource(R.drawable.match_c_unselect);
                        memberShare = 0;
                    }
                    break;
                case R.id.rl_sm_sig:
                    ImageView sig = (ImageView) v.findViewById(R.id.iv_sm_sig);
                    if (unmemSig == 0) {
                        sig.setImageResource(R.drawable.match_c_select);
                        unmemSig = 1;
                    } else {
                        sig.setImageResource(R.drawable.match_c_unselect);
                        unmemSig = 0;
                    }
                    break;
                // Posts both flags for this game with the current user id, then closes the
                // settings popup whether or not building the request threw.
                case R.id.tv_sm_over:
                    try {
                        HttpExecuteJson http = new HttpExecuteJson(ActivityMatchMembers.this, mSetMatchListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();
                        rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                        rps.addBodyParameter("isShare", memberShare + "");
                        // Turns the value back into the server's form: unmemSig 1 is sent as
                        // isTeamMemberJoin 0, and 0 as 1.
                        rps.addBodyParameter("isTeamMemberJoin", (unmemSig == 1 ? 0 : 1) + "");
                        rps.addBodyParameter("gameId", game.id + "");
                        http.post(ServiceHelper.SetGameSharePri, rps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //关闭自己
                    setMatch.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reports the outcome of the settings request in a toast; the local flags keep their new
     * values whatever the outcome.
     */
    private HttpExecuteJson.httpReturnJson mSetMatchListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // Success means a non-null ResultInfo whose code equals ServiceHelper.code_sucess;
                // a missing code throws and is only printed.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, "设置成功");
                } else {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, resultInfo == null ? "设置失败" : "设置失败，" + resultInfo.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(ActivityMatchMembers.this, "设置失败，" + msg);
        }


        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityMatchMembers.this, "设置失败");
        }
    };

    /**
     * The confirm popup is dismissed before either branch, so both leave it closed; only the
     * confirm row sends a request.
     */
    private View.OnClickListener itemsRelaxOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            relaxMatch.dismiss();

            switch (v.getId()) {
                case R.id.ll_rtd_cancel:
                    relaxMatch.dismiss();
                    break;
                case R.id.ll_rtd_sure:
                    try {
                        // Posts the user id and game id to ServiceHelper.CacelMatch;
                        // mJoinMatchListener handles the reply.
                        HttpExecuteJson http = new HttpExecuteJson(ActivityMatchMembers.this, mJoinMatchListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();
                        rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                        rps.addBodyParameter("gameId", game.id + "");
                        http.post(ServiceHelper.CacelMatch, rps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Handles the reply to the cancel request; on a failure, an error or a cancel it only shows a
     * toast and leaves the screen open.
     */
    private HttpExecuteJson.httpReturnJson mJoinMatchListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, "操作成功");

                    // RESULT_OK lets the caller learn the game was cancelled before this screen
                    // closes.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    UIHelper.ToastMessage(ActivityMatchMembers.this, resultInfo == null ? "操作失败" : "操作失败，" + resultInfo.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(ActivityMatchMembers.this, "操作失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityMatchMembers.this, "操作失败");
        }
    };


    /**
     * Stores each raw response in the cache before parsing it, so a reply is cached even if DoJson
     * later finds a failure code; failure and cancel do nothing.
     */
    private HttpExecuteJson.httpReturnJson mMatchMemberListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            Logger.json(result);
            aCache.put("GetSigDatas" + game.id, result);
            DoJson(result);
        }

        @Override
        public void onFailure(int error, String msg) {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Picks the data source from NetUtil's network state: state 0 reads the cached JSON, and any
     * other state sends a request whose reply goes to mMatchMemberListener.
     */
    private void GetSigDatas() {
        try {
            int neState = NetUtil.getNetworkState(ActivityMatchMembers.this);

            //没网络
            if (neState == 0) {
                // The cached copy is parsed only when it has some text; any exception here is
                // caught below and the grids stay empty.
                String json = aCache.getAsString("GetSigDatas" + game.id);
                if (json.length() > 0)
                    DoJson(json);
            }
            // 有网络
            else {
                HttpExecuteJson http = new HttpExecuteJson(ActivityMatchMembers.this, mMatchMemberListener);
                String url = ServiceHelper.MatchMembers;
                Map<String, Object> rps = new HashMap<>();
                rps.put("gameId", game.id + "");
                // The current time in milliseconds is added as ref, so each request has a
                // different query string.
                rps.put("ref", System.currentTimeMillis());
                Logger.i(url);
                http.get(url, rps);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a member response from the network or the cache; any result other than success leaves
     * the lists and grids unchanged.
     */
    private void DoJson(String json) {
        try {
            Gson gson = new Gson();
            // The outer envelope is read as ResultInfo first, so code can be checked before the
            // payload is read.
            ResultInfo resultInfo = gson.fromJson(json, new TypeToken<ResultInfo>() {
            }.getType());
            if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                try {
                    // data is turned back into JSON text and parsed again, this time as
                    // MatchMember, which gives the three typed lists.
                    MatchMember matchMember = JsonUtil.fromJson(JsonUtil.toJson(resultInfo.data), MatchMember.class);
                    if (matchMember != null) {
                        // Each entry is added to the list that the adapters will share, so
                        // setGridView afterwards shows all three groups.
                        for (int i = 0; i < matchMember.unJoin.size(); i++) {
                            lUns.add(matchMember.unJoin.get(i));
                        }
                        for (int i = 0; i < matchMember.join.size(); i++) {
                            lJoins.add(matchMember.join.get(i));
                        }
                        for (int i = 0; i < matchMember.holiday.size(); i++) {
                            lHols.add(matchMember.holiday.get(i));
                        }
                    }

                    // Runs even when matchMember is null, binding the grids to the lists as they
                    // are.
                    setGridView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives each grid a new adapter over its list and writes the list size into its count label,
     * for example "3" when join has three entries.
     */
    private void setGridView() {
        mUnAdapter = new TeamMemberAdapter(getApplicationContext(), lUns);
        mUn.setAdapter(mUnAdapter);
        mUnc.setText(lUns.size() + "");
        mJoinAdapter = new TeamMemberAdapter(getApplicationContext(), lJoins);
        mJoin.setAdapter(mJoinAdapter);
        mJoinc.setText(lJoins.size() + "");
        mHolAdapter = new TeamMemberAdapter(getApplicationContext(), lHols);
        mHol.setAdapter(mHolAdapter);
        mHolc.setText(lHols.size() + "");

    }

    /**
     * Reports the screen start to the MobclickAgent analytics, paired with the call in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 友盟 渠道统计
         */
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the analytics session started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        /**
         * 友盟 渠道统计
         */
        MobclickAgent.onPause(this);
    }
}
