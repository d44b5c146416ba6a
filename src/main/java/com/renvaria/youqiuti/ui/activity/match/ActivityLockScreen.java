/*
 * Shows a match notice, read from the "gametip" extra, over the lock screen, waking and unlocking
 * the device to do so. The Yes and No buttons each POST to JoinMatch with the user id, the game id
 * and a status of "1" or "2". One shared listener handles both replies: it toasts the outcome and
 * then opens ActivityMain. When another notice arrives while this instance exists, onNewIntent
 * stores the new intent, rebinds the views to the new notice, and wakes the screen if it is off.
 */
package com.renvaria.youqiuti.ui.activity.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.renvaria.youqiuti.bean.GameTipBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.umeng.analytics.MobclickAgent;

public class ActivityLockScreen extends Activity {
	private DisplayImageOptions options;
	private ImageView mavator;
	private TextView mname, mtype, mcontent;
	private TextView mYes, mNo;
	private ImageView mOut;

	private GameTipBean gametip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_match);
		// Requires a "gametip" serializable extra; initView reads its fields without further
		// checks.
		gametip = (GameTipBean) this.getIntent().getExtras().getSerializable("gametip");
		// These window flags let the activity show above the keyguard, dismiss it, turn the screen
		// on and keep it on while visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);// 完成锁屏的解锁
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);// 显示屏幕
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);// 点亮屏幕
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return this newest notice instead of the one that
		// first started the activity.
		setIntent(intent);
		gametip = (GameTipBean) intent.getExtras().getSerializable("gametip");
		initView();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			// 唤醒屏幕
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
			wl.acquire();
			wl.release();
		}
	}

	private void initView() {
		options = new DisplayImageOptions.Builder().handler(new Handler()).build();
		mYes = (TextView) findViewById(R.id.push_yes);
		// initView runs again on every new intent, so these listeners are replaced and always read
		// the current gametip.
		mYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					HttpExecuteJson http = new HttpExecuteJson(ActivityLockScreen.this, mJoinMatchListener);
					RequestParams rps = new RequestParams();
					rps.addBodyParameter("userId", AppContext.getInstance()._userId);
					rps.addBodyParameter("gameId", "" + gametip.gameId);
					// The Yes button sends status "1"; the No button below sends "2" through the
					// same listener.
					rps.addBodyParameter("status", "1");
					http.post(ServiceHelper.JoinMatch, rps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mNo = (TextView) findViewById(R.id.push_no);
		mNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					HttpExecuteJson http = new HttpExecuteJson(ActivityLockScreen.this, mJoinMatchListener);
					RequestParams rps = new RequestParams();
					rps.addBodyParameter("userId", AppContext.getInstance()._userId);
					rps.addBodyParameter("gameId", "" + gametip.gameId);
					rps.addBodyParameter("status", "2");
					http.post(ServiceHelper.JoinMatch, rps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mOut = (ImageView) findViewById(R.id.push_out);
		mOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mavator = (ImageView) findViewById(R.id.iv_tip_avator);
		ImageUtil.DisplayImage(gametip.teamAvatar, mavator);
		mname = (TextView) findViewById(R.id.tv_tip_name);
		mname.setText(gametip.teamName);
		// When the type name contains "对抗", both teams are shown as "teamName VS parterName";
		// otherwise only teamName.
		if (gametip.typeName.contains("对抗")) {
			mname.setText(gametip.teamName + " VS " + gametip.parterName);
		}
		mtype = (TextView) findViewById(R.id.tv_tip_type);
		mtype.setText(gametip.typeName);
		mcontent = (TextView) findViewById(R.id.tv_tip_content);
		mcontent.setText(gametip.tipString);
	}

	private HttpExecuteJson.httpReturnJson mJoinMatchListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onFailure(int statu, String msg) {
			UIHelper.ToastMessage(ActivityLockScreen.this, "操作失败，" + msg);
			return;
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityLockScreen.this, "操作失败");
			return;
		}

		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
				}.getType());
				// Success means resultInfo exists and its code equals ServiceHelper.code_sucess;
				// any other reply toasts the server message when there is one.
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(ActivityLockScreen.this, "操作成功");
				} else {
					UIHelper.ToastMessage(ActivityLockScreen.this, resultInfo == null ? "操作失败" : "操作失败，" + resultInfo.message);
				}
				// ActivityMain opens after a success or a rejection; only an exception while
				// parsing or starting skips it.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ActivityMain.class);
				// FLAG_ACTIVITY_NEW_TASK is set because the intent is built on the application
				// context rather than this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivityLockScreen.this, "操作失败");
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; it is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
