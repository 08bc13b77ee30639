/*
 * Writes one object to a fixed file with Gson and reads it back as a caller-given Type, so generic
 * types such as maps keep their value types. load turns both IO and parse errors into a logged
 * null, and save catches IO errors and logs them.
 */
package com.soldelin.core.frontend.payment.storage;

import com.google.gson.Gson;
import com.soldelin.core.frontend.payment.log.Logger;
import com.soldelin.core.frontend.payment.log.LoggerTag;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Keeps one object as JSON in one file. A file that can't be read loads as null; a failed save is
 * logged.
 */
public class JsonFileStorage implements IFileStorage {
    private final Gson gson = new Gson();
    private final File file;

    public JsonFileStorage(File file) {
        this.file = file;
    }

    @Override
    public <T> T load(Type type) {
        try (Reader reader = new FileReader(file)) {
            // An empty file gives null from Gson rather than an exception.
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            Logger.error(LoggerTag.SessionStorage, "Could not load " + file + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    public void save(Object obj) {
        // FileWriter replaces the previous contents rather than appending, so after a successful
        // save the file holds only the latest object.
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(obj, writer);
        } catch (IOException e) {
            Logger.error(LoggerTag.SessionStorage, "Could not save " + file + ": " + e.getMessage());
        }
    }

    @Override
    public boolean exists() {
        return file.exists();
    }
}
