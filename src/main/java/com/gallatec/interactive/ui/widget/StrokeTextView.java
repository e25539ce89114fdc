/*
 * A text view that draws an outline around its glyphs when both a stroke color and a width are set
 * in XML. onDraw then paints the text twice with the view's own paint: first as a stroke in
 * strokeColor, then as a normal fill on top.
 */
package com.gallatec.interactive.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.gallatec.interactive.ui.R;

public class StrokeTextView extends AppCompatTextView {

    private static final int NO_VALUE = -1;

    /**
     * Boxed so that null means no color attribute, since any int, including -1, is a valid color.
     */
    private Integer strokeColor;
    private float strokeWidth = NO_VALUE;

    private TextPaint strokePaint;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        if (null != array) {
            if (array.hasValue(R.styleable.StrokeTextView_textStrokeColor)) {
                strokeColor = array.getColor(R.styleable.StrokeTextView_textStrokeColor, NO_VALUE);
            }
            if (array.hasValue(R.styleable.StrokeTextView_textStrokeWidth)) {
                strokeWidth = array.getDimension(R.styleable.StrokeTextView_textStrokeWidth, 5f);
            }
            array.recycle();
        }
        if (null != strokeColor && NO_VALUE != strokeWidth) {
            // Allocated only as a flag that enables the outline pass; onDraw replaces it with the
            // view's own paint.
            strokePaint = new TextPaint();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null != strokePaint) {
            // Saved so the normal colors can be restored after the outline is drawn.
            ColorStateList textColorStateList = getTextColors();

            // getPaint returns the paint TextView draws with, so the style and width set here take
            // effect in super.onDraw, and the style must go back to FILL before the second pass.
            strokePaint = getPaint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeMiter(10f);

            setTextColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);

            strokePaint.setStyle(Paint.Style.FILL);
            setTextColor(textColorStateList);
        }
        super.onDraw(canvas);
    }
}
