package com.gallatec.interactive.lifecycle.room;

import com.gallatec.meeting.interactive.BoardroomHandler;

import java.io.Serializable;

/**
 * 会客室事务观察者
 */
public interface BoardroomObserver extends BoardroomHandler, Serializable {
}
