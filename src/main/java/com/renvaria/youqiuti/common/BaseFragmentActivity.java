/*
 * Same lifecycle pairing as BaseActivity for support-library FragmentActivity screens: register
 * with the event bus and AppManager in onCreate, and remove both in onDestroy before super runs.
 */
package com.renvaria.youqiuti.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvaria.youqiuti.app.AppManager;
import com.renvaria.youqiuti.event.BusProvider;

/**
 * 应用程序BaseFragmentActivity
 *
 */
public class BaseFragmentActivity extends FragmentActivity {

	public Context _context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册事件
		BusProvider.getInstance().register(this);
		// add activity into stack
		AppManager.getAppManager().addActivity(this);

		// Falls back to the activity itself unless a subclass already set _context.
		if (_context == null) {
			_context = this;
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
