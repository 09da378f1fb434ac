// Stand-in for the app's backend, which cannot be had here: cars ("cars"), their subscriptions, photos, insurance and sales, and the broadcast stolen-vehicle cases ("cases").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A car is a record of "cars": id, user_id (its owner), reg_code, reg_number, make, model, yom,
 * rating, reg_date, chasis_number, type, body, fuel, color, gross_weight, current_mileage,
 * new_mileage, engine_number, car_image.
 * A case is a record of "cases": id, user_id (who posted it), car_image, reg_number, make, model,
 * engine_number, chasis_number, created_at ("yyyy-MM-dd HH:mm:ss").
 * Insurance seed data: "insurance_companies" (id, name, ...), "insurance_brokers" (id, type "Agent"
 * or "Broker", name, ...), "insurance_policies" (id, car_reg, company_id, policy_no, policy_type,
 * date_of_issue, expiry_date, duration in days, sticker_image). A motorist's request to an agent or
 * broker is kept in "broker_requests"; a car put on sale in "sales" (id, user_id, car_id, price,
 * images: the four stored photo names joined by ":", created_at).
 */
public class CarRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/case/all-user-broadcasted-cases", CarRoutes::broadcastedCases);
        server.route("POST", "/api/my-cars", CarRoutes::myCars);
        server.route("POST", "/api/car-details", CarRoutes::carDetails);
        server.route("POST", "/api/payments/subscription", CarRoutes::subscription);
        server.route("GET", "/api/get/insurance/list", CarRoutes::insuranceCompanies);
        server.route("POST", "/api/get/brokers", CarRoutes::brokers);
        server.route("POST", "/api/get/one/policy", CarRoutes::currentPolicy);
        server.route("POST", "/api/contact/broker", CarRoutes::contactBroker);
        server.route("POST", "/api/update/photo", CarRoutes::updatePhoto);
        server.route("POST", "/api/cars/sell", CarRoutes::sellCar);
        server.route("GET", "/api/cars/onsale", CarRoutes::carsOnSale);
    }

    /** Every insurance company: {"success":true,"message":[{"id","name"}]}. */
    static Response insuranceCompanies(Request req) {
        return namedList(req.store().all("insurance_companies"), "No insurance company found");
    }

    /** The agents (type=Agent) or brokers (type=Broker): {"success":true,"message":[{"id","name"}]}. */
    static Response brokers(Request req) {
        return namedList(req.store().where("insurance_brokers", "type", req.param("type", "")),
                "No insurance " + req.param("type", "broker").toLowerCase(Locale.ROOT) + " found");
    }

    private static Response namedList(List<JsonObject> records, String none) {
        JsonArray out = new JsonArray();
        for (JsonObject r : records) {
            out.add(BackendServer.obj("id", Store.str(r, "id"), "name", Store.str(r, "name")));
        }
        if (out.size() == 0) {
            return BackendServer.ok(BackendServer.obj("success", false, "message", none));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", out));
    }

    /**
     * The latest policy issued for the car car_reg (its registration number), with its insurer's
     * name: {"success":true,"message":{"expiry_date", "policy_type", "company_name", "policy_no",
     * "date_of_issue", "sticker_image", "duration"}}; 404 when the car has none.
     */
    static Response currentPolicy(Request req) {
        JsonObject latest = null;
        for (JsonObject p : req.store().where("insurance_policies", "car_reg", req.param("car_reg", ""))) {
            if (latest == null || Store.str(p, "date_of_issue").compareTo(Store.str(latest, "date_of_issue")) > 0) {
                latest = p;
            }
        }
        if (latest == null) {
            return BackendServer.fail(404, "No active insurance policy for this vehicle");
        }
        JsonObject company = req.store().byId("insurance_companies", Store.str(latest, "company_id"));
        JsonObject policy = BackendServer.obj("company_name", company == null ? "" : Store.str(company, "name"));
        for (String field : new String[]{"policy_no", "policy_type", "date_of_issue", "expiry_date", "duration", "sticker_image"}) {
            policy.add(field, latest.get(field));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", policy));
    }

    /**
     * A motorist (user_id) asks an agent or broker (broker_id; type "1") for a policy_type of
     * policy_duration for the car car_id (its registration id); the request is kept for the broker.
     */
    static Response contactBroker(Request req) {
        Store store = req.store();
        JsonObject broker = store.byId("insurance_brokers", req.param("broker_id", ""));
        JsonObject car = store.byId("cars", req.param("car_id", ""));
        if (broker == null || car == null || store.byId("users", req.param("user_id", "")) == null) {
            return BackendServer.fail(404, broker == null ? "Agent or broker not found" : "Vehicle or user not found");
        }
        if (req.param("policy_type", "").isEmpty() || req.param("policy_duration", "").isEmpty()) {
            return BackendServer.fail(422, "Policy type and duration are required");
        }
        store.add("broker_requests", BackendServer.obj("user_id", req.param("user_id"),
                "car_id", req.param("car_id"), "type", req.param("type", ""), "broker_id", req.param("broker_id"),
                "policy_type", req.param("policy_type"), "policy_duration", req.param("policy_duration"),
                "status", "pending", "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Message sent successfully"));
    }

    /**
     * A new photo (file car_image) for the car car_id (its registration id); the car's car_image
     * becomes the stored name, served at /CarImages/<name>. Errors: {"success":false,"message":{"msg":{field:[text]}}}.
     */
    static Response updatePhoto(Request req) {
        JsonObject car = req.store().byId("cars", req.param("car_id", ""));
        String field = car == null ? "car_id" : req.fileName("car_image") == null ? "car_image" : null;
        if (field != null) {
            JsonArray texts = new JsonArray();
            texts.add(car == null ? "The selected car id is invalid." : "The car image field is required.");
            return Response.json(car == null ? 404 : 422, BackendServer.obj("success", false,
                    "message", BackendServer.obj("msg", BackendServer.obj(field, texts))));
        }
        car.addProperty("car_image", req.fileName("car_image"));
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Image Updated Successfully"));
    }

    /**
     * The owner (user_id) puts the car car_reg_id on sale at price with the photos image_1..image_4:
     * {"success":true,"msg":"Vehicle was posted successfully"}; errors {"success":false,"message":text}.
     */
    static Response sellCar(Request req) {
        Store store = req.store();
        JsonObject car = store.byId("cars", req.param("car_reg_id", ""));
        if (car == null || !Store.str(car, "user_id").equals(req.param("user_id", ""))) {
            return BackendServer.fail(404, "Vehicle not found among your cars");
        }
        if (!req.param("price", "").matches("\\d+(\\.\\d+)?")) {
            return BackendServer.fail(422, "Enter the price as a number");
        }
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            if (req.fileName("image_" + i) == null) {
                return BackendServer.fail(422, "Four photos of the vehicle are required");
            }
            images.append(i > 1 ? ":" : "").append(req.fileName("image_" + i));
        }
        if (store.find("sales", "car_id", Store.str(car, "id")) != null) {
            return BackendServer.fail(409, "This vehicle is already on sale");
        }
        store.add("sales", BackendServer.obj("user_id", req.param("user_id"), "car_id", Store.str(car, "id"),
                "price", req.param("price"), "images", images.toString(), "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "msg", "Vehicle was posted successfully"));
    }

    /** The cars on sale, newest first: {"success":true,"msg":[{"images","price","car_registration":{car}}]}; none: 404. */
    static Response carsOnSale(Request req) {
        Store store = req.store();
        JsonArray out = new JsonArray();
        List<JsonObject> sales = store.all("sales");
        for (int i = sales.size() - 1; i >= 0; i--) {
            JsonObject car = store.byId("cars", Store.str(sales.get(i), "car_id"));
            if (car != null) {
                out.add(BackendServer.obj("images", Store.str(sales.get(i), "images"),
                        "price", Store.str(sales.get(i), "price"), "car_registration", car));
            }
        }
        if (out.size() == 0) {
            // 404 with a JSON body: the screen shows its "No Vehicles for sale found" toast.
            return BackendServer.fail(404, "No vehicles on sale");
        }
        return BackendServer.ok(BackendServer.obj("success", true, "msg", out));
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
