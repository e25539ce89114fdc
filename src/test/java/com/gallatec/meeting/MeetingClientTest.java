/*
 * Checks the meeting client library against the test server of MeetingTestSupport: login, meeting
 * and user lookups, joining and building a Boardroom, room events and media between two sessions,
 * forced logouts, and forwarding of native log lines. The inherited recorder turns each listener
 * call into a string such as "onSuccess [true]" on a BlockingQueue. The take helper reads the next
 * one, and await returns the first that starts with the given text. Sessions are built in a fixed
 * order: login, then join a meeting, then a BoardroomBuilder with handlers, because building
 * before joining throws.
 */
package com.gallatec.meeting;

import android.content.Intent;
import android.os.Looper;

import com.gallatec.meeting.authz.AuthenticationException;
import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Boardroom;
import com.gallatec.meeting.interactive.BoardroomBuilder;
import com.gallatec.meeting.interactive.BoardroomHandler;
import com.gallatec.meeting.interactive.Interactive;
import com.gallatec.meeting.interactive.MeetingInfo;
import com.gallatec.meeting.interactive.PacketHandler;
import com.gallatec.meeting.interactive.PrivilegeUtil;
import com.gallatec.meeting.interactive.Relationship;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.codec.VideoCodec;
import com.lv.media.packet.AVPacket;
import com.lv.media.packet.AVVideo;

