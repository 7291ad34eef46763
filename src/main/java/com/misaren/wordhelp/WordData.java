package com.misaren.wordhelp;

public class WordData {

    public static final char[][] standardWords;
    public static final char[][] quickWords;
    public static final char[][] messengerWords;

    public static final int[] counts;

    public static final byte[] flags;

    static {
        standardWords = new char[][]{};
        quickWords = new char[][]{};
        messengerWords = new char[][]{};

        counts = new int[]{};
        flags = new byte[]{};
    }
}
