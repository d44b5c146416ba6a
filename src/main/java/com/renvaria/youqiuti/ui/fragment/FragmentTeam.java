/*
 * Shows the signed-in user's teams in two pull-to-refresh lists, one for teams created and one for
 * teams joined, both filled from a single paged request. onCreateView builds the title and the
 * lists and issues the first load. Each pull then moves the shared mPageIndex and calls
 * getMyCreateTeams, whose listener parses the response and posts it to mHandler. The handler sorts
 * each TeamResult into a list by its flag, rebuilds both adapters through initData and ends the
 * refresh on both lists. The isRefreshing flag is set by a pull and cleared by the handler or by
 * onFailure, so a second pull cannot start a request while one is outstanding.
 */
package com.renvaria.youqiuti.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.bean.TeamResult;
import com.renvaria.youqiuti.common.BaseFragment;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.adapter.TeamAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Team main fragment
 */
public class FragmentTeam extends BaseFragment
{
	
	private PullToRefreshListView mPullRefreshListViewMyCreate;
	private PullToRefreshListView mPullRefreshListViewMyJoins;
	private TeamAdapter mAdapterMyCreate;
	private TeamAdapter mAdapterMyJoin;

	/**
	 * Backing lists given to the adapters; the handler fills and clears them in place and never
	 * reassigns the fields.
	 */
	private List<TeamBean> mMyCreateTeams = new ArrayList<TeamBean>();
	private List<TeamBean> mMyJoinTeams = new ArrayList<TeamBean>();

	/**
	 * Page number shared by both lists: reset to 1 on pull-down and incremented on pull-up. With
	 * mPageSize 10 it maps to a 1-based row range, so page 2 asks for rows 11 to 20.
	 */
	private int mPageIndex = 1;
	private int mPageSize = 10;
	private TextView txtTitle;
	private ImageView ivBack;

