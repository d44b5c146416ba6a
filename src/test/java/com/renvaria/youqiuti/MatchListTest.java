/*
 * Robolectric tests of the match tab inside ActivityMain. Each test builds a fresh team and its
 * games on the backend, opens the main screen and drives its PullToRefreshListView with touch
 * drags made in code. teamWithGames sets the organiser and member fields, and addGame and answered
 * read them, so teamWithGames runs first in every test. Rows are read from the list's visible
 * children after the main looper is idled. A lost connection is simulated by clearing the active
 * network on the shadow ConnectivityManager.
 */
package com.renvaria.youqiuti;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.ui.activity.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 赛事 tab (FragmentMatch + MatchAdapter) for a member of a fresh team. */
public class MatchListTest extends AppTestBase {
    /**
     * Set by teamWithGames. addGame posts games as organiser, and the sign-up test looks for
     * member's id in the backend's answer groups.
     */
    private String organiser, member;

    @Test
    public void showsPagesOfTenPullDownRefreshesAndPullUpLoadsTheNextPage() throws Exception {
        // Twelve games fill the first page of ten and leave two more. After a thirteenth is added
        // and the list is refreshed, the second page holds three.
        teamWithGames(12, 3);
        PullToRefreshListView ptr = openMatchTab();
        ListView list = ptr.getRefreshableView();
        assertEquals(10, rows(list));
        assertEquals("球场12", text(row(list, 0), R.id.tv_match_address));   // newest first

        addGame("球场13", 3);
        // Dragging from y 100 down to 900 is the pull-down. Page one is loaded again, so the row
        // count stays ten while 球场13 moves to the top.
        drag(ptr, 100, 900);                                                  // pull down
        assertTrue(waitFor(() -> "球场13".equals(text(row(list, 0), R.id.tv_match_address))));
        assertEquals(10, rows(list));

        // Ten of the thirteen games are shown, so the first pull-up adds the last three. The
        // second pull-up finds nothing, shows the toast and leaves 13 rows.
        pullUp(ptr);
        assertTrue(waitFor(() -> rows(list) == 13));
        pullUp(ptr);
        waitForToast("没有更多数据了");
        assertEquals(13, rows(list));
    }

