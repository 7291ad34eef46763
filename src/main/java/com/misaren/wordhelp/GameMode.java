/*
 * Lists the supported game variants, each pairing a board size with its WordData premium-square
 * layout and a lookup name that fromName matches exactly.
 */
package com.misaren.wordhelp;

public enum GameMode {

    STANDARD(15, WordData.standardLayout, "standard"),
    QUICK(11, WordData.quickLayout, "quick"),
    FACEBOOK_MESSENGER(11, WordData.messengerLayout, "");

    public final int size;
    public final char[][] layout;
    public final String modeName;

    private GameMode(int size, char[][] layout, String modeName) {
        this.size = size;
        this.layout = layout;
        this.modeName = modeName;
    }

    /**
     * Linear scan for an exact match: an empty string yields FACEBOOK_MESSENGER, while null or
     * unknown names return null because equals never matches them.
     */
    public static GameMode fromName(String name) {
        for (GameMode m: values()) {
            if (m.modeName.equals(name)) {
                return m;
            }
        }
        return null;
    }
}
