/*
 * Screen for creating a match sign-up: the user picks a jersey, a team-size rule, a fee scheme, an
 * address, start and deadline times, a match type, an optional opponent and whether to join.
 * Jerseys, fees and address history load asynchronously from config and history requests when the
 * screen opens. Each response fills a list that backs a grid, spinner or autocomplete field.
 * Selections are kept in shared fields (selectCoat, selectRule, mcount, selectedType, isjoin), and
 * the adapters write some of them. The "完成" button validates those fields in a fixed order and
 * then posts them as one BeginMatch request.
 */
package com.renvaria.youqiuti.ui.activity.match;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.renvaria.youqiuti.bean.ConfigInfoBean;
import com.renvaria.youqiuti.bean.ResultInfo;
import com.renvaria.youqiuti.logger.Logger;
import com.renvaria.youqiuti.tools.DistanceUtil;
import com.renvaria.youqiuti.tools.ImageUtil;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.view.MyGridView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityBeginMatch extends FragmentActivity implements
        com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener {

    private TextView txtTitle;
    private ImageView ivBack;
    private TextView txtBeginMatch;

    private ImageView ivcoat;
    private LinearLayout mlcoats;
    private RelativeLayout mrcoats;
    private MyGridView mCoats;
    /**
     * True while the jersey grid panel is collapsed; the header click and a grid item click both
     * flip it together with the panel's visibility.
     */
    private boolean mCoatsHidden = true;
    private TeamCoatAdapter mCoatAdapter;
    private List<String> lCoats = new ArrayList<String>();
    List<ConfigInfoBean> cibCoats = new ArrayList<ConfigInfoBean>();
    /**
     * Index into lCoats and cibCoats of the chosen jersey, written by
     * TeamCoatAdapter.notifyDataSetChanged; -1 until the user picks one, which blocks submission.
     */
    private int selectCoat = -1;

    private TextView tvrule;
    private LinearLayout mlrules;
    private RelativeLayout mrrules;
    private MyGridView mRules;
    private TeamRuleAdapter mRuleAdapter;
    private boolean mRulesHidden = true;
    private List<String> lRules = new ArrayList<String>();
    /**
     * Grid position of the chosen rule (0 to 5), written by TeamRuleAdapter.notifyDataSetChanged;
     * -1 blocks submission.
     */
    private int selectRule = -1;
    /**
     * Players per side for the chosen rule, derived from selectRule in the rule grid's click
     * handler; stays 0 until a rule is picked.
     */
    private int mcount = 0;// 人数

    private LinearLayout mlrFees;
    private RelativeLayout mrFees;
    private MyGridView mFees;
    private Spinner spinFee;
    private TeamFeeAdapter mFeeAdapter;
    private ArrayAdapter<String> spinFeeAdapter;
    private boolean mshowleFee = true;
    private List<String> lFees = new ArrayList<String>();
    List<ConfigInfoBean> cibFees = new ArrayList<ConfigInfoBean>();
    private int selectFee = -1;

    private EditText mAddress;
    private AutoCompleteTextView mMAddress;
    private TextView mEtime;
    private TextView mbeginTime;

    private boolean showauto = true;

    private RelativeLayout rlParter;
    private EditText mParter;
    private Spinner spinParter;
    /**
     * Labels for the match-type spinner, filled in setParterType; spinner position 0 is a training
     * match and position 1 is a match against an opponent.
     */
    private String[] matchTypes = new String[2];
    /**
     * Position of the match-type spinner; 1 makes the opponent field mandatory on submit.
     */
    private int selectedType = -1;
    private RelativeLayout rlJoin;
    private ImageView mJoin;
    /**
     * 1 when the "join" option is ticked, 0 otherwise; sent as joinBool.
     */
    private int isjoin = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_begin);
        AppContext.getInstance().initSystemBar(this);
        initTitle();
        InitialView();

        // The current date and time seed all four picker dialogs, so each one opens on "now".
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        // Second step of picking the start time: onDateSet has already written the date into
        // mbeginTime, and this appends the chosen hour and minute. The date is checked against the
        // current time, and a default deadline is derived.
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout,
                                  int selectedHour, int selectedMinute) {

                String date = mbeginTime.getText().toString();
                // Hour and minute are not zero-padded here, e.g. "2015-3-7 9:5"; getFormatDateTime
                // is relied on to normalize the text, and if it throws, the raw text is kept.
                String temp = date + " " + selectedHour + ":" + selectedMinute;
                String datetime = temp;
                try {
                    datetime = DistanceUtil.getFormatDateTime(temp);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                mbeginTime.setText(datetime);
                // 计算默认结束时间
                try {
                    // The displayed time has minute precision, so ":00" is appended before parsing
                    // with the seconds pattern; a parse failure lands in the empty catch and
                    // leaves the fields as they are.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowtime = sdf.format(new Date(System
                            .currentTimeMillis()));
                    // getDistanceTimes compares the start with now and returns an array; only its
                    // first two elements choose the default deadline below.
                    long[] dis = DistanceUtil.getDistanceTimes(mbeginTime
                            .getText().toString()
                            + ":00", nowtime);
                    Date beginDate = df.parse(mbeginTime.getText().toString()
                            + ":00");
                    Date nowDate = df.parse(nowtime);
                    if (beginDate.after(nowDate)) {
                        // The default deadline goes through getDateStr with an offset that depends
                        // on how far away the start is: a nonzero first element gives (-1, 0), a
                        // second element of 12..23 gives (0, -12), 3..11 gives (0, -3), and
                        // otherwise the deadline equals the start.
                        if (dis[0] > 0) {
                            mEtime.setText(DistanceUtil.getDateStr(mbeginTime
                                    .getText().toString(), -1, 0));
                        } else if (dis[1] < 24 && dis[1] > 11) {
                            mEtime.setText(DistanceUtil.getDateStr(mbeginTime
                                    .getText().toString(), 0, -12));
                        } else if (dis[1] < 12 && dis[1] > 2) {
                            mEtime.setText(DistanceUtil.getDateStr(mbeginTime
                                    .getText().toString(), 0, -3));
                        } else {
                            mEtime.setText(mbeginTime.getText().toString());
                        }
                        // A derived deadline that already lies in the past is rejected and
                        // cleared, so the user must pick one by hand.
                        if (df.parse(mEtime.getText().toString() + ":00").before(
                                nowDate)) {
                            UIHelper.ToastMessage(ActivityBeginMatch.this,
                                    "自动计算结束时间不能小于当前时间！");
                            mEtime.setText("");
                        }
                    } else {
                        // A start in the past clears both fields, because the deadline was derived
                        // from the start.
                        UIHelper.ToastMessage(ActivityBeginMatch.this,
                                "选择开始时间不能小于当前时间！");
                        mbeginTime.setText("");
                        mEtime.setText("");
                    }
                } catch (Exception e) {
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true, true);


        // First step of picking the deadline: it writes "year-month-day" with month + 1, because
        // the picker's month is zero-based, then opens the etime picker to finish.
        edate = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year,
                                  int month, int day) {
                mEtime.setText(year
                        + "-" + (month + 1) + "-"
                        + day);
                etime.setVibrate(true);
                etime.show(getSupportFragmentManager(),
                        "etimepicker");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        // Completes the deadline in the same way as the start time. It only checks that the
        // deadline is not before now; its order relative to the start is checked on submit.
        etime = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout,
                                  int selectedHour, int selectedMinute) {
                try {
                    String date = mEtime.getText().toString();
                    String temp = date + " " + selectedHour + ":"
                            + selectedMinute;

                    String datetime = temp;
                    try {
                        datetime = DistanceUtil.getFormatDateTime(temp);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    mEtime.setText(datetime);
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowtime = sdf.format(new Date(System
                            .currentTimeMillis()));
                    Date endDate = df.parse(mEtime.getText().toString()
                            + ":00");
                    Date nowDate = df.parse(nowtime);
                    if (endDate.before(nowDate)) {
                        UIHelper.ToastMessage(ActivityBeginMatch.this,
                                "选择结束时间不能小于当前时间！");
                        mEtime.setText("");
                    }
                } catch (Exception e) {
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true, true);
        // The dialogs are built before this click listener exists. The listener in InitialView for
        // mEtime also dereferences edate only when clicked, so every dialog is assigned before any
        // user tap can reach it.
        mbeginTime = (TextView) findViewById(R.id.et_match_btime);
        mbeginTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
            }
        });

        // After recreation, the fragment manager restores the start-date picker without a
        // listener, so it is reattached here by its "datepicker" tag.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog) getSupportFragmentManager()
                    .findFragmentByTag("datepicker");
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
        }
    }

    /**
     * Start date/time and deadline date/time pickers; each date picker, once set, opens its paired
     * time picker.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog edate;
    private TimePickerDialog etime;

    /**
     * Sets up the title bar; the back icon just closes the screen, and the right-hand button runs
     * validation and submission.
     */
    private void initTitle() {
        txtTitle = (TextView) findViewById(R.id.title_text_nav);
        txtTitle.setText("发起比赛报名");

        ivBack = (ImageView) findViewById(R.id.title_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtBeginMatch = (TextView) findViewById(R.id.threebtn);
        txtBeginMatch.setText("完成");
        txtBeginMatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure with a toast: jersey,
                // address, fee, rule, start, deadline, opponent (only for type 1), then start
                // versus deadline. The request is built only when every check passes.
                if (selectCoat < 0) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请选择球服！");
                } else if (mMAddress.getText().toString().trim().equals("")) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请填写比赛地点！");
                } else if (spinFee.getSelectedItemPosition() < 0) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请选择费用制度！");
                } else if (selectRule < 0) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请选择赛制！");
                } else if (mbeginTime.getText().toString().equals("")) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请选择开始时间！");
                } else if (mEtime.getText().toString().equals("")) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请选择结束时间！");
                } else if ((selectedType == 1)
                        && (mParter.getText().toString().trim().equals(""))) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "请填写比赛对手！");
                } else if (DistanceUtil.getDis(
                        mbeginTime.getText().toString() + ":00",
                        mEtime.getText().toString() + ":00") < 0) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this, "报名截止时间不能在开始时间之后！");
                } else {
                    try {
                        HttpExecuteJson http = new HttpExecuteJson(
                                ActivityBeginMatch.this, mBeginMatchListener);
                        http.setDialogShow(true);
                        RequestParams rps = new RequestParams();

                        rps.addBodyParameter("userId",
                                AppContext.getInstance()._userId);
                        // selectCoat indexes cibCoats directly, because lCoats was filled from
                        // cibCoats in the same order.
                        rps.addBodyParameter("coat", ""
                                + cibCoats.get(selectCoat).id);
                        rps.addBodyParameter("address", mMAddress.getText()
                                .toString());
                        // The fee id comes from cibFees at the spinner position, which lines up
                        // because lFees (the spinner data) was built from cibFees in order.
                        rps.addBodyParameter(
                                "fee",
                                ""
                                        + cibFees.get(spinFee
                                        .getSelectedItemPosition()).id);
                        // The rule is sent as its label text set by the rule grid, for example
                        // "7人制", not as a number.
                        rps.addBodyParameter("rule", tvrule.getText()
                                .toString());
                        rps.addBodyParameter("startTime", mbeginTime.getText()
                                .toString());
                        rps.addBodyParameter("deadTime", mEtime.getText()
                                .toString());
                        // A training match (type 0) counts both sides, so a 7-a-side rule gives
                        // joinCount 14; a match against an opponent gives 7.
                        int count;
                        if (spinParter.getSelectedItemPosition() == 0) {
                            count = (mcount) * 2;
                        } else {
                            count = (mcount);
                        }
                        rps.addBodyParameter("joinCount", "" + count);
                        // The type sent is the raw spinner position, 0 or 1.
                        rps.addBodyParameter("type", ""
                                + spinParter.getSelectedItemPosition());
                        rps.addBodyParameter("joinBool", "" + isjoin);
                        // The opponent text is sent even for training matches, where its row is
                        // hidden.
                        rps.addBodyParameter("parter", mParter.getText()
                                .toString());

                        http.post(ServiceHelper.BeginMatch, rps);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Finds the form views, wires the expand/collapse panels and grids, and starts the config and
     * history requests; the lists they fill stay empty until responses arrive.
     */
    private void InitialView() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .handler(new Handler()).build();

        // **************球衣
        mlcoats = (LinearLayout) findViewById(R.id.ll_coats);
        mrcoats = (RelativeLayout) findViewById(R.id.rl_coat);
        // Toggles the jersey panel, then takes focus and hides the soft keyboard so an open
        // address field does not stay in front of the grid.
        mrcoats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCoatsHidden) {
                    mlcoats.setVisibility(View.VISIBLE);
                    mCoatsHidden = false;
                } else {
                    mlcoats.setVisibility(View.GONE);
                    mCoatsHidden = true;
                }

                mrcoats.setFocusable(true);
                mrcoats.requestFocus();
                InputMethodManager imm = (InputMethodManager) ActivityBeginMatch.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });
        mCoats = (MyGridView) findViewById(R.id.gv_coats);
        mCoats.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records the position as selectCoat through the adapter overload, shows the
                // chosen jersey in the header image, and collapses the panel, since it was open
                // for the click.
                mCoatAdapter.notifyDataSetChanged(position);
                ImageUtil.DisplayImage(lCoats.get(position).toString(), ivcoat);

                if (mCoatsHidden) {
                    mlcoats.setVisibility(View.VISIBLE);
                    mCoatsHidden = false;
                } else {
                    mlcoats.setVisibility(View.GONE);
                    mCoatsHidden = true;
                }
                mCoats.setFocusable(true);
                mCoats.requestFocus();
                InputMethodManager imm = (InputMethodManager) ActivityBeginMatch.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });

        ivcoat = (ImageView) findViewById(R.id.iv_coat);

        // Asynchronous: the jersey grid gets its adapter only in mCoastListener.onSuccess.
        GetCoatDatas();

        // ********************赛制
        mlrules = (LinearLayout) findViewById(R.id.ll_rules);
        mrrules = (RelativeLayout) findViewById(R.id.rl_rule);
        // Rule panel header, with the same toggle and keyboard hiding as the jersey header.
        mrrules.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRulesHidden) {
                    mlrules.setVisibility(View.VISIBLE);
                    mRulesHidden = false;
                } else {
                    mlrules.setVisibility(View.GONE);
                    mRulesHidden = true;
                }
                mrrules.setFocusable(true);
                mrrules.requestFocus();
                InputMethodManager imm = (InputMethodManager) ActivityBeginMatch.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });
        mRules = (MyGridView) findViewById(R.id.gv_rules);
        mRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter call sets selectRule first, so the switch below sees the new
                // position: 0..4 map to 5..9 players and 5 maps to 11.
                mRuleAdapter.notifyDataSetChanged(position);
                switch (selectRule) {
                    case 0:
                        mcount = 5;
                        tvrule.setText("5人制");
                        break;
                    case 1:
                        mcount = 6;
                        tvrule.setText("6人制");
                        break;
                    case 2:
                        mcount = 7;
                        tvrule.setText("7人制");
                        break;
                    case 3:
                        mcount = 8;
                        tvrule.setText("8人制");
                        break;
                    case 4:
                        mcount = 9;
                        tvrule.setText("9人制");
                        break;
                    case 5:
                        mcount = 11;
                        tvrule.setText("11人制");
                        break;

                    default:
                        break;
                }
                if (mRulesHidden) {
                    mlrules.setVisibility(View.VISIBLE);
                    mRulesHidden = false;
                } else {
                    mlrules.setVisibility(View.GONE);
                    mRulesHidden = true;
                }
                mRules.setFocusable(true);
                mRules.requestFocus();
                InputMethodManager imm = (InputMethodManager) ActivityBeginMatch.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });
        tvrule = (TextView) findViewById(R.id.tv_rule);

        // The rules are local and fixed at six, so this grid is ready right away, unlike jerseys
        // and fees.
        GetRuleDatas();

        // ************************费用计算
        mlrFees = (LinearLayout) findViewById(R.id.ll_fees);
        mrFees = (RelativeLayout) findViewById(R.id.rl_fee);
        mFees = (MyGridView) findViewById(R.id.gv_fees);
        mFees.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records the grid position as selectFee through the adapter overload.
                mFeeAdapter.notifyDataSetChanged(position);

                mFees.setFocusable(true);
                mFees.requestFocus();
                InputMethodManager imm = (InputMethodManager) ActivityBeginMatch.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
            }
        });

        spinFee = (Spinner) findViewById(R.id.spin_match_fee);
        // Asynchronous: the fee spinner gets its items in mFeeListener.onSuccess.
        GetFeeDatas();

        // *****************费用计算结束

        mAddress = (EditText) findViewById(R.id.et_match_address);
        mMAddress = (AutoCompleteTextView) findViewById(R.id.auto_address);

        // Loads the user's past addresses to offer in the autocomplete field.
        GetHistory();

        mEtime = (TextView) findViewById(R.id.et_match_etime);
        // The deadline date picker chains into the etime time picker, mirroring the start-time
        // flow.
        mEtime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edate.setVibrate(true);
                edate.setYearRange(1985, 2028);
                edate.setCloseOnSingleTapDay(true);
                edate.show(getSupportFragmentManager(), "edatepicker");
            }
        });

        rlParter = (RelativeLayout) findViewById(R.id.rl_parter);
        mParter = (EditText) findViewById(R.id.et_match_parter);
        spinParter = (Spinner) findViewById(R.id.spin_match_parter);

        // Fills the match-type spinner before the join row is wired.
        setParterType();

        rlJoin = (RelativeLayout) findViewById(R.id.rl_join);
        // Flips isjoin between 0 and 1 and shows or hides the check mark to match.
        rlJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isjoin == 0) {
                    mJoin.setVisibility(View.VISIBLE);
                    isjoin = 1;
                } else {
                    mJoin.setVisibility(View.INVISIBLE);
                    isjoin = 0;
                }
                rlJoin.setFocusable(true);
                rlJoin.requestFocus();
            }
        });
        mJoin = (ImageView) findViewById(R.id.iv_join);
    }

    /**
     * Result of the BeginMatch post. On the success code it returns RESULT_OK with the launching
     * intent and closes the screen; otherwise it shows the server message.
     */
    private HttpExecuteJson.httpReturnJson mBeginMatchListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onFailure(int error, String msg) {
            UIHelper.ToastMessage(ActivityBeginMatch.this,
                    "发起比赛失败，" + msg);
        }

        @Override
        public void onCancel() {
            UIHelper.ToastMessage(ActivityBeginMatch.this,
                    "发起比赛失败");
        }

        @Override
        public void onSuccess(String result) {
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result,
                        new TypeToken<ResultInfo>() {
                        }.getType());

                if (resultInfo != null
                        && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    UIHelper.ToastMessage(ActivityBeginMatch.this,
                            "发起比赛成功");
                    ActivityBeginMatch.this.setResult(RESULT_OK,
                            ActivityBeginMatch.this.getIntent());
                    ActivityBeginMatch.this.finish();
                } else {
                    UIHelper.ToastMessage(ActivityBeginMatch.this,
                            "发起比赛失败，" + (resultInfo != null ? resultInfo.message : ""));
                    // The code_nouser response clears the stored login with empty values, reloads
                    // it into AppContext and closes the screen.
                    if (resultInfo != null
                            && resultInfo.code
                            .equals(ServiceHelper.code_nouser)) {
                        // logout
                        AppContext.getInstance().saveLoginInfo("", "", false,
                                "", "", "");
                        AppContext.getInstance().getLoginInfo();
                        ActivityBeginMatch.this.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Requests config entries of type 2; the response fills cibCoats and lCoats.
     */
    private void GetCoatDatas() {

        try {
            HttpExecuteJson http = new HttpExecuteJson(ActivityBeginMatch.this,
                    mCoastListener);
            String url = ServiceHelper.GetConfig;
            Map<String, Object> rps = new HashMap<String, Object>();
            rps.put("type", 2);
            Logger.i(url);
            http.get(url, rps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void GetRuleDatas() {
        // Placeholder entries "0".."5" only give the rule grid its count of six; TeamRuleAdapter
        // picks images by position, not by these strings.
        for (int j = 0; j < 6; j++) {
            lRules.add("" + j);
        }

        setRuleGridView();
    }

    /**
     * Requests config entries of type 3; the response fills cibFees and lFees.
     */
    private void GetFeeDatas() {

        try {
            HttpExecuteJson http = new HttpExecuteJson(ActivityBeginMatch.this,
                    mFeeListener);
            String url = ServiceHelper.GetConfig;
            Map<String, Object> rps = new HashMap<String, Object>();
            rps.put("type", 3);
            Logger.i(url);
            http.get(url, rps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the current user's past addresses; failures are ignored, leaving the autocomplete
     * without suggestions.
     */
    private void GetHistory() {
        try {
            HttpExecuteJson http = new HttpExecuteJson(ActivityBeginMatch.this,
                    mAddressListener);
            String url = ServiceHelper.GetHisAddress;
            Map<String, Object> rps = new HashMap<String, Object>();
            rps.put("userId", AppContext.getInstance()._userId);
            Logger.i(url);
            http.get(url, rps);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HttpExecuteJson.httpReturnJson mAddressListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onSuccess(String result) {
            Logger.json(result);
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result,
                        new TypeToken<ResultInfo>() {
                        }.getType());

                if (resultInfo != null
                        && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    try {
                        // The generic data field is re-serialized and parsed as a list of strings,
                        // then bound to the address field.
                        addsHistory = JsonUtil.fromJsonArray(
                                JsonUtil.toJson(resultInfo.data), String.class);
                        setHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {

        }

        @Override
        public void onCancel() {

        }

    };
    private HttpExecuteJson.httpReturnJson mCoastListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onSuccess(String result) {
            Logger.json(result);
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result,
                        new TypeToken<ResultInfo>() {
                        }.getType());

                if (resultInfo != null
                        && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    try {
                        // Replaces cibCoats and appends each path to lCoats, so both lists share
                        // indexes; selectCoat relies on this on submit.
                        cibCoats = JsonUtil.fromJsonArray(
                                JsonUtil.toJson(resultInfo.data),
                                ConfigInfoBean.class);
                        for (int i = 0; i < cibCoats.size(); i++) {
                            lCoats.add(cibCoats.get(i).path);
                        }
                        setCoatGridView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {

        }

        @Override
        public void onCancel() {

        }

    };

    private HttpExecuteJson.httpReturnJson mFeeListener = new HttpExecuteJson.httpReturnJson() {

        @Override
        public void onSuccess(String result) {
            Logger.json(result);
            try {
                Gson gson = new Gson();
                ResultInfo resultInfo = gson.fromJson(result,
                        new TypeToken<ResultInfo>() {
                        }.getType());

                if (resultInfo != null
                        && resultInfo.code.equals(ServiceHelper.code_sucess)) {
                    try {
                        // Replaces cibFees and appends each value to lFees in the same order, so
                        // the spinner position indexes cibFees.
                        cibFees = JsonUtil.fromJsonArray(
                                JsonUtil.toJson(resultInfo.data),
                                ConfigInfoBean.class);
                        for (int i = 0; i < cibFees.size(); i++) {
                            lFees.add(cibFees.get(i).value);
                        }
                        setFeeSpin();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int error, String msg) {

        }

        @Override
        public void onCancel() {

        }

    };
    DisplayImageOptions options;

    /**
     * The adapter keeps lCoats itself, so it shows whatever the coat response appended.
     */
    private void setCoatGridView() {
        mCoatAdapter = new TeamCoatAdapter(getApplicationContext(), lCoats);
        mCoats.setAdapter(mCoatAdapter);// 设置GridView的数据适配器

    }

    private void setFeeGridView() {
        mFeeAdapter = new TeamFeeAdapter(getApplicationContext(), lFees);
        mFees.setAdapter(mFeeAdapter);// 设置GridView的数据适配器

    }

    /**
     * lFees backs the spinner directly, so the displayed labels and cibFees share positions.
     */
    private void setFeeSpin() {
        spinFeeAdapter = new ArrayAdapter<String>(ActivityBeginMatch.this,
                android.R.layout.simple_spinner_dropdown_item, lFees);
        spinFee.setAdapter(spinFeeAdapter);
    }

    /**
     * Binds the two match types; choosing position 0 hides the opponent row and position 1 shows
     * it. Android reports the initial selection once the spinner is laid out, so selectedType
     * becomes 0 without user action.
     */
    private void setParterType() {
        matchTypes[0] = "训练赛";
        matchTypes[1] = "对抗赛";
        ArrayAdapter<String> parterAdapter = new ArrayAdapter<String>(
                ActivityBeginMatch.this,
                android.R.layout.simple_spinner_dropdown_item, matchTypes);
        spinParter.setAdapter(parterAdapter);

        spinParter
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        selectedType = position;
                        if (selectedType == 0) {
                            rlParter.setVisibility(View.GONE);
                        } else if (selectedType == 1) {
                            rlParter.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    private ArrayAdapter<String> hiss;

    /**
     * Binds the address history. Clicking or focusing the field opens the full drop-down without
     * any typing.
     */
    private void setHistory() {
        hiss = new ArrayAdapter<String>(ActivityBeginMatch.this,
                android.R.layout.simple_spinner_item, addsHistory);
        mMAddress.setAdapter(hiss);
        mMAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                view.showDropDown();
            }
        });
        mMAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus)
                    view.showDropDown();
            }
        });
    }

    private List<String> addsHistory;

    /**
     * The rule adapter keeps lRules itself, so the grid has six cells.
     */
    private void setRuleGridView() {
        mRuleAdapter = new TeamRuleAdapter(getApplicationContext(), lRules);
        mRules.setAdapter(mRuleAdapter);// 设置GridView的数据适配器

    }

    /**
     * Grid adapter for jersey images. The notifyDataSetChanged(int) overload writes the activity's
     * selectCoat before redrawing, and this is how grid clicks record their choice.
     */
    public class TeamCoatAdapter extends BaseAdapter {

        List<String> list;
        Context context;

        public void notifyDataSetChanged(int id) {
            selectCoat = id;// 记录选择的位置
            super.notifyDataSetChanged();
        }

        public TeamCoatAdapter(Context _context, List<String> _list) {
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

        /**
         * Inflates a new cell on every call without reusing convertView, and loads the image from
         * lCoats, the same list passed in as list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_list_team_coat, null);

            ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
            ImageUtil.DisplayImage(lCoats.get(position).toString(), ivAvator);
            return view;
        }

    }

    /**
     * Grid adapter for the six team-size rules; the overload writes selectRule, which the rule
     * click handler then reads to set mcount and the label.
     */
    public class TeamRuleAdapter extends BaseAdapter {

        List<String> list;
        Context context;

        public void notifyDataSetChanged(int id) {
            selectRule = id;// 记录选择的位置
            super.notifyDataSetChanged();
        }

        public TeamRuleAdapter(Context _context, List<String> _list) {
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

        /**
         * Draws each cell from a fixed drawable per position (5, 6, 7, 8, 9 or 11 players); the
         * list contents are not used, and positions past 5 get no image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_list_team_rule, null);

            ImageView ivAvator = (ImageView) view.findViewById(R.id.ItemImage);
            switch (position) {
                case 0:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule5));
                    break;
                case 1:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule6));
                    break;
                case 2:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule7));
                    break;
                case 3:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule8));
                    break;
                case 4:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule9));
                    break;
                case 5:
                    ivAvator.setImageDrawable(getResources().getDrawable(
                            R.drawable.rule11));
                    break;

                default:
                    break;
            }
            return view;
        }

    }

    /**
     * Text grid adapter for fee labels from lFees; its overload writes selectFee.
     */
    public class TeamFeeAdapter extends BaseAdapter {

        List<String> list;
        Context context;

        public void notifyDataSetChanged(int id) {
            selectFee = id;// 记录选择的位置
            super.notifyDataSetChanged();
        }

        public TeamFeeAdapter(Context _context, List<String> _list) {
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
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_list_text, null);

            TextView tvFee = (TextView) view.findViewById(R.id.tv_text);
            tvFee.setText(lFees.get(position));

            return view;
        }

    }

    /**
     * * 当日期选择完毕 时触发
     */
    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                          int month, int day) {
        // First step of picking the start: writes "year-month-day" with month + 1 because the
        // picker's month is zero-based, then opens the time picker, whose callback completes and
        // checks the value.
        mbeginTime.setText(year
                + "-" + (month + 1) + "-"
                + day);
        timePickerDialog.setVibrate(true);
        timePickerDialog.show(getSupportFragmentManager(),
                "timepicker");
    }

    /**
     * Reports the resume and pause of this screen to the Umeng analytics session.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
