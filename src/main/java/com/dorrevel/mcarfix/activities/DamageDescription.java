/*
 * Collects a vehicle damage report made of a typed description, up to four photos and an optional
 * voice recording, and posts it to the server as one multipart request. onCreate reads the user id
 * from the "login" preferences and the mechanic and registration extras from the starting intent.
 * It then wires record, stop and play buttons around one MediaRecorder that writes to a fixed
 * cache file. The image picker fills four File fields. submitDescription chooses one of four
 * senders from two flags, imagesSelected and audioFilePresent, which the picker confirmation and
 * the stop button set.
 */
package com.dorrevel.mcarfix.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.dorrevel.mcarfix.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the state that is shared between the button listeners and the four senders. The picker
 * confirmation and the stop button write fields that submitDescription later reads, so a submit
 * reflects whatever was picked or recorded earlier on this screen.
 */
public class DamageDescription extends AppCompatActivity {
    EditText editDescription;
    Button btnRecord, btnStop, btnPlay, btnsubmit;
    /**
     * Set to true by submitDescription; onCreate greys the submit button when this flag is true.
     */
    boolean check = false;
    TextView txtAudio,tvdesc,tvHeading;
    private MediaRecorder myAudioRecorder;
    /**
     * Absolute path of the single recording in the external cache directory. Every take is written
     * to this same path, and both audio senders upload whatever file is there at submit time.
     */
    private String outputFile;
    MediaPlayer mediaPlayer;
    ImageView btnClose;
    /**
     * Written only by the picker confirmation in onActivityResult, and read by the two image
     * senders as the parts image_1 to image_4.
     */
    File image1File,image2File,image3File,image4File;
    private SurfaceHolder holder;
    private static final int PICK_FROM_GALLERY = 3255;
    /**
     * Becomes true once at least one picked image is confirmed, and nothing in this class sets it
     * back to false. A later pick therefore only replaces the files.
     */
    boolean imagesSelected;
    private static final int SELECT_AUDIO = 5;
    private final static int RECORD_AUDIO_PERMISSION = 3256;
    String description;
    SweetAlertDialog loadingDialog;

