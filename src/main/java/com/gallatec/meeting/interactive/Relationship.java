package com.gallatec.meeting.interactive;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public enum Relationship {

    /**
     * 创建者
     */
    CREATOR ,

    /**
     * 管理员
     */
    ADMINISTRATOR,

    /**
     * 主持人
     */
    CHAIRMAN,

    /**
     * 被邀请参会人(可发言)
     */
    INVITE_TO_SPEAK,

    /**
     * 被邀请参会人(不可发言)
     */
    INVITE_TO_PARTICIPATE,

    /**
     * 无关系
     */
    UNRELATED;

    /**
     * Checks run in priority order, so an owner who is also admin maps to CREATOR. CHAIRMAN needs
     * both spokesman and switcher, and a switcher without spokesman falls through to the invited
     * check. A null privilege gives UNRELATED.
     */
    @NonNull
    public static Relationship valueOf(@Nullable Privilege privilege) {
        if (null == privilege) {
            return UNRELATED;
        }

        if (privilege.isOwner()) {
            return CREATOR;
        }

        if (privilege.isAdmin()) {
            return ADMINISTRATOR;
        }

        boolean spokesman = privilege.isSpokesman();
        boolean switcher = privilege.isSwitcher();
        if (spokesman && switcher) {
            return CHAIRMAN;
        }

        if (spokesman) {
            return INVITE_TO_SPEAK;
        }

        if (privilege.isInvited()) {
            return INVITE_TO_PARTICIPATE;
        }

        return UNRELATED;
    }

    /**
     * If the specified privilege represent chairman.
     * @return true is chairman, per contra return false
     */
    public static boolean isChairman(@Nullable Privilege privilege) {
        // Looser than valueOf: audio or video spokesman also counts. This can return true where
        // valueOf does not return CHAIRMAN.
        if (privilege != null) {
            if (privilege.isSwitcher()) {
                return privilege.isSpokesman() ||
                        privilege.isAudioSpokesman() ||
                        privilege.isVideoSpokesman();
            }
        }

        return false;
    }

    /**
     * If the specified privilege represent spokesman.
     * @return true is spokesman, per contra return false
     */
    public static boolean isSpokesman(@Nullable Privilege privilege) {
        // Audio-only or video-only permanent talk also counts as spokesman.
        if (privilege != null) {
            return privilege.isSpokesman() ||
                    privilege.isAudioSpokesman() ||
                    privilege.isVideoSpokesman();
        }

        return false;
    }

    /**
     * If the specified privilege represent administrator.
     * @return true is administrator, per contra return false
     */
    public static boolean isAdministrator(@Nullable Privilege privilege) {
        return privilege == null ? false : privilege.isAdmin();
    }
}
