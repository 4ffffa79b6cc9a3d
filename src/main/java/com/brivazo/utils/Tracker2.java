/*
 * Interface with no methods; BaseTracker implements it.
 */
package com.brivazo.utils;

public interface Tracker2 {

}
