package com.example.nagoya.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Part of the stand-in API server: its state, named tables of JSON records with string "id"s, seeded from
 * data.json and changed by the requests.
 */
public class Store {

    private final JsonObject tables;
    private int nextId = 1000;

    Store(JsonObject tables) {
        this.tables = tables;
    }

    public JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    public JsonObject byId(String table, String id) {
        return first(table, r -> id != null && id.equals(str(r, "id")));
    }

    /** The record with this id, or a refusal. */
    public JsonObject need(String table, String id) {
        JsonObject record = byId(table, id);
        if (record == null) {
            throw new StubServer.Refused("404", "记录不存在");
        }
        return record;
    }

    public JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonElement e : table(table)) {
            if (test.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (test.test(e.getAsJsonObject())) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Adds the record under a new id and returns it. */
    public JsonObject add(String table, JsonObject record) {
        if (!record.has("id")) {
            record.addProperty("id", String.valueOf(nextId++));
        }
        table(table).add(record);
        return record;
    }

    public boolean remove(String table, Predicate<JsonObject> test) {
        JsonArray rows = table(table);
        boolean removed = false;
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (test.test(rows.get(i).getAsJsonObject())) {
                rows.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    public static String str(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static double num(JsonObject record, String field) {
        JsonElement e = record.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    /** Whether a coupon's last day (useEndTime, yyyy-MM-dd) has passed. */
    public static boolean expired(JsonObject coupon) {
        return str(coupon, "useEndTime").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    /** Page pageNum (from 1) of perpage records, as copies. */
    public static JsonArray page(List<JsonObject> rows, int pageNum, int perpage) {
        return array(slice(rows, pageNum, perpage));
    }

    /** Page pageNum (from 1) of perpage records, the records themselves. */
    public static List<JsonObject> slice(List<JsonObject> rows, int pageNum, int perpage) {
        int from = Math.min(rows.size(), Math.max(0, (pageNum - 1) * perpage));
        return rows.subList(from, Math.min(rows.size(), from + perpage));
    }

    /** The names from the province down to this region, joined as the app joins them. */
    public String regionPath(String regionId) {
        StringBuilder path = new StringBuilder();
        for (JsonObject region = byId("regions", regionId); region != null;
             region = byId("regions", str(region, "parentId"))) {
            path.insert(0, str(region, "name"));
        }
        return path.toString();
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }
}
