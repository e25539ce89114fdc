package com.gallatec.meeting;

import android.os.Looper;

import com.gallatec.meeting.authz.DefaultUserBuilder;
import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.interactive.Interactive;
import com.gallatec.meeting.interactive.InteractiveBuilder;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.MeetingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in meeting server with the demo data on a free loopback port, and makes
 * sessions through the app's own builders.
 */
public abstract class MeetingTestSupport {

    /**
     * The pool is static, so every test and subclass in the JVM shares it. FACTORY returns this
     * same executor to each builder it is given to.
     */
    protected static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    protected static final ExecutorFactory FACTORY = () -> EXECUTOR;

    protected MeetingServer server;
    protected int port;

    @Before
    public void startServer() throws Exception {
        server = new MeetingServer("stubs/meeting-server.txt");
        // Port 0 lets the server take any free port. start returns the port it bound, which login
        // then passes to user().
        port = server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * The port is a parameter rather than this.port, so a test can build a user aimed at another
     * port.
     */
    protected User user(int port) {
        return new DefaultUserBuilder(RuntimeEnvironment.getApplication(), FACTORY)
                .setAddress("127.0.0.1").setPort(port).build();
    }

    protected User login(int id, String password) throws InterruptedException {
        User user = user(port);
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        user.login(id, password, recorder(EntityResponseListener.class, results));
        // The recorder writes a call of onSuccess(true) as "onSuccess [true]". Any other first
        // callback fails the login, and so does no callback within five seconds.
        assertEquals("onSuccess [true]", take(results));
        return user;
    }

    protected Interactive join(User user, int meetingId) throws InterruptedException {
        Interactive interactive = new InteractiveBuilder(FACTORY).setIdentity(user).build();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        interactive.login(meetingId, recorder(EntityResponseListener.class, results));
        assertEquals("onSuccess [true]", take(results));
        return interactive;
    }

    /** An implementation of a callback interface that records each call as "method [args]". */
    @SuppressWarnings("unchecked")
    protected static <T> T recorder(Class<T> type, BlockingQueue<Object> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Calls inherited from Object are not recorded. equals compares by identity, and
                // hashCode or toString run on the queue instead of on the proxy.
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(calls, args);
            }
            // A call with no arguments has null args, and it is recorded as "name []".
            calls.add(method.getName() + " " + Arrays.toString(args == null ? new Object[0] : args));
            return null;
        });
    }

    protected static Object take(BlockingQueue<Object> queue) throws InterruptedException {
        // Waits at most five seconds; a null after that fails the test with "nothing arrived".
        Object value = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull("nothing arrived", value);
        return value;
    }

    /** Takes calls until one starts with the prefix, lets main-looper messages run. */
    protected static String await(BlockingQueue<Object> queue, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on every pass, so that callbacks delivered through
            // main-thread messages get to run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Object value = queue.poll(20, TimeUnit.MILLISECONDS);
            // Values that do not start with the prefix are dropped rather than put back, so a
            // later await cannot see them. Polling 20 ms at a time keeps the looper turning until
            // the five-second end.
            if (value != null && value.toString().startsWith(prefix)) {
                return value.toString();
            }
        }
        throw new AssertionError("no " + prefix);
    }
}
