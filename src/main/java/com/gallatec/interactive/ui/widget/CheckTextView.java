/*
 * A text view that flips between checked and unchecked on click and restyles itself for each
 * state. Construction reads the styleable attributes into a checked text color, an optional
 * stroked GradientDrawable used as the checked background, a disabled text color and the toggle
 * lock, and then applies the initial checked value. setChecked swaps background and text color and
 * notifies the listener. setDisabled and the focus callback swap the same drawables, so all three
 * read the shared checked and disabled fields.
 */
package com.gallatec.interactive.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

import com.gallatec.interactive.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckTextView extends AppCompatTextView implements View.OnFocusChangeListener {
    /**
     * Sentinel marking a stroke color, width or radius attribute as absent.
     */
    private static final int NO_VALUE = -1;
    /**
     * Row indices into states; ColorStateList scans the rows in this order and takes the first
     * match.
     */
    private static int STATE_PRESSED = 0;
    private static int STATE_FOCUSED = 1;
    private static int STATE_NORMAL = 2;
    private static int STATE_UNABLE = 3;

    /**
     * After construction, checked and disabled change only through setChecked and setDisabled,
     * which keep the drawn style in step with them.
     */
    private boolean checked;
    private boolean disabled;
    private Context context;

    /**
     * Flag that stops performClick from toggling; it starts from the disableToggle attribute.
     */
    private AtomicBoolean toggleDisabled = new AtomicBoolean(false);

    private OnCheckedChangeListener checkedChangeListener;

    private StateListDrawable stateBackground;
    private GradientDrawable checkedBackground;
    /**
     * The unchecked text colors, captured at construction; the checked and disabled lists stay
     * null when their attribute is absent.
     */
    private ColorStateList stateTextColor;
    private ColorStateList stateCheckedTextColor;
    private ColorStateList stateDisabledTextColor;

    private int[][] states;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckTextView view, boolean checked);
    }

    public CheckTextView(Context context) {
        this(context, null);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
        setClickable(true);
        this.context = context;
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        setOnFocusChangeListener(this);

        // Four state specs shared by both single-color lists; the minus sign makes the last row
        // match only when the view is not enabled.
        states = new int[4][];
        states[STATE_PRESSED] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        states[STATE_FOCUSED] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[STATE_UNABLE] = new int[]{-android.R.attr.state_enabled};
        states[STATE_NORMAL] = new int[]{android.R.attr.state_enabled};

        Drawable drawable = getBackground();
        // A background of any other type is not kept: once setChecked, setDisabled or a focus
        // change applies stateBackground, the view shows this empty StateListDrawable.
        if (drawable != null && drawable instanceof StateListDrawable) {
            stateBackground = (StateListDrawable) drawable;
        } else {
            stateBackground = new StateListDrawable();
        }
        stateTextColor = getTextColors();
        checked = false;
        int strokeColor = NO_VALUE;
        int strokeWidth = NO_VALUE;
        int radius = NO_VALUE;
        boolean viewChecked = false;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckTextView);
        if (null != array) {
            if (array.hasValue(R.styleable.CheckTextView_checkedTextColor)) {
                int color = array.getColor(R.styleable.CheckTextView_checkedTextColor, Color.TRANSPARENT);
                // The same color in every row, so checked text keeps one color whether pressed,
                // focused or not enabled.
                int colors[] = {color, color, color, color};
                stateCheckedTextColor = new ColorStateList(states, colors);
            }
            if (array.hasValue(R.styleable.CheckTextView_checkedStrokeColor)) {
                strokeColor = array.getColor(R.styleable.CheckTextView_checkedStrokeColor, Color.TRANSPARENT);
            }
            if (array.hasValue(R.styleable.CheckTextView_checkedStrokeWidth)) {
                strokeWidth = array.getDimensionPixelSize(R.styleable.CheckTextView_checkedStrokeWidth, 0);
            }
            if (array.hasValue(R.styleable.CheckTextView_checkedRadius)) {
                radius = array.getDimensionPixelSize(R.styleable.CheckTextView_checkedRadius, 0);
            }
            if (array.hasValue(R.styleable.CheckTextView_viewChecked)) {
                viewChecked = array.getBoolean(R.styleable.CheckTextView_viewChecked, false);
            }
            if (array.hasValue(R.styleable.CheckTextView_disabledTextColor)) {
                int color = array.getColor(R.styleable.CheckTextView_disabledTextColor, Color.TRANSPARENT);
                int colors[] = {color, color, color, color};
                stateDisabledTextColor = new ColorStateList(states, colors);
            }
            // Read without hasValue because the default, false, already means toggling is allowed.
            toggleDisabled.set(array.getBoolean(R.styleable.CheckTextView_disableToggle, false));
            array.recycle();
        }

        // A checked background exists only when a stroke color was given; radius and width are
        // optional, so a color without a width gives a shape with no stroke.
        if (strokeColor != NO_VALUE) {
            checkedBackground = new GradientDrawable();
            if (radius != NO_VALUE) {
                checkedBackground.setCornerRadius(radius);
            }
            if (strokeWidth != NO_VALUE) {
                // A dash width and gap of 0 draw a solid line.
                checkedBackground.setStroke(strokeWidth, strokeColor, 0, 0);
            }
        }
        // checked is false here, so passing false is a no-op that keeps the inflated look, while
        // true applies the checked look; no listener is set yet, so nothing is notified.
        setChecked(viewChecked);
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Toggles before super.performClick so a click listener already sees the new checked value.
     * super plays the click sound itself when a click listener handles the click, so the sound is
     * played here only when none did.
     */
    @Override
    public boolean performClick() {
        if (!toggleDisabled.get()) {
            toggle();
        }
        boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    /**
     * Does nothing when the value is unchanged or the view is disabled, so the listener fires only
     * on a real change; with checked true and disabled true, setChecked(false) leaves checked
     * true.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked && !disabled) {
            this.checked = checked;
            Drawable background = checked ? (checkedBackground != null ? checkedBackground : stateBackground) : stateBackground;
            setBackground(background);

            ColorStateList colors = checked ? (stateCheckedTextColor != null ? stateCheckedTextColor : stateTextColor) : stateTextColor;
            setTextColor(colors);

            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Has effect only when a disabledTextColor attribute was given; otherwise disabled stays
     * false. Disabling keeps the checked value but shows the unchecked background and the disabled
     * text color.
     */
    public void setDisabled(boolean disabled) {
        if (this.disabled == disabled || stateDisabledTextColor == null) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            setBackground(stateBackground);
            setTextColor(stateDisabledTextColor);
        } else {
            // restore the appearance of the current checked state
            setBackground(checked ? (checkedBackground != null ? checkedBackground : stateBackground) : stateBackground);
            setTextColor(checked ? (stateCheckedTextColor != null ? stateCheckedTextColor : stateTextColor) : stateTextColor);
        }
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void setToggleDisabled(boolean disable) {
        this.toggleDisabled.set(disable);
    }

    public boolean isToggleDisabled() {
        return this.toggleDisabled.get();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * initialize registers the view as its own focus listener, so setting another
     * OnFocusChangeListener stops this swap; gaining focus ignores the checked and disabled state.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the checked background, or the unchecked one when no stroke
            // color was set.
            setBackground(checkedBackground != null ? checkedBackground : stateBackground);
        } else {
            // Losing focus restores the background of the current checked state.
            setBackground(checked && !disabled && checkedBackground != null ? checkedBackground : stateBackground);
        }
    }
}
