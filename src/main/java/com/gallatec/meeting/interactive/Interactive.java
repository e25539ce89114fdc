/*
 * Session contract for one identity before and around joining a meeting: listing meetings,
 * fetching meeting and user details, logging in and out. Every method returns void and reports
 * through an optional listener.
 */
package com.gallatec.meeting.interactive;

import android.support.annotation.Nullable;

import com.gallatec.meeting.EntityResponseListener;
import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.UserInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 交互接口，提供的功能主要是用户登录以及会议信息交换。
 *
 */
public interface Interactive extends Serializable {

    void getMeetingList(@Nullable EntityResponseListener<List<Integer>> listener);

    void getMeetingListAll(@Nullable EntityResponseListener<Map<MeetingInfo, UserInfo>> listener);

    void getMeetingInfo(int meetingId, @Nullable EntityResponseListener<MeetingInfo> listener);

    void getUserInfo(int userId, @Nullable EntityResponseListener<UserInfo> listener);

    /**
     * In InteractiveImpl the Boolean arrives only after a native callback.
     */
    void login(int userId, @Nullable EntityResponseListener<Boolean> listener);

    void logout(@Nullable SingleResponseListener listener);
}
