package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Start-up configuration (version, share links, system config rows, switches, notice counts, agreement texts,
 * the doctor address), the home tab's news and videos with their detail, comments and counters, and the home tab's
 * goods section. Loads seed-news.json and registers the posts/messages and upload endpoints too.
 */
class HomeEndpoints {

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("/seed-news.json");
        serveSeedFiles(server);
        keepDownloads(server);
        registerConfig(server, store);
        registerNews(server, store);
        Uploads.register(server);
        DynamicEndpoints.register(server);
    }

    private static JsonObject appConfig(Store store) {
        List<JsonObject> rows = store.table("app_config");
        return rows.isEmpty() ? new JsonObject() : rows.get(0);
    }

    // ---------------------------------------------------------------- start-up configuration

    /**
     * Seed rows name files as "/files/name": they become the server's own URLs, and a picture named like
     * "seed-x_640x400.png" is served as a plain placeholder of that size (videos and voices stay absent).
     */
    private static void serveSeedFiles(BackendServer server) {
        for (String table : new String[]{"users", "news", "news_comments", "dynamics", "app_config", "commodities"}) {
            for (JsonObject row : server.store.table(table)) {
                resolveFiles(server, row);
            }
        }
    }

    private static JsonElement resolveFiles(BackendServer server, JsonElement element) {
        if (element.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(resolveFiles(server, entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolveFiles(server, array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("/files/")) {
            String name = element.getAsString().substring("/files/".length());
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d+)x(\\d+)\\.(png|jpg)$").matcher(name);
            if (size.find()) {
                return new com.google.gson.JsonPrimitive(Uploads.keepAs(server, name,
                        Uploads.png(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)))));
            }
            return new com.google.gson.JsonPrimitive(server.url() + "files/" + name);
        }
        return element;
    }

    /** Each version row's APK is a served file; its download_url is the address it is served at. */
    private static void keepDownloads(BackendServer server) {
        for (JsonObject version : server.store.table("versions")) {
            if (!Rows.str(version, "download_url").startsWith("http")) {
                version.addProperty("download_url", Uploads.keep(server, "partner-" + Rows.str(version, "version") + ".apk",
                        apk(Rows.str(version, "version"))));
            }
        }
    }

    private static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("partner " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** "1.10.2" after "1.9.0". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static void registerConfig(BackendServer server, Store store) {
        // The newest version row for the machine type (2 Android).
        server.register("getVersionInfo", call -> {
            String machine = call.has("machineType") ? call.str("machineType") : "2";
            JsonObject newest = null;
            for (JsonObject row : Rows.where(store, "versions", row -> Rows.same(row, "machine_type", machine))) {
                if (newest == null || compareVersions(Rows.str(row, "version"), Rows.str(newest, "version")) > 0) {
                    newest = row;
                }
            }
            if (newest == null) {
                return null;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("version", Rows.str(newest, "version"));
            answer.addProperty("version_type", Rows.num(newest, "version_type"));
            answer.addProperty("version_introduce", Rows.str(newest, "version_introduce"));
            answer.addProperty("download_url", Rows.str(newest, "download_url"));
            return answer;
        });
        server.register("getShares", call -> {
            JsonArray answer = new JsonArray();
            for (JsonObject row : store.table("shares")) {
                JsonObject share = new JsonObject();
                share.addProperty("share_address_type", Rows.num(row, "share_address_type"));
                share.addProperty("share_address_url", Rows.str(row, "share_address_url"));
                answer.add(share);
            }
            return answer;
        });
        // In their order: the home slots first, then the keyed texts.
        server.register("getSysConfig", call -> {
            JsonArray answer = new JsonArray();
            for (JsonObject row : store.table("sys_config")) {
                JsonObject config = new JsonObject();
                config.addProperty("sys_key", Rows.str(row, "sys_key"));
                config.addProperty("sys_value", Rows.str(row, "sys_value"));
                answer.add(config);
            }
            return answer;
        });
        server.register("getSwitchConfig", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("switchValue", Rows.str(appConfig(store), "switch_value"));
            return answer;
        });
        server.register("getNoticeCount", call -> noticeCount(store, Rows.userId(call, "userId")));
        server.register("markNoticeRead", call -> noticeCount(store, Rows.userId(call, "userId")));
        server.register("markNoticesRead", call -> {
            String userId = Rows.userId(call, "userId");
            int marked = 0;
            for (JsonObject notice : noticesOf(store, userId)) {
                if (markRead(store, notice, userId)) {
                    marked++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("count", marked);
            return answer;
        });
        server.register("getPushMessages", call -> {
            String userId = Rows.userId(call, "userId");
            String type = call.has("messageType") ? call.str("messageType") : "1";
            long before = call.has("establishDate") ? Paging.time(call.str("establishDate")) : -1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject notice : noticesOf(store, userId)) {
                // establishDate is the oldest shown (to the second): older ones only.
                if (Rows.same(notice, "message_type", type)
                        && (before < 0 || Paging.timeOf(notice, "send_time") / 1000 < before / 1000)) {
                    rows.add(notice);
                }
            }
            rows = Paging.newestFirst(rows, "send_time", Long.MAX_VALUE);
            JsonArray messages = new JsonArray();
            for (JsonObject notice : Paging.page(rows, call, 10)) {
                JsonObject message = new JsonObject();
                message.addProperty("push_message_id", Rows.num(notice, "notice_id"));
                message.addProperty("message_type", Rows.num(notice, "message_type"));
                message.addProperty("message_content", Rows.str(notice, "message_content"));
                message.addProperty("send_time", Paging.timeOf(notice, "send_time"));
                messages.add(message);
            }
            JsonObject answer = new JsonObject();
            answer.add("pushMessage", messages);
            answer.addProperty("defaultPhoto", Rows.str(appConfig(store), "default_photo"));
            answer.addProperty("count", rows.size());
            return answer;
        });
        server.register("getProtocol", call -> umeditor(store, call.str("umeditorTableType")));
        server.register("getUmeditorContent", call -> umeditor(store, call.str("umeditorTableType")));
        // The doctor service's address for this user; opening it reads the doctor notices.
        server.register("getDoctorUrl", call -> {
            String userId = Rows.userId(call, "userId");
            if (userId == null) {
                throw new BackendServer.Refusal("2", "login expired");
            }
            for (JsonObject notice : noticesOf(store, userId)) {
                if (Rows.same(notice, "message_type", 3)) {
                    markRead(store, notice, userId);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("chunyuRequestUrl", Rows.str(appConfig(store), "doctor_url") + "?userId=" + userId);
            return answer;
        });
        server.register("getPublishConfig", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("contentSize", Rows.num(appConfig(store), "content_size"));
            answer.addProperty("phoneSize", Rows.num(appConfig(store), "photo_size"));
            return answer;
        });
        server.register("getVideoLength", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("videoLength", Rows.num(appConfig(store), "video_length"));
            return answer;
        });
    }

    private static String umeditor(Store store, String type) {
        JsonObject row = store.find("umeditor", "umeditor_table_type", String.valueOf(type));
        return row == null ? null : Rows.str(row, "content");
    }

    /** The notices a user receives: those sent to everyone (user_id 0) and those sent to the user. */
    static List<JsonObject> noticesOf(Store store, String userId) {
        return Rows.where(store, "notices", row -> Rows.same(row, "user_id", 0) || Rows.same(row, "user_id", userId));
    }

    private static boolean isRead(Store store, JsonObject notice, String userId) {
        return Rows.count(store, "notice_reads", row -> Rows.same(row, "notice_id", Rows.str(notice, "notice_id"))
                && Rows.same(row, "user_id", userId)) > 0;
    }

    private static boolean markRead(Store store, JsonObject notice, String userId) {
        if (isRead(store, notice, userId)) {
            return false;
        }
        JsonObject read = new JsonObject();
        read.addProperty("notice_id", Rows.num(notice, "notice_id"));
        read.addProperty("user_id", userId);
        Rows.add(store, "notice_reads", read);
        return true;
    }

    /**
     * The counts behind the red dots. Notices by message_type: 1 official, 3 doctor, 4 matchmaking, 5 answers to
     * the user's entries; post messages unread; new-user envelopes claimed; the red parcel state.
     */
    static JsonObject noticeCount(Store store, String userId) {
        int[] all = new int[8];
        int[] unread = new int[8];
        for (JsonObject notice : noticesOf(store, userId)) {
            int type = (int) Rows.num(notice, "message_type");
            if (type >= 0 && type < all.length) {
                all[type]++;
                if (!isRead(store, notice, userId)) {
                    unread[type]++;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("whetherReadCount", unread[1]);
        answer.addProperty("chunyuCount", unread[3]);
        answer.addProperty("seekingCount", all[4]);
        answer.addProperty("seekingNoCount", unread[4]);
        answer.addProperty("recruitmentCount", unread[5] + Rows.count(store, "recruitments",
                row -> Rows.same(row, "owner_user_id", userId) && Rows.same(row, "whether_read", 1)));
        answer.addProperty("dynamicMessageCount", Rows.count(store, "dynamic_messages",
                row -> Rows.same(row, "receive_user_id", userId) && !Rows.same(row, "read", true)));
        answer.addProperty("newRedEnvelopesCount", Rows.count(store, "new_user_rewards", row -> Rows.same(row, "user_id", userId)));
        JsonObject redEnvelopes = new JsonObject();
        redEnvelopes.addProperty("rerType", parcelWaiting(store, userId) ? 3 : 4);
        answer.add("redEnvelopes", redEnvelopes);
        return answer;
    }

    /** A red parcel activity has started, has parcels left and the user has not grabbed one of it. */
    private static boolean parcelWaiting(Store store, String userId) {
        long now = System.currentTimeMillis();
        for (JsonObject parcel : store.table("red_envelopes")) {
            boolean started = Paging.timeOf(parcel, "start_time") <= now;
            boolean left = !parcel.has("remain_count") || Rows.num(parcel, "remain_count") > 0;
            boolean open = !Rows.same(parcel, "state", 2);
            String id = Rows.str(parcel, "red_envelopes_id");
            boolean grabbed = Rows.count(store, "red_envelope_grabs",
                    row -> Rows.same(row, "red_envelopes_id", id) && Rows.same(row, "user_id", userId)) > 0;
            if (started && left && open && !grabbed) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- news and videos

    private static void registerNews(BackendServer server, Store store) {
        BackendServer.Endpoint list = call -> newsPage(store, call);
        server.register("getNewsList", list);
        server.register("getVideoNewsList", list);
        server.register("getNewsDetail", call -> {
            JsonObject news = newsById(store, call.str("newsId"));
            JsonObject details = new JsonObject();
            details.addProperty("news_id", Rows.str(news, "news_id"));
            details.addProperty("news_title", Rows.str(news, "news_title"));
            details.addProperty("news_type", Rows.str(news, "news_type"));
            details.addProperty("user_name", Rows.str(news, "user_name"));
            details.addProperty("user_head_portrait", Rows.str(news, "user_head_portrait"));
            details.addProperty("establish_time", Rows.num(news, "establish_time"));
            JsonArray comments = new JsonArray();
            for (JsonObject comment : Paging.newestFirst(commentsOf(store, Rows.str(news, "news_id")), "establish_time",
                    Long.MAX_VALUE)) {
                comments.add(newsComment(store, comment));
            }
            JsonObject answer = new JsonObject();
            answer.add("newsDetails", details);
            answer.add("newsAttribute", comments);
            answer.add("newsFragment", news.has("newsFragment") ? news.get("newsFragment").deepCopy() : new JsonArray());
            return answer;
        });
        server.register("addComment", call -> addNewsComment(store, call, call.str("commentContent"), 1, 0));
        server.register("addVoiceComment", call -> {
            if (call.files.isEmpty()) {
                throw new BackendServer.Refusal("1", "no voice file");
            }
            String url = call.files.get(0);
            return addNewsComment(store, call, url, 2, Uploads.mediaSeconds(Uploads.local(server, url)));
        });
        // A read from a device (imei) counts once toward the item's views.
        server.register("reportNewsRead", call -> {
            JsonObject news = newsById(store, call.str("newsId"));
            String imei = call.has("imei") ? call.str("imei") : Rows.userId(call, "userId");
            String newsId = Rows.str(news, "news_id");
            if (Rows.count(store, "news_reads", row -> Rows.same(row, "news_id", newsId) && Rows.same(row, "imei", imei)) == 0) {
                JsonObject read = new JsonObject();
                read.addProperty("news_id", newsId);
                read.addProperty("imei", imei);
                read.addProperty("user_id", Rows.userId(call, "userId"));
                read.addProperty("establish_time", System.currentTimeMillis());
                Rows.add(store, "news_reads", read);
            }
            return counters(store, news);
        });
        // attributeType 1 seen, 3 shared, 4 liked: the item's counter moves.
        server.register("reportNewsAttribute", call -> {
            JsonObject news = newsById(store, call.str("newsId"));
            String key = call.integer("attributeType", 0) == 3 ? "share_count"
                    : call.integer("attributeType", 0) == 1 ? "see_count" : "like_count";
            synchronized (store) {
                news.addProperty(key, Rows.num(news, key) + 1);
            }
            return counters(store, news);
        });
    }

    private static JsonObject newsById(Store store, String newsId) {
        JsonObject news = store.find("news", "news_id", String.valueOf(newsId));
        if (news == null) {
            throw new BackendServer.Refusal("1", "no such news: " + newsId);
        }
        return news;
    }

    private static List<JsonObject> commentsOf(Store store, String newsId) {
        return Rows.where(store, "news_comments", row -> Rows.same(row, "news_id", newsId));
    }

    private static JsonObject counters(Store store, JsonObject news) {
        String newsId = Rows.str(news, "news_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("seeCount", String.valueOf(Rows.num(news, "see_count")
                + Rows.count(store, "news_reads", row -> Rows.same(row, "news_id", newsId))));
        answer.addProperty("commentCount", String.valueOf(commentsOf(store, newsId).size()));
        answer.addProperty("shareCount", String.valueOf(Rows.num(news, "share_count")));
        answer.addProperty("likeCount", String.valueOf(Rows.num(news, "like_count")));
        return answer;
    }

    /** A page of one plate's items, newest first, under the startTime cursor the first page answers with. */
    private static JsonObject newsPage(Store store, Call call) {
        String plate = call.has("newsPlate") ? call.str("newsPlate") : "1";
        long cursor = Paging.cursor(call, "startTime");
        List<JsonObject> rows = Paging.newestFirst(Rows.where(store, "news", row -> Rows.same(row, "news_plate", plate)),
                "establish_time", cursor);
        JsonArray items = new JsonArray();
        for (JsonObject news : Paging.page(rows, call, 10)) {
            items.add(newsItem(store, news));
        }
        String imei = call.has("imei") ? call.str("imei") : "";
        Set<String> plateIds = new HashSet<>();
        rows.forEach(row -> plateIds.add(Rows.str(row, "news_id")));
        int seen = Rows.count(store, "news_reads", row -> Rows.same(row, "imei", imei) && plateIds.contains(Rows.str(row, "news_id")));
        JsonObject answer = new JsonObject();
        answer.add("news", items);
        answer.addProperty("startTime", String.valueOf(cursor));
        answer.addProperty("pageTotal", String.valueOf(Paging.pageTotal(rows.size(), Paging.pageSize(call, 10))));
        answer.addProperty("count", rows.size());
        // how many of this plate's items the device has seen
        answer.addProperty("see", String.valueOf(seen));
        return answer;
    }

    /** A list item: the row's own fields, its counters, and the lists the rows draw derived from its fragments. */
    private static JsonObject newsItem(Store store, JsonObject news) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"news_id", "news_title", "news_plate", "user_name", "user_head_portrait"}) {
            item.addProperty(key, Rows.str(news, key));
        }
        item.addProperty("news_type", Rows.num(news, "news_type"));
        item.addProperty("establish_time", Rows.num(news, "establish_time"));
        for (java.util.Map.Entry<String, JsonElement> counter : counters(store, news).entrySet()) {
            item.add(counter.getKey(), counter.getValue());
        }
        JsonArray types = new JsonArray();
        JsonArray texts = new JsonArray();
        JsonArray urls = new JsonArray();
        if (news.has("newsFragment")) {
            for (JsonElement element : news.getAsJsonArray("newsFragment")) {
                JsonObject fragment = element.getAsJsonObject();
                texts.add(Rows.str(fragment, "fragment_text_describe"));
                if (fragment.has("fragmentFile")) {
                    for (JsonElement fileElement : fragment.getAsJsonArray("fragmentFile")) {
                        JsonObject file = fileElement.getAsJsonObject();
                        types.add(Rows.str(file, "fragment_type"));
                        JsonObject url = new JsonObject();
                        url.addProperty("fragment_file_id", Rows.num(file, "fragment_file_id"));
                        url.addProperty("fragment_url", Rows.str(file, "fragment_url"));
                        url.addProperty("fragment_url_high", Rows.str(file, "fragment_url_high"));
                        url.addProperty("fragment_url_wide", Rows.str(file, "fragment_url_wide"));
                        url.addProperty("video_length", Rows.num(file, "video_length"));
                        url.addProperty("fileCover", Rows.str(file, "fileCover"));
                        urls.add(url);
                    }
                }
            }
        }
        item.add("fragmentTypeList", types);
        item.add("fragmentTextDescribeList", texts);
        item.add("fragmentUrl", urls);
        item.add("newsCover", news.has("newsCover") ? news.get("newsCover").deepCopy() : new JsonArray());
        item.add("newsBanner", news.has("newsBanner") ? news.get("newsBanner").deepCopy() : new JsonArray());
        return item;
    }

    private static JsonObject addNewsComment(Store store, Call call, String content, int type, int seconds) {
        JsonObject news = newsById(store, call.str("newsId"));
        String userId = Rows.userId(call, "userId");
        if (Rows.user(store, userId) == null) {
            throw new BackendServer.Refusal("2", "login expired");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new BackendServer.Refusal("1", "empty comment");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", store.nextId());
        comment.addProperty("news_id", Rows.str(news, "news_id"));
        comment.addProperty("user_id", userId);
        comment.addProperty("comment_content", content);
        comment.addProperty("comment_type", type);
        comment.addProperty("voice_length", seconds);
        comment.addProperty("establish_time", System.currentTimeMillis());
        Rows.add(store, "news_comments", comment);
        return newsComment(store, comment);
    }

    private static JsonObject newsComment(Store store, JsonObject comment) {
        JsonObject answer = new JsonObject();
        String userId = Rows.str(comment, "user_id");
        answer.addProperty("comment_id", Rows.num(comment, "comment_id"));
        answer.addProperty("user_name", Rows.userName(store, userId));
        answer.addProperty("user_head_portrait", Rows.userHead(store, userId));
        answer.addProperty("establish_time", Rows.num(comment, "establish_time"));
        answer.addProperty("comment_content", Rows.str(comment, "comment_content"));
        answer.addProperty("comment_type", Rows.num(comment, "comment_type"));
        answer.addProperty("voice_length", Rows.num(comment, "voice_length"));
        return answer;
    }
}
