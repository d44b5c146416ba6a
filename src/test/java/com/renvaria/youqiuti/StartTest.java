package com.renvaria.youqiuti;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renvaria.youqiuti.ui.activity.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {
    @Test
    public void launcherOpensOnTheMatchTabWithThreeTabsAndChecksTheVersion() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals("球队", ((TextView) main.findViewById(R.id.tv_team)).getText().toString());
        assertEquals("赛事", ((TextView) main.findViewById(R.id.tv_match)).getText().toString());
        assertEquals("我的", ((TextView) main.findViewById(R.id.tv_mycenter)).getText().toString());
        ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        waitForToast("当前版本已经是最新版本");
    }
}
