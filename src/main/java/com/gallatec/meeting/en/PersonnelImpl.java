/*
 * Plain holder that pairs a participant's user info, privilege and status. Native code fills it
 * through the annotated setters, and readers use the Personnel getters, which return null until
 * the matching setter has run.
 */
package com.gallatec.meeting.en;

import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

import org.bramenix.annotation.jni.CalledByNative;

public class PersonnelImpl implements Personnel {
    public static UserInfo selfInfo = null;
    private UserInfo userInfo;
    private Privilege privilege;
    private UserStatus userStatus;

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @CalledByNative
    public void setUserInfo(UserInfo userInfo) {
        // Keeps the reference as given, so later changes to that object show through getUserInfo.
        this.userInfo = userInfo;
    }

    @Override
    public Privilege getPrivilege() {
        return privilege;
    }

    @CalledByNative
    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }

    @Override
    public UserStatus getUserStatus() {
        return userStatus;
    }

    @CalledByNative
    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }
}
