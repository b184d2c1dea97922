/*
 * Holds one request field as a byte array plus the count of its leading bytes to send, which may
 * be less than the array length. String constructors convert with the platform default charset; a
 * null string or null array leaves the data null and the length 0.
 */
package com.dalrevex.api.command;

public class CommandItem {
    private byte[] data;
    private int length;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public CommandItem(String str) {
        if (str != null) {
            init(str.getBytes());
        }
    }

    /**
     * The caller's length is kept as given, even if it differs from the string's byte count.
     */
    public CommandItem(String str, int length) {
        init(str.getBytes(), length);
    }

    public CommandItem(byte[] data) {
        init(data);
    }

    public CommandItem(byte[] data, int length) {
        init(data, length);
    }

    private void init(byte[] data) {
        init(data, data != null ? data.length : 0);
    }

    private void init(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
