/*
 * Adapts a list of TeamBean objects to rows, keeping the caller's list by reference, so changes
 * show after notifyDataSetChanged. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag, so findViewById runs only when a row is first inflated.
 */
package com.renvaria.youqiuti.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.tools.ImageUtil;

import java.util.List;

/**
 * One row per team: badge, name, member count and address.
 */
public class TeamAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TeamBean> mTeams;

    public TeamAdapter(Context context, List<TeamBean> teams) {
        mInflater = LayoutInflater.from(context);
        mTeams = teams;
    }

    @Override
    public int getCount() {
        return mTeams.size();
    }

    @Override
    public Object getItem(int i) {
        return mTeams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, so they do not follow a team when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_team, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.mAvator = (ImageView) view.findViewById(R.id.iv_team_avator);
            viewHolder.mName = (TextView) view.findViewById(R.id.tv_team_name);
            viewHolder.mCount = (TextView) view.findViewById(R.id.tv_team_count);
            viewHolder.mAddress = (TextView) view.findViewById(R.id.tv_team_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TeamBean team = mTeams.get(i);
        // Every field is set on each call because a reused row still shows the previous team's
        // values. The count gets the suffix 人, e.g. 12 becomes 12人.
        ImageUtil.DisplayImage(team.avatar, viewHolder.mAvator);
        viewHolder.mName.setText(team.name);
        viewHolder.mCount.setText(team.count + "人");
        viewHolder.mAddress.setText(team.address);
        return view;
    }

    private static class ViewHolder {
        ImageView mAvator;
        TextView mName;
        TextView mCount;
        TextView mAddress;
    }
}
