/*
 * Supplies the maximum number of personnel a layout holds; PersonnelLayoutUtil caps its list to
 * it.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

public interface LayoutSupportListener {

    int getMaxSupportSize();
}
