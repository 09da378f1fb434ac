// Stand-in for the app's backend, which cannot be had here: the service checklist (parts, service intervals, mileage readings) and service bookings at garages and dealers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A service part is a record of "service_parts": id, part_name, icon (the file name its icon is
 * served under, at .../ServiceIcon/icon), color (of that plain icon), interval (km between two
 * services).
 * A service record is a record of "service_records": id, car_id, reg_code, new_mileage (the car's
 * mileage at that service or reading), created_at; the latest one is the car's last service.
 * A booking is a record of "service_bookings": id, user_id, dealer_id (a garage or dealer),
 * vrn_vin (the car's reg_number), status, amount, part_services, labour, vat, discount (null until
 * the station fills them in), date_requested.
 */
public class ServiceRoutes {

    static final String[] BOOKING_FIELDS = {"id", "date_requested", "vrn_vin", "status", "amount",
            "dealer_id", "part_services", "labour", "discount", "vat"};

    public static void register(BackendServer server) {
        server.route("POST", "/api/get-service-records", ServiceRoutes::serviceRecords);
        server.route("POST", "/api/current-mileage", ServiceRoutes::currentMileage);
        server.route("POST", "/api/search/servicesdivrecord", ServiceRoutes::book);
        server.route("POST", "/api/search/userserviceslist", ServiceRoutes::userBookings);
        server.route("POST", "/api/search/motorists/records", ServiceRoutes::pendingCount);
        server.prefixRoute("GET", "/ServiceIcon/", ServiceRoutes::icon);
    }

    /**
     * The checklist of the car reg_code: {"success":true, "last_service":[{"new_mileage"}] (its
     * readings, oldest first; one null reading when it has none), "next_service":[{"part_name",
     * "next_service_mileage"}] (the first multiple of the part's interval past the car's current
     * mileage), "msg":[{"part_name","icon"}]}; 404 for an unknown car.
     */
    static Response serviceRecords(Request req) {
        Store store = req.store();
        JsonObject car = store.find("cars", "reg_code", req.param("reg_code", ""));
        if (car == null) {
            return BackendServer.fail(404, "Car not found");
        }
        JsonArray last = new JsonArray();
        for (JsonObject record : store.where("service_records", "reg_code", Store.str(car, "reg_code"))) {
            last.add(BackendServer.obj("new_mileage", Store.str(record, "new_mileage")));
        }
        if (last.size() == 0) {
            last.add(BackendServer.obj("new_mileage", null));
        }
        long mileage = number(Store.str(car, "current_mileage"));
        JsonArray next = new JsonArray();
        JsonArray parts = new JsonArray();
        for (JsonObject part : store.all("service_parts")) {
            long interval = Math.max(1, number(Store.str(part, "interval")));
            next.add(BackendServer.obj("part_name", Store.str(part, "part_name"),
                    "next_service_mileage", String.valueOf((mileage / interval + 1) * interval)));
            parts.add(BackendServer.obj("part_name", Store.str(part, "part_name"), "icon", Store.str(part, "icon")));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "last_service", last,
                "next_service", next, "msg", parts));
    }

    /**
     * Saves the reading new_mileage (digits) of the car id as its current mileage and its latest
     * record: {"success":true,"message":{"msg"}}. A reading below the last record's is refused with
     * 200 {"success":false,"message":{"msg"}}; 404 for an unknown car, 422 for a reading that is
     * not a number.
     */
    static Response currentMileage(Request req) {
        Store store = req.store();
        JsonObject car = store.byId("cars", req.param("id", ""));
        if (car == null) {
            return BackendServer.fail(404, "Car not found");
        }
        String reading = req.param("new_mileage", "").trim();
        if (!reading.matches("[0-9]{1,9}")) {
            return BackendServer.fail(422, "Enter the mileage in digits");
        }
        List<JsonObject> records = store.where("service_records", "reg_code", Store.str(car, "reg_code"));
        if (!records.isEmpty()
                && Long.parseLong(reading) < number(Store.str(records.get(records.size() - 1), "new_mileage"))) {
            return BackendServer.ok(BackendServer.obj("success", false, "message",
                    BackendServer.obj("msg", "Current mileage cannot be less than last service mileage")));
        }
        car.addProperty("current_mileage", reading);
        store.add("service_records", BackendServer.obj("car_id", Store.str(car, "id"),
                "reg_code", Store.str(car, "reg_code"), "new_mileage", reading, "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message",
                BackendServer.obj("msg", "Mileage of " + Store.str(car, "reg_number") + " saved: " + reading + " km")));
    }

    /**
     * Books a service of the user_id's car reg_number at the garage or dealer dealer_id:
     * {"success":true,"message":"<text>"}; 404 {"success":false,"message"} when the user, their
     * car or the station is not found.
     */
    static Response book(Request req) {
        Store store = req.store();
        String userId = req.param("user_id", "");
        JsonObject car = store.find("cars", "reg_number", req.param("reg_number", ""));
        JsonObject station = store.byId("users", req.param("dealer_id", ""));
        if (store.byId("users", userId) == null || car == null || !Store.str(car, "user_id").equals(userId)) {
            return BackendServer.fail(404, "Car not found among your registered cars");
        }
        if (station == null || !Store.str(station, "role").matches("[12]")) {
            return BackendServer.fail(404, "Service station not found");
        }
        store.add("service_bookings", BackendServer.obj("user_id", userId, "dealer_id", Store.str(station, "id"),
                "vrn_vin", Store.str(car, "reg_number"), "status", "Pending", "amount", "0",
                "part_services", null, "labour", null, "vat", null, "discount", null,
                "date_requested", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true,
                "message", "Service request sent to " + Store.str(station, "business_name")));
    }

    /**
     * The user_id's bookings, oldest first, each with its station's business_name as rep_name and
     * phone: {"success":true,"message":[booking]}.
     */
    static Response userBookings(Request req) {
        Store store = req.store();
        JsonArray list = new JsonArray();
        for (JsonObject booking : store.where("service_bookings", "user_id", req.param("user_id", ""))) {
            JsonObject view = new JsonObject();
            for (String field : BOOKING_FIELDS) {
                view.add(field, booking.has(field) ? booking.get(field) : JsonNull.INSTANCE);
            }
            JsonObject station = store.byId("users", Store.str(booking, "dealer_id"));
            view.addProperty("rep_name", Store.str(station, "business_name"));
            view.addProperty("phone", Store.str(station, "phone"));
            list.add(view);
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", list));
    }

    /** The motorist home's badge: {"success":true,"count":n}, n = the user_id's pending bookings. */
    static Response pendingCount(Request req) {
        int count = 0;
        for (JsonObject booking : req.store().where("service_bookings", "user_id", req.param("user_id", ""))) {
            if (Store.str(booking, "status").equals("Pending")) {
                count++;
            }
        }
        return BackendServer.ok(BackendServer.obj("success", true, "count", count));
    }

    /** A part's icon: a plain 48x48 PNG in the part's color; 404 for a name no part uses. */
    static Response icon(Request req) throws Exception {
        JsonObject part = req.store().find("service_parts", "icon", req.tail());
        if (part == null) {
            return BackendServer.fail(404, "No icon " + req.tail());
        }
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(Store.str(part, "color")));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Response.bytes(200, png.toByteArray(), "image/png");
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
