/*
 * Robolectric tests of ActivityMatchMembers, the screen that shows who comes to one match. Before
 * each test, setUpMatch builds a team of four on the backend with one match and two answers. open
 * logs a user in and starts the screen with the game as that user's match list returns it, so each
 * test calls open before it reads the screen field. Popups are taken from the application shadow
 * as the latest one shown, so menus and the popups that follow them are tapped in the order the
 * screen opens them. Results are checked on screen and by reading the game back from the backend.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.GameBean;
import com.renvaria.youqiuti.tools.JsonUtil;
import com.renvaria.youqiuti.ui.activity.match.ActivityMatchMembers;
import com.renvaria.youqiuti.ui.view.PopCall;
import com.renvaria.youqiuti.ui.view.ShareMatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchMembersTest extends AppTestBase {
    /**
     * gameId is the single match. comingPhone is kept for the dial checks, and silent is the
     * member who signs up later in the offline test.
     */
    private String organiser, comingPhone, coming, silent, gameId;
    /**
     * Replaced by each call to open, so views are always read from the latest screen.
     */
    private ActivityMatchMembers screen;

    /** A team of four: the organiser and A come, B is away, C has not answered. */
    @Before
    public void setUpMatch() throws Exception {
        organiser = register(newPhone(), "pw1234", "组织者");
        String team = id(((Map<?, ?>) api("api/team/add", "createUserId", organiser, "name", "报名队")).get("id"));
        String code = (String) ((Map<?, ?>) api("api/team/generatejoincode", "userId", organiser, "teamId", team)).get("joinCode");
        comingPhone = newPhone();
        coming = register(comingPhone, "pw1234", "队员甲");
        String away = register(newPhone(), "pw1234", "队员乙");
        silent = register(newPhone(), "pw1234", "队员丙");
        for (String u : new String[]{coming, away, silent}) api("api/team/join", "userId", u, "joinCode", code);
        // The match needs ten players and is created with joinBool 1. The settings test later
        // finds the member-join flag at 0.
        gameId = id(((Map<?, ?>) api("api/game/add", "userId", organiser, "coat", "9", "fee", "15", "address", "体育场",
                "rule", "5人制", "startTime", "2030-01-02 10:00", "deadTime", "2030-01-01 10:00", "joinCount", "10",
                "type", "0", "joinBool", "1")).get("id"));
        // Status 1 puts the user among those coming and status 2 among those away. silent is never
        // answered, so it stays unanswered.
        api("api/game/join", "userId", coming, "gameId", gameId, "status", "1");
        api("api/game/join", "userId", away, "gameId", gameId, "status", "2");
    }

    /** The game as the match list hands it to the user. */
    private GameBean gameAs(String userId) throws Exception {
        // The backend list goes through JsonUtil into GameBean, which gives the same bean fields
        // the app parses. The id is compared as a string. If the game is missing, an
        // AssertionError is thrown.
        for (GameBean g : JsonUtil.fromJsonArray(JsonUtil.toJson(api("api/game/list", "userId", userId)), GameBean.class)) {
            if (String.valueOf(g.id).equals(gameId)) return g;
        }
        throw new AssertionError("game not listed");
    }

    /** Logs in as the user and opens the screen as FragmentMatch does. */
    private void open(String userId) throws Exception {
        // The login info is read back right after it is saved, before the screen that uses it is
        // started.
        AppContext.getInstance().saveLoginInfo("", "pw1234", false, userId, "", "");
        AppContext.getInstance().getLoginInfo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMatchMembers.class)
                .putExtra("game", gameAs(userId));
        screen = Robolectric.buildActivity(ActivityMatchMembers.class, intent).setup().get();
    }

    private String count(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the app. After a tap that opens another popup, this
        // returns the new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        // Idling lets work posted by the click run before the next popup is looked up.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the more menu and taps one of its items. */
    private void menu(int item) {
        // threebtn opens the more menu as a popup.
        screen.findViewById(R.id.threebtn).performClick();
        tap(popup(), item);
    }

    @Test
    public void organiserSeesWhoComesAndCanCallAMember() throws Exception {
        open(organiser);
        // The organiser counts as coming without a join call, so the join count is 2: the
        // organiser and A. B is away and C is unanswered, 1 each.
        assertTrue(waitFor(() -> count(R.id.tv_mm_join).equals("2")));
        assertEquals("1", count(R.id.tv_mm_un));
        assertEquals("1", count(R.id.tv_mm_holiday));
        AdapterView<?> joined = (AdapterView<?>) screen.findViewById(R.id.gv_match_mem_join);
        // Position 1 of the joined grid shows A.
        assertEquals("队员甲", ((TextView) joined.getChildAt(1).findViewById(R.id.ItemName)).getText().toString());

        // Clicking A opens a PopCall that asks to dial A's phone. Confirming it starts ACTION_CALL
        // with a tel: URI for that number.
        joined.performItemClick(joined.getChildAt(1), 1, 1);
        PopupWindow call = popup();
        assertTrue(call instanceof PopCall && call.isShowing());
        assertEquals("是否拨打电话：" + comingPhone,
                ((TextView) call.getContentView().findViewById(R.id.tv_pop_message)).getText().toString());
        tap(call, R.id.ll_rtd_sure);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + comingPhone, dial.getDataString());
    }

    @Test
    public void organiserSettingsReachTheBackend() throws Exception {
        open(organiser);
        // The settings popup takes two toggles and then 完成 (tv_sm_over). The backend must then
        // hold isShare 1 and isTeamMemberJoin 0.
        menu(R.id.tv_mm_set);
        tap(popup(), R.id.rl_sm_share);
        tap(popup(), R.id.rl_sm_sig);
        tap(popup(), R.id.tv_sm_over);
        waitForToast("设置成功");
        GameBean saved = gameAs(organiser);
        assertEquals(1, saved.isShare);
        assertEquals(0, saved.isTeamMemberJoin);
    }

    @Test
    public void sharingHandsTheSignUpLinkToWeChat() throws Exception {
        // Registers an activity for the share target's package that accepts plain-text ACTION_SEND
        // with the default category, so the share popup has a target to start.
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(wx);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(wx, send);
        open(organiser);
        assertTrue(waitFor(() -> count(R.id.tv_mm_join).equals("2")));

        menu(R.id.tv_mm_share);
        tap(popup(), R.id.rl_share_wx);
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        // The expected text is the fixed prompt, then ServerBase, then game/share?id= and the game
        // id.
        assertEquals("点击进入报名页面：" + ServiceHelper.ServerBase + "game/share?id=" + gameId,
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingOpensBeforeAnyMemberIsShown() throws Exception {
        // Offline before opening, so no member list loads. The menu must still open the ShareMatch
        // popup.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(organiser);
        menu(R.id.tv_mm_share);
        assertTrue(popup() instanceof ShareMatch && popup().isShowing());
    }

    @Test
    public void organiserCancelsTheMatchAndAStaleScreenIsRefused() throws Exception {
        open(organiser);
        // Keeps the bean the screen was started with, so that a second screen can be started with
        // this out-of-date copy after the cancel.
        GameBean before = (GameBean) screen.getIntent().getSerializableExtra("game");
        menu(R.id.tv_mm_cancel);
        tap(popup(), R.id.ll_rtd_sure);
        waitForToast("操作成功");
        // A successful cancel finishes the screen with RESULT_OK, and the backend marks the game
        // isCancel 1.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, gameAs(organiser).isCancel);

        // The saved bean still shows the match as open, so cancel is offered again. The backend
        // refuses it and the screen stays.
        screen = Robolectric.buildActivity(ActivityMatchMembers.class,
                new Intent().putExtra("game", before)).setup().get();
        menu(R.id.tv_mm_cancel);
        tap(popup(), R.id.ll_rtd_sure);
        waitForToast("操作失败，比赛已取消");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMemberGetsOnlyShareAndOnlyWhenTheMatchMayBeShared() throws Exception {
        open(coming);
        // Before sharing is allowed, a member gets no menu button.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.threebtn).getVisibility());
        assertTrue(waitFor(() -> count(R.id.tv_mm_join).equals("2")));

        // Sharing is turned on directly on the backend. The screen is then opened again so the new
        // isShare arrives through gameAs.
        api("api/game/setgameprivilege", "userId", organiser, "gameId", gameId, "isShare", "1");
        open(coming);
        assertTrue(waitFor(() -> count(R.id.tv_mm_join).equals("2")));
        screen.findViewById(R.id.threebtn).performClick();
        View menu = popup().getContentView();
        // A member's menu keeps only the share item.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_mm_set).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_mm_cancel).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_mm_share).getVisibility());
    }

    @Test
    public void withoutNetworkTheLastLoadedListsShow() throws Exception {
        open(organiser);
        assertTrue(waitFor(() -> count(R.id.tv_mm_join).equals("2")));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        // silent signs up on the backend while the app is offline. Reopening must still show the
        // earlier counts, 2 and 1, and not 3 and 0.
        api("api/game/join", "userId", silent, "gameId", gameId, "status", "1");
        open(organiser);
        // No waitFor is used here, because offline the counts come from the stored copy once the
        // looper is idle.
        ShadowLooper.idleMainLooper();
        assertEquals("2", count(R.id.tv_mm_join));
        assertEquals("1", count(R.id.tv_mm_un));
    }
}
