/*
 * Declares what a crash reporter accepts: plain messages, non-fatal event descriptions, and string
 * key-value pairs.
 */
package com.soldelin.core.frontend.payment;

public interface ICrashReporter {
    void log(String message);
    void logNonFatalEvent(String description);
    void setCustomKey(String key, String value);
}
