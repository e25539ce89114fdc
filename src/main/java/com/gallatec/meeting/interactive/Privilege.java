package com.gallatec.meeting.interactive;

import java.io.Serializable;

/**
 * Permission flags of a participant. Relationship derives one role from them in priority order:
 * owner, admin, spokesman with switcher, spokesman, then invited. isSwitcher alone does not make a
 * chairman there.
 */
public interface Privilege extends Serializable {

    /**
     * If current user is the creator.
     * @return true is creator, per contra return false
     */
    boolean isOwner();

    /**
     * If current user is the administrator.
     * @return true is administrator, per contra return false
     */
    boolean isAdmin();

    /**
     * If current user is the spokesman.
     * @return true is spokesman, per contra return false
     */
    boolean isSpokesman();

    /**
     * If current user is the chairman.
     * @return true is chairman, per contra return false
     */
    boolean isSwitcher();

    /**
     * If current user could handle video request.
     * @return true is enabled, per contra return false
     */
    boolean isVideoRequestEnable();

    /**
     * If current user could handle audio request.
     * @return true is enabled, per contra return false
     */
    boolean isAudioRequestEnable();

    /**
     * If current user could handle documents request.
     * @return true is enabled, per contra return false
     */
    boolean isDataRequestEnable();

    /**
     * If current user could response video request.
     * @return true is be permitted, per contra return false
     */
    boolean isVideoResponseEnable();

    /**
     * If current user could response audio request.
     * @return true is be permitted, per contra return false
     */
    boolean isAudioResponseEnable();

    /**
     * If current user could response documents request.
     * @return true is be permitted, per contra return false
     */
    boolean isDataResponseEnable();

    /**
     * If current user could handle hands up.
     * @return true is enabled, per contra return false
     */
    boolean isHandUpEnable();

    /**
     * If current user is invisible.
     * @return true is invisible, per contra return false
     */
    boolean isHidden();

    /**
     * If current user could auto answer.
     * @return true is enabled, per contra return false
     */
    boolean isAutoAnswer();

    /**
     * If current user has audio permanent-talk privilege.
     * @return true has, per contra return false
     */
    boolean isAudioSpokesman();

    /**
     * If current user has video permanent-talk privilege.
     * @return true has, per contra return false
     */
    boolean isVideoSpokesman();

    /**
     * If current user is asked to join current conference.
     * @return true is asked, per contra return false
     */
    boolean isInvited();

    /**
     * If current user is forced to turn on media device.
     * @return true is forced, per contra return false
     */
    boolean isOpenMediaForced();

    /**
     * If current user has the record flag set. Its position in the reflective clone call is last.
     */
    boolean isRecordEnable();
}
