/*
 * Exercises ActivityBeginMatch against the backend with three cases: a complete training match the
 * organiser joins, a versus match pushed through every validation toast in turn, and a login the
 * backend no longer knows. openAsOrganiser seeds a team and one earlier game so the address field
 * has a suggestion. Helpers tap the grids and drive the date and time picker fragments, and
 * latestGame reads back what the backend stored.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.ui.activity.match.ActivityBeginMatch;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeginMatchTest extends AppTestBase {
    /**
     * Set by open() and read by every helper, so open must run first in each test.
     */
    private ActivityBeginMatch screen;

    /** An organiser with a team and one earlier match at "老场地"; opens the screen as FragmentMatch does. */
    private String openAsOrganiser() throws Exception {
        String me = loginAs(newPhone(), "pw1234", "组织者");
        api("api/team/add", "createUserId", me, "name", "测试队");
        // The earlier game at 老场地 gives the address field its suggestion and lets later checks see
        // whether a refused submit posted anything.
        api("api/game/add", "userId", me, "coat", "9", "fee", "15", "address", "老场地", "rule", "5人制",
                "startTime", "2030-01-02 10:00", "deadTime", "2030-01-01 10:00", "joinCount", "10", "type", "0");
        open();
        return me;
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(ActivityBeginMatch.class).setup().get();
        // The coat grid and the fee spinner are not ready right after setup, so the test waits for
        // both before touching them.
        assertTrue(waitFor(() -> grid(R.id.gv_coats).getAdapter() != null
                && spinner(R.id.spin_match_fee).getCount() > 0));
    }

    private AdapterView<?> grid(int id) {
        return (AdapterView<?>) screen.findViewById(id);
    }

    private Spinner spinner(int id) {
        return (Spinner) screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the header's grid and taps a cell. */
    private void pick(int header, int gridId, int position) {
        screen.findViewById(header).performClick();
        // Idling lets the opened grid lay out; getChildAt returns null for a cell not yet laid
        // out.
        ShadowLooper.idleMainLooper();
        AdapterView<?> grid = grid(gridId);
        assertNotNull("cell " + position + " shown", grid.getChildAt(position));
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Taps the start ("") or deadline ("e") field, the day in the date picker, then sets 09:05 in
     * the time picker and taps Done.
     */
    private void pickTime(String e, int days) {
        // e prefixes the fragment tags, so "" looks up "datepicker" and "timepicker" while "e"
        // looks up "edatepicker" and "etimepicker".
        screen.findViewById(e.isEmpty() ? R.id.et_match_btime : R.id.et_match_etime).performClick();
        ShadowLooper.idleMainLooper();
        Calendar day = day(days);
        ((DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag(e + "datepicker"))
                .onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ShadowLooper.idleMainLooper();
        View time = screen.getSupportFragmentManager().findFragmentByTag(e + "timepicker").getView();
        ((RadialPickerLayout) time.findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(9, 5);
        time.findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Calendar day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        // Counts from today; a negative count gives a past day, which triggers the too-early
        // toasts.
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c;
    }

    /** Coat 2 (蓝色), fee 3 (输方买单), rule 3 (7人制), start in three days at 09:05. */
    private void fillForm(String address) {
        pick(R.id.rl_coat, R.id.gv_coats, 1);
        ((AutoCompleteTextView) screen.findViewById(R.id.auto_address)).setText(address);
        // Positions are zero-based: coat cell 1, spinner item 2 and rule cell 2 give the second
        // coat, third fee and third rule.
        spinner(R.id.spin_match_fee).setSelection(2);
        pick(R.id.rl_rule, R.id.gv_rules, 2);
        // Only the start is picked; the first test shows the deadline then reads one day earlier
        // at the same time.
        pickTime("", 3);
    }

    private void submit() {
        screen.findViewById(R.id.threebtn).performClick();
    }

    private static Map<?, ?> latestGame(String userId) throws Exception {
        // Takes element 0 of the user's game list as the newest game.
        return (Map<?, ?>) ((List<?>) api("api/game/list", "userId", userId)).get(0);
    }

    @Test
    public void organiserStartsATrainingMatchHeJoinsAndItReachesTheBackend() throws Exception {
        String me = openAsOrganiser();
        assertEquals(6, grid(R.id.gv_coats).getAdapter().getCount());
        assertEquals(3, spinner(R.id.spin_match_fee).getCount());
        // A training match is the default type, and the opponent row stays hidden for it.
        assertEquals("训练赛", spinner(R.id.spin_match_parter).getSelectedItem());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_parter).getVisibility());
        AutoCompleteTextView address = (AutoCompleteTextView) screen.findViewById(R.id.auto_address);
        assertTrue(waitFor(() -> address.getAdapter() != null));
        address.performClick();
        assertTrue(address.isPopupShowing());
        ShadowLooper.idleMainLooper();
        // Selecting the first suggestion and completing copies the earlier game's address into the
        // field.
        address.setListSelection(0);
        address.performCompletion();
        assertEquals("老场地", address.getText().toString());

        fillForm(address.getText().toString());
        assertEquals("7人制", text(R.id.tv_rule));
        String start = text(R.id.et_match_btime);
        // %tF formats the date as yyyy-MM-dd, e.g. three days from today, followed by 09:05.
        assertEquals(String.format("%tF 09:05", day(3)), start);
        assertEquals(String.format("%tF 09:05", day(2)), text(R.id.et_match_etime));
        screen.findViewById(R.id.rl_join).performClick();
        // Tapping rl_join marks the organiser as joining, which gives the joinState of 1.0 below.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_join).getVisibility());
        submit();

        waitForToast("发起比赛成功");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<?, ?> game = latestGame(me);
        assertEquals("老场地", game.get("address"));
        assertEquals("蓝色", game.get("coatName"));
        assertEquals("输方买单", game.get("feeType"));
        assertEquals("7人制", game.get("rule"));
        assertEquals(start, game.get("startTime"));
        assertEquals("训练赛", game.get("typeName"));
        // Gson reads JSON numbers as Double, hence 14.0 and 1.0.
        assertEquals(14.0, game.get("joinCount"));
        assertEquals(1.0, game.get("joinState"));
    }

    @Test
    public void eachMissingOrWrongFieldIsRefusedWithItsToastUntilTheVersusMatchIsComplete() throws Exception {
        String me = openAsOrganiser();
        // Each submit is refused with the toast for the first missing field, in the order coat,
        // address, rule, start time.
        submit();
        waitForToast("请选择球服！");
        pick(R.id.rl_coat, R.id.gv_coats, 0);
        submit();
        waitForToast("请填写比赛地点！");
        ((AutoCompleteTextView) screen.findViewById(R.id.auto_address)).setText("新场地");
        submit();
        waitForToast("请选择赛制！");
        pick(R.id.rl_rule, R.id.gv_rules, 5);
        submit();
        waitForToast("请选择开始时间！");

        pickTime("", -1);
        waitForToast("选择开始时间不能小于当前时间！");
        // A refused past start time leaves the field empty.
        assertEquals("", text(R.id.et_match_btime));
        pickTime("", 3);
        pickTime("e", -1);
        waitForToast("选择结束时间不能小于当前时间！");
        // The refused deadline pick leaves no deadline, so submit now asks for one.
        submit();
        waitForToast("请选择结束时间！");

        pickTime("e", 4);
        // Item 1 switches to a versus match, which shows the opponent row and makes an opponent
        // required.
        spinner(R.id.spin_match_parter).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_parter).getVisibility());
        submit();
        waitForToast("请填写比赛对手！");
        ((EditText) screen.findViewById(R.id.et_match_parter)).setText("对手队");
        submit();
        waitForToast("报名截止时间不能在开始时间之后！");
        // The refused submit stored nothing, since the newest game is still the seeded one.
        assertEquals("老场地", latestGame(me).get("address"));

        pickTime("e", 2);
        submit();
        waitForToast("发起比赛成功");
        Map<?, ?> game = latestGame(me);
        assertEquals("新场地", game.get("address"));
        assertEquals("对抗赛", game.get("typeName"));
        assertEquals("对手队", game.get("parter"));
        // Without the rl_join tap, joinState stays 0.
        assertEquals(11.0, game.get("joinCount"));
        assertEquals(0.0, game.get("joinState"));
    }

    @Test
    public void anUnknownUserIsLoggedOutAndTheScreenCloses() throws Exception {
        // Saves a login whose id the test expects the backend not to know; open runs without
        // seeding a team or a game.
        AppContext.getInstance().saveLoginInfo(newPhone(), "pw1234", false, "987654321", "旧账号", "");
        AppContext.getInstance().getLoginInfo();
        open();
        fillForm("某球场");
        submit();
        waitForToast("发起比赛失败，用户不存在，请重新登录");
        // The failed start logs the user out and closes the screen without an OK result.
        assertEquals("", AppContext.getInstance()._userId);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
