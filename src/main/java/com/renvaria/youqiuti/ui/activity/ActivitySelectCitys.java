/*
 * Two-level picker on one ListView. onCreate loads the province-to-cities map from assets.
 * showProvinces and showCitys swap the list's adapter and title, and mProvince records which level
 * is shown. The item click listener and the back icon both branch on mProvince, so every level
 * switch must go through those two methods to keep it in step.
 */
package com.renvaria.youqiuti.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.City;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks a province, then one of its cities, from assets/citys.json and returns it as the "city"
 * extra (bean.City) with RESULT_OK.
 */
public class ActivitySelectCitys extends Activity {

	private TextView txtTitle;
	private ImageView ivBack;
	private ListView mList;

	/** province -> its cities, in file order */
	private LinkedHashMap<String, List<String>> mCitys = new LinkedHashMap<String, List<String>>();
	/** null while the province list is shown */
	private String mProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_citys);
		AppContext.getInstance().initSystemBar(this);

		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a city list go back to the provinces, otherwise close.
				if (mProvince != null)
					showProvinces();
				else
					finish();
			}
		});
		mList = (ListView) findViewById(R.id.lv_citys);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows hold plain strings from the ArrayAdapter, so the item is the province
				// or city name itself.
				String name = (String) parent.getItemAtPosition(position);
				if (mProvince == null) {
					showCitys(name);
				} else {
					Intent intent = new Intent();
					intent.putExtra("city", new City(mProvince, name));
					// The caller receives the picked city in onActivityResult; leaving any other
					// way keeps the default cancelled result.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		try {
			Reader reader = new InputStreamReader(getAssets().open("citys.json"), "UTF-8");
			// Passing the LinkedHashMap type through TypeToken is what keeps that order; if
			// reading fails, the empty initial map stays and the province list is empty.
			mCitys = new Gson().fromJson(reader, new TypeToken<LinkedHashMap<String, List<String>>>() {}.getType());
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProvinces();
	}

	private void showProvinces() {
		mProvince = null;
		txtTitle.setText("选择省份");
		// The keys are copied into a new ArrayList because ArrayAdapter takes a List, not a key
		// set.
		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_city, R.id.tv_city_name,
				new ArrayList<String>(mCitys.keySet())));
	}

	private void showCitys(String province) {
		mProvince = province;
		txtTitle.setText(province);
		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_select_city, R.id.tv_city_name,
				mCitys.get(province)));
	}
}
