// Stand-in for the app's backend, which cannot be had here: parts orders ("orders") as their buyers and dealers list and count them, and the confirmation of a part's installation.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * An order is a record of "orders": id, order_number, user_id (the buyer), dealer_id, status,
 * quantity, part_name, part_number, part_condition, chasis_frame, make, model, yom, reg_number,
 * reg_code, mileage (the part's lifespan), price, additional_services, additional_cost,
 * order_image, installation, part_installation_status, receipt_submission_status, created_at.
 * Statuses: "0" price requested, "1" priced by the dealer, "2" pending with the dealer,
 * "3" accepted, "4" confirmed, "5" cancelled. A recorded installation sets
 * part_installation_status "1", garage_name and garage_number, and adds a record to
 * "part_mileages": order_id, car_id, reg_code, part_name, date, part_mileage, vehicle_mileage.
 */
public class OrderRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/order-history", OrderRoutes::orderHistory);
        server.route("POST", "/api/order-history/count", OrderRoutes::count);
        server.route("POST", "/api/confirm-purchase", OrderRoutes::confirmPurchase);
        server.route("POST", "/api/save-mileage", OrderRoutes::saveMileage);
    }

    /**
     * The orders of user_id in status: a dealer's (role "2") are those placed with it, anyone
     * else's those they placed. {"success":true,"order":[order with "dealer" and "buyer"]}, or
     * 404 {"success":false,"message":{"msg":"No orders found"}}. price and additional_cost are
     * always there (null until the dealer prices the order).
     */
    static Response orderHistory(Request req) {
        Store store = req.store();
        JsonArray found = new JsonArray();
        for (JsonObject order : ordersOf(store, req.param("user_id", ""), req.param("status", ""))) {
            JsonObject view = order.deepCopy();
            for (String priced : new String[]{"price", "additional_cost"}) {
                if (!view.has(priced)) {
                    view.add(priced, JsonNull.INSTANCE); // not priced yet: the screens show 0
                }
            }
            view.add("dealer", party(store, Store.str(order, "dealer_id")));
            view.add("buyer", party(store, Store.str(order, "user_id")));
            found.add(view);
        }
        if (found.size() == 0) {
            return failure(404, "No orders found");
        }
        return BackendServer.ok(BackendServer.obj("success", true, "order", found));
    }

    /** How many of user_id's orders are in each state, as integer strings. */
    static Response count(Request req) {
        Store store = req.store();
        String user = req.param("user_id", "");
        return BackendServer.ok(BackendServer.obj("success", true,
                "pending_count", String.valueOf(ordersOf(store, user, "0").size()),
                "requested_count", String.valueOf(ordersOf(store, user, "1").size()),
                "accepted_count", String.valueOf(ordersOf(store, user, "3").size()),
                "confirmed_count", String.valueOf(ordersOf(store, user, "4").size()),
                "cancelled_count", String.valueOf(ordersOf(store, user, "5").size())));
    }

    /**
     * Records that the part of user_id's confirmed order order_id is installed, by garage_name /
     * garage_number; reg_code must be the order's car's (any case). Once per order.
     */
    static Response confirmPurchase(Request req) {
        JsonObject order = req.store().byId("orders", req.param("order_id", ""));
        if (order == null || !Store.str(order, "user_id").equals(req.param("user_id", ""))
                || !Store.str(order, "status").equals("4")) {
            return failure(404, "Confirmed order not found");
        }
        if (!Store.str(order, "reg_code").equalsIgnoreCase(req.param("reg_code", ""))) {
            return failure(422, "The registration code is not the one of this order's car");
        }
        if (Store.str(order, "part_installation_status").equals("1")) {
            return failure(409, "This part's installation is already recorded");
        }
        order.addProperty("part_installation_status", "1");
        order.addProperty("garage_name", req.param("garage_name", ""));
        order.addProperty("garage_number", req.param("garage_number", ""));
        return BackendServer.ok(BackendServer.obj("success", true,
                "message", BackendServer.obj("msg", "Part installation confirmed", "order_id", Store.str(order, "id"))));
    }

    /** Keeps the part's and the car's mileage at installation, for the car of reg_code (any case). */
    static Response saveMileage(Request req) {
        Store store = req.store();
        JsonObject car = null;
        for (JsonObject c : store.all("cars")) {
            if (Store.str(c, "reg_code").equalsIgnoreCase(req.param("reg_code", ""))) {
                car = c;
            }
        }
        if (car == null) {
            return failure(404, "Car not found");
        }
        JsonObject record = store.add("part_mileages", BackendServer.obj(
                "order_id", req.param("order_id", ""),
                "car_id", Store.str(car, "id"),
                "reg_code", Store.str(car, "reg_code"),
                "part_name", req.param("part_name", ""),
                "date", req.param("date", ""),
                "part_mileage", req.param("mileage", ""),
                "vehicle_mileage", req.param("new_mileage", ""),
                "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message", record));
    }

    /** The orders in status placed with user (a dealer) or by user (anyone else). */
    static List<JsonObject> ordersOf(Store store, String user, String status) {
        JsonObject account = store.byId("users", user);
        String side = account != null && Store.str(account, "role").equals("2") ? "dealer_id" : "user_id";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : store.where("orders", side, user)) {
            if (Store.str(order, "status").equals(status)) {
                found.add(order);
            }
        }
        return found;
    }

    /** A dealer or buyer as the order screens read it. */
    private static JsonObject party(Store store, String id) {
        JsonObject user = store.byId("users", id);
        String business = Store.str(user, "business_name");
        return BackendServer.obj("fullname", Store.str(user, "fullname"),
                "business_name", business.isEmpty() ? Store.str(user, "fullname") : business,
                "phone", Store.str(user, "phone"));
    }

    private static Response failure(int status, String msg) {
        return Response.json(status, BackendServer.obj("success", false, "message", BackendServer.obj("msg", msg)));
    }
}
