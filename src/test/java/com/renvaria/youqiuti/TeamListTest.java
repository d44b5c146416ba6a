/*
 * Robolectric tests for the team tab of the main screen and the older FragmentTeam screen, which
 * list the teams a user created and joined. The static helpers createTeam, join and openTeamTab
 * are shared with other test classes to set up teams on the server and open the tab. The tests
 * check both lists and the intents their rows start, the cached list shown without a network, and
 * the redirect to the My tab when nobody is logged in. They also check that pull-down reloads
 * after a failed or refused request neither lose nor double rows.
 */
package com.renvaria.youqiuti;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.bean.TeamBean;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamDetail;
import com.renvaria.youqiuti.ui.fragment.FragmentTeam;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeamListTest extends AppTestBase {

    static String createTeam(String userId, String name) throws Exception {
        // Returns the new team's id as a string. The address is given in the province-dash-city
        // form that the form also produces.
        return id(((Map<?, ?>) api("api/team/add", "createUserId", userId, "name", name, "address", "广东-深圳")).get("id"));
    }

    /** The user joins with the code the creator asks for. */
    static void join(String userId, String teamId, String creatorId) throws Exception {
        // The creator must request the code; the user then joins with it.
        Map<?, ?> code = (Map<?, ?>) api("api/team/generatejoincode", "teamId", teamId, "userId", creatorId);
        api("api/team/join", "userId", userId, "joinCode", (String) code.get("joinCode"));
    }

    static ActivityMain openTeamTab() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The tab's lists load asynchronously, so callers wait on them before reading.
        main.findViewById(R.id.tab_team).performClick();
        return main;
    }

    private static boolean shows(ActivityMain main, int list, int rows) {
        ListView lv = (ListView) main.findViewById(list);
        // A list counts only once its adapter is set, because loading is asynchronous and the
        // adapter may not exist yet.
        return lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
    }

    private static String rowName(ActivityMain main, int list) {
        ListView lv = (ListView) main.findViewById(list);
        // Reads the first laid-out child, so the list must already show at least one row.
        return ((TextView) lv.getChildAt(0).findViewById(R.id.tv_team_name)).getText().toString();
    }

    @Test
    public void teamTabListsCreatedAndJoinedTeamsAndOpensTheDetail() throws Exception {
        String me = loginAs(newPhone(), "pass123", "老张");
        String mine = createTeam(me, "周末联队");
        String other = register(newPhone(), "pass123", "老李");
        String theirs = createTeam(other, "老李的队");
        join(me, theirs, other);

        ActivityMain main = openTeamTab();
        assertTrue(waitFor(() -> shows(main, R.id.lv_team_create, 1) && shows(main, R.id.lv_team_join, 1)));
        assertEquals("周末联队", rowName(main, R.id.lv_team_create));
        assertEquals("老李的队", rowName(main, R.id.lv_team_join));

        ListView created = (ListView) main.findViewById(R.id.lv_team_create);
        // Created rows open the detail with iscreate set to yes and joined rows with no. The team
        // id travels as an int extra and the team itself as a serializable TeamBean.
        created.performItemClick(created.getChildAt(0), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTeamDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(Integer.parseInt(mine), detail.getIntExtra("teamid", 0));
        assertEquals("yes", detail.getStringExtra("iscreate"));
        assertEquals("周末联队", ((TeamBean) detail.getSerializableExtra("team")).name);
        ListView joined = (ListView) main.findViewById(R.id.lv_team_join);
        joined.performItemClick(joined.getChildAt(0), 0, 0);
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Integer.parseInt(theirs), detail.getIntExtra("teamid", 0));
        assertEquals("no", detail.getStringExtra("iscreate"));
    }

    @Test
    public void withoutNetworkTheTabShowsTheLastListFromTheCache() throws Exception {
        String me = loginAs(newPhone(), "pass123", "老王");
        createTeam(me, "老王一队");
        ActivityMain online = openTeamTab();
        assertTrue(waitFor(() -> shows(online, R.id.lv_team_create, 1)));

        // A second team is created on the server and then the network is removed. The new screen
        // must still show one row holding the first team, so the list comes from the cache of the
        // earlier load.
        createTeam(me, "老王二队");
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityMain offline = openTeamTab();
        assertTrue(waitFor(() -> shows(offline, R.id.lv_team_create, 1)));
        assertEquals("老王一队", rowName(offline, R.id.lv_team_create));
    }

    @Test
    public void loggedOutBothButtonsGoToTheMyTab() {
        ActivityMain main = openTeamTab();
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_viewpager);
        main.findViewById(R.id.btn_createteam).performClick();
        // When nobody is logged in, the button must move the pager to page 2 instead of starting
        // an activity.
        assertEquals(2, pager.getCurrentItem());
        // Returns to the team tab before trying the second button.
        main.findViewById(R.id.tab_team).performClick();
        main.findViewById(R.id.btn_jointeam).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The user pulls the list down and lets go: the spinner shows and the list's listener runs. */
    @SuppressWarnings("unchecked")
    private static void pullDown(PullToRefreshListView list) throws Exception {
        // Sets the refreshing state first. The listener is then read from the library's private
        // mOnRefreshListener2 field and called with onPullDownToRefresh, as a release after a pull
        // would.
        list.setRefreshing(false);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullDownToRefresh(list);
    }

    private static int rows(PullToRefreshListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
        // The refreshable ListView's adapter is wrapped in a HeaderViewListAdapter. Counting the
        // wrapped adapter leaves out header and footer rows, and a missing adapter counts as 0.
        return a == null ? 0 : a.getWrappedAdapter().getCount();
    }

    @Test
    public void olderTeamScreenReloadsAfterAFailedOrRefusedLoadWithoutDoublingRows() throws Exception {
        String me = loginAs(newPhone(), "pass123", "老周");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentTeam()).commit();
        // Executing pending transactions attaches the fragment immediately, so its views can be
        // found on the next line.
        host.getSupportFragmentManager().executePendingTransactions();
        PullToRefreshListView created = (PullToRefreshListView) host.findViewById(R.id.ptrlv_team_create);
        // The user has no teams yet, so the first load ends with the no-more-data toast.
        waitForToast("没有更多数据了");

        String url = ServiceHelper.GetMyTeam;
        // Pointing the my-teams URL at another port makes this pull fail. The finally block
        // restores the real URL for the rest of the test and for later tests.
        ServiceHelper.GetMyTeam = "http://server.example:8081/x";
        try {
            pullDown(created);
            // Even a failed pull must end the refreshing state.
            assertTrue(waitFor(() -> !created.isRefreshing()));
        } finally {
            ServiceHelper.GetMyTeam = url;
        }
        createTeam(me, "周一队");
        pullDown(created);
        // After the failure, the next pull must load the one team.
        assertTrue(waitFor(() -> rows(created) == 1 && !created.isRefreshing()));

        AppContext.getInstance()._userId = "987654321";   // the server refuses: 用户不存在
        pullDown(created);
        assertTrue(waitFor(() -> !created.isRefreshing()));
        AppContext.getInstance()._userId = me;
        createTeam(me, "周二队");
        pullDown(created);
        assertTrue(waitFor(() -> !created.isRefreshing()));
        // After the refused pull, the next pull must show each team exactly once: 2 rows, not the
        // earlier row plus 2.
        assertEquals(2, rows(created));
    }
}
