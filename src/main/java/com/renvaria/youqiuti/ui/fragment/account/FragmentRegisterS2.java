/*
 * Collects a username and a password typed twice, checks them on the device, and posts them to
 * ServiceHelper.Register together with the car name and phone number held on the host
 * ActivityGoRegister. The reply comes back through mRegisterPostListener, and every outcome puts
 * the submit button's label back. On a success reply DoJson closes the host activity. The fragment
 * only works inside an ActivityGoRegister, because the click handler casts its activity to that
 * type.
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

public class FragmentRegisterS2  extends Fragment {
    private View _view;
    private Button mSubmit;
    private EditText mUsername;
    private EditText mPass;
    private EditText mPassag;
    /**
     * Set in onCreateView and used for toasts and for the cast to ActivityGoRegister, so it is
     * null until the view has been created.
     */
    private Activity _context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_account_register_s2, container, false);
        _context = this.getActivity();

        initialView();

        return _view;
    }

    private void initialView()
    {
        mSubmit = (Button)_view.findViewById(R.id.reg_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the username and the first password are tested for emptiness. An empty
                // repeat field with a non-empty password is caught by the equality test below and
                // reported as a mismatch.
                if(StringUtils.isEmpty(mUsername.getEditableText().toString())
                        || StringUtils.isEmpty(mPass.getText().toString())
                        )
                {
                    UIHelper.ToastMessage(_context, "用户名或者密码不能为空");
                }
                else
                {
                    if(!mPass.getText().toString().equals(mPassag.getText().toString()))
                    {
                        UIHelper.ToastMessage(_context, "两次输入的密码不一致");
                    }
                    else
                    {
                        try {
                            // The label shows progress while the request runs. The catch below,
                            // onFailure, onCancel and DoJson each set it back to "提交".
                            mSubmit.setText("提交中...");
                            // If the host is not an ActivityGoRegister this cast throws
                            // ClassCastException, which the catch turns into a failure toast.
                            ActivityGoRegister agr = (ActivityGoRegister)_context;
                            HttpExecuteJson http = new HttpExecuteJson(_context, mRegisterPostListener);
                            RequestParams rps = new RequestParams();
                            rps.addBodyParameter("carname", StringUtils.utf8Encode(agr.mCar, agr.mCar));
                            // The password is sent through StringUtils.md5 rather than as typed.
                            // The name is sent as typed, and the phone number is sent as the host
                            // activity holds it.
                            rps.addBodyParameter("passwd", StringUtils.md5(mPass.getText().toString()));
                            rps.addBodyParameter("name", mUsername.getText().toString());
                            rps.addBodyParameter("phone", agr.mPhoneNum);
                            http.post(ServiceHelper.Register, rps);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            UIHelper.ToastMessage(_context, "注册失败：" + e.getMessage());
                            mSubmit.setText("提交");
                        }
                    }
                }
            }
        });
        // These fields are assigned after the click listener is attached. The listener reads them
        // only when the button is tapped, which happens after initialView has returned.
        mUsername = (EditText)_view.findViewById(R.id.reg_username);
        mPass = (EditText)_view.findViewById(R.id.reg_pass);
        mPassag = (EditText)_view.findViewById(R.id.reg_passag);
    }

    /**
     * Because this is a field initializer, the listener exists before onCreateView runs. Its
     * callbacks use mSubmit, so they rely on initialView having run.
     */
    private HttpExecuteJson.httpReturnJson mRegisterPostListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onFailure(int errorCode, String msg) {
            UIHelper.ToastMessage(_context, "注册失败" + msg);
            mSubmit.setText("提交");
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(_context, "注册失败");
            mSubmit.setText("提交");

        }

        @Override
        public void onSuccess(String result) {
            DoJson(result);
        }
    };

    private void DoJson(String json)
    {
        // Resetting the label first restores the button whatever the parse result is.
        mSubmit.setText("提交");

        try
        {
            Gson gs = new Gson();
            ResultInfo edv = gs.fromJson(json, new TypeToken<ResultInfo>() {
            }.getType());

            // Success needs a non-null parsed object whose code equals ServiceHelper.code_sucess.
            // A null code throws inside equals, and the outer catch shows the same failure toast.
            if(edv != null && edv.code.equals(ServiceHelper.code_sucess))
            {
                try {
                    UIHelper.ToastMessage(_context, "注册账号成功，用户名为：" + mUsername.getText().toString());

                    // This finishes the whole host activity, not only this fragment, so the
                    // registration screens close.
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
