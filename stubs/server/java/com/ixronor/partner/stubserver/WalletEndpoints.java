package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Red parcels, the wallet and invitations. Every grab, reward, deduction and withdrawal moves money in the user's
 * "wallets" row and leaves a "wallet_details" row (price_type 1 income / 2 expense). The money still to be collected
 * (collect_price) is the reward of the user's paid orders not yet received (see ShopEndpoints).
 */
class WalletEndpoints {

    static final int INCOME = 1;
    static final int EXPENSE = 2;
    private static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("/seed-wallet.json");

        // ---- red parcels ----
        server.register("getParcelInfo", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject parcel = currentParcel(store);
            JsonObject answer = new JsonObject();
            long now = System.currentTimeMillis();
            answer.addProperty("current_time", now);
            if (parcel == null) {
                answer.addProperty("rerType", 2);
                answer.addProperty("startType", 1);
                answer.addProperty("activity_illustrate", config(store, "parcel_rules"));
                return answer;
            }
            copyParcel(parcel, answer);
            JsonObject grab = grabOf(store, parcel, user);
            if (grab != null) {
                answer.addProperty("rerType", 8);
                answer.addProperty("startType", 4);
                answer.addProperty("userRedEnvelopesPrice", Records.strOf(grab, "grab_price"));
            } else if (Records.longOf(parcel, "end_time") <= now) {
                answer.addProperty("rerType", 3);
                answer.addProperty("startType", 3);
            } else {
                answer.addProperty("rerType", 6);
                answer.addProperty("startType", Records.longOf(parcel, "start_time") > now ? 2
                        : parcel.get("remain_count").getAsInt() <= 0 ? 3 : 4);
            }
            return answer;
        });
        server.register("grabParcel", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject parcel = store.find("red_envelopes", "red_envelopes_id", call.str("redEnvelopesId"));
            JsonObject answer = new JsonObject();
            long now = System.currentTimeMillis();
            synchronized (store) {
                if (parcel == null || Records.longOf(parcel, "end_time") <= now || Records.longOf(parcel, "start_time") > now) {
                    answer.addProperty("rodType", 4);
                    return answer;
                }
                JsonObject grab = grabOf(store, parcel, user);
                if (grab != null) {
                    answer.addProperty("rodType", 1);
                    answer.addProperty("userRedEnvelopesPrice", Records.strOf(grab, "grab_price"));
                    return answer;
                }
                int remain = parcel.get("remain_count").getAsInt();
                double left = Records.money(parcel, "remain_price");
                if (remain <= 0 || left <= 0) {
                    answer.addProperty("rodType", 3);
                    return answer;
                }
                double price = remain == 1 ? left : Records.cents(Math.max(0.01, Math.min(left - 0.01 * (remain - 1),
                        0.01 + RANDOM.nextDouble() * (left / remain * 2 - 0.01))));
                parcel.addProperty("remain_count", remain - 1);
                parcel.addProperty("remain_price", Records.cents(left - price));
                grab = new JsonObject();
                grab.addProperty("grab_id", store.nextId());
                grab.add("red_envelopes_id", parcel.get("red_envelopes_id"));
                grab.add("user_id", user.get("user_id"));
                grab.addProperty("grab_price", money(price));
                grab.addProperty("update_time", now);
                store.table("red_envelope_grabs").add(grab);
                move(store, user.get("user_id").getAsString(), price, "抢红包-" + Records.strOf(parcel, "red_envelopes_name"), 2, null);
                answer.addProperty("rodType", 1);
                answer.addProperty("userRedEnvelopesPrice", money(price));
            }
            return answer;
        });
        server.register("getParcelDetail", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject parcel = store.find("red_envelopes", "red_envelopes_id", call.str("redEnvelopesId"));
            if (parcel == null) {
                throw new BackendServer.Refusal("1", "红包不存在");
            }
            JsonObject answer = new JsonObject();
            copyParcel(parcel, answer);
            List<JsonObject> grabs = Records.select(store, "red_envelope_grabs", "update_time",
                    row -> Records.strOf(row, "red_envelopes_id").equals(parcel.get("red_envelopes_id").getAsString()));
            JsonObject luckiest = luckiest(grabs, parcel);
            JsonArray details = new JsonArray();
            for (JsonObject grab : grabs) {
                JsonObject grabber = Records.userById(store, Records.strOf(grab, "user_id"));
                JsonObject row = new JsonObject();
                row.addProperty("user_name", grabber == null ? "" : Records.strOf(grabber, "user_name"));
                row.addProperty("user_head_portrait", grabber == null ? "" : Records.strOf(grabber, "user_head_portrait"));
                row.add("grab_price", grab.get("grab_price"));
                row.add("update_time", grab.get("update_time"));
                row.addProperty("most_luck", grab == luckiest ? 1 : 2);
                details.add(row);
            }
            JsonObject mine = grabOf(store, parcel, user);
            answer.addProperty("userRedEnvelopesPrice", mine == null ? 0 : Records.money(mine, "grab_price"));
            answer.add("redEnvelopesCount", parcel.get("red_envelopes_count"));
            answer.addProperty("leadCount", grabs.size());
            answer.add("remainCount", parcel.get("remain_count"));
            answer.add("redEnvelopesDetails", details);
            return answer;
        });
        server.register("getParcelRecord", call -> {
            JsonObject user = Records.user(call, "userId");
            String userId = user.get("user_id").getAsString();
            List<JsonObject> grabs = Records.select(store, "red_envelope_grabs", "update_time",
                    row -> Records.strOf(row, "user_id").equals(userId));
            double total = 0;
            int lucky = 0;
            for (JsonObject grab : grabs) {
                total += Records.money(grab, "grab_price");
                JsonObject parcel = store.find("red_envelopes", "red_envelopes_id", Records.strOf(grab, "red_envelopes_id"));
                List<JsonObject> all = Records.select(store, "red_envelope_grabs", "update_time",
                        row -> Records.strOf(row, "red_envelopes_id").equals(Records.strOf(grab, "red_envelopes_id")));
                if (parcel != null && luckiest(all, parcel) == grab) {
                    lucky++;
                }
            }
            JsonArray page = new JsonArray();
            for (JsonObject grab : Records.page(grabs, call.integer("page", 1), call.integer("pageSize", 10))) {
                JsonObject parcel = store.find("red_envelopes", "red_envelopes_id", Records.strOf(grab, "red_envelopes_id"));
                JsonObject row = new JsonObject();
                row.addProperty("red_envelopes_name", parcel == null ? "" : Records.strOf(parcel, "red_envelopes_name"));
                row.add("grab_price", grab.get("grab_price"));
                row.add("update_time", grab.get("update_time"));
                page.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("user_head_portrait", Records.strOf(user, "user_head_portrait"));
            JsonObject moneyInfo = new JsonObject();
            moneyInfo.addProperty("robMoney", Records.cents(total));
            moneyInfo.addProperty("robCount", grabs.size());
            answer.add("moneyInfo", moneyInfo);
            JsonObject opInfo = new JsonObject();
            opInfo.addProperty("count", lucky);
            answer.add("opInfo", opInfo);
            answer.add("redInfo", page);
            return answer;
        });

        // ---- wallet ----
        server.register("getBalance", call -> {
            JsonObject wallet = shown(store, Records.user(call, "userId"));
            JsonObject answer = new JsonObject();
            answer.add("balance", wallet.get("balance"));
            answer.add("available_price", wallet.get("available_price"));
            answer.add("collect_price", wallet.get("collect_price"));
            answer.addProperty("withdrawDeposit", Double.parseDouble(config(store, "withdraw_minimum")));
            return answer;
        });
        server.register("queryWalletInfo", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            answer.add("myWallet", shown(store, user));
            answer.add("incomeInformation", details(store, user, INCOME, 1, 10, null));
            answer.add("expenditureInformation", details(store, user, EXPENSE, 1, 10, null));
            return answer;
        });
        server.register("queryWalletDetails", call -> details(store, Records.user(call, "userId"),
                call.integer("priceType", INCOME), call.integer("page", 1), call.integer("pageSize", 10), call.str("establishDate")));
        server.register("getCollectInfo", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            answer.add("myWallet", shown(store, user));
            answer.add("collectInformation", ShopEndpoints.collectDetails(store, user, 1, 10, null));
            return answer;
        });
        server.register("getCollectDetails", call -> ShopEndpoints.collectDetails(store, Records.user(call, "userId"),
                call.integer("page", 1), call.integer("pageSize", 10), call.str("establishDate")));
        server.register("applyWithdraw", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            if (Records.strOf(user, "we_chat_key").isEmpty()) {
                answer.addProperty("type", 5);
                answer.addProperty("typeMessage", "请先绑定微信");
                return answer;
            }
            int check = AccountEndpoints.checkCode(store, call.str("phoneNumber"), call.str("code"));
            answer.addProperty("type", check);
            if (check != 1) {
                answer.addProperty("typeMessage", check == 2 ? "验证码超时" : "验证码错误");
                return answer;
            }
            double amount = call.has("applyMoney") ? Double.parseDouble(call.str("applyMoney")) : 0;
            double minimum = Double.parseDouble(config(store, "withdraw_minimum"));
            synchronized (store) {
                double available = Records.money(wallet(store, user.get("user_id").getAsString()), "available_price");
                if (amount < minimum || amount <= 0) {
                    answer.addProperty("applyReflectType", 2);
                    answer.addProperty("typeMessage", "提现金额不能少于" + money(minimum) + "元");
                } else if (amount > available + 1e-9) {
                    answer.addProperty("applyReflectType", 2);
                    answer.addProperty("typeMessage", "可提现余额不足");
                } else {
                    move(store, user.get("user_id").getAsString(), -amount, "提现", 6, null);
                    answer.addProperty("applyReflectType", 1);
                    answer.addProperty("typeMessage", "提现申请成功");
                }
            }
            return answer;
        });
        server.register("bindWeChat", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            if (!call.has("code") && !call.has("returnJsons")) {
                answer.addProperty("type", 2);
                answer.addProperty("message", "微信授权失败");
                return answer;
            }
            // WeChat's own server (code -> account) cannot be had: the code stands for the account itself.
            String key = call.has("returnJsons") ? call.str("returnJsons") : "wx_" + call.str("code");
            // In WeChat's own sign-in, the backend exchanges the code at WeChat's server for the
            // account's openid, and each code works only once. Here no code is checked or used up,
            // so any string binds, and the same code always gives the same key.
            String bound = Records.strOf(user, "we_chat_key");
            if (!bound.isEmpty() && !bound.equals(key) && !call.has("returnJsons")) {
                answer.addProperty("type", 3);
                answer.addProperty("returnJsons", key);
                answer.addProperty("message", "您当前的微信与之前的微信不一致");
                return answer;
            }
            user.addProperty("we_chat_key", key);
            answer.addProperty("type", 1);
            answer.addProperty("message", "绑定成功");
            return answer;
        });

        // ---- invitations ----
        server.register("getInviteReward", call -> {
            JsonObject user = Records.user(call, "userId");
            String userId = user.get("user_id").getAsString();
            List<JsonObject> invited = Records.select(store, "invitations", "establish_time",
                    row -> Records.strOf(row, "inviter_user_id").equals(userId));
            JsonArray users = new JsonArray();
            for (JsonObject invitation : invited) {
                JsonObject row = invitation.deepCopy();
                JsonObject friend = Records.userById(store, Records.strOf(invitation, "user_id"));
                row.addProperty("user_name", friend == null ? "" : Records.strOf(friend, "user_name"));
                row.addProperty("user_head_portrait", friend == null ? "" : Records.strOf(friend, "user_head_portrait"));
                users.add(row);
            }
            List<JsonObject> rewards = Records.select(store, "wallet_details", "establish_time",
                    row -> Records.strOf(row, "user_id").equals(userId) && row.get("price_type").getAsInt() == INCOME
                            && row.get("income_type").getAsInt() == 5);
            int pageSize = call.integer("pageSize", 10);
            List<JsonObject> page = call.has("establishDate")
                    ? Records.before(rewards, "establish_time", call.str("establishDate"), pageSize)
                    : Records.page(rewards, call.integer("page", 1), pageSize);
            JsonObject collect = new JsonObject();
            collect.addProperty("count", rewards.size());
            collect.addProperty("pageTotal", String.valueOf(Records.pageTotal(rewards.size(), pageSize)));
            collect.add("myWalletDetails", Records.array(page));
            JsonObject answer = new JsonObject();
            answer.addProperty("invitationUserCount", invited.size());
            answer.addProperty("invite_reward_url", config(store, "invite_reward_url"));
            answer.addProperty("invite_reward_url_wide", 750);
            answer.addProperty("invite_reward_url_high", 400);
            answer.addProperty("invitationCode", invitationCode(user));
            answer.add("invitationUser", users);
            answer.add("collectInformation", collect);
            return answer;
        });
        server.register("queryInviter", call -> {
            JsonObject me = Records.user(call, "invitationUserId");
            JsonObject inviter = byCode(store, call.str("invitationCode"));
            JsonObject answer = new JsonObject();
            String refusal = bindRefusal(store, inviter, me);
            if (refusal != null) {
                answer.addProperty("bindingType", 2);
                answer.addProperty("message", refusal);
                return answer;
            }
            answer.addProperty("bindingType", 1);
            answer.add("userId", inviter.get("user_id"));
            answer.addProperty("message", "确定绑定“" + Records.strOf(inviter, "user_name") + "”为邀请人吗？");
            return answer;
        });
        server.register("bindInviter", call -> {
            JsonObject me = Records.user(call, "invitationUserId");
            JsonObject inviter = Records.userById(store, call.str("userId"));
            JsonObject answer = new JsonObject();
            synchronized (store) {
                String refusal = bindRefusal(store, inviter, me);
                if (refusal != null) {
                    answer.addProperty("bindingType", 2);
                    answer.addProperty("message", refusal);
                    return answer;
                }
                JsonObject invitation = new JsonObject();
                invitation.addProperty("invitation_id", store.nextId());
                invitation.add("inviter_user_id", inviter.get("user_id"));
                invitation.add("user_id", me.get("user_id"));
                invitation.addProperty("establish_time", System.currentTimeMillis());
                invitation.addProperty("obtained_red_envelopes", config(store, "invite_reward"));
                invitation.addProperty("obtained_red_envelopes_type", 1);
                invitation.addProperty("whether_lead", 1);
                invitation.addProperty("whether_get", 2);
                invitation.addProperty("whether_read", 1);
                store.table("invitations").add(invitation);
            }
            answer.addProperty("bindingType", 1);
            answer.addProperty("message", "绑定成功");
            return answer;
        });
        server.register("receiveInviteReward", call -> {
            JsonObject me = Records.user(call, "myUserId");
            JsonObject invitation = store.find("invitations", "invitation_id", call.str("invitationId"));
            JsonObject answer = new JsonObject();
            synchronized (store) {
                if (invitation == null || !Records.strOf(invitation, "inviter_user_id").equals(me.get("user_id").getAsString())) {
                    answer.addProperty("returnType", 2);
                    answer.addProperty("message_title", "红包不存在");
                    answer.addProperty("message_content", "没有找到这个邀请红包");
                    return answer;
                }
                if (invitation.get("whether_lead").getAsInt() != 1) {
                    answer.addProperty("returnType", 3);
                    answer.addProperty("message_title", "已领取");
                    answer.addProperty("message_content", "这个红包已经领过了");
                    return answer;
                }
                double price = Records.money(invitation, "obtained_red_envelopes");
                invitation.addProperty("whether_lead", 2);
                invitation.addProperty("whether_get", 1);
                JsonObject friend = Records.userById(store, Records.strOf(invitation, "user_id"));
                JsonObject detail = move(store, me.get("user_id").getAsString(), price, "邀请有奖", 5, friend);
                answer.addProperty("returnType", 4);
                answer.addProperty("message_title", "邀请有奖");
                answer.addProperty("message_content", Records.strOf(detail, "price"));
            }
            return answer;
        });
        server.register("receiveNewUserReward", call -> {
            JsonObject me = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            synchronized (store) {
                // a claim is a "new_user_rewards" row: the home tab's notice count reads them (newRedEnvelopesCount)
                if (store.find("new_user_rewards", "user_id", me.get("user_id").getAsString()) != null) {
                    answer.addProperty("retrunType", 2);
                    answer.addProperty("message", "新人红包已领取过");
                    return answer;
                }
                double price = Double.parseDouble(config(store, "new_user_reward"));
                JsonObject claim = new JsonObject();
                claim.add("user_id", me.get("user_id"));
                claim.addProperty("price", money(price));
                claim.addProperty("establish_time", System.currentTimeMillis());
                store.table("new_user_rewards").add(claim);
                move(store, me.get("user_id").getAsString(), price, "新人红包", 3, null);
                answer.addProperty("retrunType", 1);
                answer.addProperty("obtainedRedEnvelopes", money(price));
                answer.addProperty("message", "领取成功");
            }
            return answer;
        });
    }

    // ---- helpers ----

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", Records.cents(value));
    }

    static String config(Store store, String key) {
        JsonObject row = store.find("wallet_config", "key", key);
        return row == null ? "" : Records.strOf(row, "value");
    }

    /** The user's wallet row, made on first use. */
    static JsonObject wallet(Store store, String userId) {
        synchronized (store) {
            JsonObject wallet = store.find("wallets", "user_id", userId);
            if (wallet == null) {
                wallet = new JsonObject();
                wallet.addProperty("user_id", Long.parseLong(userId));
                wallet.addProperty("available_price", "0.00");
                wallet.addProperty("income", "0.00");
                wallet.addProperty("expenditure", "0.00");
                store.table("wallets").add(wallet);
            }
            return wallet;
        }
    }

    /** The wallet as the screens read it: available, to collect, balance (their sum), income, expenditure. */
    static JsonObject shown(Store store, JsonObject user) {
        JsonObject wallet = wallet(store, user.get("user_id").getAsString());
        double collect = ShopEndpoints.collectTotal(store, user);
        JsonObject shown = new JsonObject();
        shown.addProperty("available_price", money(Records.money(wallet, "available_price")));
        shown.addProperty("collect_price", money(collect));
        shown.addProperty("balance", money(Records.money(wallet, "available_price") + collect));
        shown.addProperty("income", money(Records.money(wallet, "income")));
        shown.addProperty("expenditure", money(Records.money(wallet, "expenditure")));
        return shown;
    }

    /**
     * Moves money into (amount > 0) or out of (amount < 0) the user's available balance and leaves a detail row;
     * incomeType: 2 red parcel, 3 new-user reward, 4 order refund, 5 invitation reward, 6 withdrawal, 7 order
     * deduction, 8 purchase reward. Refuses to go below zero.
     */
    static JsonObject move(Store store, String userId, double amount, String explain, int incomeType, JsonObject about) {
        synchronized (store) {
            JsonObject wallet = wallet(store, userId);
            double available = Records.money(wallet, "available_price");
            if (available + amount < -1e-9) {
                throw new BackendServer.Refusal("1", "余额不足");
            }
            wallet.addProperty("available_price", money(available + amount));
            String total = amount >= 0 ? "income" : "expenditure";
            wallet.addProperty(total, money(Records.money(wallet, total) + Math.abs(amount)));
            JsonObject detail = new JsonObject();
            detail.addProperty("wallet_detail_id", store.nextId());
            detail.addProperty("user_id", Long.parseLong(userId));
            detail.addProperty("wallet_explain", explain);
            detail.addProperty("price", money(Math.abs(amount)));
            detail.addProperty("price_type", amount >= 0 ? INCOME : EXPENSE);
            detail.addProperty("income_type", incomeType);
            detail.addProperty("establish_time", System.currentTimeMillis());
            if (about != null) {
                detail.addProperty("user_name", Records.strOf(about, "user_name"));
                detail.addProperty("user_head_portrait", Records.strOf(about, "user_head_portrait"));
            }
            store.table("wallet_details").add(detail);
            return detail;
        }
    }

    /** {pageTotal, myWalletDetails} of the user's income (1) or expense (2) rows. */
    private static JsonObject details(Store store, JsonObject user, int priceType, int page, int pageSize, String cursor) {
        String userId = user.get("user_id").getAsString();
        List<JsonObject> rows = Records.select(store, "wallet_details", "establish_time",
                row -> Records.strOf(row, "user_id").equals(userId) && row.get("price_type").getAsInt() == priceType);
        return Records.walletPage(rows, page, pageSize, cursor);
    }

    /** The newest parcel activity that has not ended, else the newest that ended within a day; null if none. */
    private static JsonObject currentParcel(Store store) {
        List<JsonObject> parcels = Records.select(store, "red_envelopes", "start_time", row -> true);
        long now = System.currentTimeMillis();
        for (JsonObject parcel : parcels) {
            if (Records.longOf(parcel, "end_time") > now - 24 * 3600 * 1000L) {
                return parcel;
            }
        }
        return null;
    }

    private static void copyParcel(JsonObject parcel, JsonObject answer) {
        for (String key : new String[]{"red_envelopes_id", "red_envelopes_name", "activity_illustrate", "user_name",
                "user_head_portrait", "start_time", "establish_time"}) {
            answer.add(key, parcel.get(key));
        }
        answer.addProperty("current_time", System.currentTimeMillis());
    }

    private static JsonObject grabOf(Store store, JsonObject parcel, JsonObject user) {
        String parcelId = parcel.get("red_envelopes_id").getAsString();
        String userId = user.get("user_id").getAsString();
        synchronized (store) {
            for (JsonObject grab : store.table("red_envelope_grabs")) {
                if (Records.strOf(grab, "red_envelopes_id").equals(parcelId) && Records.strOf(grab, "user_id").equals(userId)) {
                    return grab;
                }
            }
        }
        return null;
    }

    /** The biggest grab of a parcel once all are grabbed (the earliest among equals); null before. */
    private static JsonObject luckiest(List<JsonObject> grabs, JsonObject parcel) {
        if (parcel.get("remain_count").getAsInt() > 0) {
            return null;
        }
        JsonObject best = null;
        for (JsonObject grab : grabs) {
            if (best == null || Records.money(grab, "grab_price") >= Records.money(best, "grab_price")) {
                best = grab;
            }
        }
        return best;
    }

    static String invitationCode(JsonObject user) {
        return "YB" + (100000 + user.get("user_id").getAsLong());
    }

    private static JsonObject byCode(Store store, String code) {
        synchronized (store) {
            for (JsonObject user : store.table("users")) {
                if (invitationCode(user).equalsIgnoreCase(String.valueOf(code).trim())) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Why the inviter cannot be bound for me, or null: unknown code, myself, already bound. */
    private static String bindRefusal(Store store, JsonObject inviter, JsonObject me) {
        if (inviter == null) {
            return "邀请码不存在";
        }
        if (inviter.get("user_id").getAsString().equals(me.get("user_id").getAsString())) {
            return "不能绑定自己为邀请人";
        }
        if (store.find("invitations", "user_id", me.get("user_id").getAsString()) != null) {
            return "您已绑定过邀请人";
        }
        return null;
    }
}
