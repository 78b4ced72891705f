/*
 * Follows the launch path end to end against a StubServer. The guide shows a three-page pager with
 * one visible welcome button on its last page, and that button starts MainActivity. The home
 * fragment then appears once the server has filled App.profitRateBean. Each test gets a fresh
 * server, routed into the app by useInApp and stopped afterwards.
 */
package com.misanix.xiamen.findcouponsnet;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.misanix.xiamen.findcouponsnet.activity.GuideActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app starts as the manifest starts it: the guide, then the home tab once the profit rate answers. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void guideLeadsToTheHomeTab() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guider_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View button = pager.findViewById(R.id.welcome_button);
        // On the first page the button exists but is hidden; findViewById returns the first copy
        // it meets.
        assertFalse(button.isShown());

        // Index 2 is the third and last page.
        pager.setCurrentItem(2);
        AppRun.settle();
        // Pages 2 and 3 are attached now; only the last one's button shows.
        View last = null;
        int visible = 0;
        // Counting every visible match, instead of taking the first one, catches the case where
        // more than one attached page shows its button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.welcome_button);
            if (page.getVisibility() == View.VISIBLE) {
                last = page;
                visible++;
            }
        }
        assertEquals(1, visible);
        assertTrue(pager.getChildCount() >= 2);
        last.performClick();
        // The click finishes the guide as well as starting the next screen.
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the guide started is reused to build MainActivity, as the system would start
        // it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = controller.get();
        // The wait needs both conditions: the profit rate from the server, and the fragment added
        // under the tag "mainFragment".
        AppRun.await(() -> App.profitRateBean != null
                && main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mainFragment") instanceof MainFragment);
        // settle lets the home fragment's own requests answer before the banner is checked.
        AppRun.settle();
        assertTrue(main.findViewById(R.id.banner).isShown());
    }
}
