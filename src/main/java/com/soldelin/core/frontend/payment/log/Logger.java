/*
 * Static front for logging: each level call fetches the current LogSink and forwards the tag and
 * message to it. If no sink was set, an AndroidSink is created on first use.
 */
package com.soldelin.core.frontend.payment.log;

public class Logger {
    private static LogSink logSink;

    private Logger() {}

    public static LogSink getLogger() {
        if (logSink == null) {
            logSink = new AndroidSink();
        }
        return logSink;
    }

    /**
     * Passing null makes the next log call fall back to a new AndroidSink.
     */
    public static void setLogger(LogSink sink) {
        logSink = sink;
    }

    public static void verbose(LoggerTag tag, String message) {
        getLogger().verbose(tag, message);
    }

    public static void debug(LoggerTag tag, String message) {
        getLogger().debug(tag, message);
    }

    public static void error(LoggerTag tag, String message) {
        getLogger().error(tag, message);
    }

    public static void warning(LoggerTag tag, String message) {
        getLogger().warning(tag, message);
    }
}
