/*
 * Answers the app's shop, home-tab, search, product, coupon and dealer calls by binding a handler
 * per path on the given server, each reading request parameters, filtering or looking up rows in
 * the shared Store and shaping them into the JSON the app expects. Helpers walk parent chains for
 * category membership, sale regions and region points, sort lists in place (sorted returns the
 * same list it was given), and cut pages or prefixes. Several handlers change the shared rows
 * directly: following edits a product's or shop's followers array, an ad click raises that ad's
 * clicks count, and receiving a coupon adds a myCoupons row that the mycoupons handler later reads
 * back. register must run after the ads table is filled, because the click paths are made once per
 * ad row and the mget paths once per type known at that moment, so ads added later get neither.
 */
package com.example.nagoya.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.example.nagoya.stubserver.Store.num;
import static com.example.nagoya.stubserver.Store.str;

/**
 * Part of the stand-in API server: goods and shops. Home tab (banners, adverts, top news, recommendations, ads),
 * categories, search, product page (items, SKUs, comments, follows), shop pages and their coupons, followed goods
 * and shops, my coupons, local dealers, articles.
 * Tables: categories, brands, shops, products (shared), ads, banners, adverts, news, coupons, myCoupons, comments,
 * packages (read by the order endpoints), regionPlaces (a point per region, for distances).
 */
final class ShopEndpoints {

    /** The ad positions the app asks the ad host for: home top 197, popup 202, category banners, none (""). */
    private static final String[] AD_TYPES = {"", "151", "152", "153", "154", "155", "156", "157", "159", "175",
            "193", "194", "195", "196", "197", "198", "199", "200", "201", "202"};
    /** Device labels an ad click carries (Build.MANUFACTURER, or "android" when empty). */
    private static final String[] DEVICES = {"robolectric", "android"};

