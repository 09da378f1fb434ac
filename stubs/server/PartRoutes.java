// Stand-in for the app's backend, which cannot be had here: the spare parts catalogue ("parts"), the dealers' prices ("part_prices") and franchises ("franchises"), and price requests, which become orders.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A part is a record of "parts": id, part_name, part_number, make (the car make it fits; "" fits
 * every make), model, function, part_image and location_image (image names, answered as addresses
 * on this server). A price is a record of "part_prices": dealer_id, part_number, price. A franchise
 * is a record of "franchises": franchise (its name), dealer_id (one outlet), makes (comma-separated
 * car makes it supplies). A price request is stored in "orders" with status "0".
 */
public class PartRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/search/part/name", req -> searchParts(req, "part_name"));
        server.route("POST", "/api/search/part/number", req -> searchParts(req, "part_number"));
        server.route("POST", "/api/car-part", PartRoutes::carPart);
        server.route("POST", "/api/search/franchise", PartRoutes::franchises);
        server.route("POST", "/api/unit-price", PartRoutes::unitPrice);
        server.route("POST", "/api/request-price", PartRoutes::requestPrice);
    }

    /**
     * The parts whose field (part_name or part_number) contains the sent text, ignoring case, that
     * fit the make of the car reg_number (every part when the car is not known):
     * {"success":true,"message":[{"id","part_name","part_number","model"}]}; none: success false.
     */
    static Response searchParts(Request req, String field) {
        String wanted = lower(req.param(field, "").trim());
        JsonObject car = req.store().find("cars", "reg_number", req.param("reg_number", ""));
        JsonArray found = new JsonArray();
        for (JsonObject part : req.store().all("parts")) {
            if (!wanted.isEmpty() && lower(Store.str(part, field)).contains(wanted) && fits(part, car)) {
                found.add(BackendServer.obj("id", Store.str(part, "id"), "part_name", Store.str(part, "part_name"),
                        "part_number", Store.str(part, "part_number"), "model", Store.str(part, "model")));
            }
        }
        if (found.size() == 0) {
            return BackendServer.ok(failure("No part matches " + req.param(field, "")));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", found));
    }

    private static boolean fits(JsonObject part, JsonObject car) {
        String make = Store.str(part, "make");
        return car == null || make.isEmpty() || make.equalsIgnoreCase(Store.str(car, "make"));
    }

    /**
     * What the part named part_name does, and its pictures:
     * {"success":true,"message":{"part":{"function","part_image","location_image"}}}; unknown part: 404.
     */
    static Response carPart(Request req) {
        JsonObject part = partNamed(req.store(), req.param("part_name", ""));
        if (part == null) {
            return Response.json(404, failure("No details are available for this part yet"));
        }
        JsonObject details = BackendServer.obj("function", Store.str(part, "function"),
                "part_image", imageUrl(req, Store.str(part, "part_image")),
                "location_image", imageUrl(req, Store.str(part, "location_image")));
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj("part", details)));
    }

    private static JsonObject partNamed(Store store, String name) {
        for (JsonObject part : store.all("parts")) {
            if (Store.str(part, "part_name").equalsIgnoreCase(name.trim())) {
                return part;
            }
        }
        return null;
    }

    private static String imageUrl(Request req, String name) {
        return name.isEmpty() ? "" : "http://" + req.header("Host") + "/PartImages/" + name;
    }

    /**
     * The franchises that supply the make of the car reg_number and have an outlet (a dealer)
     * within ShopRoutes.NEAR_KM of lat/lng: {"success":true,"message":[{"franchise","total"}]},
     * total = how many of its outlets are near. Unknown car, bad position or none near: 4xx.
     */
    static Response franchises(Request req) {
        Store store = req.store();
        JsonObject car = store.find("cars", "reg_number", req.param("reg_number", ""));
        if (car == null) {
            return Response.json(404, failure("Register this car first to search for franchises"));
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(req.param("lat", ""));
            lng = Double.parseDouble(req.param("lng", ""));
        } catch (NumberFormatException e) {
            return Response.json(422, failure("Your location is not known"));
        }
        Map<String, Integer> outlets = new LinkedHashMap<>();
        for (JsonObject f : store.all("franchises")) {
            JsonObject dealer = store.byId("users", Store.str(f, "dealer_id"));
            if (dealer != null && suppliesMake(f, Store.str(car, "make"))
                    && ShopRoutes.distanceKm(dealer, lat, lng) <= ShopRoutes.NEAR_KM) {
                outlets.merge(Store.str(f, "franchise"), 1, Integer::sum);
            }
        }
        if (outlets.isEmpty()) {
            return Response.json(404, failure("No franchise found near you"));
        }
        JsonArray found = new JsonArray();
        for (Map.Entry<String, Integer> e : outlets.entrySet()) {
            found.add(BackendServer.obj("franchise", e.getKey(), "total", String.valueOf(e.getValue())));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", found));
    }

    private static boolean suppliesMake(JsonObject franchise, String make) {
        for (String m : Store.str(franchise, "makes").split(",")) {
            if (m.trim().equalsIgnoreCase(make)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dealer's prices for the part (by part_number, or by part_name when the number is "N/A"
     * or empty): {"success":true,"message":[{"part_number","price"}]}; none: 404.
     */
    static Response unitPrice(Request req) {
        Store store = req.store();
        String number = req.param("part_number", "");
        if (number.isEmpty() || number.equals("N/A")) {
            JsonObject part = partNamed(store, req.param("part_name", ""));
            number = part == null ? "" : Store.str(part, "part_number");
        }
        JsonArray prices = new JsonArray();
        for (JsonObject p : store.where("part_prices", "dealer_id", req.param("dealer_id", ""))) {
            if (!number.isEmpty() && Store.str(p, "part_number").equalsIgnoreCase(number)) {
                prices.add(BackendServer.obj("part_number", Store.str(p, "part_number"), "price", Store.str(p, "price")));
            }
        }
        if (prices.size() == 0) {
            return Response.json(404, failure("This dealer has not priced this part"));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", prices));
    }

    /**
     * A motorist's price request to a dealer (form or multipart, with the part photo in
     * order_image), stored in "orders" with status "0" and a new order_number; car details the
     * request lacks come from the car car_reg, whose reg_code must match the one sent.
     * {"success":true,"message":{"OrderNO","msg"}}; otherwise 4xx {"success":false,"message":{"msg"}}.
     */
    static Response requestPrice(Request req) {
        Store store = req.store();
        JsonObject dealer = store.byId("users", req.param("dealer_id", ""));
        if (dealer == null || !Store.str(dealer, "role").equals("2")) {
            return Response.json(404, failure("Dealer not found"));
        }
        if (store.byId("users", req.param("user_id", "")) == null) {
            return Response.json(401, failure("Log in to request a price"));
        }
        int quantity;
        try {
            quantity = Integer.parseInt(req.param("quantity", "").trim());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity <= 0) {
            return Response.json(422, failure("Quantity must be a whole number above zero"));
        }
        JsonObject car = store.find("cars", "reg_number", req.param("car_reg", ""));
        if (car == null || !Store.str(car, "reg_code").equalsIgnoreCase(req.param("reg_code", "").trim())) {
            return Response.json(422, failure("The registration code does not match this car"));
        }
        String id = store.nextId("orders");
        String orderNumber = String.format(Locale.ROOT, "MCF%04d", Integer.parseInt(id));
        String image = req.fileName("order_image");
        store.add("orders", BackendServer.obj(
                "id", id,
                "order_number", orderNumber,
                "user_id", req.param("user_id"),
                "dealer_id", Store.str(dealer, "id"),
                "status", "0",
                "quantity", String.valueOf(quantity),
                "part_name", given(req, "part_name", "As per image"),
                "part_number", given(req, "part_number", "N/A"),
                "part_condition", condition(req.param("part_condition", "")),
                "chasis_frame", given(req, "chasis_frame", Store.str(car, "chasis_number")),
                "make", given(req, "car_make", Store.str(car, "make")),
                "model", given(req, "car_model", Store.str(car, "model")),
                "yom", Store.str(car, "yom"),
                "reg_number", Store.str(car, "reg_number"),
                "reg_code", Store.str(car, "reg_code"),
                "mileage", "",
                "price", null,
                "additional_services", given(req, "additional_services", "N/A"),
                "additional_cost", "0",
                "order_image", image == null ? "" : image,
                "installation", "0",
                "part_installation_status", "0",
                "receipt_submission_status", "0",
                "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true,
                "message", BackendServer.obj("OrderNO", orderNumber, "msg", "Your price request has been sent to "
                        + Store.str(dealer, "business_name"))));
    }

    /** The sent value, or the fallback when it is missing, empty or "N/A". */
    private static String given(Request req, String field, String fallback) {
        String v = req.param(field, "").trim();
        return v.isEmpty() || v.equals("N/A") ? fallback : v;
    }

    /** The seeded orders' words: "new" or "used" (the screens send New/Used or new/old). */
    private static String condition(String sent) {
        String c = lower(sent.trim());
        return c.equals("old") ? "used" : c;
    }

    private static JsonObject failure(String msg) {
        return BackendServer.obj("success", false, "message", BackendServer.obj("msg", msg));
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
