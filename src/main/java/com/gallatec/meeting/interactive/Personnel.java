package com.gallatec.meeting.interactive;

import com.gallatec.meeting.authz.UserInfo;

import java.io.Serializable;

/**
 * A meeting participant. The message handler replaces privilege and status through setter methods
 * on the implementing class, since this interface has none.
 */
public interface Personnel extends Serializable {

    /**
     * Gets user information.
     * @return UserInfo object
     */
    UserInfo getUserInfo();

    /**
     * Gets user privilege.
     * @return Privilege object
     */
    Privilege getPrivilege();

    /**
     * Gets user status.
     * @return UserStatus object
     */
    UserStatus getUserStatus();
}
