/*
 * Drives the login screen through the app's UI under Robolectric. The tests cover saved and hidden
 * fields, enabling the login button, refused storage permissions, the overlay permission check,
 * remembered and automatic login, and log lines reaching logcat. Each test launches the app
 * through start or logIn from AppTestSupport and asserts on the text dump from device.show or on
 * device.events.
 */
package com.gallatec.interactive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import com.gallatec.interactive.ui.activity.LoginActivity;

import org.bramenix.logging.natives.LoggingFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.slf4j.LoggerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void startsOnTheLoginScreenWithTheSavedFields() {
        // With a saved server the address and port fields start hidden; the next test saves none
        // and types into them directly.
        saveServer();
        preference().getEditor().putInt("key.user.username", 1002).putString("key.user.password", "bob123")
                .putBoolean("key.app.remember", true).commit();
        start();
        String screen = device.show();
        assertTrue(screen, screen.startsWith("activity: LoginActivity"));
        assertTrue(screen, screen.contains("et_login_username AppCompatEditText \"1002\""));
        assertTrue(screen, screen.contains("et_login_password AppCompatEditText \"bob123\""));
        assertTrue(screen, screen.contains("cb_login_remember AppCompatCheckBox \"Remember password\" checked"));
        assertFalse("address and port hidden", screen.contains("et_login_address"));
        // The network-settings button toggles the server fields: the first tap shows the port
        // filled with the saved port, and the second hides the fields again.
        device.tap("bt_login_net_setting", 0);
        assertTrue(device.show().contains("et_login_port MaterialEditText \"" + port + "\""));
        device.tap("bt_login_net_setting", 0);
        assertFalse(device.show().contains("et_login_port"));
    }

    @Test
    public void loginIsEnabledOnlyWithEveryFieldAndAValidPort() {
        start();
        device.type("et_login_username", "1001");
        device.type("et_login_password", "alice123");
        device.type("et_login_address", "127.0.0.1");
        assertTrue(device.show().contains("bt_login AppCompatButton \"Log in\" disabled"));
        device.type("et_login_port", "70000");
        String screen = device.show();
        // 70000 is above 65535, the largest TCP port, so the test expects the port error with the
        // button still disabled.
        assertTrue(screen, screen.contains("et_login_port MaterialEditText \"70000\" error=\"Invalid port\""));
        assertTrue(screen.contains("\"Log in\" disabled"));
        device.type("et_login_port", "9000");
        screen = device.show();
        // The newline right after the value asserts that nothing follows on that line, so neither
        // an error nor a disabled marker remains.
        assertTrue(screen, screen.contains("et_login_port MaterialEditText \"9000\"\n"));
        assertTrue(screen.contains("bt_login AppCompatButton \"Log in\"\n"));
    }

    @Test
    public void refusedStoragePermissionsShowADialogWhoseOkClosesTheApp() {
        start(STORAGE);
        // Passing STORAGE to start makes the device refuse those permissions, and the refusal
        // event is there right after launch.
        assertTrue(device.events().contains("refused " + Manifest.permission.READ_EXTERNAL_STORAGE));
        assertTrue(device.show().contains("Without the storage permissions the app cannot run"));
        device.dialog("ok");
        assertTrue(device.show().contains("(none, the app has closed)"));
    }

    @Test
    public void loginWithoutTheOverlayPermissionOpensItsSettings() throws Exception {
        saveServer();
        start();
        // Overlays are denied after launch but before the login tap, so the check runs when
        // logging in. The settings screen must open for this app's own package.
        ShadowSettings.setCanDrawOverlays(false);
        device.type("et_login_username", "1001");
        device.type("et_login_password", "alice123");
        device.tap("bt_login", 0);
        assertTrue(device.show().contains("toast: 请开启悬浮权限！"));
        assertTrue(device.events().toString(), device.events().contains("system screen android.settings.action.MANAGE_OVERLAY_PERMISSION package:com.gallatec.interactive"));
    }

    @Test
    public void logsInSavesTheFieldsAndLogsInAutomaticallyUnlessDisabled() throws Exception {
        saveServer();
        start();
        device.type("et_login_username", "1001");
        device.type("et_login_password", "wrong");
        device.tap("bt_login", 0);
        waitFor("toast: Login failed");
        device.type("et_login_password", "alice123");
        // Ticks automatic login while remember password stays off, and the stored preferences
        // checked below reflect that choice.
        device.tap("cb_login_automatic", 0);
        // Kept before the tap because device.current moves on to the list once login succeeds; the
        // fade-in is the transition the login screen requests as it leaves.
        Activity login = device.current();
        device.tap("bt_login", 0);
        waitFor("Demo");
        assertEquals("the list fades in", org.bramenix.core.R.anim.fade_in, shadowOf(login).getPendingTransitionEnterAnimationResourceId());
        assertEquals(1001, preference().getInt("key.user.username", -1));
        assertTrue(preference().getBoolean("key.app.login.automatic", false));
        assertEquals("not remembered", "", preference().getString("key.user.password", ""));

        // A fresh start shows an empty password field because the password was not remembered.
        start();
        assertTrue(device.show().contains("et_login_password AppCompatEditText \"\""));
        preference().getEditor().putString("key.user.password", "alice123").putBoolean("key.app.remember", true).commit();
        // With the password and remember now saved and automatic login still on, this start goes
        // straight to the meeting list.
        start();
        waitFor("MeetingListActivity");
        // Built directly because start passes a null Intent, and this launch needs the extra that
        // turns automatic login off.
        device = new stubs.device.Device(new java.util.HashSet<String>(), true);
        device.start(new Intent().putExtra("app.bundle.login.automatic.disable", true));
        // Gives an automatic login time to happen; the login screen must still be showing
        // afterwards.
        device.pass(1500);
        assertTrue(device.show().startsWith("activity: LoginActivity"));
        // Unticks the remember box, which was saved as ticked, so this successful login clears the
        // stored password.
        device.tap("cb_login_remember", 0);
        device.tap("bt_login", 0);
        waitFor("Demo");
        assertEquals("forgotten", "", preference().getString("key.user.password", ""));
    }

    @Test
    public void appAndNativeLogLinesReachLogcat() throws Exception {
        logIn(1001, "alice123");
        LoggerFactory.getLogger(LoginActivity.class).info("app line");
        String logcat = device.logcat(500);
        // A line from the native layer must appear under the LoggingOverSlf4j tag, with its source
        // in brackets.
        assertTrue(logcat, logcat.contains("4 LoggingOverSlf4j: [meetingclient] user 1001 logged in"));
        assertTrue(logcat, logcat.contains("LoginActivity: app line"));
        // Calls the private onNotify callback by reflection with priority 0 to check that a line
        // of an unrecognised priority is still logged.
        ReflectionHelpers.callInstanceMethod(LoggingFactory.getLogging(), "onNotify", ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(String.class, "meetingclient"), ReflectionHelpers.ClassParameter.from(String.class, "line of no known priority"));
        assertTrue(device.logcat(500).contains("LoggingOverSlf4j: [meetingclient] line of no known priority"));
    }
}
