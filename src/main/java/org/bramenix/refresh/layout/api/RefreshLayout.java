package org.bramenix.refresh.layout.api;

/**
 * A layout that can be pulled to refresh.
 */
public interface RefreshLayout {

    /**
     * Ends the refresh indicator; success tells whether the refresh worked.
     */
    RefreshLayout finishRefresh(boolean success);
}
