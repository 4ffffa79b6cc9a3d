/*
 * Single-method contract for objects that can reload themselves.
 */
package com.bellano.api;

public interface Reloadable {
    void reload();
}
