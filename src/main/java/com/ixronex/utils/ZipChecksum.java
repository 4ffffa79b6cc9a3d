/*
 * Computes a CRC32 over a zip file's central directory only. The directory is located through the
 * End Of Central Directory record, which is found by scanning backwards from the end of the file.
 * The file is opened read-only and closed in a finally block.
 */
package com.ixronex.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipChecksum {

    static long computeZipCrc(File file) throws IOException {

        RandomAccessFile raf = new RandomAccessFile(file, "r");

        try {

            EndOfCentralDirectory eocd = findEndOfCentralDirectory(raf);
            long crc = computeCrc(raf, eocd);
            return crc;
        } finally {
            raf.close();
        }

    }

    static class EndOfCentralDirectory {
        long size;
        long offset;
    }

    /**
     * The record is at least 22 bytes, so the scan starts at length minus 22 and moves back at
     * most 65536 bytes to get past a trailing comment. A 100-byte file is scanned from position 78
     * down to 0.
     */
    static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
        final long EOCD_MIN_LEN = 22;
        long searchEnd = raf.length() - EOCD_MIN_LEN;
        if (searchEnd < 0) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }

        long searchStart = Math.max(0L, searchEnd - 65536);
        // Zip fields are little-endian while readInt reads big-endian, so the signature and the
        // values below are byte-reversed.
        int eocdSig = Integer.reverseBytes(101010256);

        long pos = searchEnd;
        do {
            raf.seek(pos);
            if (raf.readInt() == eocdSig) {
                // Skips four 2-byte fields, the disk numbers and entry counts, to reach the
                // directory size and offset.
                raf.skipBytes(2);
                raf.skipBytes(2);
                raf.skipBytes(2);
                raf.skipBytes(2);

                EndOfCentralDirectory eocd = new EndOfCentralDirectory();
                // The mask keeps the 32-bit value unsigned in a long.
                eocd.size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
                eocd.offset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
                return eocd;
            }
            --pos;
        } while (pos >= searchStart);

        throw new ZipException("End Of Central Directory signature not found");

    }

    /**
     * Reads in chunks of at most 16384 bytes, capped by the bytes remaining. A 40000-byte
     * directory is read as 16384, 16384 and 7232. A size of 0 reads nothing and returns the CRC of
     * no data.
     */
    static long computeCrc(RandomAccessFile raf, EndOfCentralDirectory eocd) throws IOException {

        CRC32 crc = new CRC32();

        long cdRemain = eocd.size;

        raf.seek(eocd.offset);

        int bufSize = (int) Math.min(4096 * 4L, cdRemain);
        byte[] buffer = new byte[4096 * 4];

        int count = raf.read(buffer, 0, bufSize);
        while (count != -1) {
            crc.update(buffer, 0, count);
            cdRemain -= count;
            if (cdRemain == 0) {
                break;
            }
            count = raf.read(buffer, 0, (int) Math.min(4096 * 4L, cdRemain));
        }

        return crc.getValue();
    }


}
