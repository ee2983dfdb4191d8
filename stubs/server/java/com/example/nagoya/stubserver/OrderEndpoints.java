/*
 * Registers order-side request handlers on the given server, each reading the calling account's
 * rows from the shared Store and either returning JSON or throwing StubServer.Refused. Checkout
 * runs goods(), freight(), usable() and gifts() over the posted items; saveorder checks every
 * coupon before writing anything, then adds one order per shop, lowers sku stock, raises product
 * sales, drops cart lines when fromCart is set, and stamps one shared payments row's payNumber on
 * every order. openPayment accepts a payNumber only while each of its orders is unpaid (status 10
 * to 23) and still carries that number, so a newer number from getPayinfoIdByOrderId makes the
 * older one refused. Cancel (to -1) gives back stock and frees the coupon, refund (to -4) is
 * allowed only from 30 or 31, and signing (to 100) adds a points row whose newPoints is the latest
 * newPoints plus the order's getPoints. Comments require status 100 and move commentStatus from 0
 * to 1 and then 2.
 */
package com.example.nagoya.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.example.nagoya.stubserver.Store.num;
import static com.example.nagoya.stubserver.Store.str;

/**
 * Part of the stand-in API server: cart, checkout (freight, gifts, coupons, saving orders), payment numbers and the
 * payment services' stand-ins (they hand out WeChat data and UnionPay tns, the orders stay unpaid), orders by status,
 * detail, cancel, refund, receipt, comments on an order's goods, shipping addresses and a dealer's packages.
 * Tables: carts, addresses, orders, refunds, payments, freightRules, orderPromotions (data/order.json); it reads
 * products, shops, brands, regions, packages and myCoupons, and writes comments, uploads, points, the coupons' use and
 * the products' stock, sales and followers.
 */
final class OrderEndpoints {

