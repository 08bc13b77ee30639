/*
 * Holds one process-wide crash reporter behind static accessors. configure installs the reporter a
 * caller supplies. getCurrent returns that reporter, or, if none was configured, creates and keeps
 * one whose methods do nothing, so callers never receive null.
 */
package com.soldelin.core.frontend.payment;

import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;

public class CrashReporter {
    private static ICrashReporter current;

    private CrashReporter() {}

    public static void configure(ICrashReporter reporter) {
        if (reporter == null) {
            throw new IllegalArgumentException("Reporter must not be null.\nIf you don't want to use crash reporting, do not configure it.");
        }
        current = reporter;
        Logger.debug(LoggerTag.Initialization,"Crash reporting is enabled.");
    }

    public static ICrashReporter getCurrent() {
        if (current == null) {
            // The do-nothing reporter stays until configure replaces it, and the disabled message
            // is logged only when it is first created.
            current = new NoopCrashReporter();
            Logger.debug(LoggerTag.Initialization, "Crash reporting is disabled.");
        }

        return current;
    }

    static class NoopCrashReporter implements ICrashReporter {
        private NoopCrashReporter() {}

        @Override
        public void log(String message) {
        }

        @Override
        public void logNonFatalEvent(String message) {
        }

        @Override
        public void setCustomKey(String key, String value) {
        }
    }
}
