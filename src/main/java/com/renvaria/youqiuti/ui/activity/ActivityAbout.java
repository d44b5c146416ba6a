/*
 * Fills the title bar and a body TextView from the launching Intent's extras; the back icon only
 * finishes the Activity.
 */
package com.renvaria.youqiuti.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.app.AppContext;

/**
 * Shows a text page: the "title" extra in the title bar and the "content" extra below it.
 */
public class ActivityAbout extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Applies the app-wide system bar styling through the AppContext singleton after the
		// layout is set.
		AppContext.getInstance().initSystemBar(this);

		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		// getStringExtra gives null for a missing extra, and the TextView shows that as empty
		// text.
		txtTitle.setText(getIntent().getStringExtra("title"));
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContent = (TextView) findViewById(R.id.tv_about_content);
		mContent.setText(getIntent().getStringExtra("content"));
	}
}
