// Stand-in for the app's backend, which cannot be had here: what the home screens and the service menu ask (stolen-vehicle count, password re-check, unused first payment); the bookings count is ServiceRoutes'..
package server;

import com.google.gson.JsonObject;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * Payments are the records of "payments" that markPaymentMade writes (user_id,
 * status "paid", used).
 */
public class HomeRoutes {

    public static void register(BackendServer server) {
        server.route("GET", "/api/get/all/stolen/vehicles", HomeRoutes::stolenCount);
        server.route("POST", "/api/id/login", HomeRoutes::passwordCheck);
        server.route("POST", "/api/payments/check-unused", HomeRoutes::unusedPayment);
    }

    /** The number of broadcast stolen-vehicle cases, as text: {"success":true,"message":"5"}. */
    static Response stolenCount(Request req) {
        return BackendServer.ok(BackendServer.obj("success", true,
                "message", String.valueOf(req.store().all("cases").size())));
    }

    /**
     * Whether password is the password of the account user_id. 200 either way (the app reads a
     * wrong password from success false): {"success":true|false,"message":...}.
     */
    static Response passwordCheck(Request req) {
        JsonObject user = req.store().byId("users", req.param("user_id", ""));
        if (user == null || !Store.str(user, "password").equals(req.param("password", ""))) {
            return BackendServer.ok(BackendServer.obj("success", false, "message", "The password entered is incorrect"));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Password confirmed"));
    }

    /**
     * Billing: whether user_id has a paid payment not yet used (only a test's markPaymentMade
     * makes one): {"success":true,"message":{payment}}; otherwise 200 {"success":false}, which
     * the app answers by opening the payment screen.
     */
    static Response unusedPayment(Request req) {
        for (JsonObject payment : req.store().where("payments", "user_id", req.param("user_id", ""))) {
            if (Store.str(payment, "status").equals("paid") && !Store.str(payment, "used").equals("true")) {
                return BackendServer.ok(BackendServer.obj("success", true, "message", payment));
            }
        }
        return BackendServer.ok(BackendServer.obj("success", false, "message", "No unused payment, please pay first"));
    }
}
