package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Matchmaking: entries ("marriage_seekings", one per user and type), their views, answers ("recruitments"), call
 * records, the option lists of the pickers and the first-visit notice.
 */
class MatchmakingEndpoints {

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("/seed-matchmaking.json");

        server.register("getMarriageSeekingList", call -> {
            String viewer = call.str("myUserId");
            List<JsonObject> rows = Records.select(store, "marriage_seekings", "establish_time",
                    row -> row.get("seeking_status").getAsInt() == 1 && matches(row, call));
            int pageSize = call.integer("pageSize", 10);
            List<JsonObject> page = call.has("establishDate")
                    ? Records.before(rows, "establish_time", call.str("establishDate"), pageSize)
                    : Records.page(rows, call.integer("page", 1), pageSize);
            return list(store, rows.size(), pageSize, page, viewer, call.integer("marriageSeekingType", 0));
        });
        server.register("recordMarriageSeekingView", call -> {
            String userId = call.str("userId");
            for (String id : String.valueOf(call.str("myMarriageSeekingId")).split(",")) {
                if (id.trim().isEmpty() || entry(store, id.trim()) == null) {
                    continue;
                }
                JsonObject view = new JsonObject();
                view.addProperty("user_id", userId);
                view.addProperty("my_marriage_seeking_id", Long.parseLong(id.trim()));
                view.addProperty("establish_time", System.currentTimeMillis());
                synchronized (store) {
                    store.table("seeking_views").add(view);
                }
            }
            return new JsonObject();
        });
        server.register("getMyMarriageSeekingList", call -> mine(store, call));
        server.register("queryMyMarriageSeeking", call -> mine(store, call));
        server.register("getBlinddateDetail", call -> detail(store, call));
        server.register("getMarriageSeekingDetail", call -> detail(store, call));
        server.register("answerMarriageSeeking", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject entry = entry(store, call.str("myMarriageSeekingId"));
            if (entry == null || entry.get("seeking_status").getAsInt() != 1) {
                return Records.message("recruitmentMessage", "该征婚已关闭");
            }
            String userId = user.get("user_id").getAsString();
            if (Records.strOf(entry, "user_id").equals(userId)) {
                return Records.message("recruitmentMessage", "不能应征自己的征婚");
            }
            if (answered(store, entry, userId)) {
                return Records.message("recruitmentMessage", "你已应征");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("recruitment_id", store.nextId());
            answer.add("my_marriage_seeking_id", entry.get("my_marriage_seeking_id"));
            answer.add("owner_user_id", entry.get("user_id"));
            answer.add("user_id", user.get("user_id"));
            answer.addProperty("user_name", Records.strOf(user, "user_name"));
            answer.addProperty("user_head_portrait", Records.strOf(user, "user_head_portrait"));
            answer.addProperty("whether_reply", 2);
            answer.addProperty("whether_read", 1);
            answer.addProperty("recruitment_content", Records.strOf(call.params, "recruitmentContent"));
            answer.addProperty("voice_length", call.integer("voiceLength", 0));
            answer.addProperty("where_location", Records.strOf(call.params, "whereLocation"));
            answer.addProperty("phone_number", Records.strOf(call.params, "phoneNumber"));
            answer.addProperty("establish_time", System.currentTimeMillis());
            answer.add("recruitmentUserPhoto", photos(Records.arrayParam(call, "recruitmentUserPhotoUrl"), false));
            synchronized (store) {
                store.table("recruitments").add(answer);
            }
            return Records.message("recruitmentMessage", "应征成功");
        });
        server.register("getMySeekAnswers", call -> {
            String id = call.str("myMarriageSeekingId");
            List<JsonObject> rows = Records.select(store, "recruitments", "establish_time",
                    row -> Records.strOf(row, "my_marriage_seeking_id").equals(id));
            int pageSize = call.integer("pageSize", 10);
            List<JsonObject> page = call.has("establishDate")
                    ? Records.before(rows, "establish_time", call.str("establishDate"), pageSize)
                    : Records.page(rows, call.integer("page", 1), pageSize);
            JsonObject answer = new JsonObject();
            answer.addProperty("count", rows.size());
            answer.addProperty("pageTotal", Records.pageTotal(rows.size(), pageSize));
            answer.add("recruitment", Records.array(page));
            return answer;
        });
        server.register("markRecruitmentsRead", call -> {
            String id = call.str("myMarriageSeekingId");
            int state = call.integer("whetherRead", 2);
            synchronized (store) {
                for (JsonObject row : store.table("recruitments")) {
                    if (Records.strOf(row, "my_marriage_seeking_id").equals(id)) {
                        row.addProperty("whether_read", state);
                    }
                }
            }
            return new JsonObject();
        });
        server.register("publishMarriageSeeking", call -> publish(store, call));
        server.register("publishMarryRequest", call -> publish(store, call));
        server.register("updateMarriageSeeking", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject entry = entry(store, call.str("myMarriageSeekingId"));
            if (entry == null || !Records.strOf(entry, "user_id").equals(user.get("user_id").getAsString())) {
                return Records.message("returnMessage", "征婚信息不存在");
            }
            int type = call.integer("marriageSeekingType", entry.get("marriage_seeking_type").getAsInt());
            if (type != entry.get("marriage_seeking_type").getAsInt() && typeTaken(store, user, type)) {
                return Records.message("returnMessage", "你已发布过该类型，请勿重复发布");
            }
            fill(store, entry, call);
            return new JsonObject();
        });
        server.register("updateSeekingStatus", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject entry = entry(store, call.str("myMarriageSeekingId"));
            JsonObject answer = new JsonObject();
            int status = call.integer("seekingStatus", 0);
            if (entry == null || !Records.strOf(entry, "user_id").equals(user.get("user_id").getAsString())
                    || (status != 1 && status != 2)) {
                answer.addProperty("type", 2);
                answer.addProperty("typeMessage", "操作失败");
                return answer;
            }
            entry.addProperty("seeking_status", status);
            answer.addProperty("type", 1);
            answer.addProperty("typeMessage", status == 1 ? "已开启征婚" : "已关闭征婚");
            return answer;
        });
        server.register("getSelectionSeek", call -> options(store));
        server.register("getSelectionOther", call -> Records.array(store.table("selection_other")));
        server.register("getMatchmakingTypes", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonArray open = new JsonArray();
            for (JsonObject type : store.table("matchmaking_types")) {
                if (!typeTaken(store, user, type.get("matchmaking_type_id").getAsInt())) {
                    open.add(type.deepCopy());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("matchmaking_type", open);
            return answer;
        });
        server.register("checkMatchmakingType", call -> {
            JsonObject user = Records.user(call, "userId");
            return typeTaken(store, user, call.integer("marriageSeekingType", 0))
                    ? Records.message("returnMessage", "你已发布过该类型，请勿重复发布") : new JsonObject();
        });
        server.register("addCallRecord", call -> {
            JsonObject record = new JsonObject();
            record.addProperty("call_record_id", store.nextId());
            record.addProperty("user_id", call.str("userId"));
            record.addProperty("call", call.str("call"));
            record.addProperty("my_marriage_seeking_id", call.str("myMarriageSeekingId"));
            record.addProperty("recruitment_id", call.str("recruitmentId"));
            record.addProperty("establish_time", System.currentTimeMillis());
            synchronized (store) {
                store.table("call_records").add(record);
                if (call.has("recruitmentId")) {
                    JsonObject answer = store.find("recruitments", "recruitment_id", call.str("recruitmentId"));
                    if (answer != null) {
                        answer.addProperty("whether_reply", 1);
                    }
                }
            }
            return new JsonObject();
        });
        server.register("getUmeditorContent", call -> {
            JsonObject text = store.find("umeditor_contents", "umeditor_table_type",
                    String.valueOf(call.integer("umeditorTableType", 3)));
            return text == null ? "" : Records.strOf(text, "content");
        });
        server.register("uploadFile", call -> UploadAnswers.uploadFile(store, call));
    }

    static JsonObject entry(Store store, String id) {
        return id == null ? null : store.find("marriage_seekings", "my_marriage_seeking_id", id);
    }

    private static boolean typeTaken(Store store, JsonObject user, int type) {
        String userId = user.get("user_id").getAsString();
        synchronized (store) {
            for (JsonObject row : store.table("marriage_seekings")) {
                if (Records.strOf(row, "user_id").equals(userId) && row.get("marriage_seeking_type").getAsInt() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean answered(Store store, JsonObject entry, String userId) {
        String id = entry.get("my_marriage_seeking_id").getAsString();
        synchronized (store) {
            for (JsonObject row : store.table("recruitments")) {
                if (Records.strOf(row, "my_marriage_seeking_id").equals(id) && Records.strOf(row, "user_id").equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An entry as the screens read it, with the counts and the viewer's answer state. */
    private static JsonObject view(Store store, JsonObject entry, String viewer) {
        JsonObject shown = entry.deepCopy();
        String id = entry.get("my_marriage_seeking_id").getAsString();
        int answers = 0;
        Set<String> viewers = new HashSet<>();
        synchronized (store) {
            for (JsonObject row : store.table("recruitments")) {
                if (Records.strOf(row, "my_marriage_seeking_id").equals(id)) {
                    answers++;
                }
            }
            for (JsonObject row : store.table("seeking_views")) {
                if (Records.strOf(row, "my_marriage_seeking_id").equals(id)) {
                    viewers.add(Records.strOf(row, "user_id"));
                }
            }
        }
        boolean done = viewer != null && answered(store, entry, viewer);
        shown.addProperty("recruitmentCount", answers);
        shown.addProperty("recruitmentSeeCount", viewers.size());
        shown.addProperty("recruitmentType", done ? 2 : 1);
        shown.addProperty("recruitmentMessage", done ? "你已应征" : "");
        JsonObject type = store.find("matchmaking_types", "matchmaking_type_id", Records.strOf(entry, "marriage_seeking_type"));
        shown.addProperty("matchmaking_type_name", type == null ? "" : Records.strOf(type, "matchmaking_type_name"));
        return shown;
    }

    private static JsonObject list(Store store, int count, int pageSize, List<JsonObject> page, String viewer, int type) {
        JsonArray shown = new JsonArray();
        for (JsonObject row : page) {
            shown.add(view(store, row, viewer));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        answer.addProperty("pageTotal", Records.pageTotal(count, pageSize));
        answer.addProperty("marriageSeekingType", type);
        answer.add("myMarriageSeeking", shown);
        return answer;
    }

    private static JsonObject mine(Store store, Call call) {
        String userId = Records.user(call, "userId").get("user_id").getAsString();
        List<JsonObject> rows = Records.select(store, "marriage_seekings", "establish_time",
                row -> Records.strOf(row, "user_id").equals(userId));
        int pageSize = call.integer("pageSize", 10);
        List<JsonObject> page = call.has("establishDate")
                ? Records.before(rows, "establish_time", call.str("establishDate"), pageSize)
                : Records.page(rows, call.integer("page", 1), pageSize);
        return list(store, rows.size(), pageSize, page, userId, 0);
    }

    private static JsonObject detail(Store store, Call call) {
        JsonObject entry = entry(store, call.str("myMarriageSeekingId"));
        JsonObject answer = new JsonObject();
        if (entry == null) {
            answer.addProperty("myMarriageSeekingStatus", 2);
            return answer;
        }
        JsonObject shown = view(store, entry, call.str("myUserId"));
        answer.add("myMarriageSeeking", shown);
        answer.addProperty("myMarriageSeekingStatus", entry.get("seeking_status").getAsInt());
        answer.add("recruitmentType", shown.get("recruitmentType"));
        answer.add("recruitmentMessage", shown.get("recruitmentMessage"));
        return answer;
    }

    private static JsonObject options(Store store) {
        return store.table("selection_options").get(0).deepCopy();
    }

    /** A new entry from the publish steps (hand-written photo mode in one step, written mode after step 3). */
    private static JsonObject publish(Store store, Call call) {
        JsonObject user = Records.user(call, "userId");
        int type = call.integer("marriageSeekingType", 0);
        if (store.find("matchmaking_types", "matchmaking_type_id", String.valueOf(type)) == null) {
            return Records.message("returnMessage", "请选择征婚类型");
        }
        JsonObject entry = new JsonObject();
        synchronized (store) {
            if (typeTaken(store, user, type)) {
                return Records.message("returnMessage", "你已发布过该类型，请勿重复发布");
            }
            entry.addProperty("my_marriage_seeking_id", store.nextId());
            entry.add("user_id", user.get("user_id"));
            entry.addProperty("user_name", Records.strOf(user, "user_name"));
            entry.addProperty("establish_time", System.currentTimeMillis());
            entry.addProperty("send_type", "1");
            entry.addProperty("seeking_status", 1);
            store.table("marriage_seekings").add(entry);
        }
        fill(store, entry, call);
        return new JsonObject();
    }

    /** Copies the publish/update request's fields into the entry. */
    private static void fill(Store store, JsonObject entry, Call call) {
        JsonObject options = options(store);
        if (call.has("marriageSeekingType")) {
            entry.addProperty("marriage_seeking_type", call.integer("marriageSeekingType", 0));
        }
        if (call.has("sexType")) {
            entry.addProperty("sex", call.integer("sexType", 1) == 1 ? "男" : "女");
        }
        String[][] texts = {{"whereCity", "where_city"}, {"phoneNumber", "phone_number"}, {"advantage", "advantage"},
                {"occupation", "occupation"}, {"particularYear", "particular_year"}, {"stature", "stature"},
                {"weight", "weight"}, {"maritalStatus", "marital_status"}, {"censusRegister", "census_register"},
                {"memberOfFamily", "member_of_family"}};
        for (String[] text : texts) {
            if (call.params.has(text[0])) {
                String value = Records.strOf(call.params, text[0]);
                boolean measure = text[1].equals("particular_year") || text[1].equals("stature") || text[1].equals("weight");
                entry.addProperty(text[1], measure ? value.replace("年", "").replace("cm", "").replace("kg", "") : value);
            }
        }
        if (call.params.has("phoneNumber") || call.integer("marriageSeekingMode", 0) == 1) {
            entry.addProperty("phone_number", Records.strOf(call.params, "phoneNumber"));
        }
        if (call.has("marriageSeekingMode")) {
            entry.addProperty("marriage_seeking_mode", call.integer("marriageSeekingMode", 1));
        }
        if (call.has("whetherHaveRoom")) {
            entry.addProperty("whether_have_room", call.integer("whetherHaveRoom", 3));
        }
        if (call.has("whetherHaveCar")) {
            entry.addProperty("whether_have_car", call.integer("whetherHaveCar", 3));
        }
        if (call.has("education")) {
            int id = call.integer("education", 0);
            entry.addProperty("education_id", id);
            entry.addProperty("education", optionName(options, "education", id));
        }
        if (call.has("monthlyIncome")) {
            int id = call.integer("monthlyIncome", 0);
            entry.addProperty("monthly_income_id", id);
            entry.addProperty("monthly_income", optionName(options, "monthly_income", id));
        } else if (!entry.has("monthly_income")) {
            entry.addProperty("monthly_income_id", 0);
            entry.addProperty("monthly_income", "不公开");
        }
        if (call.params.has("marriageSeekingUserPhotoUrl")) {
            entry.add("marriageSeekingUserPhoto", photos(Records.arrayParam(call, "marriageSeekingUserPhotoUrl"), true));
        }
        if (call.has("msParticularYear") || call.has("msStature") || call.has("msEducation") || call.has("msCensusRegister")) {
            JsonObject mate = entry.has("mateSelection") ? entry.getAsJsonObject("mateSelection") : new JsonObject();
            mate.addProperty("particular_year", Records.strOf(call.params, "msParticularYear"));
            mate.addProperty("stature", Records.strOf(call.params, "msStature"));
            int id = call.integer("msEducation", 0);
            mate.addProperty("education_id", id);
            mate.addProperty("education", optionName(options, "educationRange", id));
            mate.addProperty("census_register", Records.strOf(call.params, "msCensusRegister"));
            mate.addProperty("other_requirements", Records.strOf(call.params, "otherRequirements"));
            entry.add("mateSelection", mate);
        }
        for (String field : new String[]{"advantage", "occupation", "particular_year", "stature", "weight",
                "marital_status", "education", "census_register", "member_of_family", "where_city", "phone_number"}) {
            if (!entry.has(field)) {
                entry.addProperty(field, "");
            }
        }
        for (String field : new String[]{"whether_have_room", "whether_have_car"}) {
            if (!entry.has(field)) {
                entry.addProperty(field, 3);
            }
        }
        if (!entry.has("education_id")) {
            entry.addProperty("education_id", 0);
        }
        if (!entry.has("marriageSeekingUserPhoto")) {
            entry.add("marriageSeekingUserPhoto", new JsonArray());
        }
    }

    private static String optionName(JsonObject options, String list, int num) {
        for (JsonElement option : options.getAsJsonArray(list)) {
            JsonObject row = option.getAsJsonObject();
            if (row.get("sys_num").getAsInt() == num) {
                return Records.strOf(row, list.equals("educationRange") ? "sys_name" : "sys_value");
            }
        }
        return "";
    }

    /** Uploaded photo objects (userPhotoUrl, userCompressPhotoUrlWide …) as the stored rows (user_photo_url …). */
    private static JsonArray photos(JsonArray uploaded, boolean withType) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : uploaded) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                String key = field.getKey().replaceAll("([A-Z])", "_$1").toLowerCase();
                if (key.equals("marriage_seeking_user_photo_type") && !withType) {
                    continue;
                }
                row.add(key, field.getValue());
            }
            rows.add(row);
        }
        return rows;
    }

    /** The browsing filters: type, year range "a~b", height range, city, census register and the "other" keys. */
    private static boolean matches(JsonObject row, Call call) {
        if (call.has("marriageSeekingType")
                && row.get("marriage_seeking_type").getAsInt() != call.integer("marriageSeekingType", 0)) {
            return false;
        }
        if (call.has("particularYear")) {
            String[] range = call.str("particularYear").split("~");
            int year = number(Records.strOf(row, "particular_year"));
            int from = range.length > 0 ? number(range[0]) : -1;
            int to = range.length > 1 ? number(range[1]) : -1;
            if (from > to && to > 0) {
                int swap = from;
                from = to;
                to = swap;
            }
            if (year < 0 || (from > 0 && year < from) || (to > 0 && year > to)) {
                return false;
            }
        }
        if (call.has("stature") && !inHeight(number(Records.strOf(row, "stature")), call.str("stature"))) {
            return false;
        }
        String[][] places = {{"whereCity", "where_city"}, {"censusRegister", "census_register"}};
        for (String[] place : places) {
            if (call.has(place[0])
                    && !Records.strOf(row, place[1]).replace("市", "").contains(call.str(place[0]).replace("市", ""))) {
                return false;
            }
        }
        for (Map.Entry<String, JsonElement> key : call.params.entrySet()) {
            String field = OTHER_KEYS.get(key.getKey());
            if (field != null && !Records.strOf(row, field).equals(key.getValue().getAsString())) {
                return false;
            }
        }
        if (call.has("havePhoto") && row.getAsJsonArray("marriageSeekingUserPhoto").size() == 0) {
            return false;
        }
        return true;
    }

    /** getSelectionOther's keys and the entry fields they select on (by equal value). */
    private static final Map<String, String> OTHER_KEYS = Map.of("whetherHaveRoom", "whether_have_room",
            "whetherHaveCar", "whether_have_car", "maritalStatus", "marital_status", "education", "education_id");

    /** A height option: "150cm以下", "150-160cm", "180cm以上" or a plain number. */
    private static boolean inHeight(int height, String option) {
        List<Integer> numbers = new ArrayList<>();
        for (String part : option.split("[^0-9]+")) {
            if (!part.isEmpty()) {
                numbers.add(Integer.parseInt(part));
            }
        }
        if (numbers.isEmpty()) {
            return true;
        }
        if (height < 0) {
            return false;
        }
        if (option.contains("以下")) {
            return height < numbers.get(0);
        }
        if (option.contains("以上")) {
            return height >= numbers.get(0);
        }
        return numbers.size() > 1 ? height >= numbers.get(0) && height <= numbers.get(1) : height == numbers.get(0);
    }

    private static int number(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }
}
