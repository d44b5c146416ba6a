/*
 * Builds the share popup, whose three share rows go to the caller's listener, and fills in the
 * join code from an asynchronous GET. initInfo must be called with the team id after construction.
 * Until the reply arrives, the label shows only the 邀请码： prefix and jcb is the bean created at
 * construction.
 */
package com.renvaria.youqiuti.ui.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.JoinCodeBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.common.BasePopupWindow;
import com.renvaria.youqiuti.tools.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a team's join code and offers to share it by WeChat, QQ or the phone's contacts. jcb starts
 * empty and is replaced when the code arrives from the server.
 */
public class ShareCode extends BasePopupWindow {
    /**
     * Replaced, not updated, by each successful reply.
     */
    public JoinCodeBean jcb = new JoinCodeBean();
    private Activity mContext;
    private TextView mCode;

    public ShareCode(Activity context, View.OnClickListener itemsOnClick) {
        super(context, R.layout.popup_share, ViewGroup.LayoutParams.WRAP_CONTENT, itemsOnClick,
                R.id.rl_share_wx, R.id.rl_share_qq, R.id.rl_share_contact);
        mContext = context;
        mCode = (TextView) getContentView().findViewById(R.id.tv_share_info);
        mCode.setText("邀请码：");
    }

    /**
     * Asks the server for the team's join code.
     */
    public void initInfo(int teamId) {
        try {
            HttpExecuteJson http = new HttpExecuteJson(mContext, mCodeListener);
            Map<String, Object> rps = new HashMap<String, Object>();
            // Both parameters go as text in a GET request.
            rps.put("teamId", teamId + "");
            rps.put("userId", AppContext.getInstance()._userId);
            http.get(ServiceHelper.GetInviteCode, rps);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HttpExecuteJson.httpReturnJson mCodeListener = new HttpExecuteJson.httpReturnJson() {
        @Override
        public void onSuccess(String result) {
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // Any other code only shows a toast, and the label keeps its current text.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    // data is turned back into JSON and parsed again as JoinCodeBean to get a
                    // typed object.
                    jcb = JsonUtil.fromJson(JsonUtil.toJson(resultInfo.data), JoinCodeBean.class);
                    mCode.setText("邀请码：" + jcb.joinCode);
                } else {
                    UIHelper.ToastMessage(mContext, "获取邀请码失败，" + resultInfo.message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {
            // Network failure and cancel only show a toast; jcb and the label stay as they were.
            UIHelper.ToastMessage(mContext, "获取邀请码失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(mContext, "获取邀请码失败");
        }
    };
}