    static void register(StubServer server) {
        final Store store = server.store;

        // cart
        server.on("shopping/showcarts", r -> {
            String me = str(r.account(), "id");
            Map<String, JsonObject> shops = new LinkedHashMap<>();
            for (JsonObject line : store.where("carts", c -> me.equals(str(c, "accountId")))) {
                JsonObject[] sku = sku(store, str(line, "skuId"));
                if (sku != null) {
                    String companyId = str(line, "companyId");
                    if (!shops.containsKey(companyId)) {
                        shops.put(companyId, shopGroup(store, companyId));
                    }
                    shops.get(companyId).getAsJsonArray("items").add(cartItem(sku[0], sku[1], companyId, (int) num(line, "qty"), price(sku[1])));
                }
            }
            JsonArray data = new JsonArray();
            if (!shops.isEmpty()) {
                data.add(myCarts(shops.values()));
            }
            return data;
        });
        server.on("shopping/addOrUpdateCarts", r -> {
            String me = str(r.account(), "id");
            String[] key = r.param("companyIdSkuId").split("_");
            JsonObject[] sku = key.length == 2 ? sku(store, key[1]) : null;
            int qty = r.intParam("qty", 0);
            if (sku == null || store.byId("shops", key[0]) == null) {
                throw new StubServer.Refused("400", "商品不存在");
            } else if (qty < 1) {
                throw new StubServer.Refused("400", "商品数量不能小于1");
            } else if (sku[1].has("stock") && qty > num(sku[1], "stock")) {
                throw new StubServer.Refused("400", "库存不足");
            }
            JsonObject line = store.first("carts", c -> me.equals(str(c, "accountId")) && key[0].equals(str(c, "companyId"))
                    && key[1].equals(str(c, "skuId")));
            if (line == null) {
                line = new JsonObject();
                line.addProperty("accountId", me);
                line.addProperty("companyId", key[0]);
                line.addProperty("skuId", key[1]);
                line.addProperty("itemId", str(sku[0], "id"));
                store.add("carts", line);
            }
            line.addProperty("qty", qty);
            return StubServer.result("200", "加入购物车成功");
        });
        server.on("shopping/bacthdelcarts", r -> {
            String me = str(r.account(), "id");
            JsonArray keys;
            try {
                keys = new JsonParser().parse(r.param("companyIdSkuIds")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StubServer.Refused("400", "请选择商品");
            }
            for (JsonElement key : keys) {
                String[] pair = key.getAsString().split("_");
                store.remove("carts", c -> me.equals(str(c, "accountId")) && pair.length == 2
                        && pair[0].equals(str(c, "companyId")) && pair[1].equals(str(c, "skuId")));
            }
            return StubServer.result("200", "删除成功");
        });
        server.on("shopping/updatecarts", r -> {
            String me = str(r.account(), "id");
            String companyId = r.param("companyId");
            String oldSkuId = r.param("oldSkuId");
            String skuId = r.param("skuId");
            JsonObject line = store.first("carts", c -> me.equals(str(c, "accountId")) && companyId.equals(str(c, "companyId"))
                    && oldSkuId.equals(str(c, "skuId")));
            JsonObject[] sku = sku(store, skuId);
            if (line == null) {
                throw new StubServer.Refused("400", "购物车中没有该商品");
            } else if (sku == null) {
                throw new StubServer.Refused("400", "商品不存在");
            }
            JsonObject same = store.first("carts", c -> me.equals(str(c, "accountId")) && companyId.equals(str(c, "companyId"))
                    && skuId.equals(str(c, "skuId")));
            if (same != null && same != line) {
                same.addProperty("qty", (int) (num(same, "qty") + num(line, "qty")));
                store.remove("carts", c -> c == line);
            } else {
                line.addProperty("skuId", skuId);
                line.addProperty("itemId", str(sku[0], "id"));
            }
            return StubServer.result("200", "修改成功");
        });
        server.on("agricultural200/folitems", r -> {
            String me = str(r.account(), "id");
            for (String id : r.param("ids").split(",")) {
                JsonObject product = store.need("products", id.trim());
                if (!product.has("followers")) {
                    product.add("followers", new JsonArray());
                }
                JsonArray followers = product.getAsJsonArray("followers");
                boolean followed = false;
                for (JsonElement follower : followers) {
                    followed |= me.equals(follower.getAsString());
                }
                if (!followed) {
                    followers.add(me);
                }
            }
            return StubServer.result("200", "收藏成功");
        });
        server.on("channelshop/newpackages", r -> {
            List<JsonObject> packages = store.where("packages", p -> r.param("companyId").equals(str(p, "companyId")));
            List<JsonObject> groups = new ArrayList<>();
            for (JsonElement page : Store.page(packages, r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
                JsonObject pack = page.getAsJsonObject();
                JsonObject group = shopGroup(store, str(pack, "companyId"));
                group.addProperty("name", str(pack, "name"));
                for (JsonElement e : pack.getAsJsonArray("items")) {
                    JsonObject[] sku = sku(store, str(e.getAsJsonObject(), "skuId"));
                    if (sku != null) {
                        group.getAsJsonArray("items").add(cartItem(sku[0], sku[1], str(pack, "companyId"),
                                (int) num(e.getAsJsonObject(), "qty"), num(e.getAsJsonObject(), "price")));
                    }
                }
                groups.add(group);
            }
            JsonArray data = new JsonArray();
            data.add(myCarts(groups));
            return data;
        });

        // checkout
        server.on("order/freightAndprom", r -> {
            String me = str(r.account(), "id");
            JsonArray shoppingOrders = new JsonArray();
            for (Map.Entry<String, JsonElement> entry : body(r).entrySet()) {
                JsonObject freight = entry.getValue().getAsJsonObject();
                String companyId = entry.getKey();
                double goods = goods(store, companyId, freight.getAsJsonArray("items"));
                JsonObject order = new JsonObject();
                order.addProperty("companyId", Integer.parseInt(companyId));
                order.addProperty("freight", freight(store, companyId, str(freight, "region"), goods));
                JsonArray coupons = new JsonArray();
                for (JsonObject coupon : store.where("myCoupons", c -> usable(c, me, companyId, goods))) {
                    JsonObject bean = new JsonObject();
                    bean.addProperty("id", Integer.parseInt(str(coupon, "id")));
                    bean.addProperty("fullPrice", num(coupon, "fullPrice"));
                    bean.addProperty("discount", num(coupon, "discount"));
                    coupons.add(bean);
                }
                order.add("coupons", coupons);
                order.add("orderGifts", gifts(store, companyId, goods));
                shoppingOrders.add(order);
            }
            JsonObject data = new JsonObject();
            data.add("shoppingOrders", shoppingOrders);
            return data;
        });
        server.on("order/saveorder", r -> {
            String me = str(r.account(), "id");
            JsonObject body = body(r);
            String addressId = str(body, "addressId");
            JsonObject address = store.first("addresses", a -> me.equals(str(a, "accountId")) && str(a, "id").equals(addressId));
            JsonArray wanted = body.has("orders") ? body.getAsJsonArray("orders") : new JsonArray();
            if (address == null) {
                throw new StubServer.Refused("400", "请选择收货地址");
            } else if (wanted.size() == 0) {
                throw new StubServer.Refused("400", "请选择商品");
            }
            for (JsonElement e : wanted) {
                JsonObject want = e.getAsJsonObject();
                double goods = goods(store, str(want, "companyId"), want.getAsJsonArray("items"));
                String couponId = str(want, "couponId");
                if (couponId != null && store.first("myCoupons", c -> couponId.equals(str(c, "id"))
                        && usable(c, me, str(want, "companyId"), goods)) == null) {
                    throw new StubServer.Refused("400", "优惠券不可用");
                }
            }
            boolean fromCart = Boolean.TRUE.equals(bool(body, "fromCart"));
            JsonArray orderIds = new JsonArray();
            JsonArray savedOrders = new JsonArray();
            double total = 0;
            for (JsonElement e : wanted) {
                JsonObject want = e.getAsJsonObject();
                String companyId = str(want, "companyId");
                JsonObject shop = store.need("shops", companyId);
                double goods = goods(store, companyId, want.getAsJsonArray("items"));
                JsonObject coupon = store.byId("myCoupons", str(want, "couponId"));
                JsonObject order = new JsonObject();
                order.addProperty("accountId", me);
                order.addProperty("companyId", companyId);
                order.addProperty("saleName", str(shop, "name"));
                order.addProperty("saleType", saleType(shop));
                order.addProperty("status", 10);
                order.addProperty("commentStatus", 0);
                order.addProperty("payMode", str(body, "payMode"));
                JsonArray items = new JsonArray();
                for (JsonElement i : want.getAsJsonArray("items")) {
                    JsonObject[] sku = sku(store, str(i.getAsJsonObject(), "skuId"));
                    int qty = (int) num(i.getAsJsonObject(), "qty");
                    JsonObject item = new JsonObject();
                    item.addProperty("itemId", str(sku[0], "id"));
                    item.addProperty("skuId", str(sku[1], "id"));
                    item.addProperty("itemName", str(sku[0], "name"));
                    item.addProperty("skuName", str(sku[1], "name"));
                    item.addProperty("img", str(sku[0], "img"));
                    item.addProperty("price", price(store, companyId, sku[1], i.getAsJsonObject()));
                    item.addProperty("units", units(sku[1]));
                    item.addProperty("qty", qty);
                    items.add(item);
                    if (sku[1].has("stock")) {
                        sku[1].addProperty("stock", (int) num(sku[1], "stock") - qty);
                    }
                    sku[0].addProperty("sales", (int) num(sku[0], "sales") + qty);
                    store.remove("carts", c -> fromCart && me.equals(str(c, "accountId"))
                            && companyId.equals(str(c, "companyId")) && str(sku[1], "id").equals(str(c, "skuId")));
                }
                order.add("items", items);
                double fee = freight(store, companyId, str(address, "region"), goods);
                double couponDiscount = coupon == null ? 0 : num(coupon, "discount");
                double amount = money(Math.max(goods + fee - couponDiscount, 0));
                order.addProperty("goodsAmount", money(goods));
                order.addProperty("feeAmount", fee);
                order.addProperty("discount", 0);
                order.addProperty("couponDiscount", couponDiscount);
                order.addProperty("couponId", coupon == null ? null : str(coupon, "id"));
                order.addProperty("amount", amount);
                order.addProperty("getPoints", (int) amount);
                order.add("gifts", gifts(store, companyId, goods));
                for (String field : new String[]{"consignee", "mob", "regionName", "address"}) {
                    order.addProperty(field, str(address, field));
                }
                order.addProperty("regionId", str(address, "region"));
                order.addProperty("remark", "");
                order.addProperty("logisticsId", 0);
                order.addProperty("addedTime", now());
                store.add("orders", order);
                if (coupon != null) {
                    coupon.addProperty("useStatus", 1);
                    coupon.addProperty("orderId", Integer.parseInt(str(order, "id")));
                }
                orderIds.add(str(order, "id"));
                JsonObject saved = new JsonObject();
                saved.addProperty("id", Integer.parseInt(str(order, "id")));
                savedOrders.add(saved);
                total += amount;
            }
            JsonObject payment = payment(store, me, orderIds, money(total), str(body, "payMode"));
            for (JsonElement id : orderIds) {
                store.byId("orders", id.getAsString()).addProperty("payNumber", str(payment, "payNumber"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("amount", money(total));
            data.addProperty("payNumberid", str(payment, "payNumber"));
            data.add("orders", savedOrders);
            return data;
        });

        // payment
        server.on("order110/getPayinfoIdByOrderId", r -> {
            JsonObject order = ownOrder(store, r, r.param("orderId"));
            if (!unpaid(order)) {
                throw new StubServer.Refused("400", "订单不是待付款状态");
            }
            JsonArray ids = new JsonArray();
            ids.add(str(order, "id"));
            JsonObject payment = payment(store, str(order, "accountId"), ids, num(order, "amount"), r.param("payMode"));
            order.addProperty("payNumber", str(payment, "payNumber"));
            JsonObject data = new JsonObject();
            data.addProperty("orderId", Integer.parseInt(str(order, "id")));
            data.addProperty("payAmount", num(order, "amount"));
            data.addProperty("payNumber", str(payment, "payNumber"));
            return data;
        });
        server.on("order/wxpay", r -> {
            JsonObject payment = openPayment(store, r);
            payment.addProperty("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            JsonObject data = new JsonObject();
            data.addProperty("prepayId", str(payment, "prepayId"));
            data.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("wxSign", md5("prepayid=" + str(data, "prepayId") + "&noncestr=" + str(data, "nonceStr")
                    + "&timestamp=" + str(data, "timeStamp") + "&package=Sign=WXPay").toUpperCase());
            return data;
        });
        server.on("acp/gettn", r -> {
            JsonObject payment = openPayment(store, r);
            double amount;
            try {
                amount = Double.parseDouble(r.param("amount"));
            } catch (NumberFormatException e) {
                amount = -1;
            }
            if (Math.abs(amount - num(payment, "amount")) > 0.005) {
                throw new StubServer.Refused("400", "支付金额与订单不符");
            }
            payment.addProperty("tn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + str(payment, "id"));
            JsonObject data = new JsonObject();
            data.addProperty("tn", str(payment, "tn"));
            return data;
        });

        // orders
        server.on("torder110/list200", r -> {
            String me = str(r.account(), "id");
            int status = r.intParam("status", 0);
            List<JsonObject> orders = store.where("orders", o -> me.equals(str(o, "accountId")) && inTab(o, status));
            newestFirst(orders);
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.page(orders, r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
                list.add(listOrder(e.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.addProperty("fullListSize", orders.size());
            data.add("list", list);
            return data;
        });
        server.on("torder/shownew", r -> {
            JsonObject order = ownOrder(store, r, r.param("id"));
            JsonObject shop = store.byId("shops", str(order, "companyId"));
            JsonObject data = new JsonObject();
            data.addProperty("id", Integer.parseInt(str(order, "id")));
            data.addProperty("addedTime", str(order, "addedTime"));
            JsonObject company = new JsonObject();
            company.addProperty("name", str(order, "saleName"));
            company.addProperty("address", shop == null ? "" : str(shop, "address"));
            data.add("company", company);
            data.addProperty("sellerFullRegion", shop == null ? "" : store.regionPath(str(shop, "regionId")));
            for (String field : new String[]{"remark", "consignee", "mob", "regionName", "address", "logisticsName", "logisticsNo"}) {
                data.addProperty(field, str(order, field));
            }
            data.addProperty("amount", num(order, "goodsAmount"));
            data.addProperty("feeAmount", num(order, "feeAmount"));
            data.addProperty("retailPayAmount", num(order, "amount"));
            data.addProperty("getPoints", (int) num(order, "getPoints"));
            data.addProperty("logisticsId", (int) num(order, "logisticsId"));
            data.addProperty("discount", num(order, "discount"));
            data.addProperty("couponDiscount", num(order, "couponDiscount"));
            JsonArray items = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject bean = new JsonObject();
                for (String field : new String[]{"img", "itemName", "units"}) {
                    bean.addProperty(field, str(item, field));
                }
                bean.addProperty("price", num(item, "price"));
                bean.addProperty("qty", (int) num(item, "qty"));
                bean.addProperty("itemId", Integer.parseInt(str(item, "itemId")));
                items.add(bean);
            }
            data.add("item", items);
            return data;
        });
        server.on("torder/removeById", r -> {
            JsonObject order = ownOrder(store, r, r.param("id"));
            if (!unpaid(order)) {
                throw new StubServer.Refused("400", "该订单不能取消");
            }
            order.addProperty("status", -1);
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject[] sku = sku(store, str(e.getAsJsonObject(), "skuId"));
                if (sku != null && sku[1].has("stock")) {
                    sku[1].addProperty("stock", (int) (num(sku[1], "stock") + num(e.getAsJsonObject(), "qty")));
                }
            }
            JsonObject coupon = store.byId("myCoupons", str(order, "couponId"));
            if (coupon != null) {
                coupon.addProperty("useStatus", 0);
                coupon.addProperty("orderId", 0);
            }
            return StubServer.result("200", "订单已取消");
        });
        server.on("torder/refund", r -> {
            JsonObject order = ownOrder(store, r, r.param("orderId"));
            int status = (int) num(order, "status");
            if (status != 30 && status != 31) {
                throw new StubServer.Refused("400", "该订单不能退款");
            }
            order.addProperty("status", -4);
            JsonObject refund = new JsonObject();
            refund.addProperty("orderId", str(order, "id"));
            refund.addProperty("accountId", str(order, "accountId"));
            refund.addProperty("status", 1);
            refund.addProperty("amount", num(order, "amount"));
            refund.addProperty("createTime", now());
            store.add("refunds", refund);
            return StubServer.result("200", "退款申请已提交");
        });
        server.on("rorder/listnew", r -> {
            String me = str(r.account(), "id");
            List<JsonObject> refunds = store.where("refunds", f -> me.equals(str(f, "accountId"))
                    && (r.param("orderId").isEmpty() || r.param("orderId").equals(str(f, "orderId"))));
            Collections.sort(refunds, (a, b) -> String.valueOf(str(b, "createTime")).compareTo(String.valueOf(str(a, "createTime"))));
            JsonArray data = new JsonArray();
            for (JsonElement e : Store.page(refunds, r.intParam("pageNum", 1), 10)) {
                JsonObject refund = e.getAsJsonObject();
                JsonObject order = store.byId("orders", str(refund, "orderId"));
                JsonObject bean = new JsonObject();
                bean.addProperty("sellerName", str(order, "saleName"));
                bean.addProperty("sellerType", (int) num(order, "saleType"));
                bean.addProperty("seller", Integer.parseInt(str(order, "companyId")));
                bean.addProperty("status", (int) num(refund, "status"));
                bean.addProperty("orderId", Integer.parseInt(str(order, "id")));
                bean.addProperty("amount", num(refund, "amount"));
                bean.add("item", thumbs(order));
                data.add(bean);
            }
            return data;
        });
        server.on("torder/signById", r -> {
            JsonObject order = ownOrder(store, r, r.param("id"));
            int status = (int) num(order, "status");
            if (status < 40 || status > 99) {
                throw new StubServer.Refused("400", "该订单不能确认收货");
            }
            order.addProperty("status", 100);
            order.addProperty("commentStatus", 0);
            order.addProperty("signTime", now());
            String me = str(order, "accountId");
            List<JsonObject> history = store.where("points", p -> me.equals(str(p, "accountId")));
            Collections.sort(history, (a, b) -> String.valueOf(str(b, "times")).compareTo(String.valueOf(str(a, "times"))));
            JsonObject earned = new JsonObject();
            earned.addProperty("accountId", me);
            earned.addProperty("points", (int) num(order, "getPoints"));
            earned.addProperty("newPoints", (history.isEmpty() ? 0 : (int) num(history.get(0), "newPoints")) + (int) num(order, "getPoints"));
            earned.addProperty("types", 1);
            earned.addProperty("times", now());
            store.add("points", earned);
            return StubServer.result("200", "确认收货成功");
        });

        // comments
        server.on("comment/tocomment", r -> {
            JsonObject order = ownOrder(store, r, r.param("orderId"));
            int type = r.intParam("type", 0);
            JsonObject refused = commentRefusal(order, type, "400");
            if (refused != null) {
                return refused;
            }
            JsonArray itemList = new JsonArray();
            boolean onSale = false;
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                String itemId = str(item, "itemId");
                JsonObject product = store.byId("products", itemId);
                JsonObject comment = store.first("comments", c -> str(order, "id").equals(str(c, "orderId"))
                        && itemId.equals(str(c, "itemId")) && str(order, "accountId").equals(str(c, "accountId")));
                if (contains(itemList, itemId) || (type == 1 && comment == null && product != null)) {
                    continue;
                }
                onSale |= product != null;
                JsonObject bean = new JsonObject();
                bean.addProperty("id", Integer.parseInt(itemId));
                bean.addProperty("name", product == null ? str(item, "itemName") : str(product, "name"));
                JsonObject brand = product == null ? null : store.byId("brands", str(product, "brandId"));
                bean.addProperty("brand", brand == null ? "" : str(brand, "name"));
                bean.addProperty("defaultImg", product == null ? str(item, "img") : str(product, "img"));
                bean.addProperty("status", product == null ? -2 : 0);
                bean.addProperty("rating", 5);
                if (comment != null) {
                    JsonObject itemComment = new JsonObject();
                    itemComment.addProperty("itemScore", (int) num(comment, "itemScore"));
                    itemComment.addProperty("content", str(comment, "content"));
                    itemComment.addProperty("addTime", str(comment, "addTime"));
                    itemComment.add("commentImgs", comment.has("commentImgs") ? comment.get("commentImgs").deepCopy() : new JsonArray());
                    bean.add("itemComment", itemComment);
                    if (comment.has("shopComment") && comment.get("shopComment").isJsonObject()) {
                        bean.add("shopComments", comment.get("shopComment").deepCopy());
                    }
                }
                itemList.add(bean);
            }
            if (!onSale) {
                return StubServer.result("101", "此订单中的商品已经下架, 无需评价!");
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", Integer.parseInt(str(order, "id")));
            JsonObject company = new JsonObject();
            company.addProperty("companyId", Integer.parseInt(str(order, "companyId")));
            data.add("company", company);
            data.add("itemList", itemList);
            return data;
        });
        server.on("comment/addImg", r -> {
            JsonObject order = ownOrder(store, r, r.param("id"));
            JsonObject refused = commentRefusal(order, r.intParam("type", 0), "101");
            if (refused != null) {
                return refused;
            } else if (!contains(thumbIds(order), r.param("itemId"))) {
                throw new StubServer.Refused("400", "订单中没有该商品");
            }
            JsonArray imgs = new JsonArray();
            for (byte[] file : r.files.values()) {
                JsonObject upload = new JsonObject();
                upload.addProperty("accountId", str(order, "accountId"));
                upload.addProperty("size", file.length);
                store.add("uploads", upload);
                upload.addProperty("url", "uploads/" + str(upload, "id") + ".png");
                imgs.add(str(upload, "url"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("itemId", Integer.parseInt(r.param("itemId")));
            data.add("imgs", imgs);
            return data;
        });
        server.on("comment/savecomment", r -> {
            JsonObject account = r.account();
            String me = str(account, "id");
            JsonObject body = body(r);
            int type = (int) num(body, "type");
            JsonArray comments = body.has("comments") ? body.getAsJsonArray("comments") : new JsonArray();
            if (comments.size() == 0) {
                throw new StubServer.Refused("400", "评论内容不能为空！");
            }
            JsonObject order = ownOrder(store, r, str(comments.get(0).getAsJsonObject(), "orderId"));
            JsonObject refused = commentRefusal(order, type, "400");
            if (refused != null) {
                return refused;
            }
            for (JsonElement e : comments) {
                JsonObject comment = e.getAsJsonObject();
                String content = str(comment, "content");
                if (!str(order, "id").equals(str(comment, "orderId")) || !contains(thumbIds(order), str(comment, "itemId"))) {
                    throw new StubServer.Refused("400", "订单中没有该商品");
                } else if (content == null || content.trim().isEmpty()) {
                    throw new StubServer.Refused("400", "评论内容不能为空！");
                } else if (type == 0 && (num(comment, "itemScore") < 1 || num(comment, "itemScore") > 5)) {
                    throw new StubServer.Refused("400", "请为商品评分");
                }
            }
            for (JsonElement e : comments) {
                JsonObject comment = e.getAsJsonObject();
                String itemId = str(comment, "itemId");
                JsonArray imgs = new JsonArray();
                for (JsonElement url : comment.has("imgs") && comment.get("imgs").isJsonArray() ? comment.getAsJsonArray("imgs") : new JsonArray()) {
                    JsonObject img = new JsonObject();
                    img.addProperty("url", url.getAsString());
                    imgs.add(img);
                }
                if (type == 0) {
                    JsonObject saved = new JsonObject();
                    saved.addProperty("itemId", itemId);
                    saved.addProperty("accountId", me);
                    saved.addProperty("orderId", str(order, "id"));
                    saved.addProperty("companyId", str(order, "companyId"));
                    saved.addProperty("clientName", str(account, "name"));
                    saved.addProperty("clientImg", str(account, "headImg"));
                    for (String score : new String[]{"isAnonymous", "itemScore", "deliverySpeedScore", "serviceScore", "itempackScore"}) {
                        saved.addProperty(score, (int) num(comment, score));
                    }
                    saved.addProperty("content", str(comment, "content"));
                    saved.addProperty("addTime", now());
                    saved.addProperty("orderTime", str(order, "addedTime").substring(0, 10));
                    saved.add("commentImgs", imgs);
                    saved.add("shopComment", null);
                    saved.add("secComment", null);
                    store.add("comments", saved);
                } else {
                    JsonObject first = store.first("comments", c -> str(order, "id").equals(str(c, "orderId"))
                            && itemId.equals(str(c, "itemId")) && me.equals(str(c, "accountId")));
                    if (first == null) {
                        throw new StubServer.Refused("400", "请先评价");
                    }
                    JsonObject secComment = new JsonObject();
                    secComment.addProperty("addTime", now());
                    secComment.addProperty("content", str(comment, "content"));
                    secComment.add("commentImgs", imgs);
                    secComment.add("shopComment", null);
                    first.add("secComment", secComment);
                }
            }
            order.addProperty("commentStatus", type == 0 ? 1 : 2);
            return StubServer.result("200", type == 0 ? "评价成功" : "追评成功");
        });

        // addresses
        server.on("address/list", r -> {
            String me = str(r.account(), "id");
            List<JsonObject> rows = store.where("addresses", a -> me.equals(str(a, "accountId")));
            JsonArray list = new JsonArray();
            for (JsonElement e : Store.page(rows, r.intParam("pageNumber", 1), r.intParam("perpage", 15))) {
                JsonObject address = e.getAsJsonObject();
                JsonObject bean = addressBean(address);
                bean.addProperty("id", Integer.parseInt(str(address, "id")));
                list.add(bean);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.on("address/add", r -> {
            String me = str(r.account(), "id");
            JsonObject address = new JsonObject();
            address.addProperty("accountId", me);
            fillAddress(store, r, address);
            if (store.first("addresses", a -> me.equals(str(a, "accountId"))) == null) {
                address.addProperty("isDefault", 1);
            }
            store.add("addresses", address);
            oneDefault(store, address);
            return StubServer.result("200", "添加成功");
        });
        server.on("address/update", r -> {
            JsonObject address = ownAddress(store, r);
            fillAddress(store, r, address);
            oneDefault(store, address);
            return StubServer.result("200", "修改成功");
        });
        server.on("address/getbyId", r -> addressBean(ownAddress(store, r)));
        server.on("address/delete", r -> {
            JsonObject address = ownAddress(store, r);
            store.remove("addresses", a -> a == address);
            if (num(address, "isDefault") == 1) {
                JsonObject next = store.first("addresses", a -> str(address, "accountId").equals(str(a, "accountId")));
                if (next != null) {
                    next.addProperty("isDefault", 1);
                }
            }
            return StubServer.result("200", "删除成功");
        });
    }

    /** {product, sku} of a sku id, or null. */
    private static JsonObject[] sku(Store store, String skuId) {
        for (JsonElement p : store.table("products")) {
            JsonObject product = p.getAsJsonObject();
            for (JsonElement s : product.has("skus") ? product.getAsJsonArray("skus") : new JsonArray()) {
                if (String.valueOf(str(s.getAsJsonObject(), "id")).equals(skuId)) {
                    return new JsonObject[]{product, s.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The sku's price now: its promotion price when it has one. */
    private static double price(JsonObject sku) {
        return num(sku, "promotionPrice") > 0 ? num(sku, "promotionPrice") : num(sku, "price");
    }

    /** The price the app sent when it is a package price of this sku at this shop, else the sku's price. */
    private static double price(Store store, String companyId, JsonObject sku, JsonObject item) {
        for (JsonObject pack : store.where("packages", p -> companyId.equals(str(p, "companyId")))) {
            for (JsonElement e : pack.getAsJsonArray("items")) {
                if (str(sku, "id").equals(str(e.getAsJsonObject(), "skuId")) && num(e.getAsJsonObject(), "price") == num(item, "price")) {
                    return num(item, "price");
                }
            }
        }
        return price(sku);
    }

    private static String units(JsonObject sku) {
        return sku.has("units") ? str(sku, "units") : "件";
    }

    private static int saleType(JsonObject shop) {
        return shop != null && shop.has("companyType") ? (int) num(shop, "companyType") : 1;
    }

    private static JsonObject shopGroup(Store store, String companyId) {
        JsonObject shop = store.byId("shops", companyId);
        JsonObject group = new JsonObject();
        group.addProperty("companyId", Integer.parseInt(companyId));
        group.addProperty("companyName", shop == null ? "" : str(shop, "name"));
        group.addProperty("name", shop == null ? "" : str(shop, "name"));
        group.addProperty("companyType", saleType(shop));
        group.add("items", new JsonArray());
        return group;
    }

    private static JsonObject myCarts(Iterable<JsonObject> groups) {
        JsonArray list = new JsonArray();
        for (JsonObject group : groups) {
            list.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("myCarts", list);
        return data;
    }

    private static JsonObject cartItem(JsonObject product, JsonObject sku, String companyId, int qty, double price) {
        JsonObject item = new JsonObject();
        item.addProperty("companyIdSkuId", companyId + "_" + str(sku, "id"));
        item.addProperty("itemId", str(product, "id"));
        item.addProperty("itemName", str(product, "name"));
        item.addProperty("skuId", Integer.parseInt(str(sku, "id")));
        item.addProperty("skuName", str(sku, "name"));
        item.addProperty("defaultImg", sku.has("img") ? str(sku, "img") : str(product, "img"));
        item.addProperty("norm", sku.has("norm") ? str(sku, "norm") : str(sku, "name"));
        item.addProperty("units", units(sku));
        item.addProperty("weight", num(sku, "weight"));
        item.addProperty("price", price);
        item.addProperty("retailPrice", num(sku, "price"));
        item.addProperty("qty", qty);
        item.addProperty("moq", (int) num(sku, "moq"));
        return item;
    }

    private static JsonObject body(StubServer.Request r) {
        if (r.json == null || !r.json.isJsonObject()) {
            throw new StubServer.Refused("400", "请求内容有误");
        }
        return r.json.getAsJsonObject();
    }

    private static Boolean bool(JsonObject record, String field) {
        return record.has(field) && !record.get(field).isJsonNull() ? record.get(field).getAsBoolean() : null;
    }

    /** Goods total of one shop's items at the skus' prices; refuses unknown goods, other shops' goods and short stock. */
    private static double goods(Store store, String companyId, JsonArray items) {
        if (items == null || items.size() == 0) {
            throw new StubServer.Refused("400", "请选择商品");
        }
        double sum = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject[] sku = sku(store, str(item, "skuId"));
            int qty = (int) num(item, "qty");
            if (sku == null || store.byId("shops", companyId) == null) {
                throw new StubServer.Refused("400", "商品不存在");
            } else if (qty < 1) {
                throw new StubServer.Refused("400", "商品数量不能小于1");
            } else if (sku[1].has("stock") && qty > num(sku[1], "stock")) {
                throw new StubServer.Refused("400", str(sku[0], "name") + " 库存不足");
            }
            sum += price(store, companyId, sku[1], item) * qty;
        }
        return money(sum);
    }

    /**
     * The shop's freight, nothing from its freeFreight on; sent to another province it costs the otherProvinceExtra of
     * the shop's freightRules row (or of company "0") more.
     */
    private static double freight(Store store, String companyId, String regionId, double goods) {
        JsonObject shop = store.need("shops", companyId);
        JsonObject rule = store.first("freightRules", f -> companyId.equals(str(f, "companyId")));
        if (rule == null) {
            rule = store.first("freightRules", f -> "0".equals(str(f, "companyId")));
        }
        if (store.byId("regions", regionId) == null) {
            throw new StubServer.Refused("400", "请选择收货地址");
        } else if (num(shop, "freeFreight") > 0 && goods >= num(shop, "freeFreight") || num(shop, "freight") == 0) {
            return 0;
        }
        boolean sameProvince = String.valueOf(province(store, regionId)).equals(province(store, str(shop, "regionId")));
        return num(shop, "freight") + (sameProvince || rule == null ? 0 : num(rule, "otherProvinceExtra"));
    }

    private static String province(Store store, String regionId) {
        JsonObject region = store.byId("regions", regionId);
        while (region != null && store.byId("regions", str(region, "parentId")) != null) {
            region = store.byId("regions", str(region, "parentId"));
        }
        return region == null ? null : str(region, "id");
    }

    /** Gifts of the shop's promotions whose fullPrice the goods reach. */
    private static JsonArray gifts(Store store, String companyId, double goods) {
        JsonArray gifts = new JsonArray();
        for (JsonObject promotion : store.where("orderPromotions", p -> companyId.equals(str(p, "companyId"))
                && goods >= num(p, "fullPrice"))) {
            gifts.addAll(promotion.getAsJsonArray("gifts").deepCopy());
        }
        return gifts;
    }

    /** An unused, current coupon of the account for this shop (or for every shop: company "0") that the goods reach. */
    private static boolean usable(JsonObject coupon, String accountId, String companyId, double goods) {
        String now = now();
        String start = str(coupon, "useStartTime");
        String end = str(coupon, "useEndTime");
        return accountId.equals(str(coupon, "accountId")) && num(coupon, "useStatus") == 0
                && (companyId.equals(str(coupon, "companyId")) || "0".equals(str(coupon, "companyId")))
                && goods >= num(coupon, "fullPrice")
                && (start == null || start.isEmpty() || start.compareTo(now.substring(0, Math.min(start.length(), now.length()))) <= 0)
                && (end == null || end.isEmpty() || now.substring(0, Math.min(end.length(), now.length())).compareTo(end) <= 0);
    }

    private static JsonObject payment(Store store, String accountId, JsonArray orderIds, double amount, String payMode) {
        JsonObject payment = new JsonObject();
        payment.addProperty("accountId", accountId);
        payment.add("orderIds", orderIds);
        payment.addProperty("amount", amount);
        payment.addProperty("payMode", payMode);
        payment.addProperty("status", 0);
        payment.addProperty("createTime", now());
        store.add("payments", payment);
        payment.addProperty("payNumber", new SimpleDateFormat("yyyyMMdd").format(new Date()) + str(payment, "id"));
        return payment;
    }

    /** The account's unpaid payment of payNumber whose orders still wait for payment. */
    private static JsonObject openPayment(Store store, StubServer.Request r) {
        String me = str(r.account(), "id");
        JsonObject payment = store.first("payments", p -> r.param("payNumber").equals(str(p, "payNumber")) && me.equals(str(p, "accountId")));
        if (payment == null) {
            throw new StubServer.Refused("400", "支付单不存在");
        }
        for (JsonElement id : payment.getAsJsonArray("orderIds")) {
            JsonObject order = store.byId("orders", id.getAsString());
            if (order == null || !unpaid(order) || !r.param("payNumber").equals(str(order, "payNumber"))) {
                throw new StubServer.Refused("400", "订单已失效，请刷新后重试");
            }
        }
        return payment;
    }

    private static JsonObject ownOrder(Store store, StubServer.Request r, String id) {
        String me = str(r.account(), "id");
        JsonObject order = store.byId("orders", id);
        if (order == null || !me.equals(str(order, "accountId"))) {
            throw new StubServer.Refused("404", "订单不存在");
        }
        return order;
    }

    private static boolean unpaid(JsonObject order) {
        int status = (int) num(order, "status");
        return status >= 10 && status <= 23;
    }

    /** The order tabs: 0 all, 201 unpaid, 30 paid, 40 shipped, 90 to rate; another value is that status. */
    private static boolean inTab(JsonObject order, int tab) {
        int status = (int) num(order, "status");
        switch (tab) {
            case 0:
                return true;
            case 201:
                return unpaid(order);
            case 30:
                return status == 30 || status == 31;
            case 40:
                return status >= 40 && status <= 99;
            case 90:
                return status == 100 && num(order, "commentStatus") == 0;
            default:
                return status == tab;
        }
    }

    private static void newestFirst(List<JsonObject> rows) {
        Collections.sort(rows, (a, b) -> String.valueOf(str(b, "addedTime")).compareTo(String.valueOf(str(a, "addedTime"))));
    }

    private static JsonObject listOrder(JsonObject order) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", str(order, "id"));
        bean.addProperty("saleName", str(order, "saleName"));
        bean.addProperty("saleType", (int) num(order, "saleType"));
        bean.addProperty("seller", Integer.parseInt(str(order, "companyId")));
        bean.addProperty("amount", num(order, "amount"));
        bean.add("item", thumbs(order));
        bean.addProperty("status", String.valueOf((int) num(order, "status")));
        bean.addProperty("commentStatus", (int) num(order, "commentStatus"));
        bean.addProperty("payMode", str(order, "payMode"));
        return bean;
    }

    private static JsonArray thumbs(JsonObject order) {
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            item.addProperty("itemName", str(e.getAsJsonObject(), "itemName"));
            item.addProperty("img", str(e.getAsJsonObject(), "img"));
            items.add(item);
        }
        return items;
    }

    private static JsonArray thumbIds(JsonObject order) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", str(e.getAsJsonObject(), "itemId"));
            ids.add(item);
        }
        return ids;
    }

    private static boolean contains(JsonArray beans, String id) {
        for (JsonElement e : beans) {
            if (String.valueOf(id).equals(str(e.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Why the order's goods can't be rated (type 0) or rated again (type 1), or null. */
    private static JsonObject commentRefusal(JsonObject order, int type, String doneCode) {
        int commentStatus = (int) num(order, "commentStatus");
        if (num(order, "status") != 100) {
            throw new StubServer.Refused("400", "订单未完成，不能评价");
        } else if (type == 0 && commentStatus >= 1) {
            return StubServer.result("400".equals(doneCode) ? "102" : doneCode, "商品已评价!");
        } else if (type == 1 && commentStatus == 0) {
            throw new StubServer.Refused("400", "请先评价");
        } else if (type == 1 && commentStatus >= 2) {
            return StubServer.result("400".equals(doneCode) ? "102" : doneCode, "商品已追评!");
        }
        return null;
    }

    private static JsonObject ownAddress(Store store, StubServer.Request r) {
        String me = str(r.account(), "id");
        JsonObject address = store.byId("addresses", r.param("id"));
        if (address == null || !me.equals(str(address, "accountId"))) {
            throw new StubServer.Refused("404", "地址不存在");
        }
        return address;
    }

    private static void fillAddress(Store store, StubServer.Request r, JsonObject address) {
        JsonObject region = store.byId("regions", r.param("region"));
        if (r.param("consignee").trim().isEmpty()) {
            throw new StubServer.Refused("400", "收货人不能为空");
        } else if (!r.param("mob").matches("1\\d{10}")) {
            throw new StubServer.Refused("400", "请输入正确手机号");
        } else if (region == null) {
            throw new StubServer.Refused("400", "请选择所在地区");
        } else if (r.param("address").trim().isEmpty()) {
            throw new StubServer.Refused("400", "请输入详细地址");
        }
        address.addProperty("consignee", r.param("consignee").trim());
        address.addProperty("mob", r.param("mob"));
        address.addProperty("tel", r.param("tel"));
        address.addProperty("region", str(region, "id"));
        address.addProperty("regionName", store.regionPath(str(region, "id")));
        address.addProperty("address", r.param("address").trim());
        address.addProperty("isDefault", r.intParam("isDefault", 0) == 1 ? 1 : 0);
    }

    /** A new default address clears the account's other defaults. */
    private static void oneDefault(Store store, JsonObject address) {
        if (num(address, "isDefault") == 1) {
            for (JsonObject other : store.where("addresses", a -> a != address && str(address, "accountId").equals(str(a, "accountId")))) {
                other.addProperty("isDefault", 0);
            }
        }
    }

    private static JsonObject addressBean(JsonObject address) {
        JsonObject bean = new JsonObject();
        for (String field : new String[]{"consignee", "regionName", "address", "mob", "region"}) {
            bean.addProperty(field, str(address, field));
        }
        bean.addProperty("isDefault", (int) num(address, "isDefault"));
        return bean;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
