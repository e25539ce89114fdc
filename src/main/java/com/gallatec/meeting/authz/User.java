/*
 * A login session whose login, logout and getUserInfo finish asynchronously through optional
 * listeners, while isLogin answers directly; forced logouts are announced by broadcasting
 * ACTION_FORCED_LOGOUT.
 */
package com.gallatec.meeting.authz;

import android.support.annotation.Nullable;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.SingleResponseListener;

import java.io.Serializable;

public interface User extends Serializable {

    String ACTION_FORCED_LOGOUT = "action.user.logout.forced";

    void login(int username, String password, @Nullable EntityResponseListener<Boolean> listener);

    void logout(@Nullable SingleResponseListener listener);

    boolean isLogin();

    void getUserInfo(@Nullable EntityResponseListener<UserInfo> listener);
}