	private final static int MSG_WHAT_ABOUT = 1;
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so list and adapter
	 * changes run there rather than on whatever thread delivers the HTTP callback.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_WHAT_ABOUT:
				// Entries are appended, except that a first page replaces what the lists held.
				if (mMyCreateTeams != null)
				{
					List<TeamResult> temp = (List<TeamResult>) msg.obj;
					if (temp != null && temp.size() > 0)
					{
						if (mPageIndex == 1)
						{
							mMyCreateTeams.clear();
							mMyJoinTeams.clear();
						}
						for (int i = 0; i < temp.size(); i++)
						{
							if (temp.get(i) != null){
								
								// A flag of 1 puts the team in the created list and a flag of 2
								// puts it in the joined list; null entries and results with any
								// other flag are dropped.
								if (temp.get(i).flag == 1)
								{
									mMyCreateTeams.add(temp.get(i).team);
								}else if (temp.get(i).flag == 2)
								{
									mMyJoinTeams.add(temp.get(i).team);
								}
							}
						}
						initData();
					} else
					{
						// An empty or null page leaves both lists as they were and shows only a
						// short toast.
						Toast.makeText(_context, "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86",
								Toast.LENGTH_SHORT).show();
					}
					// Both indicators are completed because a pull on either list may have started
					// this load.
					mPullRefreshListViewMyCreate.onRefreshComplete();
					mPullRefreshListViewMyJoins.onRefreshComplete();
					// Clearing the guard here lets the next pull on either list start a new
					// request.
					isRefreshing = false;
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.fragment_team_main, container,
				false);
		_context = getActivity();
		initTitle();
		initView();
		// The first load runs with mPageIndex 1 and does not set isRefreshing, so a pull made
		// while it is pending starts a second request.
		getMyCreateTeams();
		return _view;
	}
	
	private void initTitle()
	{	
		txtTitle = (TextView) _view.findViewById(R.id.title_text_nav);
		txtTitle.setText("\u6211\u7684\u7403\u961f");
		ivBack = (ImageView) _view.findViewById(R.id.title_back);
		// INVISIBLE hides the back arrow but keeps its space in the title bar.
		ivBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * Init UI components
	 */
	private void initView(){					
		mPullRefreshListViewMyCreate = (PullToRefreshListView) _view
				.findViewById(R.id.ptrlv_team_create);

		mPullRefreshListViewMyCreate
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// Down refresh, and reset page index
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull made while a load is running is answered by closing this list's
						// indicator at once, so the spinner does not stay up.
						if (!isRefreshing) {
							isRefreshing = true;
							mPageIndex = 1;
							// The last-updated label shows the current date and time in
							// abbreviated form.
							String label = DateUtils.formatDateTime(
									_context.getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// getLoadingLayoutProxy(false, true) targets only the end (bottom)
							// loading layout; pull-down sets it to the standard labels and pull-up
							// to the from-bottom ones.
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setPullLabel(
											getString(R.string.pull_to_refresh_pull_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getString(R.string.pull_to_refresh_refreshing_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setReleaseLabel(
											getString(R.string.pull_to_refresh_release_label));
							// One request serves both lists, and the handler refills both from its
							// result.
							getMyCreateTeams();
						} else {
							mPullRefreshListViewMyCreate.onRefreshComplete();
						}

					}

					// Up refresh, and increase page index
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isRefreshing) {
							isRefreshing = true;
							// Pull-up moves the shared page forward, for example from 1 to 2, so
							// the request asks for rows 11 to 20 and the handler appends them.
							mPageIndex++;
							String label = DateUtils.formatDateTime(
									_context.getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							refreshView
									.getLoadingLayoutProxy(false, true)
									.setPullLabel(
											getString(R.string.pull_to_refresh_from_bottom_pull_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setReleaseLabel(
											getString(R.string.pull_to_refresh_from_bottom_release_label));
							getMyCreateTeams();
						} else {
							mPullRefreshListViewMyCreate.onRefreshComplete();
						}
					}
				});
		
		// item clicks are ignored
		mPullRefreshListViewMyCreate
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

		// BOTH enables pull-down and pull-up on this list.
		mPullRefreshListViewMyCreate.setMode(PullToRefreshBase.Mode.BOTH);
		
		
		// The joined list mirrors the created list: it uses the same page counter, the same guard
		// flag and the same request.
		mPullRefreshListViewMyJoins = (PullToRefreshListView) _view
				.findViewById(R.id.ptrlv_team_join);

		mPullRefreshListViewMyJoins
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// Down refresh, and reset page index
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isRefreshing) {
							isRefreshing = true;
							mPageIndex = 1;
							String label = DateUtils.formatDateTime(
									_context.getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							refreshView
									.getLoadingLayoutProxy(false, true)
									.setPullLabel(
											getString(R.string.pull_to_refresh_pull_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getString(R.string.pull_to_refresh_refreshing_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setReleaseLabel(
											getString(R.string.pull_to_refresh_release_label));
							getMyCreateTeams();
						} else {
							mPullRefreshListViewMyJoins.onRefreshComplete();
						}

					}

					// Up refresh, and increase page index
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isRefreshing) {
							isRefreshing = true;
							mPageIndex++;
							String label = DateUtils.formatDateTime(
									_context.getApplicationContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							refreshView
									.getLoadingLayoutProxy(false, true)
									.setPullLabel(
											getString(R.string.pull_to_refresh_from_bottom_pull_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setRefreshingLabel(
											getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
							refreshView
									.getLoadingLayoutProxy(false, true)
									.setReleaseLabel(
											getString(R.string.pull_to_refresh_from_bottom_release_label));
							getMyCreateTeams();
						} else {
							mPullRefreshListViewMyJoins.onRefreshComplete();
						}
					}
				});
		
		// item clicks are ignored
				mPullRefreshListViewMyJoins
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

							}
						});

				mPullRefreshListViewMyJoins.setMode(PullToRefreshBase.Mode.BOTH);
		
	}

	/**
	 * New adapters are built on every delivery and set on both lists, so the lists show the
	 * current contents of the two backing lists.
	 */
	private void initData(){
		mAdapterMyCreate = new TeamAdapter(_context, mMyCreateTeams);
		mPullRefreshListViewMyCreate.setAdapter(mAdapterMyCreate);
		
		mAdapterMyJoin = new TeamAdapter(_context, mMyJoinTeams);
		mPullRefreshListViewMyJoins.setAdapter(mAdapterMyJoin);
	}
	
	private HttpExecuteJson.httpReturnJson mMyCreateTeamListener = new HttpExecuteJson.httpReturnJson(){

		@Override
		public void onCancel()
		{
			
		}

		@Override
		public void onFailure(int error, String msg)
		{
			// Failure stops the indicator on both lists and clears the guard, but leaves the lists
			// and mPageIndex unchanged.
			mPullRefreshListViewMyCreate.onRefreshComplete();
			mPullRefreshListViewMyJoins.onRefreshComplete();
			isRefreshing = false;
		}

		// Only a response whose code equals code_sucess reaches the handler. Other codes and parse
		// errors are printed and end the load as a failure does.
		@Override
		public void onSuccess(String result)
		{
			Logger.json(result);
			try
			{
				Gson gson = new Gson();
				ResultInfo resultInfo = gson.fromJson(result,
						new TypeToken<ResultInfo>()
						{
						}.getType());
				if (resultInfo != null)
				{
					if (resultInfo.code.equals(ServiceHelper.code_sucess))
					{
						try
						{
							// resultInfo.data is serialised back to JSON and parsed as an array of
							// TeamResult, so the data only has to match TeamResult's fields.
							List<TeamResult> teamResults = JsonUtil
									.fromJsonArray(
											JsonUtil.toJson(resultInfo.data),
											TeamResult.class);

							Message msg = new Message();
							msg.obj = teamResults;
							msg.what = MSG_WHAT_ABOUT;

							mHandler.sendMessage(msg);
							return;
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			onFailure(0, result);
		}
	};

	/**
	 * Builds the query for the page in mPageIndex and sends it through HttpExecuteJson; the reply
	 * goes to mMyCreateTeamListener. An exception while building or sending is only printed.
	 */
	private void getMyCreateTeams(){
		try
		{
			HttpExecuteJson http = new HttpExecuteJson(_context,
					mMyCreateTeamListener);
			String url = ServiceHelper.GetMyTeam;
			Map<String, Object> rps = new HashMap<String, Object>();
			rps.put("userId", AppContext.getInstance()._userId);
	        rps.put("size", "30-60");
	        // start and end bound a 1-based block of mPageSize rows: page 1 gives 1 and 10, and
	        // page 3 gives 21 and 30.
	        rps.put("start", (mPageIndex -1) * mPageSize + 1);
	        rps.put("end", mPageIndex * mPageSize);
			Logger.i(url);
			http.get(url, rps);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Guard shared by the pull listeners of both lists and reset by the handler and onFailure.
	 */
	private boolean isRefreshing = false;
}
