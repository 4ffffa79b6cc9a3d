package com.brivazo.hybrid.listener;

/**
 * Marker interface for listeners kept by {@link ListenerRegistry}.
 */
public interface Listener<T> {
}
