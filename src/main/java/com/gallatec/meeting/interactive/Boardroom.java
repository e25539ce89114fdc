/*
 * Contract for one joined meeting room: querying members, switching a member's audio or video,
 * changing privilege or status, raising hands, pushing encoded media packets and leaving. Members
 * are stored by integer personnel id, while the action methods take a UserInfo. Actions report
 * through an optional listener and return nothing; the is* checks and member lookups answer
 * directly.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.UserInfo;
import com.lv.media.packet.AVContext;
import com.lv.media.packet.AVPacket;

import java.io.Serializable;
import java.util.Map;

import org.bramenix.annotation.ExpensiveOpts;

/**
 * 会议室接口，提供的功能主要是与会议成员、音视频数据交互。
 *
 */
public interface Boardroom extends Serializable {

    @NonNull
    Map<Integer, Personnel> getPersonnelMap();

    boolean isLoginUser(@NonNull UserInfo userInfo);

    boolean isRequestedAudio(@NonNull UserInfo userInfo);

    boolean isRequestedVideo(@NonNull UserInfo userInfo);

    @Nullable
    Personnel getPersonnel(int personnelId);

    void requestAudio(@NonNull UserInfo userInfo, @Nullable EntityResponseListener<Boolean> listener);

    void closeAudio(@NonNull UserInfo userInfo, @Nullable EntityResponseListener<Boolean> listener);

    void requestVideo(@NonNull UserInfo userInfo, @Nullable EntityResponseListener<Boolean> listener);

    void closeVideo(@NonNull UserInfo userInfo, @Nullable EntityResponseListener<Boolean> listener);

    void setPrivilege(@NonNull UserInfo userInfo, @NonNull Privilege privilege, @Nullable SingleResponseListener listener);

    void setUserStatus(@NonNull UserInfo userInfo, @NonNull UserStatus status, @Nullable SingleResponseListener listener);

    void raiseHands(boolean enabled, @Nullable SingleResponseListener listener);

    /**
     * Unlike the other actions it takes no listener and returns nothing, so a caller learns
     * neither result nor error.
     */
    @ExpensiveOpts
    void sendPacket(@NonNull AVContext context, @NonNull AVPacket packet);

    void logout(@Nullable SingleResponseListener listener);
}
