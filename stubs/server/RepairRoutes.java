// Stand-in for the app's backend, which cannot be had here: symptom diagnosis, individual mechanics (search, services, car makes), shop ratings and damage reports.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * Collections: "symptom_parts" (category, symptom, when, where, part_name; an empty when or where
 * matches any pick), "part_causes" (part_name, causes [text]), "mechanic_specialities" (id,
 * speciality), "mechanic_services" (id, user_id, name), "mechanic_makes" (id, user_id, make),
 * "ratings" (id, user_id of the shop rated, ratings, created_at) and "damage_reports" (id, user_id,
 * mechanic_id, reg_number, desc, image_1..image_4 and audio as stored upload names, created_at).
 * A mechanic is a user of role "6" with lat, lng, specialisation_id, profile_image, permit_image
 * and tokens.
 */
public class RepairRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/get-part-name", RepairRoutes::partName);
        server.route("GET", "/api/mechanic/speciality", RepairRoutes::specialities);
        server.route("POST", "/api/search/mechanics", RepairRoutes::searchMechanics);
        server.route("POST", "/api/user/services", req -> mechanicList(req, "mechanic_services", "name"));
        server.route("POST", "/api/user/makes", req -> mechanicList(req, "mechanic_makes", "make"));
        server.route("POST", "/api/fetch/rating", RepairRoutes::fetchRating);
        server.route("POST", "/api/update/rating", RepairRoutes::updateRating);
        server.route("POST", "/api/mechanic/save/damage", RepairRoutes::saveDamage);
    }

    /**
     * With part_name: that part's causes, {"success":true,"msg":[{"cause"}]}. Otherwise symptom,
     * when, where and category: the parts that may cause it, {"success":true,"msg":[{"part_name"}]}.
     * Nothing found: 404 {"success":false,"message":{"msg":...}}.
     */
    static Response partName(Request req) {
        Store store = req.store();
        JsonArray found = new JsonArray();
        if (req.has("part_name")) {
            JsonObject part = store.find("part_causes", "part_name", req.param("part_name"));
            if (part != null) {
                for (JsonElement cause : part.getAsJsonArray("causes")) {
                    found.add(BackendServer.obj("cause", cause.getAsString()));
                }
            }
            return found.size() == 0 ? failMsg(404, "No causes are known for this part")
                    : BackendServer.ok(BackendServer.obj("success", true, "msg", found));
        }
        Set<String> parts = new LinkedHashSet<>();
        for (JsonObject s : store.where("symptom_parts", "category", req.param("category", ""))) {
            if (Store.str(s, "symptom").equals(req.param("symptom"))
                    && anyOrEqual(s, "when", req.param("when")) && anyOrEqual(s, "where", req.param("where"))) {
                parts.add(Store.str(s, "part_name"));
            }
        }
        for (String part : parts) {
            found.add(BackendServer.obj("part_name", part));
        }
        return found.size() == 0 ? failMsg(404, "Sorry, no part matches this symptom")
                : BackendServer.ok(BackendServer.obj("success", true, "msg", found));
    }

    private static boolean anyOrEqual(JsonObject record, String field, String value) {
        return Store.str(record, field).isEmpty() || Store.str(record, field).equals(value);
    }

    /** {"success":false,"message":{"msg":msg}} with this status, as the repair screens read failures. */
    private static Response failMsg(int status, String msg) {
        return Response.json(status, BackendServer.obj("success", false, "message", BackendServer.obj("msg", msg)));
    }

    private static double coordinate(Request req, String name) {
        try {
            return Double.parseDouble(req.param(name, ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** {"success":true,"message":{"msg":[{"id","speciality"}]}}. */
    static Response specialities(Request req) {
        JsonArray list = new JsonArray();
        for (JsonObject s : req.store().all("mechanic_specialities")) {
            list.add(s);
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj("msg", list)));
    }

    /**
     * The mechanics within ShopRoutes.NEAR_KM of lat/lng, nearest first; when car_reg names a known
     * car, only those who work on its make (or list no makes). {"success":true,"message":[{id,
     * fullname, phone, email, profile_image, permit_image (full URLs), specialisation_id,
     * service:[{name}]}]}; none: 404 {"success":false,"message":{"msg"}}.
     */
    static Response searchMechanics(Request req) {
        Store store = req.store();
        double lat = coordinate(req, "lat"), lng = coordinate(req, "lng");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return failMsg(422, "Your location is not known");
        }
        JsonObject car = store.find("cars", "reg_number", req.param("car_reg", ""));
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject user : store.where("users", "role", "6")) {
            if (!Store.str(user, "lat").isEmpty() && ShopRoutes.distanceKm(user, lat, lng) <= ShopRoutes.NEAR_KM
                    && (car == null || worksOn(store, user, Store.str(car, "make")))) {
                near.add(user);
            }
        }
        if (near.isEmpty()) {
            return failMsg(404, "Dear motorist, no mechanic was found near you");
        }
        near.sort(Comparator.comparingDouble(u -> ShopRoutes.distanceKm(u, lat, lng)));
        JsonArray list = new JsonArray();
        for (JsonObject user : near) {
            JsonArray services = new JsonArray();
            for (JsonObject s : store.where("mechanic_services", "user_id", Store.str(user, "id"))) {
                services.add(BackendServer.obj("name", Store.str(s, "name")));
            }
            list.add(BackendServer.obj("id", Store.str(user, "id"), "fullname", Store.str(user, "fullname"),
                    "phone", Store.str(user, "phone"), "email", Store.str(user, "email"),
                    "profile_image", imageUrl(req, Store.str(user, "profile_image")),
                    "permit_image", imageUrl(req, Store.str(user, "permit_image")),
                    "specialisation_id", Store.str(user, "specialisation_id"), "service", services));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", list));
    }

    private static boolean worksOn(Store store, JsonObject mechanic, String make) {
        List<JsonObject> makes = store.where("mechanic_makes", "user_id", Store.str(mechanic, "id"));
        for (JsonObject m : makes) {
            if (Store.str(m, "make").equalsIgnoreCase(make)) {
                return true;
            }
        }
        return makes.isEmpty();
    }

    /** A stored image name as a URL on this server (which serves uploads by name). */
    private static String imageUrl(Request req, String name) {
        return name.isEmpty() || name.startsWith("http") ? name : "http://" + req.header("Host") + "/MechanicImages/" + name;
    }

    /** The services or makes (field) of the mechanic user_id: {"success":true,"message":[{"id", field}]}. */
    static Response mechanicList(Request req, String collection, String field) {
        String userId = req.param("user_id", "");
        if (req.store().byId("users", userId) == null) {
            return BackendServer.fail(404, "Mechanic not found");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : req.store().where(collection, "user_id", userId)) {
            list.add(BackendServer.obj("id", Store.str(o, "id"), field, Store.str(o, field)));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", list));
    }

    /** The average rating of the shop user_id: {"success":true,"message":{"ratings":"4.5"}} ("0" when unrated). */
    static Response fetchRating(Request req) {
        String userId = req.param("user_id", "");
        if (req.store().byId("users", userId) == null) {
            return BackendServer.fail(404, "User not found");
        }
        List<JsonObject> ratings = req.store().where("ratings", "user_id", userId);
        double sum = 0;
        for (JsonObject r : ratings) {
            sum += Double.parseDouble(Store.str(r, "ratings"));
        }
        String average = ratings.isEmpty() ? "0" : String.valueOf(Math.round(sum / ratings.size() * 10) / 10.0);
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj("ratings", average)));
    }

    /** Adds one rating (ratings, 0 to 5) of the shop user_id: {"success":true,"message":"Rating Updated"}. */
    static Response updateRating(Request req) {
        String userId = req.param("user_id", "");
        if (req.store().byId("users", userId) == null) {
            return BackendServer.fail(404, "User not found");
        }
        double rating;
        try {
            rating = Double.parseDouble(req.param("ratings", ""));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        if (rating < 0 || rating > 5) {
            return BackendServer.fail(422, "A rating is a number from 0 to 5");
        }
        req.store().add("ratings", BackendServer.obj("user_id", userId, "ratings", String.valueOf(rating),
                "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Rating Updated"));
    }

    /**
     * Multipart: user_id, reg_number, desc, mechanic_id, and the files image_1..image_4 and audio
     * when sent. Stores the report: {"success":true,"message":{report}}; 422 without a description,
     * 404 for an unknown user or mechanic.
     */
    static Response saveDamage(Request req) {
        Store store = req.store();
        if (req.param("desc", "").trim().isEmpty()) {
            return BackendServer.fail(422, "Please enter a description");
        }
        if (store.byId("users", req.param("user_id", "")) == null || store.byId("users", req.param("mechanic_id", "")) == null) {
            return BackendServer.fail(404, "User or mechanic not found");
        }
        JsonObject report = BackendServer.obj("user_id", req.param("user_id"), "mechanic_id", req.param("mechanic_id"),
                "reg_number", req.param("reg_number", ""), "desc", req.param("desc").trim());
        for (String file : new String[]{"image_1", "image_2", "image_3", "image_4", "audio"}) {
            report.addProperty(file, req.fileName(file) == null ? "" : req.fileName(file));
        }
        report.addProperty("created_at", Store.now());
        return BackendServer.ok(BackendServer.obj("success", true, "message", store.add("damage_reports", report)));
    }
}
