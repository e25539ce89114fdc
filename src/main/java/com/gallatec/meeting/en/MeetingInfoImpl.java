/*
 * Holds one meeting's id, name, description, chairman and owner ids, start time, capacity, the
 * caller's privilege and the openly and recordable flags. No setter checks its argument, so the
 * getters return exactly what the native side passed. A field it never sets keeps the Java default
 * (0, null or false); chairmanId is the one exception.
 */
package com.gallatec.meeting.en;

import com.gallatec.meeting.interactive.MeetingInfo;
import com.gallatec.meeting.interactive.Privilege;

import java.util.Date;

import org.bramenix.annotation.jni.CalledByNative;

/**
 * Filled by native code through the setters below. The privilege is the caller's own in this
 * meeting.
 */
class MeetingInfoImpl implements MeetingInfo {
    private int id;
    private String name;
    private String description;
    /**
     * Starts as MeetingInfo.INVALID_CHAIRMAN_ID rather than the int default, and keeps it until
     * native code sets a chairman.
     */
    private int chairmanId = INVALID_CHAIRMAN_ID;
    private int ownerId;
    /**
     * Null until setStartTime is called, so getStartTime can return null.
     */
    private Date startTime;
    private int maxPeople;
    /**
     * Null until native code sets it.
     */
    private Privilege privilege;
    private boolean openly;
    private boolean recordable;

    @Override
    public int getId() {
        return id;
    }

    @CalledByNative
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @CalledByNative
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @CalledByNative
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getChairmanId() {
        return chairmanId;
    }

    @CalledByNative
    public void setChairmanId(int chairmanId) {
        this.chairmanId = chairmanId;
    }

    @Override
    public int getOwnerId() {
        return ownerId;
    }

    @CalledByNative
    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Date getStartTime() {
        // Returns the stored Date itself, so a caller that changes it changes this meeting's start
        // time.
        return startTime;
    }

    /**
     * Native code passes milliseconds since the epoch.
     */
    @CalledByNative
    public void setStartTime(long startTime) {
        // Each call builds a new Date; for example, 0 gives the epoch instant.
        this.startTime = new Date(startTime);
    }

    @Override
    public int getMaxPeople() {
        return maxPeople;
    }

    @CalledByNative
    public void setMaxPeople(int maxPeople) {
        this.maxPeople = maxPeople;
    }

    @Override
    public Privilege getPrivilege() {
        return privilege;
    }

    @CalledByNative
    public void setPrivilege(Privilege privilege) {
        this.privilege = privilege;
    }

    @Override
    public boolean isOpenly() {
        return openly;
    }

    @CalledByNative
    public void setOpenly(boolean openly) {
        this.openly = openly;
    }

    @Override
    public boolean isRecordable() {
        return recordable;
    }

    @CalledByNative
    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }
}
