/*
 * Resets an account password by phone verification code. An optional "phone" intent extra
 * pre-fills the account field and locks it. The code button sends a GET to RegisterCode and starts
 * a 60-second countdown that keeps the button disabled; any failure path calls timeCancel to
 * re-enable it early. The submit button checks the fields, then POSTs the phone, an MD5 of the new
 * password and the code to ModifierPass. On success, DoJsonRp saves the new credentials and closes
 * the screen. The shared TimeCount is created in InitialView, so it exists before any click
 * handler, timeCancel or onDestroy uses it.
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
import com.renvaria.youqiuti.tools.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ActivityGetPassword extends Activity {
    private EditText mAccount, mValidecode, mPass, mPassag;
    private TextView mGetVliadecode;

    private ImageView ivBack;
    private TextView txtTitle;
    private Button mSubmit;
    private View customLiveIndexTitleView;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_getpassword);
        AppContext.getInstance().initSystemBar(this);
        // A missing extra or a read failure becomes an empty string, so the later equals("")
        // checks never see null.
        try {
            phone = getIntent().getStringExtra("phone");
            if (phone == null)
                phone = "";
        } catch (Exception e) {
            phone = "";
        }
        initTitle();
        InitialView();
    }

    private void initTitle() {
        txtTitle = (TextView) findViewById(R.id.title_text_nav);
        txtTitle.setText("修改密码");
        ivBack = (ImageView) findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityGetPassword.this.finish();
            }
        });
    }

    private void InitialView() {
        mAccount = (EditText) findViewById(R.id.account);
        // A non-empty phone means the caller already knows the account, so the field is filled and
        // made read-only.
        if (!phone.equals("")) {
            mAccount.setText(phone);
            mAccount.setEnabled(false);
        }
        mValidecode = (EditText) findViewById(R.id.et_validecode);
        mPass = (EditText) findViewById(R.id.password);
        mPassag = (EditText) findViewById(R.id.password_ag);
        // The countdown runs 60000 ms in 1000 ms steps; it is built here before the click handlers
        // below can start or cancel it.
        time = new TimeCount(60000, 1000);

        mGetVliadecode = (TextView) findViewById(R.id.tv_getvalidecode);
        mGetVliadecode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (!mAccount
                            .getText()
                            .toString()
                            .equals("")
                            && mAccount
                            .getText() != null) {
                        // A network state of 0 is treated as offline: no request is sent and the
                        // countdown does not start.
                        if (NetUtil.getNetworkState(ActivityGetPassword.this) == 0) {
                            UIHelper.ToastMessage(ActivityGetPassword.this, "当前没有网络,请检查网络设置！");
                        } else {
                            HttpExecuteJson http = new HttpExecuteJson(ActivityGetPassword.this, mValidecodeListener);
                            Map<String, Object> rps = new HashMap<String, Object>();
                            rps.put("tel", mAccount.getText().toString());
                            // Type "2" is sent with the phone number on this code request, which
                            // the reset screen shares with registration through the RegisterCode
                            // address.
                            rps.put("type", "2");
                            http.get(ServiceHelper.RegisterCode, rps);
                            // The countdown starts as soon as the request is issued, not when it
                            // succeeds; mValidecodeListener and DoJson stop it if the request
                            // fails.
                            time.start();
                        }
                    } else {
                        UIHelper.ToastMessage(ActivityGetPassword.this, "手机号不能为空！");

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        });
        mSubmit = (Button) findViewById(R.id.btn_register);
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order (phone and code, then password non-empty, then both
                // passwords equal), and the first failure shows a toast and sends nothing.
                if (mAccount.getText().toString().equals("") || mValidecode.getText().toString().equals("")) {
                    UIHelper.ToastMessage(ActivityGetPassword.this, "手机号或者验证码不能为空");
                    return;
                } else {
                    if (StringUtils.isEmpty(mPass.getText().toString()))
                        UIHelper.ToastMessage(ActivityGetPassword.this, "密码不能为空");
                    else {
                        if (!mPass.getText().toString().equals(mPassag.getText().toString()))
                            UIHelper.ToastMessage(ActivityGetPassword.this, "两次输入的密码不一致");
                        else {
                            try {
                                // The label shows the request is pending; the reset listener and
                                // DoJsonRp set it back to "完成".
                                mSubmit.setText("提交中...");
                                HttpExecuteJson http = new HttpExecuteJson(ActivityGetPassword.this, mModifierPassListener);
                                RequestParams rps = new RequestParams();
                                rps.addBodyParameter("tel", mAccount.getText().toString());
                                // Only the MD5 digest of the password goes over the network; the
                                // typed text itself is what DoJsonRp later saves locally.
                                rps.addBodyParameter("password", StringUtils.md5(mPass.getText().toString()));
                                rps.addBodyParameter("verifycode", mValidecode.getText().toString());
                                http.post(ServiceHelper.ModifierPass, rps);
                            } catch (Exception e) {
                                e.printStackTrace();
                                UIHelper.ToastMessage(ActivityGetPassword.this, "修改密码失败：" + e.getMessage());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the code request: failure and cancel show a toast and restore the button through
     * timeCancel, and a response body goes to DoJson.
     */
    private HttpExecuteJson.httpReturnJson mValidecodeListener = new HttpExecuteJson.httpReturnJson() {


        @Override
        public void onFailure(int errorNo, String strMsg) {
         UIHelper.ToastMessage(ActivityGetPassword.this, "获取验证码失败" + strMsg);
            timeCancel();
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityGetPassword.this, "获取验证码失败");
            timeCancel();
        }

        @Override
        public void onSuccess(String result) {
            DoJson(result);
        }
    };
    /**
     * Handles the reset request: failure and cancel show a toast and put the submit label back,
     * and a response body goes to DoJsonRp.
     */
    private HttpExecuteJson.httpReturnJson mModifierPassListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onFailure(int errorNo, String strMsg) {
           UIHelper.ToastMessage(ActivityGetPassword.this, "修改密码失败" + strMsg);
            mSubmit.setText("完成");
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityGetPassword.this, "修改密码失败");
            mSubmit.setText("完成");
        }

        @Override
        public void onSuccess(String result) {
            DoJsonRp(result);
        }
    };
    /**
     * Parses the reply into ResultInfo. A code equal to code_sucess means the SMS was sent, so the
     * countdown keeps running; any other code shows the server message and stops the countdown.
     * Parse errors also stop it.
     */
    private void DoJson(String json) {
        try
        {
            ResultInfo edv = new Gson().fromJson(json,new TypeToken<ResultInfo>() {}.getType() );
            if (edv!=null&&edv.code.equals(ServiceHelper.code_sucess)) {
                try
                {
                    UIHelper.ToastMessage(ActivityGetPassword.this, "已经向手机发送验证码，请查收！");

                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
            UIHelper.ToastMessage(ActivityGetPassword.this, "获取验证码失败:"+edv.message);
                timeCancel();
            }

        }catch (Exception e){
            e.printStackTrace();
            UIHelper.ToastMessage(ActivityGetPassword.this, "获取验证码失败：" + e.getMessage());
            timeCancel();
        }

    }

    private void DoJsonRp(String json) {
        // The label is restored first, so it is reset whatever the result.
        mSubmit.setText("完成");
        try {
            ResultInfo edv=  new Gson().fromJson(json,new TypeToken<ResultInfo>() {}.getType() );
            // On success, the account and the typed password are saved, while the user id,
            // nickname and avatar already in AppContext are carried over. Login info is then
            // reloaded and the screen closes. Any other code shows the server message and leaves
            // the screen open.
            if (edv!=null&&edv.code.equals(ServiceHelper.code_sucess)) {
                try
                {
                    AppContext.getInstance().saveLoginInfo("" + mAccount.getText().toString(), "" + mPass.getText().toString(), false, "" + AppContext.getInstance()._userId, AppContext.getInstance()._nickName, AppContext.getInstance()._avator);
                    AppContext.getInstance().getLoginInfo();
                    UIHelper.ToastMessage(ActivityGetPassword.this, "修改密码成功，用户名为：" + mAccount.getText().toString());
                    finish();
                }catch (Exception e){e.printStackTrace();}
            } else {
                UIHelper.ToastMessage(ActivityGetPassword.this, edv.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
           UIHelper.ToastMessage(ActivityGetPassword.this, "修改密码失败"+e.getMessage());
        }
    }

    /**
     * onTick keeps the button disabled and grey with the seconds left. onFinish restores the same
     * clickable red state that timeCancel sets.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetVliadecode.setClickable(true);
            int color = getApplicationContext()
                    .getResources().getColor(R.color.red);
            mGetVliadecode.setTextColor(color);
            mGetVliadecode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mGetVliadecode.setClickable(false);
            mGetVliadecode.setTextColor(getApplicationContext()
                    .getResources().getColor(R.color.gray));
            // Integer division drops the fraction: 42500 ms left shows as "42秒".
            mGetVliadecode.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private TimeCount time;

    /**
     * CountDownTimer.cancel does not call onFinish, so the button's clickable state, colour and
     * text are restored here by hand.
     */
    private void timeCancel() {
        time.cancel();
        mGetVliadecode.setClickable(true);
        int color = getApplicationContext()
                .getResources().getColor(R.color.red);
        mGetVliadecode.setTextColor(color);
        mGetVliadecode.setText("获取验证码");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics resume and pause calls are paired with the activity's own lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending tick from touching this activity's views after it is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }
}
