/*
 * Shows a team's members in a grid, lets the user mark members other than themselves, and posts
 * the marked ones to the server for removal. The member list and team id come from the intent.
 * Selection is stored on each member's version field as the marker "xo". The grid click toggles
 * it, the adapter reads it to show the selection overlay, and the done button reads it to build
 * the request. The reply is parsed as ResultInfo, and success closes the screen.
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
import com.renvaria.youqiuti.bean.RemoveTeamMemberBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamMemberBean;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.ui.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ActivityTeamRemove extends Activity {
    private ScrollView mScrollView;
    private GridView mTeamMembers;
    private List<TeamMemberBean> members = new ArrayList<TeamMemberBean>();
    private TeamMemberAdapter mTeamMemberAdapter;
    /**
     * oldwidth and oldheight are not read anywhere in this class.
     */
    private int oldwidth = 10000;
    private int oldheight = 10000;
    private int teamid;
    private DisplayImageOptions options;
    private ImageView ivBack;
    private TextView txtTitle;
    private TextView btnThree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_remove);
        AppContext.getInstance().initSystemBar(this);

        // This replaces the empty list created at the field. The intent must carry the list under
        // "teamMembers", because the adapter calls size() on it.
        this.members = (List<TeamMemberBean>) this.getIntent().getSerializableExtra("teamMembers");
        // teamid defaults to 0 when the intent has no "teamid" extra.
        teamid = this.getIntent().getIntExtra("teamid", 0);

        initTitle();
        InitialView();
    }

    private void initTitle() {
        txtTitle = (TextView) this.findViewById(R.id.title_text_nav);
        txtTitle.setText("移除队员");
        ivBack = (ImageView) this.findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnThree = (TextView) this.findViewById(R.id.threebtn);
        btnThree.setText("完成");
        btnThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Members marked "xo" are the ones selected for removal
                List<RemoveTeamMemberBean> users = new ArrayList<RemoveTeamMemberBean>();
                // Every member's version must be non-null, since equals is called on it for each
                // entry.
                for (TeamMemberBean mb : members) {
                    if (mb.version.equals("xo")) {
                        RemoveTeamMemberBean removeBean = new RemoveTeamMemberBean();
                        // Both ids are sent as strings, and each entry becomes one JSON object in
                        // the users array.
                        removeBean.userId = mb.userId + "";
                        removeBean.importUserId = mb.importUserId + "";
                        users.add(removeBean);
                    }
                }
                // With nothing marked, no request is made and only a toast is shown.
                if (users.size() > 0) {
                    try {
                        HttpExecuteJson http = new HttpExecuteJson(ActivityTeamRemove.this, mRemoveMemberListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();
                        rps.addBodyParameter("teamId", teamid + "");
                        // The acting user's id from AppContext is sent along with the team id and
                        // the list of members to remove.
                        rps.addBodyParameter("userId", AppContext.getInstance()._userId);
                        // Gson serializes the list into a JSON array of {userId, importUserId}
                        // objects, which goes in a single body parameter.
                        rps.addBodyParameter("users", new Gson().toJson(users));
                        http.post(ServiceHelper.RemoveTeamMember, rps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UIHelper.ToastMessage(ActivityTeamRemove.this, "没有选择队员");
                }
            }
        });
    }

    private HttpExecuteJson.httpReturnJson mRemoveMemberListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(ActivityTeamRemove.this, "移除失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityTeamRemove.this, "移除失败");
        }

        @Override
        public void onSuccess(String result) {
            try {
                ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // Success means the code matches ServiceHelper.code_sucess; a null code throws and
                // is reported by the catch below.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    UIHelper.ToastMessage(ActivityTeamRemove.this, "移除成功");
                    finish();
                } else {
                    UIHelper.ToastMessage(ActivityTeamRemove.this, "移除失败，" + (resultInfo != null ? resultInfo.message : ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.ToastMessage(ActivityTeamRemove.this, "移除失败");
            }
        }
    };

    private void InitialView() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .handler(new Handler())
                .build();

        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // Scrolls the page to the top when the screen opens.
        mScrollView.smoothScrollTo(0, 0);

        mTeamMembers = (GridView) findViewById(R.id.gv_team_members);

        setGridView();
    }

    private void setGridView() {
        // The adapter gets the same list object as the activity, so toggling a member's version in
        // the click handler changes what the adapter draws.
        mTeamMemberAdapter = new TeamMemberAdapter(getApplicationContext(), members);
        mTeamMembers.setAdapter(mTeamMemberAdapter);

        mTeamMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TeamMemberBean mb = members.get(position);
                // The current user cannot select themselves
                if (!AppContext.getInstance()._userId.equals(mb.userId + "")) {
                    // Toggles between "xo" and "", so any other version value counts as unselected
                    // and becomes "xo" on the first tap.
                    if (mb.version.equals("xo")) {
                        mb.version = "";
                    } else {
                        mb.version = "xo";
                    }
                }
                // The same object is written back; the refresh also runs when the tap was on the
                // user's own tile, which changes nothing.
                members.set(position, mb);
                mTeamMemberAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Displays each member as an avatar, a shortened name, and a selection overlay that is visible
     * only for members marked "xo".
     */
    public class TeamMemberAdapter extends BaseAdapter {

        List<TeamMemberBean> list;
        Context context;

        public TeamMemberAdapter(Context _context, List<TeamMemberBean> _list) {
            list = _list;
            context = _context;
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

            // Each call inflates a new item view from the layout.
            View view = LayoutInflater.from(context).inflate(R.layout.item_listview_person_avator, null);

            CircleImageView ivAvator = (CircleImageView) view.findViewById(R.id.ItemImage);
            CircleImageView ivSelected = (CircleImageView) view.findViewById(R.id.ItemImageU);
            TextView tvName = (TextView) view.findViewById(R.id.ItemName);
            // An exception here, such as from a null userName, is swallowed, so the item still
            // shows its overlay state but may have no name.
            try {
                ImageUtil.DisplayImage(list.get(position).avatar, ivAvator);
                String name = list.get(position).userName;
                // Names longer than six characters are cut to six and given a trailing "."; an
                // eight-character name shows its first six characters followed by ".".
                if (name.length() > 6) {
                    name = name.substring(0, 6) + ".";
                }
                tvName.setText(name);
            } catch (Exception e) {

            }
            if (list.get(position).version.equals("xo")) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE hides the overlay but keeps its space, so item sizes do not change
                // when a member is toggled.
                ivSelected.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
