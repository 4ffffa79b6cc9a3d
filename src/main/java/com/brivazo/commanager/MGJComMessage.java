package com.brivazo.commanager;

/**
 * Base of what passes between a caller and a component: requests and responses.
 */
public abstract class MGJComMessage {
}
