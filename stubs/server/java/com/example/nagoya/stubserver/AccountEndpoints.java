/*
 * Answers the app's account requests from the server's Store instead of a live backend. Each
 * handler registered with server.on reads request parameters and either returns JSON or throws
 * StubServer.Refused with a code and a message. No SMS is ever sent: issue keeps one code per
 * phone and use in the vcodes table, and the reply message carries the code itself.
 */
package com.example.nagoya.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import static com.example.nagoya.stubserver.Store.num;
import static com.example.nagoya.stubserver.Store.str;

/**
 * Part of the stand-in API server: start and account endpoints (login, SMS codes, register, regions, password
 * recovery, client info and its updates, avatar upload, logout, order counts, points, system messages, feedback,
 * purchase enquiry, app version). Tables: accounts, regions, appVersions, vcodes, uploads, points, messages,
 * feedback, enquiries (data/account.json); it reads orders, products, shops and mycoupons for the counts.
 */
final class AccountEndpoints {

    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        final Store store = server.store;

        server.on("login", r -> loginReply(r, byPhone(store, r.param("account")), r.param("pwd"), null));
        server.on("loginnew", r -> loginReply(r, byPhone(store, r.param("account")), null, r.param("vcode")));
        server.on("getloginvcode", r -> {
            JsonObject account = byPhone(store, r.param("account"));
            if (account == null) {
                throw new StubServer.Refused("400", "该手机号未注册");
            }
            return codeSent(issue(store, r.param("account"), "login"));
        });

        server.on("common/saveCurrentRegion", r -> {
            JsonObject region = store.first("regions", g -> r.param("bdcode").equals(str(g, "bdcode")));
            if (region == null) {
                region = store.first("regions", g -> "131".equals(str(g, "bdcode")));
            }
            StubServer.Session session = r.session != null ? r.session : r.server.openSession(null);
            session.regionId = str(region, "id");
            JsonObject data = new JsonObject();
            data.addProperty("JSESSIONID", session.id);
            data.addProperty("regionId", str(region, "id"));
            data.addProperty("name", str(region, "name"));
            return data;
        });
        server.on("common/getAppVersion", r -> {
            JsonObject version = store.first("appVersions", v -> true);
            JsonObject data = new JsonObject();
            data.addProperty("version", str(version, "version"));
            data.addProperty("updateContent", str(version, "updateContent"));
            return data;
        });
        server.on("common/region/getChildren", r -> {
            JsonArray children = new JsonArray();
            for (JsonObject region : store.where("regions", g -> r.param("id").equals(str(g, "parentId")))) {
                JsonObject child = new JsonObject();
                child.addProperty("id", str(region, "id"));
                child.addProperty("name", str(region, "name"));
                child.addProperty("baiduCode", str(region, "bdcode"));
                children.add(child);
            }
            return children;
        });

        server.on("client/registe260", r -> {
            String phone = r.param("account");
            JsonObject region = store.byId("regions", r.param("region"));
            if (!phone.matches("1\\d{10}")) {
                throw new StubServer.Refused("400", "请输入正确手机号");
            } else if (byPhone(store, phone) != null) {
                throw new StubServer.Refused("400", "该手机号已注册");
            } else if (r.param("pwd").length() < 6) {
                throw new StubServer.Refused("400", "密码不能小于6位");
            } else if (region == null) {
                throw new StubServer.Refused("400", "请选择区域");
            }
            JsonObject account = new JsonObject();
            account.addProperty("account", phone);
            account.addProperty("pwd", r.param("pwd"));
            account.addProperty("name", r.param("name").isEmpty() ? phone : r.param("name"));
            account.addProperty("headImg", "");
            account.addProperty("regionId", str(region, "id"));
            account.addProperty("regionName", str(region, "name"));
            account.addProperty("address", r.param("address"));
            account.addProperty("plantArea", r.param("plantArea"));
            account.addProperty("source", r.param("source"));
            account.addProperty("mobcode", r.param("mobcode"));
            account.addProperty("isExpert", "0");
            account.addProperty("authStatus", "0");
            account.addProperty("cmakey", "cma-" + phone);
            store.add("accounts", account);
            return StubServer.result("200", "注册成功");
        });

