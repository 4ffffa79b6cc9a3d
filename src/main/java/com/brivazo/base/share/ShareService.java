package com.brivazo.base.share;

/**
 * The share service a host module can offer to the base library (ShareServiceHolder keeps it).
 */
public interface ShareService {
}
