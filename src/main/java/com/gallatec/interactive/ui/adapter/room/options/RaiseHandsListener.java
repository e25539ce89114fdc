/*
 * Reports the current raise-hands state, which a click handler inverts.
 */
package com.gallatec.interactive.ui.adapter.room.options;

interface RaiseHandsListener {
    boolean isRaiseHands();
}
