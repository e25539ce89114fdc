package com.gallatec.interactive.lifecycle.room;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.SingleResponseListener;
import com.gallatec.meeting.authz.UserInfo;
import com.gallatec.meeting.interactive.Personnel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 会客室事务主导者
 */
public interface BoardroomSubject extends Serializable {

    /**
     * 连接主要观察者
     *
     * @param boardroomObserver 主要 {@link BoardroomObserver}
     */
    void attachBoardroomObserver(@Nullable BoardroomObserver boardroomObserver);

    /**
     * 连接扩展观察者
     *
     * @param boardroomObservers {@link List} Boardroom Observers
     */
    void attachBoardroomObserver(@Nullable List<BoardroomObserver> boardroomObservers);

    /**
     * 获取会客室人员集合
     *
     * @return 会客室人员集合
     */
    @NonNull
    Map<Integer, Personnel> getPersonnelMap();

    /**
     * 举/放手 处理
     *
     * @param result 举/放手，true-举，false-放
     */
    void raiseHands(boolean result, @Nullable SingleResponseListener listener);

    /**
     * 是否为当前登录用户
     *
     * @param userInfo 用户信息 {@link UserInfo}
     * @return true - 是当前登录用户，false - 非当前登录用户
     */
    boolean isLoginUser(@Nullable UserInfo userInfo);
}