        server.on("client/getvcodeforforgetpwd", r -> {
            if (byPhone(store, r.param("account")) == null) {
                throw new StubServer.Refused("400", "该手机号未注册");
            }
            return codeSent(issue(store, r.param("account"), "forgetpwd"));
        });
        server.on("client/validcode", r -> {
            check(store, r.param("account"), "forgetpwd", r.param("vcode"), false);
            return null;
        });
        server.on("client/saveforgetpwd", r -> {
            JsonObject account = byPhone(store, r.param("account"));
            if (account == null) {
                throw new StubServer.Refused("400", "该手机号未注册");
            } else if (r.param("pwd").length() < 6) {
                throw new StubServer.Refused("400", "密码不能小于6位");
            }
            check(store, r.param("account"), "forgetpwd", r.param("vcode"), true);
            account.addProperty("pwd", r.param("pwd"));
            return StubServer.result("200", "密码重置成功");
        });

        server.on("client/show", r -> {
            JsonObject account = r.account();
            JsonObject data = new JsonObject();
            data.addProperty("headPortrait", str(account, "headImg"));
            data.addProperty("name", str(account, "name"));
            data.addProperty("account", str(account, "account"));
            data.addProperty("region", store.regionPath(str(account, "regionId")));
            data.addProperty("address", str(account, "address"));
            data.addProperty("authStatus", (int) num(account, "authStatus"));
            return data;
        });
        server.on("client/save", r -> {
            r.account().addProperty("address", r.param("address"));
            return StubServer.result("200", "保存成功");
        });
        server.on("client/getvcodeformodifypwd", r -> codeSent(issue(store, str(r.account(), "account"), "modifypwd")));
        server.on("client/savepwd", r -> {
            JsonObject account = r.account();
            if (r.param("newPwd").length() < 6) {
                throw new StubServer.Refused("400", "密码不能小于6位");
            }
            check(store, str(account, "account"), "modifypwd", r.param("vcode"), true);
            account.addProperty("pwd", r.param("newPwd"));
            return StubServer.result("200", "密码修改成功");
        });
        server.on("client/getvcodeformodifyaccount", r -> {
            JsonObject account = r.account();
            String newPhone = r.param("newaccount");
            if (!newPhone.matches("1\\d{10}")) {
                throw new StubServer.Refused("400", "请输入正确的手机号");
            } else if (byPhone(store, newPhone) != null) {
                throw new StubServer.Refused("400", "该手机号已注册");
            }
            String oldCode = issue(store, str(account, "account"), "modifyaccount");
            String newCode = issue(store, newPhone, "modifyaccount");
            // Both freshly issued codes come back in this one reply, the current number's first,
            // rather than being sent to the two phones.
            return StubServer.result("200", "验证码已发送，原手机号：" + oldCode + "，新手机号：" + newCode);
        });
        server.on("client/saveac", r -> {
            JsonObject account = r.account();
            String newPhone = r.param("account");
            if (byPhone(store, newPhone) != null) {
                throw new StubServer.Refused("400", "该手机号已注册");
            }
            check(store, str(account, "account"), "modifyaccount", r.param("oldvcode"), false);
            check(store, newPhone, "modifyaccount", r.param("newvcode"), true);
            check(store, str(account, "account"), "modifyaccount", r.param("oldvcode"), true);
            account.addProperty("account", newPhone);
            return StubServer.result("200", "手机号修改成功");
        });
        server.on("client/getvcodeforauth", r -> codeSent(issue(store, str(r.account(), "account"), "auth")));
        server.on("client/auth", r -> {
            JsonObject account = r.account();
            if (r.param("name").isEmpty() || !r.param("idNum").matches("\\d{15}|\\d{17}[\\dXx]")) {
                throw new StubServer.Refused("400", "请输入正确的姓名和身份证号");
            }
            check(store, str(account, "account"), "auth", r.param("vcode"), true);
            account.addProperty("realName", r.param("name"));
            account.addProperty("idNum", r.param("idNum"));
            account.addProperty("authStatus", "1");
            return StubServer.result("200", "提交成功，请等待审核");
        });
        server.on("client/uploadImg", r -> {
            JsonObject account = r.account();
            // Only the upload's size is kept, not the image bytes, and headImg is set to a made-up
            // uploads/<id>.jpg path that no file backs.
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                throw new StubServer.Refused("400", "请选择图片");
            }
            JsonObject upload = new JsonObject();
            upload.addProperty("accountId", str(account, "id"));
            upload.addProperty("size", file.length);
            store.add("uploads", upload);
            String url = "uploads/" + str(upload, "id") + ".jpg";
            upload.addProperty("url", url);
            account.addProperty("headImg", url);
            JsonObject data = new JsonObject();
            data.addProperty("imgUrl", url);
            JsonObject reply = StubServer.result("200", "上传成功");
            reply.add("data", data);
            return reply;
        });
        server.on("userout", r -> {
            if (r.session != null) {
                r.server.closeSession(r.session);
            }
            return StubServer.result("200", "退出成功");
        });

        server.on("client/countorders110", r -> {
            JsonObject account = r.account();
            String id = str(account, "id");
            int onpay = 0, consign = 0, delivery = 0, done = 0;
            for (JsonObject order : store.where("orders", o -> id.equals(str(o, "accountId")))) {
                int status = (int) num(order, "status");
                if (status == 5 || (status >= 10 && status <= 23)) {
                    onpay++;
                } else if (status == 30 || status == 31) {
                    consign++;
                } else if (status >= 40 && status <= 99) {
                    delivery++;
                } else if (status == 100 && num(order, "commentStatus") == 0) {
                    done++;
                }
            }
            List<JsonObject> points = pointsOf(store, id);
            JsonObject data = new JsonObject();
            data.addProperty("onpay", onpay);
            data.addProperty("consign", consign);
            data.addProperty("delivery", delivery);
            data.addProperty("done", done);
            data.addProperty("followitemcount", store.where("products", p -> follows(p, id)).size());
            data.addProperty("followcompanycount", store.where("shops", s -> follows(s, id)).size());
            data.addProperty("points", points.isEmpty() ? 0 : (int) num(points.get(0), "newPoints"));
            data.addProperty("couponNum", store.where("myCoupons", c -> id.equals(str(c, "accountId"))
                    && num(c, "useStatus") == 0 && !Store.expired(c)).size());
            data.addProperty("headImg", str(account, "headImg"));
            return data;
        });
        server.on("client/AClientPointList", r -> {
            JsonObject data = new JsonObject();
            data.add("list", Store.page(pointsOf(store, str(r.account(), "id")), r.intParam("pageNum", 1), 10));
            return data;
        });

        server.on("message/list", r -> {
            String id = str(r.account(), "id");
            int type = r.intParam("type", 0);
            List<JsonObject> rows = store.where("messages", m -> (str(m, "accountId") == null || id.equals(str(m, "accountId")))
                    && (type == 0 ? num(m, "type") == 0 : num(m, "type") != 0));
            newestFirst(rows);
            JsonObject data = new JsonObject();
            data.add("list", Store.page(rows, r.intParam("pageNum", 1), 10));
            return data;
        });
        server.on("message/show", r -> {
            JsonObject message = store.need("messages", r.param("id"));
            message.addProperty("status", 2);
            JsonObject data = new JsonObject();
            for (String field : new String[]{"title", "content", "times", "senderName", "userSender"}) {
                data.addProperty(field, str(message, field));
            }
            return data;
        });
        server.on("message/del", r -> {
            store.need("messages", r.param("id"));
            store.remove("messages", m -> r.param("id").equals(str(m, "id")));
            return StubServer.result("200", "删除成功");
        });

        server.on("workorder/saveworkorder", r -> {
            if (r.param("idea").isEmpty() || r.param("mob").isEmpty()) {
                throw new StubServer.Refused("400", "请输入您的意见和手机号");
            }
            JsonObject feedback = new JsonObject();
            for (String field : new String[]{"idea", "mob", "name", "type"}) {
                feedback.addProperty(field, r.param(field));
            }
            feedback.addProperty("accountId", r.session == null ? null : r.session.accountId);
            store.add("feedback", feedback);
            return StubServer.result("200", "提交成功，感谢您的反馈");
        });
        server.on("agricultural200/kanjia", r -> {
            String[] fields = {"area", "companyId", "itemName", "mob", "name", "price", "qty"};
            JsonObject enquiry = new JsonObject();
            for (String field : fields) {
                if (r.param(field).isEmpty()) {
                    throw new StubServer.Refused("400", "请将信息填写完整");
                }
                enquiry.addProperty(field, r.param(field));
            }
            enquiry.addProperty("accountId", r.session == null ? null : r.session.accountId);
            store.add("enquiries", enquiry);
            return StubServer.result("200", "询价已提交");
        });
    }

    private static JsonObject byPhone(Store store, String phone) {
        return store.first("accounts", a -> phone.equals(str(a, "account")));
    }

    /** Checks the password (or, when pwd is null, the SMS login code) and opens a session for the account. */
    private static JsonElement loginReply(StubServer.Request r, JsonObject account, String pwd, String vcode) {
        if (account == null) {
            throw new StubServer.Refused("400", "该手机号未注册");
        }
        if (pwd != null && !pwd.equals(str(account, "pwd"))) {
            throw new StubServer.Refused("400", "账号或密码错误");
        }
        if (pwd == null) {
            check(r.server.store, str(account, "account"), "login", vcode, true);
        }
        StubServer.Session session = r.server.openSession(str(account, "id"));
        session.regionId = str(account, "regionId");
        JsonObject data = new JsonObject();
        data.addProperty("regionId", str(account, "regionId"));
        data.addProperty("regionName", str(account, "regionName"));
        data.addProperty("JSESSIONID", session.id);
        data.addProperty("id", str(account, "id"));
        for (String field : new String[]{"name", "account", "cmakey", "isExpert", "authStatus"}) {
            data.addProperty(field, str(account, field));
        }
        JsonObject reply = StubServer.result("200", "登录成功");
        reply.add("data", data);
        return reply;
    }

    /** A new 6-digit code for this phone and use, replacing an earlier one. */
    private static String issue(Store store, String phone, String use) {
        store.remove("vcodes", v -> phone.equals(str(v, "account")) && use.equals(str(v, "use")));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject vcode = new JsonObject();
        vcode.addProperty("account", phone);
        vcode.addProperty("use", use);
        vcode.addProperty("vcode", code);
        store.add("vcodes", vcode);
        return code;
    }

    private static void check(Store store, String phone, String use, String code, boolean consume) {
        if (store.first("vcodes", v -> phone.equals(str(v, "account")) && use.equals(str(v, "use"))
                && code.equals(str(v, "vcode"))) == null) {
            throw new StubServer.Refused("400", "验证码错误");
        }
        if (consume) {
            store.remove("vcodes", v -> phone.equals(str(v, "account")) && use.equals(str(v, "use")));
        }
    }

    /**
     * The code goes back in the reply message instead of being sent by SMS.
     */
    private static JsonObject codeSent(String code) {
        return StubServer.result("200", "验证码已发送：" + code);
    }

    private static List<JsonObject> pointsOf(Store store, String accountId) {
        List<JsonObject> rows = store.where("points", p -> accountId.equals(str(p, "accountId")));
        newestFirst(rows);
        return rows;
    }

    private static void newestFirst(List<JsonObject> rows) {
        Collections.sort(rows, (a, b) -> String.valueOf(str(b, "times")).compareTo(String.valueOf(str(a, "times"))));
    }

    private static boolean follows(JsonObject record, String accountId) {
        JsonElement followers = record.get("followers");
        if (followers == null || !followers.isJsonArray()) {
            return false;
        }
        for (JsonElement follower : followers.getAsJsonArray()) {
            if (accountId.equals(follower.getAsString())) {
                return true;
            }
        }
        return false;
    }
}
