package com.gallatec.meeting.interactive;

import java.io.Serializable;

/**
 * Media and sharing flags of a participant. On a status change the whole object is replaced, and
 * both the old and new objects go to the boardroom handler.
 */
public interface UserStatus extends Serializable {

    /**
     * If has encoded video and send out to server.
     * @return true or FALSE
     */
    boolean isHasVideo();

    /**
     * If has encoded audio and send out to server.
     * @return true or FALSE
     */
    boolean isHasAudio();

    /**
     * If has send conference platform to server.
     * @return true or FALSE
     */
    boolean isHasPlatform();

    /**
     * If has send documents to server.
     * @return true or FALSE
     */
    boolean isHasAppShared();

    /**
     * If has turn on video.
     * @return true or FALSE
     */
    boolean isOpenVideo();

    /**
     * If has disabled video
     * @return true or FALSE
     */
    boolean isVideoDisabled();

    /**
     * If has disabled audio
     * @return true or FALSE
     */
    boolean isAudioDisabled();

    /**
     * If current user has raised a hand.
     */
    boolean isRaiseHands();
}
