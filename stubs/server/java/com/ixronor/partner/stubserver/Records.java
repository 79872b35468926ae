package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Small shared helpers (records) of the matchmaking, shop, wallet and user-center areas: selecting, ordering, paging, times. */
class Records {

    /** The rows of a table that pass the test, newest first by the given time field. */
    static List<JsonObject> select(Store store, String table, String timeField, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (store) {
            for (JsonObject row : store.table(table)) {
                if (test.test(row)) {
                    rows.add(row);
                }
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> longOf(row, timeField)).reversed());
        return rows;
    }

    /** The rows older than the cursor (a time as the app sends it; none means from the newest), at most pageSize. */
    static List<JsonObject> before(List<JsonObject> newestFirst, String timeField, String cursor, int pageSize) {
        List<JsonObject> page = new ArrayList<>();
        long limit = cursor == null ? Long.MAX_VALUE : parseTime(cursor);
        for (JsonObject row : newestFirst) {
            // the app's cursors carry whole seconds (or days): compare at the cursor's precision
            if (row.get(timeField).getAsLong() / 1000 * 1000 < limit && page.size() < pageSize) {
                page.add(row);
            }
        }
        return page;
    }

    /** Page number 'page' (from 1) of pageSize rows. */
    static List<JsonObject> page(List<JsonObject> rows, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
    }

    static int pageTotal(int count, int pageSize) {
        return pageSize <= 0 ? 1 : (count + pageSize - 1) / pageSize;
    }

    /**
     * A time as the app sends it: epoch ms, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd" or a day of
     * this year "MM/dd" / "MM-dd" (the start of that day).
     */
    static long parseTime(String text) {
        String value = text.trim();
        if (value.matches("\\d{9,}")) {
            return Long.parseLong(value);
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(value).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        String[] monthDay = value.split("[/-]");
        if (monthDay.length == 2) {
            Calendar day = Calendar.getInstance();
            day.set(day.get(Calendar.YEAR), Integer.parseInt(monthDay[0]) - 1, Integer.parseInt(monthDay[1]), 0, 0, 0);
            day.set(Calendar.MILLISECOND, 0);
            return day.getTimeInMillis();
        }
        throw new BackendServer.Refusal("1", "bad time: " + text);
    }

    static long longOf(JsonObject row, String field) {
        JsonElement value = row.get(field);
        try {
            return value == null || value.isJsonNull() ? 0 : value.getAsLong();
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return 0;
        }
    }

    static String strOf(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static double money(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? 0 : value.getAsDouble();
    }

    /** Rounds money to cents. */
    static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }

    /** A JSON array that may come as an array or as the text of one. */
    static JsonArray arrayParam(Call call, String name) {
        JsonElement value = call.params.get(name);
        if (value == null || value.isJsonNull()) {
            return new JsonArray();
        }
        if (value.isJsonArray()) {
            return value.getAsJsonArray();
        }
        String text = value.getAsString().trim();
        if (text.isEmpty()) {
            return new JsonArray();
        }
        JsonElement parsed = JsonParser.parseString(text);
        if (parsed.isJsonArray()) {
            return parsed.getAsJsonArray();
        }
        JsonArray one = new JsonArray();
        one.add(parsed);
        return one;
    }

    /** The user a request names by the given key (an id), or null. */
    static JsonObject userById(Store store, String id) {
        return id == null ? null : store.find("users", "user_id", id);
    }

    /** The user the request names by the key, else the token's user; refuses with "2" where there is neither. */
    static JsonObject user(Call call, String key) {
        JsonObject user = userById(call.server.store, call.str(key));
        return user != null ? user : call.user();
    }

    static JsonObject message(String key, String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, text);
        return answer;
    }

    /** {pageTotal, count, myWalletDetails}: one page of wallet rows, by the time cursor where the app sends one. */
    static JsonObject walletPage(List<JsonObject> rows, int page, int pageSize, String cursor) {
        JsonObject answer = new JsonObject();
        answer.addProperty("pageTotal", String.valueOf(pageTotal(rows.size(), pageSize)));
        answer.addProperty("count", rows.size());
        answer.add("myWalletDetails", array(cursor != null
                ? before(rows, "establish_time", cursor, pageSize) : page(rows, page, pageSize)));
        return answer;
    }
}