import org.bramenix.logging.natives.LoggingFactory;
import org.bramenix.logging.natives.LoggingListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingClientTest extends MeetingTestSupport {

    /**
     * Returns the single listener call the login produced, such as "onSuccess [false]".
     */
    private String loginResult(User user, int id, String password) throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        user.login(id, password, recorder(EntityResponseListener.class, results));
        return take(results).toString();
    }

    @Test
    public void loginSucceedsOnlyWithTheRightPasswordAtAServer() throws Exception {
        User user = user(port);
        // Both a wrong password and an unknown id report onSuccess with false rather than
        // onFailed, and neither leaves the user logged in.
        assertEquals("onSuccess [false]", loginResult(user, 1001, "wrong"));
        assertEquals("onSuccess [false]", loginResult(user, 4242, "alice123"));
        assertFalse(user.isLogin());
        assertEquals("onSuccess [true]", loginResult(user, 1001, "alice123"));
        assertTrue(user.isLogin());
        // Binding to port 0 takes a free local port that nothing listens on, and the try block
        // holds it bound while the login tries to connect there; that failure also reports
        // onSuccess false.
        try (java.net.Socket bound = new java.net.Socket()) {
            bound.bind(new java.net.InetSocketAddress("127.0.0.1", 0));
            assertEquals("no server listens there", "onSuccess [false]", loginResult(user(bound.getLocalPort()), 1001, "alice123"));
        }
    }

    @Test
    public void listsMeetingsWithRelationshipAndChairman() throws Exception {
        Interactive interactive = new com.gallatec.meeting.interactive.InteractiveBuilder(FACTORY)
                .setIdentity(login(1001, "alice123")).build();
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        EntityResponseListener<Map<MeetingInfo, UserInfo>> rowsListener = new EntityResponseListener<Map<MeetingInfo, UserInfo>>() {
            @Override
            public void onSuccess(Map<MeetingInfo, UserInfo> result) {
                // A TreeMap keyed by meeting id gives a stable row order whatever order the result
                // map iterates in.
                Map<Integer, String> rows = new TreeMap<>();
                for (Map.Entry<MeetingInfo, UserInfo> e : result.entrySet()) {
                    // Each row is the Relationship derived from the meeting's privilege, followed
                    // by the name of the user paired with it; meeting 2 gives "UNRELATED Bob",
                    // whose id 1002 is its chairman below.
                    rows.put(e.getKey().getId(), Relationship.valueOf(e.getKey().getPrivilege()) + " " + e.getValue().getName());
                }
                results.add(rows.toString());
            }

            @Override
            public void onFailed(Exception reason) {
                results.add(reason);
            }
        };
        interactive.getMeetingListAll(rowsListener);
        assertEquals("{1=CREATOR Alice, 2=UNRELATED Bob, 3=INVITE_TO_PARTICIPATE Carol}", take(results));
        // The same listener passed to getMeetingLists, called through reflection, must yield
        // identical rows.
        ReflectionHelpers.callInstanceMethod(interactive, "getMeetingLists", ReflectionHelpers.ClassParameter.from(EntityResponseListener.class, rowsListener));
        assertEquals("the same rows one call at a time", "{1=CREATOR Alice, 2=UNRELATED Bob, 3=INVITE_TO_PARTICIPATE Carol}", take(results));
        interactive.getMeetingInfo(2, new EntityResponseListener<MeetingInfo>() {
            @Override
            public void onSuccess(MeetingInfo info) {
                // The fields are joined as name, chairman id, maximum number of people and openly
                // flag.
                results.add(info.getName() + " " + info.getChairmanId() + " " + info.getMaxPeople() + " " + info.isOpenly());
            }

            @Override
            public void onFailed(Exception reason) {
                results.add(reason);
            }
        });
        assertEquals("Weekly review 1002 8 true", take(results));
        interactive.getUserInfo(1003, new EntityResponseListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                results.add(info.getName() + " " + info.getSex());
            }

            @Override
            public void onFailed(Exception reason) {
                results.add(reason);
            }
        });
        assertEquals("Carol FEMALE", take(results));
    }

    @Test
    public void joinsOnlyInvitedMeetingsAndBuildsTheBoardroomAfterJoining() throws Exception {
        User alice = login(1001, "alice123");
        Interactive interactive = new com.gallatec.meeting.interactive.InteractiveBuilder(FACTORY).setIdentity(alice).build();
        try {
            // A Boardroom cannot be built for a session that has not joined a meeting.
            new BoardroomBuilder(FACTORY).setInteractive(interactive).build();
            fail("built a boardroom without joining");
        } catch (AuthenticationException expected) {
        }
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Meeting 2 is one where Alice is UNRELATED, so logging into it reports false.
        interactive.login(2, recorder(EntityResponseListener.class, results));
        assertEquals("onSuccess [false]", take(results));
        join(alice, 1);
        // Bob joins too, so the room built next lists both users.
        join(login(1002, "bob123"), 1);
        Boardroom room = new BoardroomBuilder(FACTORY).setInteractive(interactive).build();
        // Copying into a TreeMap sorts the ids, giving "[1001, 1002]" whatever order the personnel
        // map holds them in.
        assertEquals("[1001, 1002]", new TreeMap<>(room.getPersonnelMap()).keySet().toString());
        assertTrue(room.isLoginUser(room.getPersonnel(1001).getUserInfo()));
        assertTrue(room.getPersonnel(1002).getPrivilege().isSpokesman());
    }

    @Test
    public void roomEventsAndPacketsReachTheOtherParticipant() throws Exception {
        Interactive aliceSession = join(login(1001, "alice123"), 1);
        BlockingQueue<Object> aliceEvents = new LinkedBlockingQueue<>();
        BlockingQueue<Object> alicePackets = new LinkedBlockingQueue<>();
        Boardroom alice = new BoardroomBuilder(FACTORY).setInteractive(aliceSession)
                .setBoardroomHandler(recorder(BoardroomHandler.class, aliceEvents))
                .setPacketHandler(recorder(PacketHandler.class, alicePackets)).build();
        BlockingQueue<Object> bobEvents = new LinkedBlockingQueue<>();
        Boardroom bob = new BoardroomBuilder(FACTORY).setInteractive(join(login(1002, "bob123"), 1))
                .setBoardroomHandler(recorder(BoardroomHandler.class, bobEvents)).build();
        // Waiting for Bob's login event ensures he is in Alice's personnel map before his info is
        // read.
        await(aliceEvents, "onUserLogin");
        UserInfo bobInfo = alice.getPersonnel(1002).getUserInfo();

        bob.raiseHands(true, null);
        // A raised hand reaches both Alice's session and Bob's own.
        await(aliceEvents, "onStatusChanged [1002");
        await(bobEvents, "onStatusChanged [1002");
        assertTrue(alice.getPersonnel(1002).getUserStatus().isRaiseHands());

        // Alice clears only Bob's spokesman flag, and her room reports the privilege change.
        alice.setPrivilege(bobInfo, PrivilegeUtil.getEditor(alice.getPersonnel(1002).getPrivilege())
                .setSpokesman(false).getPrivilege(), null);
        await(aliceEvents, "onPrivilegeChanged [1002");
        assertFalse(alice.getPersonnel(1002).getPrivilege().isSpokesman());

        AVVideo video = new AVVideo();
        video.setVideoCodec(VideoCodec.H264);
        bob.sendPacket(video, packet(FrameType.VIDEO_I));
        // An answer on Bob's connection: the server has taken the key frame before the request.
        bob.raiseHands(true, recorder(SingleResponseListener.class, bobEvents));
        await(bobEvents, "onSuccess");
        // Alice's request succeeds, and the server tells Bob's session to start encoding.
        alice.requestVideo(bobInfo, recorder(EntityResponseListener.class, aliceEvents));
        await(aliceEvents, "onSuccess [true]");
        await(bobEvents, "onVideoEncode [true]");
        assertTrue(alice.isRequestedVideo(bobInfo));
        bob.sendPacket(video, packet(FrameType.VIDEO_P));
        bob.sendPacket(video, packet(FrameType.VIDEO_I));
        await(alicePackets, "onPacket");
        // Of the frames Bob has sent, exactly one reaches Alice's packet handler, with no further
        // packet within another 200 ms.
        assertNull(alicePackets.poll(200, TimeUnit.MILLISECONDS));
        alice.closeVideo(bobInfo, null);
        await(bobEvents, "onVideoEncode [false]");
        bob.sendPacket(video, packet(FrameType.VIDEO_I));
        // After Alice closes the video, Bob stops encoding, and a key frame he still sends does
        // not reach her within 300 ms.
        assertNull(alicePackets.poll(300, TimeUnit.MILLISECONDS));

        bob.logout(recorder(SingleResponseListener.class, bobEvents));
        await(bobEvents, "onSuccess");
        await(aliceEvents, "onUserLogout [1002");
    }

    private static AVPacket packet(FrameType frame) {
        AVPacket packet = new AVPacket();
        packet.setMediaType(MediaType.VIDEO);
        packet.setFrameType(frame);
        // Six bytes of data, with the size set to match the array length.
        packet.setData(new byte[]{0, 0, 0, 1, 0x65, 7});
        packet.setSize(6);
        return packet;
    }

    @Test
    public void logoutsAndServerKicksReachTheApp() throws Exception {
        User alice = login(1001, "alice123");
        Interactive aliceSession = join(alice, 1);
        BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        Boardroom room = new BoardroomBuilder(FACTORY).setInteractive(aliceSession)
                .setBoardroomHandler(recorder(BoardroomHandler.class, events)).build();
        // Leaving the room comes first, then ending the login session on the Interactive.
        room.logout(recorder(SingleResponseListener.class, events));
        await(events, "onSuccess");
        aliceSession.logout(recorder(SingleResponseListener.class, events));
        await(events, "onSuccess");
        assertFalse(alice.isLogin());
        // The server no longer knows a session for 1001, so the logout ended it there too.
        assertEquals("the login ended on the server", "no such session", server.admin("kick 1001"));

        Boardroom bobRoom = new BoardroomBuilder(FACTORY).setInteractive(join(login(1002, "bob123"), 1))
                .setBoardroomHandler(recorder(BoardroomHandler.class, events)).build();
        // A room kick answers "ok 1", and Bob's room handler receives onForcedLogout; the earlier
        // entries on this shared queue have already been taken.
        assertEquals("ok 1", server.admin("roomkick 1002"));
        await(events, "onForcedLogout");

        // Carol only logs in without joining a room, so her kick has to surface through User as a
        // broadcast.
        User carol = login(1003, "carol123");
        assertEquals("ok 1", server.admin("kick 1003"));
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // time so that tasks queued on it, such as sending the broadcast, get to run.
        for (int k = 0; k < 250 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty(); k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(carol.isLogin());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(User.ACTION_FORCED_LOGOUT, intent.getAction());
    }

    @Test
    public void nativeLogLinesReachTheLoggingListeners() throws Exception {
        BlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        // The listener is added before the login so the native line it writes is caught.
        LoggingFactory.getLogging().addLoggingListener(recorder(LoggingListener.class, lines));
        login(1001, "alice123");
        // await returns the whole matched entry, which must equal the full expected line.
        assertEquals("onLogging [INFO, meetingclient, user 1001 logged in]", await(lines, "onLogging [INFO, meetingclient, user"));
    }
}
