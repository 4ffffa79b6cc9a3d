/*
 * Supplies an identifier that log messages use to tell instances apart.
 */
package com.brivazo.mwcs.library;

public interface LogIdentifiable {
    String getLogId();
}
