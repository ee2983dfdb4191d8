package com.example.nagoya.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.example.nagoya.stubserver.Store.num;
import static com.example.nagoya.stubserver.Store.str;

/**
 * Part of the stand-in API server: farming-service endpoints. Demonstration farms on the sft host (app/plots/...,
 * app/plotsInfo/...: farms, their planting-technique and field-performance records, record images and comments),
 * the plant guide (article200/skillhelplist), my agricultural items (farmmachine/...), expert questions
 * (question/...) and the QR trace host (api/trace/showinfo, its certified-company list, both signed as
 * utils/UrlSigner signs). Tables (data/farm.json): cropCategories, crops, farms, plotInfos, plotComments,
 * farmUploads, infoParams, guideArticles, guideVideos, expertProfiles, questions, farmmachines, traceClients,
 * traceCompanies, traceCodes; it reads accounts, regions, products and shops.
 *
 * Farm status: 0 draft, 1 submitted (under review), 2 approved, 8 online, 7 ending, 9 ended (history), -1 taken
 * offline, -2 rejected, -3 closed. Record status: 0 draft, 1 under review, 2 approved, -1 offline, -2 rejected,
 * -3 deleted. Question status: 1 under review, 2 waiting for the expert, 3 answer under review, 4 answered,
 * -1 rejected.
 */
final class FarmEndpoints {

    private static final int[] EDITABLE = {0, -1, -2};

