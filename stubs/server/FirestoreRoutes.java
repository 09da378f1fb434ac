// Stand-in for the app's backend, which cannot be had here: the Firestore documents the Firestore stand-in reads over HTTP (per-dealer order counts).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * Collections requests, pending, confirmed, cancelled; one document per dealer (users with role
 * "2"), id = the dealer's user id, field count = how many of the dealer's orders (the "orders"
 * collection, matched on dealer_id) have the state's status, counted at each request:
 * requests "0" (price requests), pending "2", confirmed "4", cancelled "5".
 */
public class FirestoreRoutes {

    public static void register(BackendServer server) {
        server.prefixRoute("GET", "/firestore/", FirestoreRoutes::get);
    }

    /** The order status each collection counts, or null for an unknown collection. */
    static String statusOf(String collection) {
        switch (collection) {
            case "requests": return "0";
            case "pending": return "2";
            case "confirmed": return "4";
            case "cancelled": return "5";
            default: return null;
        }
    }

    /**
     * GET /firestore/{collection} → {"documents":[{"id","data":{"count"}}]};
     * GET /firestore/{collection}/{id} → {"id","data":{"count"}}, or 404 {"message":"not found"}.
     */
    static Response get(Request req) {
        String[] parts = req.tail().split("/");
        String status = statusOf(parts[0]);
        if (status == null || parts.length > 2) {
            return notFound();
        }
        Store store = req.store();
        if (parts.length == 1) {
            JsonArray docs = new JsonArray();
            for (JsonObject dealer : store.where("users", "role", "2")) {
                docs.add(document(store, Store.str(dealer, "id"), status));
            }
            return BackendServer.ok(BackendServer.obj("documents", docs));
        }
        JsonObject dealer = store.byId("users", parts[1]);
        if (dealer == null || !Store.str(dealer, "role").equals("2")) {
            return notFound();
        }
        return BackendServer.ok(document(store, parts[1], status));
    }

    private static JsonObject document(Store store, String dealerId, String status) {
        int count = 0;
        for (JsonObject order : store.where("orders", "dealer_id", dealerId)) {
            if (Store.str(order, "status").equals(status)) {
                count++;
            }
        }
        return BackendServer.obj("id", dealerId, "data", BackendServer.obj("count", count));
    }

    private static Response notFound() {
        return Response.json(404, BackendServer.obj("message", "not found"));
    }
}
