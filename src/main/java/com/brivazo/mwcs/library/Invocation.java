/*
 * Builds a native request from a Request2 and submits it on a Session, then forwards native
 * results to an RpcCallback. doSubmit, reached through session.runInSafe, checks cancel,
 * native-load and session state first. Only then does it copy headers and body into a Parameter
 * and call nSubmitRequest, keeping the returned handle in requestPtr. status moves from INIT to
 * PENDING, then SENDING, and then to RECEIVING and END as onHeader, onData and onComplete run.
 * cancelRequest instead sets CANCEL. The getters and release treat a zero requestPtr as having no
 * native request.
 */
package com.brivazo.mwcs.library;

import com.brivazo.mwcs.library.model.Header;
import com.brivazo.mwcs.library.model.Parameter;
import com.brivazo.mwcs.library.model.RequestMetrics;
import com.brivazo.mwcs.library.status.CompleteCode;
import com.brivazo.mwcs.library.status.InvocationStatus;
import com.brivazo.mwcs.library.status.SessionStatus;
import com.brivazo.mwcs.util.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * An {@link Invocation} represents an {@link RpcCall} on a {@link Session}.
 */
public class Invocation implements RpcCall {

  static {
    // Runs once at class initialisation, before any native method of this class can be invoked.
    Session.loadLibrary();
  }

  /**
   * Zero until nSubmitRequest succeeds and again after release; volatile because it is written
   * inside submitted runnables and read by other callers.
   */
  private volatile long requestPtr;

  private Session session;
  private Request2 request;
  private InvocationStatus status = InvocationStatus.INIT;
  /**
   * Every use is null-checked; cancelRequest clears it, so nothing is forwarded after a cancel.
   */
  private RpcCallback mResponseCallback;

  public Invocation(Session session, Request2 request) {
    this.session = session;
    this.request = request;
  }

  @Override
  public Request2 request() {
    return request;
  }

  @Override
  public void submit() {
    session.runInSafe(new Runnable() {
      @Override
      public void run() {
        doSubmit();
      }
    });
  }

  private void doSubmit() {

    // Checks run in this order, and each reports its own CompleteCode and returns before any
    // native call.
    if (status == InvocationStatus.CANCEL) {
      if (mResponseCallback != null) {
        mResponseCallback.onComplete(Invocation.this, CompleteCode.CANCEL);
      }
      return;
    }

    if (nativeFailed()) {
      if (mResponseCallback != null) {
        mResponseCallback.onComplete(Invocation.this, CompleteCode.PRELOAD_CLASSES_ERROR);
      }
      return;
    }

    if (session.getPointer() == 0 ||
      session.getSessionStatus().equals(SessionStatus.CLOSE) ||
      session.getSessionStatus().equals(SessionStatus.GONE)) {
      if (mResponseCallback != null) {
        mResponseCallback.onComplete(Invocation.this, CompleteCode.NO_SESSION);
      }
      return;
    }

    // Set before the connectivity check, so an INIT or CONNECTING session leaves status at PENDING
    // after reporting NOT_CONNECTED.
    status = InvocationStatus.PENDING;

    if (session.getSessionStatus().equals(SessionStatus.INIT) ||
      session.getSessionStatus().equals(SessionStatus.CONNECTING)) {
      if (mResponseCallback != null) {
        mResponseCallback.onComplete(Invocation.this, CompleteCode.NOT_CONNECTED);
      }
      return;
    }

    Header[] headers = null;
    int headerLen = 0;
    Map<String, String> headerMap = request.getHeaders();
    // A null or empty map leaves headers null and header_len 0; a map with 2 entries yields a
    // 2-element array filled in iteration order.
    if (headerMap != null && !headerMap.isEmpty()) {
      headerLen = headerMap.size();
      headers = new Header[headerLen];
      int i = 0;
      for (Map.Entry<String, String> entry : headerMap.entrySet()) {
        headers[i] = new Header();
        // Lengths are byte counts in the platform default charset, so a name with multi-byte
        // characters has name_len greater than its character count.
        headers[i].name = entry.getKey().getBytes();
        headers[i].name_len = headers[i].name.length;

        headers[i].value = entry.getValue().getBytes();
        headers[i].value_len = headers[i].value.length;
        // HPACK is disabled for an empty name or any name listed in Utils.AUTH_HEADERS.
        headers[i].disable_hpack = disableHpack(new String(headers[i].name));
        ++i;
      }
    }

    final Parameter parameter = new Parameter();
    parameter.url = request.getUrlString();
    parameter.method = request.getMethod();
    parameter.headers = headers;
    parameter.header_len = headerLen;

    int dataLen = 0;
    byte[] body = request.getBody();
    // A null body is passed as null with data_len 0.
    if (body != null) {
      dataLen = body.length;
    }
    parameter.data = body;
    parameter.data_len = dataLen;

    try {
      // status becomes SENDING only after nSubmitRequest returns; any Throwable goes to the
      // session's link-error callback instead of the caller.
      Utils.runWithRetry(new Runnable() {
        @Override
        public void run() {
          requestPtr = nSubmitRequest(session.getPointer(), parameter);
          status = InvocationStatus.SENDING;
        }
      });
    } catch (Throwable e) {
      session.invokeLinkErrorCallback(e);
    }
  }

