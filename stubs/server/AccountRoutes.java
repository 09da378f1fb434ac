// Stand-in for the app's backend, which cannot be had here: accounts (login against the held users, sign-up into the "users" collection, profile updates), vehicle registration into "cars", and the car makes and models ("car_makes", "car_models").
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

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
        server.route("POST", "/api/update-profile", AccountRoutes::updateProfile);
        server.route("POST", "/api/car-register", AccountRoutes::carRegister);
        server.route("GET", "/api/getcar", AccountRoutes::carMakes);
        server.prefixRoute("GET", "/api/getcarmodel/", AccountRoutes::carModels);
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

    /**
     * Body: user_id, phone, next_kin (empty keeps the one held). 200 {"success":true,"message":
     * {the user's session fields, next_service: the text to show}}; 404 for an unknown user, 422 for
     * an empty phone or one another account uses, each {"success":false,"message":"<text>"}.
     */
    static Response updateProfile(Request req) {
        Store store = req.store();
        JsonObject user = store.byId("users", req.param("user_id", ""));
        String phone = req.param("phone", "").trim();
        if (user == null) {
            return BackendServer.fail(404, "User not found");
        }
        if (phone.isEmpty()) {
            return BackendServer.fail(422, "The phone field is required.");
        }
        JsonObject other = findByEmailOrPhone(store, phone);
        if (other != null && other != user) {
            return BackendServer.fail(422, "The phone has already been taken.");
        }
        user.addProperty("phone", phone);
        String kin = req.param("next_kin", "").trim();
        if (!kin.isEmpty()) {
            user.addProperty("next_kin", kin);
        }
        JsonObject message = publicUser(user);
        message.addProperty("next_service", "Your profile has been updated");
        return BackendServer.ok(BackendServer.obj("success", true, "message", message));
    }

    /** The fields of a car record (CarRoutes) that car-register takes as posted. */
    private static final String[] CAR_FIELDS = {"reg_number", "make", "model", "yom", "rating", "reg_date",
            "chasis_number", "type", "body", "fuel", "color", "gross_weight", "current_mileage", "engine_number"};

    /**
     * Multipart: car_image (file), user_id and CAR_FIELDS (fullname and id_number are taken but not
     * kept: the owner is the user). Stores the car in "cars" with reg_code "MCF<id>" and
     * new_mileage 5000 km past current_mileage, marks the user's oldest unused payment used, and
     * answers 200 {"success":true,"message":{car}}. 422 {"success":false,"message":"<text>"} when the
     * image, the user, the registration, chassis or engine number, make or model is missing, or the
     * registration or chassis number is already held.
     */
    static Response carRegister(Request req) {
        Store store = req.store();
        String image = req.fileName("car_image");
        String userId = req.param("user_id", "");
        if (image == null || store.byId("users", userId) == null) {
            return BackendServer.fail(422, image == null ? "The car image is required." : "User not found");
        }
        JsonObject car = BackendServer.obj("user_id", userId);
        for (String field : CAR_FIELDS) {
            car.addProperty(field, req.param(field, "").trim());
        }
        for (String field : new String[]{"reg_number", "chasis_number", "engine_number", "make", "model"}) {
            if (Store.str(car, field).isEmpty()) {
                return BackendServer.fail(422, "The " + field + " field is required.");
            }
        }
        for (String field : new String[]{"reg_number", "chasis_number"}) {
            if (heldCar(store, field, Store.str(car, field))) {
                return BackendServer.fail(422, "The " + field + " has already been taken.");
            }
        }
        String mileage = Store.str(car, "current_mileage");
        car.addProperty("new_mileage", mileage.matches("[0-9]+") ? String.valueOf(Long.parseLong(mileage) + 5000) : "");
        car.addProperty("car_image", image);
        car = store.add("cars", car);
        car.addProperty("reg_code", "MCF" + Store.str(car, "id"));
        for (JsonObject payment : store.where("payments", "user_id", userId)) {
            if ("paid".equals(Store.str(payment, "status")) && "false".equals(Store.str(payment, "used"))) {
                payment.addProperty("used", true);
                break;
            }
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", car));
    }

    private static boolean heldCar(Store store, String field, String value) {
        String wanted = value.replaceAll("\\s+", "").toUpperCase(Locale.ROOT);
        for (JsonObject car : store.all("cars")) {
            if (Store.str(car, field).replaceAll("\\s+", "").toUpperCase(Locale.ROOT).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** The car makes: {"message":{"msg":{"<id>":"<name>",...}}}, or 404 when none is held. */
    static Response carMakes(Request req) {
        return idsToNames(req.store().all("car_makes"), "Car types not found");
    }

    /** The models of the make whose id ends the path, in the same shape; 404 when it has none. */
    static Response carModels(Request req) {
        return idsToNames(req.store().where("car_models", "make_id", req.tail()), "Car models not found");
    }

    private static Response idsToNames(List<JsonObject> records, String none) {
        JsonObject names = new JsonObject();
        for (JsonObject r : records) {
            names.addProperty(Store.str(r, "id"), Store.str(r, "name"));
        }
        if (names.size() == 0) {
            return BackendServer.fail(404, none);
        }
        return BackendServer.ok(BackendServer.obj("success", true, "message", BackendServer.obj("msg", names)));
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
