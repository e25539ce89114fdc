/*
 * Stand-in for the meeting server that the native meetingclient library talks to; the real one
 * cannot be had. A line protocol over TCP, spoken by stubs.shadows.MeetingClient:
 *   client -> server  "<id> <COMMAND> <args...>" answered by "<id> OK <fields...>" or "<id> ERR <code>",
 *                     "- AUDIO|VIDEO <fields...>" packets, not answered;
 *   server -> client  "* <EVENT> <fields...>" events.
 * Fields are tab separated. Users and meetings come from a data file (see stubs/meeting-server.txt).
 * Standard input takes admin lines: "kick <user>", "roomkick <user>",
 * "priv <user> <privileges, comma separated>", "quit".
 * Run: java stubs.server.MeetingServer <port> <data file>
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeetingServer {

    /** Privilege flags in the order of PrivilegeImpl.setPrivilege. */
    public static final List<String> PRIVILEGES = Arrays.asList("owner", "admin", "spokesman",
            "switcher", "videoRequest", "audioRequest", "dataRequest", "videoResponse",
            "audioResponse", "dataResponse", "handUp", "hidden", "openMediaForced", "autoAnswer",
            "audioSpokesman", "videoSpokesman", "invited", "record");
    /** Status flags in the order of UserStatusImpl.setUserStatus. */
    static final int HAS_VIDEO = 0, HAS_AUDIO = 1, RAISE_HANDS = 4;
    static final int FRAME_KEY = 2, FRAME_HEAD = 5;

    static class User {
        int id;
        String password, name;
        int sex;
    }

    static class Meeting {
        int id, chairman, owner, maxPeople;
        long startTime;
        boolean openly, recordable;
        String name, description;
        Map<Integer, String> invited = new LinkedHashMap<>();
        Map<Integer, Participant> participants = new LinkedHashMap<>();
    }

    static class Participant {
        Session session;
        String privilege;
        char[] status = "00000000".toCharArray();
        /** Participants that requested this one's audio or video; the value: waiting for a key frame. */
        Map<Session, Boolean> videoTo = new HashMap<>();
        Set<Session> audioTo = new HashSet<>();
    }

    class Session implements Runnable {
        final Socket socket;
        final Writer out;
        User user;
        Meeting room;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void send(String line) {
            try {
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] f = line.split("\t", -1);
                    if (f.length < 2) {
                        continue;
                    }
                    synchronized (MeetingServer.this) {
                        if (f[0].equals("-")) {
                            relay(this, f);
                        } else {
                            send(f[0] + "\t" + handle(this, f));
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                synchronized (MeetingServer.this) {
                    leave(this);
                    sessions.remove(this);
                }
            }
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    public MeetingServer(String dataFile) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Meeting meeting = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\t+");
            if (f[0].equals("user")) {
                User u = new User();
                u.id = Integer.parseInt(f[1]);
                u.password = f[2];
                u.name = f[3];
                u.sex = Integer.parseInt(f[4]);
                users.put(u.id, u);
            } else if (f[0].equals("meeting")) {
                meeting = new Meeting();
                meeting.id = Integer.parseInt(f[1]);
                meeting.name = f[2];
                meeting.description = f[3];
                meeting.chairman = Integer.parseInt(f[4]);
                meeting.owner = Integer.parseInt(f[5]);
                meeting.startTime = format.parse(f[6]).getTime();
                meeting.maxPeople = Integer.parseInt(f[7]);
                meeting.openly = f[8].equals("1");
                meeting.recordable = f[9].equals("1");
                meetings.put(meeting.id, meeting);
            } else if (f[0].equals("invite") && meeting != null) {
                meeting.invited.put(Integer.parseInt(f[1]), privilege(f.length > 2 ? f[2] : ""));
            }
        }
    }

    /** The flags of an invited participant with the named privileges ("invited" is implied). */
    static String privilege(String names) {
        char[] flags = zeros(PRIVILEGES.size()).toCharArray();
        for (String name : names.isEmpty() ? new String[0] : names.split(",")) {
            int index = PRIVILEGES.indexOf(name);
            if (index < 0) {
                throw new IllegalArgumentException("no privilege " + name);
            }
            flags[index] = '1';
        }
        flags[PRIVILEGES.indexOf("invited")] = '1';
        return new String(flags);
    }

    /** Listens on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    sessions.add(session);
                    new Thread(session, "session").start();
                } catch (IOException ignored) {
                }
            }
        }, "acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.close();
        }
    }

    /**
     * Admin lines: "kick <user>" ends the user's sessions, "roomkick <user>" puts it out of its room,
     * "priv <user> <privileges>" sets its privileges in its room and tells the room.
     */
    public synchronized String admin(String line) {
        String[] f = line.trim().split("\\s+");
        int count = 0;
        for (Session s : sessions) {
            if (f.length < 2 || s.user == null || !String.valueOf(s.user.id).equals(f[1])) {
                continue;
            }
            if (f[0].equals("kick")) {
                leave(s);
                s.send("*\tKICK");
                s.user = null;
                count++;
            } else if (f[0].equals("roomkick") && s.room != null) {
                leave(s);
                s.send("*\tROOMKICK");
                count++;
            } else if (f[0].equals("priv") && s.room != null) {
                setPrivilege(s.room, s.user.id, s.room.participants.get(s.user.id), privilege(f.length > 2 ? f[2] : ""));
                count++;
            }
        }
        return count > 0 ? "ok " + count : "no such session";
    }

    private String handle(Session s, String[] f) {
        String cmd = f[1];
        if (cmd.equals("LOGIN")) {
            User u = users.get(Integer.parseInt(f[2]));
            if (u == null) {
                return "ERR\t1";
            }
            if (!u.password.equals(f[3])) {
                return "ERR\t2";
            }
            s.user = u;
            return "OK";
        }
        if (s.user == null) {
            return "ERR\t3";
        }
        switch (cmd) {
            case "LOGOUT":
                leave(s);
                s.user = null;
                return "OK";
            case "USERINFO": {
                User u = users.get(Integer.parseInt(f[2]));
                return u == null ? "ERR\t4" : "OK\t" + userFields(u);
            }
            case "MEETINGS": {
                StringBuilder sb = new StringBuilder("OK");
                for (Meeting m : meetings.values()) {
                    if (m.openly || m.invited.containsKey(s.user.id)) {
                        sb.append('\t').append(m.id);
                    }
                }
                return sb.toString();
            }
            case "MEETINGINFO": {
                Meeting m = meetings.get(Integer.parseInt(f[2]));
                if (m == null) {
                    return "ERR\t5";
                }
                String privilege = m.invited.getOrDefault(s.user.id, zeros(PRIVILEGES.size()));
                return "OK\t" + m.id + "\t" + m.name + "\t" + m.description + "\t" + m.chairman
                        + "\t" + m.owner + "\t" + m.startTime + "\t" + m.maxPeople + "\t"
                        + (m.openly ? 1 : 0) + "\t" + (m.recordable ? 1 : 0) + "\t" + privilege;
            }
            case "JOIN": {
                Meeting m = meetings.get(Integer.parseInt(f[2]));
                if (m == null || !m.invited.containsKey(s.user.id)) {
                    return "ERR\t6";
                }
                if (m.participants.size() >= m.maxPeople) {
                    return "ERR\t7";
                }
                leave(s);
                Participant p = new Participant();
                p.session = s;
                p.privilege = m.invited.get(s.user.id);
                s.room = m;
                m.participants.put(s.user.id, p);
                broadcast(m, s, "JOINED\t" + personnel(s.user.id, p));
                return "OK";
            }
            case "LEAVE":
                leave(s);
                return "OK";
        }
        if (s.room == null) {
            return "ERR\t8";
        }
        Meeting m = s.room;
        switch (cmd) {
            case "ROOM": {
                StringBuilder sb = new StringBuilder("OK");
                for (Map.Entry<Integer, Participant> e : m.participants.entrySet()) {
                    sb.append('\t').append(personnel(e.getKey(), e.getValue()));
                }
                return sb.toString();
            }
            case "REQVIDEO":
            case "REQAUDIO":
            case "CLOSEVIDEO":
            case "CLOSEAUDIO": {
                Participant target = m.participants.get(Integer.parseInt(f[2]));
                if (target == null) {
                    return "ERR\t9";
                }
                boolean video = cmd.endsWith("VIDEO");
                boolean open = cmd.startsWith("REQ");
                int before = video ? target.videoTo.size() : target.audioTo.size();
                if (video && open) {
                    target.videoTo.put(s, true);
                } else if (video) {
                    target.videoTo.remove(s);
                } else if (open) {
                    target.audioTo.add(s);
                } else {
                    target.audioTo.remove(s);
                }
                int after = video ? target.videoTo.size() : target.audioTo.size();
                if ((before == 0) != (after == 0)) {
                    target.session.send("*\t" + (video ? "VENC" : "AENC") + "\t" + (after > 0 ? 1 : 0));
                }
                return "OK";
            }
            case "PRIV":
            case "STATUS":
            case "HAND": {
                int id = cmd.equals("HAND") ? s.user.id : Integer.parseInt(f[2]);
                Participant p = m.participants.get(id);
                if (p == null) {
                    return "ERR\t9";
                }
                if (cmd.equals("PRIV")) {
                    setPrivilege(m, id, p, f[3]);
                } else {
                    if (cmd.equals("HAND")) {
                        p.status[RAISE_HANDS] = f[2].charAt(0);
                    } else {
                        p.status = f[3].toCharArray();
                    }
                    broadcast(m, null, "STATUS\t" + id + "\t" + new String(p.status));
                }
                return "OK";
            }
        }
        return "ERR\t10";
    }

    /** "- VIDEO|AUDIO codec ... frame pts data": relays to the participants that requested it. */
    private void relay(Session s, String[] f) {
        if (s.room == null || s.user == null || f.length < 13) {
            return;
        }
        Participant p = s.room.participants.get(s.user.id);
        boolean video = f[1].equals("VIDEO");
        int flag = video ? HAS_VIDEO : HAS_AUDIO;
        if (p.status[flag] != '1') {
            p.status[flag] = '1';
            broadcast(s.room, null, "STATUS\t" + s.user.id + "\t" + new String(p.status));
        }
        String line = "*\t" + f[1] + "\t" + s.user.id + "\t"
                + String.join("\t", Arrays.copyOfRange(f, 2, f.length));
        if (video) {
            int frame = Integer.parseInt(f[10]);
            boolean key = frame == FRAME_KEY || frame == FRAME_HEAD;
            for (Map.Entry<Session, Boolean> e : p.videoTo.entrySet()) {
                if (e.getValue() && !key) {
                    continue;
                }
                e.setValue(false);
                e.getKey().send(line);
            }
        } else {
            for (Session to : p.audioTo) {
                to.send(line);
            }
        }
    }

    private void leave(Session s) {
        Meeting m = s.room;
        if (m == null || s.user == null) {
            return;
        }
        s.room = null;
        m.participants.remove(s.user.id);
        for (Participant p : m.participants.values()) {
            for (Session to : new ArrayList<>(p.videoTo.keySet())) {
                if (to == s) {
                    p.videoTo.remove(s);
                    if (p.videoTo.isEmpty()) p.session.send("*\tVENC\t0");
                }
            }
            if (p.audioTo.remove(s) && p.audioTo.isEmpty()) {
                p.session.send("*\tAENC\t0");
            }
        }
        broadcast(m, s, "LEFT\t" + s.user.id);
    }

    /** Sets a participant's privilege flags and tells its room. */
    private void setPrivilege(Meeting m, int id, Participant p, String flags) {
        p.privilege = flags;
        broadcast(m, null, "PRIV\t" + id + "\t" + flags);
    }

    private void broadcast(Meeting m, Session except, String event) {
        for (Participant p : m.participants.values()) {
            if (p.session != except) {
                p.session.send("*\t" + event);
            }
        }
    }

    private String personnel(int id, Participant p) {
        return userFields(users.get(id)) + "\t" + p.privilege + "\t" + new String(p.status);
    }

    private static String userFields(User u) {
        return u.id + "\t" + u.name + "\t" + u.sex;
    }

    private static String zeros(int n) {
        char[] c = new char[n];
        Arrays.fill(c, '0');
        return new String(c);
    }

    public static void main(String[] args) throws Exception {
        MeetingServer server = new MeetingServer(args[1]);
        int port = server.start(Integer.parseInt(args[0]));
        System.out.println("meeting server listening on 127.0.0.1:" + port);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                if (!line.trim().isEmpty()) {
                    System.out.println(server.admin(line));
                }
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
        server.stop();
        System.exit(0);
    }
}
