/*
 * Dealer home screen. A drawer and a four-tab bottom bar load this dealer's orders by status from
 * a server endpoint into one RecyclerView, and badges count new activity in four Firestore
 * collections. Each tab, and each matching drawer item, calls getOrders with a status code;
 * getOrders posts the user id and status, builds DealerOrdersModel rows and picks the adapter for
 * that status. runOnce saves the current count on the dealer's document in each collection to the
 * "notifyme" prefs as a baseline. runRealTime then listens to those collections and shows the
 * count minus that baseline as a badge, checkBadgeVal restores saved badges at start, and
 * onDestroy removes the listeners.
 */
package com.dorrevel.mcarfix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.adapter.DealerCancelledAdapter;
import com.dorrevel.mcarfix.adapter.DealerConfirmAdapter;
import com.dorrevel.mcarfix.adapter.MotoristAdapter;
import com.dorrevel.mcarfix.adapter.MotoristPendingAdapter;
import com.dorrevel.mcarfix.authentication.Login;
import com.dorrevel.mcarfix.authentication.UpdateProfile;
import com.dorrevel.mcarfix.model.DealerOrdersModel;
import com.dorrevel.mcarfix.payments.CheckTokenBalance;
import com.dorrevel.mcarfix.payments.PaymentToken;
import com.dorrevel.mcarfix.payments.SubscriptionOptionsGarage;
import com.dorrevel.mcarfix.payments.TokenHistory;
import com.dorrevel.mcarfix.purchasereceipts.DealerPurchaseReceipts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dealertest extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * user_id and fullname come from the "login" prefs in onCreate and stay null until then; url
     * is the order-history endpoint; dealer_id is the same "id" pref, read earlier because the
     * Firestore document paths need it.
     */
    String fullname,user_id,url,dealer_id;
    private static final String TAG = "monster";
    SharedPreferences sp;
    SweetAlertDialog errorDialog;
    RecyclerView recyclerView;
    /**
     * Rows for the list on screen; getOrders clears it on every call, and the adapter is handed
     * this same list.
     */
    List<DealerOrdersModel> ordersList;
    /**
     * Cleared with the order list on every load; none of the code here fills them.
     */
    ArrayList<String> partnames,prices;
    /**
     * Loader title for the current fetch, set by the tab and drawer handlers just before they call
     * getOrders.
     */
    String orderTxt = "";
    AHBottomNavigation  bottomNavigation;
    FirebaseFirestore db;
    /**
     * One progress dialog reused for every fetch: getOrders retitles and shows it, and the
     * response or error callback dismisses it.
     */
    SweetAlertDialog loadingDialog;
    /**
     * Snapshot listener handles, one for each collection in the order requests, pending,
     * confirmed, cancelled. runRealTime sets all four together, so a non-null registration1 means
     * all four exist.
     */
    ListenerRegistration registration1, registration2, registration3, registration4;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a needed order: dealer_id must be read before runOnce builds document
        // paths, and bottomNavigation must be found before checkBadgeVal sets badges. url,
        // recyclerView and the lists are set before the first getOrders call, which uses all of
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealertest);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        dealer_id = getSharedPreferences("login",MODE_PRIVATE).getString("id","");

        //firestore
        db = FirebaseFirestore.getInstance();

        //init network
        AndroidNetworking.initialize(getApplicationContext());

        // Built once here so every getOrders call can reuse and retitle the same dialog.
        loadingDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);


        //drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger icon; syncState shows the icon matching the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each drawer icon in its own colours instead of a single tint.
        navigationView.setItemIconTintList(null);

        //init bottom nav
        bottomNavigation = findViewById(R.id.navigationdealer);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.request, R.drawable.iconreq, R.color.navyblue);
        // The four tabs map to positions 0 to 3 in the order they are added; the badge code and
        // the tab handler both rely on that order.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.pending, R.drawable.pending, R.color.navyblue);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.confirmed, R.drawable.confirmed, R.color.navyblue);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.canceled, R.drawable.cancelled, R.color.navyblue);
        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);


        // Set background color
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));
        //Settting title
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setAccentColor(Color.parseColor("#033F63"));
        bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
        // Each tab maps to a server status: position 0 to "0" (requests), 1 to "2" (pending), 2 to
        // "4" (confirmed), 3 to "5" (cancelled). Selecting a tab refreshes the Firestore
        // baselines, clears that tab's badge on screen and reloads the list.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (position == 0) {
                    // Re-reading the counts moves the baselines up to the current values, so a
                    // later change is measured from the moment this tab was opened.
                    runOnce();
                    Log.d(TAG, "onTabSelected: run requested prices");
                    bottomNavigation.setNotification("", 0);
                    orderTxt  = "Fetching requested prices";
                    getOrders("0",orderTxt);

                    // Only the requests tab resets its stored badge to 0; the other tabs clear the
                    // badge on screen but leave their saved number in prefs.
                    SharedPreferences sp = getSharedPreferences("notifyme", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("requests_badge",0);
                    editor.commit();
                }
                else if (position == 1) {
                    runOnce();
                    bottomNavigation.setNotification("", 1);
                    orderTxt = "Fetching pending orders";
                    getOrders("2", orderTxt);
                }
                else if(position == 2){

                    runOnce();
                    bottomNavigation.setNotification("",2);
                    orderTxt = "Fetching confirmed orders";
                    getOrders("4",orderTxt);
                }
                else if(position == 3){

                    runOnce();
                    bottomNavigation.setNotification("",3);
                    orderTxt = "Fetching cancelled orders";
                    getOrders("5",orderTxt);
                }
                // Returning true accepts the selection so the tab shows as active.
                return true;
            }
        });

        //call the notification value
        checkBadgeVal();

        //start run listener
        runOnce();


        // Every list load posts to this one endpoint and tells the statuses apart only by the
        // "status" body parameter.
        url = getString(R.string.server_url) + "/api/order-history";
        recyclerView = findViewById(R.id.recylcerViewOrders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sp =  getSharedPreferences("login",MODE_PRIVATE);
        user_id = sp.getString("id","0");
        fullname = sp.getString("fullname","0");
        ordersList= new ArrayList<>();
        partnames = new ArrayList<>();
        prices = new ArrayList<>();
        // Opens on the requests list, matching tab 0, without firing the tab listener.
        getOrders("0","Fetching requested prices");
    }

    /**
     * Restores badges saved by the snapshot listeners, so new activity still shows after the
     * screen is recreated. A value of 0 or less leaves that tab bare. Positions follow the tab
     * order, which is why the cancelled badge goes to 3 and the confirmed badge to 2.
     */
    public void checkBadgeVal(){
        SharedPreferences sharedPreferences = getSharedPreferences("notifyme",MODE_PRIVATE);
        int requestsBadge = sharedPreferences.getInt("requests_badge",0);
        int pendingBadge = sharedPreferences.getInt("pending_badge",0);
        int cancelledBadge = sharedPreferences.getInt("cancelled_badge",0);
        int confirmedBadge = sharedPreferences.getInt("confirmed_badge",0);
        if(requestsBadge > 0){
            String value = String.valueOf(requestsBadge);
            Log.d(TAG, "checkBadgeVal: bottom nav pos 0 ->>"+value);
            bottomNavigation.setNotification(value,0);
        }
        if(pendingBadge > 0){
            String value = String.valueOf(pendingBadge);
            bottomNavigation.setNotification(value,1);
        }

        if(cancelledBadge > 0){
            String value = String.valueOf(cancelledBadge);
            bottomNavigation.setNotification(value,3);
        }

        if(confirmedBadge > 0){
            String value = String.valueOf(confirmedBadge);
            bottomNavigation.setNotification(value,2);
        }
    }

    /**
     * Fires four independent reads of this dealer's document, one per collection. Each success
     * with an existing document stores its "count" as the baseline under the collection's key and
     * then calls runRealTime. That can happen up to four times per call, and runRealTime's guard
     * keeps only the first. If none of the four documents exists, the listeners are never started.
     */
    public void runOnce(){
        DocumentReference ref = db.collection("requests").document(dealer_id);
        DocumentReference refPending = db.collection("pending").document(dealer_id);
        DocumentReference refConfirmed = db.collection("confirmed").document(dealer_id);
        DocumentReference refCancelled = db.collection("cancelled").document(dealer_id);

        ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    Log.d(TAG, "onComplete: docrequests running successful");
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()){
                        // Stored synchronously with commit, so the listener's later read of
                        // "requests" sees this baseline.
                        int docInitCount = doc.getLong("count").intValue();
                        Log.d(TAG, "onComplete: docrequests count"+docInitCount);
                        SharedPreferences sp = getSharedPreferences("notifyme", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("requests",docInitCount);
                        editor.commit();
                        runRealTime();
                    }
                }
            }
        });

        refPending.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()){
                        int docPending = doc.getLong("count").intValue();
                        SharedPreferences sp = getSharedPreferences("notifyme", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("pending",docPending);
                        editor.commit();
                        runRealTime();
                    }
                }
            }
        });

        refConfirmed.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()){
                        int docConfirmed = doc.getLong("count").intValue();
                        SharedPreferences sp = getSharedPreferences("notifyme", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("confirmed",docConfirmed);
                        editor.commit();
                        runRealTime();
                    }
                }
            }
        });

        refCancelled.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()){
                    DocumentSnapshot doc = task.getResult();
                    if (doc.exists()){
                        int docCancelled = doc.getLong("count").intValue();
                        SharedPreferences sp = getSharedPreferences("notifyme", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("cancelled",docCancelled);
                        editor.commit();
                        runRealTime();
                    }
                }
            }
        });
    }

    public void runRealTime(){
        // Any further call returns at once, which stops repeated runOnce calls from stacking
        // duplicate listeners. Fresh baselines still reach the existing listeners, because those
        // read prefs on every event.
        if (registration1 != null) return; // one set of listeners per screen: the baselines are in prefs
        // Every listener below follows the same steps: ignore errors, skip documents other than
        // dealer_id, skip ADDED, which covers the documents delivered in the first snapshot, and
        // act only on MODIFIED.
        registration1 =  db.collection("requests").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null){
                    return;
                }
                for (DocumentChange documentChange: value.getDocumentChanges()){
                    // The listener covers the whole collection: only this dealer's document counts.
                    if (!documentChange.getDocument().getId().equals(dealer_id)) continue;
                    switch (documentChange.getType()){
                        case ADDED:
                            break;
                        case MODIFIED:
                            SharedPreferences sharedPreferences = getSharedPreferences("notifyme", MODE_PRIVATE);
                            int oldNum = sharedPreferences.getInt("requests",0);
                            int newNum = documentChange.getDocument().getLong("count").intValue();
                            // Badge is the current count minus the saved baseline. With a baseline
                            // of 3 and a new count of 5, the badge is "2" and 2 is saved as
                            // requests_badge. A count of 3 or less clears the badge on screen but
                            // leaves the saved badge number untouched.
                            int difference = newNum - oldNum;
                            if(difference > 0){
                                SharedPreferences.Editor editor = getSharedPreferences("notifyme",MODE_PRIVATE).edit();
                                editor.putInt("requests_badge",difference);
                                editor.commit();
                                String value2 = String.valueOf(difference);
                                // Position 0 is the requests tab.
                                bottomNavigation.setNotification(value2,0);
                            }else{
                                bottomNavigation.setNotification("",0);
                            }
                            break;
                        case REMOVED:
                            break;
                    }
                }
            }
        });

        registration2 =  db.collection("pending").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null){
                    return;
                }
                for (DocumentChange documentChange: value.getDocumentChanges()){
                    if (!documentChange.getDocument().getId().equals(dealer_id)) continue;
                    switch (documentChange.getType()){
                        case ADDED:
                            break;
                        case MODIFIED:
                            SharedPreferences sharedPreferences = getSharedPreferences("notifyme", MODE_PRIVATE);
                            int oldNum = sharedPreferences.getInt("pending",0);
                            int newNum = documentChange.getDocument().getLong("count").intValue();
                            int difference = newNum - oldNum;
                            if(difference > 0){
                                SharedPreferences.Editor editor = getSharedPreferences("notifyme",MODE_PRIVATE).edit();
                                editor.putInt("pending_badge",difference);
                                editor.commit();
                                String value2 = String.valueOf(difference);
                                // Position 1 is the pending tab; the badge number is kept under
                                // pending_badge so checkBadgeVal can restore it.
                                bottomNavigation.setNotification(value2,1);
                            }else{
                                bottomNavigation.setNotification("",1);
                            }
                            break;
                        case REMOVED:
                            break;
                    }
                }
            }
        });

        registration3 = db.collection("confirmed").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null){
                    return;
                }
                for (DocumentChange documentChange: value.getDocumentChanges()){
                    if (!documentChange.getDocument().getId().equals(dealer_id)) continue;
                    switch (documentChange.getType()){
                        case ADDED:
                            break;
                        case MODIFIED:
                            SharedPreferences sharedPreferences = getSharedPreferences("notifyme", MODE_PRIVATE);
                            int oldNum = sharedPreferences.getInt("confirmed",0);
                            int newNum = documentChange.getDocument().getLong("count").intValue();
                            int difference = newNum - oldNum;
                            if(difference > 0){
                                SharedPreferences.Editor editor = getSharedPreferences("notifyme",MODE_PRIVATE).edit();
                                editor.putInt("confirmed_badge",difference);
                                editor.commit();
                                String value2 = String.valueOf(difference);
                                // Position 2 is the confirmed tab, matching the mapping in
                                // checkBadgeVal.
                                bottomNavigation.setNotification(value2,2);
                            }else{
                                bottomNavigation.setNotification("",2);
                            }
                            break;
                        case REMOVED:
                            break;
                    }
                }
            }
        });

        registration4 =  db.collection("cancelled").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error != null){
                    return;
                }
                for (DocumentChange documentChange: value.getDocumentChanges()){
                    if (!documentChange.getDocument().getId().equals(dealer_id)) continue;
                    switch (documentChange.getType()){
                        case ADDED:
                            break;
                        case MODIFIED:
                            SharedPreferences sharedPreferences = getSharedPreferences("notifyme", MODE_PRIVATE);
                            int oldNum = sharedPreferences.getInt("cancelled",0);
                            int newNum = documentChange.getDocument().getLong("count").intValue();
                            int difference = newNum - oldNum;
                            if(difference > 0){
                                SharedPreferences.Editor editor = getSharedPreferences("notifyme",MODE_PRIVATE).edit();
                                editor.putInt("cancelled_badge",difference);
                                // apply writes in the background, unlike the commit calls in the
                                // other listeners; the badge on screen is set right away either
                                // way.
                                editor.apply();
                                String value2 = String.valueOf(difference);
                                // Position 3 is the cancelled tab.
                                bottomNavigation.setNotification(value2,3);
                            }else{
                                bottomNavigation.setNotification("",3);
                            }
                            break;
                        case REMOVED:
                            break;
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking registration1 alone is enough, since runRealTime assigns all four handles
        // together or none.
        if (registration1 != null) {
            registration1.remove(); registration2.remove(); registration3.remove(); registration4.remove();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Most items open another screen. The order items reload the list with the same status codes
     * as the bottom tabs, but they neither change the selected tab nor refresh the Firestore
     * baselines. Every path, except logout after it finishes the activity, ends by closing the
     * drawer and returning true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()){

            case R.id.nav_dash:
                Intent intent = new Intent(this,Dashboardnav.class);
                startActivity(intent);
                break;

            case R.id.nav_sub:
                // The subscription and profile screens open only when a network is active;
                // otherwise a non-cancelable error dialog is shown.
                if (checkInternet(this)) {
                    Intent sub = new Intent(this, SubscriptionOptionsGarage.class);
                    startActivity(sub);
                }else{
                    errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Check your internet connection and try again");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;
            case R.id.nav_token:

                Intent intent2 = new Intent(this, PaymentToken.class);
                startActivity(intent2);

                break;
            case R.id.nav_ptoken:
                Intent intent3 = new Intent(this, TokenHistory.class);
                startActivity(intent3);
                break;

            case R.id.nav_ctoken:
                Intent intent4 = new Intent(this, CheckTokenBalance.class);
                startActivity(intent4);

                break;
            case R.id.nav_phone:
                // ACTION_DIAL only fills in the number in the dialer; the user still has to place
                // the call.
                Intent dial = new Intent(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:+254700000000"));
                startActivity(dial);
                break;

            case R.id.nav_howto:
                Intent howto = new Intent(this, HowToPay.class);
                startActivity(howto);
                break;

            case R.id.nav_penorders:
                orderTxt = "Fetching pending orders";
                getOrders("2",orderTxt);
                break;

            case R.id.nav_request:
                orderTxt = "Fetching requested prices";
                getOrders("0",orderTxt);
                break;

            case R.id.nav_orderhist:
                orderTxt = "Fetching confirmed orders";
                getOrders("4",orderTxt);
                break;
            case R.id.nav_cancel:
                orderTxt = "Fetching cancelled orders";
                getOrders("5",orderTxt);
                break;

            //update profile
            case R.id.nav_update:
                if (checkInternet(this)) {
                    Intent update_profile = new Intent(this, UpdateProfile.class);
                    startActivity(update_profile);
                }else{
                    errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Check your internet connection and try again");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
                break;

            case R.id.nav_purchaseReceipts:
                Intent intent5 = new Intent(this, DealerPurchaseReceipts.class);
                startActivity(intent5);
                break;

            // Logout wipes every "login" pref, including the id and name this screen read. Login
            // then starts with NEW_TASK and CLEAR_TOP, and finish removes this screen from the
            // back stack.
            case R.id.nav_log:
                SharedPreferences sp =  getSharedPreferences("login",MODE_PRIVATE);
                SharedPreferences.Editor editor= sp.edit();
                editor.clear();
                editor.apply();

                Intent getout = new Intent(this,Login.class);
                getout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(getout);
                finish();
                break;
            default:break;

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    //load orders
    private void getOrders(String status,String loaderText) {
        // Clearing the lists and detaching the adapter before the request means the old status's
        // rows disappear at once and never mix with the new ones.
        ordersList.clear();
        recyclerView.setAdapter(null);
        partnames.clear();
        prices.clear();
        loadingDialog.setTitleText(loaderText);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // Fresh error dialog for this request; onError uses this instance, while the no-success
        // branch builds its own.
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        // Sends user_id and the status code as a form POST. The response is never cached, so each
        // tab switch fetches current data.
        AndroidNetworking.post(url)
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("status",status)
                .doNotCacheResponse()
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // A missing or non-boolean "success" counts as failure and goes to the
                            // message branch.
                            boolean success = response.optBoolean("success",false);
                            if(success){
                                // Each element of "order" becomes one row; most fields fall back
                                // to a default when absent, through optString.
                                JSONArray dataArray = response.getJSONArray("order");
                                for(int i =0; i<dataArray.length();i++){
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    String orderID = jsonObject.optString("id","");
                                    String orderNumber  = jsonObject.optString("order_number","");
                                    String part_quantity = jsonObject.optString("quantity","");
                                    String car_chassis_number= jsonObject.optString("chasis_frame","");
                                    String carModel= jsonObject.optString("model","");
                                    String carMake= jsonObject.optString("make","");
                                    String yearmodel = jsonObject.optString("yom","");
                                    String part_name= jsonObject.optString("part_name","N/A");
                                    String part_number =jsonObject.optString("part_number","N/A");
                                    String date_created = jsonObject.optString("created_at","");
                                    // Only the first whitespace-separated token of created_at is
                                    // kept, so "day time" becomes "day". An empty created_at still
                                    // yields one empty token, so datecreate[0] exists.
                                    String[] datecreate = date_created.split("\\s+");
                                    String mileage = jsonObject.optString("mileage","0");
                                    String new_price = jsonObject.optString("price","0");
                                    String quality = jsonObject.optString("part_condition","");
                                    String order_photo = jsonObject.optString("order_image","");
                                    String service = jsonObject.optString("additional_services","");
                                    // Unlike the fields above, getString throws when
                                    // "additional_cost" is absent, which abandons the whole
                                    // response in the catch below.
                                    String services_cost = jsonObject.getString("additional_cost");
                                    // A JSON null comes back as the text "null", so price and cost
                                    // are replaced with "0" for the adapters.
                                    if(TextUtils.equals(services_cost,"null")){
                                        services_cost = "0";
                                    }
                                    if(TextUtils.equals(new_price,"null")){
                                        new_price="0";
                                    }
                                    // The nested buyer object is required; if it is absent,
                                    // getJSONObject throws and the response is abandoned.
                                    JSONObject buyer = jsonObject.getJSONObject("buyer");
                                    String phone = buyer.optString("phone","");
                                    String username = buyer.optString("fullname","");
                                    
                                    ordersList.add(new DealerOrdersModel(username,part_name,part_number,mileage,
                                            new_price,car_chassis_number,carMake,phone,
                                            part_quantity,quality,datecreate[0],orderNumber,service,services_cost,
                                            orderID,order_photo,carModel,yearmodel));
                                }
                                // The adapter type follows the status that was requested, not
                                // anything in the response. A status outside these four leaves the
                                // RecyclerView without an adapter.
                                switch (status){

                                    case "0":
                                        MotoristAdapter request_adapter = new MotoristAdapter(Dealertest.this, ordersList);
                                        recyclerView.setAdapter(request_adapter);
                                        break;

                                    case "2":
                                        MotoristPendingAdapter pending_adapter = new MotoristPendingAdapter(Dealertest.this, ordersList);
                                        recyclerView.setAdapter(pending_adapter);
                                        break;

                                    case "4":
                                        DealerConfirmAdapter confirm_adapter = new DealerConfirmAdapter(Dealertest.this, ordersList);
                                        recyclerView.setAdapter(confirm_adapter);
                                        break;

                                    case "5":
                                        DealerCancelledAdapter cancelled_adapter = new DealerCancelledAdapter(Dealertest.this, ordersList);
                                        recyclerView.setAdapter(cancelled_adapter);
                                        break;
                                }
                                loadingDialog.dismiss();
                            }
                            else{
                                loadingDialog.dismiss();
                                // The server's failure body carries a "message" object with an
                                // optional "msg"; without "msg" the dialog says "No orders found".
                                JSONObject err  = response.getJSONObject("message");
                                String message = err.optString("msg","No orders found");
                                errorDialog = new SweetAlertDialog(Dealertest.this,SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(false);
                                errorDialog.show();
                            }
                        }
                        catch (JSONException e) {
                            // Parse failures are only printed; whatever rows were built before the
                            // failure are not shown, because no adapter was set.
                            e.printStackTrace();
                        }
                    }



                    @Override
                    public void onError(ANError anError) {
                        // The loader closes before the error body is parsed, so it does not stay
                        // on screen on either path below.
                        loadingDialog.dismiss();
                        try {
                            //converting error body to a JSONObject
                            JSONObject obj = new JSONObject(String.valueOf(anError.getErrorBody()));
                            JSONObject err = obj.getJSONObject("message");
                            String message = err.optString("msg","No orders found");
                            errorDialog.setTitleText(message);
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorDialog.setTitleText("An error occurred, please try again");
                            errorDialog.show();
                        }
                    }
                });
    }

    /**
     * Returns the id read from the "login" prefs in onCreate, or "0" when none is stored.
     */
    public String getUid(){
        return user_id;
    }

    /**
     * Returns the fullname read from the "login" prefs in onCreate, or "0" when none is stored.
     */
    public String getUname(){
        return fullname;
    }

    //Checking internet connectivity
    public boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo and so false; a link that is still connecting
        // already counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


}
