package com.brivazo.base.event;

/**
 * A subscriber of the app's event hub; its handler methods carry otto's @Subscribe.
 */
public interface EventListener {
}
