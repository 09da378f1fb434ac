// Stand-in for the app's backend, which cannot be had here: garages and parts dealers (the users of roles "1" and "2", with their business fields).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A shop is a user of role "1" (garage) or "2" (dealer) with business_name, lat, lng, amount,
 * image, extra_images, extra_website, opening_hour, closing_hour and description.
 */
public class ShopRoutes {

    /** How far from the given point a shop is still "near", in kilometres. */
    static final double NEAR_KM = 50;

    public static void register(BackendServer server) {
        server.route("POST", "/api/search/garage-dealers", ShopRoutes::garageDealers);
    }

    /**
     * The garages and dealers within NEAR_KM of lat/lng, nearest first:
     * {"success":true,"message":[shop]}; none near: 404 {"success":false,"message":{"msg":...}}.
     */
    static Response garageDealers(Request req) {
        double lat, lng;
        try {
            lat = Double.parseDouble(req.param("lat", ""));
            lng = Double.parseDouble(req.param("lng", ""));
        } catch (NumberFormatException e) {
            return Response.json(422, BackendServer.obj("success", false,
                    "message", BackendServer.obj("msg", "Your location is not known")));
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject user : req.store().all("users")) {
            String role = Store.str(user, "role");
            if ((role.equals("1") || role.equals("2")) && distanceKm(user, lat, lng) <= NEAR_KM) {
                near.add(user);
            }
        }
        if (near.isEmpty()) {
            return Response.json(404, BackendServer.obj("success", false,
                    "message", BackendServer.obj("msg", "No garage or dealer was found near you")));
        }
        near.sort(Comparator.comparingDouble(u -> distanceKm(u, lat, lng)));
        JsonArray shops = new JsonArray();
        for (JsonObject user : near) {
            shops.add(shopView(user));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", shops));
    }

    /** A shop as the app reads it: its business fields, without the account's password. */
    static JsonObject shopView(JsonObject user) {
        JsonObject shop = new JsonObject();
        for (String field : new String[]{"id", "role", "business_name", "phone", "email", "lat", "lng",
                "amount", "image", "extra_images", "extra_website", "opening_hour", "closing_hour", "description"}) {
            shop.addProperty(field, Store.str(user, field));
        }
        return shop;
    }

    /** Great-circle distance from the shop to the point. */
    static double distanceKm(JsonObject shop, double lat, double lng) {
        double shopLat = Math.toRadians(Double.parseDouble(Store.str(shop, "lat")));
        double shopLng = Math.toRadians(Double.parseDouble(Store.str(shop, "lng")));
        double dLat = shopLat - Math.toRadians(lat);
        double dLng = shopLng - Math.toRadians(lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(shopLat) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
