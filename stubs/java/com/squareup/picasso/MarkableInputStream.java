package com.squareup.picasso;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Picasso fork's MarkableInputStream (see Callback): a stream that can be wound
 * back to a saved position, as long as no more than the given limit was read past it.
 */
public class MarkableInputStream extends InputStream {

    private final BufferedInputStream in;
    private long offset;
    private long saved = -1;

    public MarkableInputStream(InputStream in) {
        this.in = new BufferedInputStream(in);
    }

    /** Saves the current position; up to readLimit bytes may be read before it is wound back. */
    public long savePosition(int readLimit) {
        // BufferedInputStream drops a mark once its buffer reaches the limit, even when only the
        // end of the stream is read past it; the wider limit keeps the mark for readLimit bytes.
        in.mark(2 * readLimit + 8192);
        saved = offset;
        return offset;
    }

    public void reset(long token) throws IOException {
        if (token != saved) {
            throw new IOException("Cannot reset to a position that was not saved");
        }
        in.reset();
        offset = token;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            offset++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int n = in.read(buffer, off, len);
        if (n > 0) {
            offset += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        offset += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
