package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The user center: the Me tab's info, profile fields, phone binding, suggestions, the album ("user_albums"), visits
 * ("visit_records", one per visitor, visited user and day) and the app's small config rows.
 */
class UserCenterEndpoints {

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("/seed-usercenter.json");

        server.register("getUserInfo", call -> {
            JsonObject user = Records.user(call, "userId");
            String userId = user.get("user_id").getAsString();
            JsonObject answer = new JsonObject();
            JsonObject shown = user.deepCopy();
            shown.addProperty("type", 1);
            answer.add("user", shown);
            answer.add("myWallet", WalletEndpoints.shown(store, user));
            List<JsonObject> invited = Records.select(store, "invitations", "establish_time",
                    row -> Records.strOf(row, "inviter_user_id").equals(userId));
            answer.addProperty("invitationUserCount", invited.size());
            answer.addProperty("newJoinInvitationUserCount",
                    (int) invited.stream().filter(row -> row.get("whether_read").getAsInt() == 1).count());
            List<JsonObject> orders = Records.select(store, "orders", "establish_time", row -> Records.strOf(row, "user_id").equals(userId));
            answer.addProperty("myOrderCount", orders.size());
            String[] counters = {"pendingPaymentCount", "pendingDeliveryCount", "goodsToBeReceivedCount", "inReturnCount"};
            for (int state = 1; state <= 4; state++) {
                final int wanted = state;
                answer.addProperty(counters[state - 1], (int) orders.stream()
                        .filter(row -> row.get("order_type").getAsInt() == wanted).count());
            }
            return answer;
        });
        server.register("updateUserInfo", call -> {
            JsonObject user = Records.user(call, "userId");
            String[][] fields = {{"userName", "user_name"}, {"userSex", "user_sex"}, {"city", "city"}, {"myBirthday", "my_birthday"}};
            for (String[] field : fields) {
                if (call.params.has(field[0])) {
                    String value = Records.strOf(call.params, field[0]).trim();
                    if (field[0].equals("userName") && value.isEmpty()) {
                        throw new BackendServer.Refusal("1", "昵称不能为空");
                    }
                    user.addProperty(field[1], value);
                }
            }
            return user.deepCopy();
        });
        server.register("bindPhone", call -> {
            JsonObject user = Records.user(call, "userId");
            String phone = call.str("phoneNumber");
            JsonObject answer = new JsonObject();
            JsonObject owner = phone == null ? null : store.find("users", "user_phone", phone);
            if (owner != null && owner != user) {
                answer.addProperty("type", 4);
                answer.addProperty("message", "该手机号已绑定其他账号");
                return answer;
            }
            int check = AccountEndpoints.checkCode(store, phone, call.str("code"));
            if (check == 1) {
                user.addProperty("user_phone", phone);
            }
            answer.addProperty("type", check);
            return answer;
        });
        server.register("postOpinion", call -> opinion(store, call, null));
        server.register("postOpinionWithFile", call -> opinion(store, call, call.files.isEmpty() ? null : call.files.get(0)));
        server.register("getPhotoList", call -> album(store, call));
        server.register("getUserDynamics", call -> album(store, call));
        server.register("getRecentVisitors", call -> {
            JsonObject user = Records.user(call, "userId");
            String userId = user.get("user_id").getAsString();
            String startTime = call.has("startTime") ? call.str("startTime") : String.valueOf(System.currentTimeMillis());
            long snapshot = Records.parseTime(startTime);
            List<JsonObject> visits = Records.select(store, "visit_records", "establish_time",
                    row -> Records.strOf(row, "user_id").equals(userId) && Records.longOf(row, "establish_time") <= snapshot);
            Set<String> visitors = new LinkedHashSet<>();
            visits.forEach(row -> visitors.add(Records.strOf(row, "visit_user_id")));
            int pageSize = call.integer("pageSize", 10);
            JsonArray list = new JsonArray();
            for (JsonObject visit : Records.page(visits, call.integer("page", 1), pageSize)) {
                JsonObject visitor = Records.userById(store, Records.strOf(visit, "visit_user_id"));
                JsonObject row = new JsonObject();
                row.add("user_id", visit.get("user_id"));
                row.add("visit_user_id", visit.get("visit_user_id"));
                row.add("establish_time", visit.get("establish_time"));
                for (String key : new String[]{"user_head_portrait", "user_name", "city", "user_sex", "my_birthday"}) {
                    row.addProperty(key, visitor == null ? "" : Records.strOf(visitor, key));
                }
                list.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("startTime", startTime);
            answer.addProperty("recentCount", visitors.size());
            answer.addProperty("userAlbumCount", Records.select(store, "user_albums", "establish_time",
                    row -> Records.strOf(row, "user_id").equals(userId)).size());
            answer.addProperty("myDynamicCount", Records.select(store, "dynamics", "-",
                    row -> Records.strOf(row, "userId").equals(userId) || Records.strOf(row, "user_id").equals(userId)).size());
            answer.add("list", list);
            answer.add("recentList", list.deepCopy());
            return answer;
        });
        server.register("addVisitRecord", call -> {
            recordVisit(store, call.str("userId"), call.str("visitUserId"));
            return new JsonObject();
        });
        server.register("getUserSpaceInfo", call -> {
            JsonObject owner = Records.userById(store, call.str("userId"));
            if (owner == null) {
                throw new BackendServer.Refusal("1", "用户不存在");
            }
            recordVisit(store, call.str("userId"), call.str("visitUserId"));
            JsonObject answer = new JsonObject();
            answer.addProperty("userHeadPortrait", Records.strOf(owner, "user_head_portrait"));
            answer.addProperty("userName", Records.strOf(owner, "user_name"));
            answer.addProperty("city", Records.strOf(owner, "city"));
            answer.addProperty("userSex", Records.strOf(owner, "user_sex"));
            answer.addProperty("myBirthday", Records.strOf(owner, "my_birthday"));
            return answer;
        });
        // WeChat's own /sns/userinfo (stood in for): the auth code stands for the account ("wx_" + code, as bindWeChat).
        server.register("sns/userinfo", call -> {
            String key = "wx_" + call.str("access_token");
            JsonObject account = store.find("wechat_accounts", "unionid", key);
            JsonObject answer = account == null ? new JsonObject() : account.deepCopy();
            // Unlike WeChat, where openid is per app and unionid is shared across one developer's
            // apps, both fields here carry the same key. The openid request parameter that
            // WeChat's call also takes is never read.
            answer.addProperty("openid", key);
            answer.addProperty("unionid", key);
            // An unknown token still yields a made-up profile here, while WeChat answers an
            // invalid access_token with an errcode and errmsg object instead of a profile.
            if (account == null) {
                answer.addProperty("nickname", "微信用户" + key.substring(Math.max(3, key.length() - 4)));
                answer.addProperty("sex", 0);
                answer.addProperty("city", "");
                answer.addProperty("headimgurl", "");
            }
            return answer;
        });
        server.register("getConfig", call -> videoConfig(store));
        server.register("getVideoConfig", call -> videoConfig(store));
    }

