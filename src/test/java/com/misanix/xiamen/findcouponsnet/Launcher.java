/*
 * Walks the app from its launcher activity to the main screen under Robolectric and prints each
 * screen instead of asserting anything. It starts StubServer and points the app at it, then
 * resolves the launcher activity through the package manager. Next it pages through the guide's
 * ViewPager, printing the texts of each page in view. It then clicks the one welcome button that
 * is shown, builds the activity that click started, and prints the main screen plus any dialog.
 * The server is stopped in finally so its port is freed even when a step throws.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in server, builds the manifest's launcher activity
 * under Robolectric, taps through the guide to the main screen and prints what each screen shows.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start().useInApp();
        try {
            // The host's part: a device with an id, and the launcher activity the manifest names.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "robolectric-device");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            ResolveInfo info = pm.queryIntentActivities(launch, 0).get(0);
            // The class name comes from the manifest at run time. asSubclass fails at once if the
            // resolved class is not an Activity.
            Class<? extends Activity> first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(first, launch).setup().get();

            ViewPager pager = activity.findViewById(R.id.guider_viewpager);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                // false makes the page change immediate rather than an animated scroll.
                pager.setCurrentItem(page, false);
                AppRun.settle();
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // The ViewPager also keeps neighbouring pages as children. The page in view is
                    // the child whose left edge equals the pager's scroll offset.
                    if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                        System.out.println("== guide page " + (page + 1) + ": " + AppRun.texts(pager.getChildAt(i)));
                    }
                }
            }
            View button = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View candidate = pager.getChildAt(i).findViewById(R.id.welcome_button);
                // Several pages may hold a welcome_button; only one that is shown is taken.
                if (candidate.isShown()) {
                    button = candidate;
                }
            }
            button.performClick();
            // Robolectric does not launch the next activity by itself. The started intent is read
            // back and its activity is built by hand.
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            AppRun.settle();
            AppRun.settle();
            print(main, "main screen");
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity, String name) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        System.out.println("   " + AppRun.texts(activity.getWindow().getDecorView()));
        // Only dialogs that are showing contribute, so a screen without one prints no dialog line.
        if (!AppRun.dialogTexts().isEmpty()) {
            System.out.println("   dialog: " + AppRun.dialogTexts());
        }
    }
}
