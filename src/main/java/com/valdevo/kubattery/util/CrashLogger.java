/*
 * Process-wide crash hook. open installs the singleton as the default uncaught-exception handler,
 * and each crash is written as a stack trace to crash_<millis>.log under the chosen folder. The
 * handler found before open is then called.
 */
package com.valdevo.kubattery.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to a file in the log folder, then hands the
 * exception on to the handler that was set before.
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {

    private static CrashLogger instance;

    private Thread.UncaughtExceptionHandler previous;
    private String logDir;

    private CrashLogger() {
    }

    public static CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    /**
     * Starts logging crashes into dirPath. Opening it again only changes the folder.
     */
    public void open(Context context, String dirPath) {
        logDir = dirPath;
        // Checking for this stops a second open from saving the logger itself as previous, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(logDir);
            // The result of mkdirs is not checked; if the folder cannot be made, FileWriter throws
            // and the catch below swallows it, so no log is written.
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception ignored) {
        }
        // Passing the exception on keeps the earlier crash handling; previous is null only when no
        // default handler was set before open.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
