/*
 * Keeps at most one logcat child process as the state of a single shared instance. start always
 * stops any running process before launching another, and stop destroys it and clears the field.
 * Both methods are synchronized, so concurrent calls can't leave two processes running. If
 * launching fails, the field stays null.
 */
package com.garrador.utils;

import java.io.IOException;

/**
 * Runs logcat into a file between start and stop.
 */
public class LogcatFileManager {
    private static final LogcatFileManager INSTANCE = new LogcatFileManager();
    private Process process;

    public static LogcatFileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String file) {
        stop();
        try {
            process = new ProcessBuilder("logcat", "-f", file, "-v", "time").start();
        } catch (IOException e) {
            LogUtil.e("LogcatFileManager", "logcat not started: " + e.getMessage());
        }
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
