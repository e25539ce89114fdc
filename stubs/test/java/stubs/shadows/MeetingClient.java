/*
 * Stand-in for the native meetingclient library's session: a small TCP client of the stand-in
 * meeting server (stubs.server.MeetingServer). One client per UserImpl handle; the Interactive and
 * Boardroom built on that user share it. Server events and the results that native code reports
 * later (onLogin) are delivered from the client's own event thread, as the native library's are.
 */
package stubs.shadows;

import com.gallatec.meeting.en.PersonnelImpl;
import com.gallatec.meeting.interactive.Personnel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class MeetingClient {

    private static final Map<Long, MeetingClient> CLIENTS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final int TIMEOUT_MILLIS = 5000;
    private static final String[] TIMED_OUT = {"", "ERR", "-2"};

    final long handle = HANDLES.incrementAndGet();
    String address;
    int port;
    int userId;
    volatile boolean login;
    Object credentialsHandler;
    Object messageHandler;
    Object packetReceiver;
    volatile int meetingId;
    final Set<Integer> requestedAudio = ConcurrentHashMap.newKeySet();
    final Set<Integer> requestedVideo = ConcurrentHashMap.newKeySet();

    private Socket socket;
    private Writer out;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<Integer, SynchronousQueue<String[]>> pending = new ConcurrentHashMap<>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "meetingclient-events");
        thread.setDaemon(true);
        return thread;
    });

    static MeetingClient create(Object credentialsHandler) {
        MeetingClient client = new MeetingClient();
        client.credentialsHandler = credentialsHandler;
        CLIENTS.put(client.handle, client);
        return client;
    }

    static MeetingClient get(long handle) {
        return CLIENTS.get(handle);
    }

    /** Sends a request and waits for its answer: the fields after the request id. */
    synchronized String[] request(String... fields) throws IOException {
        if (socket == null || socket.isClosed()) {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), TIMEOUT_MILLIS);
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            Thread reader = new Thread(this::read, "meetingclient-reader");
            reader.setDaemon(true);
            reader.start();
            ShadowLoggingAdapter.log(3, "meetingclient", "connected to " + address + ":" + port);
        }
        int id = requests.incrementAndGet();
        SynchronousQueue<String[]> answer = new SynchronousQueue<>();
        pending.put(id, answer);
        write(id + "\t" + String.join("\t", fields));
        try {
            String[] result = answer.poll(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            return result == null ? TIMED_OUT : result;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            pending.remove(id);
        }
    }

    boolean ok(String... fields) {
        try {
            return request(fields)[1].equals("OK");
        } catch (IOException e) {
            return false;
        }
    }

    /** A packet needs no answer. */
    void send(String... fields) {
        try {
            write("-\t" + String.join("\t", fields));
        } catch (IOException ignored) {
        }
    }

    private void write(String line) throws IOException {
        Writer writer = out;
        if (writer == null) {
            throw new IOException("not connected");
        }
        synchronized (writer) {
            writer.write(line + "\n");
            writer.flush();
        }
    }

    /** Ends the user's login on the server (which also leaves its meeting) and the connection. */
    boolean logout() {
        boolean ok = ok("LOGOUT");
        login = false;
        meetingId = 0;
        close();
        ShadowLoggingAdapter.log(3, "meetingclient", "user " + userId + " logged out");
        return ok;
    }

    void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    void post(Runnable event) {
        events.execute(event);
    }

    private void read() {
        Socket own = socket;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(own.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("*")) {
                    post(() -> onEvent(f));
                } else {
                    SynchronousQueue<String[]> answer = pending.get(Integer.parseInt(f[0]));
                    if (answer != null) answer.offer(f, TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void onEvent(String[] f) {
        switch (f[1]) {
            case "KICK":
                login = false;
                meetingId = 0;
                ShadowLoggingAdapter.log(4, "meetingclient", "session of user " + userId + " ended by the server");
                call(credentialsHandler, "onForcedLogout");
                return;
            case "ROOMKICK":
                ShadowLoggingAdapter.log(4, "meetingclient", "put out of meeting " + meetingId);
                meetingId = 0;
                call(messageHandler, "onForcedLogout");
                return;
            case "AENC":
            case "VENC":
                call(messageHandler, f[1].equals("AENC") ? "onAudioEncode" : "onVideoEncode", f[2].equals("1"));
                return;
            case "JOINED":
                call(messageHandler, "onUserLogin", personnel(f, 2));
                return;
            case "LEFT":
                requestedAudio.remove(Integer.parseInt(f[2]));
                requestedVideo.remove(Integer.parseInt(f[2]));
                call(messageHandler, "onUserLogout", Integer.parseInt(f[2]));
                return;
            case "PRIV":
                call(messageHandler, "onPrivilegeChanged", Integer.parseInt(f[2]), privilege(f[3]));
                return;
            case "STATUS":
                call(messageHandler, "onStatusChanged", Integer.parseInt(f[2]), status(f[3]));
                return;
            case "VIDEO":
            case "AUDIO": {
                if (packetReceiver == null) return;
                byte[] data = Base64.getDecoder().decode(f[13]);
                Object[] args = {Integer.parseInt(f[2]), (char) meetingId, i(f[3]), i(f[4]), i(f[5]),
                        i(f[6]), i(f[7]), Long.parseLong(f[8]), i(f[9]), i(f[10]), i(f[11]), i(f[12]),
                        data, data.length};
                invoke(packetReceiver, f[1].equals("VIDEO") ? "onVideoCallback" : "onAudioCallback",
                        new Class<?>[]{int.class, char.class, int.class, int.class, int.class, int.class,
                                int.class, long.class, int.class, int.class, int.class, int.class,
                                byte[].class, int.class}, args);
            }
        }
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    // Entities: the app's own com.gallatec.meeting.en classes, built as native code builds them.

    static Object userInfo(int id, String name, int sex) {
        Object info = newEntity("UserInfoImpl");
        invoke(info, "setUsername", new Class<?>[]{int.class}, id);
        invoke(info, "setName", new Class<?>[]{String.class}, name);
        invoke(info, "setSex", new Class<?>[]{int.class}, sex);
        return info;
    }

    static Object privilege(String flags) {
        return flagged("PrivilegeImpl", "setPrivilege", flags);
    }

    static Object status(String flags) {
        return flagged("UserStatusImpl", "setUserStatus", flags);
    }

    /** Five fields from {@code from}: id, name, sex, privilege flags, status flags. */
    static Personnel personnel(String[] f, int from) {
        PersonnelImpl personnel = new PersonnelImpl();
        personnel.setUserInfo((com.gallatec.meeting.authz.UserInfo) userInfo(i(f[from]), f[from + 1], i(f[from + 2])));
        personnel.setPrivilege((com.gallatec.meeting.interactive.Privilege) privilege(f[from + 3]));
        personnel.setUserStatus((com.gallatec.meeting.interactive.UserStatus) status(f[from + 4]));
        return personnel;
    }

    static String flags(boolean... values) {
        StringBuilder sb = new StringBuilder();
        for (boolean value : values) sb.append(value ? '1' : '0');
        return sb.toString();
    }

    private static Object flagged(String entity, String setter, String flags) {
        Object o = newEntity(entity);
        Class<?>[] types = new Class<?>[flags.length()];
        Object[] args = new Object[flags.length()];
        for (int k = 0; k < flags.length(); k++) {
            types[k] = boolean.class;
            args[k] = flags.charAt(k) == '1';
        }
        invoke(o, setter, types, args);
        return o;
    }

    static Object newEntity(String simpleName) {
        try {
            Constructor<?> constructor = Class.forName("com.gallatec.meeting.en." + simpleName).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a one-argument or no-argument callback of a (maybe package-private) Java object. */
    static void call(Object target, String name, Object... args) {
        if (target == null) return;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    invoke(target, m, args);
                    return;
                }
            }
        }
    }

    static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return invoke(target, c.getDeclaredMethod(name, types), args);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Object invoke(Object target, Method m, Object... args) {
        try {
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
