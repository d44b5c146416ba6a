/*
 * Shows the user's created and joined teams in two lists inside a scroll view, with buttons to
 * create or join a team and taps that open a team's detail screen. getMyCreateTeams either
 * requests the teams from the server, caching the raw response, or, without a network, replays the
 * cached response. Both routes pass through DoJson, which posts the parsed list to mHandler. The
 * handler builds new created and joined lists from each result's flag and rebinds the adapters
 * through initData. The teams reload when the view is created, whenever the fragment becomes
 * visible, and on return from any screen started with request code 1.
 */
package com.renvaria.youqiuti.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.bean.TeamResult;
import com.renvaria.youqiuti.common.BaseFragment;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ACache;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.NetUtil;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.team.ActivityJoinTeam;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamCreate;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamDetail;
import com.renvaria.youqiuti.ui.adapter.TeamAdapter;
import com.renvaria.youqiuti.ui.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Team main fragment
 */
public class FragmentTeam1 extends BaseFragment
{
	private MyListView mListViewCreates;
	private MyListView mListViewJoins;
	private TeamAdapter mAdapterMyCreate;
	private TeamAdapter mAdapterMyJoin;
	private ScrollView msv;

	/**
	 * The handler replaces these with new lists on every delivery. Click listeners read the fields
	 * at tap time, so a position indexes the list currently bound.
	 */
	private List<TeamBean> mMyCreateTeams = new ArrayList<TeamBean>();
	private List<TeamBean> mMyJoinTeams = new ArrayList<TeamBean>();

	private TextView txtTitle;
	private ImageView ivBack;

