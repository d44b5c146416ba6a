/*
 * Base for plain activities: on create it registers the instance with the shared event bus and
 * AppManager's stack, and on destroy it undoes both before the framework teardown runs.
 */
package com.renvaria.youqiuti.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renvaria.youqiuti.app.AppManager;
import com.renvaria.youqiuti.event.BusProvider;

/**
 * 应用程序BaseActivity
 * <p/>
 */
public class BaseActivity extends Activity {

    // use for get current context
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册事件
        BusProvider.getInstance().register(this);
        // add activity into stack
        AppManager.getAppManager().addActivity(this);

        // Keeps any context a subclass set before calling super; otherwise the activity itself is
        // used.
        if (mContext == null) {
            mContext = this;
        }
    }

    @Override
    protected void onDestroy() {
        // remove activity from stack
        AppManager.getAppManager().finishActivity(this);
        // 解注册事件
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

}
