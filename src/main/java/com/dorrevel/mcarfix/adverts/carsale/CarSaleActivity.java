/*
 * Shows cars offered for sale in a single-column list fetched from the app's server. Each time the
 * screen becomes visible it checks for a network connection, empties the shared list and requests
 * the sale listing as JSON. Each record's price and image names, plus the fields of its nested
 * car_registration object, become one CarOnSaleModel. The list is then handed to a CarSaleAdapter,
 * which renders the rows and opens the details screen. The activity owns the list and the adapter
 * reads that same list instance.
 */
package com.dorrevel.mcarfix.adverts.carsale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class CarSaleActivity extends AppCompatActivity {
    /**
     * Shared with the adapter by reference; onCreate creates it and onStart refills it.
     */
    List<CarOnSaleModel> CarOnSaleModelList;
    CarSaleAdapter carSaleAdapter;
    RecyclerView recyclerCars;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sale);
        CarOnSaleModelList = new ArrayList<>();
        recyclerCars = findViewById(R.id.recyclerCars);
        recyclerCars.setHasFixedSize(true);
        // A grid with a span count of 1 lays the cards out as a single vertical column.
        recyclerCars.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerCars.setNestedScrollingEnabled(false);

    }

    @Override
    protected void onStart() {
        // onStart runs on every return to this screen, not only the first, so the listing is
        // fetched again each time.
        super.onStart();

        boolean hasInternet = checkInternet(this);
        if (hasInternet)
        {
            // Emptying the list and detaching the adapter before refetching keeps rows from the
            // last load from being shown twice.
            CarOnSaleModelList.clear();
            recyclerCars.setAdapter(null);
            fetchVehiclesOnSale();


        } else
            {
                Toast.makeText(this, "Error, please check your internet connection and try again", Toast.LENGTH_LONG).show();

            }

    }

    private void fetchVehiclesOnSale()
    {
        // The spinner stays up until the request succeeds or fails; back can close it, but a touch
        // outside cannot.
        final SweetAlertDialog loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.get(getString(R.string.server_url) + "/api/cars/onsale")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Dismissed before parsing so that an empty or rejected response does not
                        // leave the spinner showing.
                        loadingDialog.dismiss();

                        // A response whose success flag is false or absent adds nothing, so the
                        // list stays empty and no message is shown.
                        if (response.optBoolean("success", false))
                        {
                            JSONArray json = response.optJSONArray("msg");
                            for (int i=0; i<json.length(); i++) {
                                try
                                {
                                    // Each array entry is parsed inside its own try, so a
                                    // malformed entry is skipped and the remaining ones still
                                    // load.
                                    JSONObject jsonObject = json.getJSONObject(i);
                                    String images = jsonObject.optString("images");
                                    String price = jsonObject.optString("price");
                                    // getJSONObject throws when car_registration is missing or not
                                    // an object, which drops this entry; the optString reads below
                                    // give "" instead of throwing.
                                    JSONObject registration = jsonObject.getJSONObject("car_registration");
                                    String car_id = registration.optString("id");
                                    String reg_code = registration.optString("reg_code");
                                    String reg_number = registration.optString("reg_number");
                                    String reg_date = registration.optString("reg_date");
                                    String chasis_number = registration.optString("chasis_number");
                                    String make = registration.optString("make");
                                    String model = registration.optString("model");
                                    String type = registration.optString("type");
                                    String body  = registration.optString("body");
                                    String fuel  = registration.optString("fuel");
                                    String yom  = registration.optString("yom");
                                    String color  = registration.optString("color");
                                    String gross_weight = registration.optString("gross_weight");
                                    String current_mileage  = registration.optString("current_mileage");

                                    CarOnSaleModelList.add(new CarOnSaleModel(images,price, car_id, reg_code, reg_number, reg_date, chasis_number, make,  model, type, body, fuel, yom, color, gross_weight, current_mileage));

                                    // A new adapter over the same list is attached after each
                                    // added record, so the visible list grows one car per loop
                                    // pass.
                                    carSaleAdapter=new CarSaleAdapter(CarSaleActivity.this, CarOnSaleModelList);
                                    recyclerCars.setAdapter(carSaleAdapter);

                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }


                            }


                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        // Any failed request, whether network or server, is reported to the user
                        // as no vehicles found.
                        Toast.makeText(CarSaleActivity.this, "No Vehicles for sale found.Try again later.", Toast.LENGTH_LONG).show();
                    }

                });

    }


    /**
     * Returns false when the device has no active network; a connection that is still being set up
     * counts as available.
     */
    public boolean checkInternet(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork!=null && activeNetwork.isConnectedOrConnecting();
    }
}
