/*
 * Lets the user pick one team member from a grid of avatars and submit that member to the server
 * with the team id. onCreate reads the member list and team id from the launching Intent. It then
 * fills the grid through the inner TeamMemberAdapter. The adapter and the activity share the
 * selected field: a grid tap writes it through the adapter's overloaded notifyDataSetChanged,
 * getView reads it to draw the selection mark, and the title-bar button reads it to choose which
 * member's ids to post. mTeamSecondListener handles the reply: on the success code it shows a
 * toast and closes the screen, and on an error or cancel it shows a toast and leaves the screen
 * open.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamMemberBean;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityTeamSecond extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;
	private TextView btnThree;
	/**
	 * Grid position of the chosen member, or -1 while nothing has been tapped. The -1 value both
	 * blocks submission and lets getView mark the role-2 member by default.
	 */
	private int selected=-1;
	private List<TeamMemberBean> members=new ArrayList<TeamMemberBean>();
	private int teamid;
	private ScrollView mScrollView;
	private GridView mTeamMembers;
	private TeamMemberAdapter mTeamMemberAdapter;
	private DisplayImageOptions options;
	private int oldwidth=10000;
	private int oldheight=10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_second);
		
		AppContext.getInstance().initSystemBar(this);
		// The list comes from the Intent as a Serializable extra, so the caller must put it under
		// the "teamMembers" key. It replaces the empty list created at field initialisation.
		members=(List<TeamMemberBean>) this.getIntent().getSerializableExtra("teamMembers");
		// Falls back to 0 when the caller passed no "teamid" extra.
		teamid=this.getIntent().getIntExtra("teamid", 0);
		
		initTitle();
		InitialView();
	}
	
	private void initTitle(){
		  txtTitle=(TextView) findViewById(R.id.title_text_nav);
		  txtTitle.setText("指定队务");
		  ivBack=(ImageView) findViewById(R.id.title_back);
		  ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		  });
		  btnThree=(TextView) findViewById(R.id.threebtn);
		  btnThree.setText("完成");
		  btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission needs an explicit tap. A role-2 member who is only marked by default
				// still leaves selected at -1, so the request is not sent.
				if(selected<0)
					UIHelper.ToastMessage(ActivityTeamSecond.this, "没有选择队务");
				else {
					try{
						HttpExecuteJson http=new HttpExecuteJson(ActivityTeamSecond.this, mTeamSecondListener);
						http.setDialogShow(true);
						RequestParams rps=new RequestParams();
						rps.addBodyParameter("teamId", ""+teamid);
						// Both ids are read from the member at the selected grid position, so grid
						// order must match the members list order.
						rps.addBodyParameter("userId", ""+members.get(selected).userId);
						rps.addBodyParameter("importUserId", ""+members.get(selected).importUserId);
						http.post(ServiceHelper.SetTeamSecond, rps);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		  });
	}
	private void InitialView(){
		options = new DisplayImageOptions.Builder()      
		.cacheInMemory(true)      
		.handler(new Handler())  
		.build();
		mScrollView=(ScrollView)findViewById(R.id.scrollview);
		mScrollView.smoothScrollTo(0, 0);
		mTeamMembers=(GridView)findViewById(R.id.gv_team_members);
		setGridView();
	}
	
	private void setGridView(){
		// The adapter is given the same list object the activity holds, so positions in the grid
		// and indexes into members line up.
		mTeamMemberAdapter=new TeamMemberAdapter(getApplicationContext(), members);
		mTeamMembers.setAdapter(mTeamMemberAdapter);
		mTeamMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This calls the one-argument overload defined below, which records the tapped
				// position before the redraw.
				mTeamMemberAdapter.notifyDataSetChanged(position);
			}
		});
	}
	
	private HttpExecuteJson.httpReturnJson mTeamSecondListener=new HttpExecuteJson.httpReturnJson() {
		
		@Override
		public void onSuccess(String result) {
			try {
				ResultInfo resultInfo = new Gson().fromJson(result,new TypeToken<ResultInfo>() {}.getType());
				// The dialog closes and the screen finishes only when the parsed code equals
				// ServiceHelper.code_sucess. Any other code shows the server message after the
				// failure text.
				if (resultInfo != null&&resultInfo.code.equals(ServiceHelper.code_sucess)) {
						UIHelper.ToastMessage(ActivityTeamSecond.this, "指定成功");
						finish();
				} else {
					UIHelper.ToastMessage(ActivityTeamSecond.this, "指定失败，"+(resultInfo != null ? resultInfo.message : ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
				UIHelper.ToastMessage(ActivityTeamSecond.this, "指定失败");
			}
		}
		@Override
		public void onFailure(int statusCode, String strMessage) {
			UIHelper.ToastMessage(ActivityTeamSecond.this, "指定失败，"+strMessage);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityTeamSecond.this, "指定失败");
		}
	};
	/**
	 * This is an inner class rather than a static one, so it reads and writes the enclosing
	 * activity's selected field directly.
	 */
	public class TeamMemberAdapter extends BaseAdapter{
		Context context;
		List<TeamMemberBean> list;
		
		/**
		 * Stores the tapped position in the activity-wide selected field, then triggers the normal
		 * redraw so each cell can compare itself to it.
		 */
		public void notifyDataSetChanged(int id){
			selected=id;
			super.notifyDataSetChanged();
		}
		public TeamMemberAdapter(Context _context, List<TeamMemberBean> _list) {
			list=_list;
			context=_context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_listview_person_avator,null);
			CircleImageView ivAvator = (CircleImageView) view.findViewById(R.id.ItemImage);
			CircleImageView ivSelected = (CircleImageView) view.findViewById(R.id.ItemImageU);
			TextView tvName = (TextView) view.findViewById(R.id.ItemName);
			try {
				ImageUtil.DisplayImage(list.get(position).avatar, ivAvator);
				String name=list.get(position).userName;
				// Long names are cut for the small cell. An 8-character name keeps its first 6
				// characters plus ".", which makes 7 characters.
				if(name.length()>6)
					name=name.substring(0,6)+".";
				tvName.setText(name);
				// The mark must be set in both branches, so the cell whose position matches is the
				// only one that shows it.
				if(selected==position)
					ivSelected.setVisibility(View.VISIBLE);
				else
					ivSelected.setVisibility(View.INVISIBLE);
				// Before any selection, mark the member with role 2
				if(list.get(position).roleId==2&&selected==-1){
					ivSelected.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
			return view;
		}
	}
}
