/*
 * Edits the signed-in user's nickname. The field is filled from AppContext. Save POSTs the text,
 * the user id and type "3" to ModifierUser. On a success code, the new nickname is stored in the
 * saved login info, with name, password, id and avatar unchanged. The screen then returns
 * RESULT_OK and closes. Failures show a toast and leave the screen open for another try.
 */
package com.renvaria.youqiuti.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;

public class ActivityModifierNick extends Activity {
    private ImageView ivBack;
    private TextView txtTitle,txtSave;
    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifier_nick);
        AppContext.getInstance().initSystemBar(this);
        initTitle();
        InitialView();
    }

    private void initTitle() {
        txtTitle = (TextView) findViewById(R.id.title_text_nav);
        txtTitle.setText("修改昵称");
        ivBack = (ImageView) findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityModifierNick.this.finish();
            }
        });
        // The title bar's third button acts as Save. Its text is sent as typed, with no empty or
        // length check on this side.
        txtSave = (TextView) findViewById(R.id.threebtn);
        txtSave.setText("保存");
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    HttpExecuteJson http = new HttpExecuteJson(ActivityModifierNick.this, mModifierNameListener);
                    http.setDialogShow(true);
                    RequestParams rps = new RequestParams();
                    rps.addBodyParameter("nickName", mNickName.getText().toString());
                    rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                    // Type "3" goes with the nickname and user id to the shared ModifierUser
                    // address.
                    rps.addBodyParameter("type", "3");
                    http.post(ServiceHelper.ModifierUser, rps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void InitialView() {
        mNickName = (EditText) findViewById(R.id.et_nickname);
        mNickName.setText(AppContext.getInstance()._nickName);
    }

    private HttpExecuteJson.httpReturnJson mModifierNameListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            UIHelper.ToastMessage(ActivityModifierNick.this,"修改失败,"+strMsg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityModifierNick.this, "修改失败");
        }

        @Override
        public void onSuccess(String result) {
            try {
                ResultInfo edv;
                edv = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // Only a code equal to code_sucess counts as saved. Any other code shows the
                // server message.
                if (edv != null && edv.code.equals(ServiceHelper.code_sucess)) {
                    // The other login fields are read back from AppContext and saved again, so
                    // only the nickname changes.
                    AppContext.getInstance().saveLoginInfo("" + AppContext.getInstance()._userName,  "" + AppContext.getInstance()._userPsd, false, "" + AppContext.getInstance()._userId, mNickName.getText().toString(), AppContext.getInstance()._avator);
                    AppContext.getInstance().getLoginInfo();
                    // RESULT_OK with the launching intent echoed back lets the caller see that the
                    // nickname changed.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    UIHelper.ToastMessage(ActivityModifierNick.this, "修改失败，"+edv.message);
                }
            } catch (Exception ex) {
                // A body that fails to parse ends with a generic failure toast, and the edit stays
                // on screen.
                ex.printStackTrace();
                UIHelper.ToastMessage(ActivityModifierNick.this, "修改失败");
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // The Umeng analytics resume and pause calls mirror the activity lifecycle, as on the
        // password screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
