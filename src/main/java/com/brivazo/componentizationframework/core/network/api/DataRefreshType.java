package com.brivazo.componentizationframework.core.network.api;

/**
 * How a response's data joins what a component shows: replaces it (DEFAULT, PULL_TO_REFRESH) or
 * is added to it (ADD, a further page).
 */
public enum DataRefreshType {
    DEFAULT,
    PULL_TO_REFRESH,
    ADD
}
