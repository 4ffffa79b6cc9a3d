/*
 * BaseTracker that also implements Reporter; it adds no members.
 */
package com.brivazo.utils;

public class DefaultTracker extends BaseTracker implements Reporter {


}
