/*
 * Lets the user replace a team's badge with one of the server's default images. onCreate takes the
 * TeamBean from the "team" extra and shows its current avatar, then requests config type 1;
 * mTeamAListener collects each entry's path into lTeamAvators and only then builds the grid.
 * Tapping a cell records its position in selected and copies that cell's drawable into the
 * preview. The 完成 button posts the team's fields to the modify-team endpoint with the chosen path
 * as the avatar, and mEditTeamListener closes the screen on a success code.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.renvaria.youqiuti.bean.ConfigInfoBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySelectDefaultAvator extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;
	private TextView btnThree;
	/**
	 * Supplied by the caller; its fields are resent as they are in the modify request, so only the
	 * avatar differs from what the screen received.
	 */
	private TeamBean team;

	/**
	 * Config entries from the last successful response; only their path values are used.
	 */
	List<ConfigInfoBean> configs;
	private List<String> lTeamAvators = new ArrayList<>();
	private DisplayImageOptions options;
	private TeamMemberAdapter mTeamMemberAdapter;

	private ScrollView mScrollView;
	private GridView mTeamAvators;
	private CircleImageView mAvator;
	
	/**
	 * Index into lTeamAvators of the chosen image. It stays -1 until a grid cell is tapped, and is
	 * only changed by TeamMemberAdapter.notifyDataSetChanged(int).
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_avator);
		AppContext.getInstance().initSystemBar(this);
		// team has to be present, because InitialView and the finish button both read its fields.
		team = (TeamBean) getIntent().getSerializableExtra("team");
		initTitle();
		InitialView();
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("选择默认队徽");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnThree = (TextView) findViewById(R.id.threebtn);
		btnThree.setText("完成");
		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected is still -1 until a cell has been tapped, so nothing is sent before the
				// user picks an image.
				if(selected<0)
					UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "没有选择头像");
				else {
					try {
						HttpExecuteJson http = new HttpExecuteJson(ActivitySelectDefaultAvator.this, mEditTeamListener);
						http.setDialogShow(true);
						RequestParams rps = new RequestParams();
						// Numeric fields are turned into strings by concatenating them with "".
						rps.addBodyParameter("id", "" + team.id);
						rps.addBodyParameter("name", team.name);
						// selected is a grid position, and lTeamAvators holds the paths in the same
						// order as the grid.
						rps.addBodyParameter("avatar", lTeamAvators.get(selected));
						rps.addBodyParameter("address", team.address);
						rps.addBodyParameter("setDate", team.setDate);
						rps.addBodyParameter("introduce", team.introduce);
						rps.addBodyParameter("createUser", team.createUser);
						rps.addBodyParameter("createUserId", "" + team.createUserId);
						http.post(ServiceHelper.ModifierTeam, rps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private HttpExecuteJson.httpReturnJson mEditTeamListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "修改失败，" + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "修改失败");
		}

		@Override
		public void onSuccess(String result) {
			try {
				Type type = new TypeToken<ResultInfo>() {}.getType();
				ResultInfo resultInfo = new Gson().fromJson(result, type);
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "修改成功");
					// Only the server's success code closes the screen; no result is set for the
					// caller.
					finish();
				} 
				else
					UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "修改失败，" + (resultInfo != null ? resultInfo.message : ""));
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivitySelectDefaultAvator.this, "修改失败");
			}
		}
	};


	private void InitialView() {
		mAvator = (CircleImageView) findViewById(R.id.iv_td_avator);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).handler(new Handler()).build();
		ImageUtil.DisplayImage(team.avatar, mAvator);

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.smoothScrollTo(0, 0);

		mTeamAvators = (GridView) findViewById(R.id.gv_team_members);
		// The grid stays empty until the config request returns, because setGridView is called
		// from its success callback and not from here.
		GetTeamAvatorDatas();
	}

	private void GetTeamAvatorDatas() {
		try {
			HttpExecuteJson http = new HttpExecuteJson(this, mTeamAListener);
			String url = ServiceHelper.GetConfig;
			Map<String, Object> rps = new HashMap<String, Object>();
			// Each entry the server returns for this config type supplies one candidate image
			// path.
			rps.put("type", 1);
			Logger.i(url);
			http.get(url, rps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private HttpExecuteJson.httpReturnJson mTeamAListener = new HttpExecuteJson.httpReturnJson() {
		@Override
		public void onSuccess(String result) {
			Logger.json(result);
			try {
				Type type = new TypeToken<ResultInfo>() {}.getType();
				ResultInfo resultInfo = new Gson().fromJson(result, type);
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					try {
						// resultInfo.data is turned back into JSON and parsed again to get a typed
						// list of ConfigInfoBean.
						configs = JsonUtil.fromJsonArray(JsonUtil.toJson(resultInfo.data), ConfigInfoBean.class);
						// Paths are appended in response order, so lTeamAvators index i matches
						// configs index i. The list is not cleared first.
						for (int i = 0; i < configs.size(); i++)
							lTeamAvators.add(configs.get(i).path);
						setGridView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Failures and cancels of the config request show nothing, so the grid simply stays empty.
		@Override
		public void onFailure(int error, String msg) {
		}

		@Override
		public void onCancel() {
		}
	};

	private int oldwidth = 10000;
	private int oldheight = 10000;
	private void setGridView() {
		// The adapter keeps a reference to lTeamAvators itself, so both it and getView read the same
		// list.
		mTeamMemberAdapter = new TeamMemberAdapter(getApplicationContext(), lTeamAvators);
		mTeamAvators.setAdapter(mTeamMemberAdapter);
		mTeamAvators.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					// selected is updated before the preview changes. The preview reuses the
					// drawable the tapped cell has already loaded instead of loading the path
					// again, so it shows whatever that cell has displayed so far.
					mTeamMemberAdapter.notifyDataSetChanged(position);
					ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
					mAvator.setImageDrawable(ivAvator.getDrawable());
				} catch (Exception e) {
				}
			}
		});
	}


	public class TeamMemberAdapter extends BaseAdapter {

		List<String> list;
		Context context;


		/**
		 * Stores the tapped position in the activity's selected field, then runs the standard
		 * refresh.
		 */
		public void notifyDataSetChanged(int id) {
			selected = id;
			super.notifyDataSetChanged();
		}
		
		public TeamMemberAdapter(Context _context, List<String> _list) {
			list = _list;
			context = _context;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call and convertView is not reused, so ImageUtil
			// is asked to load this position's path each time a cell is bound.
			View view = LayoutInflater.from(context).inflate(R.layout.item_list_team_avator, null);
			ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
			ImageUtil.DisplayImage(lTeamAvators.get(position).toString(), ivAvator);
			return view;
		}
	}

	// 界面回调
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
