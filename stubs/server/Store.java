// Stand-in for the app's backend, which cannot be had here: its in-memory data, seeded from data.json at every start; every route reads and writes it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The collections of data.json (top-level arrays of objects: "users", "cases", "orders", ...).
 * Ids are strings; add() gives a new record the next free number of its collection.
 */
public class Store {

    private final JsonObject root;
    private final Map<String, Integer> lastIds = new HashMap<>();

    private Store(JsonObject root) {
        this.root = root;
    }

    static Store load() {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("server/data.json is not on the class path");
            }
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named collection (created empty when data.json has none). Changes to it are kept. */
    public JsonArray list(String collection) {
        JsonElement e = root.get(collection);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            root.add(collection, e);
        }
        return e.getAsJsonArray();
    }

    /** The records of a collection, as objects. */
    public List<JsonObject> all(String collection) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(collection)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The records whose field, as a string, equals value. */
    public List<JsonObject> where(String collection, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(collection)) {
            if (o.has(field) && str(o, field).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The first record whose field equals value, or null. */
    public JsonObject find(String collection, String field, String value) {
        List<JsonObject> found = where(collection, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public JsonObject byId(String collection, String id) {
        return find(collection, "id", id);
    }

    /** The next free id of a collection: one more than the highest numeric id it has held. */
    public String nextId(String collection) {
        int last = lastIds.getOrDefault(collection, 0);
        for (JsonObject o : all(collection)) {
            try {
                last = Math.max(last, Integer.parseInt(str(o, "id")));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        lastIds.put(collection, last + 1);
        return String.valueOf(last + 1);
    }

    /** Appends a record, giving it an "id" first when it has none; returns it. */
    public JsonObject add(String collection, JsonObject record) {
        if (!record.has("id")) {
            JsonObject withId = new JsonObject();
            withId.addProperty("id", nextId(collection));
            for (Map.Entry<String, JsonElement> e : record.entrySet()) {
                withId.add(e.getKey(), e.getValue());
            }
            record = withId;
        }
        list(collection).add(record);
        return record;
    }

    /** Every image or video file name that a record of any collection holds (a field may hold several, "a:b"). */
    public Set<String> mediaNames() {
        Set<String> names = new LinkedHashSet<>();
        for (String collection : root.keySet()) {
            for (JsonObject record : root.get(collection).isJsonArray() ? all(collection) : List.<JsonObject>of()) {
                for (String field : record.keySet()) {
                    for (String name : str(record, field).split(":")) {
                        if (name.matches("(?i)\\w[\\w.-]*\\.(png|jpe?g|gif|webp|mp4)")) {
                            names.add(name);
                        }
                    }
                }
            }
        }
        return names;
    }

    /** Any other top-level value of data.json (or null). */
    public JsonElement get(String name) {
        return root.get(name);
    }

    /** A field as a string: "" when absent or null, the text of a primitive, JSON text otherwise. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The current time in the backend's timestamp format, "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
