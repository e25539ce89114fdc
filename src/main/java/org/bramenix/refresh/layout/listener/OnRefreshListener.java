package org.bramenix.refresh.layout.listener;

import android.support.annotation.NonNull;

import org.bramenix.refresh.layout.api.RefreshLayout;

/**
 * Told when the user pulls the layout to refresh.
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
