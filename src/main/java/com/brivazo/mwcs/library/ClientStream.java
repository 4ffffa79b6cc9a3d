/*
 * Declares a cancellable stream with four lifecycle states and a Listener that receives headers,
 * raw data bytes, and a completion status with a response and headers.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.Status;

import java.util.Map;

public interface ClientStream {

  enum ClientStreamState {
    IDLE,
    DOING,
    CANCELED,
    COMPLETED
  }

  void setListener(Listener listener);

  void cancel(Status status);

  interface Listener {
    void onHeaders(Map headers);

    void onData(byte[] data);

    void onComplete(Status status, Response2 response, Map headers);
  }
}
