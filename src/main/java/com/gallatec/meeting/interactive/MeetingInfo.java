/*
 * Serializable read-only view of one meeting returned by native calls; getMeetingLists reads its
 * chairman id to fetch a UserInfo.
 */
package com.gallatec.meeting.interactive;

import java.io.Serializable;
import java.util.Date;

public interface MeetingInfo extends Serializable {

    int INVALID_CHAIRMAN_ID = 0;

    int getId();

    String getName();

    String getDescription();

    int getChairmanId();

    int getOwnerId();

    Date getStartTime();

    int getMaxPeople();

    Privilege getPrivilege();

    boolean isOpenly();

    boolean isRecordable();
}
