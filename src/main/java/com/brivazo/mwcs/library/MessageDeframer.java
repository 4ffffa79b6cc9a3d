package com.brivazo.mwcs.library;

import com.brivazo.mwcs.library.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Splits the response bytes of a stream into length-prefixed messages: one flag byte, a 4-byte
 * big-endian length, then the message. Bytes are buffered until a whole message is there, and
 * messages go to the listener as far as they were requested.
 */
public final class MessageDeframer {

    public interface Listener {
        void onFrame(InputStream inputStream);

        void onBytesRead(long realLength);
    }

    private static final int HEADER_LENGTH = 5;

    private final Listener listener;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int pendingDeliveries;

    public MessageDeframer(Listener listener) {
        this.listener = listener;
    }

    public synchronized void request(int numMessages) {
        pendingDeliveries += numMessages;
        deliver();
    }

    public synchronized void deframe(InputStream data, boolean endOfStream) {
        byte[] bytes = Streams.toByteArray(data);
        buffer.write(bytes, 0, bytes.length);
        listener.onBytesRead(bytes.length);
        deliver();
    }

    private void deliver() {
        while (pendingDeliveries > 0) {
            byte[] all = buffer.toByteArray();
            if (all.length < HEADER_LENGTH) {
                return;
            }
            int length = ((all[1] & 0xFF) << 24) | ((all[2] & 0xFF) << 16)
                    | ((all[3] & 0xFF) << 8) | (all[4] & 0xFF);
            if (all.length < HEADER_LENGTH + length) {
                return;
            }
            buffer.reset();
            buffer.write(all, HEADER_LENGTH + length, all.length - HEADER_LENGTH - length);
            pendingDeliveries--;
            listener.onFrame(new ByteArrayInputStream(all, HEADER_LENGTH, length));
        }
    }
}
