/*
 * The host of the page's location, as the script engine's host sees it.
 */
package com.brivazo.jscore.adapter;

public interface ILocation {
    String getHost();
}
