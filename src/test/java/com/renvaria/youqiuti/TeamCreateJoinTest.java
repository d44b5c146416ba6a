/*
 * Robolectric tests for creating a team through the team tab's form and for joining a team by
 * code. The helpers drive the form as a user would: pickMonth sets the founding month through the
 * date dialog, pickSecondBadge waits for the badge grid and clicks its second cell, and submit
 * presses the shared submit button and waits for a toast. Results are checked against the server
 * through api calls. Screens started for result are built from the started intent, and their
 * results are passed back to the caller by hand.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.City;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.ActivitySelectCitys;
import com.renvaria.youqiuti.ui.activity.team.ActivityJoinTeam;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamCreate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeamCreateJoinTest extends AppTestBase {

    private static void pickMonth(Activity create, int year, int month) {
        create.findViewById(R.id.tv_ct_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is fixed at 1 because only the year and month reach the form; for example, 2024
        // and MARCH are stored as 2024-03.
        picker.updateDate(year, month, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets any work posted by the button click finish before the
        // caller reads the date field or waits for a toast.
        ShadowLooper.idleMainLooper();
    }

    private static void pickSecondBadge(Activity create) throws Exception {
        GridView badges = (GridView) create.findViewById(R.id.gv_team_avator);
        // The grid loads asynchronously, so the wait requires all 8 badges to be present. Position
        // 1 is then the second badge, which the create test expects to be stored as badge2.png.
        assertTrue(waitFor(() -> badges.getAdapter() != null && badges.getAdapter().getCount() == 8));
        badges.performItemClick(null, 1, 1);
    }

    private static TextView view(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void submit(Activity a, String toast) throws Exception {
        a.findViewById(R.id.threebtn).performClick();
        waitForToast(toast);
    }

    @Test
    public void createTeamFromTheTeamTab() throws Exception {
        String me = loginAs(newPhone(), "pass123", "老赵");
        ActivityMain main = TeamListTest.openTeamTab();
        main.findViewById(R.id.btn_createteam).performClick();
        // The create button starts ActivityTeamCreate for result. This intent is kept so the
        // result can be returned to the main screen at the end.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityTeamCreate create = Robolectric.buildActivity(ActivityTeamCreate.class, started).setup().get();

        view(create, R.id.et_ct_name).setText("星期六队");
        view(create, R.id.et_ct_introduce).setText("每周六踢球");
        pickSecondBadge(create);
        pickMonth(create, 2024, Calendar.MARCH);
        create.findViewById(R.id.tv_ct_address).performClick();
        Intent forCity = shadowOf(create).getNextStartedActivityForResult().intent;
        ActivitySelectCitys citys = Robolectric.buildActivity(ActivitySelectCitys.class, forCity).setup().get();
        ListView list = (ListView) citys.findViewById(R.id.lv_citys);
        // Each click on the first row moves one level down the list; the test expects province and
        // then city. The expected address is built as first-level-row-dash-second-level-row,
        // reading the row text before each click, and the second click must finish the screen with
        // RESULT_OK.
        String address = list.getItemAtPosition(0) + "-";
        list.performItemClick(null, 0, 0);
        address += list.getItemAtPosition(0);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(citys).getResultCode());
        // The two activities are built separately, so the city screen's result intent is passed
        // back to the create screen by hand.
        shadowOf(create).receiveResult(forCity, Activity.RESULT_OK, shadowOf(citys).getResultIntent());
        assertEquals(address, view(create, R.id.tv_ct_address).getText().toString());

        submit(create, "创建成功");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());
        Map<?, ?> team = (Map<?, ?>) ((Map<?, ?>) ((List<?>) api("api/team/myteams", "userId", me)).get(0)).get("team");
        // Compares the name, month, address and avatar file name as one string. replaceAll strips
        // everything up to the last slash, so a URL ending in /badge2.png becomes badge2.png.
        assertEquals("星期六队 2024-03 " + address + " badge2.png", team.get("name") + " " + team.get("setDate") + " "
                + team.get("address") + " " + ((String) team.get("avatar")).replaceAll(".*/", ""));
        // The creator must hold role 1 in the new team. The number comes back as a double, hence
        // 1.0.
        assertEquals(1.0, ((Map<?, ?>) api("api/team/detail", "userId", me, "teamId", id(team.get("id")))).get("role"));

        // Returning RESULT_OK to the main screen must make it reload the created-teams list, which
        // then has one row.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        ListView created = (ListView) main.findViewById(R.id.lv_team_create);
        assertTrue(waitFor(() -> created.getAdapter().getCount() == 1));
    }

    @Test
    public void createRefusesEachMissingFieldAFutureMonthAndAnUnknownUser() throws Exception {
        // a login the backend does not know: the local checks come first, then the server answers code 6
        AppContext.getInstance().saveLoginInfo(newPhone(), "pass123", false, "987654321", "某人", "");
        AppContext.getInstance().getLoginInfo();
        ActivityTeamCreate create = Robolectric.buildActivity(ActivityTeamCreate.class).setup().get();
        // Each submit below hits the next missing field in the order the form checks them. Filling
        // that field lets the following check fire.
        submit(create, "球队名称不能为空");
        view(create, R.id.et_ct_name).setText("未来队");
        submit(create, "请选择队徽");
        pickSecondBadge(create);
        submit(create, "请选择成立时间");
        // A month in next year must be refused with a toast and must leave the date field empty.
        pickMonth(create, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY);
        waitForToast("选择的年份超过当前年份！");
        assertEquals("", view(create, R.id.tv_ct_date).getText().toString());
        pickMonth(create, 2020, Calendar.MAY);
        submit(create, "请选择球队地址");
        create.findViewById(R.id.tv_ct_address).performClick();
        // The city screen is not built here. Its answer is simulated with a City extra, sent
        // against the intent that the address click started.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("city", new City("广东", "广州")));
        submit(create, "请填写球队介绍");
        view(create, R.id.et_ct_introduce).setText("介绍");
        // With every local check passed, the server refuses the unknown user id; the screen must
        // then clear the stored user id and close.
        submit(create, "创建失败，用户不存在，请重新登录");
        assertEquals("", AppContext.getInstance()._userId);
        assertTrue(create.isFinishing());
    }

    @Test
    public void joinTeamByCodeAfterAWrongCode() throws Exception {
        String captain = register(newPhone(), "pass123", "队长");
        String teamId = TeamListTest.createTeam(captain, "夜猫队");
        // The captain asks the server for the team's join code, which the new user types in later.
        String code = (String) ((Map<?, ?>) api("api/team/generatejoincode", "teamId", teamId, "userId", captain)).get("joinCode");
        String me = loginAs(newPhone(), "pass123", "新人");
        ActivityMain main = TeamListTest.openTeamTab();
        main.findViewById(R.id.btn_jointeam).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The joining user has no team yet, so the tab must pass haveteam as no.
        assertEquals("no", started.getStringExtra("haveteam"));
        ActivityJoinTeam join = Robolectric.buildActivity(ActivityJoinTeam.class, started).setup().get();

        // A code the server does not know is tried first. The screen must stay usable for a second
        // attempt with the real code.
        view(join, R.id.et_jt_code).setText("000000");
        join.findViewById(R.id.tv_jt_submit).performClick();
        waitForToast("加入失败邀请码无效");
        view(join, R.id.et_jt_code).setText(code);
        join.findViewById(R.id.tv_jt_submit).performClick();
        waitForToast("加入成功");
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        // A user who joins by code holds role 3, compared with role 1 for the creator in
        // createTeamFromTheTeamTab.
        assertEquals(3.0, ((Map<?, ?>) api("api/team/detail", "userId", me, "teamId", teamId)).get("role"));
    }
}
