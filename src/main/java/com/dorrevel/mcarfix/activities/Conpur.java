/*
 * Confirms that an ordered part has been fitted to one of the user's cars. onCreate shows the
 * part, group and registration number passed in the intent and loads the user's cars from the
 * my-cars endpoint into carDetails, which maps each registration number to its registration code.
 * checkVCR compares the code the user typed with the code stored for the passed registration
 * number and, on a match, opens a dialog asking for the part and vehicle mileages. From that
 * dialog, confirm posts the purchase confirmation, and only on success does postMileage save the
 * mileages and return to the dashboard. The fields set in checkVCR and in the dialog must
 * therefore be filled before confirm runs.
 */
package com.dorrevel.mcarfix.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.payments.SubscriptionOptions;
import com.dorrevel.mcarfix.reminderalert.AlarmReceiver;
import com.dorrevel.mcarfix.reminderalert.NotificationScheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conpur extends AppCompatActivity {

    String part_group,part_name;
    TextView tvpartgroup,tvcarreg,tvpart;
    /**
     * reg_code, gname and gnumber are read from the inputs in checkVCR; car_reg is reg_code with
     * "MCF" removed and is sent as the id in postMileage.
     */
    String price,reg_number,reg_code,gname,gnumber,carregID,car_reg;
    TextView tvprice;
    EditText etpin,etgname,etgnumber;
    Button btnconpart;
    SharedPreferences sp;
    String user_id;
    SweetAlertDialog progressDialog,selectedDialog,errorDialog;
    Dialog myDialog;
    /**
     * Registration number of the car the order belongs to, taken from the intent and used as the
     * single key looked up in carDetails.
     */
    String reg_numbers = "";
    /**
     * regs starts with a "Select Car" placeholder, so the car at caridList index i sits at regs
     * index i + 1.
     */
    ArrayList<String> regs;
    ArrayList<String> caridList;
    List<Integer> carList = new ArrayList<>();
    /**
     * Filled by getCarRegs; checkVCR reads only the entry for reg_numbers, so the map must be
     * loaded before any code can match.
     */
    HashMap<String, String> carDetails;
    String dateitem;
    String dateToday = "";
    boolean check;
    String vehicleMileageValue;
    String partMileageValue;
    String part_mileage;
    String order_id;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_dash:
                    Intent intent = new Intent(Conpur.this, Dashboardnav.class);
                    startActivity(intent);
                    break;
                case R.id.nav_sub:
                    Intent intent1 = new Intent(Conpur.this, SubscriptionOptions.class);
                    startActivity(intent1);
                    break;
            }
            // False leaves the tapped item unselected in the bar.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conpur);
        sp=getSharedPreferences("login", Context.MODE_PRIVATE);
        // An empty string when no "id" is stored, and that value is still posted to my-cars and
        // confirm-purchase.
        user_id = sp.getString("id","");
        btnconpart=findViewById(R.id.btnconpart);
        if(check){

            btnconpart.setBackgroundColor(Color.GRAY);
        }
        AndroidNetworking.initialize(getApplicationContext());
        progressDialog=new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        tvpart=findViewById(R.id.tvpart);
        tvpartgroup=findViewById(R.id.tvpartgroup);
        tvcarreg=findViewById(R.id.tvcarreg);
        tvprice=findViewById(R.id.tvprice);
        etpin=findViewById(R.id.etpin);
        etgname=findViewById(R.id.etgname);
        etgnumber=findViewById(R.id.etgnumber);
        regs=new ArrayList<>();
        caridList=new ArrayList<>();
        carDetails=new HashMap<>();
        Intent intent=getIntent();
        part_name=intent.getStringExtra("part_name");
        part_group=intent.getStringExtra("part_group");
        reg_numbers=intent.getStringExtra("reg_numbers");
        price=intent.getStringExtra("price");
        order_id=intent.getStringExtra("orderID");
        part_mileage=intent.getStringExtra("part_mileage");
        dateitem=price;
        // Runs asynchronously; until its response arrives carDetails is empty and checkVCR rejects
        // every code.
        getCarRegs(user_id);
        tvpart.setText(part_name);
        tvpartgroup.setText(part_group);
        tvcarreg.setText(reg_numbers);
        // tvprice is given today's date in year-month-day form; the price extra is kept only in
        // price and dateitem.
        dateToday=dateToday();

        tvprice.setText(dateToday);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setItemIconTintList(null);

    }

    /**
     * Sets a reminder one minute after now through NotificationScheduler with AlarmReceiver; for
     * example, at 14:05 it passes hour 14 and minute 6. The minute is not wrapped, so at 14:59 it
     * passes 60.
     */
    public void trigger(){
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        NotificationScheduler.setReminder(this,AlarmReceiver.class, hour, minutes+1 );
    }

    public void bucky(View view) {
        super.onBackPressed();
    }

    public void checkVCR(View view) {
        check=true;
        reg_code=etpin.getText().toString().trim();
        gname=etgname.getText().toString().trim();
        gnumber=etgnumber.getText().toString().trim();

        // Only an empty code is rejected here; any other text goes on to the comparison below.
        if (TextUtils.isEmpty(reg_code)) {
            errorDialog = new SweetAlertDialog(Conpur.this, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("Please enter a valid Vehicle Registration Code");
            errorDialog.setCancelable(false);
            errorDialog.show();
            return;
        }
        // The replace is case-sensitive and runs on the text as typed: "MCF123" gives "123", while
        // "mcf123" is left unchanged.
        car_reg=reg_code.replace("MCF","");
        // Only the entered code is upper-cased, so the stored code must already be upper case to
        // match; for example, stored "MCF123" matches typed "mcf123". If reg_numbers is not a key,
        // get returns null and the comparison fails.
        if (TextUtils.equals(carDetails.get(reg_numbers), reg_code.toUpperCase())) {
            myDialog = new Dialog(this);
            myDialog.setContentView(R.layout.confirm_mileages);
            final Button garageButton = myDialog.findViewById(R.id.btngarage);
            final ImageView closeImage = myDialog.findViewById(R.id.closeup);
            final Button confirmButton = myDialog.findViewById(R.id.btngarage1);
            final EditText partMileage = myDialog.findViewById(R.id.partMileage);
            final EditText vehicleMileage = myDialog.findViewById(R.id.vehicleMileage);

            // Pre-filled from the part_mileage extra; the user may still edit it before either
            // button reads it.
            partMileage.setText(part_mileage);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the garage button, this path reads both mileages and needs both; the
                    // garage button shows the error when one is empty. Only this path schedules
                    // the reminder.
                    partMileageValue = partMileage.getText().toString();
                    vehicleMileageValue = vehicleMileage.getText().toString();
                    if (TextUtils.isEmpty(partMileageValue) || TextUtils.isEmpty(vehicleMileageValue)) {
                        garageButton.performClick();
                        return;
                    }
                    trigger();
                    confirm();
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            garageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the confirm button, this path posts the confirmation without
                    // scheduling a reminder.
                    partMileageValue = partMileage.getText().toString();
                    vehicleMileageValue = vehicleMileage.getText().toString();
                    if (!TextUtils.isEmpty(partMileageValue) && !TextUtils.isEmpty(vehicleMileageValue)) {
                        confirm();
                    } else {
                    errorDialog = new SweetAlertDialog(Conpur.this, SweetAlertDialog.ERROR_TYPE);
                    errorDialog.setTitleText("Please fill in the part mileage and the vehicle mileage first");
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                    }
                }

            });

            // Makes the window background transparent so only the layout's own drawn content is
            // visible.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();

        } else
        {
            Toast.makeText(this, "Error, please enter a valid registration code", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats the current moment with the device's default locale and time zone as a four-digit
     * year, two-digit month and two-digit day joined by hyphens; used for display and as the saved
     * mileage date.
     */
    public String dateToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * Called only after confirm-purchase succeeds, and takes no parameters: it sends the values
     * set in checkVCR, the mileage dialog and the intent.
     */
    public void postMileage() {
        AndroidNetworking.post(getString(R.string.server_url) + "/api/save-mileage")
                .addBodyParameter("id",car_reg)
                .addBodyParameter("part_name",part_name)
                .addBodyParameter("date", dateToday())
                .addBodyParameter("mileage", partMileageValue)
                .addBodyParameter("reg_code", reg_code)
                .addBodyParameter("new_mileage", vehicleMileageValue)
                .addBodyParameter("order_id", order_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                      progressDialog.dismiss();
                        try {
                            boolean success = response.optBoolean("success", false);
                            if (success) {
                                // a successful response must carry a message object
                                response.getJSONObject("message");
                                // On success the user goes to the dashboard; this activity is not
                                // finished and stays on the back stack.
                                Toast.makeText(Conpur.this, "Part Installation recorded successfully", Toast.LENGTH_LONG).show();
                                Intent intent=new Intent(Conpur.this,Dashboardnav.class);
                                startActivity(intent);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        // Runs after the try block in every case, including success false and a
                        // parse failure, so the mileage dialog closes whenever a response arrives.
                        myDialog.dismiss();

                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        myDialog.dismiss();
                        try {

                            // With no error body, String.valueOf yields "null", which fails to
                            // parse, so the catch runs and no toast appears.
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            boolean success = jsonObject.optBoolean("success", false);
                            if (!success) {
                                Toast.makeText(Conpur.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();

                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    public void confirm() {

        // The dialog can be cancelled with back but not by touching outside; cancelling does not
        // stop the request, whose callbacks still run.
        progressDialog.setTitleText("Part Installation Confirmed");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/confirm-purchase")
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("reg_code", reg_code)
                .addBodyParameter("order_id", order_id)
                .addBodyParameter("garage_number", gnumber)
                .addBodyParameter("garage_name", gname)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            boolean success = response.optBoolean("success", false);
                            if (success) {
                                // a successful response must carry a message object
                                response.getJSONObject("message");
                                postMileage();

                            } else {
                                // The mileage dialog is left open on this path, so the user can
                                // press a button in it again to retry.
                                Toast.makeText(Conpur.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }



                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(String.valueOf(anError.getErrorBody()));
                            boolean success = jsonObject.optBoolean("success", false);
                            if (!success) {
                                Toast.makeText(Conpur.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getCarRegs(String user_id) {
        // Both lists are cleared so a repeated load does not duplicate entries; carDetails is not
        // cleared, so a later put for the same registration number replaces the earlier code.
        regs.clear();
        caridList.clear();
        regs.add("Select Car");
        progressDialog.setTitleText("Loading ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        AndroidNetworking.post(getString(R.string.server_url) + "/api/my-cars")
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            boolean success = response.optBoolean("success", false);
                            if (success) {
                                // The car list is read from "msg", while the failure text below is
                                // read from "message".
                                JSONArray array = response.getJSONArray("msg");
                                for (int y = 0; y < array.length(); y++) {
                                    JSONObject carObj = array.getJSONObject(y);
                                    // A car entry without a "car_registration" object throws here
                                    // and ends the loop; cars added before it stay in the lists
                                    // and the map.
                                    JSONObject jsonObject = carObj.getJSONObject("car_registration");
                                    String reg_name = jsonObject.optString("reg_number", "");
                                    String reg_codes = jsonObject.optString("reg_code", "");
                                    String car_id = jsonObject.optString("id", "");
                                    regs.add(reg_name);
                                    caridList.add(car_id);
                                    // If two cars share a registration number, only the later code
                                    // remains in the map.
                                    carDetails.put(reg_name, reg_codes);
                                }

                            } else {
                                String message = response.optString("message", "Car(s) not found");
                                errorDialog = new SweetAlertDialog(Conpur.this, SweetAlertDialog.ERROR_TYPE);
                                errorDialog.setTitleText(message);
                                errorDialog.setCancelable(false);
                                errorDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors only close the progress dialog; carDetails stays empty, so every
                        // code entered afterwards is rejected.
                        progressDialog.dismiss();
                    }
                });
    }
}