    /** Login with a WeChat account (weChatKey): its user, made from the WeChat profile the first time. */
    static JsonObject wechatLogin(Store store, Call call) {
        JsonObject user;
        synchronized (store) {
            user = store.find("users", "we_chat_key", call.str("weChatKey"));
            if (user == null) {
                long id = store.nextId();
                user = new JsonObject();
                user.addProperty("user_id", id);
                user.addProperty("user_phone", "");
                user.addProperty("we_chat_key", call.str("weChatKey"));
                user.addProperty("user_name", Records.strOf(call.params, "userName"));
                user.addProperty("user_head_portrait", Records.strOf(call.params, "userHeadPortrait"));
                user.addProperty("user_sex", Records.strOf(call.params, "userSex"));
                user.addProperty("city", Records.strOf(call.params, "city"));
                user.addProperty("my_birthday", "");
                user.addProperty("push_alias", "alias_" + id);
                store.table("users").add(user);
            }
            user.addProperty("user_token", java.util.UUID.randomUUID().toString());
        }
        JsonObject result = user.deepCopy();
        result.addProperty("type", 1);
        return result;
    }

    /** Adds a photo or video (type 1 / 2) to a user's album; for the upload endpoint of the album (uploadFiles UA_FILE/UAV_FILE). */
    static JsonObject addAlbumFile(Store store, String userId, int type, String url, String cover, int wide, int high, int videoLength) {
        JsonObject row = new JsonObject();
        synchronized (store) {
            row.addProperty("user_album_id", store.nextId());
            row.addProperty("user_id", Long.parseLong(userId));
            row.addProperty("album_type", type);
            row.addProperty("album_file_type", type);
            row.addProperty("album_file_url", url);
            row.addProperty("album_file_cover", cover == null ? "" : cover);
            row.addProperty("album_file_wide", wide);
            row.addProperty("album_file_high", high);
            row.addProperty("album_file_video_length", videoLength);
            row.addProperty("establish_time", System.currentTimeMillis());
            store.table("user_albums").add(row);
        }
        return row;
    }

