/*
 * Tests the clipboard prompt. On resume, a listening screen reads the primary clip and shows a
 * DialogClipText for text it has not offered before, so the same text is offered only once. The
 * top and bottom dialog buttons start SearchResultActivity with dataType 2 and 1, while the close
 * icon starts nothing. Text copied through App.copyText raises no prompt, and screens that do not
 * listen leave a clip still new for the next screen that does. startServer clears the App static
 * fields the prompt depends on, so each test starts with nothing handled.
 */
package com.misanix.xiamen.findcouponsnet;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.misanix.xiamen.findcouponsnet.activity.GuideActivity;
import com.misanix.xiamen.findcouponsnet.activity.LoginActivity;
import com.misanix.xiamen.findcouponsnet.activity.MainActivity;
import com.misanix.xiamen.findcouponsnet.activity.SearchResultActivity;
import com.misanix.xiamen.findcouponsnet.widget.DialogClipText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Text found on the clipboard is offered as a Pinduoduo or Taobao search on screens that listen. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardPromptTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start().useInApp();
        // These static fields can still hold values set by an earlier test, so both are cleared
        // before each one.
        App.profitRateBean = null;
        App.handledClipText = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void copiedTextIsOfferedOnceAndSearchesEitherPlatform() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the home fragment, so the first check runs after MainActivity has finished
        // setting up.
        AppRun.await(() -> main.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        // Nothing has been copied yet, so no prompt is shown.
        assertNull(prompt());

        copy("  连衣裙 ");
        // Pause then resume makes the screen check the clipboard again. Idling lets whatever the
        // resume queued on the main looper run and show the dialog.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        Dialog dialog = prompt();
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("连衣裙"));
        dialog.findViewById(R.id.dialog_search_button_top).performClick();
        assertNull(prompt());
        // The keyword arrives without the clip's surrounding spaces, and the top button searches
        // with dataType 2.
        assertSearch(shadowOf(main).getNextStartedActivity(), "连衣裙", 2);

        // The same text is offered only once.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(prompt());

        copy("降噪耳机");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        prompt().findViewById(R.id.dialog_search_button_bottom).performClick();
        // The bottom button searches with dataType 1.
        assertSearch(shadowOf(main).getNextStartedActivity(), "降噪耳机", 1);

        // Text the app copied itself, and the close icon, start no search.
        App.copyText("已复制的文案", null);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNull(prompt());
        copy("口红");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        prompt().findViewById(R.id.btn_cancel).performClick();
        assertNull(prompt());
        // The close icon dismisses the prompt without starting any activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void screensThatSwitchListeningOffShowNothing() throws Exception {
        // The clip is set before any screen exists.
        copy("面膜");
        Robolectric.buildActivity(GuideActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // GuideActivity, and LoginActivity after it, both leave the clip unoffered.
        assertNull(prompt());
        Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertNull(prompt());

        // The text is still new to a screen that listens.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(AppRun.texts(prompt().getWindow().getDecorView()).contains("面膜"));
    }

    private static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip on the application's ClipboardManager, from which the
        // activities read it.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    private static void assertSearch(Intent intent, String keyword, int dataType) {
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(keyword, intent.getStringExtra("keyword"));
        assertEquals(dataType, intent.getIntExtra("dataType", 0));
    }

    private static Dialog prompt() {
        // getShownDialogs lists every dialog shown during the test, dismissed ones included.
        // Checking isShowing keeps only the one still up, and dialogs of other types are ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogClipText && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
