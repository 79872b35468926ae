/*
 * Reads store rows without failing. A missing row or field gives "" or 0, a non-primitive value
 * reads as its JSON text, and a number is cut toward zero.
 */
package com.ixronor.partner.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Small readers of store rows shared by the home, news, posts and messages endpoints. */
final class Rows {

    private Rows() {
    }

    static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static long num(JsonObject row, String key) {
        String text = str(row, key);
        try {
            return text.isEmpty() ? 0 : (long) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean same(JsonObject row, String key, Object value) {
        return value != null && str(row, key).equals(String.valueOf(value));
    }

    static List<JsonObject> where(Store store, String table, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (store) {
            for (JsonObject row : store.table(table)) {
                if (test.test(row)) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    static int count(Store store, String table, Predicate<JsonObject> test) {
        return where(store, table, test).size();
    }

    static void add(Store store, String table, JsonObject row) {
        synchronized (store) {
            store.table(table).add(row);
        }
    }

    static JsonObject user(Store store, Object userId) {
        return userId == null ? null : store.find("users", "user_id", String.valueOf(userId));
    }

    static String userName(Store store, Object userId) {
        return str(user(store, userId), "user_name");
    }

    static String userHead(Store store, Object userId) {
        return str(user(store, userId), "user_head_portrait");
    }

    /** The request's user id (the userId key), or the signed-in user's when the request names none. */
    static String userId(Call call, String key) {
        if (call.has(key)) {
            return call.str(key);
        }
        JsonObject user = call.server.store.userByToken(call.token);
        return user == null ? null : str(user, "user_id");
    }
}
