// Stand-in for the app's backend, which cannot be had here: cars, for now the broadcast stolen-vehicle cases ("cases" collection).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A case is a record of "cases": id, user_id (who posted it), car_image, reg_number, make, model,
 * engine_number, chasis_number, created_at ("yyyy-MM-dd HH:mm:ss").
 */
public class CarRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/case/all-user-broadcasted-cases", CarRoutes::broadcastedCases);
    }

    /**
     * No body field: every case. Each of chasis_number, regno (the case's reg_number) and
     * engine_number that is sent must match exactly, ignoring case and spaces; created_at matches
     * when the stored timestamp starts with it (a date like 2023-05-14 gives that day's cases).
     * An empty value matches nothing. 200 {"success":true,"message":[cases]}, or
     * {"success":false,"message":"..."} when none match.
     */
    static Response broadcastedCases(Request req) {
        Store store = req.store();
        JsonArray found = new JsonArray();
        for (JsonObject c : store.all("cases")) {
            if (matches(req, "chasis_number", c, "chasis_number")
                    && matches(req, "regno", c, "reg_number")
                    && matches(req, "engine_number", c, "engine_number")
                    && matchesDate(req, c)) {
                found.add(caseView(store, c));
            }
        }
        if (found.size() == 0) {
            return BackendServer.ok(BackendServer.obj("success", false,
                    "message", "No stolen vehicle cases match your search"));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", found));
    }

    private static boolean matches(Request req, String param, JsonObject c, String field) {
        if (!req.has(param)) {
            return true;
        }
        String wanted = plain(req.param(param));
        return !wanted.isEmpty() && plain(Store.str(c, field)).equals(wanted);
    }

    private static boolean matchesDate(Request req, JsonObject c) {
        if (!req.has("created_at")) {
            return true;
        }
        String wanted = req.param("created_at").trim();
        return !wanted.isEmpty() && Store.str(c, "created_at").startsWith(wanted);
    }

    private static String plain(String s) {
        return s.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
    }

    /** A case as the app reads it; "name" is the full name of the user who posted it. */
    static JsonObject caseView(Store store, JsonObject c) {
        JsonObject poster = store.byId("users", Store.str(c, "user_id"));
        return BackendServer.obj(
                "id", Store.str(c, "id"),
                "car_image", Store.str(c, "car_image"),
                "reg_number", Store.str(c, "reg_number"),
                "make", Store.str(c, "make"),
                "model", Store.str(c, "model"),
                "engine_number", Store.str(c, "engine_number"),
                "chasis_number", Store.str(c, "chasis_number"),
                "created_at", Store.str(c, "created_at"),
                "name", poster == null ? "" : Store.str(poster, "fullname"));
    }
}