  @Override
  public long getStreamId() {
    // Returns -1 when the native library failed or no request handle exists.
    if (nativeFailed() || requestPtr == 0) {
      return -1;
    }
    return nGetStreamId(requestPtr);
  }

  @Override
  public RequestMetrics getRequestMetrics() {
    try {
      return session.runInSafe(new Callable<RequestMetrics>() {
        @Override
        public RequestMetrics call() {
          RequestMetrics requestMetrics = new RequestMetrics();
          // With no handle this returns an empty RequestMetrics; null is returned only when a
          // Throwable was caught.
          if (!nativeFailed() && requestPtr != 0) {
            nGetRequestMetrics(requestPtr, requestMetrics);
          }
          return requestMetrics;
        }
      });
    } catch (Throwable e) {
      session.invokeLinkErrorCallback(e);
    }
    return null;
  }

  public InvocationStatus getStatus() {
    return status;
  }

  public void release() {
    // Zeroing requestPtr after the native release makes a second call a no-op and makes the
    // getters return -1.
    if (nativeFailed() || requestPtr == 0) {
      return;
    }
    try {
      Utils.runWithRetry(new Runnable() {
        @Override
        public void run() {
          nReleaseRequest(requestPtr);
          requestPtr = 0;
        }
      });
    } catch (Throwable e) {
      session.invokeLinkErrorCallback(e);
    }
  }

  @Override
  public int cancelRequest(final boolean mayInterrupt) {
    session.runInSafe(new Runnable() {
      @Override
      public void run() {
        try {
          Utils.runWithRetry(new Runnable() {
            @Override
            public void run() {
              // The callback is cleared before the native cancel, so later native events reach
              // nobody. If doSubmit has not run yet, it sees CANCEL with no callback to notify.
              // The method always returns 0.
              mResponseCallback = null;
              if (!nativeFailed()) {
                status = InvocationStatus.CANCEL;
                nCancelRequest(requestPtr, mayInterrupt);
              }
            }
          });
        } catch (Throwable e) {
          e.printStackTrace();
          session.invokeLinkErrorCallback(e);
        }
      }
    });
    return 0;
  }

  private boolean nativeFailed() {
    return Session.nativeFailed();
  }

  private boolean disableHpack(String key) {
    return Preconditions.isNullOrEmpty(key) || Utils.AUTH_HEADERS.contains(key);
  }

  @Override
  public void setResponseCallback(RpcCallback mResponseCallback) {
    this.mResponseCallback = mResponseCallback;
  }

  void onHeader(final byte[] key, final byte[] value) {
    // status becomes RECEIVING even for a null key or value. Unlike onData and onComplete, the
    // callback is invoked directly rather than through runInSafe.
    status = InvocationStatus.RECEIVING;
    if (key == null || value == null) {
      return;
    }
    String name = new String(key);
    String nvalue = new String(value);
    if (mResponseCallback != null) {
      mResponseCallback.onHeader(Invocation.this, name, nvalue);
    }
  }

  void onData(final byte[] data) {
    status = InvocationStatus.RECEIVING;
    session.runInSafe(new Runnable() {
      @Override
      public void run() {
        if (mResponseCallback != null) {
          mResponseCallback.onData(Invocation.this, data);
        }
      }
    });
  }


  void onComplete(final int status_code) {
    status = InvocationStatus.END;
    session.runInSafe(new Runnable() {
      @Override
      public void run() {
        if (mResponseCallback != null) {
          // Maps the native integer result to a CompleteCode before it is forwarded.
          mResponseCallback.onComplete(Invocation.this, CompleteCode.valueOf(status_code));
        }
      }
    });
  }

  private static byte[] arrayCopy(ByteBuffer buffer, int start) {
    // Copies the bytes from start up to the current position. For example, position 10 and start 4
    // give 6 bytes, and the get moves the position back to 10. If the position is at or before
    // start, the result is null.
    if (buffer == null || buffer.position() <= start) {
      return null;
    }
    byte[] array = new byte[buffer.position() - start];
    ((Buffer) buffer).position(start);
    buffer.get(array);
    return array;
  }

  private native long nSubmitRequest(long session_ptr, Parameter parameter);

  private native void nReleaseRequest(long reques_ptr);

  private native int nCancelRequest(long requestPtr, boolean mayInterrupt);

  private native int nGetStreamId(long requestPtr);

  private native void nGetRequestMetrics(long requestPtr, RequestMetrics requestMetrics);

  public static class AutoReleasingInvocation extends Invocation {
    public AutoReleasingInvocation(Session session, Request2 request) {
      super(session, request);
    }

    @Override
    protected void finalize() throws Throwable {
      super.finalize();
      // Frees the native request when the collector finalizes the object, so callers of this
      // subclass need not call release.
      release();
    }
  }
}
