/*
 * Main screen: a three-page ViewPager of team, match and personal-center fragments with a matching
 * bottom tab bar. mFragments is the adapter's backing list, and setSelect and setTab keep the
 * highlighted tab in line with the pager page, whether the change comes from a tab tap or a swipe.
 * The third page is FragmentLogined or FragmentMyCenter depending on the stored user name, and
 * Logined and OutLogin swap it at runtime. On create it also sends the installed version name to
 * ServiceHelper.NewVersion and hands any returned apk URL to UpdateManager.
 */
package com.renvaria.youqiuti.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.AppManager;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.UpdateVersion;
import com.renvaria.youqiuti.common.BaseFragmentActivity;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.tools.UpdateManager;
import com.renvaria.youqiuti.ui.fragment.FragmentLogined;
import com.renvaria.youqiuti.ui.fragment.FragmentMatch;
import com.renvaria.youqiuti.ui.fragment.FragmentMyCenter;
import com.renvaria.youqiuti.ui.fragment.FragmentTeam1;
import com.renvaria.youqiuti.widget.CustomDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMain extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager mViewPager;
	private FragmentStatePagerAdapter mAdapter;
	private List<Fragment> mFragments;
	private String[] mTitles = new String[] { "球队", "赛事", "我的" };
	private Fragment mFragment;
	private UpdateManager mUpdateManager;
	/**
	 * Points at the most recently created instance; cleared in onDestroy only if it still points
	 * at the instance being destroyed.
	 */
	public static ActivityMain mactivity;
	private LinearLayout mLayoutTeam, mLayoutMatch, mLayoutMy;
	private ImageView mImageTeam, mImageMatch, mImageMy;
	private TextView mTeam, mMatch, mMycenter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		_context = this;
		mactivity = this;
		// Stores shownexttime as false in the nexttime preferences each time this screen is
		// created.
		SharedPreferences nextTime = getSharedPreferences("nexttime",
				MODE_PRIVATE);
		SharedPreferences.Editor nextEditor = nextTime.edit();
		nextEditor.putBoolean("shownexttime", false);
		nextEditor.commit();

		initView();
		initEvent();

		checkVersion();
		// Starts on the match page, index 1, rather than the first tab.
		setSelect(1);
	}

	@Override
	protected void onDestroy() {
		// The identity check stops an older instance that is destroyed after a newer one was
		// created from clearing the newer reference.
		if (mactivity == this)
			mactivity = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// forward the result to the fragment on the current page
		Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.nav_background);// 通知栏所需颜色
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit, leaving the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.id_main_viewpager);

		mLayoutTeam = (LinearLayout) this.findViewById(R.id.tab_team);
		mLayoutMatch = (LinearLayout) this.findViewById(R.id.tab_match);
		mLayoutMy = (LinearLayout) this.findViewById(R.id.tab_my);
		mFragments = new ArrayList<Fragment>();
		Fragment mTab01 = new FragmentTeam1();
		Fragment mTab02 = new FragmentMatch();
		Fragment mTab03;

		// Any non-empty stored user name counts as logged in; _userName must not be null here,
		// since length() is called on it.
		if (AppContext.getInstance()._userName.length() > 0) {
			mTab03 = new FragmentLogined();
		} else {
			mTab03 = new FragmentMyCenter();
		}

		mFragments.add(mTab01);
		mFragments.add(mTab02);
		mFragments.add(mTab03);

		// The adapter serves mFragments directly, so list order is page order: team 0, match 1,
		// personal 2.
		mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE for the two personal-center classes makes
				// notifyDataSetChanged drop and rebuild that page, so a fragment swapped into slot
				// 2 is actually shown; other pages keep their position.
				if (object.getClass().getName()
						.equals(FragmentMyCenter.class.getName())
						|| object.getClass().getName()
								.equals(FragmentLogined.class.getName())) {
					return PagerAdapter.POSITION_NONE;
				} else {
					return super.getItemPosition(object);
				}
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {

				return mFragments.get(position);
			}
		};

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int currentItem = mViewPager.getCurrentItem();
				setTab(currentItem);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		mImageTeam = (ImageView) findViewById(R.id.id_image_team);
		mImageMatch = (ImageView) findViewById(R.id.id_image_match);
		mImageMy = (ImageView) findViewById(R.id.id_image_my);
		mTeam = (TextView) findViewById(R.id.tv_team);
		mMatch = (TextView) findViewById(R.id.tv_match);
		mMycenter = (TextView) findViewById(R.id.tv_mycenter);
	}

	private void initEvent() {
		mLayoutTeam.setOnClickListener(this);
		mLayoutMatch.setOnClickListener(this);
		mLayoutMy.setOnClickListener(this);
	}

	public void setSelect(int i) {
		// Updates the tab bar first, then moves the pager; if the page changes, onPageSelected
		// calls setTab again with the same index.
		setTab(i);
		mViewPager.setCurrentItem(i);
	}

	private void setTab(int i) {
		// Resetting every tab to its grey icon and text first leaves at most one tab highlighted
		// in green, rgb(24, 179, 78).
		resetImgs();
		switch (i) {
		case 0:
			mImageTeam.setImageResource(R.drawable.team_select);
			mTeam.setTextColor(Color.rgb(24, 179, 78));
			break;
		case 1:
			mImageMatch.setImageResource(R.drawable.match_select);
			mMatch.setTextColor(Color.rgb(24, 179, 78));
			break;
		case 2:
			mImageMy.setImageResource(R.drawable.mycenter_select);
			mMycenter.setTextColor(Color.rgb(24, 179, 78));
			break;
		case 3:
			mImageMy.setImageResource(R.drawable.mycenter_select);
			mMycenter.setTextColor(Color.rgb(24, 179, 78));
			break;
		}
	}

	private void resetImgs() {
		mImageTeam.setImageResource(R.drawable.tab_team);
		mImageMatch.setImageResource(R.drawable.tab_match);
		mImageMy.setImageResource(R.drawable.tab_mycenter);
		mTeam.setTextColor(Color.rgb(153, 153, 153));
		mMatch.setTextColor(Color.rgb(153, 153, 153));
		mMycenter.setTextColor(Color.rgb(153, 153, 153));
	}

	public void Logined() {
		// Removing index 2 and appending puts the new fragment back at index 2, which assumes the
		// list holds exactly three pages.
		mFragments.remove(2);
		mFragments.add(new FragmentLogined());
		mAdapter.notifyDataSetChanged();
		setSelect(2);
	}

	public void OutLogin() {
		// Mirror of Logined for signing out: slot 2 becomes FragmentMyCenter and is then selected.
		mFragments.remove(2);
		mFragments.add(new FragmentMyCenter());
		mAdapter.notifyDataSetChanged();
		setSelect(2);
	}

	@Override
	public void onBackPressed() {
		// Back pops the fragment back stack first; when it is empty the task goes to the
		// background instead of finishing, so this activity stays alive.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			moveTaskToBack(true);
		}
	}

	private void exit() {
		String appName = getString(R.string.app_name);
		CustomDialog dialog = new CustomDialog(_context);
		dialog.SetDialog("退出", "是否退出" + appName + "?", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().AppExit(_context);
			}
		});
		dialog.show();
	}

	private void checkVersion() {
		String versionName = "";
		try {
			// Reads versionName for the hard-coded package name; if that lookup throws, the
			// exception is printed and no version request is sent.
			versionName = getPackageManager().getPackageInfo("com.renvaria.youqiuti",
					0).versionName;

			HttpExecuteJson http = new HttpExecuteJson(this,
					mUpdateVersionListener);
			Map<String, Object> rps = new HashMap<String, Object>();
			rps.put("os", "android");
			rps.put("version", versionName);

			http.get(ServiceHelper.NewVersion, rps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failure and cancel show the same up-to-date toast as a negative answer in DoJson.
	 */
	private HttpExecuteJson.httpReturnJson mUpdateVersionListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onSuccess(String json) {
			DoJson(json);
		}

		@Override
		public void onFailure(int msgid, String msg) {
			UIHelper.ToastMessage(ActivityMain.this, "当前版本已经是最新版本");
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityMain.this, "当前版本已经是最新版本");
		}
	};

	private void DoJson(String json) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<UpdateVersion>() {
			}.getType();
			UpdateVersion updateVersion = gson.fromJson(json, type);

			// An update is offered only when the code equals ServiceHelper.code_sucess, status is
			// true and apkurl is non-empty; a null reply, a different code or no usable apkurl
			// shows the up-to-date toast instead.
			if (updateVersion != null
					&& updateVersion.code.equals(ServiceHelper.code_sucess)) {

				if (updateVersion.status && !StringUtils.isEmpty(updateVersion.apkurl)) {
					mUpdateManager = new UpdateManager(this);
					mUpdateManager.checkUpdateInfo1(updateVersion.apkurl);
				} else {
					UIHelper.ToastMessage(ActivityMain.this, "当前版本已经是最新版本");
				}
			} else {
				UIHelper.ToastMessage(ActivityMain.this, "当前版本已经是最新版本");
			}

		} catch (Exception e) {
			// Parsing or update errors are only printed, with no toast.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Tab layouts map to pages 0, 1 and 2, in the same order as mFragments.
		switch (v.getId()) {
		case R.id.tab_team:
			setSelect(0);
			break;
		case R.id.tab_match:
			setSelect(1);
			break;
		case R.id.tab_my:
			setSelect(2);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent records each period this activity is in
		// the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
