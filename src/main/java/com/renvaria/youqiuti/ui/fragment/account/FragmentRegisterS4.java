/*
 * Starts registration from a phone number. The first button sends a GET to
 * ServiceHelper.RegisterCode asking for a verification code, and mValidecodeListener with DoJson
 * reports the result only as a toast. The second button writes the phone number and typed code
 * into mPhoneNum and mValideCode on the host ActivityGoRegister, then opens FragmentRegisterS3.
 * That fragment sends both to the server with the registration request.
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
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.ui.activity.account.ActivityGoRegister;

import java.util.HashMap;
import java.util.Map;

public class FragmentRegisterS4 extends Fragment {
    private View _view;
    private Activity _context;
    private Button _submit;
    private Button mGetValidecode;
    private EditText mPhone;
    private EditText mValidecode;
    /**
     * The host activity, shared with FragmentRegisterS3 through its mPhoneNum and mValideCode
     * fields.
     */
    ActivityGoRegister agr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.fragment_account_register_s4, container, false);
        _context = this.getActivity();
        agr = (ActivityGoRegister)_context;

        initialView();

        return _view;
    }

    public void initialView() {
        _submit = (Button)_view.findViewById(R.id.btn_rg_submit);
        _submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is tested before the phone, so with both empty the user sees the
                // get-code-first message. Any non-empty code passes, whether or not a code request
                // was made or succeeded.
                if(mValidecode.getText() != null && !mValidecode.getText().toString().equals("") )
                {
                    if(mPhone.getText() != null && !mPhone.getText().toString().equals(""))
                    {
                        // Both values are stored before the next fragment opens, because
                        // FragmentRegisterS3 reads them only when its own button is tapped.
                        agr.mPhoneNum = mPhone.getText().toString();
                        agr.mValideCode = mValidecode.getText().toString();
                        // Each tap opens a new FragmentRegisterS3 instance.
                        agr.openFragment(new FragmentRegisterS3());
                    }
                    else
                    {
                        UIHelper.ToastMessage(_context, "请填写手机号码！");
                    }

                }
                else
                {
                    UIHelper.ToastMessage(_context, "请先获取验证码");
                }
            }
        });

        mGetValidecode = (Button)_view.findViewById(R.id.btn_rg_getvalidecode);
        mGetValidecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // An empty phone shows a toast. An exception while building or sending the
                    // request is only printed, so the user sees no message in that case.
                    if(!mPhone.getText().toString().equals("") && mPhone.getText() != null)
                    {
                        HttpExecuteJson http = new HttpExecuteJson(_context, mValidecodeListener);
                        // The query is built as a map with the phone under "tel" and a fixed
                        // "type" value of "1".
                        Map<String, Object> rps = new HashMap<String, Object>();
                        rps.put("tel", mPhone.getText().toString());
                        rps.put("type", "1");
                        http.get(ServiceHelper.RegisterCode, rps);
                    }
                    else
                    {
                        UIHelper.ToastMessage(_context, "手机号不能为空！");
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        });

        // These fields are assigned after both listeners are attached. The listeners read them
        // only on a tap, after initialView has returned.
        mPhone = (EditText)_view.findViewById(R.id.et_rg_phonenum);
        mValidecode = (EditText)_view.findViewById(R.id.et_rg_validecode);
    }

    /**
     * None of these callbacks changes any button, so a code can be requested again at any time,
     * even while a request is still pending.
     */
    private HttpExecuteJson.httpReturnJson mValidecodeListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onFailure(int errorCode, String msg) {
            UIHelper.ToastMessage(_context, "获取验证码失败" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(_context, "获取验证码失败");

        }

        @Override
        public void onSuccess(String result) {
            DoJson(result);
        }
    };

    private void DoJson(String json)
    {
        try
        {
            Gson gs = new Gson();
            ResultInfo edv = gs.fromJson(json, new TypeToken<ResultInfo>() {
            }.getType());

            // A null parse result or a code other than ServiceHelper.code_sucess falls to the
            // generic failure toast.
            if(edv != null && edv.code.equals(ServiceHelper.code_sucess))
            {
                try {
                    UIHelper.ToastMessage(_context, "已经向手机发送验证码，请查收！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                UIHelper.ToastMessage(_context, "获取验证码失败！");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A parse failure is the only case whose toast includes the exception message.
            UIHelper.ToastMessage(_context, "获取验证码失败：" + e.getMessage());
        }

    }
}
