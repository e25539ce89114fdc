/*
 * The device's sandbox: Robolectric runs this as a test, and it runs the device's command loop
 * with the arguments of main. They travel as a system property, since the class inside the sandbox
 * is another copy of this one and does not see main's fields.
 */
package stubs.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSession {

    private static final String ARGS = "stubs.device.args";

    @Test
    public void run() throws Exception {
        Device.run(System.getProperty(ARGS, "").split("\n"));
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty(ARGS, String.join("\n", args));
        System.exit(JUnitCore.runClasses(DeviceSession.class).wasSuccessful() ? 0 : 1);
    }
}
