/*
 * Shows the signed-in user's order history split across five bottom-navigation tabs. Each tab
 * posts a status code to the order-history endpoint and fills one RecyclerView with the orders
 * that come back. onCreate reads the user id, role and reg_code from the "login" preferences,
 * builds the tabs, starts a 15-second Handler loop that fetches per-status counts into tab badges,
 * and loads status "0" straight away. getOrders clears the shared list, shows a progress dialog,
 * parses each order into an OrdersModel and picks an adapter by status. Badges also come from
 * counts stored in "user_notifyme", and a button opens a dashboard chosen by role.
 */
package com.dorrevel.mcarfix.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.AcceptedAdapter;
import com.dorrevel.mcarfix.adapter.ConfirmedAdapter;
import com.dorrevel.mcarfix.adapter.OrdersAdapter;
import com.dorrevel.mcarfix.adapter.PricedOrdersAdapter;
import com.dorrevel.mcarfix.model.OrdersModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends AppCompatActivity {

    private static final String TAG = "defcon";
    /**
     * Backing list handed to whichever adapter getOrders builds. Each call clears and refills it,
     * so it holds only the orders of the most recent request.
     */
    List<OrdersModel> ordersList;
    RecyclerView recyclerView;
    /**
     * Most of these are scratch fields overwritten for every order inside the parsing loop, so
     * after the loop they hold the last order's values. user_id, reg_code and url are set once in
     * onCreate and reused by every request.
     */
    String ordrTxt, dealer_id, orderID, orderNo, quantity, part_name,
            bizName,bizPhone, date, url, user_id, price, part_number,mileage,
            chasis_number, make, model, part_condition,reg_code,yom,
            reg_numbers, installation,additional_services,additional_cost,
            payment_confirmation, confirm_installation;

    /**
     * Stays empty if no role is stored, in which case the dashboard button opens nothing.
     */
    String role = "";

    Boolean purchased = false;

    ArrayList<String> partnames, prices;
    SharedPreferences sp;
    //loading widget.
    SweetAlertDialog loadingDialog;
    /**
     * Recreated on each getOrders call. onError shows this instance, the success path builds its
     * own, and onDestroy cancels whichever was assigned last.
     */
    SweetAlertDialog errorDialog;

    TextView orderTitles;

    AHBottomNavigation bottomNavigation;

    /**
     * Interval for the badge poll in ordersCount, used both for the first post and for every
     * repost.
     */
    final int delay = 15000; // 15000 milliseconds == 15 seconds
    /**
     * Built when the activity object is created on the main thread, so its runnables run on the UI
     * thread and may update bottomNavigation directly.
     */
    final Handler handler = new Handler();

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        // dealer_id falls back to "" when no id is stored, and is what getOrdersCount sends as
        // user_id.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);
        dealer_id = sp.getString("id", "");

        role = sp.getString("role","");

        orderTitles = findViewById(R.id.orderTitle);

        recyclerView = findViewById(R.id.recylcerViewOrders);

        // One progress dialog is reused for every getOrders call; only its title changes per call.
        loadingDialog = new SweetAlertDialog(Orders.this, SweetAlertDialog.PROGRESS_TYPE);

        // Must run before any AndroidNetworking request, including the count poll started below.
        AndroidNetworking.initialize(getApplicationContext());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        bottomNavigation = findViewById(R.id.navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.pending, R.drawable.iconreq, R.color.navyblue);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.request, R.drawable.pending, R.color.navyblue);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.accepted, R.drawable.approved, R.color.navyblue);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.confirmed, R.drawable.confirmed, R.color.navyblue);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.canceled, R.drawable.cancelled, R.color.navyblue);

        // Insertion order fixes the tab positions 0 to 4 used by onTabSelected, writeBadgeValue
        // and checkBadgeVal.
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setAccentColor(Color.parseColor("#033F63"));
        bottomNavigation.setInactiveColor(Color.parseColor("#747474"));

        // Needs the items added first, because writeBadgeValue sets notifications by tab index.
        ordersCount();

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Tab positions map to server status codes as 0 to "0", 1 to "1", 2 to "3", 3 to
                // "4" and 4 to "5"; no tab requests "2".
                if(position == 0){
                    // Clears the tapped tab's badge; the next poll restores it if that count is
                    // still nonzero.
                    bottomNavigation.setNotification("",0);
                    orderTitles.setText("Pending Orders");
                    ordrTxt = "Fetching pending orders";
                    getOrders("0",ordrTxt);

                    // Resets the stored count that checkBadgeVal shows on tab 0. commit writes
                    // synchronously before the handler returns.
                    SharedPreferences.Editor editor = getSharedPreferences("user_notifyme", MODE_PRIVATE).edit();
                    editor.putInt("requests_badge",0);
                    editor.commit();

                }else if(position == 1){
                    bottomNavigation.setNotification("",1);
                    orderTitles.setText("Requested Prices");
                    ordrTxt = "Fetching priced orders";
                    getOrders("1",ordrTxt);
                }else if(position == 2){
                    bottomNavigation.setNotification("",2);
                    orderTitles.setText("Accepted Orders");
                    ordrTxt = "Fetching accepted orders";
                    getOrders("3",ordrTxt);
                }else if(position == 3){
                    bottomNavigation.setNotification("",3);
                    orderTitles.setText("Confirmed Orders");
                    ordrTxt = "Fetching confirmed orders";
                    getOrders("4",ordrTxt);
                }else if(position == 4){
                    bottomNavigation.setNotification("",4);
                    orderTitles.setText("Cancelled Orders");
                    ordrTxt = "Fetching cancelled orders";
                    getOrders("5",ordrTxt);
                }

                // Returning true lets the navigation mark the tapped tab as selected.
                return true;
            }
        });

        // Stored badge counts are applied once here; the network poll may overwrite them later.
        checkBadgeVal();

        // Reopens the same "login" preferences. user_id reads the same "id" key as dealer_id but
        // falls back to "0" instead of "".
        sp = getSharedPreferences("login", Context.MODE_PRIVATE);

        user_id = sp.getString("id","0");

        reg_code = sp.getString("reg_code", "0");

        url = getString(R.string.server_url) + "/api/order-history";

        // getOrders dereferences ordersList, url, user_id and reg_code, so these must be assigned
        // before the first getOrders call just below.
        ordersList = new ArrayList<>();

        partnames = new ArrayList<>();
        prices = new ArrayList<>();

        //order status 0:pending orders.
        getOrders("0","Fetching pending request");

        // Routes back to a dashboard by stored role, but only if an "email" is stored. Roles other
        // than "0", "1" and "6" do nothing; "6" is the last case, so it needs no break.
        Button btndashy = findViewById(R.id.btndashy);

        btndashy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sp.contains("email")){
                    switch (role){
                        case "0":
                           Intent des =  new Intent(Orders.this, Dashboardnav.class);
                           startActivity(des);
                           break;
                        case "1":
                            Intent earnings =  new Intent(Orders.this, GarageDashboard.class);
                            startActivity(earnings);
                            break;
                        case "6":Intent intent = new Intent(Orders.this, MechanicDashboard.class);
                           startActivity(intent);
                    }

                }
            }
        });
    }

    /**
     * Fetches counts once immediately, then posts a runnable that fetches again and reposts itself
     * every delay milliseconds. The loop keeps going until onPause removes the handler's
     * callbacks.
     */
    private void ordersCount(){
        Log.d(TAG, "ordersCount: orders count runs");
        getOrdersCount();
        handler.postDelayed(new Runnable(){
            public void run(){
                Log.d(TAG, "run: running every 5 seconds here!");
                getOrdersCount();
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    /**
     * Posts dealer_id to the count endpoint and hands the five counts to writeBadgeValue on
     * success.
     */
    private void getOrdersCount(){
        Log.d(TAG, "getOrdersCount: running get orders count");
        AndroidNetworking.post(getString(R.string.server_url) + "/api/order-history/count")
                .addBodyParameter("user_id",dealer_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse: "+response);
                        // A missing or false "success" leaves every badge as it was; any missing
                        // count defaults to "0".
                        boolean success = response.optBoolean("success",false);
                        String peding, requested, accepted, confirmed,cancelled;
                        if(success){
                            peding = response.optString("pending_count","0");
                            requested = response.optString("requested_count","0");
                            accepted = response.optString("accepted_count","0");
                            confirmed = response.optString("confirmed_count","0");
                            cancelled = response.optString("cancelled_count","0");
                            Log.d(TAG, "onResponse: peding->"+peding);
                            Log.d(TAG, "onResponse: requested->"+requested);
                            Log.d(TAG, "onResponse: accepted->"+accepted);
                            Log.d(TAG, "onResponse: confirmed->"+confirmed);

                            writeBadgeValue(peding, requested, accepted, confirmed, cancelled);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures are only logged; badges keep their previous values and the poll
                        // keeps running.
                        Log.d(TAG, "onError: error->"+anError.getErrorBody());
                    }
                });
    }

    /**
     * removeCallbacksAndMessages with a null token drops every pending runnable on this handler,
     * which ends the repeating count poll.
     */
    protected void onPause(){
        super.onPause();
        //It will stop handler callback from function start
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each nonzero count is shown on its tab in the order pending, requested, accepted, confirmed,
     * cancelled, for tabs 0 to 4. For example, a pending_count of "3" sets badge "3" on tab 0. A
     * zero count leaves that tab's existing badge unchanged rather than clearing it.
     */
    private void writeBadgeValue(String peding, String requested, String accepted, String confirmed, String cancelled) {
        Log.d(TAG, "writeBadgeValue: writing badge....");
        // Integer.parseInt throws NumberFormatException for text that is not a plain integer, such
        // as "" or "2.0".
        if(Integer.parseInt(peding) != 0){
            bottomNavigation.setNotification(peding,0);
        }
        if(Integer.parseInt(requested) != 0){
            bottomNavigation.setNotification(requested,1);
        }
        if(Integer.parseInt(accepted) != 0){
            bottomNavigation.setNotification(accepted,2);
        }
        if(Integer.parseInt(confirmed) != 0){
            bottomNavigation.setNotification(confirmed,3);
        }
        if(Integer.parseInt(cancelled) != 0){
            bottomNavigation.setNotification(cancelled,4);
        }

    }

    /**
     * Reads stored badge counts and shows each positive one. requests_badge goes on tab 0,
     * pending_badge on tab 1, accepted_badge on tab 2 and cancelled_badge on tab 3. Counts of zero
     * or less leave the badge untouched.
     */
    public void checkBadgeVal(){
        SharedPreferences sp = getSharedPreferences("user_notifyme", MODE_PRIVATE);
        int requestbadge = sp.getInt("requests_badge",0);
        int pendubadge = sp.getInt("pending_badge",0);
        int cancebadge = sp.getInt("cancelled_badge",0);
        sp.getInt("confirmed_badge",0);
        int accbadge = sp.getInt("accepted_badge",0);

        String requeststring, pendingtring, accepttring, canceltring;

        if(requestbadge > 0){
            requeststring = String.valueOf(requestbadge);
            bottomNavigation.setNotification(requeststring,0);
        }
        if(pendubadge > 0){
            pendingtring = String.valueOf(pendubadge);
            bottomNavigation.setNotification(pendingtring,1);
        }
        if(cancebadge > 0){
            canceltring = String.valueOf(cancebadge);
            bottomNavigation.setNotification(canceltring,3);
        }
        if(accbadge > 0){
            accepttring = String.valueOf(accbadge);
            bottomNavigation.setNotification(accepttring,2);
        }
    }
    /**
     * Runs the default back behaviour from a view callback.
     */
    public void bucky(View view) {
        super.onBackPressed();
    }
    /**
     * Loads the orders for one server status code into the list, showing title in the progress
     * dialog while the request runs. The adapter is chosen only after parsing succeeds.
     */
    private void  getOrders(final String status, String title) {
        // Emptying the list and detaching the adapter keeps the previous tab's rows from showing
        // while the new request is in flight.
        ordersList.clear();
        recyclerView.setAdapter(null);

        loadingDialog.setTitleText(title);
        // The loading dialog can be dismissed with back but not by touching outside it.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);

        AndroidNetworking.post(url)
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("status",status)
                .addBodyParameter("reg_code",reg_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed before parsing, so a parse failure leaves
                        // neither the loader nor an error on screen.
                        loadingDialog.dismiss();
                        try {
                            boolean exists = response.optBoolean("success",false);
                            if(exists){
                                // getJSONArray throws if "order" is missing or not an array, which
                                // jumps to the catch below with no adapter attached.
                                JSONArray ordersArray = response.getJSONArray("order");
                                for(int o=0;o<ordersArray.length();o++){
                                    JSONObject orderObj = ordersArray.getJSONObject(o);
                                    orderID = orderObj.optString("id","");
                                    // This local dealer_id shadows the field, so the id sent by
                                    // getOrdersCount is not changed.
                                    String dealer_id = orderObj.optString("dealer_id","");
                                    orderNo = orderObj.optString("order_number","");
                                    quantity = orderObj.optString("quantity","");
                                    part_name = orderObj.optString("part_name","N/A");
                                    date = orderObj.optString("created_at","");

                                    // Splits created_at on whitespace and keeps the first token,
                                    // so a "date time" value passes only the date part. An empty
                                    // value still gives a one-element array, so strarr[0] exists.
                                    String[] strarr = date.split("\\s+");
                                    mileage = orderObj.optString("mileage","0");
                                    // getString throws if the key is absent, while a JSON null
                                    // comes back as the text "null", which is replaced with "0"
                                    // below.
                                    price = orderObj.getString("price");
                                    additional_services = orderObj.optString("additional_services","");
                                    additional_cost = orderObj.getString("additional_cost");
                                    part_number = orderObj.optString("part_number","");
                                    chasis_number = orderObj.optString("chasis_frame","");
                                    make = orderObj.optString("make","");
                                    model = orderObj.optString("model","");
                                    part_condition = orderObj.optString("part_condition","");
                                    reg_numbers = orderObj.optString("reg_number","");
                                    installation = orderObj.optString("installation","");
                                    // The local reg_code shadows the field, so later requests
                                    // still send the reg_code read from preferences.
                                    String reg_code = orderObj.optString("reg_code","");

                                    yom = orderObj.optString("yom","");

                                    confirm_installation = orderObj.optString("part_installation_status","");
                                    payment_confirmation = orderObj.optString("receipt_submission_status","");

                                    // A null cost read as "null" becomes "0", so adapters get a
                                    // numeric string.
                                    if(TextUtils.equals(additional_cost,"null")){
                                        additional_cost ="0";
                                    }

                                    if(TextUtils.equals(price,"null")){
                                        price ="0";
                                    }

                                    // A missing "dealer" object throws here. Orders parsed before
                                    // it stay in ordersList, but no adapter is attached.
                                    JSONObject bizObject = orderObj.getJSONObject("dealer");
                                    bizName = bizObject.optString("business_name","");
                                    bizPhone = bizObject.optString("phone","");

                                    ordersList.add(new OrdersModel(dealer_id,bizName,part_name,orderNo,quantity,price,orderID,strarr[0],mileage,
                                            additional_cost,additional_services, part_number, chasis_number,make,model, part_condition,reg_numbers,
                                            installation,reg_code,bizPhone,yom,confirm_installation, payment_confirmation));
                                }

                                // Translates the server status string into an adapter choice: "1"
                                // gives 0, "3" gives 1, "5" gives 2, "4" gives 3, "0" gives 4 and
                                // "2" gives 5. Any other status keeps -1.
                                int statusInt = -1;

                                switch (status) {
                                    case "1":
                                        statusInt = 0;
                                        break;
                                    case "3":
                                        statusInt = 1;
                                        break;
                                    case "5":
                                        statusInt = 2;
                                        break;
                                    case "4":
                                        statusInt = 3;
                                        break;
                                    case "0":
                                        statusInt = 4;
                                        break;
                                    case "2":
                                        statusInt = 5;
                                        break;
                                }

                                // Priced orders get PricedOrdersAdapter, accepted ones get
                                // AcceptedAdapter, and cancelled and confirmed both get
                                // ConfirmedAdapter. Statuses "0", "2" and anything unmapped fall
                                // through to OrdersAdapter.
                                switch (statusInt) {
                                    case 0:
                                        PricedOrdersAdapter pricedOrdersAdapter = new PricedOrdersAdapter(Orders.this, ordersList);
                                        recyclerView.setAdapter(pricedOrdersAdapter);
                                        break;
                                    case 1:
                                        AcceptedAdapter oneAdapter = new AcceptedAdapter(Orders.this, ordersList);
                                        // setHasStableIds must be called before the adapter is
                                        // attached to the RecyclerView; calling it afterwards
                                        // throws.
                                        oneAdapter.notifyDataSetChanged();
                                        oneAdapter.setHasStableIds(true);
                                        recyclerView.setAdapter(oneAdapter);
                                        break;
                                    case 2:
                                        ConfirmedAdapter confAdapter = new ConfirmedAdapter(Orders.this, ordersList);
                                        recyclerView.setAdapter(confAdapter);
                                        break;
                                    case 3:
                                        ConfirmedAdapter confirmedAdapter = new ConfirmedAdapter(Orders.this, ordersList);
                                        recyclerView.setAdapter(confirmedAdapter);
                                        break;
                                    default:
                                        OrdersAdapter adapter = new OrdersAdapter(Orders.this, ordersList);
                                        recyclerView.setAdapter(adapter);
                                        break;
                                }

                            }
                            else {
                                // The failure body must carry a "message" object; if it is absent,
                                // JSONException is printed and no dialog appears.
                                JSONObject messageObj = response.getJSONObject("message");
                                String msg = messageObj.optString("msg","No orders found");
                                errorDialog =  new SweetAlertDialog(Orders.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(msg);
                                // Not cancelable, so the error dialog stays until dismissed from
                                // its own button.
                                errorDialog.setCancelable(false);
                                errorDialog.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Dismissed first so the spinner never stays up after a failed request.
                        loadingDialog.dismiss();
                        Log.d(TAG, "onError: error->"+anError.getErrorBody());
                        Log.d(TAG, "onError: getErrorDetail->"+anError.getErrorDetail());
                        Log.d(TAG, "onError: getMessage->"+anError.getMessage());
                        Log.d(TAG, "onError: getLocalizedMessage->"+anError.getLocalizedMessage());
                        try {
                            // String.valueOf turns a null error body into the text "null", which
                            // fails to parse, so only the stack trace is printed and no dialog is
                            // shown.
                            JSONObject bigjson = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject smjson = bigjson.getJSONObject("message");
                            String msg = smjson.optString("msg","No orders found");
                            // Uses the dialog created at the start of this getOrders call, not a
                            // fresh one.
                            errorDialog.setTitleText(msg);
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

    }

    /**
     * Returns the id read from "login" in onCreate, or "0" if none was stored; it is null before
     * onCreate runs.
     */
    public String getUid(){
        return user_id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
        }
    }

}
