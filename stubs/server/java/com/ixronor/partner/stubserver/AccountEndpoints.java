package com.ixronor.partner.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

/** Sign-in: SMS codes (kept per phone number and written to the log instead of sent) and login. */
class AccountEndpoints {

    /** How long an SMS code stays valid. */
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer server) {
        Store store = server.store;
        server.register("sendSmsCode", call -> {
            String phone = call.str("phoneNumber");
            JsonObject user = store.find("users", "user_phone", phone);
            JsonObject answer = new JsonObject();
            if (user != null && user.has("disabled_explain")) {
                answer.addProperty("whetherDisable", 2);
                answer.addProperty("whetherDisableExplain", user.get("disabled_explain").getAsString());
                return answer;
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (store.smsCodes) {
                store.smsCodes.put(phone, new Store.SentCode(code, System.currentTimeMillis()));
            }
            System.out.println("[sms] code " + code + " sent to " + phone);
            answer.addProperty("whetherDisable", user == null ? 3 : 1);
            answer.addProperty("whetherDisableExplain", "");
            return answer;
        });
        server.register("login", call -> {
            if (!call.has("phoneNumber") && call.has("weChatKey")) {
                return UserCenterEndpoints.wechatLogin(store, call);
            }
            String phone = call.str("phoneNumber");
            JsonObject answer = new JsonObject();
            int check = checkCode(store, phone, call.str("code"));
            if (check != 1) {
                answer.addProperty("type", check);
                return answer;
            }
            JsonObject user = store.find("users", "user_phone", phone);
            if (user == null) {
                long id = store.nextId();
                user = new JsonObject();
                user.addProperty("user_id", id);
                user.addProperty("user_phone", phone);
                user.addProperty("user_name", "用户" + phone.substring(phone.length() - 4));
                user.addProperty("user_head_portrait", "");
                user.addProperty("user_sex", "");
                user.addProperty("city", "");
                user.addProperty("my_birthday", "");
                user.addProperty("push_alias", "alias_" + id);
                store.table("users").add(user);
            }
            user.addProperty("user_token", UUID.randomUUID().toString());
            JsonObject result = user.deepCopy();
            result.addProperty("type", 1);
            return result;
        });
    }

    /** 1 the code is right (and is used up), 2 it has expired, 3 it is wrong or none was sent. */
    static int checkCode(Store store, String phone, String code) {
        synchronized (store.smsCodes) {
            Store.SentCode sent = store.smsCodes.get(phone);
            if (sent == null || !sent.code.equals(code)) {
                return 3;
            }
            if (System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME_MS) {
                return 2;
            }
            store.smsCodes.remove(phone);
            return 1;
        }
    }
}
