/*
 * Declares a validity check on character data, given an empty flag, and an optional error message.
 */
package org.bramenix.design.widget;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface EditTextValidator {

    boolean isValid(@NonNull CharSequence data, boolean empty);

    @Nullable
    String getErrorMessage();

}
