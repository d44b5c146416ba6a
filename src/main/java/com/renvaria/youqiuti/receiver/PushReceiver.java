/*
 * Turns the JSON of a push custom message into a GameTipBean and opens ActivityLockScreen with it
 * as the gametip extra.
 */
package com.renvaria.youqiuti.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvaria.youqiuti.bean.GameTipBean;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.activity.match.ActivityLockScreen;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送的自定义消息：比赛提醒，打开 ActivityLockScreen 让用户报名或请假
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            GameTipBean gametip = JsonUtil.fromJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), GameTipBean.class);
            Intent i = new Intent(context, ActivityLockScreen.class);
            i.putExtra("gametip", gametip);
            // A receiver's Context is not an Activity, so starting an Activity from it requires a
            // new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            // Parse or launch failures are only printed, and the broadcast is otherwise dropped.
            e.printStackTrace();
        }
    }
}
