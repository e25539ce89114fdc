/*
 * Checks the meeting list after logging in as user 1001. It covers row order and labels, pull to
 * refresh with and without a server, joining meetings, and the settings screen with its up, back
 * and logout paths. It also covers a forced logout, which server.admin triggers; the same call
 * reports whether a session still exists.
 */
package com.gallatec.interactive;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeetingListTest extends AppTestSupport {

    @Test
    public void listsTheMeetingsByRelationshipWithTheLabelInRed() throws Exception {
        logIn(1001, "alice123");
        String screen = waitFor("Weekly review");
        // The rows must come in this order; the tests that tap rows by index depend on it.
        assertTrue(screen, screen.indexOf("Demo") < screen.indexOf("Training") && screen.indexOf("Training") < screen.indexOf("Weekly review"));
        assertTrue(screen, screen.contains("tv_meeting_list_chairman AppCompatTextView \"Bob\""));
        assertTrue(screen, screen.contains("tv_meeting_list_time AppCompatTextView \"2026-12-17 14:30:00\""));
        assertTrue(screen, screen.contains("tv_meeting_list_relationship AppCompatTextView \"Not invited\""));
        Spanned label = (Spanned) ((TextView) device.find("tv_meeting_list_relationship", 0)).getText();
        // The relationship label carries a ForegroundColorSpan, and the first one must be red.
        assertEquals(Color.RED, label.getSpans(0, label.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void pullingRefreshesAndAFailedRefreshSaysSo() throws Exception {
        logIn(1001, "alice123");
        waitFor("Weekly review");
        device.refresh("rl_meeting_list_root");
        // Half a second lets the refresh finish while the server is up; the indicator must then be
        // off and the list kept.
        device.pass(500);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) device.find("rl_meeting_list_root", 0);
        assertFalse(layout.isRefreshing());
        assertTrue(device.show().contains("Weekly review"));
        // With the server stopped, the next pull must fail, show a toast and still hide the
        // indicator.
        server.stop();
        device.refresh("rl_meeting_list_root");
        waitFor("toast: Refreshing the meetings failed");
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void participateJoinsInvitedMeetingsOnly() throws Exception {
        logIn(1001, "alice123");
        waitFor("Weekly review");
        // Row 2 is expected to be a meeting the user cannot join, so tapping its switch only
        // brings the failure toast.
        device.tap("sb_meeting_list_participate", 2);
        waitFor("toast: Joining the meeting failed");
        device.tap("sb_meeting_list_participate", 0);
        device.tap("sb_meeting_list_participate", 0);
        assertTrue(device.show().contains("toast: Joining the meeting, please wait"));
        waitFor("MeetingRoomActivity");
    }

    @Test
    public void settingsOpenFromTheMenuAndUpAndBackLeave() throws Exception {
        logIn(1001, "alice123");
        device.menu("menu_meeting_list_setting");
        assertTrue(device.show().startsWith("activity: SettingActivity"));
        // Recreating checks that each screen survives a configuration change; the list then
        // reloads its rows.
        device.recreate();
        assertTrue(device.show().startsWith("activity: SettingActivity"));
        device.menu("home");
        assertTrue(device.show().startsWith("activity: MeetingListActivity"));
        device.recreate();
        assertTrue(waitFor("Weekly review").startsWith("activity: MeetingListActivity"));
        device.back();
        assertTrue(device.show().startsWith("activity: LoginActivity"));
        // After back, the server is asked to kick user 1001, and its reply shows that the session
        // was already gone.
        device.pass(500);
        assertEquals("Back ended the login on the server", "no such session", server.admin("kick 1001"));
    }

    @Test
    public void settingsSaveAutomaticLoginAndLogOutToTheLoginScreen() throws Exception {
        logIn(1001, "alice123");
        device.menu("menu_meeting_list_setting");
        assertTrue(device.show().contains("sb_setting_login_automatic SwitchButton \"Log in automatically\" unchecked"));
        device.tap("sb_setting_login_automatic", 0);
        device.menu("home");
        // By the time up has returned to the list, the preference already holds true.
        assertTrue(preference().getBoolean("key.app.login.automatic", false));
        device.menu("menu_meeting_list_setting");
        assertTrue(device.show().contains("sb_setting_login_automatic SwitchButton \"Log in automatically\" checked"));
        device.tap("bt_setting_logout", 0);
        // Logging out takes time, so 1.5 s pass before the login screen is checked.
        device.pass(1500);
        assertTrue(device.show().startsWith("activity: LoginActivity"));
    }

    @Test
    public void forcedLogoutReturnsToTheLoginScreenOnce() throws Exception {
        logIn(1001, "alice123");
        device.menu("menu_meeting_list_setting");
        // Clearing the events first makes the count below reflect only what the kick causes.
        device.events().clear();
        assertEquals("ok 1", server.admin("kick 1001"));
        waitFor("activity: LoginActivity");
        // The extra wait would let a second start of the login screen show up; exactly one is
        // expected.
        device.pass(500);
        assertEquals(1, Collections.frequency(device.events(), "started LoginActivity"));
        assertTrue(device.show().startsWith("activity: LoginActivity"));
    }
}
