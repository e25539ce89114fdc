/*
 * The device's sandbox: Robolectric runs this as a test, and it runs the device's command loop
 * with the arguments of Device.main.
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

    static String[] args = new String[0];

    @Test
    public void run() throws Exception {
        Device.run(args);
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        DeviceSession.args = args;
        System.exit(JUnitCore.runClasses(DeviceSession.class).wasSuccessful() ? 0 : 1);
    }
}
