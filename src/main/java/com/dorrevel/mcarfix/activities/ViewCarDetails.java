/*
 * Shows one car's details, passed in as intent extras, and offers photo, insurance and
 * subscription actions for it. onCreate copies the extras into views and string fields, saves the
 * car id to shared preferences, and starts four server requests: insurance companies, agents,
 * brokers and the car's subscription status. These callbacks run later, so the shared fields they
 * fill (the three name and ID list pairs and the subscribed flag) may still be empty or false when
 * the user taps a button. The update-details and renew actions check subscribed first and only
 * re-run the subscription check when it is false. Picking a photo goes through ImagePicker,
 * onActivityResult and then a multipart upload in updatePhoto.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.PaymentModes;
import com.dorrevel.mcarfix.views.ImgPart2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCarDetails extends AppCompatActivity {
    /**
     * Most views are bound in onCreate; expire, etpolicyno, insurance_plan and insurance_company
     * are bound only when getInsuranceData builds its policy dialog, so they hold nothing before
     * that.
     */
    TextView carReg, carType, carModel, carYOM, carRegCode, reg_date, chasis_number,
             body, fuel, color, gross_weight, current_mileage, engine_number,
             rating, car_owner, new_mileage, expire, type, etpolicyno, insurance_plan, insurance_company;
    /**
     * btnsubmit is bound from the policy dialog in getInsuranceData, not from the activity layout.
     */
    Button  imagePhoto, update_photo, btnupdate, btnsubmit,btn_renew_insurance,viewrenewals;
    ImageView imageclose;
    /**
     * Reassigned to the newly inflated policy dialog's views each time getInsuranceData succeeds.
     */
    TextView durationTxt,insurance_till, date_insuredTxt;
    /**
     * Plain copies of intent extras and of policy fields from the server; the policy fields become
     * "N/A" when the policy lookup fails or returns success false.
     */
    String  car_type, car_model, car_yom, car_reg, car_regcode,  sreg_date,
            schasis_number, sbody, sfuel, scolor, sgrossweight, smileage, sengine, sticker_image,
            srating, sowner, snewmileage, policy_number,policy_plan, duration, expiry_date, date_insured;
    /**
     * progressDialog is assigned by both getInsuranceCompanies and carSubscribed, so a callback
     * dismisses whichever instance the field holds when it fires; the numbered ones each belong to
     * a single method.
     */
    SweetAlertDialog selectedDialog, errorDialog, progressDialog,progressDialog2,progressDialog3,progressDialog4;
    /**
     * car_image is the image reference from the extras; the literal text "null" is treated as no
     * image by the photo button.
     */
    String car_image =null, car_id;
    /**
     * Each name list pairs with the ID list of the same prefix by index: index 0 is a "Select ..."
     * placeholder with ID "0", and server entries follow in response order.
     */
    ArrayList<String> insuranceCompaniesList, insuranceBrokersList, insuranceAgentsList;
    ArrayList<String> insuranceCompaniesListID, insuranceBrokersListID, insuranceAgentsListID;
    /**
     * Bound only inside the renew dialog built by renewInsurance.
     */
    MaterialSpinner spinnerInsurance, spinnerBroker, spinnerAgent;
    private static final int GALLERY_PROFILE = 4;
    private static final int CAMERA_IMAGE = 5;
    /**
     * Request code passed with the permission request in update_Photo.
     */
    private static final int PICK_FROM_GALLERY = 6;
    /**
     * file0 holds the picked image set in onActivityResult; updatePhoto uploads it.
     */
    File file0,file1;
    /**
     * Filled with the absolute path of the file made by createImageFile.
     */
    String realPath_carImage="";
    String IMAGE_DIRECTORY = "/mcarfix/uploads/images";
    /**
     * Starts false and becomes true only when a subscription request returns success; it gates
     * both btnupdate and renewInsurance.
     */
    boolean subscribed = false;
    String insure_com = "";
    /**
     * Read in onCreate right after the buttons are bound, to grey them when true; the click
     * handlers set it to true.
     */
    boolean check=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_car_details);

        carReg = findViewById(R.id.carReg);
        carType = findViewById(R.id.carType);
        carModel = findViewById(R.id.carModel);
        carYOM = findViewById(R.id.carYOM);
        carRegCode = findViewById(R.id.carRegCode);
        imagePhoto = findViewById(R.id.btn_view_photo);
        update_photo = findViewById(R.id.btn_update_photo);
        btnupdate = findViewById(R.id.btn_updatedetails);
        btn_renew_insurance = findViewById(R.id.btn_renew_insurance);
        viewrenewals=findViewById(R.id.viewrenewals);
        // When check is true, the action buttons are painted grey.
        if(check) {
            imagePhoto.setBackgroundColor(Color.GRAY);
            update_photo.setBackgroundColor(Color.GRAY);
            btnupdate.setBackgroundColor(Color.GRAY);
            btn_renew_insurance.setBackgroundColor(Color.GRAY);
            viewrenewals.setBackgroundColor(Color.GRAY);
        }
        reg_date = findViewById(R.id.reg_date);
        chasis_number = findViewById(R.id.chasis_number);
        type = findViewById(R.id.type);
        body = findViewById(R.id.body);
        fuel = findViewById(R.id.fuel);
        color = findViewById(R.id.color);
        gross_weight = findViewById(R.id.gross_weight);
        current_mileage = findViewById(R.id.current_mileage);
        new_mileage = findViewById(R.id.new_mileage);
        engine_number = findViewById(R.id.engine_number);
        rating = findViewById(R.id.rating);
        car_owner = findViewById(R.id.carowner);

        // Created here because each fetch method clears the list and appends to it, and would fail
        // on a null list.
        insuranceCompaniesList = new ArrayList<>();
        insuranceCompaniesListID = new ArrayList<>();
        insuranceBrokersList = new ArrayList<>();
        insuranceBrokersListID = new ArrayList<>();
        insuranceAgentsList = new ArrayList<>();
        insuranceAgentsListID = new ArrayList<>();
        // The three requests run at once, each with its own progress dialog, so up to three
        // loading dialogs can be stacked on screen.
        getInsuranceCompanies();
        getInsuranceAgents();
        getInsuranceBrokers();
        Intent intent = getIntent();
        car_image = intent.getStringExtra("car_image");
        car_reg = intent.getStringExtra("carRegNumber");
        carReg.setText(intent.getStringExtra("carRegNumber"));
        carType.setText(intent.getStringExtra("carType"));
        carModel.setText(intent.getStringExtra("carModel"));
        carYOM.setText(intent.getStringExtra("carYOM"));
        carRegCode.setText(intent.getStringExtra("carRegCode"));
        reg_date.setText(intent.getStringExtra("reg_date"));
        chasis_number.setText(intent.getStringExtra("chasis_number"));
        body.setText(intent.getStringExtra("body"));
        fuel.setText(intent.getStringExtra("fuel"));
        color.setText(intent.getStringExtra("color"));
        gross_weight.setText(intent.getStringExtra("gross_weight"));
        current_mileage.setText(intent.getStringExtra("current_mileage"));
        // A missing new_mileage extra shows as "0" rather than empty text.
        new_mileage.setText(intent.getStringExtra("new_mileage") == null ? "0" : intent.getStringExtra("new_mileage"));
        engine_number.setText(intent.getStringExtra("engine_number"));
        rating.setText(intent.getStringExtra("rating"));
        car_owner.setText(intent.getStringExtra("car_owner"));
        car_type = intent.getStringExtra("carType");
        car_model = intent.getStringExtra("carModel");
        car_yom = intent.getStringExtra("carYOM");
        car_regcode = intent.getStringExtra("carRegCode");
        sreg_date = intent.getStringExtra("reg_date");
        schasis_number = intent.getStringExtra("chasis_number");
        sbody = intent.getStringExtra("body");
        sfuel = intent.getStringExtra("fuel");
        scolor = intent.getStringExtra("color");
        sgrossweight = intent.getStringExtra("gross_weight");
        smileage = intent.getStringExtra("current_mileage");
        sengine = intent.getStringExtra("engine_number");
        srating = intent.getStringExtra("rating");
        sowner = intent.getStringExtra("car_owner");
        snewmileage = intent.getStringExtra("new_mileage") == null ? "0" : intent.getStringExtra("new_mileage");


        // The car id is saved under key "carOwnerId" in the private preferences file of the same
        // name; apply() writes it to disk in the background.
        SharedPreferences carOwnerIdPref = getSharedPreferences("carOwnerId",MODE_PRIVATE);
        SharedPreferences.Editor carOwnerIdEditor = carOwnerIdPref.edit();
        carOwnerIdEditor.putString("carOwnerId", intent.getStringExtra("car_id"));
        carOwnerIdEditor.apply();



        Log.d("defcon", "onCreate: on create view cardetails car reg no->>"+car_reg);

        car_image = intent.getStringExtra("car_image");

        car_id = intent.getStringExtra("car_id");




        // The registration number, not car_id, is what checkSubscribed sends as the "car_id" body
        // parameter.
        checkSubscribed(car_reg, car_id);

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check=true;
                // A car_image of "null" shows a toast; any other value is opened full screen in
                // ImgPart2 with type "car_image".
                if (!car_image.equals("null")) {
                    Intent intent1 = new Intent(ViewCarDetails.this, ImgPart2.class);
                    intent1.putExtra("type", "car_image");
                    intent1.putExtra("part_img", car_image);
                    startActivity(intent1);
                } else {
                    Toast.makeText(ViewCarDetails.this, "No image available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        update_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check=true;
                update_Photo();
            }
        });

        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check=true;
                // While the subscription check is pending or has failed, a tap only re-runs the
                // check, so the user must tap again once it succeeds to see the policy.
                if (subscribed) {
                    getInsuranceData(car_reg);
                } else {
                    checkSubscribed(car_reg, car_id);
                }
            }
        });
    }

    /**
     * When either the storage-read or camera permission is missing, it requests read, write and
     * camera under PICK_FROM_GALLERY and returns without opening the picker; otherwise it opens
     * the picker in multi mode capped at one image.
     */
    private void update_Photo() {
        check=true;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    },
                    PICK_FROM_GALLERY
            );
        } else {
            ImagePicker.create(this).multi().limit(1).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            final List<Image> images = ImagePicker.getImages(data);
            ImagePicker.getFirstImageOrNull(data);
            final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText(images.size() + " Images Selected");
            dialog.setTitle("Select Update Photo");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    if (images.size() < 1) {
                        errorDialog = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please select at least 2 images");
                        errorDialog.setTitle("Select ID picture first then Business Permit");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(ViewCarDetails.this, "Please select at least 2 images", Toast.LENGTH_LONG).show();
                    } else {
                        file0 = new File(images.get(0).getPath());

                        updatePhoto();
                    }

                }
            });
            dialog.show();
        }
        // Called for every result, including ones the picker does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Sends the same subscription request as checkSubscribed, but with a cancelable progress
     * dialog and a toast on success; the carReg argument goes in the "car_id" body parameter.
     */
    private void carSubscribed(String carReg) {

        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Checking car subscription ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("car_id",carReg)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // A response with success false leaves subscribed unchanged, with no
                        // message.
                        if (response.optBoolean("success", false)) {
                            subscribed = true;
                            Toast.makeText(ViewCarDetails.this, "Car has active subscription", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        try {
                            // The error body must parse as a JSON object before the flag is reset
                            // and the dialog shown; a null body becomes the text "null", which
                            // fails to parse, so only the stack trace is printed.
                            JSONObject obj = new JSONObject(String.valueOf(error.getErrorBody()));
                            subscribed = false;
                            errorDialog = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate ViewCarDetails.this vehicle's subscription again to use ViewCarDetails.this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Confirming opens PaymentModes with the registration number
                                    // and classType "renewalPayment".
                                    Intent payment = new Intent(ViewCarDetails.this, PaymentModes.class);
                                    payment.putExtra("reg_number", carReg);
                                    payment.putExtra("classType","renewalPayment");
                                    startActivity(payment);

                                }
                            });
                            errorDialog.setCancelable(false);
                            errorDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resets the agent lists to the placeholder, then appends each returned agent's name and id in
     * step. It shares the brokers endpoint and differs only by type "Agent".
     */
    private void getInsuranceAgents(){
        insuranceAgentsList.clear();
        insuranceAgentsListID.clear();
        insuranceAgentsList.add("Select Insurance Agent");
        insuranceAgentsListID.add("0");

        progressDialog2 = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog2.setTitleText("Loading ...");
        progressDialog2.setCancelable(true);
        progressDialog2.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get/brokers")
                .addBodyParameter("type","Agent")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog2.dismiss();
                        // With success false or a failed request, the lists keep only the
                        // placeholder, so the agent spinner offers nothing else.
                        if(response.optBoolean("success", false)){
                            try {
                                // "message" must be an array of objects that each have "name" and
                                // "id"; a missing key throws and stops the loop, keeping entries
                                // added so far.
                                JSONArray array = response.getJSONArray("message");

                                for(int i = 0; i < array.length(); i++){
                                    insuranceAgentsList.add(array.getJSONObject(i).getString("name"));
                                    insuranceAgentsListID.add(array.getJSONObject(i).getString("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog2.dismiss();
                        Toast.makeText(ViewCarDetails.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same pattern as getInsuranceAgents with type "Broker", filling the broker lists and using
     * progressDialog3.
     */
    private void getInsuranceBrokers(){
        insuranceBrokersList.clear();
        insuranceBrokersListID.clear();
        insuranceBrokersList.add("Select Insurance Broker");
        insuranceBrokersListID.add("0");

        progressDialog3 = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog3.setTitleText("Loading ...");
        progressDialog3.setCancelable(true);
        progressDialog3.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get/brokers")
                .addBodyParameter("type","Broker")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog3.dismiss();
                        if(response.optBoolean("success", false)){
                            try {
                                JSONArray array = response.getJSONArray("message");

                                for(int i = 0; i < array.length(); i++){
                                    insuranceBrokersList.add(array.getJSONObject(i).getString("name"));
                                    insuranceBrokersListID.add(array.getJSONObject(i).getString("id"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog3.dismiss();
                        Toast.makeText(ViewCarDetails.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same pattern with a GET to the insurance list endpoint and no body; it uses the shared
     * progressDialog field.
     */
    private void getInsuranceCompanies() {
        insuranceCompaniesList.clear();
        insuranceCompaniesListID.clear();
        insuranceCompaniesList.add("Select Insurance Company");
        insuranceCompaniesListID.add("0");


        progressDialog = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();

        AndroidNetworking.get(getString(R.string.server_url) + "/api/get/insurance/list")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        if (response.optBoolean("success", false)) {

                            try {
                                JSONArray array = response.getJSONArray("message");
                                for (int i = 0; i < array.length(); i++) {
                                    insuranceCompaniesList.add(array.getJSONObject(i).getString("name"));
                                    insuranceCompaniesListID.add(array.getJSONObject(i).getString("id"));
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        Toast.makeText(ViewCarDetails.this, "An error occurred, please try again", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Looks up the car's policy by registration and, on success, shows its fields in a dialog; any
     * failure sets the policy fields to "N/A" instead.
     */
    private void getInsuranceData(String carReg) {

        AndroidNetworking.post(getString(R.string.server_url) + "/api/get/one/policy")
                .addBodyParameter("car_reg", carReg)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optBoolean("success", false)) {
                            final JSONObject data = response.optJSONObject("message");
                            // optString yields an empty string when a key is absent, so missing
                            // fields show as blank text.
                            expiry_date = data.optString("expiry_date");
                            policy_plan = data.optString("policy_type");
                            insure_com = data.optString("company_name");
                            policy_number = data.optString("policy_no");
                            date_insured = data.optString("date_of_issue");
                            sticker_image = data.optString("sticker_image");
                            duration = data.optString("duration");

                            final Dialog myDialog = new Dialog(ViewCarDetails.this);
                            myDialog.setContentView(R.layout.updateinsurancedetails);
                            durationTxt = myDialog.findViewById(R.id.duration);
                            expire = myDialog.findViewById(R.id.expire);
                            date_insuredTxt = myDialog.findViewById(R.id.date_insured);
                            etpolicyno = myDialog.findViewById(R.id.etpolicyno);
                            insurance_plan = myDialog.findViewById(R.id.insurance_plan);
                            insurance_company = myDialog.findViewById(R.id.insurance_company);
                            Button btnsticker = myDialog.findViewById(R.id.btnViewSticker);

                            btnsticker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The sticker button treats both a null value and the literal
                                    // text "null" as no sticker.
                                    if (!TextUtils.equals(sticker_image, null) && !TextUtils.equals(sticker_image, "null")) {
                                        Intent intent = new Intent(ViewCarDetails.this, ImgPart2.class);
                                        intent.putExtra("part_img", sticker_image);
                                        intent.putExtra("type", "sticker_image");
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(ViewCarDetails.this, "No sticker image available", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });


                            // The raw duration gets a unit suffix, for example "365" shows as "365
                            // days".
                            durationTxt.setText(duration+" days");
                            expire.setText(expiry_date);
                            date_insuredTxt.setText(date_insured);
                            etpolicyno.setText(policy_number);
                            insurance_plan.setText(policy_plan);
                            insurance_company.setText(insure_com);

                            btnsubmit = myDialog.findViewById(R.id.btnsubmit);
                            imageclose = myDialog.findViewById(R.id.closeup);
                            imageclose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog.dismiss();
                                }
                            });
                            // Submit only closes the dialog; it sends nothing to the server.
                            btnsubmit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myDialog.dismiss();
                                }
                            });
                            // A transparent window background lets the dialog layout's own shape
                            // show without the default frame.
                            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            myDialog.show();

                        } else {
                            // success false: no dialog is shown, only the fields are reset.
                            expiry_date = "N/A";
                            policy_plan = "N/A";
                            policy_number = "N/A";
                            date_insured = "N/A";
                            insure_com = "N/A";
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Any request failure, including a non-2xx reply, is reported as having no
                        // active policy.
                        errorDialog = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Sorry, you do not have an active insurance policy." +
                                "Please contact an agent.");
                        errorDialog.setCancelable(true);
                        errorDialog.show();

                        expiry_date = "N/A";
                        policy_plan = "N/A";
                        policy_number = "N/A";
                        date_insured = "N/A";
                        insure_com = "N/A";
                    }
                });
    }

    /**
     * Closes the screen through the base class's back handling.
     */
    public void bucky(View view) {
        super.onBackPressed();

    }
    /**
     * Creates a uniquely named empty JPEG file, IMG_<current millis>_<random digits>.jpg, in the
     * app's external pictures folder, and records its path. If getExternalFilesDir returns null,
     * File.createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        String imageFileName = System.currentTimeMillis() + "";
        File image = File.createTempFile(
                "IMG_" + imageFileName + "_",
                ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        );
        realPath_carImage = image.getAbsolutePath();
        return image;
    }
    /**
     * Uploads file0 as multipart field "car_image" along with car_id, behind a progress dialog
     * that cannot be cancelled. On success it shows the server message and opens MyCars.
     */
    private void updatePhoto() {
        final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        dialog.setTitleText("Updating...");
        dialog.setCancelable(false);
        dialog.show();
        AndroidNetworking.upload(getString(R.string.server_url) + "/api/update/photo")
                .addMultipartFile("car_image", file0)
                .addMultipartParameter("car_id", car_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {

                    }

                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();

                        if (response.optBoolean("success", false)) {
                            // Falls back to "Image Updated Successfully" when the response has no
                            // message.
                            final String message = response.optString("message", "Image Updated Successfully");

                            Toast.makeText(ViewCarDetails.this, "" + message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(ViewCarDetails.this, MyCars.class);
                            ViewCarDetails.this.startActivity(intent);

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        JSONObject obj;
                        try {
                            // Dismissed inside the try but before parsing, so the progress dialog
                            // closes even when the error body is not JSON.
                            dialog.dismiss();
                            obj = new JSONObject(String.valueOf(error.getErrorBody()));
                            if (!obj.optBoolean("success", false)) {
                                // getJSONObject throws unless "message" and its "msg" are both
                                // objects, and in that case the toast is skipped.
                                obj.getJSONObject("message").getJSONObject("msg");
                                Toast.makeText(ViewCarDetails.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Called from onCreate, btnupdate and renewInsurance. The progress dialog cannot be cancelled,
     * so the screen is blocked until the reply. The reg_number argument is sent under the "car_id"
     * key.
     */
    public void checkSubscribed(String reg_number, final String carId) {
        Log.d("defcon", "checkSubscribed: carID->"+reg_number+"\t car id->"+carId);
        progressDialog4 = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog4.setTitleText("Checking car subscription ...");
        progressDialog4.setCancelable(false);
        progressDialog4.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/payments/subscription")
                .addBodyParameter("car_id", reg_number)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog4.dismiss();
                        // Only success true changes the flag; unlike carSubscribed it shows no
                        // toast.
                        if (response.optBoolean("success", false)) {
                            subscribed = true;
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog4.dismiss();
                        try {
                            // The same JSON gate as in carSubscribed: an unparsable error body
                            // leaves the flag and screen as they are.
                            JSONObject obj = new JSONObject(String.valueOf(error.getErrorBody()));
                            subscribed = false;
                            errorDialog = new SweetAlertDialog(ViewCarDetails.this, SweetAlertDialog.ERROR_TYPE);
                            errorDialog.setContentText("Car subscription is used up. Kindly reactivate this vehicle's subscription again to use this feature ...");
                            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent payment = new Intent(ViewCarDetails.this, PaymentModes.class);
                                    payment.putExtra("reg_number", reg_number);
                                    payment.putExtra("classType","renewalPayment");
                                    startActivity(payment);
                                }
                            });
                            // The dialog cannot be closed by touching outside it or by back, so
                            // its confirm button, which opens the renewal payment screen, is the
                            // way forward.
                            errorDialog.setCanceledOnTouchOutside(false);
                            errorDialog.setCancelable(false);
                            errorDialog.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * When subscribed, it opens a dialog with three spinners for company, agent and broker;
     * otherwise it only re-runs the subscription check. The spinners get the lists as they are
     * now, so a fetch still in progress leaves only the placeholder.
     */
    public void renewInsurance(View view) {
        check=true;
        if (subscribed) {
            final Dialog myDialog = new Dialog(this);
            myDialog.setContentView(R.layout.select_renew_option);
            spinnerAgent = myDialog.findViewById(R.id.renew_agent);
            spinnerBroker = myDialog.findViewById(R.id.renew_broker);
            spinnerInsurance = myDialog.findViewById(R.id.renew_insurance);
            spinnerInsurance.setItems(insuranceCompaniesList);
            spinnerBroker.setItems(insuranceBrokersList);
            spinnerAgent.setItems(insuranceAgentsList);

            spinnerInsurance
                    .setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id,
                                                   Object item) {
                            myDialog.dismiss();
                            Intent nextIntent = new Intent(ViewCarDetails.this,
                                    Insurancebranches.class);
                            // The spinner position indexes the parallel ID list, for example
                            // position 2 sends insuranceCompaniesListID.get(2), the id of the
                            // second server entry, because index 0 is the placeholder.
                            nextIntent.putExtra("insurance_id", insuranceCompaniesListID.get(position));
                            nextIntent.putExtra("insurance_name", item.toString());
                            startActivity(nextIntent);

                        }
                    });

            spinnerAgent.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    myDialog.dismiss();
                    // Agents and brokers both open SelectPolicy with type "1" and the picked id,
                    // while companies open Insurancebranches.
                    Intent nextIntent = new Intent(ViewCarDetails.this, SelectPolicy.class);
                    nextIntent.putExtra("insurance_id", insuranceAgentsListID.get(position));
                    nextIntent.putExtra("insurance_name", item.toString());
                    nextIntent.putExtra("type", "1");
                    startActivity(nextIntent);
                }
            });

            spinnerBroker.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    myDialog.dismiss();
                    Intent nextIntent = new Intent(ViewCarDetails.this, SelectPolicy.class);
                    nextIntent.putExtra("insurance_id", insuranceBrokersListID.get(position));
                    nextIntent.putExtra("insurance_name", item.toString());
                    nextIntent.putExtra("type", "1");
                    startActivity(nextIntent);
                }
            });
            final ImageView closeup = myDialog.findViewById(R.id.closeup);
            closeup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismiss();
                }
            });

            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
        } else {
            // Not yet subscribed: repeat the check, so a later tap can open the dialog.
            checkSubscribed(car_reg, car_id);
        }
    }

    /**
     * Opens UserRenewals with no extras.
     */
    public void viewrenewals(View view) {
        check=true;
        Intent nextIntent = new Intent(ViewCarDetails.this, UserRenewals.class);
        startActivity(nextIntent);

    }
}
