/*
 * Holds eighteen boolean privilege flags for a participant, covering ownership, admin rights,
 * audio, video and data requests and responses, hand raising, recording and invitation. Native
 * code fills every flag in one positional setPrivilege call. Java code edits them one at a time
 * through the PrivilegeEditor setters, and each setter returns this object so calls can chain. One
 * instance implements both interfaces, so no copy is made anywhere: getPrivilege hands out this
 * same object as a read-only view, and later edits show through it. No rule links the flags, so
 * any combination can be stored.
 */
package com.gallatec.meeting.en;

import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.PrivilegeEditor;

import org.bramenix.annotation.jni.CalledByNative;

/**
 * Package-private, so outside code sees it only as a Privilege or a PrivilegeEditor.
 */
class PrivilegeImpl implements Privilege, PrivilegeEditor {
    /**
     * Every flag is false until native code or an editor sets it.
     */
    private boolean owner;
    private boolean admin;
    private boolean spokesman;
    private boolean switcher;
    private boolean videoRequestEnable;
    private boolean audioRequestEnable;
    private boolean dataRequestEnable;
    private boolean videoResponseEnable;
    private boolean audioResponseEnable;
    private boolean dataResponseEnable;
    private boolean handUpEnable;
    private boolean hidden;//隐身
    private boolean openMediaForced;//入会自动开启音视频设备
    private boolean autoAnswer;//自动应答
    private boolean audioSpokesman;
    private boolean videoSpokesman;
    private boolean invited;//受邀参会
    private boolean recordEnable;

    @Override
    public boolean isOwner() {
        return owner;
    }

    @Override
    public PrivilegeEditor setOwner(boolean owner) {
        this.owner = owner;
        return this;
    }

    @Override
    public boolean isAdmin() {
        return admin;
    }

    @Override
    public PrivilegeEditor setAdmin(boolean admin) {
        this.admin = admin;
        return this;
    }

    @Override
    public boolean isSpokesman() {
        return spokesman;
    }

    /**
     * spokesman is independent of audioSpokesman and videoSpokesman; setting one leaves the others
     * unchanged.
     */
    @Override
    public PrivilegeEditor setSpokesman(boolean spokesman) {
        this.spokesman = spokesman;
        return this;
    }

    @Override
    public boolean isSwitcher() {
        return switcher;
    }

    @Override
    public PrivilegeEditor setSwitcher(boolean switcher) {
        this.switcher = switcher;
        return this;
    }

    /**
     * Request flags and the matching response flags below are stored separately for video, audio
     * and data, and none implies another.
     */
    @Override
    public boolean isVideoRequestEnable() {
        return videoRequestEnable;
    }

    @Override
    public PrivilegeEditor setVideoRequestEnable(boolean videoRequestEnable) {
        this.videoRequestEnable = videoRequestEnable;
        return this;
    }

    @Override
    public boolean isAudioRequestEnable() {
        return audioRequestEnable;
    }

    @Override
    public PrivilegeEditor setAudioRequestEnable(boolean audioRequestEnable) {
        this.audioRequestEnable = audioRequestEnable;
        return this;
    }

    @Override
    public boolean isDataRequestEnable() {
        return dataRequestEnable;
    }

    @Override
    public PrivilegeEditor setDataRequestEnable(boolean dataRequestEnable) {
        this.dataRequestEnable = dataRequestEnable;
        return this;
    }

    @Override
    public boolean isVideoResponseEnable() {
        return videoResponseEnable;
    }

    @Override
    public PrivilegeEditor setVideoResponseEnable(boolean videoResponseEnable) {
        this.videoResponseEnable = videoResponseEnable;
        return this;
    }

    @Override
    public boolean isAudioResponseEnable() {
        return audioResponseEnable;
    }

    @Override
    public PrivilegeEditor setAudioResponseEnable(boolean audioResponseEnable) {
        this.audioResponseEnable = audioResponseEnable;
        return this;
    }

    @Override
    public boolean isDataResponseEnable() {
        return dataResponseEnable;
    }

