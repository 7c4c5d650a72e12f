/*
 * Reads binary data on top of DataInputStream, optionally swapping byte order, and counts bytes
 * both per record and over the whole stream. Records are framed by an int header and an int
 * footer. readHeader stores the header and resets the per-record count, the caller reads the body,
 * and readFooter compares the two values. skipRecord uses the header as a byte length to step over
 * a body. The typed getters go through getInt, getLong or single-byte reads, so the counters and
 * the little-endian setting apply to the values they return.
 */
package org.daltedor.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class J3DInputStream extends DataInputStream {

    /**
     * header and footer hold the last framing ints read. bytesRead counts bytes since the last
     * readHeader, while totalBytesRead is never reset.
     */
    private int header, footer, bytesRead;
    private long totalBytesRead;
    /**
     * testHFIsError is only assigned, to true, by the constructor, so a header/footer mismatch
     * throws rather than warns.
     */
    private boolean testHFIsError, littleEndian;
    private String path;
    /**
     * Cleared by close so isOpen can report whether the stream was closed.
     */
    boolean open = true;

    @SuppressWarnings("LeakingThisInConstructor")
    public J3DInputStream(InputStream in) {
        super(in);
        bytesRead = 0;
        totalBytesRead = 0l;
        header = 0;
        footer = 0;
        testHFIsError = true;
        littleEndian = false;
    }

    public void setStreamURL(String path) {
        this.path = path;
    }

    public String getStreamURL() {
        return this.path;
    }

    /**
     * Returns true on a match. Otherwise it prints to standard error and then either throws or
     * returns false, depending on testHFIsError.
     */
    private boolean testHF() throws IOException {
        if (header == footer) {
            return true;
        } else {
            if (testHFIsError) {
                System.err.println("IOException: Error Header and Footer do not match:\nHeader==" + header + ", footer==" + footer);
                throw new IOException("Error Header and Footer do not match:\nHeader==" + header + ", footer==" + footer);
            } else {
                System.err.println("Warning!! Header and footer does not match.");
                return false;
            }
        }
    }

    /**
     * Reads and drops bytes one at a time, so it either consumes the full count or fails at end of
     * stream, unlike skip, which may skip fewer. A count of zero or less reads nothing.
     */
    public void ignoreBytes(long numToSkip) throws IOException {
        for (long x = 0; x < numToSkip; x++) {
            readByte();
            this.bytesRead++;
            this.totalBytesRead++;
        }
    }

    /**
     * Reuses getInt so the byte swap and the byte counts apply, then reinterprets the 32 bits as
     * an IEEE float.
     */
    public float getFloat() throws IOException {
        return Float.intBitsToFloat(getInt());
    }

    public float[] getFloatArray(int size) throws IOException {
        float[] array = new float[size];
        for (int i = 0; i < size; i++) {
            array[i] = getFloat();
        }
        return array;
    }

    public int getInt() throws IOException {
        // The counters grow before the read, so an EOFException still leaves them 4 bytes ahead.
        bytesRead += 4;
        totalBytesRead += 4l;
        int temp = super.readInt();
        // readInt decodes big-endian, and reversing gives the little-endian value. For example,
        // bytes 01 00 00 00 read as 0x01000000 and become 1.
        if (littleEndian) {
            temp = Integer.reverseBytes(temp);
        }
        return temp;
    }

    public long getLong() throws IOException {
        bytesRead += 8;
        totalBytesRead += 8l;
        long temp = super.readLong();
        if (littleEndian) {
            temp = Long.reverseBytes(temp);
        }
        return temp;
    }

    public double getDouble() throws IOException {
        return Double.longBitsToDouble(getLong());
    }

    public double[] getDoubleArray(int size) throws IOException {
        double[] array = new double[size];
        for (int i = 0; i < size; i++) {
            array[i] = getDouble();
        }
        return array;
    }

    /**
     * Layouts for interleaved data: the ALTERNATING cases take one value of each pair, and the
     * LIST cases take one value of each group of three.
     */
    public enum ArrayStructure {

        ALTERNATING_FIRST, ALTERNATING_SECOND, LIST_FIRST, LIST_SECOND, LIST_THIRD
    };

    /**
     * Reads size values from interleaved doubles. For example, ALTERNATING_SECOND over a0 b0 a1 b1
     * returns [b0, b1], and LIST_SECOND over a0 b0 c0 a1 b1 c1 skips 8 bytes on either side to
     * return [b0, b1]. A null structure makes the switch throw.
     */
    public double[] getDoubleArray(int size, ArrayStructure structure) throws IOException {
        double[] array = new double[size];
        switch (structure) {
            case ALTERNATING_FIRST:
                for (int i = 0; i < size; i++) {
                    array[i] = getDouble();
                    getDouble();
                }
                break;
            case ALTERNATING_SECOND:
                for (int i = 0; i < size; i++) {
                    getDouble();
                    array[i] = getDouble();
                }
                break;
            case LIST_FIRST:
                for (int i = 0; i < size; i++) {
                    array[i] = getDouble();
                    ignoreBytes(16l);
                }
                break;
            case LIST_SECOND:
                for (int i = 0; i < size; i++) {
                    ignoreBytes(8l);
                    array[i] = getDouble();
                    ignoreBytes(8l);
                }
                break;
            case LIST_THIRD:
                for (int i = 0; i < size; i++) {
                    ignoreBytes(16l);
                    array[i] = getDouble();
                }
                break;
        }
        return array;
    }

    public int[] getIntArray(int size) throws IOException {
        int[] array = new int[size];
        for (int i = 0; i < size; i++) {
            array[i] = getInt();
        }
        return array;
    }

    /**
     * Uses the same layouts as the double version, but each dropped value is 4 bytes, so
     * LIST_FIRST reads one int and then drops the next 8 bytes.
     */
    public int[] getIntArray(int size, ArrayStructure structure) throws IOException {
        int[] array = new int[size];
        switch (structure) {
            case ALTERNATING_FIRST:
                for (int i = 0; i < size; i++) {
                    array[i] = getInt();
                    getInt();
                }
                break;
            case ALTERNATING_SECOND:
                for (int i = 0; i < size; i++) {
                    getInt();
                    array[i] = getInt();
                }
                break;
            case LIST_FIRST:
                for (int i = 0; i < size; i++) {
                    array[i] = getInt();
                    ignoreBytes(8l);
                }
                break;
            case LIST_SECOND:
                for (int i = 0; i < size; i++) {
                    ignoreBytes(4l);
                    array[i] = getInt();
                    ignoreBytes(4l);
                }
                break;
            case LIST_THIRD:
                for (int i = 0; i < size; i++) {
                    ignoreBytes(8l);
                    array[i] = getInt();
                }
                break;
        }
        return array;
    }

    public String getString(int length) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < length; y++) {
            // Each byte becomes one char, so the string has exactly length characters and no
            // charset decoding is done.
            sb.append((char) getByte());
        }
        return sb.toString();
    }

    /**
     * The stream must be positioned at a header. The header's value is taken as the body length in
     * bytes, then the footer is read and checked against the header.
     */
    public void skipRecord() throws IOException {
        readHeader();
        ignoreBytes(getHeader());
        readFooter();
    }

    public void setLittleEndian(boolean le) {
        this.littleEndian = le;
    }

    public void readHeader() throws IOException {
        this.header = getInt();
        // Reset so that bytesRead then counts only the body of this record.
        this.bytesRead = 0;
    }

    public void readFooter() throws IOException {
        this.footer = getInt();
        // The result is discarded; with testHFIsError set, a mismatch surfaces as the thrown
        // IOException.
        testHF();
    }

    public int getHeader() {
        return this.header;
    }

    public int bytesRead() {
        return this.bytesRead;
    }

    public long totalBytesRead() {
        return this.totalBytesRead;
    }

    public double totalKBRead() {
        // The division is done on longs before widening to double, so the result is whole
        // kilobytes: 2560 bytes gives 2.0.
        return this.totalBytesRead / 1024l;
    }

    public byte getByte() throws IOException {
        this.bytesRead++;
        this.totalBytesRead++;
        return readByte();
    }

    public int getFooter() {
        return this.footer;
    }

    public void setHeader(int newHeader) {
        this.header = newHeader;
    }

    public boolean isLittleEndian() {
        return this.littleEndian;
    }

    /**
     * Any nonzero byte is true. It is counted like getByte, but the counters move only after the
     * read succeeds.
     */
    public boolean getBoolean() throws IOException {
        byte b = readByte();
        this.bytesRead++;
        this.totalBytesRead++;
        return b != 0;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Set after super.close, so if that call throws, isOpen still reports true.
        open = false;
    }

    public boolean isOpen() {
        return open;
    }
}
