/*
 * Robolectric tests for the captain's team detail screen: its header and member tiles, calling a
 * member, sharing the join code, and importing phone contacts as members through
 * ActivitySelectContacts. Contacts come from FakeContacts, a provider registered under the
 * contacts authority that serves the rows held in the static contacts array. For that reason
 * setContacts must run before any screen queries contacts. openTeam builds a two-member team on
 * the server and opens its detail. tap clicks a tile and returns the popup it shows, and rows
 * renders the contact list as one string that the assertions compare.
 */
package com.renvaria.youqiuti;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.renvaria.youqiuti.api.ServiceHelper;
import com.renvaria.youqiuti.bean.*;
import com.renvaria.youqiuti.ui.activity.ActivitySelectContacts;
import com.renvaria.youqiuti.ui.activity.team.ActivityTeamDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TeamDetailTest extends AppTestBase {

    /** The phone's contacts (name, number), as the contacts provider serves them. */
    private static String[][] contacts;

    public static class FakeContacts extends ContentProvider {
        /**
         * Ignores the URI, projection, selection and sort order and returns every stored contact,
         * in array order, as display name and number. Any sorting or filtering seen in the tests
         * must therefore come from the app.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (String[] c : contacts) cursor.addRow(c);
            return cursor;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void setContacts(String[]... c) {
        contacts = c;
        // Registering under ContactsContract.AUTHORITY routes queries for contacts URIs to
        // FakeContacts.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * Filled by openTeam and read by the tests that follow it.
     */
    private String captain, memberPhone, teamId;

    /** Logged in as the captain of a fresh team with one more member: the detail with its 3 tiles. */
    private ActivityTeamDetail openTeam() throws Exception {
        captain = loginAs(newPhone(), "pass123", "队长甲");
        Map<?, ?> t = (Map<?, ?>) api("api/team/add", "createUserId", captain, "name", "蓝天队");
        teamId = id(t.get("id"));
        // The add response becomes a TeamBean through a Gson round trip, so it can travel as the
        // serializable team extra.
        TeamBean team = new Gson().fromJson(new Gson().toJson(t), TeamBean.class);
        memberPhone = newPhone();
        // The member's long name exercises the tile's truncation, and their phone number is what
        // the call popup must show.
        TeamListTest.join(register(memberPhone, "pass123", "队员乙很长的名字"), teamId, captain);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTeamDetail.class)
                .putExtra("teamid", Integer.parseInt(teamId)).putExtra("iscreate", "yes").putExtra("team", team);
        ActivityTeamDetail detail = Robolectric.buildActivity(ActivityTeamDetail.class, intent).setup().get();
        GridView grid = (GridView) detail.findViewById(R.id.gv_team_members);
        // Three tiles are expected: the captain, the member and one more. Tapping position 2 opens
        // the share popup.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3));
        return detail;
    }

    private static View tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The click is expected to show a popup. The latest popup window's content view is
        // returned so the test can read and click inside it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheTeamCallsAMemberAndSharesTheJoinCode() throws Exception {
        ActivityTeamDetail detail = openTeam();
        View screen = detail.getWindow().getDecorView();
        assertEquals("蓝天队", text(screen, R.id.tv_td_name));
        assertEquals("队长甲", text(screen, R.id.tv_td_father));
        GridView grid = (GridView) detail.findViewById(R.id.gv_team_members);
        // The eight-character name is cut to its first six characters followed by a dot.
        assertEquals("队员乙很长的.", text(grid.getChildAt(1), R.id.ItemName));

        View call = tap(grid, 1);
        assertEquals("是否拨打电话：" + memberPhone, text(call, R.id.tv_pop_message));
        call.findViewById(R.id.ll_rtd_sure).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // Confirming must start ACTION_CALL with a tel: URI for the member's phone.
        assertEquals(Intent.ACTION_CALL + " tel:" + memberPhone, dial.getAction() + " " + dial.getDataString());

        View share = tap(grid, 2);
        // A second request must return the code the popup shows, so the server is expected to give
        // the team's existing code rather than a new one.
        Object code = ((Map<?, ?>) api("api/team/generatejoincode", "teamId", teamId, "userId", captain)).get("joinCode");
        assertTrue(waitFor(() -> text(share, R.id.tv_share_info).equals("邀请码：" + code)));
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(wechat);
        // Adds an activity that accepts ACTION_SEND of text/plain under that package, so a share
        // aimed at it can resolve.
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(wechat, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        share.findViewById(R.id.rl_share_wx).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        // The shared text ends with the join link: ServiceHelper.ServerBase, then join?code=, then
        // the code.
        assertEquals("点击查看球队邀请码：" + ServiceHelper.ServerBase + "join?code=" + code,
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void importTwoPhoneContactsAsMembers() throws Exception {
        ActivityTeamDetail detail = openTeam();
        String zhang = "137" + newPhone().substring(3), li = "137" + newPhone().substring(3);
        // The last contact's number has a hyphen after the first three digits. The final check
        // compares the stored phone against li without the hyphen, so the hyphen must be dropped
        // on import.
        setContacts(new String[]{"张三", zhang}, new String[]{"队员乙", memberPhone},
                new String[]{"李四", li.substring(0, 3) + "-" + li.substring(3)});

        tap((GridView) detail.findViewById(R.id.gv_team_members), 2).findViewById(R.id.rl_share_contact).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivitySelectContacts.class.getName(), intent.getComponent().getClassName());
        ActivitySelectContacts select = Robolectric.buildActivity(ActivitySelectContacts.class, intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.lv_contacts);
        // Rows are grouped under the initial letter of each name, and the member who is already in
        // the team is marked as added.
        assertEquals("D:队员乙[已添加] L:李四[未添加] Z:张三[未添加]", rows(list));
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        // Ticks the two new contacts and then the member already in the team; only the first two
        // count, so the toast reports two imports.
        list.performItemClick(null, 0, 0);
        select.findViewById(R.id.threebtn).performClick();
        waitForToast("成功导入2人");
        assertTrue(select.isFinishing());

        StringBuilder added = new StringBuilder();
        for (Object m : (List<?>) ((Map<?, ?>) api("api/team/detail", "userId", captain, "teamId", teamId)).get("members")) {
            Map<?, ?> member = (Map<?, ?>) m;
            // Collects the members whose version is "0". The test expects exactly the two imported
            // contacts there, in this order.
            if ("0".equals(member.get("version"))) added.append(member.get("userName")).append(member.get("phone")).append(' ');
        }
        assertEquals("李四" + li + " 张三" + zhang + " ", added.toString());
    }

    /** Each row as the user reads it: its section title where one starts, the name and the added mark. */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a fresh view from getView, so rows also covers positions that are
            // not on screen. A group title is included only when it is visible, which marks the
            // first row of a section.
            View row = list.getAdapter().getView(i, null, list);
            TextView group = (TextView) row.findViewById(R.id.group_title);
            s.append(i == 0 ? "" : " ").append(group.getVisibility() == View.VISIBLE ? group.getText() + ":" : "")
                    .append(text(row, R.id.column_title)).append(text(row, R.id.column_r));
        }
        return s.toString();
    }

    @Test
    public void contactListSectionsAndFilter() throws Exception {
        setContacts(new String[]{"张三", "13700000001"}, new String[]{"李四", "137-0000-0002"},
                new String[]{"Alice", "13700000003"}, new String[]{"8号球衣", "13700000004"});
        ActivitySelectContacts select = Robolectric.buildActivity(ActivitySelectContacts.class,
                new Intent().putExtra("teamdetail", new TeamDetailBean())).setup().get();
        ListView list = (ListView) select.findViewById(R.id.lv_contacts);
        EditText search = (EditText) select.findViewById(R.id.et_contact_search);

        // Each pair is a search term and the rows it must leave. Digits match phone numbers, Latin
        // letters match initials or spelled-out names, and a name starting with a digit falls
        // under #. A term with no match leaves a single placeholder row.
        String[][] cases = {
                {"137", "#:8号球衣[未添加] A:Alice[未添加] L:李四[未添加] Z:张三[未添加]"},
                {"zs", "Z:张三[未添加]"},
                {"lisi", "L:李四[未添加]"},
                {"0002", "L:李四[未添加]"},
                {"xyz", "#:没有找到任何联系人"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // Filtering happens asynchronously, hence waitFor. The failure message shows the
            // actual rows.
            assertTrue(c[0] + ": " + rows(list), waitFor(() -> rows(list).equals(c[1])));
        }
        // the placeholder's row view, reused for a contact once the filter is cleared, shows its tick icon again
        View placeholder = list.getAdapter().getView(0, null, list);
        search.setText("");
        // Clearing the search restores all four contacts.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, placeholder, list).findViewById(R.id.column_select).getVisibility());
    }
}
