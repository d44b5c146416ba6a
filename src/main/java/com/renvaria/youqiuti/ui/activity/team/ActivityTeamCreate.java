/*
 * Builds the team-creation form: a name, a short name, an introduction, a founding year-month, a
 * province-city address and one avatar picked from a horizontal grid. At start the screen asks the
 * config service for the avatar list. When the list arrives, the paths fill lTeamAvators and
 * setGridView sizes the grid to one row and attaches the adapter. Tapping the date field opens a
 * year-month picker, tapping the address field starts the city picker with request code 1, and
 * tapping a grid cell stores its index in selected. The done button checks the fields in order and
 * posts them to the create-team endpoint, and the reply decides whether the screen closes.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renvaria.youqiuti.R;
import com.renvaria.youqiuti.api.HttpExecuteJson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.app.UIHelper;
import com.renvaria.youqiuti.bean.City;
import com.renvaria.youqiuti.bean.ConfigInfoBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.DistanceUtil;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.tools.YMDatePicker;
import com.renvaria.youqiuti.ui.activity.ActivitySelectCitys;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the date-picker library's listener so that onDateSet receives picks from the fragment
 * dialog created in onCreate.
 */
public class ActivityTeamCreate extends FragmentActivity implements
		DatePickerDialog.OnDateSetListener {

	private TextView txtTitle;
	private ImageView ivBack;
	private TextView btnThree;

	private TextView mDate;
	private TextView mAddress;
	private EditText mName;

	private EditText mNickName;
	private EditText mIntroduce;
	private GridView mTeamAvators;
	TeamAvatorAdapter mTeamAvatoradapter;
	DisplayImageOptions options;
	private DatePickerDialog datePickerDialog;
	/**
	 * Avatar image paths in the order the server sent them; a grid position is an index into this
	 * list, which stays empty until the config reply arrives.
	 */
	private List<String> lTeamAvators = new ArrayList<String>();
	List<ConfigInfoBean> configs;
	/**
	 * Index of the chosen avatar in lTeamAvators, or -1 while none is chosen; the done button
	 * refuses to submit while it is negative.
	 */
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_create);
		AppContext.getInstance().initSystemBar(this);
		initTitle();
		InitialView();

		final Calendar calendar = Calendar.getInstance();

		// Seeds the fragment dialog with today's date; the months Calendar returns are zero-based.
		datePickerDialog = DatePickerDialog.newInstance(this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), true);

		// After recreation the framework restores the dialog fragment under the "datepicker" tag,
		// and it must be given this activity again as its listener so picks still reach onDateSet.
		if (savedInstanceState != null) {
			DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
					.findFragmentByTag("datepicker");
			if (dpd != null) {
				dpd.setOnDateSetListener(this);
			}

		}
	}

	public void showMonPicker() {

		final Calendar localCalendar = Calendar.getInstance();

		// The picker's starting year and month come from DistanceUtil.strToDate with the yyyy-MM
		// pattern; the same calendar is then the upper limit picks are checked against, and it is
		// overwritten with each accepted pick.
		localCalendar
				.setTime(DistanceUtil.strToDate("yyyy-MM", ""));
		new YMDatePicker(this, new android.app.DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
			
				// A later year, or the same year with a later zero-based month, gets a toast and
				// leaves mDate unchanged; only year and month are compared, so the day the picker
				// passes is ignored.
				if (year > localCalendar.get(Calendar.YEAR)) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "选择的年份超过当前年份！");
				} else if (year == localCalendar.get(Calendar.YEAR)
						&& monthOfYear > localCalendar.get(Calendar.MONTH )) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "选择的份月超过当前月份！");
				} 
				else {
					
					localCalendar.set(Calendar.YEAR ,year);
					localCalendar.set(Calendar.MONTH,monthOfYear);
					// Writes the accepted year and month with the same yyyy-MM pattern used to
					// read the starting value.
					mDate.setText(DistanceUtil.dateToStr("yyyy-MM",
							localCalendar.getTime()));
				}
			}
		}, localCalendar.get(Calendar.YEAR), localCalendar
				.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH))
				.show();
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year, int month,
			int day) {

		// Compares the pick with the current moment field by field: a later year, a later month in
		// the same year, or a later day in the same month each gets its own toast, so only today
		// or earlier is accepted.
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());

		if (year > currentDate.get(Calendar.YEAR)) {
			UIHelper.ToastMessage(this, "选择的年份超过当前年份！");
		} else if (year == currentDate.get(Calendar.YEAR)
				&& month > currentDate.get(Calendar.MONTH)) {
			UIHelper.ToastMessage(ActivityTeamCreate.this, "选择的份月超过当前月份！");
		} else if (year == currentDate.get(Calendar.YEAR)
				&& month == currentDate.get(Calendar.MONTH)
				&& day > currentDate.get(Calendar.DAY_OF_MONTH)) {
			UIHelper.ToastMessage(ActivityTeamCreate.this, "选择的日期超过当前日期！");
		} else {
			// The month is zero-based, so it is incremented before display; a month index of 2 is
			// written as year-3, with no zero padding.
			mDate.setText((year) + "-" + (++month));
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the address field uses to start ActivitySelectCitys; the
		// chosen City comes in the "city" extra and is shown as province-city. The result code is
		// not checked, so any non-null returned intent is applied.
		switch (requestCode) {
		case 1:
			if (data != null) {
				String cityName = ((City) data.getExtras().get("city"))
						.getCity();
				String province = ((City) data.getExtras().get("city"))
						.getProvince();
				mAddress.setText(province + "-" + cityName);
			}
		}
	}

	private void initTitle() {
		txtTitle = (TextView) findViewById(R.id.title_text_nav);
		txtTitle.setText("创建球队");
		ivBack = (ImageView) findViewById(R.id.title_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnThree = (TextView) findViewById(R.id.threebtn);
		btnThree.setText("完成");
		btnThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure, so each tap shows at
				// most one toast; the nickname field is sent as typed, without a check.
				if (mName.getText().toString().equals("")) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "球队名称不能为空");
				} else if (selected < 0) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "请选择队徽");
				} else if (mDate.getText().toString().equals("")) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "请选择成立时间");
				} else if (mAddress.getText().toString().equals("")) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "请选择球队地址");
				} else if (mIntroduce.getText().toString().equals("")) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "请填写球队介绍");
				} else {
					try {
						HttpExecuteJson http = new HttpExecuteJson(
								ActivityTeamCreate.this, mCreateTeamListener);
						http.setDialogShow(true);
						RequestParams rps = new RequestParams();
						rps.addBodyParameter("name", mName.getText().toString());
						// selected is non-negative here because of the check above, and it indexes
						// the same list the grid was built from.
						rps.addBodyParameter("avatar",
								lTeamAvators.get(selected));
						rps.addBodyParameter("address", mAddress.getText()
								.toString());
						rps.addBodyParameter("setDate", mDate.getText()
								.toString());
						rps.addBodyParameter("introduce", mIntroduce.getText()
								.toString());
						// The creator name and id come from the app-wide session held in
						// AppContext, not from the form.
						rps.addBodyParameter("createUser",
								AppContext.getInstance()._nickName);
						rps.addBodyParameter("createUserId",
								AppContext.getInstance()._userId);
						rps.addBodyParameter("nickName", mNickName.getText()
								.toString());
						// The reply is handled by mCreateTeamListener.
						http.post(ServiceHelper.CreateTeam, rps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void InitialView() {
		// Images are cached in memory, and the Handler is created here on the UI thread.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.handler(new Handler()).build();
		mDate = (TextView) findViewById(R.id.tv_ct_date);
		mDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityTeamCreate.this.showMonPicker();
			}
		});

		mAddress = (TextView) findViewById(R.id.tv_ct_address);
		mAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentCity = new Intent(ActivityTeamCreate.this,
						ActivitySelectCitys.class);
				startActivityForResult(intentCity, 1);
			}
		});
		mName = (EditText) findViewById(R.id.et_ct_name);
		mNickName = (EditText) findViewById(R.id.et_ct_sname);
		mIntroduce = (EditText) findViewById(R.id.et_ct_introduce);
		mTeamAvators = (GridView) findViewById(R.id.gv_team_avator);
		mTeamAvators.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mTeamAvators.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the index for the submit check and passes it to the adapter, which
				// redraws with that avatar enlarged.
				selected = position;
				mTeamAvatoradapter.notifyDataSetChanged(position);
			}
		});
		// The grid has no adapter until this request's reply arrives and setGridView runs.
		GetTeamAvatorDatas();

	}

	private HttpExecuteJson.httpReturnJson mCreateTeamListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onFailure(int error, String msg) {
			UIHelper.ToastMessage(ActivityTeamCreate.this, "创建失败，" + msg);
		}

		@Override
		public void onCancel() {
			UIHelper.ToastMessage(ActivityTeamCreate.this, "创建失败");
		}

		@Override
		public void onSuccess(String content) {
			try {

				ResultInfo resultInfo = new Gson().fromJson(content,
						new TypeToken<ResultInfo>() {
						}.getType());

				// On success the screen closes with RESULT_OK and the launching intent, so the
				// caller can react.
				if (resultInfo != null
						&& resultInfo.code.equals(ServiceHelper.code_sucess)) {
					UIHelper.ToastMessage(ActivityTeamCreate.this, "创建成功");
					setResult(RESULT_OK, ActivityTeamCreate.this.getIntent());
					finish();
				} else {
					UIHelper.ToastMessage(ActivityTeamCreate.this,
							"创建失败，" + (resultInfo != null ? resultInfo.message : ""));
					// A code_nouser reply clears the stored login with empty values and false,
					// reloads it into AppContext and closes this screen.
					if (resultInfo != null
							&& resultInfo.code
									.equals(ServiceHelper.code_nouser)) {
						AppContext.getInstance().saveLoginInfo("", "", false,
								"", "", "");
						AppContext.getInstance().getLoginInfo();
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private HttpExecuteJson.httpReturnJson mTeamAListener = new HttpExecuteJson.httpReturnJson() {

		@Override
		public void onSuccess(String content) {
			Logger.json(content);
			try {
				ResultInfo resultInfo = new Gson().fromJson(content,
						new TypeToken<ResultInfo>() {
						}.getType());

				if (resultInfo != null
						&& resultInfo.code.equals(ServiceHelper.code_sucess)) {
					try {
						// Each ConfigInfoBean's path is appended in order, and the grid is then
						// rebuilt around the full list.
						configs = JsonUtil.fromJsonArray(
								JsonUtil.toJson(resultInfo.data),
								ConfigInfoBean.class);
						for (int i = 0; i < configs.size(); i++) {
							lTeamAvators.add(configs.get(i).path);
						}
						setGridView();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Failure and cancellation are ignored, which leaves the grid empty and no avatar
		// selectable, so the form cannot be submitted.
		@Override
		public void onFailure(int error, String msg) {

		}

		@Override
		public void onCancel() {

		}
	};

	private void GetTeamAvatorDatas() {

		try {
			HttpExecuteJson http = new HttpExecuteJson(this, mTeamAListener);
			String url = ServiceHelper.GetConfig;

			Map<String, Object> rps = new HashMap<String, Object>();
			// Asks the service for config type 1; the entries in the reply are used as avatar
			// paths.
			rps.put("type", 1);
			Logger.i(url);
			http.get(url, rps);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setGridView() {
		// Every avatar gets a fixed 60 dp cell, so the grid's width grows with the count: 5
		// avatars at density 2.0 give 5*60*2 = 600 px, with 120 px columns.
		int size = lTeamAvators.size();
		int length = 60;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// all avatars in a single row
		int gridviewWidth = (int) (size * (length) * density);
		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		mTeamAvators.setLayoutParams(params);
		mTeamAvators.setColumnWidth(itemWidth);
		// NO_STRETCH keeps every column at exactly itemWidth, and setting the column count to the
		// list size forces a single row.
		mTeamAvators.setStretchMode(GridView.NO_STRETCH);
		mTeamAvators.setNumColumns(size);
		mTeamAvatoradapter = new TeamAvatorAdapter(getApplicationContext(),
				lTeamAvators);
		mTeamAvators.setAdapter(mTeamAvatoradapter);
	}

	/**
	 * Shows one avatar per cell and enlarges the cell at the index given to
	 * notifyDataSetChanged(int); its selected field is separate from the activity's field of the
	 * same name.
	 */
	public class TeamAvatorAdapter extends BaseAdapter {
		List<String> list;
		Context context;
		private int selected = -1;
		/**
		 * These start far above any real size, so the first inflated image's layout size replaces
		 * them; after that they hold the smallest width and height seen, which is the base size
		 * for enlarging.
		 */
		private int oldwidth = 10000;
		private int oldheight = 10000;

		public TeamAvatorAdapter(Context _context, List<String> _list) {
			super();
			list = _list;
			context = _context;
		}

		/**
		 * Records the index to enlarge before the normal refresh, so the next getView pass draws
		 * that cell larger.
		 */
		public void notifyDataSetChanged(int id) {
			this.selected = id;
			super.notifyDataSetChanged();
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
			// A fresh view is inflated for every position and convertView is not reused, so each
			// image starts from the layout's own size.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_list_team_avator, null);
			ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
			// Reads from the activity's lTeamAvators rather than list; setGridView passes that
			// same list in, so both refer to one object.
			ImageUtil.DisplayImage(lTeamAvators.get(position).toString(),
					ivAvator);

			ViewGroup.LayoutParams lp = ivAvator.getLayoutParams();

			if (lp.width < oldwidth)
				oldwidth = lp.width;
			if (lp.height < oldheight)
				oldheight = lp.height;

			int width = oldwidth;
			int height = oldheight;
			// enlarge the selected avatar
			if (position == selected) {
				// The selected cell grows 25 px in each direction from the base size, so a 50 px
				// base becomes 75 by 75; other cells keep the layout's own size.
				int addlenth = 25;
				lp.width = width + addlenth;
				lp.height = height + addlenth;
				ivAvator.setLayoutParams(lp);
			} else {
				ivAvator.setLayoutParams(lp);
			}
			return view;
		}
	}

}