    /** How many more files the user's album takes. */
    static int canUpload(Store store, String userId) {
        int limit = Integer.parseInt(config(store, "album_limit"));
        return Math.max(0, limit - Records.select(store, "user_albums", "establish_time",
                row -> Records.strOf(row, "user_id").equals(userId)).size());
    }

    private static JsonObject album(Store store, Call call) {
        String userId = Records.user(call, "userId").get("user_id").getAsString();
        String startTime = call.has("startTime") ? call.str("startTime") : String.valueOf(System.currentTimeMillis());
        long snapshot = Records.parseTime(startTime);
        List<JsonObject> all = Records.select(store, "user_albums", "establish_time", row -> Records.strOf(row, "user_id").equals(userId));
        List<JsonObject> rows = Records.select(store, "user_albums", "establish_time",
                row -> Records.strOf(row, "user_id").equals(userId) && Records.longOf(row, "establish_time") <= snapshot);
        int pageSize = call.integer("pageSize", 9);
        JsonObject answer = new JsonObject();
        answer.addProperty("count", all.size());
        answer.addProperty("canUploadNum", canUpload(store, userId));
        answer.addProperty("pageTotal", Records.pageTotal(rows.size(), pageSize));
        answer.addProperty("startTime", startTime);
        answer.add("userAlbumList", Records.array(Records.page(rows, call.integer("page", 1), pageSize)));
        return answer;
    }

    /** One visit per visitor, visited user and day (a later visit that day moves its time); none of yourself. */
    private static void recordVisit(Store store, String userId, String visitorId) {
        if (userId == null || visitorId == null || userId.equals(visitorId) || Records.userById(store, visitorId) == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        synchronized (store) {
            for (JsonObject row : store.table("visit_records")) {
                if (Records.strOf(row, "user_id").equals(userId) && Records.strOf(row, "visit_user_id").equals(visitorId)
                        && Records.longOf(row, "establish_time") >= day.getTimeInMillis()) {
                    row.addProperty("establish_time", now);
                    return;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("visit_record_id", store.nextId());
            row.addProperty("user_id", Long.parseLong(userId));
            row.addProperty("visit_user_id", Long.parseLong(visitorId));
            row.addProperty("establish_time", now);
            store.table("visit_records").add(row);
        }
    }

    private static JsonObject opinion(Store store, Call call, String file) {
        JsonObject user = Records.user(call, "userId");
        if (file == null && Records.strOf(call.params, "opinionContent").trim().isEmpty()) {
            throw new BackendServer.Refusal("1", "请输入反馈内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("opinion_id", store.nextId());
        row.add("user_id", user.get("user_id"));
        row.addProperty("opinion_content", call.str("opinionContent"));
        row.addProperty("opinion_file_url", file == null ? "" : file);
        row.addProperty("establish_time", System.currentTimeMillis());
        synchronized (store) {
            store.table("opinions").add(row);
        }
        return row.deepCopy();
    }

    private static JsonObject videoConfig(Store store) {
        JsonObject answer = new JsonObject();
        answer.addProperty("videoLength", Integer.parseInt(config(store, "video_length")));
        return answer;
    }

    static String config(Store store, String key) {
        JsonObject row = store.find("usercenter_config", "key", key);
        return row == null ? "0" : Records.strOf(row, "value");
    }
}
