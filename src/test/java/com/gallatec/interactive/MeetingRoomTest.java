/*
 * Tests the meeting room built on RoomTestSupport. It covers media exchange with other
 * participants and the tile grid as participants join, leave and change spokesman. It covers
 * leaving by hang-up, by back or by a room kick from the server, as well as the listener role, the
 * grid's sizing arithmetic, refused camera and microphone permissions, and the floating window.
 * Other users are Participant objects with their own room connection, identified here by user
 * number.
 */
package com.gallatec.interactive;

import android.Manifest;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gallatec.interactive.ui.widget.layout.LayoutViewInView;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;
import com.lv.media.packet.AVVideo;
import com.lv.media.player.encoder.AudioHardEncoder;
import com.lv.media.player.encoder.VideoHardEncoder;
import com.lv.media.player.encoder.VideoSoftEncoder;

import com.lv.media.MediaLayerTest;

import com.gallatec.interactive.ui.activity.MeetingRoomActivity;
import com.gallatec.interactive.ui.widget.DynamicLayout;
import com.gallatec.interactive.ui.widget.layout.FourthHalveLayoutListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingRoomTest extends RoomTestSupport {


    @Test
    public void entersTheRoomAndExchangesVideoAndAudio() throws Exception {
        // A copy-on-write list lets the audio listener add buffers while the test streams over
        // them.
        List<short[]> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            // Each played byte array is read as 16-bit little-endian samples, so a 4-byte buffer
            // yields two samples.
            short[] samples = new short[data.length / 2];
            java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            played.add(samples);
        });
        enterRoom();
        assertEquals("[Alice]", tiles());
        Participant bob = new Participant(1002, "bob123");
        waitForTiles("[Bob, Alice]");
        // Participant 1002 asks for the streams of user 1001; the loop then waits up to 3 s, in
        // 100 ms steps, for at least one video packet and one audio packet.
        bob.request(1001);
        for (int i = 0; i < 30 && (bob.received(MediaType.VIDEO).isEmpty() || bob.received(MediaType.AUDIO).isEmpty()); i++) device.pass(100);
        byte[] video = bob.received(MediaType.VIDEO).get(0).getPacket().getData();
        assertArrayPrefix(new byte[]{0, 0, 0, 1, 0x67, 2, (byte) 0x80, 1, (byte) 0xE0}, video);
        byte[] sound = bob.received(MediaType.AUDIO).get(0).getPacket().getData();
        assertEquals(0xFF, sound[0] & 0xFF);
        Object recorder = ReflectionHelpers.getField(device.current(), "recorder");
        // Reflection reads the activity's recorder to check which encoders it picked when nothing
        // chose otherwise.
        assertTrue("the device's hardware encoders, the default choice", ReflectionHelpers.getField(recorder, "videoEncoder") instanceof VideoHardEncoder
                && ReflectionHelpers.getField(recorder, "audioEncoder") instanceof AudioHardEncoder);
        assertEquals("the preferred of the encoder's colour formats", Integer.valueOf(21), ReflectionHelpers.getField(recorder, "videoHardColorFormat"));

        // Now the reverse direction: a software encoder on the side of participant 1002 sends 12
        // frames of 160×120, each 28800 bytes of the value 90, with an audio packet built from the
        // sample 50 after each frame.
        AVVideo context = MediaLayerTest.video(160, 120, 10);
        VideoSoftEncoder encoder = new VideoSoftEncoder();
        encoder.setAVVideoListener(() -> context);
        encoder.addEncoderListener(packet -> bob.room.sendPacket(context, packet));
        encoder.prepare();
        encoder.start();
        byte[] frame = new byte[160 * 120 * 3 / 2];
        Arrays.fill(frame, (byte) 90);
        for (int i = 0; i < 12; i++) {
            encoder.encode(frame);
            bob.room.sendPacket(MediaLayerTest.audio(), MediaLayerTest.packet(MediaType.AUDIO, FrameType.AUDIO, MediaLayerTest.aac((short) 50)));
            device.pass(60);
        }
        // The test passes once tile 1002 has shown a frame and some played buffer starts with the
        // sample 50.
        for (int i = 0; i < 30 && tile(1002).getFramesShown() == 0; i++) device.pass(100);
        assertTrue(tile(1002).getFramesShown() > 0);
        for (int i = 0; i < 30 && played.stream().noneMatch(s -> s[0] == 50); i++) device.pass(100);
        assertTrue(played.stream().anyMatch(s -> s[0] == 50));
    }

    /**
     * Compares only the first prefix.length bytes; copyOf pads a shorter array with zeros, so a
     * short array fails unless the prefix has zeros there.
     */
    private static void assertArrayPrefix(byte[] prefix, byte[] data) {
        assertEquals(Arrays.toString(prefix), Arrays.toString(Arrays.copyOf(data, prefix.length)));
    }

    @Test
    public void tilesFollowJoinsLeavesAndSpokesmen() throws Exception {
        enterRoom();
        Participant bob = new Participant(1002, "bob123");
        waitForTiles("[Bob, Alice]");
        Participant carol = new Participant(1003, "carol123");
        waitForTiles("[Bob, Alice, Carol]");
        Participant dave = new Participant(1004, "dave123");
        waitForTiles("[Bob, Alice, Carol, Dave]");
        ViewGroup layout = layout();
        // With four tiles, each tile takes half the layout's width.
        assertEquals(layout.getWidth() / 2, layout.getChildAt(0).getWidth());
        // Taking 1004 off as spokesman drops its tile without a logout; after the two logouts only
        // the tile of 1001 remains.
        bob.setSpokesman(1004, false);
        waitForTiles("[Bob, Alice, Carol]");
        carol.room.logout(null);
        bob.room.logout(null);
        waitForTiles("[Alice]");
        // With no spokesman tile left the grid shows a placeholder; making 1004 spokesman again
        // shows only its tile.
        dave.setSpokesman(1001, false);
        waitForTiles("[placeholder]");
        dave.setSpokesman(1004, true);
        waitForTiles("[Dave]");
    }

    @Test
    public void hangUpAndBackAskFirstThenLeaveTheRoom() throws Exception {
        enterRoom();
        device.tap("tv_meeting_room_options_hangup", 0);
        assertTrue(device.show().contains("Leave the meeting?"));
        device.dialog("cancel");
        assertTrue(device.show().startsWith("activity: MeetingRoomActivity"));
        // The camera is read by reflection from the CameraView inside the tile layout before
        // leaving, so that its release can be checked once the room closes.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(device.find("dl_meeting_room_preview_container", 0) == null ? null
                : Device.views(layout()).stream().filter(v -> v instanceof org.bramenix.design.cameraview.CameraView).findFirst().get(), "mImpl"), "mCamera");

        synchronized (server) {
            // The server answers nothing while the test holds it, so the logout is still running.
            device.current().onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs what the click posted; the second back comes while the
            // first logout is still waiting and must bring the please-wait toast.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            device.current().onBackPressed();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String screen = device.show();
            assertTrue(screen, screen.contains("toast: Leaving the meeting, please wait"));
        }
        waitFor("activity: MeetingListActivity");
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void roomKickClosesTheRoom() throws Exception {
        enterRoom();
        // The server answers ok 1 to the room kick, and the device then returns to the list.
        assertEquals("ok 1", server.admin("roomkick 1001"));
        waitFor("activity: MeetingListActivity");
        // Started without a meeting's intent, the room activity is finishing as soon as setup
        // ends.
        assertTrue("a room opened without its meeting closes", Robolectric.buildActivity(MeetingRoomActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aListenerDoesNotEncodeItsCamera() throws Exception {
        logIn(1001, "alice123");
        waitFor("Training");
        // Row 1 is expected to be joined as a listener, so the recorder's video encoder stays
        // disabled.
        device.tap("sb_meeting_list_participate", 1);
        waitFor("MeetingRoomActivity");
        Object recorder = ReflectionHelpers.getField(device.current(), "recorder");
        assertFalse(((AtomicBoolean) ReflectionHelpers.getField(recorder, "videoEncoderEnabled")).get());
    }

    @Test
    public void theGridSizesAndPlacesTilesInsideItsPadding() {
        DynamicLayout grid = new DynamicLayout(RuntimeEnvironment.getApplication());
        grid.setDynamicListener(new FourthHalveLayoutListener());
        // Padding of 10 at left and right and 20 at top and bottom leaves 200×200 inside the
        // 220×240 grid.
        grid.setPadding(10, 20, 10, 20);
        grid.addView(new View(RuntimeEnvironment.getApplication()));
        int width = View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY);
        grid.measure(width, height);
        grid.layout(0, 0, 220, 240);
        View first = grid.getChildAt(0);
        // A single tile takes the whole inner area and sits at the top-left corner of the padding.
        assertEquals("one tile fills the grid", "10,20 200x200", first.getLeft() + "," + first.getTop() + " " + first.getMeasuredWidth() + "x" + first.getMeasuredHeight());
        for (int i = 0; i < 3; i++) grid.addView(new View(RuntimeEnvironment.getApplication()));
        grid.measure(width, height);
        grid.layout(0, 0, 220, 240);
        View last = grid.getChildAt(3);
        // With four tiles each is half as wide and high: 100×100, with the fourth at 10+100,
        // 20+100 = 110,120.
        assertEquals("10,20 110,120 100x100", first.getLeft() + "," + first.getTop() + " " + last.getLeft() + "," + last.getTop() + " " + last.getWidth() + "x" + last.getHeight());
    }

    @Test
    public void refusedCameraAndMicrophoneAreToldAndSendNothing() throws Exception {
        enterRoom(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The camera refusal is shown on entry, and the microphone refusal only once a participant
        // requests the streams.
        assertTrue(device.show().contains("toast: The camera permission is not granted"));
        Participant bob = new Participant(1002, "bob123");
        bob.request(1001);
        waitFor("toast: The microphone permission is not granted");
        device.pass(500);
        // Half a second later participant 1002 must still have received no packets.
        assertTrue(bob.packets.isEmpty());
    }

    @Test
    public void floatingWindowFollowsTheRoom() throws Exception {
        enterRoom();
        Participant bob = new Participant(1002, "bob123");
        new Participant(1003, "carol123");
        waitForTiles("[Bob, Alice, Carol]");
        bob.setSpokesman(1001, false);
        waitForTiles("[Bob]");
        // After the tile of 1001 leaves the grid, the floating window must hold a view that is
        // narrower than the room layout.
        View floating = LayoutViewInView.getInstance().getChildView();
        assertNotNull(floating);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floating.getLayoutParams();
        assertTrue("window width " + params.width, params.width > 0 && params.width < layout().getWidth());
        // Home detaches the window's view, and reopening attaches it again.
        device.home();
        assertFalse(floating.isAttachedToWindow());
        device.reopen();
        assertTrue(floating.isAttachedToWindow());
        device.recreate();
        device.back();
        device.dialog("ok");
        waitFor("activity: MeetingListActivity");
        // Leaving the room through back and the dialog's ok empties the floating window.
        assertNull(LayoutViewInView.getInstance().getChildView());
    }
}
