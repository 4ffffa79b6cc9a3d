package com.garvebex;

/**
 * Extends RefreshView with a state setter and refresh start and stop callbacks.
 */
public interface RefreshHeader extends RefreshView {

    void setRefreshState(int state);

    void onRefreshStart();

    void onRefreshStop();
}
