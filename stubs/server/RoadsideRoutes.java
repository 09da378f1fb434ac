// Stand-in for the app's backend, which cannot be had here: police stations ("police_stations"), accident reports ("accidents"), and Google's Places web API answered from seeded places ("places").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A police station is a record of "police_stations": id, name, lat, lng.
 * An accident report is a record of "accidents": id, user_id, car_id, reg_number, station_id,
 * emergency, lat, lng, img_1..img_4 (stored upload names), created_at.
 * A place (Google's data) is a record of "places": place_id, name, kind (police, insurance, petrol,
 * towing or hospital), lat, lng, international_phone_number, rating.
 */
public class RoadsideRoutes {

    /** How far from the given point a police station is still "near", in kilometres. */
    static final double STATIONS_KM = 20;

    public static void register(BackendServer server) {
        server.route("POST", "/api/get/nearby/stations", RoadsideRoutes::nearbyStations);
        server.route("POST", "/api/get/cars/info", RoadsideRoutes::carsInfo);
        server.route("POST", "/api/report/accident", RoadsideRoutes::reportAccident);
        server.route("GET", "/maps/api/place/nearbysearch/json", RoadsideRoutes::placesNearby);
        server.route("GET", "/maps/api/place/details/json", RoadsideRoutes::placeDetails);
    }

    /**
     * The police stations within STATIONS_KM of lat/lng, nearest first:
     * {"success":true,"message":[{"id","name"}]}; an unknown location (422) or none near (404):
     * {"success":false,"message":{"msg":...}}.
     */
    static Response nearbyStations(Request req) {
        double[] at = point(req.param("lat"), req.param("lng"));
        if (at == null) {
            return failMsg(422, "Your location is not known");
        }
        JsonArray stations = new JsonArray();
        for (JsonObject s : nearest(req.store().all("police_stations"), at, STATIONS_KM)) {
            stations.add(BackendServer.obj("id", Store.str(s, "id"), "name", Store.str(s, "name")));
        }
        if (stations.size() == 0) {
            return failMsg(404, "No police station was found near you");
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", stations));
    }

    /** The user's cars: {"success":true,"message":[{"id","reg_number"}]}, or 404 when there are none. */
    static Response carsInfo(Request req) {
        JsonArray cars = new JsonArray();
        for (JsonObject car : req.store().where("cars", "user_id", req.param("user_id", ""))) {
            cars.add(BackendServer.obj("id", Store.str(car, "id"), "reg_number", Store.str(car, "reg_number")));
        }
        if (cars.size() == 0) {
            return BackendServer.fail(404, "Car not found");
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", cars));
    }

    /**
     * Stores an accident report of user_id's car car_id with its four photos img_1..img_4, the
     * place (lat, lng), the emergency contact and the chosen police station (station_id, optional).
     * 200 {"success":true,"message":"Accident reported","id":...}; 404 for a car that is not the
     * user's; 422 without the four photos or with an unknown station.
     */
    static Response reportAccident(Request req) {
        Store store = req.store();
        String userId = req.param("user_id", "");
        JsonObject car = store.byId("cars", req.param("car_id", ""));
        if (car == null || !Store.str(car, "user_id").equals(userId)) {
            return BackendServer.fail(404, "Car not found");
        }
        String stationId = req.param("station_id", "");
        if (!stationId.isEmpty() && store.byId("police_stations", stationId) == null) {
            return BackendServer.fail(422, "Unknown police station");
        }
        JsonObject report = BackendServer.obj("user_id", userId, "car_id", Store.str(car, "id"),
                "reg_number", Store.str(car, "reg_number"), "station_id", stationId,
                "emergency", req.param("emergency", ""), "lat", req.param("lat", ""), "lng", req.param("lng", ""));
        for (int i = 1; i <= 4; i++) {
            if (req.fileName("img_" + i) == null) {
                return BackendServer.fail(422, "Four photos of the accident are required");
            }
            report.addProperty("img_" + i, req.fileName("img_" + i));
        }
        report.addProperty("created_at", Store.now());
        report = store.add("accidents", report);
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Accident reported",
                "id", Store.str(report, "id")));
    }

    /**
     * Google's Nearby Search: the places within radius metres of location=lat,lng whose kind is
     * named (in any case) in the type or keyword sent, nearest first, as
     * {"status":"OK"|"ZERO_RESULTS","results":[{"name","place_id","vicinity","geometry":{"location":{"lat","lng"}}}]}.
     */
    static Response placesNearby(Request req) {
        String[] location = req.param("location", "").split(",");
        double[] at = location.length == 2 ? point(location[0], location[1]) : null;
        double radius;
        try {
            radius = Double.parseDouble(req.param("radius", ""));
        } catch (NumberFormatException e) {
            at = null;
            radius = 0;
        }
        if (at == null) {
            return BackendServer.ok(BackendServer.obj("status", "INVALID_REQUEST", "results", new JsonArray()));
        }
        String asked = (req.param("type", "") + " " + req.param("keyword", "")).toLowerCase(Locale.ROOT);
        List<JsonObject> ofKind = new ArrayList<>();
        for (JsonObject p : req.store().all("places")) {
            if (asked.contains(Store.str(p, "kind"))) {
                ofKind.add(p);
            }
        }
        JsonArray results = new JsonArray();
        // Results here are sorted by distance and returned all at once, whereas Google ranks
        // Nearby Search results by prominence unless told otherwise and returns at most 20 per
        // page with a next_page_token.
        for (JsonObject p : nearest(ofKind, at, radius / 1000)) {
            JsonObject latLng = BackendServer.obj("lat", p.get("lat"), "lng", p.get("lng"));
            results.add(BackendServer.obj("name", Store.str(p, "name"), "place_id", Store.str(p, "place_id"),
                    "vicinity", Store.str(p, "vicinity"), "geometry", BackendServer.obj("location", latLng)));
        }
        return BackendServer.ok(BackendServer.obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results));
    }

    /**
     * Google's Place Details for placeid: {"status":"OK","result":{name, international_phone_number,
     * place_id, rating}}, limited to the fields asked for; {"status":"NOT_FOUND"} for an unknown id.
     */
    static Response placeDetails(Request req) {
        JsonObject place = req.store().find("places", "place_id", req.param("placeid", ""));
        if (place == null) {
            return BackendServer.ok(BackendServer.obj("status", "NOT_FOUND"));
        }
        // When fields is not sent, this stub returns only these four fields, whereas Google's
        // Place Details returns all fields when none are named; Google also requires an API key,
        // which is not read here.
        List<String> fields = List.of(req.param("fields", "name,international_phone_number,place_id,rating").split(","));
        JsonObject result = new JsonObject();
        for (String field : new String[]{"name", "international_phone_number", "place_id", "rating"}) {
            if (fields.contains(field) && place.has(field)) {
                result.add(field, place.get(field));
            }
        }
        return BackendServer.ok(BackendServer.obj("status", "OK", "result", result));
    }

    private static Response failMsg(int status, String msg) {
        return Response.json(status, BackendServer.obj("success", false, "message", BackendServer.obj("msg", msg)));
    }

    /** {lat, lng} from two texts, or null when either is missing or not a number. */
    private static double[] point(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The records (with lat and lng) within km of the point, nearest first. */
    private static List<JsonObject> nearest(List<JsonObject> records, double[] at, double km) {
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject r : records) {
            if (ShopRoutes.distanceKm(r, at[0], at[1]) <= km) {
                near.add(r);
            }
        }
        near.sort(Comparator.comparingDouble(r -> ShopRoutes.distanceKm(r, at[0], at[1])));
        return near;
    }
}
