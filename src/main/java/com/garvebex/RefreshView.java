/*
 * Lifecycle and progress callbacks that a pull-to-refresh header view implements.
 */
package com.garvebex;

public interface RefreshView {

    void reset();

    void setProgress(float progress);

    void hide();

    void startRefreshing();

    void stopRefreshing();

    void finish();
}
