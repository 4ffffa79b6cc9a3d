/*
 * Config source that can be switched on or off and exposes a GroupContainer.
 */
package com.brivazo.houstonsdk;

interface ConfigSwitch extends ConfigSource {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    GroupContainer getConfig();
}
