/*
 * Stand-in for the native methods of InteractiveImpl (library meetingclient): meetings, the
 * joining of one and the user's logout, through the MeetingClient of the user it was built on.
 */
package stubs.shadows;

import com.gallatec.meeting.authz.User;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.MeetingInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.gallatec.meeting.interactive.InteractiveImpl", isInAndroidSdk = false)
public class ShadowInteractiveImpl {

    private static final int WAIT_MILLIS = 2000;

    @RealObject
    private Object real;

    @Implementation
    protected void _init(User user) {
        ReflectionHelpers.setField(real, "nativeContext", ReflectionHelpers.<Long>getField(user, "nativeContext"));
    }

    @Implementation
    protected void _setEchoIntervalMillis(long interval) {
    }

    @Implementation
    protected List<Integer> _getMeetingList() throws IOException {
        String[] f = ShadowUserImpl.client(real).request("MEETINGS");
        if (!f[1].equals("OK")) {
            throw new IOException("meeting list refused: " + f[2]);
        }
        List<Integer> ids = new ArrayList<>();
        for (int k = 2; k < f.length; k++) {
            ids.add(Integer.parseInt(f[k]));
        }
        return ids;
    }

    /** Each meeting with its chairman's UserInfo (null when the chairman id is invalid). */
    @Implementation
    protected Map<MeetingInfo, UserInfo> _getMeetingListAll() throws IOException {
        Map<MeetingInfo, UserInfo> map = new HashMap<>();
        for (int id : _getMeetingList()) {
            MeetingInfo info = _getMeetingInfo(id);
            if (info != null) {
                map.put(info, info.getChairmanId() == MeetingInfo.INVALID_CHAIRMAN_ID ? null : _getUserInfo(info.getChairmanId()));
            }
        }
        return map;
    }

    @Implementation
    protected MeetingInfo _getMeetingInfo(int meetingId) throws IOException {
        String[] f = ShadowUserImpl.client(real).request("MEETINGINFO", String.valueOf(meetingId));
        if (!f[1].equals("OK")) {
            return null;
        }
        Object info = MeetingClient.newEntity("MeetingInfoImpl");
        set(info, "setId", int.class, Integer.parseInt(f[2]));
        set(info, "setName", String.class, f[3]);
        set(info, "setDescription", String.class, f[4]);
        set(info, "setChairmanId", int.class, Integer.parseInt(f[5]));
        set(info, "setOwnerId", int.class, Integer.parseInt(f[6]));
        set(info, "setStartTime", long.class, Long.parseLong(f[7]));
        set(info, "setMaxPeople", int.class, Integer.parseInt(f[8]));
        set(info, "setOpenly", boolean.class, f[9].equals("1"));
        set(info, "setRecordable", boolean.class, f[10].equals("1"));
        set(info, "setPrivilege", com.gallatec.meeting.interactive.Privilege.class, MeetingClient.privilege(f[11]));
        return (MeetingInfo) info;
    }

    private static void set(Object target, String setter, Class<?> type, Object value) {
        MeetingClient.invoke(target, setter, new Class<?>[]{type}, value);
    }

    @Implementation
    protected UserInfo _getUserInfo(int userId) throws IOException {
        String[] f = ShadowUserImpl.client(real).request("USERINFO", String.valueOf(userId));
        return f[1].equals("OK") ? (UserInfo) MeetingClient.userInfo(Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4])) : null;
    }

    /**
     * -1 at once when the server refuses; else 0, and onLogin(meetingId, true) follows from the
     * client's thread once the caller has registered its listener.
     */
    @Implementation
    protected int _login(final int meetingId) throws IOException {
        final MeetingClient client = ShadowUserImpl.client(real);
        String[] f = client.request("JOIN", String.valueOf(meetingId));
        if (!f[1].equals("OK")) {
            ShadowLoggingAdapter.log(5, "meetingclient", "joining meeting " + meetingId + " refused: " + f[2]);
            return -1;
        }
        client.meetingId = meetingId;
        ShadowLoggingAdapter.log(3, "meetingclient", "joined meeting " + meetingId);
        final Object interactive = real;
        client.post(() -> {
            Map<?, ?> mapping = ReflectionHelpers.getField(interactive, "mapping");
            long end = System.currentTimeMillis() + WAIT_MILLIS;
            while (!mapping.containsKey(meetingId) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
            MeetingClient.invoke(interactive, "onLogin", new Class<?>[]{int.class, boolean.class}, meetingId, true);
        });
        return 0;
    }

    /** Interactive is the user's login to the meeting system: its logout ends that login. */
    @Implementation
    protected int _logout() {
        MeetingClient client = ShadowUserImpl.client(real);
        if (client.meetingId != 0) {
            ShadowLoggingAdapter.log(3, "meetingclient", "left meeting " + client.meetingId);
        }
        return client.logout() ? 0 : -1;
    }
}
