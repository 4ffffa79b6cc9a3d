/*
 * Measures how fast a server answers, in one of two modes chosen by the constructor: a plain TCP
 * connect to host and port, or an HTTP GET whose body must read "1001". probe() dispatches on the
 * mode and always returns a ProbeResult. Every failure, timeout or wrong body is reported as
 * latency 3000 rather than thrown.
 */
package com.bellano.dns;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;

class IpProbe {

    private final int mode;

    private final String host;

    private final String url;
    private final String hostHeader;

    private final int port;
    private final int timeoutMillis;

    public IpProbe(String host, int port, int timeoutMillis) {
        this.mode = 0;
        this.url = null;
        this.hostHeader = null;
        this.host = host == null ? "" : host;
        this.port = port == 0 ? 80 : port;
        // A negative timeout becomes 3000 ms, while 0 is kept, and 0 means no timeout for both
        // Socket.connect and HttpURLConnection.
        this.timeoutMillis = timeoutMillis < 0 ? 3000 : timeoutMillis;
    }

    public IpProbe(String url, String hostHeader, String ip, int timeoutMillis) {
        this.mode = 1;
        this.url = url;
        this.hostHeader = hostHeader;
        // In HTTP mode, host holds the ip only so it can be reported back in the result; the
        // request itself goes to url, and port is not used.
        this.host = ip;
        this.port = 80;
        this.timeoutMillis = timeoutMillis < 0 ? 3000 : timeoutMillis;
    }

    public ProbeResult probe() {
        switch (mode) {
            case 0:
                return probeSocket();
            case 1:
                return probeHttp();
            default:
                return new ProbeResult(host, 3000);
        }
    }

    private ProbeResult probeHttp() {
        long start = System.currentTimeMillis();
        InputStream is =null;
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL(url + "?" + "time" + "=" + start).openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.addRequestProperty("Host", hostHeader);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (200 <= responseCode && responseCode <= 299) {
                is = getResponseStream(connection);
            } else {
                throw new IOException("Failed NetStatus Code");
            }

            // Latency covers connect, request and response headers, but not reading the body.
            long latency = System.currentTimeMillis() - start;
            if (is != null) {
                byte[] buf = new byte[8];
                // Only the first read is used, and it may return fewer than 8 bytes; the probe
                // counts as a success only when those bytes decode to exactly "1001".
                int len = is.read(buf);
                String content;
                if (len < 0) {
                    len = 0;
                } else if (len > buf.length) {
                    len = buf.length;
                }
                content = new String(buf, 0, len, Charset.forName("UTF-8"));
                if ("1001".equals(content)) {
                    return new ProbeResult(host, (int) latency);
                }
            } else {
                throw new IOException("Server Error");
            }
        } catch (AssertionError ae) {
            // ignore
        } catch (Exception e) {
            // ignore
        } finally {
            if (is!=null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return new ProbeResult(host, 3000);
    }

    private ProbeResult probeSocket() {
        Socket socket = null;
        long start = System.currentTimeMillis();
        try {
            socket = new Socket();
            // connect either succeeds within timeoutMillis or throws, and a throw falls through to
            // the 3000 result below.
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            if (socket.isConnected()) {
                long latency = System.currentTimeMillis() - start;
                return new ProbeResult(host, (int) latency);
            }
        } catch (AssertionError ae) {
            // ignore
        } catch (Exception e) {
            // ignore
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable t) {
                }
            }
        }
        return new ProbeResult(host, 3000);
    }

    /**
     * Falls back to the error stream when getInputStream throws; that stream may be null, which
     * probeHttp turns into a failure.
     */
    private static InputStream getResponseStream(final HttpURLConnection conn) {
        InputStream is;
        try {
            is = conn.getInputStream();
        } catch (IOException ioe) {
            is = conn.getErrorStream();
        }
        return is;
    }

     static class ProbeResult {
       final String host;
        final int latency;

        ProbeResult(String host, int latency) {
            this.host = host;
            // A latency of 0 or less, such as a connect measured as 0 ms, is stored as 3000, the
            // same value used for failure.
            this.latency = latency <= 0 ? 3000 : latency;
        }
    }
}
