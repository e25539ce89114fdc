/*
 * Maps a person's privilege to a sort rank from 0 to 9, where lower sorts first; a missing person
 * or privilege gets Integer.MAX_VALUE.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.support.annotation.Nullable;

import com.gallatec.meeting.interactive.Personnel;
import com.gallatec.meeting.interactive.Privilege;
import com.gallatec.meeting.interactive.Relationship;

/**
 * Personnel 相关工具类
 */
public final class PersonnelUtil {
    /**
     * Largest int, so a missing person or privilege sorts after every real rank; because ranks
     * start at 0, subtracting two ranks cannot overflow.
     */
    private static final int ORDER_LAST = Integer.MAX_VALUE;

    /**
     * 根据 UserInfo 返回排序位置，用于 List 排序
     *
     * @param personnel Personnel 对象
     * @return 返回排序位置
     */
    public static int getOrder(@Nullable Personnel personnel) {
        if (personnel != null) {
            Privilege privilege = personnel.getPrivilege();
            if (privilege != null) {
                boolean isSpokesman = Relationship.isSpokesman(privilege);
                // Spokesmen take ranks 0 to 5: owner comes before admin, admin before plain, and
                // the switcher flag breaks ties within each; for example, an admin spokesman who
                // is also switcher gets 2.
                if (privilege.isOwner() && privilege.isSwitcher() && isSpokesman) {
                    return 0;
                } else if (privilege.isOwner() && isSpokesman) {
                    return 1;
                } else if (privilege.isAdmin() && privilege.isSwitcher() && isSpokesman) {
                    return 2;
                } else if (privilege.isAdmin() && isSpokesman) {
                    return 3;
                } else if (privilege.isSwitcher() && isSpokesman) {
                    return 4;
                } else if (isSpokesman) {
                    return 5;
                }
                if (privilege.isOwner()) {
                    return 6;
                } else if (privilege.isAdmin()) {
                    return 7;
                }
                // Rank 8 needs all four audio and video request and response flags; anyone else
                // falls to 9.
                if (privilege.isAudioRequestEnable() && privilege.isAudioResponseEnable() &&
                        privilege.isVideoRequestEnable() && privilege.isVideoResponseEnable()) {
                    return 8;
                }
                return 9;
            }
        }
        return ORDER_LAST;
    }
}
