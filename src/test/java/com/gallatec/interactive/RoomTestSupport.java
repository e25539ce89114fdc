/*
 * Provides the shared setup for room tests: entering the demo meeting as Alice through the login
 * and meeting list screens, and Participant, a second client session that joins meeting 1 through
 * the app's builders. Each Participant records its room events and received packets. Helpers read
 * the visible video tiles in display order, poll until they match an expected string, and find the
 * tile showing a given user. The screen helpers search the current activity, so enterRoom or
 * enterStartedRoom must have run first.
 */
package com.gallatec.interactive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallatec.interactive.ui.view.Reference;
import com.gallatec.interactive.ui.view.VideoView;
import com.gallatec.interactive.ui.widget.layout.LayoutViewInView;
import com.gallatec.meeting.interactive.Boardroom;
import com.gallatec.meeting.interactive.BoardroomBuilder;
import com.gallatec.meeting.interactive.BoardroomHandler;
import com.gallatec.meeting.interactive.Packet;
import com.gallatec.meeting.interactive.PrivilegeUtil;
import com.lv.media.codec.MediaType;

import org.bramenix.core.ordered.OrderComparator;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;

/**
 * Alice (1001) in the demo meeting on the device; other participants are sessions made through
 * the app's own builders.
 */
public abstract class RoomTestSupport extends AppTestSupport {

    /** Another participant, a session made through the app's own builders. */
    protected class Participant {
        /**
         * Each BoardroomHandler call is written here by recorder, for tests to read with await.
         */
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        /**
         * Packets may be added while received iterates, and a CopyOnWriteArrayList iterates over a
         * snapshot instead of throwing.
         */
        final List<Packet> packets = new CopyOnWriteArrayList<>();
        final Boardroom room;

        Participant(int id, String password) throws Exception {
            // The session logs in and joins meeting 1 before the Boardroom is built, since
            // building without joining fails with AuthenticationException.
            room = new BoardroomBuilder(FACTORY).setInteractive(join(login(id, password), 1))
                    .setBoardroomHandler(recorder(BoardroomHandler.class, events))
                    .setPacketHandler(packets::add).build();
        }

        void request(int id) {
            // Video and audio of the given user are requested with no listener, so nothing waits
            // for the answer, and tests poll received instead.
            room.requestVideo(room.getPersonnel(id).getUserInfo(), null);
            room.requestAudio(room.getPersonnel(id).getUserInfo(), null);
        }

        void setSpokesman(int id, boolean spokesman) {
            // The new privilege is built from the user's current one with only the spokesman flag
            // changed.
            room.setPrivilege(room.getPersonnel(id).getUserInfo(),
                    PrivilegeUtil.getEditor(room.getPersonnel(id).getPrivilege()).setSpokesman(spokesman).getPrivilege(), null);
        }

        List<Packet> received(MediaType type) {
            // A fresh list is built on each call, so a size taken earlier stays fixed while
            // packets keep arriving.
            List<Packet> list = new ArrayList<>();
            for (Packet p : packets) if (p.getPacket().getMediaType() == type) list.add(p);
            return list;
        }
    }

    protected void enterRoom(String... refused) throws Exception {
        saveServer();
        start(refused);
        enterStartedRoom();
    }

    /** Logs in on the started device and joins the demo meeting. */
    protected void enterStartedRoom() throws Exception {
        device.type("et_login_username", "1001");
        device.type("et_login_password", "alice123");
        device.tap("bt_login", 0);
        waitFor("Weekly review");
        // Index 0 is the first participate button in the list, which these tests take to be the
        // demo meeting's.
        device.tap("sb_meeting_list_participate", 0);
        waitFor("MeetingRoomActivity");
        device.pass(300);
    }

    protected ViewGroup layout() {
        return (ViewGroup) device.find("dl_meeting_room_preview_container", 0);
    }

    /** The tiles of the room, by title, in layout order; "placeholder" for the no-spokesman image. */
    protected String tiles() {
        List<String> tiles = new ArrayList<>();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < layout().getChildCount(); i++) children.add(layout().getChildAt(i));
        // Children are sorted by OrderComparator, giving layout order rather than child index
        // order.
        OrderComparator.sort(children);
        for (View child : children) {
            if (child.getVisibility() == View.GONE) continue;
            if (child instanceof ImageView) tiles.add("placeholder");
            else tiles.add(String.valueOf(ReflectionHelpers.<Object>callInstanceMethod(child, "getTitle") == null ? "?"
                    : ((android.widget.TextView) ReflectionHelpers.callInstanceMethod(child, "getTitle")).getText()));
        }
        // The result has the List.toString form, for example "[placeholder]" when only the
        // no-spokesman image is visible.
        return tiles.toString();
    }

    protected String waitForTiles(String expected) throws Exception {
        // Up to 50 passes of 100 ms, five seconds; the final assertEquals then reports both
        // strings if they never matched.
        for (int i = 0; i < 50 && !tiles().equals(expected); i++) device.pass(100);
        assertEquals(expected, tiles());
        return expected;
    }

    protected VideoView tile(int userId) {
        for (View view : Device.views(device.current().getWindow().getDecorView())) {
            // A VideoView matches when its Reference value equals the boxed user id.
            if (view instanceof VideoView && Integer.valueOf(userId).equals(((Reference<?>) view).getReference())) return (VideoView) view;
        }
        // If no view in the window matches, the floating child held by LayoutViewInView is
        // returned when it is a VideoView, and otherwise null.
        View floating = LayoutViewInView.getInstance().getChildView();
        return floating instanceof VideoView ? (VideoView) floating : null;
    }

}
