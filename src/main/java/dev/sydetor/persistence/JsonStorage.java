/*
 * Reads and writes the mod's JSON files inside one folder with Gson. load falls back to a fresh
 * value when a file is missing or cannot be parsed; save writes text and only logs a failure;
 * encode turns an object into the pretty-printed JSON that save writes.
 */
package dev.sydetor.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonStorage {
    private static final Logger LOG = LoggerFactory.getLogger("sydetor");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path folder;

    public JsonStorage(Path folder) { this.folder = folder; }

    /**
     * Gson builds the object through its no-arg constructor, so fields absent from the file keep
     * their initialisers; an empty file counts as missing.
     */
    public <T> T load(String file, Class<T> type, Supplier<T> fallback) {
        try {
            T value = GSON.fromJson(Files.readString(folder.resolve(file)), type);
            return value == null ? fallback.get() : value;
        } catch (IOException | JsonParseException error) { return fallback.get(); }
    }

    public void save(String file, String json) {
        try { Files.createDirectories(folder); Files.writeString(folder.resolve(file), json); }
        catch (IOException error) { LOG.warn("Could not save {}", folder.resolve(file), error); }
    }

    /**
     * Fields are written in declaration order, so equal objects always give equal text.
     */
    public String encode(Object value) { return GSON.toJson(value); }
}
