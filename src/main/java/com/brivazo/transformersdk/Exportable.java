package com.brivazo.transformersdk;

/**
 * For Domain Object's Data
 */

interface Exportable {
    /**
     * Returns the current state as a data object; callers cast to the concrete type.
     */
    public Object exportData();
}
