package com.misaren.wordhelp;

public enum GameMode {

    STANDARD(15, WordData.standardWords, "standard"),
    QUICK(11, WordData.quickWords, "quick"),
    FACEBOOK_MESSENGER(11, WordData.messengerWords, "");

    public final int wordLength;
    public final char[][] wordLists;
    public final String modeName;

    private GameMode(int wordLength, char[][] wordLists, String modeName) {
        this.wordLength = wordLength;
        this.wordLists = wordLists;
        this.modeName = modeName;
    }

    public static GameMode fromName(String name) {
        for (GameMode m: values()) {
            if (m.modeName.equals(name)) {
                return m;
            }
        }
        return null;
    }
}
