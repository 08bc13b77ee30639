package com.soldelin.core.frontend.payment.storage;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.util.List;

/**
 * Sessions are looked up by their pending purchase. removeOutdatedSessions takes purchases but
 * returns the sessions it removed.
 */
public interface ISessionStorage {

    /**
     * Adds purchase to to session
     */
    void add(PendingPurchase purchase);

    /**
     * Remove purchase from session
     */
    PaymentSession remove(PendingPurchase purchase);

    /**
     * Loads session from storage
     */
    void load();

    /**
     * Reads PaymentSession from storage
     *
     * @return PaymentSession Object
     */
    PaymentSession read(PendingPurchase purchase);

    /**
     * Removes outdated sessions via validation in the list objects
     *
     * @return outdated objects
     */
    Iterable<PaymentSession> removeOutdatedSessions(List<PendingPurchase> objects);
}
