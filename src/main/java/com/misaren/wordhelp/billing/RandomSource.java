/*
 * Opens the first readable entry in randomPaths when the class loads and records whether one was
 * found. isAvailable reports that result.
 */
package com.misaren.wordhelp.billing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RandomSource {

    private static final String randomPaths[] = {
            "/dev/urandom"
    };
    private static boolean available = false;
    private static File randomFile = null;
    private static FileInputStream randomStream = null;

    static {
        // With the single path listed, available becomes true only if /dev/urandom can be read. A
        // FileNotFoundException is swallowed and leaves available false.
        String paths[] = randomPaths;
        int i = paths.length;
        for (int j = 0; j < i; j++) {
            String path = paths[j];
            try {
                File file = new File(path);
                if (file.canRead()) {
                    randomStream = new FileInputStream(file);
                    randomFile = file;
                    available = true;
                }
            } catch (FileNotFoundException ignored) {
            }
        }
    }

    static boolean isAvailable()
    {
        return available;
    }


}
