/*
 * Serves the shop endpoints from Store rows that are seeded from /seed-shop.json and then changed
 * in place. placeOrder, move, addAddress and deleteAddress hold the store's lock, so a stock check
 * and its decrement cannot interleave with another order or a cancellation.
 */
package com.ixronor.partner.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The shop: goods ("commodities" with their types, stock and fragments), addresses, orders and their logistics.
 * Order states (order_type): 1 unpaid, 2 paid (to ship), 3 shipped, 4 refund asked, 5 cancelled, 6 received.
 * WeChat pay stands in as unpaid: nothing here marks an order paid except a full balance deduction; tests may set
 * an order row's order_type to 2 (and purchase_time) themselves. Shipping is the shop staff's part: seeded orders
 * carry their traces ("traces" in the order row).
 */
class ShopEndpoints {

    static void register(BackendServer server) {
        Store store = server.store;
        store.load("/seed-shop.json");

        server.register("getCommodityList", call -> {
            List<JsonObject> rows = Records.select(store, "commodities", "establish_time", row -> true);
            int pageSize = call.integer("pageSize", 10);
            List<JsonObject> page = call.has("establishDate")
                    ? Records.before(rows, "establish_time", call.str("establishDate"), pageSize)
                    : Records.page(rows, call.integer("page", 1), pageSize);
            JsonArray shown = new JsonArray();
            for (JsonObject commodity : page) {
                JsonObject row = summary(commodity);
                row.add("commodityCover", commodity.get("commodityCover"));
                shown.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("commodity", shown);
            answer.addProperty("pageTotal", Records.pageTotal(rows.size(), pageSize));
            return answer;
        });
        server.register("getCommodityDetail", call -> {
            JsonObject commodity = store.find("commodities", "commodity_id", call.str("commodityId"));
            if (commodity == null) {
                throw new BackendServer.Refusal("1", "商品不存在");
            }
            JsonObject answer = summary(commodity);
            for (String key : new String[]{"business_id", "commodityCover", "commodityFragment", "commodityType"}) {
                answer.add(key, commodity.get(key).deepCopy());
            }
            return answer;
        });
        server.register("checkPurchase", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject answer = new JsonObject();
            answer.addProperty("purchaseState", purchaseState(store, call));
            answer.addProperty("purchaseMessage", stateMessage(answer.get("purchaseState").getAsInt()));
            JsonObject address = defaultAddress(store, user);
            answer.addProperty("addressType", address == null ? 2 : 1);
            if (address != null) {
                answer.add("collectGoodsAddress", address.deepCopy());
            }
            answer.addProperty("availablePrice",
                    Records.money(WalletEndpoints.wallet(store, user.get("user_id").getAsString()), "available_price"));
            return answer;
        });
        server.register("placeOrder", call -> {
            JsonObject user = Records.user(call, "userId");
            String userId = user.get("user_id").getAsString();
            JsonObject answer = new JsonObject();
            synchronized (store) {
                int state = purchaseState(store, call);
                JsonObject commodity = store.find("commodities", "commodity_id", call.str("commodityId"));
                JsonObject type = type(commodity, call.str("commodityTypeId"));
                if (state == 0 && call.has("freight") && type != null
                        && Math.abs(Records.money(type, "freight") - Double.parseDouble(call.str("freight"))) > 0.001) {
                    state = 4;
                }
                answer.addProperty("purchaseState", state);
                answer.addProperty("purchaseMessage", stateMessage(state));
                answer.addProperty("commodityTypeStock", type == null ? 0 : type.get("commodity_type_stock").getAsInt());
                if (state != 0) {
                    return answer;
                }
                int count = call.integer("orderCount", 1);
                double price = Records.money(type, "commodity_type_price");
                int receipt = call.integer("goodsReceiptType", 2);  // 1 picked up at the shop: no freight
                double freight = receipt == 1 ? 0 : Records.money(type, "freight");
                double total = Records.cents(price * count + freight);
                double available = Records.money(WalletEndpoints.wallet(store, userId), "available_price");
                double deduct = call.has("deductiblePrice") ? Double.parseDouble(call.str("deductiblePrice")) : 0;
                deduct = Records.cents(Math.max(0, Math.min(deduct, Math.min(available, total))));
                long now = System.currentTimeMillis();
                JsonObject order = new JsonObject();
                order.addProperty("my_order_id", store.nextId());
                order.addProperty("order_number", "YB" + now + order.get("my_order_id").getAsString());
                order.addProperty("user_id", Long.parseLong(userId));
                order.add("business_id", commodity.get("business_id"));
                order.add("commodity_id", commodity.get("commodity_id"));
                order.add("commodity_type_id", type.get("commodity_type_id"));
                order.add("commodity_name", commodity.get("commodity_name"));
                order.add("commodity_type_name", type.get("commodity_type_name"));
                order.addProperty("commodity_cover_url", Records.strOf(commodity.getAsJsonArray("commodityCover").get(0)
                        .getAsJsonObject(), "commodity_cover_url"));
                order.addProperty("commodity_price", WalletEndpoints.money(price));
                order.addProperty("order_count", count);
                order.addProperty("freight", WalletEndpoints.money(freight));
                order.addProperty("reward", WalletEndpoints.money(Records.money(type, "reward") * count));
                order.addProperty("order_total_price", WalletEndpoints.money(total));
                order.addProperty("deductible_price", WalletEndpoints.money(deduct));
                order.addProperty("actual_payment_price", Records.cents(total - deduct));
                order.addProperty("remarks", Records.strOf(call.params, "remarks"));
                order.addProperty("goods_receipt_type", receipt);
                if (receipt == 2) {
                    JsonObject delivery = new JsonObject();
                    delivery.addProperty("name", Records.strOf(call.params, "name"));
                    delivery.addProperty("phone", Records.strOf(call.params, "phone"));
                    delivery.addProperty("region", Records.strOf(call.params, "region"));
                    delivery.addProperty("detailed_address", Records.strOf(call.params, "detailedAddress"));
                    order.add("deliveryAddress", delivery);
                }
                order.addProperty("establish_time", now);
                order.addProperty("order_expire_time", String.valueOf(now + 3600 * 1000L));
                order.addProperty("order_type", 1);
                type.addProperty("commodity_type_stock", type.get("commodity_type_stock").getAsInt() - count);
                if (deduct > 0) {
                    WalletEndpoints.move(store, userId, -deduct, "购物抵扣-" + Records.strOf(commodity, "commodity_name"), 7, null);
                }
                boolean paid = total - deduct < 0.005;
                if (paid) {
                    pay(store, order);
                }
                store.table("orders").add(order);
                answer.addProperty("commodityTypeStock", type.get("commodity_type_stock").getAsInt());
                answer.add("myOrderId", order.get("my_order_id"));
                answer.add("orderNumber", order.get("order_number"));
                answer.addProperty("actualPaymentPrice", WalletEndpoints.money(total - deduct));
                answer.addProperty("deductiblePrice", WalletEndpoints.money(deduct));
                answer.addProperty("deductibleType", paid ? 1 : 2);
            }
            return answer;
        });
        server.register("wechatPay", call -> wechatOrder(store, call));
        server.register("createWechatOrder", call -> wechatOrder(store, call));
        server.register("getWechatPayOrder", call -> wechatOrder(store, call));
        server.register("queryPayState", call -> {
            JsonObject order = store.find("orders", "order_number", call.str("orderNumber"));
            JsonObject answer = new JsonObject();
            answer.addProperty("trade_state", order != null && order.has("purchase_time") ? 1 : 2);
            return answer;
        });
        server.register("getOrderList", call -> {
            String userId = Records.user(call, "userId").get("user_id").getAsString();
            int tab = call.integer("orderType", 0);
            List<JsonObject> rows = Records.select(store, "orders", "establish_time",
                    row -> Records.strOf(row, "user_id").equals(userId) && (tab == 0 || row.get("order_type").getAsInt() == tab));
            int pageSize = call.integer("pageSize", 10);
            List<JsonObject> page = call.has("establishDate")
                    ? Records.before(rows, "establish_time", call.str("establishDate"), pageSize)
                    : Records.page(rows, call.integer("page", 1), pageSize);
            JsonArray shown = new JsonArray();
            for (JsonObject order : page) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"my_order_id", "order_number", "order_type", "commodity_name",
                        "commodity_type_name", "commodity_cover_url", "commodity_price", "order_count",
                        "actual_payment_price", "deductible_price", "establish_time", "express_delivery_name",
                        "express_delivery_no"}) {
                    if (order.has(key)) {
                        row.add(key, order.get(key));
                    }
                }
                row.add("business", business(store, order));
                shown.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("pageTotal", Records.pageTotal(rows.size(), pageSize));
            answer.add("myOrder", shown);
            return answer;
        });
        server.register("getOrderDetail", call -> {
            JsonObject order = store.find("orders", "my_order_id", call.str("myOrderId"));
            if (order == null) {
                throw new BackendServer.Refusal("1", "订单不存在");
            }
            JsonObject answer = new JsonObject();
            for (java.util.Map.Entry<String, JsonElement> field : order.entrySet()) {
                JsonElement value = field.getValue();
                boolean time = field.getKey().endsWith("_time");
                answer.add(field.getKey(), time && !value.isJsonNull() ? new com.google.gson.JsonPrimitive(value.getAsString()) : value.deepCopy());
            }
            answer.addProperty("current_time", String.valueOf(System.currentTimeMillis()));
            answer.add("business", business(store, order));
            answer.addProperty("order_details_id", order.get("my_order_id").getAsLong());
            return answer;
        });
        server.register("cancelOrder", call -> move(store, call, 1, 5, "订单取消成功", "只有待付款的订单可以取消"));
        server.register("applyRefund", call -> move(store, call, 2, 4, "申请退款成功", "只有待发货的订单可以申请退款"));
        server.register("confirmReceipt", call -> move(store, call, 3, 6, "确认收货成功", "只有待收货的订单可以确认收货"));
        server.register("getLogistics", call -> {
            JsonObject order = store.find("orders", "my_order_id", call.str("myOrderId"));
            if (order == null && call.has("expNo")) {
                order = store.find("orders", "express_delivery_no", call.str("expNo"));
            }
            if (order == null) {
                throw new BackendServer.Refusal("1", "订单不存在");
            }
            return order.has("traces") ? order.get("traces").deepCopy() : traces(order);
        });

        // ---- addresses ----
        server.register("getAddressList", call -> {
            String userId = Records.user(call, "userId").get("user_id").getAsString();
            JsonObject answer = new JsonObject();
            answer.addProperty("sinceMessage", WalletEndpoints.config(store, "since_message"));
            answer.add("collectGoodsAddress", Records.array(Records.select(store, "addresses", "establish_time",
                    row -> Records.strOf(row, "userId").equals(userId))));
            return answer;
        });
        server.register("addAddress", call -> {
            JsonObject user = Records.user(call, "userId");
            checkAddress(call);
            JsonObject address = new JsonObject();
            synchronized (store) {
                address.addProperty("collect_goods_address_id", store.nextId());
                address.add("userId", user.get("user_id"));
                address.addProperty("common_type", defaultAddress(store, user) == null ? 1 : 2);
                address.addProperty("adddresstype", 2);
                address.addProperty("establish_time", System.currentTimeMillis());
                fillAddress(address, call);
                store.table("addresses").add(address);
            }
            return address.deepCopy();
        });
        server.register("updateAddress", call -> {
            JsonObject address = ownAddress(store, call, "collect_goods_address_id");
            checkAddress(call);
            fillAddress(address, call);
            return address.deepCopy();
        });
        server.register("deleteAddress", call -> {
            JsonObject user = Records.user(call, "userId");
            JsonObject address = ownAddress(store, call, "collectGoodsAddressId");
            synchronized (store) {
                store.table("addresses").remove(address);
                if (address.get("common_type").getAsInt() == 1) {
                    JsonObject next = newestAddress(store, user);
                    if (next != null) {
                        next.addProperty("common_type", 1);
                    }
                }
            }
            return address.deepCopy();
        });
    }

    // ---- collect money (rewards of paid orders not yet received), read by the wallet ----

    private static List<JsonObject> collectOrders(Store store, JsonObject user) {
        String userId = user.get("user_id").getAsString();
        return Records.select(store, "orders", "establish_time", row -> Records.strOf(row, "user_id").equals(userId)
                && (row.get("order_type").getAsInt() == 2 || row.get("order_type").getAsInt() == 3)
                && Records.money(row, "reward") > 0);
    }

    static double collectTotal(Store store, JsonObject user) {
        double total = 0;
        for (JsonObject order : collectOrders(store, user)) {
            total += Records.money(order, "reward");
        }
        return Records.cents(total);
    }

    /** {pageTotal, count, myWalletDetails[{wallet_explain, price, establish_time, purchase_time}]}. */
    static JsonObject collectDetails(Store store, JsonObject user, int page, int pageSize, String cursor) {
        List<JsonObject> orders = collectOrders(store, user);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : orders) {
            JsonObject row = new JsonObject();
            row.addProperty("wallet_explain", "购物奖励-" + Records.strOf(order, "commodity_name"));
            row.add("price", order.get("reward"));
            row.add("establish_time", order.get("establish_time"));
            row.addProperty("purchase_time", Records.strOf(order, "purchase_time"));
            rows.add(row);
        }
        return Records.walletPage(rows, page, pageSize, cursor);
    }

    // ---- helpers ----

    private static JsonObject summary(JsonObject commodity) {
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonElement element : commodity.getAsJsonArray("commodityType")) {
            double price = Records.money(element.getAsJsonObject(), "commodity_type_price");
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        JsonObject row = new JsonObject();
        row.add("commodity_id", commodity.get("commodity_id"));
        row.add("commodity_name", commodity.get("commodity_name"));
        row.add("establish_time", commodity.get("establish_time"));
        row.addProperty("minCommodityTypePrice", WalletEndpoints.money(min == Double.MAX_VALUE ? 0 : min));
        row.addProperty("maxCommodityTypePrice", WalletEndpoints.money(max));
        row.addProperty("sumSalesVolume", String.valueOf(Records.longOf(commodity, "sales_volume")));
        return row;
    }

    private static JsonObject type(JsonObject commodity, String typeId) {
        if (commodity == null || typeId == null) {
            return null;
        }
        for (JsonElement element : commodity.getAsJsonArray("commodityType")) {
            if (Records.strOf(element.getAsJsonObject(), "commodity_type_id").equals(typeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** 0 ok, 1 off the shelf (or unknown), 2 not enough stock, 3 the price the app shows is not the price. */
    private static int purchaseState(Store store, Call call) {
        JsonObject commodity = store.find("commodities", "commodity_id", call.str("commodityId"));
        JsonObject type = type(commodity, call.str("commodityTypeId"));
        if (commodity == null || type == null || commodity.get("on_shelf").getAsInt() != 1) {
            return 1;
        }
        int count = call.integer("orderCount", 1);
        if (count < 1 || count > type.get("commodity_type_stock").getAsInt()) {
            return 2;
        }
        String shown = call.has("commodityTypePrice") ? call.str("commodityTypePrice") : call.str("commodityPrice");
        if (shown != null && Math.abs(Double.parseDouble(shown) - Records.money(type, "commodity_type_price")) > 0.001) {
            return 3;
        }
        return 0;
    }

    private static String stateMessage(int state) {
        return new String[]{"可以购买", "商品已下架", "商品库存不足", "商品价格出现变动", "商品运费有变动"}[state];
    }

    private static JsonObject business(Store store, JsonObject order) {
        JsonObject business = store.find("businesses", "business_id", Records.strOf(order, "business_id"));
        JsonObject shown = new JsonObject();
        shown.addProperty("business_logo", business == null ? "" : Records.strOf(business, "business_logo"));
        shown.addProperty("business_name", business == null ? "" : Records.strOf(business, "business_name"));
        return shown;
    }

    /** Marks an order paid (state 2) and counts its sale. */
    private static void pay(Store store, JsonObject order) {
        order.addProperty("order_type", 2);
        order.addProperty("purchase_time", String.valueOf(System.currentTimeMillis()));
        JsonObject commodity = store.find("commodities", "commodity_id", Records.strOf(order, "commodity_id"));
        if (commodity != null) {
            commodity.addProperty("sales_volume", Records.longOf(commodity, "sales_volume") + order.get("order_count").getAsInt());
        }
    }

    /** The order's state change along a transition the screens offer: encoded {order_type (3 done), order_message}. */
    private static JsonObject move(Store store, Call call, int from, int to, String done, String refused) {
        String userId = Records.user(call, "userId").get("user_id").getAsString();
        JsonObject answer = new JsonObject();
        synchronized (store) {
            JsonObject order = store.find("orders", "my_order_id", call.str("myOrderId"));
            if (order == null || !Records.strOf(order, "user_id").equals(userId) || order.get("order_type").getAsInt() != from) {
                answer.addProperty("order_type", 2);
                answer.addProperty("order_message", refused);
                return answer;
            }
            order.addProperty("order_type", to);
            long now = System.currentTimeMillis();
            if (to == 5) { // cancelled: the stock and the balance deduction come back
                JsonObject commodity = store.find("commodities", "commodity_id", Records.strOf(order, "commodity_id"));
                JsonObject type = type(commodity, Records.strOf(order, "commodity_type_id"));
                if (type != null) {
                    type.addProperty("commodity_type_stock", type.get("commodity_type_stock").getAsInt()
                            + order.get("order_count").getAsInt());
                }
                if (Records.money(order, "deductible_price") > 0) {
                    WalletEndpoints.move(store, userId, Records.money(order, "deductible_price"),
                            "订单取消退回-" + Records.strOf(order, "commodity_name"), 4, null);
                }
            } else if (to == 4) {
                order.addProperty("apply_return_goods_time", String.valueOf(now));
            } else if (to == 6) { // received: the purchase reward becomes available
                order.addProperty("collect_goods_time", String.valueOf(now));
                if (Records.money(order, "reward") > 0) {
                    WalletEndpoints.move(store, userId, Records.money(order, "reward"),
                            "购物奖励-" + Records.strOf(order, "commodity_name"), 8, null);
                }
            }
        }
        answer.addProperty("order_type", 3);
        answer.addProperty("order_message", done);
        return answer;
    }

    /** A WeChat pay order for an unpaid order of the user (WeChat itself is not here: the order stays unpaid). */
    private static JsonObject wechatOrder(Store store, Call call) {
        String userId = Records.user(call, "userId").get("user_id").getAsString();
        JsonObject order = store.find("orders", "my_order_id", call.str("myOrderId"));
        if (order == null && call.has("orderNumber")) {
            order = store.find("orders", "order_number", call.str("orderNumber"));
        }
        if (order == null || !Records.strOf(order, "user_id").equals(userId) || order.get("order_type").getAsInt() != 1) {
            throw new BackendServer.Refusal("1", "订单不可支付");
        }
        String nonce = UUID.randomUUID().toString().replace("-", "");
        JsonObject answer = new JsonObject();
        answer.addProperty("appid", WalletEndpoints.config(store, "wechat_appid"));
        answer.addProperty("partnerid", WalletEndpoints.config(store, "wechat_partnerid"));
        // The prepay id is built here from the order number. WeChat Pay issues real prepay ids
        // from its unified order API instead.
        answer.addProperty("prepayid", "wx" + order.get("order_number").getAsString());
        answer.addProperty("package", "Sign=WXPay");
        answer.addProperty("noncestr", nonce);
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the uppercase hex of Java's String hashCode over the nonce and order number.
        // WeChat Pay signs the sorted request parameters with the merchant key (MD5 or
        // HMAC-SHA256), so this value would not pass WeChat's check.
        answer.addProperty("sign", Integer.toHexString((nonce + order.get("order_number").getAsString()).hashCode()).toUpperCase());
        return answer;
    }

    private static JsonObject traces(JsonObject order) {
        JsonObject traces = new JsonObject();
        traces.addProperty("expNo", Records.strOf(order, "express_delivery_no"));
        traces.addProperty("logisticsName", Records.strOf(order, "express_delivery_name"));
        traces.addProperty("logistics_status", 0);
        traces.add("info", new JsonArray());
        return traces;
    }

    private static void checkAddress(Call call) {
        if (Records.strOf(call.params, "collect_goods_name").trim().length() < 2
                || !Records.strOf(call.params, "phone").matches("\\d{11}")) {
            throw new BackendServer.Refusal("1", "收货人或手机号不正确");
        }
    }

    private static void fillAddress(JsonObject address, Call call) {
        for (String key : new String[]{"collect_goods_name", "phone", "region", "detailed_address"}) {
            if (call.params.has(key)) {
                address.addProperty(key, Records.strOf(call.params, key));
            }
        }
    }

    private static JsonObject ownAddress(Store store, Call call, String key) {
        String userId = Records.user(call, "userId").get("user_id").getAsString();
        JsonObject address = store.find("addresses", "collect_goods_address_id", call.str(key));
        if (address == null || !Records.strOf(address, "userId").equals(userId)) {
            throw new BackendServer.Refusal("1", "地址不存在");
        }
        return address;
    }

    private static JsonObject defaultAddress(Store store, JsonObject user) {
        String userId = user.get("user_id").getAsString();
        for (JsonObject address : Records.select(store, "addresses", "establish_time", row -> Records.strOf(row, "userId").equals(userId))) {
            if (address.get("common_type").getAsInt() == 1) {
                return address;
            }
        }
        return null;
    }

    private static JsonObject newestAddress(Store store, JsonObject user) {
        String userId = user.get("user_id").getAsString();
        List<JsonObject> rows = Records.select(store, "addresses", "establish_time", row -> Records.strOf(row, "userId").equals(userId));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
