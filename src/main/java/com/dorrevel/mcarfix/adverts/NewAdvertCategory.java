/*
 * Fetches the advert categories once in onCreate and shows their names in a plain ListView. Two
 * parallel lists are filled in the same order, so a tapped row's position picks its id. The
 * ArrayAdapter wraps categoryNames itself, so refreshing means changing that list and calling
 * notifyDataSetChanged. A loading dialog covers the request and is dismissed on either outcome.
 */
package com.dorrevel.mcarfix.adverts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adverts.carsale.CarSaleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the advert categories the server holds. A tap on a category opens Favorites for it; the
 * cars button opens the cars on sale.
 */
public class NewAdvertCategory extends AppCompatActivity {

    ListView listCategories;
    /**
     * categoryIds and categoryNames must stay the same length and order: position i in one is the
     * same category as position i in the other.
     */
    List<String> categoryIds;
    List<String> categoryNames;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_advert_category);

        categoryIds = new ArrayList<>();
        categoryNames = new ArrayList<>();

        listCategories = findViewById(R.id.listCategories);
        // The adapter works on categoryNames itself rather than a copy, so clearing and refilling
        // that list is what the ListView later shows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categoryNames);
        listCategories.setAdapter(adapter);

        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewAdvertCategory.this, Favorites.class);
                intent.putExtra("category_id", categoryIds.get(position));
                // Favorites gets the category id and an empty unread_ids extra, as this screen
                // tracks no unread ids.
                intent.putExtra("unread_ids", "");
                startActivity(intent);
            }
        });

        fetchCategories();
    }

    private void fetchCategories() {
        final SweetAlertDialog loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ...");
        // Back can dismiss the dialog but a touch outside it cannot; dismissing it does not cancel
        // the request.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.get(getString(R.string.server_url) + "/api/get/advert/categories")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        // Both lists are cleared before refilling so a repeated fetch does not
                        // append duplicates, and an entry that is not an object is skipped in
                        // both, keeping the two lists aligned.
                        categoryIds.clear();
                        categoryNames.clear();
                        JSONArray jsonArray = response.optJSONArray("message");
                        if (response.optBoolean("success", false) && jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.optJSONObject(i);
                                if (jo != null) {
                                    categoryIds.add(jo.optString("id"));
                                    categoryNames.add(jo.optString("name"));
                                }
                            }
                        }
                        // Called even when success is false, so a failed reply shows an empty list
                        // rather than stale names.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadingDialog.dismiss();
                        Toast.makeText(NewAdvertCategory.this, "No advert categories found. Try again later.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void carsOnSale(View view) {
        startActivity(new Intent(NewAdvertCategory.this, CarSaleActivity.class));
    }

    public void bucky(View view) {
        finish();
    }
}
