package com.soldelin.core.frontend.payment.storage;

import java.lang.reflect.Type;

/**
 * No method takes a file name or path, so each instance is bound to one file.
 */
public interface IFileStorage {

    /**
     * Load object from file
     *
     * @param type object type
     * @return saved object
     */
    <T> T load(Type type);

    /**
     * Saves object to file
     *
     * @param obj object to save
     */
    void save(Object obj);

    /**
     * Checks if such file exists
     *
     * @return true if file exists, otherwise false
     */
    boolean exists();
}
