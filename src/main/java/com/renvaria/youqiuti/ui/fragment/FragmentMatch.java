/*
 * Shows a paged list of matches in a pull-to-refresh list and lets a logged-in user respond to a
 * match or open its member list. Pulling down resets to page 1 and pulling up advances the page.
 * Both go through getMatchs, which asks ServiceHelper.MatchList, or replays the ACache copy of
 * that page when NetUtil reports state 0. DoJson parses each response into mtemps, and
 * RefreshMatchs appends it to mMatchs and rebinds the adapter. The isRefreshing flag blocks
 * overlapping loads. The currentgb/currentp/currentDo fields carry a clicked row from the click
 * handler to mJoinMatchListener, so the row can be patched in place when the server accepts.
 */
package com.renvaria.youqiuti.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.GameBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.common.BaseFragment;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ACache;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.NetUtil;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.match.ActivityBeginMatch;
import com.renvaria.youqiuti.ui.activity.match.ActivityMatchMembers;
import com.renvaria.youqiuti.ui.adapter.MatchAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentMatch extends BaseFragment {

    private TextView txtTitle;
    private ImageView ivBack;
    private ImageView mBeginMatch;
    private PullToRefreshListView mPullMatchs;
    private RelativeLayout mNoms;
    /**
     * Rows bound to the adapter; each loaded page is appended here, and a full reload replaces the
     * list with a new instance.
     */
    private List<GameBean> mMatchs = new ArrayList<GameBean>();
    /**
     * Only the most recently parsed page. Whether it is empty decides if RefreshMatchs shows the
     * "no more data" toast.
     */
    private List<GameBean> mtemps = new ArrayList<GameBean>();
    private MatchAdapter mAdapterMatch;
    /**
     * Page number starting at 1. It is sent as pageNumber and is also part of the cache key, so
     * each page is cached separately.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    ACache aCache;

    /**
     * The three current* fields hold the row clicked last, its list position and the requested
     * action (1 or 2, 0 before any click). A second click before the reply arrives overwrites
     * them.
     */
    private GameBean currentgb = null;
    private int currentp = -1;
    private int currentDo = 0;

    /**
     * Handles the reply to a join request. On a success code it edits currentgb in place and
     * writes it back at currentp. For action 1, needCount drops by one (for example 5 becomes 4)
     * and joinState becomes 1; for action 2, only joinState becomes 2.
     */
    private HttpExecuteJson.httpReturnJson mJoinMatchListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            try {
                Type type = new TypeToken<ResultInfo>() {
                }.getType();
                ResultInfo resultInfo = new Gson().fromJson(result, type);
                // A null resultInfo (Gson yields null for an empty body) falls through to the
                // plain failure toast instead of dereferencing the message.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    GameBean gb = currentgb;
                    if (currentDo == 1) {
                        gb.needCount = gb.needCount - 1;
                        gb.joinState = 1;
                        mMatchs.set(currentp, gb);
                        mAdapterMatch.notifyDataSetChanged();
                    } else if (currentDo == 2) {
                        gb.joinState = 2;
                        mMatchs.set(currentp, gb);
                        mAdapterMatch.notifyDataSetChanged();
                    }
                    UIHelper.ToastMessage(_context, "操作成功");
                } else {
                    UIHelper.ToastMessage(_context, resultInfo == null ? "操作失败" : "操作失败，" + resultInfo.message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(_context, "操作失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(_context, "操作失败");
        }
    };

    /**
     * Handles the match-list reply. The raw text is cached before parsing so offline mode can
     * replay the same page; page 2 of size 10 is stored under "getMatchs2-10".
     */
    private HttpExecuteJson.httpReturnJson mMatchesListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onSuccess(String result) {
            Logger.json(result);
            aCache.put("getMatchs" + mPageIndex + "-" + mPageSize, result);
            DoJson(result);
        }

        @Override
        public void onFailure(int error, String msg) {
            // Failure leaves the list untouched; it only stops the spinner and clears the flag so
            // the next pull can start a load.
            mPullMatchs.onRefreshComplete();
            isRefreshing = false;
        }

        @Override
        public void onCancel() {
            mPullMatchs.onRefreshComplete();
            isRefreshing = false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cache must be created before getMatchs, which reads or writes it. initView must run
        // first because the load path uses mPullMatchs and mNoms.
        _view = inflater.inflate(R.layout.fragment_match_main, container, false);
        _context = this.getActivity();
        aCache = ACache.get(_context, "youqiuti");

        initTitle();
        initView();
        getMatchs();
        return _view;
    }

    private void initTitle() {
        txtTitle = (TextView) _view.findViewById(R.id.title_text_nav);
        txtTitle.setText("赛事");
        ivBack = (ImageView) _view.findViewById(R.id.title_back);
        ivBack.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        mPullMatchs = (PullToRefreshListView) _view.findViewById(R.id.ptrlv_matchs);
        mNoms = (RelativeLayout) _view.findViewById(R.id.rl_match_noms);
        mPullMatchs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only one load may run at a time. Clearing the list and resetting to page 1
                // before the fetch makes page 1 replace the rows instead of appending to them.
                if (isRefreshing == false) {
                    isRefreshing = true;
                    mMatchs.clear();
                    mPageIndex = 1;
                    String label = DateUtils.formatDateTime(
                            _context.getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
                    getMatchs();
                } else {
                    // A pull made while a load is running just stops this pull's spinner; the
                    // running load finishes normally.
                    mPullMatchs.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRefreshing == false) {
                    isRefreshing = true;
                    // Advancing the page before getMatchs makes the request, and its cache key,
                    // target the next page, whose rows are then appended.
                    mPageIndex = mPageIndex + 1;
                    String label = DateUtils.formatDateTime(
                            _context.getApplicationContext(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    refreshView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
                    refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                    refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
                    getMatchs();
                } else {
                    mPullMatchs.onRefreshComplete();
                }
            }
        });


        mPullMatchs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing unless a user id is stored.
                if (!AppContext.getInstance()._userId.equals("")) {
                    currentgb = (GameBean) parent.getAdapter().getItem(position);
                    currentp = position;
                    if (currentgb != null) {

                        // The action is chosen by the id of the parent view. ll_match_signal posts
                        // status 1, ll_match_loss posts status 2, and any other id opens the
                        // member list for the match.
                        if (parent.getId() == R.id.ll_match_signal) {
                            try {
                                HttpExecuteJson http = new HttpExecuteJson(_context, mJoinMatchListener);
                                http.setDialogShow(true);
                                String url = ServiceHelper.JoinMatch;
                                RequestParams rps = new RequestParams();
                                rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                                rps.addBodyParameter("gameId", "" + currentgb.id);
                                rps.addBodyParameter("status", "1");
                                // currentDo is set before the post so mJoinMatchListener knows
                                // which field update to apply when the reply arrives.
                                currentDo = 1;
                                http.post(url, rps);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (parent.getId() == R.id.ll_match_loss) {
                            try {
                                HttpExecuteJson http = new HttpExecuteJson(_context, mJoinMatchListener);
                                http.setDialogShow(true);
                                String url = ServiceHelper.JoinMatch;
                                RequestParams rps = new RequestParams();
                                rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                                rps.addBodyParameter("gameId", "" + currentgb.id);
                                rps.addBodyParameter("status", "2");
                                currentDo = 2;
                                http.post(url, rps);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(_context, ActivityMatchMembers.class);
                            intent.putExtra("game", currentgb);
                            // Request code 1 makes onActivityResult reload the list when the
                            // member screen returns.
                            startActivityForResult(intent, 1);
                        }
                    }
                }
            }
        });

        // BOTH enables pull-down and pull-up, which drive the two handlers above.
        mPullMatchs.setMode(PullToRefreshBase.Mode.BOTH);
        mBeginMatch = (ImageView) _view.findViewById(R.id.iv_beginmatch);
        mBeginMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ActivityBeginMatch.class);
                startActivityForResult(intent, 1);
            }
        });

        // The start-match button is hidden for users with no stored user name. INVISIBLE keeps its
        // layout space. setUserVisibleHint repeats this check.
        if (AppContext.getInstance()._userName.equals("")) {
            mBeginMatch.setVisibility(View.INVISIBLE);
        } else {
            mBeginMatch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges the new page into mMatchs. During a refresh with an existing adapter, only notifying
     * is enough because the adapter wraps mMatchs. Otherwise a new adapter is built, as on the
     * first load or after mMatchs was replaced by a new list.
     */
    private void initData() {
        if (mtemps != null && mtemps.size() > 0) {
            mMatchs.addAll(mtemps);
        }

        if (isRefreshing && mAdapterMatch != null) {
            mAdapterMatch.notifyDataSetChanged();
        } else {
            mAdapterMatch = new MatchAdapter(_context, mMatchs);
            mPullMatchs.setAdapter(mAdapterMatch);
        }
    }

    /**
     * With network state 0, the page is served from the cache; an empty cached string only stops
     * the spinner. Online, userId, phone and version are sent only for a logged-in user.
     * pageNumber, pageSize and rdf are always sent, and rdf gets the current time in milliseconds,
     * so each request differs.
     */
    private void getMatchs() {
        try {
            //判断网络
            if (NetUtil.getNetworkState(_context) == 0) {
                String json = aCache.getAsString("getMatchs" + mPageIndex + "-" + mPageSize);
                if (json.length() > 0) {
                    DoJson(json);
                } else {
                    mPullMatchs.onRefreshComplete();
                    isRefreshing = false;
                }
            } else {
                HttpExecuteJson http = new HttpExecuteJson(_context, mMatchesListener);
                String url = ServiceHelper.MatchList;
                Map<String, Object> rps = new HashMap<String, Object>();
                if (!AppContext.getInstance()._userId.equals("")) {
                    rps.put("userId", AppContext.getInstance()._userId);
                    rps.put("phone", AppContext.getInstance()._userName);

                    // If the package lookup throws, the outer catch swallows it and no request is
                    // sent for this load.
                    String versionname = _context.getPackageManager().getPackageInfo("com.renvaria.youqiuti", 0).versionName;
                    rps.put("version", versionname);
                }
                rps.put("pageNumber", mPageIndex);
                rps.put("pageSize", mPageSize);
                rps.put("rdf", System.currentTimeMillis());
                Logger.i(url);
                http.get(url, rps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches merge the page; an empty page also shows a toast. The empty placeholder mNoms
     * then replaces the list only when mMatchs has no rows in total, and the refresh state is
     * closed last.
     */
    private void RefreshMatchs() {
        if (mtemps != null && mtemps.size() > 0) {
            initData();
        } else {
            initData();
            Toast.makeText(_context, "没有更多数据了", Toast.LENGTH_SHORT).show();
        }

        if (mMatchs != null && mMatchs.size() > 0) {
            mPullMatchs.setVisibility(View.VISIBLE);
            mNoms.setVisibility(View.GONE);
        } else {
            mPullMatchs.setVisibility(View.GONE);
            mNoms.setVisibility(View.VISIBLE);
        }
        mPullMatchs.onRefreshComplete();
        isRefreshing = false;
    }

    /**
     * On a success code, data is serialized back to JSON and parsed as a list of GameBean. A
     * no-user code clears the saved login, reloads AppContext's fields and calls OutLogin, which
     * needs the host activity to be ActivityMain. Other codes change nothing.
     */
    private void DoJson(String json) {
        try {
            Type type = new TypeToken<ResultInfo>() {
            }.getType();
            ResultInfo resultInfo = new Gson().fromJson(json, type);
            if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                try {
                    mtemps = JsonUtil.fromJsonArray(JsonUtil.toJson(resultInfo.data), GameBean.class);
                    RefreshMatchs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_nouser)) {
                AppContext.getInstance().saveLoginInfo("", "", false, "", "", "");
                AppContext.getInstance().getLoginInfo();
                ActivityMain am = (ActivityMain) _context;
                am.OutLogin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Set by the pull handlers and cleared by RefreshMatchs, by list failure or cancel, or by an
     * empty cache entry. initData also reads it to pick notify over a new adapter.
     */
    private boolean isRefreshing = false;

    /**
     * Each time the fragment becomes visible, it refreshes the button visibility and reloads from
     * page 1 into a new list. Any exception here is printed and swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                if (AppContext.getInstance()._userName.equals("")) {
                    mBeginMatch.setVisibility(View.INVISIBLE);
                } else {
                    mBeginMatch.setVisibility(View.VISIBLE);
                }

                mPageIndex = 1;
                mPageSize = 10;
                mMatchs = new ArrayList<GameBean>();

                getMatchs();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Request code 1 is used by both the start-match and the member screens, so returning from
     * either reloads page 1, whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            mPageIndex = 1;
            mPageSize = 10;
            mMatchs = new ArrayList<GameBean>();
            getMatchs();
        }
    }
}
