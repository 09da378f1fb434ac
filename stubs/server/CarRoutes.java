// Stand-in for the app's backend, which cannot be had here: cars ("cars"), their subscriptions, and the broadcast stolen-vehicle cases ("cases").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A car is a record of "cars": id, user_id (its owner), reg_code, reg_number, make, model, yom,
 * rating, reg_date, chasis_number, type, body, fuel, color, gross_weight, current_mileage,
 * new_mileage, engine_number, car_image.
 * A case is a record of "cases": id, user_id (who posted it), car_image, reg_number, make, model,
 * engine_number, chasis_number, created_at ("yyyy-MM-dd HH:mm:ss").
 */
public class CarRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/case/all-user-broadcasted-cases", CarRoutes::broadcastedCases);
        server.route("POST", "/api/my-cars", CarRoutes::myCars);
        server.route("POST", "/api/car-details", CarRoutes::carDetails);
        server.route("POST", "/api/payments/subscription", CarRoutes::subscription);
    }

    /** The user's cars: {"success":true,"msg":[{"fullname", "car_registration":{car}}]}. */
    static Response myCars(Request req) {
        Store store = req.store();
        JsonArray cars = new JsonArray();
        for (JsonObject car : store.where("cars", "user_id", req.param("user_id", ""))) {
            cars.add(BackendServer.obj("fullname", ownerName(store, car), "car_registration", car));
        }
        if (cars.size() == 0) {
            return BackendServer.ok(BackendServer.obj("success", false, "message", "Car(s) not found"));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "msg", cars));
    }

    /**
     * One car, by reg_number, or the user's first car by user_id. msg holds the car's fields, its
     * owner's fullname and the car again under car_registration; name holds the fullname, as the
     * screens read one or the other.
     */
    static Response carDetails(Request req) {
        Store store = req.store();
        JsonObject car = req.has("reg_number")
                ? store.find("cars", "reg_number", req.param("reg_number"))
                : store.find("cars", "user_id", req.param("user_id", ""));
        if (car == null) {
            return BackendServer.ok(BackendServer.obj("success", false, "message", "Car not found"));
        }
        String fullname = ownerName(store, car);
        JsonObject msg = car.deepCopy();
        msg.addProperty("fullname", fullname);
        msg.add("car_registration", car.deepCopy());
        return BackendServer.ok(BackendServer.obj("success", true, "msg", msg,
                "name", BackendServer.obj("fullname", fullname)));
    }

    /**
     * A car's (car_id = its registration number) or an account's (user_id) subscription. Billing:
     * only a test's markCarSubscribed / markAccountSubscribed makes one; otherwise HTTP 402 with a
     * JSON body, which the screens show as "subscription used up".
     */
    static Response subscription(Request req) {
        boolean byCar = req.has("car_id");
        String key = byCar ? req.param("car_id") : req.param("user_id", "");
        if (req.store().find("subscriptions", byCar ? "reg_number" : "user_id", key) != null) {
            return BackendServer.ok(BackendServer.obj("success", true, "message", "Subscription active"));
        }
        return BackendServer.fail(402, "Subscription used up");
    }

    private static String ownerName(Store store, JsonObject car) {
        JsonObject owner = store.byId("users", Store.str(car, "user_id"));
        return owner == null ? "N/A" : Store.str(owner, "fullname");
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
