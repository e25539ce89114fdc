package org.bramenix.design.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText that checks its text with the validators added, each time the text changes, and
 * shows the message of the first one that fails as its error.
 */
public class MaterialEditText extends AppCompatEditText {

    private final List<EditTextValidator> validators = new ArrayList<>();

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addValidator(@NonNull EditTextValidator validator) {
        validators.add(validator);
        validate();
    }

    /**
     * @return true when every validator accepts the current text.
     */
    public boolean validate() {
        CharSequence text = getText() == null ? "" : getText();
        for (EditTextValidator validator : validators) {
            if (!validator.isValid(text, TextUtils.isEmpty(text))) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the super constructor too, before the list exists.
        if (validators != null) {
            validate();
        }
    }
}