	private final static int MSG_WHAT_ABOUT = 1;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_WHAT_ABOUT:
				// Each delivery starts from empty lists, so a result replaces what was shown, and
				// a null result leaves both lists empty.
				mMyCreateTeams = new ArrayList<TeamBean>();
				mMyJoinTeams = new ArrayList<TeamBean>();
				List<TeamResult> temp = (List<TeamResult>) msg.obj;
				if (temp != null)
				{
					for (int i = 0; i < temp.size(); i++)
					{
						if (temp.get(i) != null)
						{

							// A flag of 1 marks a created team and a flag of 2 a joined team;
							// other flags and null entries are skipped.
							if (temp.get(i).flag == 1)
							{
								mMyCreateTeams.add(temp.get(i).team);
							} else if (temp.get(i).flag == 2)
							{
								mMyJoinTeams.add(temp.get(i).team);
							}
						}
					}
				}
				initData();
				isRefreshing = false;
				break;
			}
		}
	};

	private Button mCreate;
	private Button mJoin;
	private RelativeLayout mRlCreate;
	private RelativeLayout mRlJoin;
	/**
	 * Cache opened in onCreateView; it holds the last server response under the key
	 * getMyCreateTeams.
	 */
	ACache aCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.fragment_team_main1, container, false);
		_context = getActivity();
		// The cast requires the host activity to be ActivityMain; the login-tab switch and the
		// logout in DoJson rely on the same cast.
		AppContext.getInstance().initSystemBar((ActivityMain) _context,
				R.drawable.nav_background);
		aCache = ACache.get(_context, "youqiuti");
		initTitle();
		initView();

		getMyCreateTeams();
		return _view;
	}

	private void initTitle()
	{
		txtTitle = (TextView) _view.findViewById(R.id.title_text_nav);
		txtTitle.setText("\u6211\u7684\u7403\u961f");
		ivBack = (ImageView) _view.findViewById(R.id.title_back);
		ivBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * Init UI components
	 */
	private void initView()
	{
		msv = (ScrollView) _view.findViewById(R.id.sv_team);
		mListViewCreates = (MyListView) _view
				.findViewById(R.id.lv_team_create);

		// handling item click events.
		mListViewCreates.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(_context, ActivityTeamDetail.class);
				// The detail screen receives the team id, the iscreate marker and the whole
				// TeamBean. Request code 1 makes the return trigger a reload in onActivityResult.
				intent.putExtra("teamid", mMyCreateTeams.get(position).id);
				intent.putExtra("iscreate", "yes");
				// TeamBean implements Serializable, so it goes in as a Serializable extra.
				intent.putExtra("team", mMyCreateTeams
						.get(position));
				startActivityForResult(intent, 1);
			}
		});

		mListViewJoins = (MyListView) _view.findViewById(R.id.lv_team_join);

		// handling item click events.
		mListViewJoins.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(_context, ActivityTeamDetail.class);
				intent.putExtra("teamid", mMyJoinTeams.get(position).id);
				intent.putExtra("iscreate", "no");
				intent.putExtra("team", mMyJoinTeams
						.get(position));
				// Joined-team detail is started without a request code, so returning from it does
				// not pass through onActivityResult.
				startActivity(intent);
			}
		});

		mRlCreate = (RelativeLayout) _view.findViewById(R.id.rl_team_create);

		mCreate = (Button) _view.findViewById(R.id.btn_createteam);
		mCreate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_context, ActivityTeamCreate.class);
				startActivityForResult(intent, 1);
			}
		});

		mJoin = (Button) _view.findViewById(R.id.btn_jointeam);
		mJoin.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(_context, ActivityJoinTeam.class);
				// haveteam tells the join screen whether the user already has a created team,
				// judged from the list as last loaded.
				if (mMyCreateTeams != null && mMyCreateTeams.size() > 0)
					intent.putExtra("haveteam", "yes");
				else
					intent.putExtra("haveteam", "no");
				startActivityForResult(intent, 1);
			}
		});
		// not logged in: both buttons switch to the login tab
		if ( AppContext.getInstance()._userName.equals(""))
		{
			// These listeners replace the ones set just above, so in this state neither button
			// opens the create or join screen.
			mCreate.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					((ActivityMain) _context).setSelect(3);
				}
			});
		
			mJoin.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{

					((ActivityMain) _context).setSelect(3);
				}
			});
		}
		mRlJoin = (RelativeLayout) _view.findViewById(R.id.rl_team_join);
	}

	private void initData()
	{
		// The create prompt is hidden once at least one created team exists and is shown
		// otherwise.
		if (mMyCreateTeams != null && mMyCreateTeams.size() > 0)
		{
			mRlCreate.setVisibility(View.GONE);

		} else
		{
			mRlCreate.setVisibility(View.VISIBLE);

		}
		mAdapterMyCreate = new TeamAdapter(_context, mMyCreateTeams);
		mListViewCreates.setAdapter(mAdapterMyCreate);

		mAdapterMyJoin = new TeamAdapter(_context, mMyJoinTeams);
		mListViewJoins.setAdapter(mAdapterMyJoin);

	}

	private HttpExecuteJson.httpReturnJson mMyCreateTeamListener = new HttpExecuteJson.httpReturnJson()
	{

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onFailure(int error, String msg)
		{

		}

		@Override
		public void onSuccess(String result)
		{
			Logger.json(result);
			// The raw body is cached before parsing, whatever its code, so offline loads replay
			// the last response received.
			aCache.put("getMyCreateTeams", result);
			DoJson(result);
		}

	};

	/**
	 * Loads the user's teams from the server, or from the cache when offline
	 */
	public void getMyCreateTeams()
	{
		try
		{
			// A nonzero network state sends a request; a state of 0 falls back to the cached body.
			if (NetUtil.getNetworkState(_context) != 0)
			{
				HttpExecuteJson http = new HttpExecuteJson(_context,
						mMyCreateTeamListener);
				String url = ServiceHelper.GetMyTeam;
				Map<String, Object> rps = new HashMap<String, Object>();
				rps.put("userId", AppContext.getInstance()._userId);
				rps.put("phone", AppContext.getInstance()._userName);
				// version is the installed versionName of this package; if the lookup throws, the
				// catch below skips the request.
				rps.put("version", (_context.getPackageManager()
						.getPackageInfo("com.renvaria.youqiuti", 0).versionName));
				rps.put("ref", System.currentTimeMillis());
				Logger.i(url);
				http.get(url, rps);
			} else
			{
				String json = aCache.getAsString("getMyCreateTeams");
				if (json.length() > 0)
				{
					DoJson(json);
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void DoJson(String json)
	{
		try
		{
			Gson gson = new Gson();
			ResultInfo resultInfo = gson.fromJson(json,
					new TypeToken<ResultInfo>()
					{
					}.getType());
			if (resultInfo != null)
			{
				// Only the success code yields a list. code_nouser clears the stored login and
				// calls OutLogin on the host activity, and any other code is ignored.
				if (resultInfo.code.equals(ServiceHelper.code_sucess))
				{
					try
					{
						List<TeamResult> teamResults = JsonUtil
								.fromJsonArray(
										JsonUtil.toJson(resultInfo.data),
										TeamResult.class);

						Message msg = new Message();
						msg.obj = teamResults;
						msg.what = MSG_WHAT_ABOUT;

						mHandler.sendMessage(msg);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else if (resultInfo.code.equals(ServiceHelper.code_nouser))
				{
					// The saved login is overwritten with empty values, and getLoginInfo is called
					// again before the activity logs out.
					AppContext.getInstance().saveLoginInfo("", "", false, "",
							"", "");
					AppContext.getInstance().getLoginInfo();
					ActivityMain am = (ActivityMain) _context;
					am.OutLogin();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isRefreshing = false;

	public void RefreshData()
	{

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment is marked visible the teams reload, and a failure is printed
		// instead of reaching the caller.
		if (isVisibleToUser)
		{ // fragment became visible, refresh the data
			try
			{
				getMyCreateTeams();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 covers team creation, joining and created-team detail, so returning from
		// any of them reloads the lists.
		if (requestCode == 1)
		{
			getMyCreateTeams();
		}
	}
}
