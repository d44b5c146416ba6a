/*
 * Signs a user in from the account and password fields and switches the host ActivityMain to its
 * logged-in state. login checks both fields are non-empty, then posts the phone and the uppercased
 * MD5 of the password. The reply goes through mLoginListener to DoJson. On success it registers a
 * push alias and tag, saves the login in AppContext and hides the keyboard. Links open password
 * recovery and registration. Returning from registration with a stored user name also counts as
 * logged in.
 */
package com.renvaria.youqiuti.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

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
import com.renvaria.youqiuti.common.BaseFragment;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.account.ActivityGetPassword;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister1;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class FragmentMyCenter extends BaseFragment {

    private TextView txtTitle;
    private ImageView ivBack;

    Button mbtLogin;
    EditText metAccount;
    EditText metPassword;
    TextView tv_getpass;
    TextView tv_register;

    String mUserName;
    String mPassword;

    SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_mycenter_main, container, false);
        _context = this.getActivity();

        AppContext.getInstance().initSystemBar((ActivityMain) _context, R.drawable.nav_background);
        initTitle();
        initView();
        return _view;
    }

    /**
     * Only the registration screen is started with request code 1. A non-empty stored user name
     * afterwards means registration left a user logged in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (!AppContext.getInstance()._userName.equals("")) {
                ActivityMain am = (ActivityMain) _context;
                am.Logined();
            }
        }
    }

    private void initTitle() {
        txtTitle = (TextView) _view.findViewById(R.id.title_text_nav);
        txtTitle.setText("个人中心");
        ivBack = (ImageView) _view.findViewById(R.id.title_back);
        ivBack.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        mbtLogin = (Button) _view.findViewById(R.id.login);
        mbtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        metAccount = (EditText) _view.findViewById(R.id.account);
        metPassword = (EditText) _view.findViewById(R.id.password);

        tv_getpass = (TextView) _view.findViewById(R.id.unrecogpassword);
        tv_getpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ActivityGetPassword.class);
                startActivity(intent);
            }
        });
        tv_register = (TextView) _view.findViewById(R.id.gotoregister);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, ActivityGoRegister1.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Fills the fields from AppContext's saved user name and password, or with empty text when
     * StringUtils.isEmpty reports them empty.
     */
    private void initData() {
        mUserName = AppContext.getInstance()._userName;
        mPassword = AppContext.getInstance()._userPsd;
        boolean mAutoLogin = AppContext.getInstance()._autoLogin;

        metAccount.setText(StringUtils.isEmpty(mUserName) ? "" : mUserName);
        metPassword.setText(StringUtils.isEmpty(mPassword) ? "" : mPassword);
    }

    /**
     * The fields are copied into mUserName and mPassword first, because checkValue and DoJson read
     * those copies. The server gets the uppercased MD5 of the password; DoJson saves the password
     * as typed. The button text shows progress until a failure path restores it.
     */
    private void login() {
        mUserName = metAccount.getText().toString();
        mPassword = metPassword.getText().toString();
        if (checkValue()) {
            try {
                HttpExecuteJson http = new HttpExecuteJson(_context, mLoginListener);
                String url = ServiceHelper.Login;
                RequestParams rps = new RequestParams();
                rps.addBodyParameter("tel", mUserName);
                rps.addBodyParameter("password", StringUtils.md5(mPassword).toUpperCase());
                mbtLogin.setText("正在登录...");
                http.post(url, rps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the account first and stops at the first empty field. It focuses that field and
     * toasts its message, so when both are empty only the account message appears.
     */
    private boolean checkValue() {
        String msg;
        if (StringUtils.isEmpty(mUserName)) {
            msg = getString(R.string.login_check_account);
            metAccount.requestFocus();
        } else if (StringUtils.isEmpty(mPassword)) {
            msg = getString(R.string.login_check_password);
            metPassword.requestFocus();
        } else {
            return true;
        }
        UIHelper.ToastMessage(_context, msg);
        return false;
    }

    /**
     * Routes a reply to DoJson. Failure and cancel both toast and put the button text back to the
     * login label, so the user can try again.
     */
    private HttpExecuteJson.httpReturnJson mLoginListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String s) {
            DoJson(s);
        }

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(_context, "登录失败" + msg);
            mbtLogin.setText("登录");
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(_context, "登录失败");
            mbtLogin.setText("登录");
        }
    };

    /**
     * Handles a success code in an inner try. Any exception there shows the failure toast and
     * restores the button. A non-success code toasts the server message when a result was parsed.
     */
    private void DoJson(String json) {
        try {
            Type type = new TypeToken<ResultInfo>() {
            }.getType();
            ResultInfo resultInfo = new Gson().fromJson(json, type);
            if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                try {
                    // The data payload is serialized back to JSON and parsed as LoginInfo. Its
                    // phone becomes the push alias, with the single tag "Android".
                    LoginInfo loginInfo = JsonUtil.fromJson(JsonUtil.toJson(resultInfo.data), LoginInfo.class);
                    JPushInterface.setDebugMode(true);
                    Set<String> tags = new HashSet<>();
                    tags.add("Android");
                    JPushInterface.setAliasAndTags(_context, loginInfo.phone, tags);
                    JPushInterface.init(_context);
                    // Saves the login with autoLogin false and the server's id, nickname and
                    // avatar. getLoginInfo then reloads AppContext's fields, so Logined and other
                    // screens see the new user.
                    AppContext.getInstance().saveLoginInfo("" + mUserName, "" + mPassword, false, "" + loginInfo.id, loginInfo.nickName, loginInfo.avatar);
                    AppContext.getInstance().getLoginInfo();

                    ActivityMain am = (ActivityMain) _context;
                    am.Logined();

                    InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard left open after typing the credentials, using this
                    // fragment's view window token.
                    imm.hideSoftInputFromWindow(_view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);


                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.ToastMessage(_context, "登录失败");
                    mbtLogin.setText("登录");
                }
            } else {
                if (resultInfo != null) {
                    UIHelper.ToastMessage(_context, "登录失败," + resultInfo.message);
                } else {
                    UIHelper.ToastMessage(_context, "登录失败");
                }
                mbtLogin.setText("登录");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
