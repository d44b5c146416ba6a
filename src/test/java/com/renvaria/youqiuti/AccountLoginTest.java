/*
 * Drives login through the UI against the backend replacement: from the 我的 tab of ActivityMain and
 * from the standalone ActivityLogin, with a correct password, a wrong one and an empty account.
 * Users are registered straight through the backend API first, and because requests finish on
 * worker threads each check waits via waitFor or waitForToast. AccountSettingsTest reuses the
 * static helpers.
 */
package com.renvaria.youqiuti;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renvaria.youqiuti.app.AppContext;
import com.renvaria.youqiuti.ui.activity.ActivityLogin;
import com.renvaria.youqiuti.ui.activity.ActivityMain;
import com.renvaria.youqiuti.ui.fragment.FragmentLogined;
import com.renvaria.youqiuti.ui.fragment.FragmentMyCenter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountLoginTest extends AppTestBase {

    /** The 我的 page the main screen shows now. */
    static Fragment myTab(ActivityMain main) {
        // Asks the adapter for position 2 on every call, so a test that waits for the page to
        // change sees the fragment held now.
        return ((android.support.v4.app.FragmentStatePagerAdapter)
                ((ViewPager) main.findViewById(R.id.id_main_viewpager)).getAdapter()).getItem(2);
    }

    static <T extends Activity> T open(Class<T> screen, android.content.Intent intent) {
        // setup() takes the activity through create, start and resume; a null intent launches it
        // plainly.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Hashes the password with StringUtils.md5 before sending; api throws AssertionError unless
     * the reply code is "1", so each call also asserts that the backend accepts this login.
     */
    static java.util.Map<?, ?> backendLogin(String phone, String password) throws Exception {
        return (java.util.Map<?, ?>) api("api/user/loginbyphone", "tel", phone, "password",
                com.renvaria.youqiuti.tools.StringUtils.md5(password));
    }

    private static ActivityMain openMyTab() {
        ActivityMain main = open(ActivityMain.class, null);
        main.findViewById(R.id.tab_my).performClick();
        return main;
    }

    @Test
    public void loginOnTheMyTabShowsTheLoggedInPage() throws Exception {
        String phone = newPhone();
        register(phone, "secret1", "前锋甲");
        ActivityMain main = openMyTab();
        assertTrue(myTab(main) instanceof FragmentMyCenter);
        fill(main, R.id.account, phone);
        fill(main, R.id.password, "secret1");
        main.findViewById(R.id.login).performClick();

        // The login request completes off the main thread, so the page swap is polled rather than
        // checked at once.
        assertTrue(waitFor(() -> myTab(main) instanceof FragmentLogined));
        assertEquals("前锋甲", text(main.findViewById(R.id.tv_username)));
        assertEquals(phone, text(main.findViewById(R.id.tv_phone)));
    }

    @Test
    public void standaloneLoginOpensTheMainScreenWithTheSavedLogin() throws Exception {
        String phone = newPhone();
        String id = register(phone, "secret2", "后卫乙");
        ActivityLogin login = open(ActivityLogin.class, null);
        fill(login, R.id.account, phone);
        fill(login, R.id.password, "secret2");
        login.findViewById(R.id.login).performClick();

        // The login screen finishing, ActivityMain being started, and the id and nickname
        // appearing in AppContext together show the login was saved.
        assertTrue(waitFor(login::isFinishing));
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, AppContext.getInstance()._userId);
        assertEquals("后卫乙", AppContext.getInstance()._nickName);
    }

    @Test
    public void wrongPasswordAndEmptyAccountAreRefused() throws Exception {
        String phone = newPhone();
        register(phone, "right", "门将丙");
        ActivityMain main = openMyTab();
        fill(main, R.id.account, phone);
        fill(main, R.id.password, "wrong");
        main.findViewById(R.id.login).performClick();
        waitForToast("登录失败,手机号或密码错误");
        assertTrue(myTab(main) instanceof FragmentMyCenter);
        // A refused login leaves the user id empty.
        assertEquals("", AppContext.getInstance()._userId);

        ActivityLogin login = open(ActivityLogin.class, null);
        fill(login, R.id.password, "right");
        login.findViewById(R.id.login).performClick();
        // With the account left empty, the screen shows its check message and starts no activity.
        waitForToast(login.getString(R.string.login_check_account));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
