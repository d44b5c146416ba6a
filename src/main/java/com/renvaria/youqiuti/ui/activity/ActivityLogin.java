/*
 * Login screen that prefills account and password from AppContext, validates them and posts the
 * login request. Tapping login reads both fields, checkValue rejects empty ones with a toast, and
 * login() sends tel plus the upper-cased MD5 of the password through HttpExecuteJson, switching
 * the button text to a progress label. Results arrive on mLoginListener; on success DoJson parses
 * a ResultInfo, and a success code leads to saving the session in AppContext, starting
 * ActivityMain and finishing this screen. The failure callbacks and a failed login reply show a
 * toast and put the button text back.
 */
package com.renvaria.youqiuti.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.renvaria.youqiuti.bean.LoginInfo;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.common.BaseActivity;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.account.ActivityGetPassword;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister;

import java.lang.reflect.Type;

public class ActivityLogin extends BaseActivity implements
		View.OnClickListener {

	private View customLiveIndexTitleView;
	private TextView txtTitle;
	private ImageView ivBack;
	/**
	 * Last values read from the input fields; DoJson saves these, not whatever the fields hold
	 * when the reply arrives.
	 */
	String mUserName, mPassword;
	boolean mAutoLogin;
	EditText metAccount, metPassword;
	CheckBox mcbAutoLogin;
	Button mbtLogin;

	TextView tv_getpass, tv_register;
	Boolean autoLogin;
	SharedPreferences preferences;

	/**
	 * initView must run before initData, which writes into the EditTexts that initView binds. The
	 * base class's event-bus and AppManager registration happens only at the closing super call.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_login);
		preferences = getSharedPreferences("login", MODE_PRIVATE);
		initTitle();
		initView();
		initData();
		super.onCreate(savedInstanceState);

	}

	private void initTitleBar() {
	}

	protected void onResume() {
		// Refills the fields from AppContext each time the screen returns to the front; the null
		// check skips this if the views are not bound yet.
		if (metAccount != null) {
			initData();
		}
		super.onResume();
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("登录");
		ivBack = (ImageView) findViewById(R.id.title_back);
		// The back arrow is hidden, so its finish listener only matters if the arrow is shown
		// again.
		ivBack.setVisibility(View.INVISIBLE);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityLogin.this.finish();
			}
		});
	}

	private void initView() {
		mbtLogin = (Button) this.findViewById(R.id.login);
		metAccount = (EditText) this.findViewById(R.id.account);
		metPassword = (EditText) this.findViewById(R.id.password);
		findViewById(R.id.login).setOnClickListener(this);
		mbtLogin.setOnClickListener(this);
		tv_getpass = (TextView) this.findViewById(R.id.unrecogpassword);
		tv_getpass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final Intent intent = new Intent(ActivityLogin.this,
						ActivityGetPassword.class);
				ActivityLogin.this.startActivity(intent);

			}
		});

		tv_register = (TextView) this.findViewById(R.id.gotoregister);
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(ActivityLogin.this,
						ActivityGoRegister.class);
				ActivityLogin.this.startActivity(intent);
			}
		});
	}

	private void initData() {
		mUserName = AppContext.getInstance()._userName;
		mPassword = AppContext.getInstance()._userPsd;

		AppContext.getInstance()._autoLogin.booleanValue();

		// Null or empty stored values, as judged by StringUtils.isEmpty, show as blank fields.
		metAccount.setText(StringUtils.isEmpty(mUserName) ? ""
				: mUserName);
		metPassword.setText(StringUtils.isEmpty(mPassword) ? ""
				: mPassword);

	}

	/**
	 * Both failure callbacks restore the button label that login() replaced with its progress
	 * text.
	 */
	private HttpExecuteJson.httpReturnJson mLoginListener = new HttpExecuteJson.httpReturnJson() {
		@Override
		public void onFailure(int msgid, String msg) {
			UIHelper.ToastMessage(ActivityLogin.this, "登录失败" + msg);
			mbtLogin.setText("登录");
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityLogin.this, "登录失败");
			mbtLogin.setText("登录");
		}

		@Override
		public void onSuccess(String json) {

			DoJson(json);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		}
	}

	private void login() {
		mUserName = metAccount.getText().toString();
		mPassword = metPassword.getText().toString();

		if (checkValue()) {
			try {
				HttpExecuteJson http = new HttpExecuteJson(this,
						this.mLoginListener);

				RequestParams rps = new RequestParams();

				rps.addBodyParameter("tel", mUserName);

				// Only the upper-cased MD5 result of the password is sent; the typed value stays
				// in mPassword.
				rps.addBodyParameter("password", StringUtils.md5(mPassword)
						.toUpperCase());
				mbtLogin.setText("正在登录...");
				http.post(ServiceHelper.Login, rps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean checkValue() {
		String msg = "";
		boolean result = false;
		// The do-while(false) is a breakable block: the first empty field sets the message and
		// focus and skips the rest, so an empty account with an empty password reports only the
		// account.
		do {
			if (StringUtils.isEmpty(mUserName)) {

				msg = getString(R.string.login_check_account);
				metAccount.requestFocus();
				break;
			}
			if (StringUtils.isEmpty(mPassword)) {
				msg = getString(R.string.login_check_password);
				metPassword.requestFocus();
				break;
			}

			result = true;
		} while (false);
		if (!result)
			UIHelper.ToastMessage(getApplicationContext(), msg);
		return result;
	}

	private void DoJson(String json) {
		try {

			Gson gson = new Gson();
			Type type = new TypeToken<ResultInfo>() {
			}.getType();
			// The whole reply is parsed as ResultInfo; a null result or a code other than
			// ServiceHelper.code_sucess counts as a failed login.
			ResultInfo resultInfo = gson.fromJson(json, type);

			if (resultInfo != null
					&& resultInfo.code.equals(ServiceHelper.code_sucess)) {
				try {
					// Round-trips data through JsonUtil to turn whatever Gson built for that field
					// into a LoginInfo.
					LoginInfo loginInfo = JsonUtil.fromJson(
							JsonUtil.toJson(resultInfo.data),
							LoginInfo.class);

					AppContext.getInstance()._isLogin = true;
					// String concatenation turns a numeric id such as 42 into "42", and a null
					// user name into "null".
					AppContext.getInstance().saveLoginInfo("" + mUserName,
							"" + mPassword, false, loginInfo.id + "",
							loginInfo.name, loginInfo.avatar);
					AppContext.getInstance().getLoginInfo();

					Intent intent = new Intent(ActivityLogin.this,
							ActivityMain.class);
					startActivity(intent);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
					UIHelper.ToastMessage(ActivityLogin.this, "登录失败");
					mbtLogin.setText("登录");
				}
			} else {
				UIHelper.ToastMessage(ActivityLogin.this, "登录失败");
				mbtLogin.setText("登录");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
