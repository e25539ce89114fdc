/*
 * Adds nothing to SwitchCompat: the three constructors forward to the superclass, so the widget
 * can be built in code or inflated from layout XML, with or without a style attribute.
 */
package org.bramenix.design.widget;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * An on/off switch: isChecked and setChecked, toggled by a tap.
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
