/*
 * Truncates a user's name so its GBK encoding stays within 16 bytes; a null UserInfo or a null
 * name counts as empty.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gallatec.meeting.authz.UserInfo;

import java.nio.charset.Charset;

final class UserInfoUtils {
    private static final int USERNAME_MAX_LENGTH = 16;
    private static final Charset CHARSET = Charset.forName("GBK");// 设置字符编码GBK后，3个汉字约等于6个3，不好统一

    /**
     * 返回用户名，按 GBK 编码截取至不超过 USERNAME_MAX_LENGTH 个字节
     *
     * @param userInfo 用户信息
     * @return 截取后的用户名
     */
    @NonNull
    public static String getUsername(@Nullable UserInfo userInfo) {
        StringBuilder sb = new StringBuilder();
        String name = userInfo == null ? "" : userInfo.getName() == null ? "" : userInfo.getName();
        // Adds characters while the running byte count stays within the limit: ASCII at 1 byte
        // each allows 16 characters, Chinese at 2 bytes each in GBK allows 8. The loop stops at
        // the first character that would exceed the limit.
        for (int i = 0, l = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            byte[] bt =  (c + "").getBytes(CHARSET);
            l += bt.length;
            if (l > USERNAME_MAX_LENGTH) break;
            sb.append(c);
        }
        return sb.toString();
    }
}
