/*
 * Lets the user list a car for sale with a price and up to four photos. selectPhoto either asks
 * for storage and camera permission or, once both are granted, opens a multi-image picker.
 * onActivityResult shows a confirmation dialog. When the user confirms, it fills four File fields
 * and sets check, reusing earlier images when fewer than four were chosen. submit then calls
 * updatePhoto, which needs a nonblank price and check set, and uploads everything as one multipart
 * request. A successful response closes the screen.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.dorrevel.mcarfix.R;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SellCar extends AppCompatActivity {
    /**
     * Request code passed with the permission prompt in permitCapture.
     */
    private static final int PICK_FROM_GALLERY = 3255;
    SweetAlertDialog errorDialog;
    SharedPreferences sp;
    /**
     * file0 to file3 hold the images uploaded as image_1 to image_4.
     */
    File file0, file1, file2, file3, file4;
    /**
     * Gates the upload in updatePhoto. It becomes true only after a pick of one to four images is
     * confirmed.
     */
    boolean check = false;
    SweetAlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_car);
        errorDialog = new SweetAlertDialog(SellCar.this, SweetAlertDialog.ERROR_TYPE);
    }

    public void selectPhoto(View v) {
        permitCapture();
    }

    private void permitCapture() {
        // If either permission is missing, all three are requested together. The picker does not
        // open on this call, so the user taps again once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PICK_FROM_GALLERY);
        } else {
            // limit(4) caps the selection at four images, matching the four upload slots.
            ImagePicker.create(this)
                    .multi()
                    .limit(4)
                    .start();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only picker results are handled; the super call below still receives every result.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            final List<Image> images = ImagePicker.getImages(data);
            ImagePicker.getFirstImageOrNull(data);
            SweetAlertDialog dialog = new SweetAlertDialog(SellCar.this, SweetAlertDialog.SUCCESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

            // The title reports the count, e.g. "3 Images Selected".
            dialog.setTitleText(images.size() + " Images Selected");
            dialog.setTitle("Image Selected SuccessFully");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();

                    // The files are assigned only in the confirm callback, so check stays false
                    // until the user confirms a valid pick.
                    if (images.size() < 1) {
                        errorDialog = new SweetAlertDialog(SellCar.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please select at least 1 image");
                        errorDialog.setTitle("Select garage photos you want the to appear");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(SellCar.this, "Please select at least 1 images", Toast.LENGTH_LONG).show();

                    } else if (images.size() > 4) {
                        errorDialog = new SweetAlertDialog(SellCar.this, SweetAlertDialog.ERROR_TYPE);
                        errorDialog.setTitleText("Please select less than 4 images");
                        errorDialog.setTitle("Select garage photos you want the to appear which are less than 4");
                        errorDialog.setCancelable(false);
                        errorDialog.show();
                        Toast.makeText(SellCar.this, "Please select less than 4 images", Toast.LENGTH_LONG).show();
                    } else {
                        check = true;
                        Log.d("defcon", String.valueOf(images));
                        Log.d("defcon", String.valueOf(images.size()));
                        // Every slot is filled so that all four multipart files exist. With three
                        // images A, B, C the slots are A, B, C, A; with two they are A, B, A, B;
                        // with one, A fills all four.
                        if (images.size() == 4) {
                            file0 = new File(images.get(0).getPath());
                            file1 = new File(images.get(1).getPath());
                            file2 = new File(images.get(2).getPath());
                            file3 = new File(images.get(3).getPath());
                        } else if (images.size() == 3) {
                            file0 = new File(images.get(0).getPath());
                            file1 = new File(images.get(1).getPath());
                            file2 = new File(images.get(2).getPath());
                            file3 = new File(images.get(0).getPath());
                        } else if (images.size() == 2) {
                            file0 = new File(images.get(0).getPath());
                            file1 = new File(images.get(1).getPath());
                            file2 = new File(images.get(0).getPath());
                            file3 = new File(images.get(1).getPath());
                        } else if (images.size() == 1) {
                            file0 = new File(images.get(0).getPath());
                            file1 = new File(images.get(0).getPath());
                            file2 = new File(images.get(0).getPath());
                            file3 = new File(images.get(0).getPath());
                        }
                    }
                }
            });
            dialog.show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void updatePhoto() {
        // The price is trimmed, so a value of only spaces counts as empty and the upload is
        // refused.
        final String price = ((TextView) findViewById(R.id.unitPrice)).getText().toString().trim();
        if (price.length() > 0 && check) {
            sp = getSharedPreferences("login", MODE_PRIVATE);
            // A missing user id is sent as "0".
            String user_id = sp.getString("id", "0");
            Intent intent = getIntent();
            // car_reg_id comes from the "carRegID" extra given by the launching screen.
            String card_reg_id = intent.getStringExtra("carRegID");
            progressDialog = new SweetAlertDialog(SellCar.this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            progressDialog.setTitleText("Updating details...");
            progressDialog.show();
            // The text fields and all four image files go in one multipart POST.
            AndroidNetworking.upload(getString(R.string.server_url) + "/api/cars/sell")
                    .addMultipartParameter("user_id", user_id)
                    .addMultipartParameter("car_reg_id",card_reg_id)
                    .addMultipartParameter("price",price)
                    .addMultipartFile("image_1", file0)
                    .addMultipartFile("image_2", file1)
                    .addMultipartFile("image_3", file2)
                    .addMultipartFile("image_4", file3)
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            // If "success" is missing or false, the dialog is already closed and
                            // the screen stays open with no message.
                            if (response.optBoolean("success", false)) {
                                // The server's "msg" is shown when present, with a default success
                                // text otherwise.
                                String message = response.optString("msg","Vehicle was posted successfully");
                                Toast.makeText(SellCar.this,""+message, Toast.LENGTH_SHORT).show();
                                finish();
                            }


                        }

                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            // The library's own error text is shown first. If the body parses as
                            // JSON, its "message" (or a default) is shown as a second toast.
                            Toast.makeText(SellCar.this, anError.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d("jina", String.valueOf(anError.getErrorBody()));
                            Log.d("jina", String.valueOf(anError.getMessage()));
                            Log.d("jina", String.valueOf(anError.getErrorDetail()));
                            Log.d("jina", String.valueOf(anError.getResponse()));
                            // The error body is null when no response body arrived, for example on
                            // a connection failure.
                            if (anError.getErrorBody() != null) {
                                try{
                                    JSONObject errorBod = new JSONObject(anError.getErrorBody());
                                    String message = errorBod.optString("message", "An error occurred, please try again");
                                    Toast.makeText(SellCar.this, "" + message, Toast.LENGTH_SHORT).show();
                                } catch(JSONException ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
        } else {
            // Shown both when the price is blank and when no valid image selection has been
            // confirmed.
            Toast.makeText(this, "Fields Can Not Be Empty", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Button click handler; all checks and the upload happen in updatePhoto.
     */
    public void submit(View v) {
        updatePhoto();
    }
}
