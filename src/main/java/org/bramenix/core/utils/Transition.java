/*
 * Applies enter and exit animations to an Activity's pending transition; fades() does this with
 * the fade resources.
 */
package org.bramenix.core.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;

import org.bramenix.core.R;

/**
 * 动画效果
 */
public final class Transition {

    /**
     * 淡入淡出效果
     *
     * @param context 上下文实例对象
     */
    public static void fades(@NonNull Context context) {
        transition(context, R.anim.fade_in, R.anim.fade_out);
    }

    public static void transition(@NonNull Context context, @AnimRes int enterAnim, @AnimRes int exitAnim) {
        // Non-Activity contexts are ignored. The override affects the transition started by the
        // latest startActivity or finish call.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
