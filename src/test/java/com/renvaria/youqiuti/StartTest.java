/*
 * Robolectric tests of app start: ActivityMain opens with three tabs on the match page and checks
 * for a newer version. The second test sets the system property backend.latest.version to 9.9,
 * which it expects to bring up the update offer. It clears the property in finally so that later
 * tests start without it.
 */
package com.renvaria.youqiuti;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renvaria.youqiuti.ui.activity.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensOnTheMatchTabWithThreeTabsAndChecksTheVersion() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("球队", ((TextView) main.findViewById(R.id.tv_team)).getText().toString());
        assertEquals("赛事", ((TextView) main.findViewById(R.id.tv_match)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.tv_mycenter)).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page 1 is the middle tab, 赛事.
        assertEquals(1, pager.getCurrentItem());
        // With no newer version, the check ends with this toast.
        waitForToast("当前版本已经是最新版本");
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        System.setProperty("backend.latest.version", "9.9");
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            assertTrue("no update offered", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
            // Accepting the offer downloads the package and hands it to the installer.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // A one-element array lets the lambda store the intent it finds.
            Intent[] install = new Intent[1];
            assertTrue("no installer", waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // Opens the downloaded file through the intent's data URI and compares its first line
            // with the expected text.
            Scanner apk = new Scanner(main.getContentResolver().openInputStream(install[0].getData()), "UTF-8");
            assertEquals("stand-in apk of the backend replacement", apk.nextLine());
        } finally {
            System.clearProperty("backend.latest.version");
        }
    }
}
