/*
 * Lets the logged-in user change the bound phone number in two steps. First it sends a GET for a
 * verification code for the typed number. Then it POSTs the number, the code and the stored user
 * id. A 60-second TimeCount keeps the code link disabled meanwhile, and timeCancel resets it early
 * when the code request fails. Every reply is parsed by Gson into ResultInfo and counts as success
 * only when its code equals ServiceHelper.code_sucess. A successful change rewrites the saved
 * login info with the new number, reloads it, and finishes with RESULT_OK.
 */
package com.renvaria.youqiuti.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.tools.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ActivityModifierPhone extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;

	/**
	 * mAccount holds the new phone number; it feeds both requests and becomes the saved account
	 * name after a successful change.
	 */
	private EditText mAccount, mValidecode;
	private Button mSubmit;

	private TimeCount time; // 倒计时
	private TextView mGetVliadecode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifier_phone);
		// setContentView must run before initTitle and InitialView, because they look up views in
		// this layout.
		AppContext.getInstance().initSystemBar(this);
		initTitle();
		InitialView();
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("修改绑定手机");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityModifierPhone.this.finish();
			}
		});
	}

	private void InitialView() {
		mAccount = (EditText) findViewById(R.id.account);
		mValidecode = (EditText) findViewById(R.id.et_validecode);
		// Ticks once per second for 60000 ms; onTick divides by 1000 with integer division, so
		// 59500 ms left is shown as 59秒.
		time = new TimeCount(60000, 1000);
		mGetVliadecode = (TextView) findViewById(R.id.tv_getvalidecode);
		mGetVliadecode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					if (mAccount.getText().toString().equals("") || mAccount.getText() == null) {
						UIHelper.ToastMessage(ActivityModifierPhone.this, "手机号不能为空！");
					} else {
						// A network state of 0 is treated as offline, and no request is made or
						// countdown started.
						if (NetUtil.getNetworkState(ActivityModifierPhone.this) == 0) {
							UIHelper.ToastMessage(ActivityModifierPhone.this, "当前没有网络,请检查网络设置！");
						} else {
							HttpExecuteJson http = new HttpExecuteJson(ActivityModifierPhone.this, mValidecodeListener);
							Map<String, Object> rps = new HashMap<String, Object>();
							rps.put("tel", mAccount.getText().toString());
							rps.put("type", "1");
							http.get(ServiceHelper.RegisterCode, rps);
							// The countdown starts as soon as the request is sent, not when the
							// reply arrives. It is cancelled when the request fails or DoJson gets
							// a rejected or unparsable reply, so the user can retry.
							time.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mSubmit = (Button) findViewById(R.id.btn_register);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only emptiness is checked here; the number and code format are left to the
				// server.
				if (mAccount.getText().toString().equals("") || mValidecode.getText().toString().equals("")) {
					UIHelper.ToastMessage(ActivityModifierPhone.this, "手机或者验证码不能为空");
				} else {
					try {
						HttpExecuteJson http = new HttpExecuteJson(ActivityModifierPhone.this, mModifierPhoneListener);
						// A dialog is shown while the change request runs.
						http.setDialogShow(true);
						RequestParams rps = new RequestParams();
						rps.addBodyParameter("tel", mAccount.getText().toString());
						rps.addBodyParameter("verifyCode", mValidecode.getText().toString());
						// The user id comes from AppContext, so a login must already have filled
						// _userId.
						rps.addBodyParameter("userId", AppContext.getInstance()._userId);
						rps.addBodyParameter("type", "1");
						http.post(ServiceHelper.ModifierUser, rps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 绑定手机获取验证码
	 */
	private HttpExecuteJson.httpReturnJson mValidecodeListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onFailure(int statu, String msg) {
			UIHelper.ToastMessage(ActivityModifierPhone.this, "获取验证码失败" + msg);
			timeCancel();
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityModifierPhone.this, "获取验证码失败");
			timeCancel();
		}

		@Override
		public void onSuccess(String result) {
			DoJson(result);
		}
	};

	/**
	 * Parses the code-request reply. On success it only toasts and lets the countdown run on. On a
	 * rejected code or a parse exception it calls timeCancel so the link becomes clickable again.
	 */
	private void DoJson(String result) {
		try {
			ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
			}.getType());
			if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
				try {
					UIHelper.ToastMessage(this, "已经向手机发送验证码，请查收！");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				UIHelper.ToastMessage(this, "获取验证码失败:" + resultInfo.message);
				timeCancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
			UIHelper.ToastMessage(this, "获取验证码失败：" + e.getMessage());
			timeCancel();
		}
	}

	/**
	 * 修改绑定用户
	 */

	private HttpExecuteJson.httpReturnJson mModifierPhoneListener = new HttpExecuteJson.httpReturnJson() {

		// Failures only toast; the activity stays open with its input so the user can submit
		// again.
		@Override
		public void onFailure(int statu, String msg) {
			UIHelper.ToastMessage(ActivityModifierPhone.this, "修改失败," + msg);
			return;
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityModifierPhone.this, "修改失败");
			return;
		}

		/**
		 * 修改绑定提交
		 */
		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
				}.getType());
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {

					// The new number replaces the saved account while the password, user id,
					// nickname and avatar are kept from AppContext's current values.
					AppContext.getInstance().saveLoginInfo("" + mAccount.getText().toString(), "" + AppContext.getInstance()._userPsd, false, "" + AppContext.getInstance()._userId,
							AppContext.getInstance()._nickName, AppContext.getInstance()._avator);

					// Reloads the login fields from what was just saved, so AppContext reflects
					// the new number.
					AppContext.getInstance().getLoginInfo();
					// Returns the launching intent with RESULT_OK, which the caller can use to
					// refresh its display.
					ActivityModifierPhone.this.setResult(RESULT_OK, ActivityModifierPhone.this.getIntent());
					ActivityModifierPhone.this.finish();
				} else {
					UIHelper.ToastMessage(ActivityModifierPhone.this, "修改失败，" + resultInfo.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivityModifierPhone.this, "修改失败");
			}
		}
	};

	/**
	 * An inner class, so its callbacks can reach mGetVliadecode and the activity's resources.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable red "获取验证码" state, the same state timeCancel sets.
			mGetVliadecode.setClickable(true);
			int color = getApplicationContext().getResources().getColor(R.color.red);
			mGetVliadecode.setTextColor(color);
			mGetVliadecode.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Runs on every tick, so the link stays disabled for the whole countdown.
			mGetVliadecode.setClickable(false);
			mGetVliadecode.setTextColor(getApplicationContext().getResources().getColor(R.color.gray));
			mGetVliadecode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * CountDownTimer.cancel does not call onFinish, so this method restores the link state itself
	 * after cancelling.
	 */
	private void timeCancel() {
		time.cancel();
		mGetVliadecode.setClickable(true);
		int color = getApplicationContext().getResources().getColor(R.color.red);
		mGetVliadecode.setTextColor(color);
		mGetVliadecode.setText("获取验证码");
	}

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

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks from updating views after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}
}
