/*
 * Declares one method that reports a length for given character data.
 */
package org.bramenix.design.widget;

public interface EditTextLengthChecker {

    int getLength(CharSequence data);

}
