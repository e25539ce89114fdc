/*
 * Gives empty bodies for eight observer callbacks, so a subclass writes only the events it reacts
 * to, and later callbacks are ignored unless overridden.
 */
package com.gallatec.interactive.lifecycle.room;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.LayoutMode;
import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.UserStatus;

/**
 * A BoardroomObserver that ignores every event; subclasses override those they handle.
 */
public abstract class AbstractBoardroomObserver implements BoardroomObserver {

    @Override
    public void onUserLogin(@NonNull Personnel personnel) {
    }

    /**
     * Personnel is nullable, so an override may have only the id.
     */
    @Override
    public void onUserLogout(int personnelId, @Nullable Personnel personnel) {
    }

    /**
     * oldStatus can be null while newStatus cannot, so an override must check the old value before
     * using it.
     */
    @Override
    public void onStatusChanged(int personnelId, @Nullable UserStatus oldStatus, @NonNull UserStatus newStatus) {
    }

    /**
     * As with status, oldPrivilege may be null and newPrivilege may not.
     */
    @Override
    public void onPrivilegeChanged(int personnelId, @Nullable Privilege oldPrivilege, @NonNull Privilege newPrivilege) {
    }

    @Override
    public void onForcedLogout() {
    }

    @Override
    public void onLayoutChanged(@NonNull LayoutMode mode, int layout, int detail) {
    }

    @Override
    public void onAudioEncode(boolean open) {
    }

    @Override
    public void onVideoEncode(boolean open) {
    }
}
