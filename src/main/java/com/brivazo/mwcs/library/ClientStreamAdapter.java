/*
 * A base `ClientStream` with no-op `setListener` and `cancel`; subclasses override only what they
 * need.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.Status;

public abstract class ClientStreamAdapter implements ClientStream {
    @Override
    public void setListener(Listener listener) {
    }

    @Override
    public void cancel(Status reason) {
    }
}
