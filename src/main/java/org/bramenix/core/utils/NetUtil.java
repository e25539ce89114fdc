/*
 * Checks whether text or a number is a port in the range 0 to 65535. Both text overloads funnel
 * into the int check.
 */
package org.bramenix.core.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络开发帮助类
 */
public final class NetUtil {

    /**
     * 最小允许端口
     */
    public static final int MIN_PORT = 0 ;

    /**
     * 最大允许端口
     */
    public static final int MAX_PORT = 65535;

    /**
     * 判断是否是合理的端口
     *
     * @param port 端口值不包含小数位
     * @return true表示是合理的端口
     */
    public static boolean isValidPort(CharSequence port) {
        return TextUtils.isEmpty(port) ? false : isValidPort(port.toString());
    }

    /**
     * 判断是否是合理的端口
     *
     * @param port 端口转换的字符串
     * @return true表示是合理的端口
     */
    public static boolean isValidPort(String port) {
        if (!TextUtils.isEmpty(port)) {
            // Digits only, so "-1", "+80" or " 80" fail here. Leading zeros pass: "08080" parses
            // to 8080 and is valid.
            Pattern pattern = Pattern.compile("[0-9]\\d*");
            Matcher matcher = pattern.matcher(port);
            if (matcher.matches()) {
                try {
                    return isValidPort(Integer.parseInt(port));
                } catch (Exception e) {
                    // Digit strings too long for an int, such as "99999999999", make parseInt
                    // throw and are rejected.
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是合理的端口
     *
     * @param port 端口值不包含小数位
     * @return true表示是合理的端口
     */
    public static boolean isValidPort(int port) {
        return port >= MIN_PORT && port <= MAX_PORT;
    }

}
