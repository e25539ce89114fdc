/*
 * Android view and configuration helpers. findRootView walks from an Activity's content frame down
 * to the layout set by setContentView, and isTablet reads the screen size class.
 */
package org.bramenix.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * @see android.content.Context
 */
public final class ContextUtil {

    /**
     * 调用该方法前必须保证是Activity实例
     * @param context Activity实例
     * @return ViewGroup根视图实例
     *
     * @example
     * <pre><code>
     *  // setContentView(R.layout.activity_main); 这种添加实例调用后
     *  ContextUtil.findRootView(this);
     * </code></pre>
     */
    @Nullable
    public static ViewGroup findRootView(@NonNull Context context) {
        // 1: 判断活动状况
        if (!(context instanceof Activity)) {
            return null;
        }
        // 2: 获取根视图
        View content = ((Activity) context).findViewById(android.R.id.content);
        // The content frame must exist and be a ViewGroup. Its first child is the layout given to
        // setContentView; null comes back when nothing was set or when that child is a plain View.
        if (content == null || !(content instanceof ViewGroup)) {
            return null;
        }
        // 3: 获取 content 第一个子控件
        View root = ((ViewGroup) content).getChildAt(0);
        // 4: 容错判断
        if (root == null || !(root instanceof ViewGroup)) {
            return null;
        }
        return (ViewGroup) root;
    }

    /**
     * 判断是否是平板设备
     *
     * @param context 上下文实例对象
     * @return 平板设备返回true
     */
    public static boolean isTablet(@NonNull Context context) {
        // Masks out the size bits of screenLayout; both LARGE and XLARGE pass the >= test, so any
        // large-screen device counts as a tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
