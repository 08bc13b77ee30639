/*
 * Writes log messages to Android logcat, using each tag constant's name as the logcat tag. All
 * four levels treat long messages the same way: they write the message, then recurse on the text
 * past a fixed cutoff.
 */
package com.soldelin.core.frontend.payment.log;

import android.util.Log;

public class AndroidSink implements LogSink {

    /**
     * Cutoff in characters for the recursive split done by every level.
     */
    private static final int MAX_LOGCAT_LINE_OUTPUT = 4000;

    public void verbose(LoggerTag tag, String message) {
        // Trace for a 9000-character message: the whole message is written, then the method
        // recurses on the last 5000 characters and writes those, then on the last 1000, which is
        // under the cutoff and ends the recursion.
        if (message.length() > MAX_LOGCAT_LINE_OUTPUT) {
            Log.v(tag.name(), message);
            verbose(tag, message.substring(MAX_LOGCAT_LINE_OUTPUT));
        } else {
            Log.v(tag.name(), message);
        }
    }

    public void debug(LoggerTag tag, String message) {
        if (message.length() > MAX_LOGCAT_LINE_OUTPUT) {
            Log.d(tag.name(), message);
            debug(tag, message.substring(MAX_LOGCAT_LINE_OUTPUT));
        } else {
            Log.d(tag.name(), message);
        }
    }

    public void warning(LoggerTag tag, String message) {
        if (message.length() > MAX_LOGCAT_LINE_OUTPUT) {
            Log.w(tag.name(), message);
            warning(tag, message.substring(MAX_LOGCAT_LINE_OUTPUT));
        } else {
            Log.w(tag.name(), message);
        }
    }

    public void error(LoggerTag tag, String message) {
        if (message.length() > MAX_LOGCAT_LINE_OUTPUT) {
            Log.e(tag.name(), message);
            error(tag, message.substring(MAX_LOGCAT_LINE_OUTPUT));
        } else {
            Log.e(tag.name(), message);
        }
    }
}
