/*
 * Shows the signed-in user's favourite adverts as a list that is rebuilt from the server each time
 * the screen becomes visible. onCreate reads category_id and unread_ids from the launching intent
 * and the user id from the "login" preferences. It then prepares the RecyclerView and posts a
 * single category-click record. onStart checks connectivity and, when online, empties the shared
 * model list and calls fetchFavouriteAdverts. That method turns each returned item into an
 * AdvertListingModel and binds a FavouriteAdsAdapter over the same list, so rows the adapter
 * removes also leave this activity's list.
 */
package com.dorrevel.mcarfix.adverts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorites extends AppCompatActivity {
    /**
     * In this declaration only company_id starts as ""; the other four are null until onCreate or
     * a fetch sets them. advert_ids is rebuilt as a comma-terminated id list: ids 7 and 9 give
     * "7,9,". company_id keeps the id of the last item parsed.
     */
    String user_id,category_id,unread_ids,advert_ids,company_id="";
    RecyclerView recyclerAds;
    FavouriteAdsAdapter adapter;
    /**
     * The same list instance is handed to each new adapter, so clearing it here empties what the
     * adapter reads.
     */
    List<AdvertListingModel> advertListingModelList;
    ArrayList<String> categories;
    ArrayList<Integer> listCategory;
    SharedPreferences sharedPreferences;
    String check = "null";
    String checkStatus = "null";
    String get_category_id = "null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        category_id = getIntent().getStringExtra("category_id");
        unread_ids = getIntent().getStringExtra("unread_ids");

        Log.d("defcon", "onCreate: advert listing unread ids->>" + unread_ids);

        // With no stored "id", user_id becomes "0", and that value is what the requests below
        // send.
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        user_id = sharedPreferences.getString("id", "0");

        categories = new ArrayList<>();
        listCategory = new ArrayList<>();
        advertListingModelList = new ArrayList<>();

        recyclerAds = findViewById(R.id.recyclerAds);
        recyclerAds.setHasFixedSize(true);
        recyclerAds.setLayoutManager(new LinearLayoutManager(this));
        recyclerAds.setNestedScrollingEnabled(false);

        // The click record is sent once per creation. The favourites fetch runs from onStart
        // instead, so it repeats every time the activity returns to the foreground.
        trackCategoryClick();
    }
    // Track advert category click event
    private void trackCategoryClick() {
        // Posts category_id and user_id. A success response is only read for its message, and a
        // failure is silently ignored.
        AndroidNetworking.post(getString(R.string.server_url) + "/api/click/advertscategoriesclicked")
                .addBodyParameter("category_id", category_id)
                .addBodyParameter("user_id", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success",false)){
                            String message = response.optString("message","Updated");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    // Fetch the user's favourite adverts from the server
    private void fetchFavouriteAdverts() {
        final SweetAlertDialog loadingDialog = new SweetAlertDialog(Favorites.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loadings ...");
        // Back can dismiss the spinner but a touch outside cannot. Both network callbacks dismiss
        // it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        Log.d("devtag_b", "fetchFavouriteAdverts: running fetch favourite adverts");

        // Resetting before the request means neither field holds the previous fetch's values while
        // this one is pending.
        advert_ids = "";

        advertListingModelList.clear();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get/advert/favourites")
                .addBodyParameter("userid",user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // When success is false or missing, the list stays as onStart and this
                        // method left it, which is empty, and no message is shown.
                        if (response.optBoolean("success", false)) {
                            // A later fetch's answer replaces an earlier one's rows and ids.
                            advertListingModelList.clear();
                            advert_ids = "";
                            JSONArray jsonArray = response.optJSONArray("message");
                            // A message that is not an array lists no favourites.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    String company_name = jsonObject.optString("company");
                                    company_id = jsonObject.optString("id");
                                    // Appends each id followed by a comma: after items 7 and 9 the
                                    // string is "7,9,".
                                    advert_ids = advert_ids + company_id + ",";

                                    Log.d("devtag_b", "onResponse: advert ids" + advert_ids);

                                    String slogan = jsonObject.optString("slogan");
                                    String image_ad = jsonObject.optString("image_1");

                                    Log.d("tester", "onResponse: advert ID->>" + company_id);

                                    // The item's id fills two argument positions, and user_id is
                                    // the stored login id. The adapter later reads an advert id
                                    // and a user id back from this model to post its favourite
                                    // toggle.
                                    advertListingModelList.add(new AdvertListingModel(company_id, company_name, slogan, image_ad, "true", company_id,user_id,"false"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A fresh adapter is bound on every successful response, always over
                            // the shared list.
                            adapter = new FavouriteAdsAdapter(Favorites.this, advertListingModelList);
                            recyclerAds.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        // Shown for any network or server error. No rows are added, so the list
                        // stays empty.
                        Toast.makeText(Favorites.this, "No Adverts found under this category.Try again later.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Returns "" before any item is parsed, and afterwards the last parsed id. An empty response
     * leaves the previous value in place.
     */
    public String getCompany_id() {
        return company_id;
    }

    private void updateSeenAdvert() {
        // Sends category_id under the "advertid" key together with the user id.
        Log.d("devtag_b", "updateSeenAdvert: ad_id->"+category_id+"\tuser_id->>"+user_id);
        AndroidNetworking.post(getString(R.string.server_url) + "/api/add/advert/read")
                .addBodyParameter("advertid",category_id)
                .addBodyParameter("userid",user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success",false)){
                            String message = response.optString("message","hot deals");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    private void updateAdvertStatus(String company_id) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, nothing is cleared, so rows from an earlier fetch stay on screen.
        if(checkInternet(this)) {
            get_category_id = "null";
            advertListingModelList.clear();
            // Detaching the adapter right after the list is emptied without a notify call stops
            // the view from binding positions that no longer exist.
            recyclerAds.setAdapter(null);
            fetchFavouriteAdverts();
        }else{
            Toast.makeText(this, "Error, please check your internet connection and try again", Toast.LENGTH_LONG).show();
        }
    }

    public boolean checkInternet(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network. A network that is
        // still connecting counts as online, so the fetch can still fail and reach onError.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
