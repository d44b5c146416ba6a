/*
 * Lets the user edit a team's name, nickname, founding month, city and introduction, then posts
 * the changes to the server. onCreate reads the team passed in the intent, initTitle wires the
 * back and done buttons, and InitialView puts the team's current values into each field's hint.
 * The date field opens a year-month picker, and the address field starts a city picker whose
 * result fills the address text. On done, every empty field is sent as its hint, so untouched
 * fields keep their old values; the reply is parsed as ResultInfo, and success closes the screen.
 */
package com.renvaria.youqiuti.ui.activity.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.tools.DistanceUtil;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.YMDatePicker;
import com.renvaria.youqiuti.ui.activity.ActivitySelectCitys;
import com.renvaria.youqiuti.ui.view.CircleImageView;

import java.util.Calendar;
import java.util.Date;

public class ActivityTeamEdit extends FragmentActivity implements DatePickerDialog.OnDateSetListener {

    private TeamBean mTeam;
    private CircleImageView mAvator;
    private TextView mAddress;
    private TextView mDate;
    private RelativeLayout mrdate;
    private RelativeLayout mraddress;
    private EditText mIntroduce;
    private DatePickerDialog datePickerDialog;
    private ImageView ivBack;
    private TextView txtTitle;
    private TextView btnThree;
    private EditText mNickName;

