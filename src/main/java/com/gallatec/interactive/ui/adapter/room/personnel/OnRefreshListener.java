/*
 * Callback that RefreshHandler invokes once a delayed refresh message fires.
 */
package com.gallatec.interactive.ui.adapter.room.personnel;

interface OnRefreshListener {
    void onRefresh();
}
