/*
 * Enumerates log categories; AndroidSink uses each constant's name() as the logcat tag.
 */
package com.soldelin.core.frontend.payment.log;

public enum LoggerTag {
    Initialization,
    Connection,
    ProductsRequest,
    Purchase,
    PendingPurchase,
    Tracking,
    CorporateSystems,
    JsonSerialization,
    SessionStorage,
    Provider,
    CrashReporter
}
