/*
 * Checks that payment sessions kept by SessionStorage in a JSON file survive a restart. Each
 * load() builds a new SessionStorage over the same temporary sessions.json and loads it, standing
 * in for a process restart. The test adds two purchases with sessions, then drops the outdated one
 * and removes the last, reloading after each change so that what it reads must have come from the
 * file.
 */
package com.soldelin.core.frontend.payment.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionStorageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new instance over the same file, so anything it finds was read from disk,
     * not kept in memory; the TemporaryFolder rule gives each test an empty folder.
     */
    private SessionStorage load() {
        SessionStorage storage = new SessionStorage(new JsonFileStorage(new File(folder.getRoot(), "sessions.json")));
        storage.load();
        return storage;
    }

    /**
     * The purchases built here differ only in product id and attached session; passing null gives
     * a purchase with no session, so a session found for it must have come from storage.
     */
    private static PendingPurchase purchase(String productId, PaymentSession session) {
        return new PendingPurchase(productId, "token", "order", "{}", "sign", 0, 1, 1, session);
    }

    @Test
    public void sessionsSurviveARestartUntilTheirPurchaseIsGone() {
        SessionStorage storage = load();
        storage.add(purchase("gold_100", new PaymentSession(1, "a")));
        storage.add(purchase("gold_550", new PaymentSession(2, "b")));
        assertEquals("a", load().read(purchase("gold_100", null)).token);

        // Only gold_550 is still owned, so the gold_100 session (id 1) is the one expected to be
        // dropped and handed back.
        List<PendingPurchase> stillOwned = Collections.singletonList(purchase("gold_550", null));
        Iterable<PaymentSession> removed = load().removeOutdatedSessions(stillOwned);
        assertEquals(1, removed.iterator().next().sessionId);
        SessionStorage restarted = load();
        assertNull(restarted.read(purchase("gold_100", null)));
        assertEquals(2, restarted.remove(purchase("gold_550", null)).sessionId);
        assertNull(load().read(purchase("gold_550", null)));
    }
}
