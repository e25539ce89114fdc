/*
 * Application-side listener for boardroom events: members joining and leaving, status and
 * privilege changes with the previous value where known, forced logout, layout changes and the
 * open flag for audio and video encoding.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public interface BoardroomHandler extends Serializable {

    void onUserLogin(@NonNull Personnel personnel);

    void onUserLogout(int personnelId, @Nullable Personnel personnel);

    void onStatusChanged(int personnelId, @Nullable UserStatus oldStatus, @NonNull UserStatus newStatus);

    void onPrivilegeChanged(int personnelId, @Nullable Privilege oldPrivilege, @NonNull Privilege newPrivilege);

    void onForcedLogout();

    void onLayoutChanged(@NonNull LayoutMode mode, int layout, int detail);

    void onAudioEncode(boolean open);

    void onVideoEncode(boolean open);
}
