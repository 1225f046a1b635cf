package com.solrator.toolkit.util;

/**
 * A growable array of bytes.
 */
public class ByteArray {

    private byte[] array;

    public ByteArray() {
        array = new byte[0];
    }

    public ByteArray(byte[] bytes) {
        array = (byte[])bytes.clone();
    }

    /** The eight bytes of the value, most significant first. */
    public ByteArray(long value) {
        array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte)value;
            value >>>= 8;
        }
    }

    public byte[] getArray() {
        return array;
    }

    public void append(byte[] bytes) {
        byte[] a = new byte[array.length + bytes.length];
        System.arraycopy(array, 0, a, 0, array.length);
        System.arraycopy(bytes, 0, a, array.length, bytes.length);
        array = a;
    }

    /** Replaces the content with the bytes of a string of hex digit pairs. */
    public void fromHexString(String hex) {
        array = new byte[hex.length() / 2];
        for (int i = 0; i < array.length; i++) {
            array[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    public boolean isEqual(ByteArray other) {
        return java.util.Arrays.equals(array, other.array);
    }
}
