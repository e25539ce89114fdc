/*
 * Defines one no-argument callback for a logout event.
 */
package com.gallatec.interactive.lifecycle.room;

public interface OnLogoutListener {

    void onLogout();
}
