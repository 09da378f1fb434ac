// Stand-in for the app's backend, which cannot be had here: M-Pesa payment requests ("payments") and their status, and the hosted PayPal page.
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A payment is a record of "payments": id, user_id, phone, amount, purpose ("account" for the
 * promotion subscription, "car" for a car payment), status, used, created_at, and once paid its
 * reference ("MCF-PAY-&lt;id&gt;"). Billing: a request is recorded "unpaid" and stays so; only a
 * test's BackendServer.markPaymentMade marks it "paid" (used stays false until a registration uses it).
 */
public class PaymentRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/promotion/subscribe/100", req -> request(req, "account"));
        server.route("POST", "/api/payments/car-payment", req -> request(req, "car"));
        server.prefixRoute("GET", "/api/promotion/check/payment/status/", PaymentRoutes::accountStatus);
        server.prefixRoute("GET", "/api/payments/check-status/", PaymentRoutes::carStatus);
        server.route("GET", "/savepaypal.php", PaymentRoutes::paypalPage);
    }

    /**
     * Records an M-Pesa payment request of user_id for phone and amount (the STK push the real
     * backend would send): {"success":true,"message":text}, or 4xx {"success":false,"message":{"0":text}}.
     */
    static Response request(Request req, String purpose) {
        Store store = req.store();
        String userId = req.param("user_id", "");
        String phone = req.param("phone", "").trim();
        String amount = req.param("amount", "").trim();
        if (store.byId("users", userId) == null) {
            return refuse(404, "Account not found, please log in again");
        }
        if (!phone.matches("\\+?[0-9]{10,12}")) {
            return refuse(422, "Enter a valid M-PESA phone number");
        }
        if (!amount.matches("[1-9][0-9]*")) {
            return refuse(422, "Enter a valid amount");
        }
        store.add("payments", BackendServer.obj("user_id", userId, "phone", phone, "amount", amount,
                "purpose", purpose, "status", "unpaid", "used", false, "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true,
                "message", "M-PESA payment request of KSh " + amount + " sent to " + phone));
    }

    /** The status of the latest account payment request of the user named in the path; checked once, so unpaid is final. */
    static Response accountStatus(Request req) {
        return status(req, "account", 200);
    }

    /** The status of the latest car payment request of the user named in the path; the app polls again on an error answer. */
    static Response carStatus(Request req) {
        return status(req, "car", 402);
    }

    /**
     * {"success":true,"message":{"amount","reference"}} when the latest request is paid; otherwise
     * {"success":false,"message":{"0":text}}, with unpaidStatus when a request is still unpaid
     * (message is an object either way, as the app reads it).
     */
    private static Response status(Request req, String purpose, int unpaidStatus) {
        List<JsonObject> requests = req.store().where("payments", "user_id", req.tail());
        requests.removeIf(p -> !Store.str(p, "purpose").equals(purpose));
        if (requests.isEmpty()) {
            return BackendServer.ok(BackendServer.obj("success", false, "message", BackendServer.obj("0", "No payment request found")));
        }
        JsonObject latest = requests.get(requests.size() - 1);
        if (!Store.str(latest, "status").equals("paid")) {
            return Response.json(unpaidStatus, BackendServer.obj("success", false,
                    "message", BackendServer.obj("0", "Payment of KSh " + Store.str(latest, "amount") + " not received")));
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj(
                "amount", Store.str(latest, "amount"), "reference", Store.str(latest, "reference"))));
    }

    private static Response refuse(int status, String text) {
        return Response.json(status, BackendServer.obj("success", false, "message", BackendServer.obj("0", text)));
    }

    /**
     * The hosted PayPal page for amount, user_id and payer_number. Nothing here takes a payment:
     * the page says it is not completed (404 for an unknown account).
     */
    static Response paypalPage(Request req) {
        boolean known = req.store().byId("users", req.param("user_id", "")) != null;
        String text = known
                ? "PayPal payment of KSh " + html(req.param("amount", "")) + " by " + html(req.param("payer_number", ""))
                        + ": the payment is not completed."
                : "This payment link is not valid: the account was not found.";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>PayPal payment</title></head>"
                + "<body><h1>PayPal payment</h1><p>" + text + "</p></body></html>";
        return Response.bytes(known ? 200 : 404, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
