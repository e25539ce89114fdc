/*
 * Package-private callback contract that native code invokes during a boardroom session;
 * BoardroomImpl passes its MessageHandlerImpl to native _init. Its methods carry only new values
 * and raw ints.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;

import java.io.Serializable;

import org.bramenix.annotation.jni.CalledByNative;

/**
 * Java层与Native层的消息处理类
 *
 */
interface MessageHandler extends Serializable {

    @SuppressWarnings("unused")
    @CalledByNative
    void onUserLogin(@NonNull Personnel personnel);

    /**
     * Only the id is passed, unlike BoardroomHandler.onUserLogout, which also takes the nullable
     * Personnel.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    void onUserLogout(int personnelId);

    @SuppressWarnings("unused")
    @CalledByNative
    void onPrivilegeChanged(int personnelId, @NonNull Privilege privilege);

    @SuppressWarnings("unused")
    @CalledByNative
    void onStatusChanged(int personnelId, @NonNull UserStatus status);

    @SuppressWarnings("unused")
    @CalledByNative
    void onForcedLogout();

    /**
     * mode is a raw int here, whereas BoardroomHandler.onLayoutChanged takes a LayoutMode.
     */
    @SuppressWarnings("unused")
    @CalledByNative
    void onLayoutChanged(int mode, int layout, int detail);

    @SuppressWarnings("unused")
    @CalledByNative
    void onAudioEncode(boolean open);

    @SuppressWarnings("unused")
    @CalledByNative
    void onVideoEncode(boolean open);

}
