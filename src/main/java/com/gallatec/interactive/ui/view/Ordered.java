/*
 * Adds a setter for the order value to the inherited ordering contract.
 */
package com.gallatec.interactive.ui.view;

public interface Ordered extends org.bramenix.core.ordered.Ordered {
    void setOrder(int orderValue);
}
