/*
 * Callback receiving a config key with its previous and new values.
 */
package com.brivazo.houstonsdk;

public interface ChangeListener<T>
{
    public void onChange(HoustonKey key, T oldValue, T newValue);
}
