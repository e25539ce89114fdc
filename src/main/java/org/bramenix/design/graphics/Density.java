package org.bramenix.design.graphics;

import android.content.Context;
import android.util.TypedValue;

/**
 * 密度工具
 */

public final class Density {

    /**
     * dp => px
     *
     * @param dp dp value
     * @return px value
     */
    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15px, while 0.3dp gives 0.45 and
        // becomes 0.
        return Math.round(px);
    }

}
