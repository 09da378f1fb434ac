// Stand-in for the app's backend, which cannot be had here: accounts (login against the held users, sign-up into the "users" collection).
package server;

import com.google.gson.JsonObject;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * Users are records of "users" in data.json: id, fullname, email, phone, password (plain),
 * role ("0" motorist, "1" garage, "6" mechanic, "2" dealer), verified, station_id, next_kin,
 * notify, mak_number, created_at.
 */
public class AccountRoutes {

    public static void register(BackendServer server) {
        server.route("POST", "/api/login", AccountRoutes::login);
        server.route("POST", "/api/register-user", AccountRoutes::registerUser);
    }

    /**
     * Body: email (an email or a phone number), or phone; and password.
     * 200 {"success":true,"message":"Login successful","user":{id, role, email, fullname, phone, verified, station_id}};
     * 422 when a field is empty, 401 for an unknown account or a wrong password, each
     * {"success":false,"message":"<text to show>"}.
     */
    static Response login(Request req) {
        String who = req.param("email", "").trim();
        if (who.isEmpty()) {
            who = req.param("phone", "").trim();
        }
        String password = req.param("password", "");
        if (who.isEmpty() || password.isEmpty()) {
            return BackendServer.fail(422, "Enter your email or phone number and your password");
        }
        JsonObject user = findByEmailOrPhone(req.store(), who);
        if (user == null) {
            return BackendServer.fail(401, "No account uses that email or phone number");
        }
        if (!Store.str(user, "password").equals(password)) {
            return BackendServer.fail(401, "The password entered is incorrect");
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Login successful",
                "user", publicUser(user)));
    }

    /**
     * Body: fullname, phone, email, password, cpassword, next_kin, role, notify, mak_number.
     * 200 {"success":true,"message":{the new user, without password}};
     * 422 {"success":false,"message":{"email":..,"phone":..}} naming the fields that are taken or
     * missing (a password problem is reported under "password").
     */
    static Response registerUser(Request req) {
        Store store = req.store();
        String fullname = req.param("fullname", "").trim();
        String phone = req.param("phone", "").trim();
        String email = req.param("email", "").trim();
        String password = req.param("password", "");

        JsonObject errors = new JsonObject();
        if (email.isEmpty()) {
            errors.addProperty("email", "The email field is required.");
        } else if (findByEmailOrPhone(store, email) != null) {
            errors.addProperty("email", "The email has already been taken.");
        }
        if (phone.isEmpty()) {
            errors.addProperty("phone", "The phone field is required.");
        } else if (findByEmailOrPhone(store, phone) != null) {
            errors.addProperty("phone", "The phone has already been taken.");
        }
        if (fullname.isEmpty()) {
            errors.addProperty("fullname", "The fullname field is required.");
        }
        if (password.isEmpty()) {
            errors.addProperty("password", "The password field is required.");
        } else if (!password.equals(req.param("cpassword", ""))) {
            errors.addProperty("password", "The password confirmation does not match.");
        }
        if (errors.size() > 0) {
            return BackendServer.Response.json(422, BackendServer.obj("success", false, "message", errors));
        }

        JsonObject user = store.add("users", BackendServer.obj(
                "fullname", fullname,
                "email", email,
                "phone", phone,
                "password", password,
                "role", req.param("role", "0"),
                "verified", "0",
                "station_id", "0",
                "next_kin", req.param("next_kin", ""),
                "notify", req.param("notify", "no"),
                "mak_number", req.param("mak_number", ""),
                "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message", publicUser(user)));
    }

    /** The user whose email (any case) or phone (spaces ignored) is this text, or null. */
    public static JsonObject findByEmailOrPhone(Store store, String emailOrPhone) {
        String text = emailOrPhone.trim();
        String digits = text.replace(" ", "");
        for (JsonObject u : store.all("users")) {
            if (Store.str(u, "email").equalsIgnoreCase(text)
                    || (!digits.isEmpty() && Store.str(u, "phone").replace(" ", "").equals(digits))) {
                return u;
            }
        }
        return null;
    }

    /** The session fields of a user, all as strings (what Login stores in prefs "login"). */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "role", "email", "fullname", "phone", "verified", "station_id"}) {
            out.addProperty(key, Store.str(user, key));
        }
        return out;
    }
}