    private EditText mName;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_edit);
        AppContext.getInstance().initSystemBar(this);
        // The intent must carry a TeamBean under "teaminfo", because InitialView reads its fields
        // without a null check.
        mTeam = (TeamBean) this.getIntent().getSerializableExtra("teaminfo");

        initTitle();
        InitialView();

        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);

        // After recreation, the fragment manager brings back a dialog tagged "datepicker" but not
        // its listener, so the listener is attached again here; otherwise a date picked in the
        // restored dialog would not reach onDateSet.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager().findFragmentByTag(
                    "datepicker");
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
    }

    public void showMonPicker() {
        // The calendar is final because the anonymous listener captures it. It is both the upper
        // limit the choice is checked against and where the accepted year and month are stored
        // before formatting.
        final Calendar localCalendar = Calendar.getInstance();
        Date date = DistanceUtil.strToDate("yyyy-MM", "");
        localCalendar.setTime(date);

        YMDatePicker datePickerDialog = new YMDatePicker(ActivityTeamEdit.this,
                new android.app.DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Years are compared first, then months within the same year. For example,
                        // with the limit at year Y and month index 5, picking Y+1, or month 6 of
                        // Y, shows a toast and leaves mDate unchanged, while month 5 of Y or any
                        // earlier month is accepted.
                        if (year > localCalendar.get(Calendar.YEAR)) {
                            // 选择的年份超过当前年份
                            UIHelper.ToastMessage(ActivityTeamEdit.this,
                                    "选择的年份超过当前年份！");
                            return;
                        } else if (year == localCalendar.get(Calendar.YEAR)
                                && monthOfYear > localCalendar.get(Calendar.MONTH)) {
                            UIHelper.ToastMessage(ActivityTeamEdit.this,
                                    "选择的份月超过当前月份！");
                            return;
                        } else {
                            // Only year and month are copied; dayOfMonth is ignored because the
                            // field is formatted as "yyyy-MM".
                            localCalendar.set(Calendar.YEAR, year);
                            localCalendar.set(Calendar.MONTH, monthOfYear);
                            mDate.setText(DistanceUtil.dateToStr("yyyy-MM",
                                    localCalendar.getTime()));
                        }
                    }
                }, localCalendar.get(Calendar.YEAR), // 传入年份
                localCalendar.get(Calendar.MONTH), // 传入月份
                localCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1. Month 2 therefore shows as "-3", without
        // the zero padding that the "yyyy-MM" format in showMonPicker would give.
        mDate.setText(year + "-" + (month + 1));
    }

    private void initTitle() {
        txtTitle = (TextView) this.findViewById(R.id.title_text_nav);
        txtTitle.setText("修改球队信息");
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
                // Empty fields fall back to the current values shown as hints
                try {
                    // The server's answer is delivered to mEditTeamListener, which decides whether
                    // the screen closes.
                    HttpExecuteJson http = new HttpExecuteJson(ActivityTeamEdit.this, mEditTeamListener);
                    http.setDialogShow(true);
                    RequestParams rps = new RequestParams();
                    // The id, avatar, createUser and createUserId values are sent back unchanged
                    // from mTeam, so this screen never alters the avatar or the creator.
                    rps.addBodyParameter("id", mTeam.id + "");
                    // If a field is empty, the hint is sent instead. The hint was set from mTeam
                    // in InitialView, so an untouched field resubmits its current value.
                    if (mName.getText().toString().equals("")) {
                        rps.addBodyParameter("name", mName.getHint().toString());
                    } else {
                        rps.addBodyParameter("name", mName.getText().toString());
                    }
                    rps.addBodyParameter("avatar", mTeam.avatar);
                    if (mAddress.getText().toString().equals("")) {
                        rps.addBodyParameter("address", mAddress.getHint().toString());
                    } else {
                        rps.addBodyParameter("address", mAddress.getText().toString());
                    }
                    if (mDate.getText().toString().equals("")) {
                        rps.addBodyParameter("setDate", mDate.getHint().toString());
                    } else {
                        rps.addBodyParameter("setDate", mDate.getText().toString());
                    }
                    if (mIntroduce.getText().toString().equals("")) {
                        rps.addBodyParameter("introduce", mIntroduce.getHint().toString());
                    } else {
                        rps.addBodyParameter("introduce", mIntroduce.getText().toString());
                    }
                    rps.addBodyParameter("createUser", mTeam.createUser);
                    rps.addBodyParameter("createUserId", mTeam.createUserId + "");
                    if (mNickName.getText().toString().equals("")) {
                        rps.addBodyParameter("nickName", mNickName.getHint().toString());
                    } else {
                        rps.addBodyParameter("nickName", mNickName.getText().toString());
                    }
                    http.post(ServiceHelper.ModifierTeam, rps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void InitialView() {
        mName = (EditText) findViewById(R.id.et_et_name);
        mNickName = (EditText) findViewById(R.id.et_et_sname);
        // Current values go into hints rather than text, so the fields start empty and the done
        // handler can tell edited fields from untouched ones.
        mName.setHint(mTeam.name);
        mNickName.setHint(mTeam.nickName);
        mDate = (TextView) findViewById(R.id.et_et_date);
        mDate.setHint(mTeam.setDate);
        // Tapping the date opens the year-month picker, not the DatePickerDialog created in
        // onCreate.
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonPicker();
            }
        });
        mAddress = (TextView) findViewById(R.id.et_et_address);
        mAddress.setHint(mTeam.address);
        mAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCity = new Intent(ActivityTeamEdit.this, ActivitySelectCitys.class);
                // Request code 1 must match the case in onActivityResult, which writes the chosen
                // city into mAddress.
                startActivityForResult(intentCity, 1);
            }
        });
        mIntroduce = (EditText) findViewById(R.id.et_et_introduce);
        mIntroduce.setHint(mTeam.introduce);
        mAvator = (CircleImageView) findViewById(R.id.iv_td_avator);
        options = new DisplayImageOptions.Builder()
                .handler(new Handler())
                .build();
        // Only the existing avatar is displayed; this screen gives no way to change it.
        ImageUtil.DisplayImage(mTeam.avatar, mAvator);

        mrdate = (RelativeLayout) findViewById(R.id.rl_date);
        mraddress = (RelativeLayout) findViewById(R.id.rl_address);
    }

    /**
     * Created during field initialization, before onCreate, so it already exists when the done
     * button builds its request.
     */
    private HttpExecuteJson.httpReturnJson mEditTeamListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(ActivityTeamEdit.this, "修改失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityTeamEdit.this, "修改失败");
        }

        @Override
        public void onSuccess(String result) {
            try {
                ResultInfo resultInfo = new Gson().fromJson(result, new TypeToken<ResultInfo>() {
                }.getType());
                // The reply counts as a success only when it parses and its code equals
                // ServiceHelper.code_sucess. A null code throws inside the try and ends in the
                // generic failure toast.
                if (resultInfo != null && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    UIHelper.ToastMessage(ActivityTeamEdit.this, "修改成功");
                    finish();
                } else {
                    // The server's message is appended when available, so a parse that yields null
                    // shows just the failure prefix.
                    UIHelper.ToastMessage(ActivityTeamEdit.this, "修改失败，" + (resultInfo != null ? resultInfo.message : ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIHelper.ToastMessage(ActivityTeamEdit.this, "修改失败");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // data is null when the city picker closes without a choice, and the address then
                // keeps its earlier text or hint. resultCode is not checked.
                if (data != null) {
                    // The "city" extra must be a City. The address text becomes "province-city",
                    // and the done handler sends it as is.
                    String cityName = ((City) data.getExtras().get(
                            "city")).getCity();
                    String province = ((City) data.getExtras().get(
                            "city")).getProvince();
                    mAddress.setText(province + "-" + cityName);
                }
                break;
        }
    }
}
