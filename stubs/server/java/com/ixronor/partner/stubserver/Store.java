package com.ixronor.partner.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** The backend replacement's in-memory data, seeded from seed.json: tables of JSON records. */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    /** The last SMS code sent to each phone number, with the time it was sent. */
    public final Map<String, SentCode> smsCodes = new HashMap<>();

    public static class SentCode {
        public final String code;
        final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    static Store seeded() {
        Store store = new Store();
        store.load("/seed.json");
        return store;
    }

    /** Adds the tables of a seed file (a JSON object of arrays) on the class path. */
    public void load(String resource) {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                List<JsonObject> rows = table(entry.getKey());
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    public JsonObject userByToken(String token) {
        return token == null ? null : find("users", "user_token", token);
    }
}
