/*
 * Read-only view of a user's id, numeric username, display name and sex.
 */
package com.gallatec.meeting.authz;

import java.io.Serializable;

public interface UserInfo extends Serializable {
    int getId();

    int getUsername();

    String getName();

    Sex getSex();
}
