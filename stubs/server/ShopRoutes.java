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
 * image, extra_images, extra_website, opening_hour, closing_hour, description, address and tokens
 * (the balance a shop is charged from when a motorist views its profile).
 */
public class ShopRoutes {

    /** How far from the given point a shop is still "near", in kilometres. */
    static final double NEAR_KM = 50;

    public static void register(BackendServer server) {
        server.route("POST", "/api/search/garage-dealers", ShopRoutes::garageDealers);
        server.route("POST", "/api/tokens/deduct", ShopRoutes::deductToken);
        server.route("GET", "/maps/api/geocode/json", ShopRoutes::geocode);
    }

    /** Takes one token from the shop user_id: {"success":true,"message":{"tokens":left}}, or 402 when none is left. */
    static Response deductToken(Request req) {
        JsonObject shop = req.store().byId("users", req.param("user_id", ""));
        if (shop == null) {
            return BackendServer.fail(404, "User not found");
        }
        int tokens = Store.str(shop, "tokens").isEmpty() ? 0 : Integer.parseInt(Store.str(shop, "tokens"));
        if (tokens <= 0) {
            return BackendServer.fail(402, "No tokens left");
        }
        shop.addProperty("tokens", String.valueOf(tokens - 1));
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj("tokens", tokens - 1)));
    }

    /**
     * Google's reverse geocoding (latlng=lat,lng), answered from the shops' addresses: the nearest
     * shop within a kilometre, as {"status":"OK","results":[{"formatted_address"}]}.
     */
    static Response geocode(Request req) {
        // Unlike Google's reverse geocoding, this stub reads only latlng and ignores any key,
        // where Google refuses a request that lacks a valid key. Google can answer for any point
        // on the map with several results. This stub gives at most one result, taken from the
        // stored addresses, and that result carries only formatted_address, without the
        // address_components, geometry or place_id of Google's results.
        String[] latLng = req.param("latlng", "").split(",");
        JsonArray results = new JsonArray();
        try {
            double lat = Double.parseDouble(latLng[0].trim());
            double lng = Double.parseDouble(latLng[1].trim());
            JsonObject nearest = null;
            for (JsonObject user : req.store().all("users")) {
                if (!Store.str(user, "address").isEmpty() && distanceKm(user, lat, lng) <= 1
                        && (nearest == null || distanceKm(user, lat, lng) < distanceKm(nearest, lat, lng))) {
                    nearest = user;
                }
            }
            if (nearest != null) {
                results.add(BackendServer.obj("formatted_address", Store.str(nearest, "address")));
            }
        } catch (RuntimeException e) {
            return Response.json(400, BackendServer.obj("status", "INVALID_REQUEST", "results", results));
        }
        return BackendServer.ok(BackendServer.obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results));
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
