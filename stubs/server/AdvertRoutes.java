// Stand-in for the app's backend, which cannot be had here: advert categories ("advert_categories"), adverts ("adverts") with their posters and video, a user's favourite adverts ("advert_favourites"), and what users do with adverts (reads, clicks, category clicks, link clicks).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import server.BackendServer.Request;
import server.BackendServer.Response;

/**
 * A category is a record of "advert_categories": id, name. An advert is a record of "adverts": id,
 * category_id, company, slogan, description (HTML), website, phone_no, video, image_1..image_5,
 * amount, tokens. A favourite is a record of "advert_favourites": id, user_id, advert_id.
 * Recorded: "advert_reads" (advert_id, user_id, first read), "advert_clicks" (advert_id, user_id),
 * "advert_click_types" (advert_id, user_id, click_type "website" or "phone") and
 * "advert_category_clicks" (category_id, user_id), each with created_at.
 */
public class AdvertRoutes {

    public static void register(BackendServer server) {
        server.route("GET", "/api/get/advert/categories", AdvertRoutes::categories);
        server.route("POST", "/api/click/advertscategoriesclicked", AdvertRoutes::categoryClicked);
        server.route("POST", "/api/get/advert/favourites", AdvertRoutes::favourites);
        server.route("POST", "/api/add/advert/favourites", AdvertRoutes::toggleFavourite);
        server.route("POST", "/api/add/advert/read", AdvertRoutes::advertRead);
        server.route("POST", "/api/click/adverts", AdvertRoutes::advertClicked);
        server.route("POST", "/api/view/adverts", AdvertRoutes::viewAdverts);
        server.route("POST", "/api/record/click/types", AdvertRoutes::clickType);
    }

    /** Every category: {"success":true,"message":[{"id","name"}]}; 404 when there is none. */
    static Response categories(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : req.store().all("advert_categories")) {
            out.add(BackendServer.obj("id", Store.str(c, "id"), "name", Store.str(c, "name")));
        }
        return out.size() == 0 ? BackendServer.fail(404, "No advert categories found")
                : BackendServer.ok(BackendServer.obj("success", true, "message", out));
    }

    /** Records that user_id opened the category category_id; 404 for an unknown category. */
    static Response categoryClicked(Request req) {
        return recordFor(req, "advert_category_clicks", "category_id", "advert_categories", "Category click recorded");
    }

    /**
     * The adverts user userid holds as favourites, in the order they were added:
     * {"success":true,"message":[{"id","category_id","company","slogan","image_1"}]}; 404 when none.
     */
    static Response favourites(Request req) {
        JsonArray out = new JsonArray();
        for (JsonObject f : req.store().where("advert_favourites", "user_id", req.param("userid", ""))) {
            JsonObject ad = req.store().byId("adverts", Store.str(f, "advert_id"));
            if (ad != null) {
                out.add(BackendServer.obj("id", Store.str(ad, "id"), "category_id", Store.str(ad, "category_id"),
                        "company", Store.str(ad, "company"), "slogan", Store.str(ad, "slogan"), "image_1", Store.str(ad, "image_1")));
            }
        }
        return out.size() == 0 ? BackendServer.fail(404, "No favourite adverts found")
                : BackendServer.ok(BackendServer.obj("success", true, "message", out));
    }

    /**
     * Toggles advert advertid among the favourites of user userid: {"success":true,"message":
     * "Removed from favourites"|"Added to favourites","favourite":bool}; 404 for an unknown advert or user.
     */
    static Response toggleFavourite(Request req) {
        Store store = req.store();
        String advertId = req.param("advertid", "");
        String userId = req.param("userid", "");
        if (store.byId("adverts", advertId) == null || store.byId("users", userId) == null) {
            return BackendServer.fail(404, "Advert or user not found");
        }
        for (JsonObject f : store.where("advert_favourites", "user_id", userId)) {
            if (Store.str(f, "advert_id").equals(advertId)) {
                store.list("advert_favourites").remove(f);
                return BackendServer.ok(BackendServer.obj("success", true, "message", "Removed from favourites", "favourite", false));
            }
        }
        store.add("advert_favourites", BackendServer.obj("user_id", userId, "advert_id", advertId));
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Added to favourites", "favourite", true));
    }

    /** Marks advert advertid read by user userid (kept once); 404 for an unknown advert. */
    static Response advertRead(Request req) {
        String advertId = req.param("advertid", "");
        if (req.store().byId("adverts", advertId) == null) {
            return BackendServer.fail(404, "Advert not found");
        }
        for (JsonObject r : req.store().where("advert_reads", "advert_id", advertId)) {
            if (Store.str(r, "user_id").equals(req.param("userid", ""))) {
                return BackendServer.ok(BackendServer.obj("success", true, "message", "Advert already read"));
            }
        }
        req.store().add("advert_reads", BackendServer.obj("advert_id", advertId, "user_id", req.param("userid", ""),
                "created_at", Store.now()));
        return BackendServer.ok(BackendServer.obj("success", true, "message", "Advert marked as read"));
    }

    /** Counts a view of advert advert_id by user_id; 404 for an unknown advert. */
    static Response advertClicked(Request req) {
        return recordFor(req, "advert_clicks", "advert_id", "adverts", "Advert click recorded");
    }

    /**
     * Records a click of click_type "website" or "phone" on advert advert_id by user_id;
     * 422 for another click type, 404 for an unknown advert.
     */
    static Response clickType(Request req) {
        String type = req.param("click_type", "");
        if (!type.equals("website") && !type.equals("phone")) {
            return BackendServer.fail(422, "The click type must be website or phone");
        }
        return recordFor(req, "advert_click_types", "advert_id", "adverts", "Click recorded", "click_type", type);
    }

    /**
     * The advert advert_id, or the adverts of the category advert_category_id, whole:
     * {"success":true,"message":[advert]}; 404 when there is none.
     */
    static Response viewAdverts(Request req) {
        List<JsonObject> ads = req.has("advert_id")
                ? req.store().where("adverts", "id", req.param("advert_id"))
                : req.store().where("adverts", "category_id", req.param("advert_category_id", ""));
        JsonArray out = new JsonArray();
        for (JsonObject ad : ads) {
            out.add(ad.deepCopy());
        }
        return out.size() == 0 ? BackendServer.fail(404, "Advert not found")
                : BackendServer.ok(BackendServer.obj("success", true, "message", out));
    }

    /**
     * When the record of collection `of` whose id is the param `key` exists, adds {key, user_id,
     * created_at, more...} to the collection; 404 otherwise.
     */
    private static Response recordFor(Request req, String collection, String key, String of, String done, String... more) {
        if (req.store().byId(of, req.param(key, "")) == null) {
            return BackendServer.fail(404, (of.equals("adverts") ? "Advert" : "Advert category") + " not found");
        }
        JsonObject record = BackendServer.obj(key, req.param(key), "user_id", req.param("user_id", ""), "created_at", Store.now());
        for (int i = 0; i + 1 < more.length; i += 2) {
            record.addProperty(more[i], more[i + 1]);
        }
        req.store().add(collection, record);
        return BackendServer.ok(BackendServer.obj("success", true, "message", done));
    }
}
