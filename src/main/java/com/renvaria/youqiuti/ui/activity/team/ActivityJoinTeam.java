/*
 * Lets a user join a team by submitting a join code, or go to team creation instead. onCreate
 * reads the "haveteam" extra before building the views, because InitialView compares it with "yes"
 * to hide the create-team row. The submit button posts the typed code and the AppContext user id
 * to the join-team endpoint, and mJoinTeamListener decides the outcome from the reply. Both a
 * successful join and a team created through ActivityTeamCreate end the same way: RESULT_OK with
 * the original intent goes back to the caller, and the screen closes.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.lang.reflect.Type;

/**
 * 加入球队
 */
public class ActivityJoinTeam extends Activity{
	
	private TextView txtTitle;
	private ImageView ivBack;
	
	private EditText mCode;
	private TextView mSubmit;
	
	private TextView mCreateteam;
	private RelativeLayout mShowCreate;
	
	private String haveTeam;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_join);
		AppContext.getInstance().initSystemBar(this);
		
		haveTeam = getIntent().getStringExtra("haveteam");
		initTitle();
		InitialView();
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("加入球队");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void InitialView()
	{
		
		mCreateteam = (TextView)findViewById(R.id.tv_team_create);
		mCreateteam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActivityJoinTeam.this,ActivityTeamCreate.class);
				// Request code 1 is the value onActivityResult matches to recognise this screen's
				// result.
				startActivityForResult(intent,1);
			}
		});
		
		mShowCreate = (RelativeLayout)findViewById(R.id.rl_jt);
		// INVISIBLE hides the create-team row for a user who already has a team but keeps its
		// space in the layout, unlike GONE.
		if(haveTeam.equals("yes"))
			mShowCreate.setVisibility(View.INVISIBLE);
		
		mCode = (EditText)findViewById(R.id.et_jt_code);
		
		mSubmit = (TextView)findViewById(R.id.tv_jt_submit);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					HttpExecuteJson http = new HttpExecuteJson(ActivityJoinTeam.this, mJoinTeamListener);
					http.setDialogShow(true);
					RequestParams rps = new RequestParams();
					// The code is sent exactly as typed; whether it is valid is decided only by
					// the server's reply.
					rps.addBodyParameter("joinCode", mCode.getText().toString());
					rps.addBodyParameter("userId", AppContext.getInstance()._userId);
					http.post(ServiceHelper.JoinTeam, rps);
				} 
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Request code 1 is the create-team screen started above. Only a team created there
	    // (RESULT_OK) is reported to this screen's caller and closes it; backing out stays here.
	    switch (requestCode) {
	    case 1:
	    	if (resultCode == RESULT_OK) {
	    		setResult(RESULT_OK, getIntent());
	    		finish();
	    	}
	    }
	}
	
	/**
	 * Only a parsed ResultInfo whose code equals ServiceHelper.code_sucess counts as a join. A
	 * null parse, another code, a parse exception, a transport failure or a cancel each show a
	 * failure toast and leave the screen open for another try.
	 */
	private HttpExecuteJson.httpReturnJson mJoinTeamListener = new HttpExecuteJson.httpReturnJson() {
		
		@Override
		public void onSuccess(String result) {
			try {
				Type type = new TypeToken<ResultInfo>() {}.getType();
				ResultInfo resultInfo = new Gson().fromJson(result, type);
				if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(ActivityJoinTeam.this, "加入成功");
					setResult(RESULT_OK, getIntent());
					finish();
				}
				else
					UIHelper.ToastMessage(ActivityJoinTeam.this, "加入失败"+(resultInfo != null ? resultInfo.message : ""));
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivityJoinTeam.this, "加入失败");
			}
		}
		
		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(ActivityJoinTeam.this, "加入失败" + msg);
		}
		
		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityJoinTeam.this, "加入失败");
		}
	};
	

	// 界面回调
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can time each visit to
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
