/*
 * Completes registration after the phone step. It collects a nickname and a password typed twice,
 * then posts them to ServiceHelper.Register with the phone number and verification code that
 * FragmentRegisterS4 stored on the host ActivityGoRegister. mRegisterPostListener receives the
 * reply. onFailure and onCancel show a toast and relabel the button, while onSuccess passes the
 * body to DoJsonRp, which closes the host activity when the server code matches
 * ServiceHelper.code_sucess.
 */
package com.renvaria.youqiuti.ui.fragment.account;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.tools.StringUtils;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister;

public class FragmentRegisterS3 extends Fragment {
    private View _view;
    private Activity _context;
    private Button _nextStep;
    private EditText mUserName;
    private EditText mPass;
    private EditText mPassAg;
    /**
     * The host activity is cast once in onCreateView. It is read at submit time for mPhoneNum and
     * mValideCode, which hold whatever FragmentRegisterS4 wrote before it opened this fragment.
     */
    ActivityGoRegister agr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_account_register_s3, container, false);
        _context = this.getActivity();
        // A host other than ActivityGoRegister fails here with ClassCastException, when the view
        // is created rather than at the first tap.
        agr = (ActivityGoRegister)_context;
        initialView();

        return _view;
    }

    public void initialView()
    {
        mUserName = (EditText)_view.findViewById(R.id.et_rg_username);
        mPass = (EditText)_view.findViewById(R.id.et_rg_pass);
        mPassAg = (EditText)_view.findViewById(R.id.et_rg_passag);

        _nextStep = (Button)_view.findViewById(R.id.btn_rg_nextstep);
        _nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptiness is checked only for the nickname and the first password. The repeat
                // field is compared for equality next, so an empty repeat is reported as a
                // mismatch.
                if(StringUtils.isEmpty(mUserName.getEditableText().toString())
                        || StringUtils.isEmpty(mPass.getText().toString())
                        )
                {
                    UIHelper.ToastMessage(_context, "用户名或者密码不能为空");
                }
                else
                {
                    if(!mPass.getText().toString().equals(mPassAg.getText().toString()))
                    {
                        UIHelper.ToastMessage(_context, "两次输入的密码不一致");
                    }
                    else
                    {
                        try {
                            // The label shows progress while the request is out. The listener
                            // callbacks and DoJsonRp set it to "完成".
                            _nextStep.setText("提交中...");
                            HttpExecuteJson http = new HttpExecuteJson(_context, mRegisterPostListener);
                            RequestParams rps = new RequestParams();
                            rps.addBodyParameter("tel", agr.mPhoneNum);
                            // The password goes through StringUtils.md5. The nickname is sent as
                            // typed.
                            rps.addBodyParameter("password", StringUtils.md5(mPass.getText().toString()));
                            rps.addBodyParameter("nickname", mUserName.getText().toString());
                            // The code the user typed in FragmentRegisterS4 is first sent to the
                            // server here, with the registration request. That step only checked
                            // that the code was not empty.
                            rps.addBodyParameter("verifycode", agr.mValideCode);
                            http.post(ServiceHelper.Register, rps);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            UIHelper.ToastMessage(_context, "注册失败：" + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * As a field initializer this listener exists before the view. Its callbacks touch _nextStep,
     * so they depend on initialView having run.
     */
    private HttpExecuteJson.httpReturnJson mRegisterPostListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onFailure(int errorCode, String msg) {
            UIHelper.ToastMessage(_context, "注册失败" + msg);
            _nextStep.setText("完成");
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(_context, "注册失败");
            _nextStep.setText("完成");

        }

        @Override
        public void onSuccess(String result) {
            DoJsonRp(result);
        }
    };

    private void DoJsonRp(String json)
    {
        // The label is reset before parsing so the button recovers on every path through this
        // method.
        _nextStep.setText("完成");

        try
        {
            Gson gs = new Gson();
            ResultInfo edv = gs.fromJson(json, new TypeToken<ResultInfo>() {
            }.getType());

            // A null parsed result or a non-matching code gives the failure toast. A null code
            // throws inside equals and lands in the outer catch with the same message.
            if(edv != null && edv.code.equals(ServiceHelper.code_sucess))
            {
                try {
                    UIHelper.ToastMessage(_context, "注册账号成功，用户名为：" + mUserName.getText().toString());

                    // Finishing the host activity ends the whole registration flow.
                    _context.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                UIHelper.ToastMessage(_context, "注册失败");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            UIHelper.ToastMessage(_context, "注册失败");
        }

    }
}