    static void register(StubServer server) {
        final Store store = server.store;

        // ---- crops and the varieties a farm can show
        server.on("app/plots/allcrops", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject category : store.where("cropCategories", c -> true)) {
                JsonArray list = new JsonArray();
                for (JsonObject crop : store.where("crops", c -> str(category, "id").equals(str(c, "categoryId")))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cropNo", str(crop, "id"));
                    item.addProperty("cropName", str(crop, "cropName"));
                    list.add(item);
                }
                JsonObject row = new JsonObject();
                row.addProperty("cropName", str(category, "name"));
                row.add("list", list);
                data.add(row);
            }
            return data;
        });
        server.on("app/plots/getItems", r -> {
            final JsonObject crop = r.param("cropId").isEmpty() ? null : store.need("crops", r.param("cropId"));
            List<JsonObject> rows = store.where("products", p -> String.valueOf(str(p, "name")).contains(r.param("name"))
                    && (crop == null || String.valueOf(str(p, "name")).contains(str(crop, "cropName")))
                    && String.valueOf(str(store.byId("shops", str(p, "companyId")), "name")).contains(r.param("companyName")));
            JsonArray data = new JsonArray();
            for (JsonElement product : Store.page(rows, r.intParam("pageNum", 1), 10)) {
                JsonObject item = new JsonObject();
                item.add("id", id(str(product.getAsJsonObject(), "id")));
                item.addProperty("itemName", str(product.getAsJsonObject(), "name"));
                data.add(item);
            }
            return data;
        });

        // ---- farms
        server.on("app/plots/listnew", r -> {
            String me = str(r.account(), "id");
            boolean history = r.intParam("type", 2) == 1;
            List<JsonObject> rows = store.where("farms", f -> me.equals(str(f, "accountId")) && (status(f) == 9) == history);
            newestFirst(rows, "addedTime");
            JsonArray data = new JsonArray();
            for (JsonElement e : Store.page(rows, r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
                JsonObject farm = e.getAsJsonObject();
                JsonArray imgs = new JsonArray();
                if (!String.valueOf(str(farm, "img")).isEmpty()) {
                    imgs.add(str(farm, "img"));
                }
                for (JsonObject info : records(store, str(farm, "id"), 0)) {
                    for (JsonElement img : info.getAsJsonArray("imgs")) {
                        if (imgs.size() < 3) {
                            imgs.add(img);
                        }
                    }
                }
                JsonObject row = new JsonObject();
                row.add("id", id(str(farm, "id")));
                row.addProperty("name", str(farm, "name"));
                row.add("imgs", imgs);
                data.add(row);
            }
            return data;
        });
        server.on("app/plots/addplot", r -> {
            JsonObject account = r.account();
            boolean adding = r.param("plotsId").isEmpty();
            JsonObject farm = adding ? new JsonObject() : ownFarm(store, r, r.param("plotsId"));
            if (!adding && !in(status(farm), EDITABLE)) {
                throw new StubServer.Refused("400", "当前示范田不能修改");
            }
            JsonObject region = store.byId("regions", r.param("region"));
            JsonObject product = store.byId("products", r.param("itemId"));
            if (!r.param("area").matches("\\d+(\\.\\d+)?") || Double.parseDouble(r.param("area")) <= 0) {
                throw new StubServer.Refused("400", "请输入正确的面积");
            } else if (r.intParam("year", 0) < 2000 || r.intParam("season", 0) < 1 || r.intParam("season", 0) > 12) {
                throw new StubServer.Refused("400", "请选择种植年份");
            } else if (region == null) {
                throw new StubServer.Refused("400", "请选择种植地址");
            } else if (adding && product == null) {
                throw new StubServer.Refused("400", "请选择品种");
            }
            if (adding) {
                String itemName = str(product, "name");
                JsonObject crop = store.first("crops", c -> itemName.contains(str(c, "cropName")));
                farm.addProperty("accountId", str(account, "id"));
                farm.addProperty("name", itemName + "示范田");
                farm.addProperty("status", 0);
                farm.addProperty("itemId", str(product, "id"));
                farm.addProperty("itemName", itemName);
                farm.addProperty("cropNo", crop == null ? "" : str(crop, "id"));
                farm.addProperty("cropName", crop == null ? "" : str(crop, "cropName"));
                farm.addProperty("img", "");
                farm.addProperty("x", "");
                farm.addProperty("y", "");
                farm.addProperty("browseNum", 0);
                farm.addProperty("addedTime", now());
            }
            farm.addProperty("area", r.param("area"));
            farm.addProperty("climate", r.param("climate"));
            farm.addProperty("soil", r.param("soil"));
            farm.addProperty("regionId", str(region, "id"));
            farm.addProperty("address", store.regionPath(str(region, "id")));
            farm.addProperty("year", r.intParam("year", 0));
            farm.addProperty("season", r.intParam("season", 0));
            if (adding) {
                store.add("farms", farm);
            }
            JsonObject data = new JsonObject();
            data.add("id", id(str(farm, "id")));
            return data;
        });
        server.on("app/plots/addImg", r -> {
            JsonObject farm = ownFarm(store, r, r.param("id"));
            byte[] file = r.files.get("file");
            if (!in(status(farm), EDITABLE)) {
                throw new StubServer.Refused("400", "当前示范田不能修改");
            } else if (file == null || file.length == 0) {
                throw new StubServer.Refused("400", "请选择照片");
            }
            farm.addProperty("img", upload(store, str(farm, "id"), null, file));
            return StubServer.result("200", "上传成功");
        });
        server.on("app/plots/addposition", r -> {
            JsonObject farm = ownFarm(store, r, r.param("id"));
            String[] xs = r.param("x").split(",");
            String[] ys = r.param("y").split(",");
            if (!in(status(farm), EDITABLE)) {
                throw new StubServer.Refused("400", "当前示范田不能修改");
            } else if (xs.length != ys.length || xs.length < 3 || xs.length > 5
                    || !(r.param("x") + "," + r.param("y")).matches("-?\\d+(\\.\\d+)?(,-?\\d+(\\.\\d+)?)*")) {
                throw new StubServer.Refused("400", "请定位3-5个");
            }
            farm.addProperty("x", r.param("x"));
            farm.addProperty("y", r.param("y"));
            if (r.intParam("status", 0) == 1) {
                submit(farm);
                return StubServer.result("200", "提交成功，请等待审核");
            }
            return StubServer.result("200", "保存成功");
        });
        server.on("app/plots/detail", r -> {
            JsonObject farm = ownFarm(store, r, r.param("plotsId"));
            int comments = 0;
            for (JsonObject info : records(store, str(farm, "id"), 0)) {
                comments += store.where("plotComments", c -> str(info, "id").equals(str(c, "infoId"))).size();
            }
            JsonObject plots = new JsonObject();
            for (String field : new String[]{"area", "climate", "soil", "address", "img"}) {
                plots.addProperty(field, str(farm, field));
            }
            plots.addProperty("region", str(farm, "regionId"));
            JsonObject data = new JsonObject();
            data.add("id", id(str(farm, "id")));
            data.addProperty("status", status(farm));
            data.addProperty("manager", str(store.byId("accounts", str(farm, "accountId")), "name"));
            data.addProperty("browseNum", (int) num(farm, "browseNum"));
            data.addProperty("commentNum", comments);
            data.addProperty("cropName", str(farm, "cropName"));
            data.add("itemId", id(str(farm, "itemId")));
            data.addProperty("itemName", str(farm, "itemName"));
            data.addProperty("serson", (int) num(farm, "year") + " " + (int) num(farm, "season") + "月");
            data.add("plotsDetail", plots);
            return data;
        });
        server.on("app/plots/option", r -> {
            JsonObject farm = ownFarm(store, r, r.param("plotsId"));
            String action = r.param("status");
            if ("1".equals(action)) {
                if (!in(status(farm), EDITABLE)) {
                    throw new StubServer.Refused("400", "当前示范田不能提交");
                }
                submit(farm);
                return StubServer.result("200", "提交成功，请等待审核");
            } else if ("-4".equals(action)) {
                if (in(status(farm), 7, 9)) {
                    throw new StubServer.Refused("400", "当前示范田不能删除");
                }
                for (JsonObject info : store.where("plotInfos", i -> str(farm, "id").equals(str(i, "plotsId")))) {
                    store.remove("plotComments", c -> str(info, "id").equals(str(c, "infoId")));
                }
                store.remove("plotInfos", i -> str(farm, "id").equals(str(i, "plotsId")));
                store.remove("farms", f -> str(farm, "id").equals(str(f, "id")));
                return StubServer.result("200", "删除成功");
            }
            throw new StubServer.Refused("400", "不支持的操作");
        });
        server.on("app/plots/closeplot", r -> {
            JsonObject farm = ownFarm(store, r, r.param("plotsId"));
            if (!in(status(farm), 2, 8)) {
                throw new StubServer.Refused("400", "当前示范田不能结束");
            } else if (r.intParam("yield", 0) <= 0 || r.param("description").trim().isEmpty()) {
                throw new StubServer.Refused("400", "请填写平均亩产量和示范总结");
            }
            farm.addProperty("status", 9);
            farm.addProperty("yield", r.intParam("yield", 0));
            farm.addProperty("description", r.param("description").trim());
            farm.addProperty("endTime", now());
            return StubServer.result("200", "示范田已结束");
        });

        // ---- planting techniques (type 1) and field performance (type 2)
        server.on("app/plotsInfo/getParam", r -> {
            ownFarm(store, r, r.param("plotsId"));
            int type = r.intParam("type", 0);
            JsonArray data = new JsonArray();
            for (JsonObject param : store.where("infoParams", p -> num(p, "type") == type)) {
                JsonObject row = new JsonObject();
                row.addProperty("name", str(param, "name"));
                row.addProperty("content", "");
                row.addProperty("checked", false);
                data.add(row);
            }
            return data;
        });
        server.on("app/plotsInfo/plant", r -> recordList(store, r, 1));
        server.on("app/plotsInfo/farm", r -> recordList(store, r, 2));
        server.on("app/plotsInfo/add1", r -> {
            JsonObject farm = ownFarm(store, r, r.param("plotsId"));
            int type = r.intParam("type", 0);
            int state = r.intParam("status", -9);
            List<String> names = r.values("paramName");
            List<String> contents = r.values("paramValue");
            boolean adding = r.param("infoId").isEmpty();
            JsonObject info = adding ? new JsonObject() : store.need("plotInfos", r.param("infoId"));
            if (!in(status(farm), 2, 8)) {
                throw new StubServer.Refused("400", "当前示范田不能添加记录");
            } else if (!adding && (!str(farm, "id").equals(str(info, "plotsId")) || num(info, "type") != type
                    || !in(status(info), EDITABLE))) {
                throw new StubServer.Refused("400", "当前记录不能修改");
            } else if ((type != 1 && type != 2) || (state != 0 && state != 1)) {
                throw new StubServer.Refused("400", "参数错误");
            } else if (!r.param("time").matches("\\d{4}-\\d{2}-\\d{2}")) {
                throw new StubServer.Refused("400", "请选择时间！");
            } else if (names.isEmpty() || names.size() != contents.size() || names.contains("") || contents.contains("")) {
                throw new StubServer.Refused("400", "请补充完整记录内容！");
            }
            JsonArray pairs = new JsonArray();
            for (int i = 0; i < names.size(); i++) {
                JsonObject value = new JsonObject();
                value.addProperty("paramName", names.get(i));
                value.addProperty("paramValue", contents.get(i));
                pairs.add(value);
            }
            info.addProperty("status", state);
            info.addProperty("recordTime", r.param("time"));
            info.add("values", pairs);
            if (adding) {
                info.addProperty("plotsId", str(farm, "id"));
                info.addProperty("type", type);
                info.add("imgs", new JsonArray());
                info.addProperty("addedTime", now());
                store.add("plotInfos", info);
            }
            JsonObject data = new JsonObject();
            data.add("id", id(str(info, "id")));
            return data;
        });
        server.on("app/plotsInfo/addImg", r -> {
            JsonObject info = store.need("plotInfos", r.param("infoId"));
            JsonObject farm = ownFarm(store, r, str(info, "plotsId"));
            if (!str(farm, "id").equals(r.param("plotsId"))) {
                throw new StubServer.Refused("400", "参数错误");
            } else if (r.files.isEmpty()) {
                throw new StubServer.Refused("400", "请选择图片");
            }
            for (byte[] file : r.files.values()) {
                info.getAsJsonArray("imgs").add(upload(store, str(farm, "id"), str(info, "id"), file));
            }
            return StubServer.result("200", "上传成功");
        });
        server.on("app/plotsInfo/option", r -> {
            JsonObject info = store.need("plotInfos", r.param("infoId"));
            JsonObject farm = ownFarm(store, r, str(info, "plotsId"));
            if (!"-3".equals(r.param("status"))) {
                throw new StubServer.Refused("400", "不支持的操作");
            } else if (in(status(farm), 7, 9) || !in(status(info), -1, 0, 1, -2)) {
                throw new StubServer.Refused("400", "当前记录不能删除");
            }
            info.addProperty("status", -3);
            return StubServer.result("200", "删除成功");
        });

        // ---- comments on a record
        server.on("app/plotsInfo/listComment", r -> {
            JsonObject info = liveRecord(store, r.param("infoId"));
            List<JsonObject> rows = store.where("plotComments", c -> str(info, "id").equals(str(c, "infoId")));
            newestFirst(rows, "addTime");
            JsonArray comments = new JsonArray();
            for (JsonElement e : Store.page(rows, r.intParam("page", 1), 10)) {
                JsonObject comment = e.getAsJsonObject();
                comment.add("id", id(str(comment, "id")));
                comment.remove("infoId");
                comments.add(comment);
            }
            JsonObject row = new JsonObject();
            row.addProperty("commentNum", rows.size());
            row.add("plotsComments", comments);
            JsonArray data = new JsonArray();
            data.add(row);
            return data;
        });
        server.on("app/plotsInfo/addComment", r -> {
            JsonObject account = r.account();
            JsonObject info = liveRecord(store, r.param("infoId"));
            JsonObject farm = store.need("farms", str(info, "plotsId"));
            String parentId = r.param("parentId").isEmpty() ? "0" : r.param("parentId");
            JsonObject parent = "0".equals(parentId) ? null : store.first("plotComments",
                    c -> parentId.equals(str(c, "id")) && str(info, "id").equals(str(c, "infoId")));
            if (in(status(farm), 7, 9)) {
                throw new StubServer.Refused("400", "已结束示范田无法进行评论");
            } else if (status(info) != 2) {
                throw new StubServer.Refused("400", "请审核通过后再进行评论");
            } else if (r.param("content").trim().isEmpty()) {
                throw new StubServer.Refused("400", "评论内容不能为空");
            } else if (!"0".equals(parentId) && parent == null) {
                throw new StubServer.Refused("404", "回复的评论不存在");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("infoId", str(info, "id"));
            comment.addProperty("clientId", Integer.parseInt(str(account, "id")));
            comment.addProperty("parentId", parentId);
            if (parent == null) {
                comment.addProperty("companyName", "");
                comment.addProperty("webName", str(account, "name"));
            } else {
                comment.addProperty("companyName", str(account, "name"));
                comment.addProperty("webName", "0".equals(str(parent, "parentId")) ? str(parent, "webName") : str(parent, "companyName"));
            }
            comment.addProperty("content", r.param("content").trim());
            comment.addProperty("addTime", now() + ".0");
            store.add("plotComments", comment);
            return StubServer.result("200", "评论成功");
        });
        server.on("app/plotsInfo/removeComment", r -> {
            String me = str(r.account(), "id");
            JsonObject comment = store.need("plotComments", r.param("id"));
            if (!me.equals(str(comment, "clientId"))) {
                throw new StubServer.Refused("403", "只能删除自己的评论");
            }
            store.remove("plotComments", c -> str(comment, "id").equals(str(c, "id")));
            return StubServer.result("200", "删除成功");
        });

        // ---- plant guide
        server.on("article200/skillhelplist", r -> {
            JsonObject data = new JsonObject();
            data.add("nlist", articles(store, "tech"));
            data.add("zlist", articles(store, "knowledge"));
            List<JsonObject> answered = store.where("questions", q -> status(q) == 4);
            newestFirst(answered, "answerTime");
            JsonArray qlist = new JsonArray();
            for (JsonObject question : answered.subList(0, Math.min(5, answered.size()))) {
                JsonObject expert = store.byId("accounts", str(question, "expertId"));
                JsonObject profile = store.byId("expertProfiles", str(question, "expertId"));
                JsonObject row = new JsonObject();
                row.addProperty("question", str(question, "question"));
                row.addProperty("answer", str(question, "answer"));
                row.addProperty("expertName", str(expert, "name"));
                row.addProperty("expertAcademicName", profile == null ? "" : str(profile, "academicName"));
                row.add("expertId", id(str(question, "expertId")));
                qlist.add(row);
            }
            data.add("qlist", qlist);
            List<JsonObject> videos = store.where("guideVideos", v -> true);
            newestFirst(videos, "times");
            JsonArray video = new JsonArray();
            for (JsonObject row : videos.subList(0, Math.min(5, videos.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("name", str(row, "name"));
                item.addProperty("coverImg", str(row, "coverImg"));
                video.add(item);
            }
            data.add("video", video);
            return data;
        });

        // ---- my agricultural items
        server.on("farmmachine/listForClient", r -> {
            String me = str(r.account(), "id");
            List<JsonObject> rows = store.where("farmmachines", m -> me.equals(str(m, "accountId")));
            newestFirst(rows, "addedTime");
            JsonArray data = new JsonArray();
            for (JsonElement e : Store.page(rows, r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
                JsonObject machine = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("id", id(str(machine, "id")));
                for (String field : new String[]{"title", "img", "regionName", "addedTime", "endTime"}) {
                    row.addProperty(field, str(machine, field));
                }
                row.addProperty("minPrice", num(machine, "minPrice"));
                row.addProperty("maxPrice", num(machine, "maxPrice"));
                row.addProperty("status", (int) num(machine, "status"));
                data.add(row);
            }
            return data;
        });
        server.on("farmmachine/shownew", r -> {
            String me = str(r.account(), "id");
            JsonObject machine = store.need("farmmachines", r.param("id"));
            if (!me.equals(str(machine, "accountId"))) {
                throw new StubServer.Refused("403", "无权查看该信息");
            }
            JsonObject data = new JsonObject();
            for (String field : new String[]{"title", "approverRemake", "addedTime", "regionName", "startTime", "endTime",
                    "contact", "mob", "remake"}) {
                data.addProperty(field, str(machine, field));
            }
            for (String field : new String[]{"status", "supply", "browse"}) {
                data.addProperty(field, (int) num(machine, field));
            }
            data.addProperty("minPrice", num(machine, "minPrice"));
            data.addProperty("maxPrice", num(machine, "maxPrice"));
            JsonArray imglist = new JsonArray();
            for (JsonElement img : machine.getAsJsonArray("imglist")) {
                JsonObject row = new JsonObject();
                row.add("url", img);
                imglist.add(row);
            }
            data.add("imglist", imglist);
            return data;
        });

        // ---- expert questions
        server.on("question/listforclient200", r -> {
            String me = str(r.account(), "id");
            int wanted = r.intParam("status", 0);
            List<JsonObject> rows = store.where("questions", q -> me.equals(str(q, "accountId"))
                    && (wanted == 1 ? in(status(q), 1, 2, 3) : wanted == 2 ? status(q) == 4 : wanted == 3 && status(q) == -1));
            return questionList(rows, r);
        });
        server.on("question/listForExpert200", r -> {
            JsonObject account = r.account();
            int wanted = r.intParam("status", 0);
            if (!"1".equals(str(account, "isExpert"))) {
                throw new StubServer.Refused("403", "您还不是专家");
            }
            List<JsonObject> rows = store.where("questions", q -> str(account, "id").equals(str(q, "expertId"))
                    && (wanted == 1 ? status(q) == 2 : wanted == 2 && in(status(q), 3, 4)));
            return questionList(rows, r);
        });
        server.on("question/show", r -> {
            JsonObject question = question(store, r);
            JsonObject client = store.byId("accounts", str(question, "accountId"));
            JsonObject expert = store.byId("accounts", str(question, "expertId"));
            JsonObject data = new JsonObject();
            for (String field : new String[]{"title", "addedTime", "question", "replyAttitude", "answerTime", "answer"}) {
                data.addProperty(field, str(question, field));
            }
            data.addProperty("assessment", (int) num(question, "assessment"));
            data.addProperty("status", status(question));
            data.addProperty("clientName", str(client, "name"));
            data.addProperty("clientLogo", str(client, "headImg"));
            data.addProperty("expertName", str(expert, "name"));
            data.addProperty("expertLogo", str(expert, "headImg"));
            JsonArray imgs = new JsonArray();
            for (JsonElement img : question.getAsJsonArray("imgs")) {
                JsonObject row = new JsonObject();
                row.add("img", img);
                imgs.add(row);
            }
            data.add("imgs", imgs);
            return data;
        });
        server.on("question/addOrUpdateAnswer", r -> {
            JsonObject question = question(store, r);
            if (!str(r.account(), "id").equals(str(question, "expertId"))) {
                throw new StubServer.Refused("403", "只有提问指定的专家可以回答");
            } else if (!(status(question) == 2 || (in(status(question), 3, 4) && num(question, "assessment") == 0))) {
                throw new StubServer.Refused("400", "当前问题不能回答");
            } else if (r.param("answer").trim().isEmpty()) {
                throw new StubServer.Refused("400", "回答不能为空！");
            }
            question.addProperty("answer", r.param("answer").trim());
            question.addProperty("answerTime", now());
            question.addProperty("status", 4);
            return StubServer.result("200", "回复成功");
        });
        server.on("question/assessQuestion", r -> {
            JsonObject question = question(store, r);
            if (!str(r.account(), "id").equals(str(question, "accountId"))) {
                throw new StubServer.Refused("403", "只有提问人可以评价");
            } else if (status(question) != 4 || num(question, "assessment") != 0) {
                throw new StubServer.Refused("400", "当前问题不能评价");
            } else if (!r.param("assessment").matches("[1-3]") || !r.param("replyAttitude").matches("[1-5]")) {
                throw new StubServer.Refused("400", "请选择评价");
            }
            question.addProperty("assessment", Integer.parseInt(r.param("assessment")));
            question.addProperty("replyAttitude", r.param("replyAttitude"));
            return StubServer.result("200", "评价成功");
        });

        // ---- QR trace
        server.on("api/trace/showinfo", r -> {
            JsonObject client = store.first("traceClients",
                    c -> r.param("client").equals(str(c, "client")) && r.param("token").equals(str(c, "token")));
            if (client == null) {
                throw new StubServer.Refused("403", "无效的客户端");
            } else if (!sign("client=" + r.param("client") + "&url=" + r.param("url") + "&x=" + r.param("x")
                    + "&y=" + r.param("y") + "&token=" + r.param("token")).equals(r.param("sign"))) {
                throw new StubServer.Refused("403", "签名错误");
            }
            JsonObject code = store.first("traceCodes", c -> r.param("url").equals(str(c, "url")));
            JsonObject company = code == null ? null : store.byId("traceCompanies", str(code, "companyId"));
            if (company == null) {
                throw new StubServer.Refused("400", "此溯源网址未经官方认证");
            }
            JsonObject data = new JsonObject();
            data.addProperty("companyName", str(company, "name"));
            for (String field : new String[]{"productName", "batch", "produceDate"}) {
                data.addProperty(field, str(code, field));
            }
            JsonObject reply = StubServer.result("200", "认证成功");
            reply.add("data", data);
            return reply;
        });
        server.on("api/trace/showinfo/authcomps", r -> {
            if (store.first("traceClients", c -> sign("tempkey=" + r.param("tempkey") + "&token=" + str(c, "token"))
                    .equals(r.param("sign"))) == null) {
                throw new StubServer.Refused("403", "签名错误");
            }
            JsonArray data = new JsonArray();
            for (JsonObject company : store.where("traceCompanies", c -> true)) {
                JsonObject row = new JsonObject();
                row.add("id", id(str(company, "id")));
                for (String field : new String[]{"name", "address", "tel"}) {
                    row.addProperty(field, str(company, field));
                }
                data.add(row);
            }
            return data;
        });
    }

    /** The signed-in account's farm with this id; another account's is refused. */
    private static JsonObject ownFarm(Store store, StubServer.Request r, String farmId) {
        String me = str(r.account(), "id");
        JsonObject farm = store.need("farms", farmId);
        if (!me.equals(str(farm, "accountId"))) {
            throw new StubServer.Refused("403", "无权操作该示范田");
        }
        return farm;
    }

    /** Submits a farm for review; it needs its photo and position first. */
    private static void submit(JsonObject farm) {
        if (String.valueOf(str(farm, "img")).isEmpty() || String.valueOf(str(farm, "x")).isEmpty()) {
            throw new StubServer.Refused("400", "请先上传照片并定位示范田");
        }
        farm.addProperty("status", 1);
    }

    /** A farm's records of this type (0: any), deleted ones left out, newest first. */
    private static List<JsonObject> records(Store store, String farmId, int type) {
        List<JsonObject> rows = store.where("plotInfos", i -> farmId.equals(str(i, "plotsId"))
                && (type == 0 || num(i, "type") == type) && status(i) != -3);
        newestFirst(rows, "recordTime");
        return rows;
    }

    private static JsonObject liveRecord(Store store, String infoId) {
        JsonObject info = store.need("plotInfos", infoId);
        if (status(info) == -3) {
            throw new StubServer.Refused("404", "记录不存在");
        }
        return info;
    }

    private static JsonArray recordList(Store store, StubServer.Request r, int type) {
        JsonObject farm = ownFarm(store, r, r.param("plotsId"));
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(records(store, str(farm, "id"), type), r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
            JsonObject info = e.getAsJsonObject();
            JsonArray imgs = new JsonArray();
            for (JsonElement img : info.getAsJsonArray("imgs")) {
                JsonObject row = new JsonObject();
                row.add("uri", img);
                imgs.add(row);
            }
            JsonObject row = new JsonObject();
            row.add("id", id(str(info, "id")));
            row.addProperty("status", status(info));
            row.addProperty("recordTime", str(info, "recordTime"));
            row.addProperty("commentNum", store.where("plotComments", c -> str(info, "id").equals(str(c, "infoId"))).size());
            row.add("infoImgs", imgs);
            if (type == 1) {
                row.add("plotsInfoValue", info.getAsJsonArray("values").get(0));
            } else {
                row.add("infoValue", info.getAsJsonArray("values"));
            }
            data.add(row);
        }
        return data;
    }

    /** Records an uploaded image and returns its path on the image host. */
    private static String upload(Store store, String farmId, String infoId, byte[] file) {
        JsonObject upload = new JsonObject();
        upload.addProperty("farmId", farmId);
        upload.addProperty("infoId", infoId);
        upload.addProperty("size", file.length);
        store.add("farmUploads", upload);
        String uri = (infoId == null ? "plots/" + farmId : "plots/info/" + infoId) + "/u" + str(upload, "id") + ".jpg";
        upload.addProperty("uri", uri);
        return uri;
    }

    private static JsonArray articles(Store store, String category) {
        List<JsonObject> rows = store.where("guideArticles", a -> category.equals(str(a, "category")));
        newestFirst(rows, "times");
        JsonArray list = new JsonArray();
        for (JsonObject article : rows.subList(0, Math.min(5, rows.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("title", str(article, "title"));
            row.addProperty("source", str(article, "source"));
            row.addProperty("defaultImg", str(article, "defaultImg"));
            row.add("id", id(str(article, "id")));
            list.add(row);
        }
        return list;
    }

    /** The question of the request's id, for its asker or its expert only. */
    private static JsonObject question(Store store, StubServer.Request r) {
        String me = str(r.account(), "id");
        JsonObject question = store.need("questions", r.param("id"));
        if (!me.equals(str(question, "accountId")) && !me.equals(str(question, "expertId"))) {
            throw new StubServer.Refused("403", "无权查看该问题");
        }
        return question;
    }

    private static JsonArray questionList(List<JsonObject> rows, StubServer.Request r) {
        newestFirst(rows, "addedTime");
        JsonArray data = new JsonArray();
        for (JsonElement e : Store.page(rows, r.intParam("pageNum", 1), r.intParam("perpage", 10))) {
            JsonObject row = new JsonObject();
            row.add("id", id(str(e.getAsJsonObject(), "id")));
            row.addProperty("title", str(e.getAsJsonObject(), "title"));
            row.addProperty("addedTime", str(e.getAsJsonObject(), "addedTime"));
            data.add(row);
        }
        return data;
    }

    private static int status(JsonObject record) {
        return (int) num(record, "status");
    }

    private static boolean in(int value, int... set) {
        for (int one : set) {
            if (one == value) {
                return true;
            }
        }
        return false;
    }

    /** A numeric id as a JSON number (the beans' int ids), any other as a string. */
    private static JsonPrimitive id(String id) {
        return id != null && id.matches("\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(id)) : new JsonPrimitive(String.valueOf(id));
    }

    private static void newestFirst(List<JsonObject> rows, String field) {
        Collections.sort(rows, (a, b) -> String.valueOf(str(b, field)).compareTo(String.valueOf(str(a, field))));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** utils/UrlSigner's signature: the MD5 of the text as 32 lowercase hex digits. */
    private static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
