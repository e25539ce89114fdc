/*
 * Mutable pair a meeting-list row is built from: a MeetingInfo and a UserInfo, set separately and
 * each null until its setter is called.
 */
package com.gallatec.interactive.ui.adapter.meetings;

import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.MeetingInfo;

/**
 * One row of the meeting list: the meeting and its chairman.
 */
public class MeetingBundle {

    private MeetingInfo meetingInfo;
    private UserInfo userInfo;

    public MeetingInfo getMeetingInfo() {
        return meetingInfo;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        this.meetingInfo = meetingInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
