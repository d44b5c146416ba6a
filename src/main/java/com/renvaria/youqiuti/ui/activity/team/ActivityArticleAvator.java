/*
 * Shows a fixed page titled 定制队徽 with the app's system bar styling. Its back arrow finishes the
 * activity, and the page keeps no state and sends no requests.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.app.AppContext;

/**
 * 定制队徽: the custom-badge page, a plain line of text under the title bar.
 */
public class ActivityArticleAvator extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_avator);
		AppContext.getInstance().initSystemBar(this);

		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("定制队徽");
		ivBack = (ImageView) findViewById(R.id.title_back);
		// Back closes the page without setting a result.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
