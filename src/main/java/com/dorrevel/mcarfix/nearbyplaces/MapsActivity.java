/*
 * Shows a map of nearby places of one chosen kind around the device's current location, with a
 * list of the same places in a bottom sheet. A bottom-navigation item picks the kind and arms a
 * one-shot flag. The next location fix then builds a Places nearby-search URL. Its results become
 * coloured markers, a list of coordinates and, as each per-place details request answers, one row
 * in the list. Tapping a row reads the same index in the coordinate list and zooms to a new marker
 * there. The location callback reads the shared fields placeType and fetchLocation, and the tap
 * handler reads latLngList and modelCombineList.
 */
package com.dorrevel.mcarfix.nearbyplaces;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.nearbyplaces.Model2.MyPojo1;
import com.dorrevel.mcarfix.nearbyplaces.Model2.Photo;
import com.dorrevel.mcarfix.nearbyplaces.ModelClasses.Myplaces;
import com.dorrevel.mcarfix.nearbyplaces.ModelClasses.Results;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady and null until then; every marker, clear and camera call below goes
     * through it.
     */
    private GoogleMap mMap;
    /**
     * Kind of place searched for; the default makes the first search a police-station search. Its
     * exact text picks the marker colour, the keyword branch in getUrl and the row label, so the
     * strings set by the navigation handler must match those comparisons.
     */
    public String placeType="police station";
    /**
     * Last nearby-search URL, built by the location callback from the fix that started the search.
     */
    public String publicPlacesUrl;
    /**
     * One MarkerOptions reused for every result marker; its position, title and icon are
     * overwritten before each addMarker call.
     */
    MarkerOptions markerOptions;

    /**
     * Replaced by a new client each time a navigation item is picked.
     */
    private FusedLocationProviderClient fusedLocationClient;
    LocationRequest locationRequest;
    /**
     * Rebuilt by buildLocationCallBack; removeLocationUpdates only stops the object that was
     * registered, so this must still hold that object when it is removed.
     */
    LocationCallback locationCallback;
    /**
     * Holds the last row built by a details response.
     */
    ModelCombine modelCombine;

    /**
     * One-shot trigger: true means the next location fix starts a search. The callback sets it
     * back to false right after sending the request, so later fixes do nothing until a navigation
     * item sets it again.
     */
    boolean fetchLocation;

    //list of data from myPlaces request

    List<Results> resultsList = new ArrayList<>();
    /**
     * Coordinates of the current search's results in result order; tapping row N reads index N
     * here.
     */
    List<LatLng> latLngList = new ArrayList<>();
    List<Photo> photoList = new ArrayList<>();