    SurfaceView mPreview;
    /**
     * user_id falls back to an empty string when the preferences hold no id. The intent-sourced
     * values are null when the starting intent lacks that extra, and all of them are sent as
     * multipart parameters.
     */
    String user_id, reg_number="", phone, mechanic_id, warnHeading, warnDescriptor;
    /**
     * Set by the stop button. When true, outputFile holds a finished recording and
     * submitDescription chooses an audio sender.
     */
    boolean audioFilePresent = false;
    SharedPreferences sp;
    String TAG = "defcon";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_description);
        // Until a pick is confirmed, submitDescription takes the branches that send no images.
        imagesSelected = false;

        editDescription = findViewById(R.id.editDescription);
        btnRecord = findViewById(R.id.btnRecord);
        btnStop = findViewById(R.id.btnStop);
        btnPlay = findViewById(R.id.btnPlay);
        txtAudio = findViewById(R.id.txtAudio);
        btnPlay.setEnabled(false);
        btnStop.setEnabled(false);

        btnClose = findViewById(R.id.bucky);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the default back behaviour to leave the screen, which is the same call the
                // senders make after a successful upload.
                DamageDescription.super.onBackPressed();
            }
        });
        btnsubmit = findViewById(R.id.btnSubmitDesc);
        if(check){
            btnsubmit.setBackgroundColor(Color.GRAY);
        }

        // The "login" preferences are expected to hold the signed-in user's id under the key "id".
        sp=getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id=sp.getString("id","");

        mechanic_id = getIntent().getStringExtra("mechanic_id");
        Log.d("damage", "mech id at damage description " + mechanic_id + "user id " + user_id);

        phone = getIntent().getStringExtra("phone");

        Intent intent = getIntent();
        warnHeading = intent.getStringExtra("warnHeading");
        warnDescriptor = intent.getStringExtra("warnDescription");
        // Replaces the empty default with the extra, so reg_number can become null when the intent
        // does not carry "car_reg".
        reg_number = intent.getStringExtra("car_reg");

        Log.d("damage", "registration number is " + reg_number);


        //Implementing audio recording
        String outputFile = getExternalCacheDir().getAbsolutePath() + "/recording.3gp";
        // The click listeners below capture the local variable, while the senders read this field,
        // so both have to hold the same path.
        this.outputFile = outputFile;

        // MediaRecorder requires this order: audio source, then output format, then encoder, then
        // output file, all before prepare. The record listener repeats the same setup whenever the
        // field is null.
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        myAudioRecorder.setOutputFile(outputFile);
        // Stop is enabled only after a record click that started the recorder, so stop() is never
        // called on a recorder that has not started.
        btnRecord.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // the recorder is released on every stop, so set up a new one for the next recording
                if (myAudioRecorder == null) {
                    myAudioRecorder = new MediaRecorder();
                    myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    myAudioRecorder.setOutputFile(outputFile);
                }
                // prepare and start run on each record tap. Because the output path never changes,
                // a new take replaces the previous one and only the latest recording is kept.
                try {
                    myAudioRecorder.prepare();
                    myAudioRecorder.start();
                    txtAudio.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    txtAudio.setText("Recording...");
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(DamageDescription.this, "an error occurred", Toast.LENGTH_SHORT).show();
                    // A recorder whose prepare failed cannot be prepared again, so the next tap
                    // sets up a new one; Stop stays disabled.
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    return;
                }
                // Swaps the enabled buttons so that only Stop can be pressed while recording,
                // which keeps record from being started twice on the same recorder.
                btnRecord.setEnabled(false);
                btnStop.setEnabled(true);

                Toast.makeText(DamageDescription.this, "Recording ...", Toast.LENGTH_LONG).show();
            }
        });

        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before stop runs and stays true for all later recordings. Any
                // submit after the first stop uploads outputFile as the audio part.
                audioFilePresent = true;
                // stop finishes writing the file, and release then frees the recorder. Nulling the
                // field afterwards is what makes the next record tap build a fresh recorder.
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                btnRecord.setEnabled(true);
                btnStop.setEnabled(false);
                // Play becomes available only after a take has been finished, so the player always
                // reads a completed file.
                btnPlay.setEnabled(true);
                Toast.makeText(getApplicationContext(), "Recorder stopped", Toast.LENGTH_LONG).show();
                txtAudio.setText("Audio File Selected");
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new player for outputFile. prepare is synchronous, so the
                // file is opened on the UI thread before start.
                mediaPlayer = new MediaPlayer();

                try {
                    mediaPlayer.setDataSource(outputFile);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    Toast.makeText(getApplicationContext(), "Playing Audio", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(DamageDescription.this, "Could not play audio", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Prefills the description box with the warning heading from the intent, so the user can
        // submit that text as it is or edit it.
        editDescription.setText(warnHeading);
    }

    /**
     * Opens a multi-select picker capped at four images when read storage, camera and write
     * storage are all granted. Otherwise it requests all three permissions under
     * PICK_FROM_GALLERY, and onRequestPermissionsResult continues from there.
     */
    public void selectImages(View v) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
            ImagePicker.create(DamageDescription.this).multi().limit(4).start();
        } else {
            ActivityCompat.requestPermissions(DamageDescription.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE , android.Manifest.permission.CAMERA}, PICK_FROM_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PICK_FROM_GALLERY:
                if (grantResults.length > 0) {
                    boolean readExternal = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (readExternal) {
                        ImagePicker.create(DamageDescription.this).multi().limit(4).start();
                    } else {
                        // When read access is refused on API 23 or later and the system says a
                        // rationale should be shown, an explanation dialog appears. Its OK button
                        // requests read access alone, again under PICK_FROM_GALLERY, so the result
                        // comes back here. In any other case the refusal is silent.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            PICK_FROM_GALLERY);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;

        }
    }
    /**
     * OK runs the supplied listener, and Cancel only closes the dialog without requesting
     * anything.
     */
    private void showMessageOKCancel(DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage("You need to allow access to this permission for the app to work")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled result returns early and leaves the earlier image files and imagesSelected
        // unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }


        // ImagePicker.shouldHandle filters for the picker's own results, so any other result code
        // falls through and nothing happens.
        if (ImagePicker.shouldHandle(requestCode, resultCode, intent)) {
            // Get a list of picked images
            final List<Image> images = ImagePicker.getImages(intent);
            ImagePicker.getFirstImageOrNull(intent);

            // The image files are assigned only when the user taps confirm. Because the dialog is
            // cancelable, pressing back dismisses it without storing the new pick.
            SweetAlertDialog pDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.SUCCESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText(images.size()+" Images Selected");
            pDialog.setCancelable(true);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    // A pick of zero images only shows a toast. Any previously stored files and
                    // the flag stay as they were.
                    if(images.size()<1){

                        Toast.makeText(DamageDescription.this, "Please select at least 1 image", Toast.LENGTH_LONG).show();
                    }
                    else {
                        imagesSelected = true;

                        // Fills all four slots by cycling through the pick, so the image senders
                        // always have four file parts. For example, three images A, B, C become A,
                        // B, C, A; two images become A, B, A, B; one image is sent four times. The
                        // picker's limit of four caps the size.
                        if (images.size() == 4) {
                            image1File = new File(images.get(0).getPath());
                            image2File = new File(images.get(1).getPath());
                            image3File = new File(images.get(2).getPath());
                            image4File = new File(images.get(3).getPath());
                        } else if (images.size() == 3) {
                            image1File = new File(images.get(0).getPath());
                            image2File = new File(images.get(1).getPath());
                            image3File = new File(images.get(2).getPath());
                            image4File = new File(images.get(0).getPath());
                        } else if (images.size() == 2) {
                            image1File = new File(images.get(0).getPath());
                            image2File = new File(images.get(1).getPath());
                            image3File = new File(images.get(0).getPath());
                            image4File = new File(images.get(1).getPath());
                        }
                        else if (images.size() == 1) {
                            image1File = new File(images.get(0).getPath());
                            image2File = new File(images.get(0).getPath());
                            image3File = new File(images.get(0).getPath());
                            image4File = new File(images.get(0).getPath());
                        }
                    }
                }
            });
            pDialog.show();
        }
    }


    /**
     * Returns true only when there is an active network and it reports connected or connecting;
     * with no active network, getActiveNetworkInfo gives null and the result is false.
     */
    public boolean checkInternet(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connect.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Routing happens in a fixed order: network check first, then an empty-description check on
     * the trimmed text, then a choice on the two flags. For example, "scratch on door" with
     * confirmed images and no recording goes to sendDescriptionWithoutAudio. Text made only of
     * spaces trims to empty and stops at the toast.
     */
    public void submitDescription(View v){
        check = true;
        description = editDescription.getText().toString().trim();

        if (checkInternet(this)){
            if (TextUtils.isEmpty(description)) {
                Toast.makeText(this, "Please enter a description before proceeding", Toast.LENGTH_LONG).show();
            } else if (imagesSelected) {
                if (!audioFilePresent) {
                    sendDescriptionWithoutAudio();
                } else {
                    sendDescriptionWithAudio();
                }
            } else {
                if (!audioFilePresent) {
                    sendDescriptionWithoutImagesAudio();
                } else {
                    sendDescriptionWithAudioNoImage();
                }
            }

        }
        else{
            Toast.makeText(this, "Error, check your internet connection and try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the recording with no image parts. All four senders post to the same endpoint with the
     * same four text parameters, user_id, reg_number, desc and mechanic_id, and differ only in
     * which file parts they attach.
     */
    private void sendDescriptionWithAudioNoImage() {
        File audioFile = new File(outputFile);
        // This progress dialog is a local that the callbacks capture. It can be dismissed with
        // back, but that does not affect the upload, and the callbacks still run.
        SweetAlertDialog loadingDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Sending ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.upload(getString(R.string.server_url) + "/api/mechanic/save/damage")
                .addMultipartFile("audio",audioFile)
                .addMultipartParameter("user_id",user_id)
                .addMultipartParameter("reg_number",reg_number)
                .addMultipartParameter("desc",description)
                .addMultipartParameter("mechanic_id",mechanic_id)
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
                        // The progress dialog is closed before the reply is read. If the reply's
                        // success field is false or missing, the screen stays open with no
                        // message, and the user can submit again.
                        loadingDialog.dismiss();
                        if (response.optBoolean("success", false)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Service Description Submitted Successfully");
                            pDialog.setCancelable(false);
                            pDialog.show();

                            // The listener is attached after show. The screen closes only once
                            // this success dialog is dismissed, because it cannot be cancelled
                            // with back.
                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    DamageDescription.super.onBackPressed();
                                }
                            });

                            Toast.makeText(DamageDescription.this, "Service Description Submitted Successfully", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loadingDialog.dismiss();
                        error.printStackTrace();
                        error.getErrorCode();
                        Toast.makeText(DamageDescription.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the four image parts plus the recording. This is the path taken when both
     * imagesSelected and audioFilePresent are true.
     */
    private void sendDescriptionWithAudio() {
        File audioFile = new File(outputFile);
        SweetAlertDialog loadingDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Sending ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Logs every file and parameter concatenated without separators.
        Log.d("damage", "damage is " + image1File + image2File + image3File + image4File + audioFile + user_id + reg_number + description + mechanic_id);
        AndroidNetworking.upload(getString(R.string.server_url) + "/api/mechanic/save/damage")
                .addMultipartFile("image_1",image1File)
                .addMultipartFile("image_2",image2File)
                .addMultipartFile("image_3",image3File)
                .addMultipartFile("image_4",image4File)
                .addMultipartFile("audio",audioFile)
                .addMultipartParameter("user_id",user_id)
                .addMultipartParameter("reg_number",reg_number)
                .addMultipartParameter("desc",description)
                .addMultipartParameter("mechanic_id",mechanic_id)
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
                        loadingDialog.dismiss();
                        // On success, the dialog, toast and screen closing match the other
                        // senders, and nothing is reset before the activity closes.
                        if (response.optBoolean("success", false)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Service Description Submitted Successfully");
                            pDialog.setCancelable(false);
                            pDialog.show();

                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    DamageDescription.super.onBackPressed();
                                }
                            });

                            Toast.makeText(DamageDescription.this, "Service Description Submitted Successfully", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loadingDialog.dismiss();
                        error.printStackTrace();
                        error.getErrorCode();
                        Toast.makeText(DamageDescription.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends only the text parameters, as a multipart request with no file parts. This is the path
     * taken when no image has been confirmed and nothing has been recorded.
     */
    private void sendDescriptionWithoutImagesAudio() {
        SweetAlertDialog loadingDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Sending ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        AndroidNetworking.upload(getString(R.string.server_url) + "/api/mechanic/save/damage")
                .addMultipartParameter("user_id",user_id)
                .addMultipartParameter("reg_number",reg_number)
                .addMultipartParameter("desc",description)
                .addMultipartParameter("mechanic_id",mechanic_id)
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
                        loadingDialog.dismiss();
                        // Only a reply whose success field is true shows the confirmation dialog
                        // and closes the screen.
                        if (response.optBoolean("success", false)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Service Description Submitted Successfully");
                            pDialog.setCancelable(false);
                            pDialog.show();

                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    DamageDescription.super.onBackPressed();
                                }
                            });

                            Toast.makeText(DamageDescription.this, "Service Description Submitted Successfully", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loadingDialog.dismiss();
                        Toast.makeText(DamageDescription.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends the four image parts without audio. This is used when images are confirmed but the
     * stop button has never been pressed on this screen.
     */
    private void sendDescriptionWithoutAudio() {
        SweetAlertDialog loadingDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Sending ...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.upload(getString(R.string.server_url) + "/api/mechanic/save/damage")
                .addMultipartFile("image_1",image1File)
                .addMultipartFile("image_2",image2File)
                .addMultipartFile("image_3",image3File)
                .addMultipartFile("image_4",image4File)
                .addMultipartParameter("user_id",user_id)
                .addMultipartParameter("reg_number",reg_number)
                .addMultipartParameter("desc",description)
                .addMultipartParameter("mechanic_id",mechanic_id)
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
                        loadingDialog.dismiss();
                        // The reply is handled the same way as in the other senders: a true
                        // success flag opens the non-cancelable confirmation, and dismissing it
                        // leaves the screen.
                        if (response.optBoolean("success", false)) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(DamageDescription.this, SweetAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                            pDialog.setTitleText("Service Description Submitted Successfully");
                            pDialog.setCancelable(false);
                            pDialog.show();

                            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    DamageDescription.super.onBackPressed();
                                }
                            });

                            Toast.makeText(DamageDescription.this, "Service Description Submitted Successfully", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        loadingDialog.dismiss();
                        Toast.makeText(DamageDescription.this, "An error occurred, please try again", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
