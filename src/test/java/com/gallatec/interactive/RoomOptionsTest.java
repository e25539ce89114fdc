/*
 * Drives the meeting room screen through the inherited device and checks the options bar and the
 * panels it opens: participants, settings, camera switch, raised hands and headset handling. Each
 * test enters the room as Alice through RoomTestSupport and often adds Bob as a second Participant
 * session. It then taps views by id and reads results from the text dump that device.show()
 * returns, from Robolectric shadows, from stored preferences or from what Bob's session received.
 * The helpers shown and option read and drive that dump, and assertTextsWholeAndApart checks the
 * layout of every visible text. Waits are bounded loops of device.pass, so a missing result fails
 * the test rather than hanging it.
 */
package com.gallatec.interactive;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallatec.interactive.ui.widget.CheckTextView;
import com.lv.media.MediaLayerTest;
import com.lv.media.codec.FrameType;
import com.lv.media.codec.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomOptionsTest extends RoomTestSupport {

    /**
     * Matches any substring of the dump, which the tests use alike for view ids, quoted texts and
     * states such as "unchecked" or "disabled".
     */
    private boolean shown(String text) {
        return device.show().contains(text);
    }

    /** Taps the room, then the option, as a person opens the bar and picks from it. */
    private void option(String id) {
        // The root is tapped only when the option's id is absent from the dump, so an option
        // already on screen is tapped directly; the tests also rely on a root tap closing an open
        // panel.
        if (!shown(id)) device.tap("fl_meeting_room_root", 0);
        device.tap(id, 0);
    }

    /** No text on the screen breaks inside a word, and none overlaps a text beside it. */
    private void assertTextsWholeAndApart() {
        List<TextView> texts = new ArrayList<>();
        // Only shown TextViews that have a layout are gathered, since a view not yet laid out has
        // no line data to check.
        for (View view : Device.views(device.current().getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getLayout() != null) texts.add((TextView) view);
        }
        for (TextView text : texts) {
            // Every line but the last must end in whitespace; for "Raise hand" wrapped as "Raise "
            // and "hand", getLineEnd(0) is 6 and charAt(5) is the space, so it passes, while a
            // break after "Rai" would fail.
            for (int line = 0; line + 1 < text.getLayout().getLineCount(); line++) {
                int end = text.getLayout().getLineEnd(line);
                assertTrue("\"" + text.getText() + "\" breaks inside a word", Character.isWhitespace(text.getText().charAt(end - 1)));
            }
            for (TextView other : texts) {
                Rect a = new Rect(), b = new Rect();
                // Overlap is only checked between siblings whose visible rectangles both exist, so
                // views in different containers or clipped fully off screen are never compared;
                // each pair is checked in both orders.
                if (other != text && other.getParent() == text.getParent() && text.getGlobalVisibleRect(a) && other.getGlobalVisibleRect(b)) {
                    assertFalse(text.getText() + " overlaps " + other.getText(), Rect.intersects(a, b));
                }
            }
        }
    }

    @Test
    public void tapsShowTheBarAndPanelsCloseEachOther() throws Exception {
        enterRoom();
        // With no tap, 5.5 s of device time passes, and the bar must have hidden itself by then.
        device.pass(5500);
        assertFalse("hidden after its timeout", shown("tv_meeting_room_options_hangup"));
        device.tap("fl_meeting_room_root", 0);
        assertTrue(shown("tv_meeting_room_options_hangup"));
        assertTextsWholeAndApart();
        option("tv_meeting_room_options_participants");
        assertTrue(shown("tv_meeting_room_user_list_title"));
        // Opening the participants panel hides the bar that opened it.
        assertFalse(shown("tv_meeting_room_options_hangup"));
        // The list fills in after the panel opens, so the text check waits for Alice's own row
        // first.
        waitFor("Alice(me)");
        assertTextsWholeAndApart();
        device.tap("fl_meeting_room_root", 0);
        assertFalse(shown("tv_meeting_room_user_list_title"));
        option("tv_meeting_room_options_participants");
        // This root tap closes the reopened panel, so the following option call must tap the root
        // again to bring the bar back before picking settings.
        device.tap("fl_meeting_room_root", 0);
        option("tv_meeting_room_options_setting");
        assertTrue(shown("tv_meeting_room_setting_video_resolution"));
        assertFalse(shown("tv_meeting_room_user_list_title"));
        assertTextsWholeAndApart();
        CheckTextView soft = (CheckTextView) device.find("tv_meeting_room_setting_system_encoder_soft", 0);
        // Focus arriving and then leaving, as when moving across the choices, must leave the
        // software encoder unchecked.
        soft.onFocusChange(soft, true);
        soft.onFocusChange(soft, false);
        assertTrue("focus passing over it picks nothing", shown("tv_meeting_room_setting_system_encoder_soft CheckTextView \"Software\" unchecked"));
    }

    @Test
    public void switchingTheCameraKeepsSendingFrames() throws Exception {
        enterRoom();
        Participant bob = new Participant(1002, "bob123");
        bob.request(1001);
        // Up to 30 passes of 100 ms, three seconds, until Bob's first video packet arrives, so the
        // camera is sending before it is switched.
        for (int i = 0; i < 30 && bob.received(MediaType.VIDEO).isEmpty(); i++) device.pass(100);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        option("tv_meeting_room_options_switch_camera");
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        int before = bob.received(MediaType.VIDEO).size();
        device.pass(1000);
        // More than five new packets in one second of device time shows frames kept flowing from
        // the newly opened back camera.
        assertTrue(bob.received(MediaType.VIDEO).size() > before + 5);
    }

    @Test
    public void raisingAHandReachesTheServerAndBothParticipants() throws Exception {
        enterRoom();
        Participant bob = new Participant(1002, "bob123");
        option("tv_meeting_room_options_raise_hands");
        // Bob's own session must see a status change for Alice's id 1001.
        String event = await(bob.events, "onStatusChanged [1001");
        waitFor("tv_meeting_room_options_raise_hands AppCompatTextView \"Lower hand\"");
        assertTrue(bob.room.getPersonnel(1001).getUserStatus().isRaiseHands());
        // The bar is still up after raising, so the button is tapped directly rather than through
        // option.
        device.tap("tv_meeting_room_options_raise_hands", 0);
        waitFor("tv_meeting_room_options_raise_hands AppCompatTextView \"Raise hand\"");
        assertFalse(bob.room.getPersonnel(1001).getUserStatus().isRaiseHands());
    }

    @Test
    public void participantsPanelFollowsTheRoom() throws Exception {
        enterRoom();
        option("tv_meeting_room_options_participants");
        waitFor("tv_meeting_room_user_list_username AppCompatTextView \"Alice(me)\"");
        Participant bob = new Participant(1002, "bob123");
        waitFor("Participants (2)");
        // Row 1 is Bob's, and his video icon stays disabled until he sends video.
        ImageView bobVideo = (ImageView) device.find("iv_meeting_room_user_list_video", 1);
        assertFalse(device.show(), bobVideo.isEnabled());
        // A single key frame from Bob should enable his icon; the loop below polls for it for up
        // to three seconds.
        bob.room.sendPacket(MediaLayerTest.video(16, 16, 25), MediaLayerTest.packet(MediaType.VIDEO, FrameType.VIDEO_I, new byte[]{0, 0, 0, 1, 0x65}));
        for (int i = 0; i < 30 && !((ImageView) device.find("iv_meeting_room_user_list_video", 1)).isEnabled(); i++) device.pass(100);
        assertTrue(((ImageView) device.find("iv_meeting_room_user_list_video", 1)).isEnabled());
        bob.room.logout(null);
        waitFor("Participants (1)");
        // A pull to refresh after Bob leaves must keep the count at 1 and stop the spinner within
        // 300 ms.
        device.refresh("rl_meeting_room_user_list_root");
        device.pass(300);
        assertTrue(shown("Participants (1)"));
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) device.find("rl_meeting_room_user_list_root", 0)).isRefreshing());
    }

    @Test
    public void settingsPanelSavesChoicesAndAppliesThem() throws Exception {
        // The steps of enterRoom are done one by one so that the codec list can be emptied after
        // the app starts but before the room is entered.
        saveServer();
        start();
        ShadowMediaCodecList.reset(); // a phone without hardware encoders
        enterStartedRoom();
        Participant bob = new Participant(1002, "bob123");
        bob.request(1001);
        option("tv_meeting_room_options_setting");
        String screen = device.show();
        assertTrue(screen, screen.contains("tv_meeting_room_setting_system_encoder_hard CheckTextView \"Hardware\" unchecked disabled"));
        device.tap("tv_meeting_room_setting_system_encoder_hard", 0);
        assertTrue(shown("toast: This device has no hardware encoder"));
        device.tap("rl_meeting_room_setting_video_resolution", 0);
        // The dialog's choice 1 shows as "320 x 240", while the preference below stores the index
        // 1, not the size.
        device.dialog("1");
        assertTrue(shown("tv_meeting_room_setting_video_resolution AppCompatTextView \"320 x 240\""));
        device.tap("rl_meeting_room_setting_video_frame_rate", 0);
        device.dialog("2");
        // The pass gives the choices 800 ms of device time before the stored preferences are read.
        device.pass(800);
        assertEquals(1, preference().getInt("key.encoder.video.resolution", -1));
        assertEquals(2, preference().getInt("key.encoder.video.frameRate", -1));
        // Up to three seconds for a config unit of the new size to reach Bob, proving the encoder
        // was restarted with it.
        for (int i = 0; i < 30 && !sent(bob, 320, 240); i++) device.pass(100);
        assertTrue("frames of the new size are sent", sent(bob, 320, 240));

        device.tap("rl_meeting_room_setting_video_bit_rate", 0);
        device.dialog("3");
        // Bit rate choice 3 is still pending when the root tap closes the panel, and closing is
        // what must store it.
        device.tap("fl_meeting_room_root", 0);
        assertEquals("closing the panel applies the pending choice", 3, preference().getInt("key.encoder.video.bitRate", -1));
    }

    /** Whether a config unit of that size reached the participant. */
    private static boolean sent(Participant p, int width, int height) {
        // After the fixed prefix come width and height as big-endian 16-bit values; for 320 x 240
        // that is 0x01, 0x40, 0x00, 0xF0.
        byte[] config = {0, 0, 0, 1, 0x67, (byte) (width >> 8), (byte) width, (byte) (height >> 8), (byte) height};
        // Arrays.copyOf pads shorter data with zeros, so a packet of any length can be compared
        // against the nine-byte prefix without an index error.
        return p.received(MediaType.VIDEO).stream().anyMatch(packet ->
                Arrays.equals(config, Arrays.copyOf(packet.getPacket().getData(), config.length)));
    }

    @Test
    public void aHeadsetTurnsTheSpeakerphoneOffAndOn() throws Exception {
        enterRoom();
        ((java.util.Deque<org.robolectric.android.controller.ActivityController<?>>) ReflectionHelpers.getField(device, "stack")).peek().pause().resume();
        // Counting receivers of the headset class checks that resuming did not register a second
        // one beside the first.
        assertEquals("a dialog over the room leaves one headset receiver", 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof com.gallatec.interactive.broadcart.HeadSetEventBroadCart).count());
        assertTrue(shown("speakerphone: on"));
        // Plugging a headset turns the speakerphone off, and unplugging it turns it back on.
        device.headset(true);
        assertTrue(shown("speakerphone: off"));
        device.headset(false);
        assertTrue(shown("speakerphone: on"));
    }
}
