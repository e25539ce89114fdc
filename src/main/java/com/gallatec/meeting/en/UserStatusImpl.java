/*
 * Eight boolean status flags for a participant, covering video, audio, app sharing, raised hands,
 * platform and disabled media. Native code writes all of them at once through setUserStatus. The
 * public per-field setters carry no native annotation, and each sets a single flag. Fields start
 * false and no rule ties them together, so any combination can be stored, such as videoDisabled
 * together with openVideo.
 */
package com.gallatec.meeting.en;

import com.gallatec.meeting.interactive.UserStatus;

import org.bramenix.annotation.jni.CalledByNative;

class UserStatusImpl implements UserStatus {
    private boolean hasVideo;
    private boolean hasAudio;
    private boolean hasAppShared;
    private boolean openVideo;
    private boolean raiseHands;
    private boolean hasPlatform;
    /**
     * The disabled flags are stored apart from hasVideo and hasAudio, and neither is derived from
     * the other.
     */
    private boolean videoDisabled;
    private boolean audioDisabled;

    @Override
    public boolean isHasVideo() {
        return hasVideo;
    }

    /**
     * These setters return nothing, unlike PrivilegeImpl's editor, so they cannot be chained.
     */
    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    @Override
    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    @Override
    public boolean isHasAppShared() {
        return hasAppShared;
    }

    public void setHasAppShared(boolean hasAppShared) {
        this.hasAppShared = hasAppShared;
    }

    @Override
    public boolean isOpenVideo() {
        return openVideo;
    }

    public void setOpenVideo(boolean openVideo) {
        this.openVideo = openVideo;
    }

    @Override
    public boolean isRaiseHands() {
        return raiseHands;
    }

    public void setRaiseHands(boolean raiseHands) {
        this.raiseHands = raiseHands;
    }

    @Override
    public boolean isHasPlatform() {
        return hasPlatform;
    }

    public void setHasPlatform(boolean hasPlatform) {
        this.hasPlatform = hasPlatform;
    }

    @Override
    public boolean isVideoDisabled() {
        return videoDisabled;
    }

    public void setVideoDisabled(boolean videoDisabled) {
        this.videoDisabled = videoDisabled;
    }

    @Override
    public boolean isAudioDisabled() {
        return audioDisabled;
    }

    public void setAudioDisabled(boolean audioDisabled) {
        this.audioDisabled = audioDisabled;
    }

    /**
     * Positional, like PrivilegeImpl.setPrivilege: the eight booleans must arrive in this order,
     * and reordering the parameters would silently exchange flags rather than fail. It replaces
     * every field, which undoes any single-field set made before it.
     */
    @CalledByNative
    protected void setUserStatus(boolean hasVideo, boolean hasAudio, boolean hasAppShared, boolean openVideo,
                                 boolean raiseHands, boolean hasPlatform, boolean videoDisabled,
                                 boolean audioDisabled) {
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.hasAppShared = hasAppShared;
        this.openVideo = openVideo;
        this.raiseHands = raiseHands;
        this.hasPlatform = hasPlatform;
        this.videoDisabled = videoDisabled;
        this.audioDisabled = audioDisabled;
    }
}
