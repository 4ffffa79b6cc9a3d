package com.brivazo.mwpsdk.api;

/**
 * A setting the remote refuses, e.g. a custom header without the "mw-" prefix.
 */
public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }
}