//combined list of data to feed into bindviews
    List<ModelCombine> modelCombineList = new ArrayList<>();


    /**
     * Replaced with a new instance for each search.
     */
    NearbyPlacesAdapter nearbyPlacesAdapter;
    RecyclerView recyclerView;
    /**
     * Drives the sheet in layoutBottomSheet; its state decides the sheetControl label.
     */
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    TextView sheetControl;

    TextView placeText;
    ImageView backArrow;
    View mapView;
    /**
     * Shown when a place kind is picked and hidden by backArrow.
     */
    CardView toolbarSearch;




    /**
     * Items set placeType to one of police station, insurance companies, petrol station, towing
     * and hospital; each must match the strings compared in getUrl and in the marker colour
     * branches.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {

                // Every item follows the same sequence: clear the map, set placeType, re-arm
                // fetchLocation, then remove the previous callback's updates and build a fresh
                // request and callback before requesting updates. The callback reads placeType and
                // fetchLocation when a fix arrives, so both must be set before requestLocationUpdates.
                case R.id.nav_police:
                    // Removes the previous search's markers, and any tapped-row markers, before
                    // new results arrive.
                    mMap.clear();
                    Toast.makeText(MapsActivity.this, "Police station", Toast.LENGTH_LONG).show();
                    placeType = "police station";
                    fetchLocation=true;

                    // Must run before buildLocationCallBack replaces the field, since only the
                    // registered callback object can be removed. Otherwise the old callback would
                    // keep receiving fixes alongside the new one.
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
                    buildLocationRequest();
                    buildLocationCallBack();

                    // publicPlacesUrl is only rebuilt when the next fix reaches the callback, so
                    // this logs the previous search's URL, or null before the first one.
                    Log.d("defcon", "places police "+publicPlacesUrl);

                    // Navigation callbacks run on the UI thread, so Looper.myLooper() is the main
                    // looper here and fixes are delivered on it.
                    fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    toolbarSearch.setVisibility(View.VISIBLE);
                    // The label shows the raw placeType text, e.g. "police station".
                    placeText.setText(placeType);

                    return true;
                case R.id.nav_insurance:

                    mMap.clear();
                    Toast.makeText(MapsActivity.this, "Insurance companies", Toast.LENGTH_LONG).show();
                    placeType = "insurance companies";
                    fetchLocation=true;

                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
                    buildLocationRequest();
                    buildLocationCallBack();

                    Log.d("defcon", "places insurance "+publicPlacesUrl);

                    fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());

                    toolbarSearch.setVisibility(View.VISIBLE);
                    placeText.setText(placeType);
                    return true;
                case R.id.nav_petrol:

                    mMap.clear();
                    Toast.makeText(MapsActivity.this, "Petrol station", Toast.LENGTH_LONG).show();
                    placeType = "petrol station";
                    fetchLocation=true;

                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
                    buildLocationRequest();
                    buildLocationCallBack();

                    Log.d("defcon", "places petrol "+publicPlacesUrl);

                    fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    toolbarSearch.setVisibility(View.VISIBLE);
                    placeText.setText(placeType);
                    return true;
                case R.id.nav_towing:

                    mMap.clear();
                    Toast.makeText(MapsActivity.this, "Nearby Towing Service.", Toast.LENGTH_LONG).show();
                    placeType = "towing";
                    fetchLocation=true;

                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
                    buildLocationRequest();
                    buildLocationCallBack();

                    Log.d("defcon", "places towing "+publicPlacesUrl);

                    fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());
                    toolbarSearch.setVisibility(View.VISIBLE);
                    placeText.setText(placeType);



                    return true;
                case R.id.nav_hospital:


                    mMap.clear();
                    Toast.makeText(MapsActivity.this, "Nearby Hospital", Toast.LENGTH_LONG).show();
                    placeType = "hospital";
                    fetchLocation=true;

                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    fusedLocationClient = LocationServices.getFusedLocationProviderClient(MapsActivity.this);
                    buildLocationRequest();
                    buildLocationCallBack();

                    Log.d("defcon", "places hsopitla "+publicPlacesUrl);

                    fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());

                    toolbarSearch.setVisibility(View.VISIBLE);
                    placeText.setText(placeType);
                    return true;
            }
            // An id not listed returns false, so the tapped item is not shown as selected.
            return false;
        }
    };







    /**
     * Wires up the views and the location request and callback but does not request updates. That
     * waits for onMapReady, because the callback draws through mMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policenearby);


        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Kept so onMapReady can look inside the map fragment's view hierarchy and reposition a
        // child view.
        mapView= mapFragment.getView();
        // onMapReady runs later with the map; until then mMap stays null.
        mapFragment.getMapAsync(this);


        // The shared options object that the location callback fills for each result marker.
        markerOptions = new MarkerOptions();

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // A null tint list shows each icon in its own colours instead of the navigation view's
        // tint.
        navView.setItemIconTintList(null);

        toolbarSearch = findViewById(R.id.toolbarSearch);


        // Arms the first search, which fires on the first fix after onMapReady registers the
        // callback.
        fetchLocation =true;
        Log.d("defcon", "onCreate: maps activity onstart");

        // The navigation handler replaces this client and takes over the registered callback on
        // each item pick.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The request and callback must exist before onMapReady passes them to
        // requestLocationUpdates.
        buildLocationRequest();
        buildLocationCallBack();

        sheetControl = findViewById(R.id.bottomsheetbtn);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        // The sheet behaviour comes from the layout that holds the list; the callback and button
        // below both change its state.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
placeText = findViewById(R.id.idPlaceText);
backArrow = findViewById(R.id.idBackarrow);

        recyclerView = findViewById(R.id.contactList);
        // The list's own size does not depend on how many rows the adapter holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    // Hides the search toolbar and the whole bottom sheet; location updates and map markers are
    // left as they are.
    backArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toolbarSearch.setVisibility(View.GONE);
            layoutBottomSheet.setVisibility(View.GONE);
        }
    });
//setBottomsheetstate
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the expanded and collapsed states change the label; dragging, settling and
                // hidden fall to default and leave it.
                switch (newState){
                    case BottomSheetBehavior.STATE_EXPANDED:
                        //expanded
                        sheetControl.setText("Close Sheet");
                        // Rows are added to modelCombineList after the adapter is created, as
                        // details responses arrive, so expanding the sheet refreshes the adapter
                        // to show them. The null check covers an expand before any search has
                        // returned.
                        if (nearbyPlacesAdapter != null) {
                            nearbyPlacesAdapter.notifyDataSetChanged();
                        }
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        //collapsed
                        sheetControl.setText("Expand Sheet");
                        break;

                    default:
                        break;
                }            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });


//Bottomsheet control
        sheetControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any state other than expanded, including collapsed, dragging or settling, counts
                // as closed, so a tap expands the sheet.
                if(sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED){
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    sheetControl.setText("Close sheet");



                }else{
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    sheetControl.setText("Expand sheet");

                }

            }

        });

    }

    /**
     * Runs on every start of the activity, including a return from the background, so the
     * disclaimer appears each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The message and title come from string resources, so their text can change without
        // touching this code.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

// Add the buttons
        builder.setMessage(R.string.policedisclaimer);
        builder.setTitle(R.string.warranty);
        // Lets the back key dismiss the dialog too; Proceed only cancels it, so both just close
        // it.
        builder.setCancelable(true);

        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.cancel();
            }
        });

// Create the AlertDialog
        AlertDialog dialog = builder.create();

        // Shown without checking for an earlier dialog, so each start creates a new one.
        dialog.show();

    }

    //back method to go back to previous screen
    public void backbtn(View view) {

        // Calls the superclass back handling directly, so it behaves like the system back key.
        super.onBackPressed();

    }

    /**
     * Needs location permission already granted, since setMyLocationEnabled throws a
     * SecurityException without it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker in Nairobi and move the camera
        LatLng nairobi = new LatLng(-1, 37.0);
        // The camera moves to search results when they arrive; this marker stays until a
        // navigation item clears the map.
        mMap.addMarker(new MarkerOptions().position(nairobi).title("Marker in Nairobi"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(nairobi));
        mMap.setMyLocationEnabled(true);
        // Starts the first search for the initial placeType as soon as a fix arrives, now that
        // the map its markers go on is ready.
        fusedLocationClient.requestLocationUpdates(locationRequest,locationCallback, Looper.myLooper());

        // Views are looked up by the ids parsed from "1" and then "2", the second inside the
        // parent of the first. The check covers a missing map view or first view, in which case
        // the default layout is kept.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, for exemple, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // Dropping top alignment and adding bottom alignment moves the view to the bottom of
            // its parent.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are in pixels: 30 from the right edge and 150 from the bottom.
            layoutParams.setMargins(0, 0, 30, 150);


        }


    }

    //onDestroy lifecycle to cancel out user location updates
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the callback held in the field is removed, so fixes stop reaching this activity
        // once it is destroyed.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }
    //google api for getting myiPlaces based on type of place

    Observable<Myplaces> getNearbyPlacesApi(String url){
        // Builds a GET for the URL whose JSON response is parsed into Myplaces and emitted to the
        // subscriber.
        return Rx2AndroidNetworking.get(url)
                .build()
                .getObjectObservable(Myplaces.class);
    }

    //google place details api
    Observable<MyPojo1> getPlaceDetailsApi(String url){
        // Same pattern as getNearbyPlacesApi, with the details response parsed into MyPojo1.
        return Rx2AndroidNetworking.get(url)
                .build()
                .getObjectObservable(MyPojo1.class);
    }


    //locaion requests for getting users current location

    void buildLocationRequest(){
        // Replaces the field, so the next requestLocationUpdates call uses this fresh request.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: updates about every 15 s, never faster than every 5 s.
        locationRequest.setInterval(15000);
        locationRequest.setFastestInterval(5000);
        // In metres: a fix is delivered only after the device has moved at least 10 m.
        locationRequest.setSmallestDisplacement(10f);
    }

    //location callback for getting users current location
    //app needs to invoke locationcallback

    void buildLocationCallBack(){
        // Each call creates a new callback object; the navigation handler removes the previous one
        // before calling this.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {

                // A result may carry several locations, but fetchLocation is cleared after the
                // first search is sent, so only the first location in the batch is used.
                for (Location location: locationResult.getLocations()){
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();

                    // While the flag is false, fixes are ignored entirely and the map does not
                    // follow the device.
                    if(fetchLocation){
                    // E.g. latitude -1.28, longitude 36.82 and placeType "hospital" give a URL
                    // with location=-1.28,36.82 and both type and keyword set to "hospital". The
                    // request then runs on an io thread and its result is handled on the main
                    // thread, which the map and views need.
                    publicPlacesUrl = getUrl(latitude,longitude, placeType);

                //send network request to places api

                    getNearbyPlacesApi(publicPlacesUrl)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Myplaces>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull Myplaces myplaces) {
                                    // Results replace the previous search's results; both lists
                                    // are cleared before refilling so latLngList indexes line up
                                    // with this response.
                                    resultsList.clear();
                                    latLngList.clear();

                                    // An empty results array adds no markers and no details
                                    // requests, and the list below is set up with no rows.
                                    int len = myplaces.getResults().length;
                                    for(int i=0; i<len; i++){
                                        // Coordinates arrive as strings and are parsed; a
                                        // non-numeric value makes parseDouble throw a
                                        // NumberFormatException.
                                        double latitudepoint = Double.parseDouble(myplaces.getResults()[i].getGeometry().getLocation().getLat());
                                        double longitudepoint = Double.parseDouble(myplaces.getResults()[i].getGeometry().getLocation().getLng());
                                        String placeName = myplaces.getResults()[i].getName();

                                        //get the result object which has the place_id needed for details call

                                        Results results = myplaces.getResults()[i];
                                        resultsList.add(results);


                                        LatLng latLng = new LatLng(latitudepoint, longitudepoint);


                                        latLngList.add(latLng);


                                        // The shared markerOptions is changed in place. An icon is
                                        // set only for the five known place types, so any other
                                        // placeType keeps the icon from the previous marker.
                                        markerOptions.position(latLng);
                                        markerOptions.title(placeName);

                                        // Colours per kind: police red, petrol blue, insurance
                                        // orange, towing cyan, hospital green. The tap handler
                                        // uses the same mapping.
                                        if(placeType.equals("police station")){
                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                                        }
                                        else if (placeType.equals("petrol station")){
                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

                                        }
                                        else if (placeType.equals("insurance companies")){
                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));

                                        }
                                        else if (placeType.equals("towing")){
                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));

                                        }
                                        else if (placeType.equals("hospital")){

                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                                        }

                                        // Called once per result, so each result gets its own
                                        // marker even though the options object is reused.
                                        mMap.addMarker(markerOptions);
                                        // The camera moves to each result in turn and so ends
                                        // centred on the last result.
                                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                        // zoomTo keeps the centre just set and changes only the
                                        // zoom, to 14.
                                        mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));

                                        //do place details request using place id from the results obj above.

                                        String place_id = results.getPlace_id();

                                        // One details URL per result, keyed by that result's place
                                        // id.
                                        String detailsUrl = getDetails(place_id);

                                        // One details request is sent per result, one after
                                        // another on a single thread, so the rows come back in
                                        // result order, as the tap handler's latLngList lookup needs.
                                        getPlaceDetailsApi(detailsUrl)
                                                .subscribeOn(Schedulers.single())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<MyPojo1>() {
                                                    @Override
                                                    public void onSubscribe(@NonNull Disposable d) {

                                                    }

                                                    @Override
                                                    public void onNext(@NonNull MyPojo1 myPojo1) {

                                                        // The row is built from the placeName and placeType
                                                        // captured for this result; the details response
                                                        // itself is not read.
                                                        modelCombine = new ModelCombine(null, placeName, placeType);



                                                        modelCombineList.add(modelCombine);






                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable e) {
                                                        // The row takes nothing from the details, so a failed
                                                        // request still adds it and the rows stay in
                                                        // latLngList's order.
                                                        modelCombineList.add(new ModelCombine(null, placeName, placeType));
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });




                                    }



                                    // This clear runs before any details row is added. The details
                                    // responses are delivered on the main thread, which is busy
                                    // running this onNext, so they run only after it returns.
                                    // Without it, rows from the previous search would stay ahead
                                    // of the new ones.
                                    modelCombineList.clear();



                                    // One tap listener serves every search: it reads the fields.
                                    boolean tapsHandled = nearbyPlacesAdapter != null;
                                    //initialize adapter
                                    nearbyPlacesAdapter= new NearbyPlacesAdapter(MapsActivity.this);


                                    //initialize adapter data
                                    nearbyPlacesAdapter.submitList(modelCombineList);
                                    //set adapter in bind

                                    recyclerView.setAdapter(nearbyPlacesAdapter);

                                    // tapsHandled was computed before the adapter was replaced, so
                                    // the listener is attached on the first search only; one
                                    // listener per search would fire once each for every tap.
                                    if (!tapsHandled) recyclerView.addOnItemTouchListener(
                                            new RecyclerItemClickListener(MapsActivity.this, new RecyclerItemClickListener.OnItemClickListener(){

                                                @Override
                                                public void onItemClick(View view, int position) {


                                                    // position is the tapped row; it indexes both
                                                    // latLngList and modelCombineList, which hold the
                                                    // current search's results.
                                                    LatLng latLngClick = latLngList.get(position);
                                                     String placeName = modelCombineList.get(position).getPlaceName();

                                                    // Adds a separate marker for the tapped place and
                                                    // opens its info window, coloured by the same
                                                    // mapping as the result markers.
                                                    if(placeType.equals("police station")){
                                                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                                        mMap.addMarker(new MarkerOptions()
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                                                .position(latLngClick)
                                                                .title( placeName)).showInfoWindow();

                                                    }
                                                    else if (placeType.equals("petrol station")){
                                                        mMap.addMarker(new MarkerOptions()
                                                               .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                                                                .position(latLngClick)
                                                                .title(placeName)).showInfoWindow();


                                                    }
                                                    else if (placeType.equals("insurance companies")){
                                                        mMap.addMarker(new MarkerOptions()
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))
                                                                .position(latLngClick)
                                                                .title(placeName)).showInfoWindow();


                                                    }
                                                    else if (placeType.equals("hospital")){

                                                        mMap.addMarker(new MarkerOptions()
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                                                                .position(latLngClick)
                                                                .title(placeName)).showInfoWindow();

                                                    }
                                                    else if (placeType.equals("towing")){
                                                        mMap.addMarker(new MarkerOptions()
                                                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN))
                                                                .position(latLngClick)
                                                                .title(placeName)).showInfoWindow();


                                                    }

                                                    // Zoom 17 is closer than the 14 used after a search;
                                                    // the bearing turns the view 120 degrees and the
                                                    // tilt tips it 30 degrees.
                                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                                            .target(latLngClick)      // Sets the center of the map to the clicked place
                                                            .zoom(17)                   // Sets the zoom
                                                            .bearing(120)               // Sets the orientation of the camera
                                                            .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                                                            .build();                   // Creates a CameraPosition from the builder
                                                    // Animates from wherever the camera is now to the
                                                    // tapped place.
                                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                                                }
                                            })
                                    );








                                }

                                // A failed nearby search leaves the map and list as they were.
                                // fetchLocation was cleared right after subscribing, so no retry
                                // happens until a navigation item re-arms it.
                                @Override
                                public void onError(@NonNull Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });


                    // Cleared right after the request is sent, not when it completes, so fixes
                    // that arrive while it is in flight don't start another search.
                    fetchLocation=false;

                    }
                }
            }
        };
    }
    //google place details Url request using the place id of a result

    public String getDetails(String place_id){
        // Builds the details URL by joining strings: place id "abc" gives the base URL,
        // "/maps/api/place/details/json?placeid=abc", the fields list, then "&key=" and the key.
        String input ="placeid="+place_id;

        // Reads the key from R.string.nearbyplaces, while getUrl uses R.string.google_maps_key.
        String apiKey = getResources().getString(R.string.nearbyplaces);
        String key = "&key="+ apiKey;


        String url=getString(R.string.maps_api_url) + "/maps/api/place/details/json?";

        // Limits the details response to these five fields.
        String fields = "&fields=name,international_phone_number,place_id,photo,rating";




        return url+input+fields+key;
    }


    //google places Url request for app to recieve data on nearby places of specific type(towing, petrol station, police station etc
    private String getUrl(double latitude, double longitude, String placesType) {


        // The four branches differ only in the keyword. Petrol, police and towing get fixed
        // keyword lists; any other placeType, such as "hospital" or "insurance companies", is used
        // as its own keyword. Each searches within a 5000-metre radius of the given point.
        if(TextUtils.equals(placesType,"petrol station")) {
            StringBuilder googlePlacesUrl = new StringBuilder(getString(R.string.maps_api_url) + "/maps/api/place/nearbysearch/json?");
            // Coordinates use Java's default double formatting, e.g. -1.0 and 37.0 give
            // "location=-1.0,37.0".
            googlePlacesUrl.append("location=" + latitude + "," + longitude);
            googlePlacesUrl.append("&radius=5000");
            googlePlacesUrl.append("&type=" + placesType);
            googlePlacesUrl.append("&keyword=petrol station,gas station, filling station");
            googlePlacesUrl.append("&sensor=true");
            googlePlacesUrl.append("&key=" + getResources().getString(R.string.google_maps_key));


            Log.d("defcon", "petrol getUrl: goole places uri ->> " + googlePlacesUrl.toString());
            return googlePlacesUrl.toString();
        }
        else if(TextUtils.equals(placesType, "police station")) {
            StringBuilder googlePlacesUrl2 = new StringBuilder(getString(R.string.maps_api_url) + "/maps/api/place/nearbysearch/json?");
            googlePlacesUrl2.append("location=" + latitude + "," + longitude);
            googlePlacesUrl2.append("&radius=5000");
            googlePlacesUrl2.append("&type=" + placesType);
            googlePlacesUrl2.append("&keyword=police station,police post");
            googlePlacesUrl2.append("&sensor=true");
            googlePlacesUrl2.append("&key=" + getResources().getString(R.string.google_maps_key));


            Log.d("defcon", "police getUrl: goole places uri ->> " + googlePlacesUrl2.toString());
            return googlePlacesUrl2.toString();
        }
        else if(TextUtils.equals(placesType, "towing")) {
            StringBuilder googlePlacesUrl3 = new StringBuilder(getString(R.string.maps_api_url) + "/maps/api/place/nearbysearch/json?");
            googlePlacesUrl3.append("location=" + latitude + "," + longitude);
            googlePlacesUrl3.append("&radius=5000");
            googlePlacesUrl3.append("&type=" + placesType);
            googlePlacesUrl3.append("&keyword=towing,towing services");
            googlePlacesUrl3.append("&sensor=true");
            googlePlacesUrl3.append("&key=" + getResources().getString(R.string.google_maps_key));


            Log.d("defcon", "towing getUrl: goole places uri ->> " + googlePlacesUrl3.toString());
            return googlePlacesUrl3.toString();
        }
        else {
            // The fallback covers every placeType not matched above; TextUtils.equals also copes
            // with a null value here.
            StringBuilder googlePlacesUrl4 = new StringBuilder(getString(R.string.maps_api_url) + "/maps/api/place/nearbysearch/json?");
            googlePlacesUrl4.append("location=" + latitude + "," + longitude);
            googlePlacesUrl4.append("&radius=5000");
            googlePlacesUrl4.append("&type=" + placesType);
            googlePlacesUrl4.append("&keyword=" + placesType);
            googlePlacesUrl4.append("&sensor=true");
            googlePlacesUrl4.append("&key=" + getResources().getString(R.string.google_maps_key));


            Log.d("defcon", "default getUrl: goole places uri ->> " + googlePlacesUrl4.toString());
            return googlePlacesUrl4.toString();
        }



                                                                }
}