    @Test
    public void signUpThenDeclineFromARowCountsAndReachesTheBackend() throws Exception {
        // The game was created with joinCount 1 and has no sign-ups, so its row reads 还缺1人.
        String game = teamWithGames(1, 1);
        ListView list = openMatchTab().getRefreshableView();
        assertEquals("还缺1人", text(row(list, 0), R.id.tv_match_needcount));

        // Tapping the sign-up area sends the join. After the toast, the row is fetched again so
        // the checks below read the view the list shows now.
        row(list, 0).findViewById(R.id.ll_match_signal).performClick();
        waitForToast("操作成功");
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_sd_green).getVisibility());
        assertEquals("已报1人", text(row, R.id.tv_match_needcountg));
        assertFalse(row.findViewById(R.id.ll_match_signal).isEnabled());
        assertTrue(row.findViewById(R.id.ll_match_loss).isEnabled());
        assertTrue(answered(game, "join").contains(member));

        // Clears the recorded toasts, so the 操作成功 from the sign-up is gone before the decline's
        // toast is awaited.
        ShadowToast.reset();
        row.findViewById(R.id.ll_match_loss).performClick();
        waitForToast("操作成功");
        row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_sd_red).getVisibility());
        assertEquals("还缺1人", text(row, R.id.tv_match_needcount));
        assertTrue(row.findViewById(R.id.ll_match_signal).isEnabled());
        assertFalse(row.findViewById(R.id.ll_match_loss).isEnabled());
        // On the backend, declining puts member in the holiday group and takes them out of the
        // join group.
        assertTrue(answered(game, "holiday").contains(member));
        assertFalse(answered(game, "join").contains(member));
    }

    @Test
    public void withoutNetworkTheListComesFromTheCopyOfTheLastLoad() throws Exception {
        // With the network up, the first open loads one game. The app's copy of that load is what
        // the offline open must show.
        teamWithGames(1, 3);
        assertEquals(1, rows(openMatchTab().getRefreshableView()));
        // This game exists only on the backend after the first load. Seeing it offline would mean
        // the list was fetched again.
        addGame("球场2", 3);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no connection when the active network info is null.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView list = openMatchTab().getRefreshableView();
        assertEquals(1, rows(list));
        assertEquals("球场1", text(row(list, 0), R.id.tv_match_address));
    }

    @Test
    public void aPullDownThatFailsEndsAndTheNextPullLoads() throws Exception {
        teamWithGames(1, 3);
        PullToRefreshListView ptr = openMatchTab();
        // ServiceHelper.MatchList is a static field, so it is restored in finally. If it were not,
        // later tests would send their requests to the changed endpoint.
        String url = ServiceHelper.MatchList;
        // Sends the list request to another address so that the pull-down fails.
        ServiceHelper.MatchList = "http://server.example:8081/x";
        try {
            drag(ptr, 100, 900);
            // The refresh indicator must stop even though the load failed.
            assertTrue(waitFor(() -> !ptr.isRefreshing()));
        } finally {
            ServiceHelper.MatchList = url;
        }
        addGame("球场2", 3);
        // With the endpoint restored, a new pull must load again and put 球场2 on top.
        drag(ptr, 100, 900);
        assertTrue(waitFor(() -> "球场2".equals(text(row(ptr.getRefreshableView(), 0), R.id.tv_match_address))));
    }

    @Test
    public void offlineWithNoCopyAPullEndsAndOnceOnlineAPullLoads() throws Exception {
        teamWithGames(1, 3);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be turned back on later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The activity is built directly instead of through openMatchTab, because offline with no
        // saved copy no row ever appears for that helper to wait on.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptrlv_matchs);
        drag(ptr, 100, 900);
        // The pull must end even though there is no network and no saved copy.
        assertTrue(waitFor(() -> !ptr.isRefreshing()));

        shadowOf(cm).setActiveNetworkInfo(online);
        drag(ptr, 100, 900);
        // Once the network is back, the same list loads the single game.
        assertTrue(waitFor(() -> rows(ptr.getRefreshableView()) == 1));
    }

    /** A fresh team whose organiser started `games` matches (球场1, 球场2, ...); a member is logged in. */
    private String teamWithGames(int games, int joinCount) throws Exception {
        // Games are posted as organiser before member logs in and joins with the team's join code.
        organiser = register(newPhone(), "123456", "队长");
        String team = id(((Map<?, ?>) api("api/team/add", "createUserId", organiser, "name", "赛事队")).get("id"));
        String code = (String) ((Map<?, ?>) api("api/team/generatejoincode", "userId", organiser, "teamId", team)).get("joinCode");
        String game = null;
        // Returns the id of the last game added. When games is 0 the loop never runs and the
        // result is null.
        for (int i = 1; i <= games; i++) game = addGame("球场" + i, joinCount);
        member = loginAs(newPhone(), "123456", "队员");
        api("api/team/join", "userId", member, "joinCode", code);
        return game;
    }

    private String addGame(String address, int joinCount) throws Exception {
        // Both times lie far ahead, with deadTime one day before startTime. joinCount is sent as
        // text, so the int is concatenated onto an empty string.
        return id(((Map<?, ?>) api("api/game/add", "userId", organiser, "coat", "9", "fee", "15", "address", address,
                "rule", "5人制", "startTime", "2099-01-01 10:00", "deadTime", "2098-12-31 10:00",
                "joinCount", "" + joinCount, "type", "0", "joinBool", "0", "parter", "")).get("id"));
    }

    /** Ids of the users in one group (unJoin / join / holiday) of the backend's userlist. */
    private static List<String> answered(String game, String group) throws Exception {
        // Each entry of the chosen group is a map, and its userId is collected. If the group were
        // missing, the for loop would throw a NullPointerException on the null list.
        List<String> ids = new ArrayList<>();
        for (Object m : (List<?>) ((Map<?, ?>) api("api/game/userlist", "gameId", game)).get(group)) {
            ids.add(id(((Map<?, ?>) m).get("userId")));
        }
        return ids;
    }

    private static PullToRefreshListView openMatchTab() throws Exception {
        // Waits until at least one row shows, so callers can read rows straight away. If none
        // appears, the test fails with "no matches shown".
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptrlv_matchs);
        assertTrue("no matches shown", waitFor(() -> rows(ptr.getRefreshableView()) > 0));
        return ptr;
    }

    private static int rows(ListView list) {
        // The adapter's count includes header and footer views, so they are subtracted. For
        // example, ten games with one header give 11 - 1 = 10.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Idling first lets pending adapter and layout work reach the views. getChildAt indexes
        // visible children only, so the position is moved by the header count and the first
        // visible position: position 0 with one header and nothing scrolled is child 1.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        // A missing row gives null, so conditions like "球场13".equals(...) stay false instead of
        // throwing.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the end of the list, then drags up past the footer. */
    private static void pullUp(PullToRefreshListView ptr) {
        // Thirty scrolls of 1000 pixels reach the end of the list, which the footer pull-up needs.
        for (int i = 0; i < 30; i++) ptr.getRefreshableView().scrollListBy(1000);
        ShadowLooper.idleMainLooper();
        // Drags upward 750 pixels, from y 350 to -400.
        drag(ptr, 350, -400);
    }

    /** A finger drag over the list from y `from` to y `to`. */
    private static void drag(PullToRefreshListView ptr, int from, int to) {
        // Every event uses the same down time and event time t.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // Moves go in 40-pixel steps toward the target and stop before passing it, and UP always
        // lands exactly on the target. From 100 to 900 there are moves at 140 through 900, twenty
        // in all. From 350 to -400 there are moves at 310 through -370, eighteen in all, then UP
        // at -400.
        int step = to > from ? 40 : -40;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int y = from + step; step > 0 ? y <= to : y >= to; y += step) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
    }
}
