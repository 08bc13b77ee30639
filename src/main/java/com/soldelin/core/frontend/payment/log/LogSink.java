/*
 * Defines the four severity levels a log destination implements, each taking a category tag and a
 * message.
 */
package com.soldelin.core.frontend.payment.log;

public interface LogSink {

    void verbose(LoggerTag tag, String message);
    void debug(LoggerTag tag, String message);
    void warning(LoggerTag tag, String message);
    void error(LoggerTag tag, String message);

}
