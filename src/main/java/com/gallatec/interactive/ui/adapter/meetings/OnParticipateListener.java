/*
 * Receives the meeting whose participate button was clicked, which is null if that row was never
 * bound.
 */
package com.gallatec.interactive.ui.adapter.meetings;

import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.MeetingInfo;

public interface OnParticipateListener {
    void onParticipate(@Nullable MeetingInfo meetingInfo);
}
