package com.gallatec.interactive;

import android.Manifest;
import android.content.Intent;

import com.gallatec.meeting.MeetingTestSupport;

import org.bramenix.core.utils.Preference;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

import stubs.device.Device;

/**
 * The app on the stand-in device, against the stand-in server started for each test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestSupport extends MeetingTestSupport {

    protected Device device;

    protected Preference preference() {
        return new Preference(RuntimeEnvironment.getApplication());
    }

    /** Saves the server's address and port, as an earlier login would have. */
    protected void saveServer() {
        preference().getEditor().putString("key.server.address", "127.0.0.1").putInt("key.server.port", port).commit();
    }

    protected Device start(String... refused) {
        device = new Device(new HashSet<>(Arrays.asList(refused)), true);
        device.start((Intent) null);
        return device;
    }

    /** Logs in as the user from the login screen and waits for the meeting list. */
    protected void logIn(int user, String password) throws Exception {
        saveServer();
        start();
        device.type("et_login_username", String.valueOf(user));
        device.type("et_login_password", password);
        device.tap("bt_login", 0);
        waitFor("MeetingListActivity");
    }

    /** Lets time pass until the screen shows the text. */
    protected String waitFor(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            String screen = device.show();
            if (screen.contains(text)) return screen;
            device.pass(100);
        }
        throw new AssertionError("never showed " + text + ":\n" + device.show());
    }

    protected static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
}
