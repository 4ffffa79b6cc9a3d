/*
 * Supplies a network key, availability and change notifications; STUB returns the fixed key "test"
 * for any argument, always reports the network available and ignores listeners and refresh.
 */
package com.brivazo.mwcs.library;

public interface NetworkMonitor {
    NetworkMonitor STUB = new NetworkMonitor() {
        @Override
        public String getNetKey(boolean needRefresh) {
            return "test";
        }

        @Override
        public void addListener(ChangeListener listener) {
        }

        @Override
        public boolean isNetworkAvailable() {
            return true;
        }

        @Override
        public void refresh() {
        }
    };

    String getNetKey(boolean needRefresh);

    void addListener(ChangeListener listener);

    boolean isNetworkAvailable();

    void refresh();


    interface ChangeListener {
        void onChanged();
    }
}
