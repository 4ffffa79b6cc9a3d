/*
 * Interface with no methods; DefaultTracker implements it.
 */
package com.brivazo.utils;

public interface Reporter {

}
