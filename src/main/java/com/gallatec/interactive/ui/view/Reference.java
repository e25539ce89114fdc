/*
 * An ordered item that also carries a settable reference value.
 */
package com.gallatec.interactive.ui.view;

public interface Reference<T> extends Ordered {
    <T> T getReference();

    void setReference(T reference);
}
