/*
 * Robolectric tests for the team detail's more menu as the creator: editing the team, naming a
 * deputy, removing a member and dissolving the team. They also cover what a deputy sees and how
 * wrong picks are refused. The static helpers newTeam, openDetail, popup, follow, pick and detail
 * are also used by TeamBadgeTest. The usual path is creatorWithTeam for a two-member team on the
 * server, openDetail to show it, menu or popup to click an item, follow to build the screen that
 * click started, then detail to read the server's state. openDetail keeps its controller in the
 * static detailScreen, so a test can pause and resume that screen later.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamDetail;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamEdit;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamRemove;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamSecond;
import com.renvaria.youqiuti.ui.view.team.MoreSecTeam;
import com.renvaria.youqiuti.ui.view.team.MoreTeam;
import com.renvaria.youqiuti.ui.view.team.RelaxTeam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeamMenuTest extends AppTestBase {
    /**
     * Filled by creatorWithTeam. member is the joined user's id, and memberPhone is the number
     * used to log in as that user.
     */
    private String creator, member, memberPhone;
    private TeamBean team;
    /**
     * Static so that the static openDetail can set it. It holds the controller of the detail
     * screen opened most recently.
     */
    private static ActivityController<ActivityTeamDetail> detailScreen;

    /** The creator (logged in) with a fresh team that one member joined by code. */
    private void creatorWithTeam() throws Exception {
        creator = loginAs(newPhone(), "123456", "队长");
        team = newTeam(creator);
        memberPhone = newPhone();
        member = register(memberPhone, "123456", "阿强");
        // The member joins through a code that the creator generates. The tests then expect this
        // member at position 1 of the members list, after the creator.
        String code = (String) ((Map<?, ?>) api("api/team/generatejoincode", "userId", creator, "teamId", "" + team.id)).get("joinCode");
        api("api/team/join", "userId", member, "joinCode", code);
    }

    static TeamBean newTeam(String creator) throws Exception {
        // Fills every field of the team, so the edit test can check that the fields it did not
        // touch keep their values.
        return new Gson().fromJson(new Gson().toJson(api("api/team/add", "createUserId", creator, "name", "猛虎队",
                "nickName", "猛虎", "address", "广东-深圳", "setDate", "2015-03", "introduce", "周末踢球")), TeamBean.class);
    }

    /** Opens the team detail as FragmentTeam1 does and waits for the members to load. */
    static ActivityTeamDetail openDetail(TeamBean team, String iscreate) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityTeamDetail.class)
                .putExtra("teamid", team.id).putExtra("iscreate", iscreate).putExtra("team", team);
        // setup takes the screen through creation to resume. The member grid fills asynchronously,
        // so the screen is returned only after its adapter is set.
        detailScreen = Robolectric.buildActivity(ActivityTeamDetail.class, i).setup();
        ActivityTeamDetail detail = detailScreen.get();
        GridView grid = (GridView) detail.findViewById(R.id.gv_team_members);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        return detail;
    }

    /** Clicks the view, then the item of the popup it showed; returns the popup. */
    static PopupWindow popup(Activity a, int opener, int item) {
        a.findViewById(opener).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        // An item of 0 opens the popup without clicking anything, for tests that inspect the popup
        // first.
        if (item != 0) p.getContentView().findViewById(item).performClick();
        return p;
    }

    /** Builds the activity that was just started from the started intent. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class. The activity is then built from that
        // intent, so it receives the same extras.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static void pick(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gv_team_members);
        // A view made by getView is passed as the clicked view, so the click does not depend on
        // which rows are laid out.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static Map<?, ?> detail(String user, TeamBean team) throws Exception {
        // Sends the team id as a string. The response map holds the team and its members.
        return (Map<?, ?>) api("api/team/detail", "userId", user, "teamId", "" + team.id);
    }

    private ActivityTeamDetail openDetail(String iscreate) throws Exception {
        return openDetail(team, iscreate);
    }

    private static PopupWindow menu(Activity a, int item) {
        return popup(a, R.id.tv_team_more, item);
    }

    private Map<?, ?> detail(String user) throws Exception {
        return detail(user, team);
    }

    @Test
    public void creatorEditsTheTeam() throws Exception {
        creatorWithTeam();
        ActivityTeamDetail detail = openDetail("yes");
        assertTrue(menu(detail, R.id.tv_mtd_edit) instanceof MoreTeam);
        ActivityTeamEdit edit = follow(detail, ActivityTeamEdit.class);
        ((EditText) edit.findViewById(R.id.et_et_name)).setText("飞鹰队");
        edit.findViewById(R.id.threebtn).performClick();
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        Map<?, ?> t = (Map<?, ?>) detail(creator).get("team");
        assertEquals("飞鹰队", t.get("name"));
        // Only the name was edited, so nickName and introduce must keep the values newTeam gave
        // them.
        assertEquals("猛虎", t.get("nickName"));
        assertEquals("周末踢球", t.get("introduce"));
        detailScreen.pause().resume();   // back on the detail screen, which reloads
        TextView name = (TextView) detail.findViewById(R.id.tv_td_name);
        assertTrue(waitFor(() -> name.getText().toString().equals("飞鹰队")));
    }

    @Test
    public void creatorNamesADeputy() throws Exception {
        creatorWithTeam();
        ActivityTeamDetail detail = openDetail("yes");
        menu(detail, R.id.tv_mtd_second);
        ActivityTeamSecond second = follow(detail, ActivityTeamSecond.class);
        pick(second, 1);
        second.findViewById(R.id.threebtn).performClick();
        waitForToast("指定成功");
        assertTrue(second.isFinishing());
        List<?> members = (List<?>) detail(creator).get("members");
        Map<?, ?> m = (Map<?, ?>) members.get(1);
        assertEquals(member, id(m.get("userId")));
        // The member at position 1 is the joined user and must now have roleId 2. The number comes
        // back as a double.
        assertEquals(2.0, m.get("roleId"));
    }

    @Test
    public void creatorRemovesAMember() throws Exception {
        creatorWithTeam();
        ActivityTeamDetail detail = openDetail("yes");
        menu(detail, R.id.tv_mtd_remove);
        ActivityTeamRemove remove = follow(detail, ActivityTeamRemove.class);
        pick(remove, 1);
        remove.findViewById(R.id.threebtn).performClick();
        waitForToast("移除成功");
        assertTrue(remove.isFinishing());
        // Only the creator is left in the team.
        assertEquals(1, ((List<?>) detail(creator).get("members")).size());
    }

    @Test
    public void creatorDissolvesTheTeam() throws Exception {
        creatorWithTeam();
        ActivityTeamDetail detail = openDetail("yes");
        menu(detail, R.id.tv_mtd_relax);
        PopupWindow relax = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(relax instanceof RelaxTeam);
        relax.getContentView().findViewById(R.id.ll_rtd_sure).performClick();
        waitForToast("解散球队成功");
        assertTrue(detail.isFinishing());
        // -1 is the value of Activity.RESULT_OK.
        assertEquals(-1, shadowOf(detail).getResultCode());
        try {
            detail(creator);
            fail("team still there");
        } catch (AssertionError e) {
            // The server error is expected to reach the test as an AssertionError carrying the
            // team-not-found text. The one thrown by fail is caught too, but its message lacks
            // that text, so this check still fails in that case.
            assertTrue(e.getMessage(), e.getMessage().contains("球队不存在"));
        }
    }

    @Test
    public void deputyGetsOnlyEdit() throws Exception {
        creatorWithTeam();
        api("api/team/setsecond", "teamId", "" + team.id, "userId", member);
        // After the member is made deputy, the team is reloaded for a fresh bean. The saved login
        // is then switched to the member before the screen opens.
        team = new Gson().fromJson(new Gson().toJson(detail(creator).get("team")), TeamBean.class);
        AppContext.getInstance().saveLoginInfo(memberPhone, "123456", false, member, "阿强", "");
        AppContext.getInstance().getLoginInfo();
        ActivityTeamDetail detail = openDetail("no");
        PopupWindow p = menu(detail, 0);
        assertTrue(p instanceof MoreSecTeam);
        // The deputy's menu is the MoreSecTeam popup with no deputy item. Its edit item must still
        // open the edit screen.
        assertNull(p.getContentView().findViewById(R.id.tv_mtd_second));
        p.getContentView().findViewById(R.id.tv_mtd_edit).performClick();
        follow(detail, ActivityTeamEdit.class);
    }

    @Test
    public void deputyAndRemoveScreensRefuseWrongChoices() throws Exception {
        creatorWithTeam();
        ActivityTeamDetail detail = openDetail("yes");
        menu(detail, R.id.tv_mtd_second);
        ActivityTeamSecond second = follow(detail, ActivityTeamSecond.class);
        // Submitting with nothing picked must be refused with a toast first.
        second.findViewById(R.id.threebtn).performClick();
        waitForToast("没有选择队务");
        pick(second, 0);   // the creator himself
        second.findViewById(R.id.threebtn).performClick();
        waitForToast("指定失败，队长不能被指定为队务");
        // After refusing the creator as deputy, the screen must stay open for another pick.
        assertFalse(second.isFinishing());

        menu(detail, R.id.tv_mtd_remove);
        ActivityTeamRemove remove = follow(detail, ActivityTeamRemove.class);
        pick(remove, 0);   // the creator cannot tick himself
        remove.findViewById(R.id.threebtn).performClick();
        waitForToast("没有选择队员");
        // Ticking the creator leaves the selection empty, so the screen reports that no member was
        // chosen, and the server still lists both members.
        assertEquals(2, ((List<?>) detail(creator).get("members")).size());
    }
}
