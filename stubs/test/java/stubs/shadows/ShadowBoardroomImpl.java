/*
 * Stand-in for the native methods of BoardroomImpl (library meetingclient): the meeting room of
 * the meeting its Interactive joined, through that user's MeetingClient. Events come back through
 * the MessageHandler and PacketReceiver handed to _init.
 */
package stubs.shadows;

import com.gallatec.meeting.authz.AuthenticationException;
import com.gallatec.meeting.interactive.Interactive;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Implements(className = "com.gallatec.meeting.interactive.BoardroomImpl", isInAndroidSdk = false)
public class ShadowBoardroomImpl {

    @RealObject
    private Object real;

    private MeetingClient client() {
        return ShadowUserImpl.client(real);
    }

    @Implementation
    protected Map<Integer, Personnel> _init(Interactive interactive,
                                            @ClassName("com.gallatec.meeting.interactive.MessageHandler") Object msgHandler,
                                            @ClassName("com.gallatec.meeting.interactive.PacketReceiver") Object receiver,
                                            @ClassName("com.gallatec.meeting.interactive.VideoAdjustHandler") Object adjustHandler)
            throws IOException {
        long handle = ReflectionHelpers.<Long>getField(interactive, "nativeContext");
        ReflectionHelpers.setField(real, "nativeContext", handle);
        MeetingClient client = client();
        String[] f = client.meetingId == 0 ? null : client.request("ROOM");
        if (f == null || !f[1].equals("OK")) {
            throw new AuthenticationException("No meeting joined");
        }
        client.requestedAudio.clear();
        client.requestedVideo.clear();
        client.messageHandler = msgHandler;
        client.packetReceiver = receiver;
        Map<Integer, Personnel> map = new HashMap<>();
        for (int k = 2; k + 4 < f.length; k += 5) {
            Personnel personnel = MeetingClient.personnel(f, k);
            map.put(personnel.getUserInfo().getId(), personnel);
        }
        return map;
    }

    @Implementation
    protected boolean _isLoginUser(int personnelId) {
        return client().userId == personnelId;
    }

    @Implementation
    protected boolean _isRequestedAudio(int personnelId) {
        return client().requestedAudio.contains(personnelId);
    }

    @Implementation
    protected boolean _isRequestedVideo(int personnelId) {
        return client().requestedVideo.contains(personnelId);
    }

    @Implementation
    protected boolean _requestAudio(int personnelId) {
        return subscribe("REQAUDIO", client().requestedAudio, personnelId, true);
    }

    @Implementation
    protected boolean _closeAudio(int personnelId) {
        return subscribe("CLOSEAUDIO", client().requestedAudio, personnelId, false);
    }

    @Implementation
    protected boolean _requestVideo(int personnelId) {
        return subscribe("REQVIDEO", client().requestedVideo, personnelId, true);
    }

    @Implementation
    protected boolean _closeVideo(int personnelId) {
        return subscribe("CLOSEVIDEO", client().requestedVideo, personnelId, false);
    }

    private boolean subscribe(String command, Set<Integer> requested, int personnelId, boolean add) {
        if (!client().ok(command, String.valueOf(personnelId))) {
            return false;
        }
        if (add) {
            requested.add(personnelId);
        } else {
            requested.remove(personnelId);
        }
        return true;
    }

    @Implementation
    protected boolean _setPrivilege(int personnelId, Privilege p) {
        return client().ok("PRIV", String.valueOf(personnelId), MeetingClient.flags(p.isOwner(), p.isAdmin(),
                p.isSpokesman(), p.isSwitcher(), p.isVideoRequestEnable(), p.isAudioRequestEnable(),
                p.isDataRequestEnable(), p.isVideoResponseEnable(), p.isAudioResponseEnable(),
                p.isDataResponseEnable(), p.isHandUpEnable(), p.isHidden(), p.isOpenMediaForced(),
                p.isAutoAnswer(), p.isAudioSpokesman(), p.isVideoSpokesman(), p.isInvited(), p.isRecordEnable()));
    }

    @Implementation
    protected boolean _setUserStatus(int personnelId, UserStatus s) {
        return client().ok("STATUS", String.valueOf(personnelId), MeetingClient.flags(s.isHasVideo(),
                s.isHasAudio(), s.isHasAppShared(), s.isOpenVideo(), s.isRaiseHands(), s.isHasPlatform(),
                s.isVideoDisabled(), s.isAudioDisabled()));
    }

    @Implementation
    protected boolean _raiseHands(boolean upOrDown) {
        return client().ok("HAND", upOrDown ? "1" : "0");
    }

    @Implementation
    protected boolean _sendAudioPacket(int audioCodec, int sampleRate, int sampleBits, int bitRate,
                                       int channels, long duration, int streamIndex, int mediaType,
                                       int frameType, int pts, byte[] data, int size) {
        return send("AUDIO", audioCodec, sampleRate, sampleBits, bitRate, channels, duration,
                streamIndex, mediaType, frameType, pts, data, size);
    }

    @Implementation
    protected boolean _sendVideoPacket(int videoCodec, int width, int height, int frameRate,
                                       int bitrate, long duration, int streamIndex, int mediaType,
                                       int frameType, int pts, byte[] data, int size) {
        return send("VIDEO", videoCodec, width, height, frameRate, bitrate, duration,
                streamIndex, mediaType, frameType, pts, data, size);
    }

    private boolean send(String kind, int codec, int a, int b, int c, int d, long duration, int index,
                         int type, int frame, int pts, byte[] data, int size) {
        MeetingClient client = client();
        if (client.meetingId == 0 || data == null) {
            return false;
        }
        byte[] bytes = size < data.length ? java.util.Arrays.copyOf(data, size) : data;
        client.send(kind, String.valueOf(codec), String.valueOf(a), String.valueOf(b), String.valueOf(c),
                String.valueOf(d), String.valueOf(duration), String.valueOf(index), String.valueOf(type),
                String.valueOf(frame), String.valueOf(pts), Base64.getEncoder().encodeToString(bytes));
        return true;
    }

    @Implementation
    protected boolean _logout() {
        MeetingClient client = client();
        int meetingId = client.meetingId;
        boolean ok = client.ok("LEAVE");
        client.meetingId = 0;
        client.messageHandler = null;
        client.packetReceiver = null;
        ShadowLoggingAdapter.log(3, "meetingclient", "left meeting " + meetingId);
        return ok;
    }
}
