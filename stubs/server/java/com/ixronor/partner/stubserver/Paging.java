package com.ixronor.partner.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Paging as the app asks for it: page/pageSize, and a time cursor (startTime, establishDate) that the first page
 * answers with and later pages send back, so rows added after the first page do not shift the later ones.
 */
public final class Paging {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm",
            "yyyy/MM/dd"};

    private Paging() {
    }

    /** The request's time cursor in ms (epoch ms or a date text), or now when the request has none. */
    public static long cursor(Call call, String key) {
        long time = call.has(key) ? time(call.str(key)) : -1;
        return time < 0 ? System.currentTimeMillis() : time;
    }

    /** A time given as epoch ms or as date text; -1 when it is neither. */
    public static long time(String text) {
        if (text == null || text.trim().isEmpty() || text.equals("null")) {
            return -1;
        }
        text = text.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(text).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }

    /** A row's time field in ms (0 when missing). */
    public static long timeOf(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        long time = time(value.getAsString());
        return Math.max(time, 0);
    }

    /** The rows whose time is at or before the cursor, newest first. */
    public static List<JsonObject> newestFirst(Collection<JsonObject> rows, String timeField, long cursor) {
        List<JsonObject> result = upTo(rows, timeField, cursor);
        result.sort(Comparator.comparingLong((JsonObject row) -> timeOf(row, timeField)).reversed());
        return result;
    }

    /** The rows whose time is at or before the cursor, oldest first. */
    public static List<JsonObject> oldestFirst(Collection<JsonObject> rows, String timeField, long cursor) {
        List<JsonObject> result = upTo(rows, timeField, cursor);
        result.sort(Comparator.comparingLong((JsonObject row) -> timeOf(row, timeField)));
        return result;
    }

    private static List<JsonObject> upTo(Collection<JsonObject> rows, String timeField, long cursor) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject row : rows) {
            if (timeOf(row, timeField) <= cursor) {
                result.add(row);
            }
        }
        return result;
    }

    /** The request's page (page from 1, pageSize) of the rows. */
    public static <T> List<T> page(List<T> rows, Call call, int defaultPageSize) {
        int pageSize = pageSize(call, defaultPageSize);
        int page = Math.max(1, call.integer("page", 1));
        int from = Math.min(rows.size(), (page - 1) * pageSize);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    public static int pageSize(Call call, int defaultPageSize) {
        int pageSize = call.integer("pageSize", defaultPageSize);
        return pageSize > 0 ? pageSize : defaultPageSize;
    }

    /** How many pages of pageSize the count fills. */
    public static int pageTotal(int count, int pageSize) {
        return pageSize <= 0 ? 0 : (count + pageSize - 1) / pageSize;
    }
}
