/*
 * Starts the stub server in a child JVM with the argument "0" and reads its first output line to
 * learn its address. pointAppHere sets three system properties to that address plus a path each,
 * remembering the values it replaced. close stops the process, waits for it to exit, and puts back
 * each replaced value that existed.
 */
package com.misaren.wordhelp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/** Runs stubs/server/LocalServer.java as its own process, as the README starts it. */
public final class LocalServerProcess implements AutoCloseable {
    /**
     * SETTINGS and PATHS are matched by index: setting i is given address + PATHS[i].
     */
    private static final String[] SETTINGS = {"wordhelp.configUrl", "wordhelp.consentUrl", "wordhelp.definitionsUrl"};
    private static final String[] PATHS = {"/mobile_config", "/pubvendors", "/word.json/"};
    private final Process process;
    private final String[] replaced = new String[SETTINGS.length];
    public final String address;

    public LocalServerProcess() throws IOException {
        // Uses the same Java installation as the running tests, found through java.home. It
        // launches the .java file directly as a single source file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // stderr is merged into stdout, so an error printed at startup becomes the first line read
        // and ends up in the exception message.
        process = new ProcessBuilder(java, "stubs/server/LocalServer.java", "0").redirectErrorStream(true).start();
        // readLine blocks until the server prints a line; it returns null if the process ends
        // first.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("Listening on ")) {
            process.destroy();
            throw new IOException("server did not start: " + line);
        }
        // Everything after the prefix is the address, so "Listening on X" gives "X".
        address = line.substring("Listening on ".length());
    }

    /** Points the app's three server settings at this server. */
    public LocalServerProcess pointAppHere() {
        for (int i = 0; i < SETTINGS.length; i++) {
            // setProperty returns the previous value, or null when the property was unset; for
            // example, the first setting becomes address + "/mobile_config".
            replaced[i] = System.setProperty(SETTINGS[i], address + PATHS[i]);
        }
        return this;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // waitFor blocks until the server process has exited, before any property is restored.
        process.waitFor();
        for (int i = 0; i < SETTINGS.length; i++) {
            if (replaced[i] != null) System.setProperty(SETTINGS[i], replaced[i]);
        }
    }
}
