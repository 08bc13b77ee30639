/*
 * Keeps a map from product id to the backend session of an unfinished purchase, and writes the
 * whole map through the file storage after each add, remove and clean-up. load swaps in the file's
 * map, or an empty one when the file is missing or unreadable, so earlier sessions can be read
 * only after it has run. Every method is synchronized on the instance, so a save never runs while
 * another method changes the map.
 */
package com.soldelin.core.frontend.payment.storage;

import com.google.gson.reflect.TypeToken;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sessions of unfinished purchases by product id, written to the file storage on every change
 * so that they survive a restart.
 */
public class SessionStorage implements ISessionStorage {
    private final IFileStorage fileStorage;
    /**
     * Not final, because load replaces it with the map read from the file.
     */
    private Map<String, PaymentSession> sessions = new HashMap<>();

    public SessionStorage(IFileStorage fileStorage) {
        this.fileStorage = fileStorage;
    }

    @Override
    public synchronized void add(PendingPurchase purchase) {
        // Keyed by product id alone, so a second purchase of the same product replaces the earlier
        // session.
        sessions.put(purchase.productId, purchase.session);
        fileStorage.save(sessions);
    }

    @Override
    public synchronized PaymentSession remove(PendingPurchase purchase) {
        // Saves even when nothing was removed, and returns null when the product had no session.
        PaymentSession removed = sessions.remove(purchase.productId);
        fileStorage.save(sessions);
        return removed;
    }

    @Override
    public synchronized void load() {
        // The TypeToken carries the full generic map type, so Gson builds PaymentSession values
        // rather than plain maps.
        Map<String, PaymentSession> loaded = fileStorage.exists() ? fileStorage.load(new TypeToken<HashMap<String, PaymentSession>>() {}.getType()) : null;
        sessions = loaded != null ? loaded : new HashMap<>();
    }

    @Override
    public synchronized PaymentSession read(PendingPurchase purchase) {
        return sessions.get(purchase.productId);
    }

    /**
     * Drops the sessions whose product is not among the given purchases.
     */
    @Override
    public synchronized Iterable<PaymentSession> removeOutdatedSessions(List<PendingPurchase> objects) {
        // A set makes each lookup cheap, and duplicate ids in the list make no difference.
        Set<String> productIds = new HashSet<>();
        for (PendingPurchase purchase : objects) {
            productIds.add(purchase.productId);
        }
        List<PaymentSession> removed = new ArrayList<>();
        // The iterator's own remove is used, because removing from a HashMap directly while
        // iterating its entries would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<String, PaymentSession>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, PaymentSession> entry = it.next();
            if (!productIds.contains(entry.getKey())) {
                removed.add(entry.getValue());
                it.remove();
            }
        }
        fileStorage.save(sessions);
        // With an empty list, every stored session is removed and returned.
        return removed;
    }
}
