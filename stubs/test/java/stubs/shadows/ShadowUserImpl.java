/*
 * Stand-in for the native methods of UserImpl (library meetingclient): a Robolectric shadow that
 * keeps the session in a MeetingClient found by the object's nativeContext handle.
 */
package stubs.shadows;

import com.gallatec.meeting.authz.UserInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@Implements(className = "com.gallatec.meeting.authz.UserImpl", isInAndroidSdk = false)
public class ShadowUserImpl {

    @RealObject
    private Object real;

    static MeetingClient client(Object real) {
        return MeetingClient.get(ReflectionHelpers.<Long>getField(real, "nativeContext"));
    }

    @Implementation
    protected void _init(@ClassName("com.gallatec.meeting.authz.CredentialsHandler") Object handler) {
        ReflectionHelpers.setField(real, "nativeContext", MeetingClient.create(handler).handle);
    }

    @Implementation
    protected void setAddress(String address) {
        client(real).address = address;
    }

    @Implementation
    protected void setPort(int port) {
        client(real).port = port;
    }

    /** 0: logged in; 1: unknown user; 2: wrong password; -1: no server there. */
    @Implementation
    protected int _login(int username, String password) {
        MeetingClient client = client(real);
        try {
            String[] answer = client.request("LOGIN", String.valueOf(username), password);
            client.login = answer[1].equals("OK");
            if (!client.login) {
                return Integer.parseInt(answer[2]);
            }
            client.userId = username;
            ShadowLoggingAdapter.log(3, "meetingclient", "user " + username + " logged in");
            return 0;
        } catch (IOException e) {
            ShadowLoggingAdapter.log(5, "meetingclient", "cannot connect: " + e.getMessage());
            return -1;
        }
    }

    @Implementation
    protected int _logout() {
        return client(real).logout() ? 0 : -1;
    }

    @Implementation
    protected boolean isLogin() {
        return client(real).login;
    }

    @Implementation
    protected UserInfo _getUserInfo() throws IOException {
        MeetingClient client = client(real);
        if (!client.login) {
            return null;
        }
        String[] f = client.request("USERINFO", String.valueOf(client.userId));
        return f[1].equals("OK") ? (UserInfo) MeetingClient.userInfo(Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4])) : null;
    }

    @Implementation
    protected void _release() {
        client(real).close();
    }
}