    @Override
    public PrivilegeEditor setDataResponseEnable(boolean dataResponseEnable) {
        this.dataResponseEnable = dataResponseEnable;
        return this;
    }

    /**
     * handUpEnable is a permission flag kept apart from the raiseHands state in UserStatusImpl.
     */
    @Override
    public boolean isHandUpEnable() {
        return handUpEnable;
    }

    @Override
    public PrivilegeEditor setHandUpEnable(boolean handUpEnable) {
        this.handUpEnable = handUpEnable;
        return this;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Each flag is a plain field, so setting hidden or any other flag triggers nothing and
     * notifies no one.
     */
    @Override
    public PrivilegeEditor setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    @Override
    public boolean isOpenMediaForced() {
        return openMediaForced;
    }

    @Override
    public PrivilegeEditor setOpenMediaForced(boolean openMediaForced) {
        this.openMediaForced = openMediaForced;
        return this;
    }

    @Override
    public boolean isAutoAnswer() {
        return autoAnswer;
    }

    @Override
    public PrivilegeEditor setAutoAnswer(boolean autoAnswer) {
        this.autoAnswer = autoAnswer;
        return this;
    }

    @Override
    public boolean isAudioSpokesman() {
        return audioSpokesman;
    }

    @Override
    public PrivilegeEditor setAudioSpokesman(boolean audioSpokesman) {
        this.audioSpokesman = audioSpokesman;
        return this;
    }

    @Override
    public boolean isVideoSpokesman() {
        return videoSpokesman;
    }

    @Override
    public PrivilegeEditor setVideoSpokesman(boolean videoSpokesman) {
        this.videoSpokesman = videoSpokesman;
        return this;
    }

    @Override
    public boolean isInvited() {
        return invited;
    }

    @Override
    public PrivilegeEditor setInvited(boolean invited) {
        this.invited = invited;
        return this;
    }

    /**
     * recordEnable comes last both in the field order and in the setPrivilege argument list.
     */
    @Override
    public boolean isRecordEnable() {
        return recordEnable;
    }

    @Override
    public PrivilegeEditor setRecordEnable(boolean recordEnable) {
        this.recordEnable = recordEnable;
        return this;
    }

    @Override
    public Privilege getPrivilege() {
        return this;
    }

    /**
     * The arguments are positional and must match the native caller's order. All eighteen are
     * booleans, so swapping two parameters here would still compile and still be called, but it
     * would silently exchange those flags. JNI calls it despite the protected access. It
     * overwrites every flag in one call, which replaces any edit made through the setters before
     * it.
     */
    @CalledByNative
    protected void setPrivilege(
            boolean owner,
            boolean admin,
            boolean spokesman,
            boolean switcher,
            boolean videoRequestEnable,
            boolean audioRequestEnable,
            boolean dataRequestEnable,
            boolean videoResponseEnable,
            boolean audioResponseEnable,
            boolean dataResponseEnable,
            boolean handUpEnable,
            boolean hidden,
            boolean openMediaForced,
            boolean autoAnswer,
            boolean audioSpokesman,
            boolean videoSpokesman,
            boolean invited,
            boolean recordEnable
    ) {
        // No checking and no grouping: each argument lands in the field of the same name.
        this.owner = owner;
        this.admin = admin;
        this.spokesman = spokesman;
        this.switcher = switcher;
        this.videoRequestEnable = videoRequestEnable;
        this.audioRequestEnable = audioRequestEnable;
        this.dataRequestEnable = dataRequestEnable;
        this.videoResponseEnable = videoResponseEnable;
        this.audioResponseEnable = audioResponseEnable;
        this.dataResponseEnable = dataResponseEnable;
        this.handUpEnable = handUpEnable;
        this.hidden = hidden;
        this.openMediaForced = openMediaForced;
        this.autoAnswer = autoAnswer;
        this.audioSpokesman = audioSpokesman;
        this.videoSpokesman = videoSpokesman;
        this.invited = invited;
        this.recordEnable = recordEnable;
    }
}
