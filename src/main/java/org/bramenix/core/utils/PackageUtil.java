/*
 * Reads this app's own PackageInfo from the PackageManager and extracts its version code and name,
 * falling back to 0 or an empty string when the lookup throws.
 */
package org.bramenix.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

/**
 * 包活动实例信息帮助类
 */
public final class PackageUtil {

    /**
     * GET_META_DATA also fills in the manifest meta-data. NameNotFoundException is left to the
     * caller.
     */
    public static PackageInfo getPackageInfo(@NonNull Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    public static int getVersionCode(@NonNull Context context) {
        int versionCode = 0;
        try {
            versionCode = getPackageInfo(context).versionCode;
        } catch (Exception e) {
            // 异常代表未找到
        }
        return versionCode;
    }

    public static String getVersionName(@NonNull Context context) {
        String versionName = "";
        try {
            versionName = getPackageInfo(context).versionName;
        } catch (Exception e) {
            // 异常代表未找到
        }
        return versionName;
    }

}
