/*
 * Receives a single callback per burst of refresh requests, after RefreshHandler's delay, on its
 * Looper thread.
 */
package com.gallatec.interactive.ui.adapter.room.layout;

interface OnLayoutRefreshListener {

    void onRefresh();
}