    static void register(StubServer server) {
        final Store store = server.store;

        // Home tab
        server.on("index/banners", r -> {
            List<JsonObject> rows = store.where("banners", b -> r.param("type").isEmpty() || r.param("type").equals(str(b, "type")));
            return Store.array(limit(rows, r.intParam("perpage", rows.size())));
        });
        server.on("index/adverts", r -> Store.array(store.where("adverts", a -> r.param("positionId").equals(str(a, "positionId")))));
        server.on("index/topnews", r -> {
            List<JsonObject> rows = store.where("news", n -> num(n, "top") == 1);
            Collections.sort(rows, newest("addTime"));
            JsonArray data = new JsonArray();
            for (JsonObject n : limit(rows, r.intParam("perpage", 5))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(n, "id")));
                o.addProperty("title", str(n, "title"));
                data.add(o);
            }
            return data;
        });
        server.on("index/recommenditems", r -> {
            int homeExtend = r.intParam("homeExtend", -1);
            List<JsonObject> rows = sorted(store.where("products", p -> soldHere(store, r, p)
                    && (homeExtend < 0 || homeExtend == (int) num(p, "homeExtend"))), "sales");
            return cards(limit(rows, r.intParam("perpage", 10)));
        });
        server.on("index/recommendshops", r -> {
            JsonArray data = new JsonArray();
            List<JsonObject> rows = store.where("shops", s -> num(s, "companyType") == 1);
            for (JsonObject s : limit(rows, r.intParam("perpage", rows.size()))) {
                data.add(shopEntry(s));
            }
            return data;
        });
        server.on("index/items300", r -> {
            List<JsonObject> rows = sorted(store.where("products", p -> soldHere(store, r, p)
                    && inCategory(store, p, r.param("categoryId"))), "sales");
            JsonObject data = new JsonObject();
            data.add("list", cards(limit(rows, r.intParam("perpage", 10))));
            return data;
        });
        server.on("mall/categorys", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : children(store, "0")) {
                list.add(categoryEntry(c));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        Set<String> adTypes = new LinkedHashSet<>();
        Collections.addAll(adTypes, AD_TYPES);
        for (JsonObject ad : store.where("ads", a -> true)) {
            adTypes.add(str(ad, "typeId"));
            for (String device : DEVICES) {
                server.on("mproxy/" + str(ad, "id") + "/" + device + "/app:com.example.nagoya", r -> {
                    ad.addProperty("clicks", (int) num(ad, "clicks") + 1);
                    return null;
                });
            }
        }
        for (String type : adTypes) {
            server.on("mget/" + type, r -> {
                JsonArray data = new JsonArray();
                for (JsonObject ad : store.where("ads", a -> type.equals(str(a, "typeId")))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("adId", str(ad, "id"));
                    o.addProperty("img", str(ad, "img"));
                    o.addProperty("url", str(ad, "url"));
                    o.addProperty("endTime", str(ad, "endTime"));
                    data.add(o);
                }
                JsonObject result = new JsonObject();
                result.addProperty("status", 200);
                result.addProperty("message", "成功");
                JsonObject reply = new JsonObject();
                reply.add("result", result);
                reply.add("data", data);
                return reply;
            });
        }
        server.on("article200/articlelist", r -> {
            List<JsonObject> rows = store.where("news", n -> r.param("category1").equals(str(n, "category1"))
                    && r.param("category2").equals(str(n, "category2")));
            Collections.sort(rows, newest("addTime"));
            JsonArray list = new JsonArray();
            for (JsonObject n : page(rows, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(n, "id")));
                o.addProperty("title", str(n, "title"));
                o.addProperty("source", str(n, "source"));
                o.addProperty("defaultImg", str(n, "defaultImg"));
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // Categories, brands, search
        server.on("category/frist", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject c : children(store, "0")) {
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(c, "id")));
                o.addProperty("name", str(c, "name"));
                o.addProperty("icon", str(c, "icon"));
                data.add(o);
            }
            return data;
        });
        server.on("category/second", r -> {
            JsonObject parent = store.need("categories", r.param("parentId"));
            JsonArray data = new JsonArray();
            for (JsonObject c : children(store, str(parent, "id"))) {
                JsonObject o = categoryEntry(c);
                o.addProperty("parentId", intOf(str(parent, "id")));
                o.addProperty("parentName", str(parent, "name"));
                // The entries under this one; a category without any stands for itself.
                List<JsonObject> leaves = children(store, str(c, "id"));
                JsonArray list = new JsonArray();
                for (JsonObject leaf : leaves.isEmpty() ? Collections.singletonList(c) : leaves) {
                    list.add(categoryEntry(leaf));
                }
                o.add("list", list);
                data.add(o);
            }
            return data;
        });
        server.on("agricultural/searchItems", r -> {
            // categoryId is a category (its whole branch); any other text is taken as words of the name.
            String categoryId = r.param("categoryId");
            boolean category = store.byId("categories", categoryId) != null;
            String keyword = category ? r.param("keyword") : categoryId.trim();
            List<JsonObject> rows = sorted(store.where("products", p -> (!category || inCategory(store, p, categoryId))
                    && str(p, "name").contains(keyword)), r.param("orderby"));
            JsonObject data = new JsonObject();
            data.addProperty("totalcount", rows.size());
            data.add("list", cards(page(rows, r)));
            return data;
        });
        server.on("index/search", r -> {
            List<JsonObject> rows = sorted(store.where("products", p -> str(p, "name").contains(r.param("keyword").trim())), "sales");
            JsonObject data = new JsonObject();
            data.add("items", cards(Store.slice(rows, r.intParam("page", 1), r.intParam("pageSize", 10))));
            return data;
        });
        server.on("mall/getshops", r -> {
            String categoryId = r.param("categoryId");
            boolean all = categoryId.isEmpty() || "-1".equals(categoryId);
            List<JsonObject> rows = store.where("shops", s -> num(s, "companyType") == 1 && (all
                    || store.first("products", p -> str(s, "id").equals(str(p, "companyId")) && inCategory(store, p, categoryId)) != null));
            JsonArray data = new JsonArray();
            for (JsonObject s : r.param("pageNum").isEmpty() ? rows : page(rows, r)) {
                JsonObject o = shopEntry(s);
                o.addProperty("name", str(s, "name"));
                o.addProperty("pinyin", str(s, "pinyin"));
                data.add(o);
            }
            return data;
        });

        // Product page
        server.on("agricultural200/showitem", r -> {
            JsonObject p = store.need("products", r.param("itemId"));
            JsonObject shop = store.need("shops", str(p, "companyId"));
            List<JsonObject> comments = comments(store, str(p, "id"));
            JsonObject data = new JsonObject();
            data.addProperty("id", intOf(str(p, "id")));
            data.addProperty("name", str(p, "name"));
            data.addProperty("onlineTitle", str(p, "name"));
            data.addProperty("defaultImg", str(p, "img"));
            data.addProperty("companyId", intOf(str(p, "companyId")));
            data.addProperty("isOnline", (int) num(p, "isOnline"));
            data.addProperty("isRegionSale", soldHere(store, r, p) ? 1 : 0);
            data.addProperty("isFolIowtem", follows(p, signedIn(r)) ? 1 : 0);
            data.addProperty("adapRegion", str(p, "adapRegion"));
            data.addProperty("minPrice", minPrice(p));
            data.addProperty("totalCount", comments.size());
            data.addProperty("favorableRate", favorableRate(comments));
            data.add("itemComment", comments.isEmpty() ? JsonNull.INSTANCE : comment(store, comments.get(0)));
            JsonObject companyShop = new JsonObject();
            companyShop.addProperty("name", str(shop, "name"));
            companyShop.addProperty("logo", str(shop, "logo"));
            companyShop.addProperty("serviceTel", str(shop, "tel"));
            companyShop.addProperty("serviceId", str(shop, "serviceId"));
            data.add("companyShop", companyShop);
            JsonArray skus = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("skus")) {
                JsonObject sku = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(sku, "id")));
                for (String field : new String[]{"name", "norm", "units"}) {
                    o.addProperty(field, str(sku, field));
                }
                o.addProperty("weight", num(sku, "weight"));
                o.addProperty("moq", (int) num(sku, "moq"));
                o.addProperty("retailPrice", num(sku, "price"));
                o.addProperty("retailPromotionPrice", num(sku, "promotionPrice"));
                skus.add(o);
            }
            data.add("itemSkus", skus);
            data.add("itemImgs", urls(p.getAsJsonArray("imgs")));
            JsonArray audited = new JsonArray();
            for (JsonElement number : p.getAsJsonArray("auditedNums")) {
                JsonObject o = new JsonObject();
                o.add("auditedNum", number);
                audited.add(o);
            }
            data.add("itemAuditeds", audited);
            return data;
        });
        server.on("agricultural200/showsku", r -> {
            JsonObject p = store.need("products", r.param("itemId"));
            JsonObject sku = null;
            JsonArray imgs = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("skus")) {
                if (r.param("skuId").equals(str(e.getAsJsonObject(), "id"))) {
                    sku = e.getAsJsonObject();
                }
                imgs.add(str(e.getAsJsonObject(), "img"));
            }
            if (sku == null) {
                throw new StubServer.Refused("404", "该规格不存在");
            }
            JsonObject shop = store.need("shops", str(p, "companyId"));
            JsonObject data = new JsonObject();
            data.addProperty("norm", str(sku, "norm"));
            data.addProperty("moq", (int) num(sku, "moq"));
            data.addProperty("retailPrice", num(sku, "price"));
            data.addProperty("retailPromotionPrice", num(sku, "promotionPrice"));
            data.addProperty("salesName", str(shop, "salesName"));
            data.addProperty("serviceTel", str(shop, "tel"));
            data.add("itemSkuImgs", urls(imgs));
            JsonObject company = new JsonObject();
            company.addProperty("id", intOf(str(shop, "id")));
            for (String field : new String[]{"name", "fullName", "address", "shipfeedetail"}) {
                company.addProperty(field, str(shop, field));
            }
            company.addProperty("serviceTel", str(shop, "tel"));
            company.addProperty("promotionContent", p.has("promotion") ? str(p.getAsJsonObject("promotion"), "content") : "");
            JsonArray companys = new JsonArray();
            companys.add(company);
            data.add("companys", companys);
            return data;
        });
        server.on("agricultural200/followitem", r -> {
            String me = str(r.account(), "id");
            follow(store.need("products", r.param("itemId")), me, true);
            return StubServer.result("200", "关注成功");
        });
        server.on("agricultural200/unfollowitem", r -> {
            String me = str(r.account(), "id");
            follow(store.need("products", r.param("itemId")), me, false);
            return StubServer.result("200", "已取消关注");
        });
        server.on("comment/list", r -> {
            List<JsonObject> all = comments(store, str(store.need("products", r.param("id")), "id"));
            int status = r.intParam("status", 0);
            List<JsonObject> chosen = new ArrayList<>();
            int pictures = 0, added = 0, good = 0, middle = 0, negative = 0;
            for (JsonObject c : all) {
                boolean picture = c.has("commentImgs") && c.getAsJsonArray("commentImgs").size() > 0;
                boolean addition = c.has("secComment") && c.get("secComment").isJsonObject();
                double score = num(c, "itemScore");
                pictures += picture ? 1 : 0;
                added += addition ? 1 : 0;
                good += score >= 4 ? 1 : 0;
                middle += score == 3 ? 1 : 0;
                negative += score <= 2 ? 1 : 0;
                if (status == 0 || status == 1 && picture || status == 2 && addition || status == 3 && score >= 4
                        || status == 4 && score == 3 || status == 5 && score <= 2) {
                    chosen.add(c);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", all.size());
            data.addProperty("favorableRate", favorableRate(all));
            data.addProperty("picCount", pictures);
            data.addProperty("addCount", added);
            data.addProperty("goodCount", good);
            data.addProperty("moddleCount", middle);
            data.addProperty("negativeCount", negative);
            JsonArray list = new JsonArray();
            for (JsonObject c : page(chosen, r)) {
                list.add(comment(store, c));
            }
            data.add("comments", list);
            return data;
        });

        // Shop page
        StubServer.Handler companyInfo = r -> {
            JsonObject shop = store.need("shops", r.param("companyId"));
            JsonObject data = new JsonObject();
            for (String field : new String[]{"name", "logo", "img", "description", "notice", "licenseUrl"}) {
                data.addProperty(field, str(shop, field));
            }
            data.addProperty("fansCount", shop.getAsJsonArray("followers").size());
            data.addProperty("isfollowed", follows(shop, signedIn(r)) ? 1 : 0);
            return data;
        };
        server.on("company/compinfo", companyInfo);
        server.on("company/compinfov300", companyInfo);
        server.on("company/follower", r -> {
            String me = str(r.account(), "id");
            JsonObject shop = store.need("shops", r.param("companyId"));
            if (!"1".equals(r.param("type")) && !"2".equals(r.param("type"))) {
                throw new StubServer.Refused("400", "参数错误");
            }
            follow(shop, me, "1".equals(r.param("type")));
            return StubServer.result("200", "1".equals(r.param("type")) ? "关注成功" : "已取消关注");
        });
        server.on("company/promotion", r -> {
            Set<String> contents = new LinkedHashSet<>();
            for (JsonObject p : itemsOf(store, store.need("shops", r.param("companyId")))) {
                if (p.has("promotion")) {
                    contents.add(str(p.getAsJsonObject("promotion"), "content"));
                }
            }
            JsonArray data = new JsonArray();
            for (String content : contents) {
                JsonObject o = new JsonObject();
                o.addProperty("content", content);
                data.add(o);
            }
            return data;
        });
        server.on("company/promotionitem", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : itemsOf(store, store.need("shops", r.param("companyId")))) {
                if (p.has("promotion")) {
                    rows.add(p);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", rows.size());
            data.add("list", cards(sorted(rows, "sales")));
            return data;
        });
        server.on("company/allitem", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : itemsOf(store, store.need("shops", r.param("companyId")))) {
                if (r.param("categoryId").isEmpty() || inCategory(store, p, r.param("categoryId"))) {
                    rows.add(p);
                }
            }
            sorted(rows, r.param("orderby"));
            JsonObject data = new JsonObject();
            data.addProperty("totalcount", rows.size());
            data.add("list", cards(page(rows, r)));
            return data;
        });
        server.on("company/newitem", r -> cards(limit(sorted(itemsOf(store, store.need("shops", r.param("companyId"))), "new"),
                r.intParam("perpage", 6))));
        server.on("company/recomitem", r -> cards(limit(sorted(itemsOf(store, store.need("shops", r.param("companyId"))), "sales"),
                r.intParam("perpage", 6))));
        server.on("company/coupon", r -> {
            JsonObject shop = store.need("shops", r.param("companyId"));
            JsonArray data = new JsonArray();
            for (JsonObject c : page(store.where("coupons", c -> str(shop, "id").equals(str(c, "companyId"))), r)) {
                data.add(couponEntry(store, c));
            }
            return data;
        });
        server.on("coupons/receivecouponbyid", r -> {
            String me = str(r.account(), "id");
            JsonObject coupon = store.need("coupons", r.param("id"));
            if (!r.param("companyId").equals(str(coupon, "companyId"))) {
                throw new StubServer.Refused("400", "优惠券不属于该店铺");
            }
            if (store.first("myCoupons", m -> me.equals(str(m, "accountId")) && str(coupon, "id").equals(str(m, "couponId"))) != null) {
                throw new StubServer.Refused("400", "您已领取过该优惠券");
            }
            JsonObject mine = new JsonObject();
            mine.addProperty("accountId", me);
            mine.addProperty("couponId", str(coupon, "id"));
            mine.addProperty("companyId", str(coupon, "companyId"));
            mine.addProperty("types", (int) num(coupon, "types"));
            mine.addProperty("fullPrice", num(coupon, "fullPrice"));
            mine.addProperty("discount", num(coupon, "discount"));
            if (num(coupon, "useWay") == 3) {
                Calendar day = Calendar.getInstance();
                mine.addProperty("useStartTime", date(day, "yyyy-MM-dd"));
                day.add(Calendar.DATE, (int) num(coupon, "fixedDays"));
                mine.addProperty("useEndTime", date(day, "yyyy-MM-dd"));
            } else {
                mine.addProperty("useStartTime", str(coupon, "useStartTime"));
                mine.addProperty("useEndTime", str(coupon, "useEndTime"));
            }
            mine.addProperty("useStatus", 0);
            mine.addProperty("orderId", 0);
            mine.addProperty("addTime", date(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
            store.add("myCoupons", mine);
            return StubServer.result("200", "领取成功");
        });

        // Followed goods and shops, coupons
        server.on("client/showFoItems", r -> {
            String me = str(r.account(), "id");
            List<JsonObject> rows = store.where("products", p -> follows(p, me));
            JsonObject data = new JsonObject();
            data.addProperty("count", rows.size());
            data.add("list", cards(page(rows, r)));
            return data;
        });
        server.on("client/showFollowComanys", r -> {
            String me = str(r.account(), "id");
            List<JsonObject> rows = store.where("shops", s -> follows(s, me));
            JsonArray list = new JsonArray();
            for (JsonObject s : page(rows, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(s, "id")));
                o.addProperty("name", str(s, "name"));
                o.addProperty("notice", str(s, "notice"));
                o.addProperty("fontImg", str(s, "img"));
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", rows.size());
            data.add("list", list);
            return data;
        });
        server.on("coupons/mycoupons", r -> {
            String me = str(r.account(), "id");
            int useStatus = r.intParam("useStatus", -1);
            List<JsonObject> rows = store.where("myCoupons", m -> me.equals(str(m, "accountId"))
                    && (useStatus < 0 || useStatus == (int) num(m, "useStatus")));
            Collections.sort(rows, newest("addTime"));
            JsonArray data = new JsonArray();
            for (JsonObject m : page(rows, r)) {
                JsonObject shop = store.byId("shops", str(m, "companyId"));
                JsonObject o = new JsonObject();
                o.addProperty("id", intOf(str(m, "id")));
                o.addProperty("companyId", intOf(str(m, "companyId")));
                o.addProperty("companyName", shop == null ? "农资商城" : str(shop, "name"));
                o.addProperty("companyTypes", shop == null ? 0 : (int) num(shop, "companyType"));
                o.addProperty("types", (int) num(m, "types"));
                o.addProperty("fullPrice", num(m, "fullPrice"));
                o.addProperty("discount", num(m, "discount"));
                o.addProperty("useStartTime", str(m, "useStartTime"));
                o.addProperty("useEndTime", str(m, "useEndTime"));
                o.addProperty("useStatus", (int) num(m, "useStatus"));
                o.addProperty("orderId", (int) num(m, "orderId"));
                o.addProperty("status", num(m, "useStatus") != 2 && Store.expired(m) ? -1 : 0);
                data.add(o);
            }
            return data;
        });
        server.on("coupons/listlocalcoupons", r -> {
            int companyId = r.intParam("companyId", 0);
            List<JsonObject> shops = nearest(store, r, store.where("shops", s -> companyId > 0
                    ? String.valueOf(companyId).equals(str(s, "id")) : num(s, "companyType") == 2));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : shops) {
                rows.addAll(store.where("coupons", c -> str(s, "id").equals(str(c, "companyId"))));
            }
            JsonArray data = new JsonArray();
            for (JsonObject c : page(rows, r)) {
                data.add(couponEntry(store, c));
            }
            return data;
        });

        // Local dealers
        server.on("channelshop/listlocalshops", r -> {
            List<JsonObject> rows = nearest(store, r, store.where("shops", s -> num(s, "companyType") == 2
                    && str(s, "name").contains(r.param("name"))));
            JsonArray data = new JsonArray();
            for (JsonObject s : page(rows, r)) {
                JsonObject o = new JsonObject();
                o.addProperty("companyId", intOf(str(s, "id")));
                o.addProperty("name", str(s, "name"));
                o.addProperty("appFrontImg", str(s, "appFrontImg"));
                data.add(o);
            }
            return data;
        });
        server.on("channelshop/get", r -> {
            JsonObject shop = store.need("shops", r.param("id"));
            JsonObject data = new JsonObject();
            data.addProperty("name", str(shop, "name"));
            data.addProperty("appFrontImg", str(shop, "appFrontImg"));
            data.addProperty("shipfee", str(shop, "shipfee"));
            data.addProperty("serviceTel", Long.parseLong(str(shop, "tel")));
            return data;
        });
        server.on("channelshop/getChannelCompanyItems", r -> {
            List<JsonObject> rows = sorted(itemsOf(store, store.need("shops", r.param("companyId"))), r.param("orderby"));
            JsonObject data = new JsonObject();
            data.add("list", cards(page(rows, r)));
            return data;
        });
    }

    private static String signedIn(StubServer.Request r) {
        return r.session == null ? null : r.session.accountId;
    }

    private static int intOf(String id) {
        return Integer.parseInt(id);
    }

    private static boolean follows(JsonObject record, String accountId) {
        if (accountId == null || !record.has("followers")) {
            return false;
        }
        for (JsonElement e : record.getAsJsonArray("followers")) {
            if (accountId.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static void follow(JsonObject record, String accountId, boolean on) {
        if (!record.has("followers")) {
            record.add("followers", new JsonArray());
        }
        JsonArray followers = record.getAsJsonArray("followers");
        for (int i = followers.size() - 1; i >= 0; i--) {
            if (accountId.equals(followers.get(i).getAsString())) {
                followers.remove(i);
            }
        }
        if (on) {
            followers.add(accountId);
        }
    }

    private static List<JsonObject> children(Store store, String parentId) {
        return store.where("categories", c -> parentId.equals(str(c, "parentId")));
    }

    private static JsonObject categoryEntry(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("fullId", str(c, "id"));
        o.addProperty("name", str(c, "name"));
        o.addProperty("icon", str(c, "icon"));
        return o;
    }

    /** Whether the product's category is categoryId or lies under it. */
    private static boolean inCategory(Store store, JsonObject product, String categoryId) {
        for (JsonObject c = store.byId("categories", str(product, "categoryId")); c != null; c = store.byId("categories", str(c, "parentId"))) {
            if (str(c, "id").equals(categoryId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the product is sold in the session's region: its saleRegions are empty (sold everywhere) or hold
     * that region or one of its parents.
     */
    private static boolean soldHere(Store store, StubServer.Request r, JsonObject product) {
        JsonArray regions = product.getAsJsonArray("saleRegions");
        for (JsonObject region = store.byId("regions", r.session == null ? null : r.session.regionId); region != null;
             region = store.byId("regions", str(region, "parentId"))) {
            if (regions.contains(region.get("id"))) {
                return true;
            }
        }
        return regions.size() == 0;
    }

    /** A shop's goods: a dealer's list of items, or a supplier's own products. */
    private static List<JsonObject> itemsOf(Store store, JsonObject shop) {
        if (!shop.has("itemIds")) {
            return store.where("products", p -> str(shop, "id").equals(str(p, "companyId")));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : shop.getAsJsonArray("itemIds")) {
            rows.add(store.need("products", id.getAsString()));
        }
        return rows;
    }

    private static JsonObject shopEntry(JsonObject shop) {
        JsonObject o = new JsonObject();
        o.addProperty("companyId", intOf(str(shop, "id")));
        o.addProperty("logo", str(shop, "logo"));
        return o;
    }

    /** The lowest price a buyer pays: each SKU's promotion price where it has one, else its price. */
    private static double minPrice(JsonObject product) {
        double min = Double.MAX_VALUE;
        for (JsonElement e : product.getAsJsonArray("skus")) {
            JsonObject sku = e.getAsJsonObject();
            min = Math.min(min, num(sku, "promotionPrice") > 0 ? num(sku, "promotionPrice") : num(sku, "price"));
        }
        return min == Double.MAX_VALUE ? num(product, "price") : min;
    }

    /** Orders "new" (newest first), "price", "pricedesc"; anything else ("def", "sales") by sales, most first. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String orderby) {
        Comparator<JsonObject> order;
        if ("new".equals(orderby)) {
            order = newest("addTime");
        } else if ("price".equals(orderby)) {
            order = Comparator.comparingDouble(ShopEndpoints::minPrice);
        } else if ("pricedesc".equals(orderby)) {
            order = Comparator.comparingDouble(ShopEndpoints::minPrice).reversed();
        } else {
            order = Comparator.comparingDouble((JsonObject p) -> num(p, "sales")).reversed();
        }
        Collections.sort(rows, order);
        return rows;
    }

    private static Comparator<JsonObject> newest(String field) {
        return (a, b) -> String.valueOf(str(b, field)).compareTo(String.valueOf(str(a, field)));
    }

    /** The product as the lists show it (the fields of the several list beans). */
    private static JsonArray cards(List<JsonObject> products) {
        JsonArray cards = new JsonArray();
        for (JsonObject p : products) {
            JsonObject promotion = p.has("promotion") ? p.getAsJsonObject("promotion") : null;
            JsonObject o = new JsonObject();
            o.addProperty("id", intOf(str(p, "id")));
            o.addProperty("onlineTitle", str(p, "name"));
            o.addProperty("defaultImg", str(p, "img"));
            o.addProperty("promotionIcon", promotion == null ? "" : str(promotion, "icon"));
            o.addProperty("types", promotion == null ? 0 : (int) num(promotion, "types"));
            o.addProperty("price", minPrice(p));
            o.addProperty("minPrice", minPrice(p));
            o.addProperty("norm", str(p.getAsJsonArray("skus").get(0).getAsJsonObject(), "norm"));
            cards.add(o);
        }
        return cards;
    }

    private static JsonArray urls(JsonArray paths) {
        JsonArray urls = new JsonArray();
        for (JsonElement path : paths) {
            JsonObject o = new JsonObject();
            o.add("url", path);
            urls.add(o);
        }
        return urls;
    }

    private static List<JsonObject> comments(Store store, String itemId) {
        List<JsonObject> rows = store.where("comments", c -> itemId.equals(str(c, "itemId")));
        Collections.sort(rows, newest("addTime"));
        return rows;
    }

    /** A stored comment with its writer's name and picture from the account when it has none of its own. */
    private static JsonObject comment(Store store, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject account = store.byId("accounts", str(c, "accountId"));
        if (account != null) {
            if (str(c, "clientName") == null || str(c, "clientName").isEmpty()) {
                o.addProperty("clientName", str(account, "name"));
            }
            if (str(c, "clientImg") == null || str(c, "clientImg").isEmpty()) {
                o.addProperty("clientImg", str(account, "headImg"));
            }
        }
        return o;
    }

    /** Share of comments scored 4 or 5, as "75%"; "100%" when there are none. */
    private static String favorableRate(List<JsonObject> comments) {
        int good = 0;
        for (JsonObject c : comments) {
            good += num(c, "itemScore") >= 4 ? 1 : 0;
        }
        return (comments.isEmpty() ? 100 : Math.round(good * 100f / comments.size())) + "%";
    }

    private static JsonObject couponEntry(Store store, JsonObject coupon) {
        JsonObject shop = store.byId("shops", str(coupon, "companyId"));
        JsonObject o = new JsonObject();
        o.addProperty("id", intOf(str(coupon, "id")));
        o.addProperty("companyId", intOf(str(coupon, "companyId")));
        o.addProperty("companyName", shop == null ? "" : str(shop, "name"));
        o.addProperty("fullPrice", num(coupon, "fullPrice"));
        o.addProperty("discount", num(coupon, "discount"));
        o.addProperty("useWay", (int) num(coupon, "useWay"));
        o.addProperty("fixedDays", (int) num(coupon, "fixedDays"));
        o.addProperty("useStartTime", str(coupon, "useStartTime"));
        o.addProperty("useEndTime", str(coupon, "useEndTime"));
        return o;
    }

    /**
     * Shops nearest first from the request's x/y (longitude/latitude), or else from the point of the session's
     * region (the closest one up its parents in regionPlaces); without either they stay in table order.
     */
    private static List<JsonObject> nearest(Store store, StubServer.Request r, List<JsonObject> shops) {
        double[] from = null;
        if (!r.param("x").isEmpty() && !r.param("y").isEmpty()) {
            from = new double[]{Double.parseDouble(r.param("x")), Double.parseDouble(r.param("y"))};
        } else if (r.session != null) {
            for (JsonObject region = store.byId("regions", r.session.regionId); region != null && from == null;
                 region = store.byId("regions", str(region, "parentId"))) {
                JsonObject place = store.byId("regionPlaces", str(region, "id"));
                if (place != null) {
                    from = new double[]{num(place, "x"), num(place, "y")};
                }
            }
        }
        if (from != null) {
            final double x = from[0], y = from[1];
            Collections.sort(shops, Comparator.comparingDouble((JsonObject s) ->
                    Math.hypot((num(s, "x") - x) * Math.cos(Math.toRadians(y)), num(s, "y") - y)));
        }
        return shops;
    }

    /** Page pageNum (from 1) of perpage rows (10 when the request has none). */
    private static List<JsonObject> page(List<JsonObject> rows, StubServer.Request r) {
        return Store.slice(rows, r.intParam("pageNum", 1), r.intParam("perpage", 10));
    }

    private static List<JsonObject> limit(List<JsonObject> rows, int count) {
        return rows.subList(0, Math.max(0, Math.min(rows.size(), count)));
    }

    private static String date(Calendar day, String pattern) {
        return new SimpleDateFormat(pattern).format(day.getTime());
    }
}
