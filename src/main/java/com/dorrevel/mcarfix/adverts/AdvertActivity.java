/*
 * Shows one advert: on creation it reads the advert id and title from the launching intent and the
 * user id from the "login" preferences, reports the view and the opening click to the server, and
 * fetches the advert's contents. The fetch response fills an image slider with five images per
 * returned entry, sets the slogan, an HTML description and the video source, and wires the website
 * and call buttons, which report a click type before acting. A UniversalVideoView plays inside a
 * box sized to a 720:405 ratio. Its fullscreen callback switches that box between full size and
 * the cached height, hiding or showing the action bar and bottom layout.
 */
package com.dorrevel.mcarfix.adverts;

import android.animation.ArgbEvaluator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.asura.library.events.OnPosterClickListener;
import com.asura.library.posters.Poster;
import com.asura.library.posters.RemoteImage;
import com.asura.library.views.PosterSlider;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.Model;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends AppCompatActivity implements UniversalVideoView.VideoViewCallback{

    TextView tvAdvertDescription,tvDesc,tvTextDesc;
    SharedPreferences sharedPreferences;
    TextView tvtitle;
    SweetAlertDialog loadingDialog;

    List<Model> models;
    Adapter adapter;
    TextView tvInquiry;

    /**
     * Image file names kept in the same order as the posters, so a slider position also indexes
     * the matching file name here.
     */
    ArrayList<String> imageList;
    Dialog myDialog;

    PosterSlider posterSlider;
    /**
     * Posters handed to the slider; the fetch appends five entries for each advert element.
     */
    List<Poster> posters;

    private static final String TAG = "advert";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    // VIDEO_URL and url point to video links
    private static final String VIDEO_URL = "http://media.lubricant-videos.example/video/advert.mp4";

    String url = "https://www.carservice.example/AdvertImages/advert.mp4";
    /**
     * Website link from the latest fetch; it starts empty, so goToUrl opens nothing until data
     * arrives.
     */
    String website = "";
    String phonecall,video_url,description,slogan,image_1,image_2,image_3,image_4,image_5;
    String amount,tokens;
    /**
     * Advert id taken from the "company_id" extra; every request in this class sends it as the
     * advert id.
     */
    String category_id;
    /**
     * Id of the logged-in user, or "0" when the "login" preferences hold no "id".
     */
    String user_id = "";

    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;

    View mBottomLayout;
    View mVideoLayout;
    TextView mStart;

    /**
     * Playback position taken when the activity pauses during playback, carried through
     * instance-state save and restore.
     */
    private int mSeekPosition;
    /**
     * Video box height in pixels, computed by setVideoAreaSize and reused by onScaleChange when
     * fullscreen ends.
     */
    private int cachedHeight;
    /**
     * Set by onScaleChange and read by onBackPressed to decide whether back leaves fullscreen or
     * closes the screen.
     */
    private boolean isFullscreen;

    RelativeLayout tvWebsite;
    TextView tvWeb;

    Integer[] colors = null;
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        // Both ids must be read before the requests below, since each of them sends category_id
        // and user_id.
        category_id = getIntent().getStringExtra("company_id");
        String serviceName = getIntent().getStringExtra("company");

        // Created before the fetch, which clears it.
        imageList = new ArrayList<>();

        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("id", "0");


        tvtitle = findViewById(R.id.prodName);
        tvDesc = findViewById(R.id.tvDescription);
        tvTextDesc = findViewById(R.id.tvTextDescription);
        tvAdvertDescription = findViewById(R.id.tvAdvertDescription);
        tvInquiry =  findViewById(R.id.inquiryCall);
        tvWeb = findViewById(R.id.tvWeb);
        tvWebsite = findViewById(R.id.tvWebsite);

        // Marks the advert as seen; its result does not change the screen.
        updateSeenAdvert();

        // This button reports a website click and thanks the user but opens no link; the tvWeb
        // button wired after the fetch both reports the click and opens the link.
        tvWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackWeb();
                Toast.makeText(AdvertActivity.this, "Thank you for visiting the link", Toast.LENGTH_SHORT).show();
            }
        });

        tvtitle.setText(serviceName);

        myDialog = new Dialog(AdvertActivity.this);
        posterSlider = findViewById(R.id.poster_slider);
        posters = new ArrayList<>();

        posterSlider.setOnPosterClickListener(new OnPosterClickListener() {
            @Override
            public void onClick(int position) {
                // The slider position indexes imageList, which the fetch fills in the same order
                // as posters, so the opened screen gets the tapped image's file name.
                Intent intent = new Intent(AdvertActivity.this, TrialImage.class);
                intent.putExtra("image_name", imageList.get(position));
                startActivity(intent);
            }
        });

        models = new ArrayList<>();

        // The request is asynchronous; the texts, slider, video source and button listeners are
        // all set in its response callback.
        fetchAdvertCategoryContents(category_id);

      //using this bottom stuff to view video in full screen

        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout =  findViewById(R.id.bottom_layout);
        mVideoView = findViewById(R.id.videoView);
        mMediaController = findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);
        // The size is set in a posted runnable so it runs after layout, when the box width is
        // known.
        setVideoAreaSize();
        // Registering this activity routes fullscreen changes to onScaleChange and playback events
        // to the logging callbacks below.
        mVideoView.setVideoViewCallback(this);
        mVideoView.pause();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });

        // Reports the click that opened this advert to its own endpoint, separate from the seen
        // record above.
        trackHotDealClicks();
    }


    /**
     * Posts to the read endpoint with the parameter names advertid and userid, unlike advert_id
     * and user_id on the other endpoints. Both success and error leave the screen unchanged.
     */
    private void updateSeenAdvert(){
        Log.d(TAG, "updateSeenAdvert: "+"ad_id->"+category_id+"\t"+"user_id->>"+user_id);

        AndroidNetworking.post(getString(R.string.server_url) + "/api/add/advert/read")
                .addBodyParameter("advertid", category_id)
                .addBodyParameter("userid", user_id)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = response.optBoolean("success",false);
                        if (success){
                            String message = response.optString("message","hot deals");

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }



    /**
     * Records a click on the advert; only a failed request is shown to the user, as a toast.
     */
    public void trackHotDealClicks(){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/click/adverts")
                .addBodyParameter("advert_id",category_id)
                .addBodyParameter("user_id",user_id)
                .setPriority(Priority.MEDIUM).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        boolean success = response.optBoolean("success", false);
                        if (success) {
                            String message = response.optString("message", "hot deals");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AdvertActivity.this, "Something went wrong, try again.", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    //opens the given link in a browser, as http when it has no scheme; an empty link opens nothing
    private void goToUrl (String websiteLink)
    {
        Uri uri = Uri.parse(websiteLink.contains("://") ? websiteLink : "http://" + websiteLink);
        if (!websiteLink.isEmpty()) startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Sends click_type "website" to the click-type endpoint; trackPhone sends the same request
     * with "phone". Success and error each show their own toast.
     */
    private void trackWeb(){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/record/click/types")
                .addBodyParameter("advert_id",category_id)
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("click_type","website")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        boolean success = response.optBoolean("success", false);
                        if (success) {
                            Toast.makeText(AdvertActivity.this, "Thank you for viewing the advert", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AdvertActivity.this, "Sorry try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void trackPhone(){

        AndroidNetworking.post(getString(R.string.server_url) + "/api/record/click/types")
                .addBodyParameter("advert_id",category_id)
                .addBodyParameter("user_id",user_id)
                .addBodyParameter("click_type","phone")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        boolean success = response.optBoolean("success", false);
                        if (success) {
                            Toast.makeText(AdvertActivity.this, "Thank you for viewing the advert", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(AdvertActivity.this, "Sorry try again later", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The View parameter matches the signature Android needs for an onClick handler named in a
     * layout; the advert id is passed on under "category_id".
     */
    public void imageFull(View view){
        Intent intent = new Intent(AdvertActivity.this,FullImage.class);
        intent.putExtra("category_id",category_id);
        startActivity(intent);
    }

    /**
     * Opens FullVideo with the advert id under "category_id", in the same way as imageFull.
     */
    public void posterFull(View v){

        Intent intent = new Intent(AdvertActivity.this,FullVideo.class);
        intent.putExtra("category_id",category_id);
        startActivity(intent);

    }

    public void fetchAdvertCategoryContents(String contId){

        // The dialog can be closed with back but not by touching outside; both the response and
        // the error callback dismiss it.
        loadingDialog = new SweetAlertDialog(AdvertActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ... ");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Clearing keeps file names from an earlier fetch out of the list the slider taps index
        // into.
        imageList.clear();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/view/adverts")
                .addBodyParameter("advert_id",contId)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        loadingDialog.dismiss();
                        boolean success = response.optBoolean("success", false);
                        // When success is false, dismissing the dialog is the only effect.
                        if (success) {

                            // optJSONArray gives null when "message" is missing or is not an
                            // array, and the loop condition then skips every step.
                            JSONArray jsonArray = response.optJSONArray("message");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                try {

                                    // Each element overwrites the same fields and replaces the
                                    // listeners, so with several elements the buttons, texts and
                                    // video use the last element, while images build up five per
                                    // element.
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    website = jo.optString("website");
                                    phonecall = jo.optString("phone_no");
                                    video_url = jo.optString("video");
                                    // optString returns "" for a missing key, so a missing image
                                    // still adds an entry, and its URL ends in "/AdvertImages/".
                                    image_1 = jo.optString("image_1");
                                    image_2 = jo.optString("image_2");
                                    image_3 = jo.optString("image_3");
                                    image_4 = jo.optString("image_4");
                                    image_5 = jo.optString("image_5");
                                    description = jo.optString("description");
                                    amount = jo.optString("amount");
                                    tokens = jo.optString("tokens");
                                    slogan = jo.optString("slogan");
                                    imageList.add(image_1);
                                    imageList.add(image_2);
                                    imageList.add(image_3);
                                    imageList.add(image_4);
                                    imageList.add(image_5);
                                    // Each poster URL is server_url + "/AdvertImages/" + file
                                    // name; for "a.jpg" that gives
                                    // <server_url>/AdvertImages/a.jpg.
                                    posters.add(new RemoteImage(getString(R.string.server_url) + "/AdvertImages/" + image_1));
                                    posters.add(new RemoteImage(getString(R.string.server_url) + "/AdvertImages/" + image_2));
                                    posters.add(new RemoteImage(getString(R.string.server_url) + "/AdvertImages/" + image_3));
                                    posters.add(new RemoteImage(getString(R.string.server_url) + "/AdvertImages/" + image_4));
                                    posters.add(new RemoteImage(getString(R.string.server_url) + "/AdvertImages/" + image_5));

                                    // The video is loaded from the same folder as the images.
                                    mVideoView.setVideoURI(Uri.parse(getString(R.string.server_url) + "/AdvertImages/" + video_url));

                                    tvWeb.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(AdvertActivity.this, "mCarFix", Toast.LENGTH_SHORT).show();
                                            trackWeb();
                                            // goToUrl reads the website field when the button is
                                            // tapped, not when the listener is set.
                                            goToUrl(website);
                                        }
                                    });
                                    tvDesc.setText(slogan);


                                    //Event listener for the call me button
                                    tvInquiry.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            trackPhone();
                                            Toast.makeText(AdvertActivity.this, "mCarFix", Toast.LENGTH_SHORT).show();
                                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                            // ACTION_DIAL opens the dialer with the number filled
                                            // in and leaves placing the call to the user.
                                            callIntent.setData(Uri.parse("tel: " + phonecall));
                                            startActivity(callIntent);
                                        }
                                    });

                                    tvTextDesc.setText(slogan);
                                    // The whole list goes to the slider, so it shows every poster
                                    // collected so far.
                                    posterSlider.setPosters(posters);
                                    // The description carries HTML markup, which legacy mode
                                    // renders as styled text.
                                    tvAdvertDescription.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }

                    @Override
                    public void onError(ANError anError) {

                        loadingDialog.dismiss();
                    }
                });
    }



    public void toasttest() {

        Toast.makeText(AdvertActivity.this, "Thank you for choosing mCarFix", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while the video plays, and pausing stops playback while the
        // screen is not in front.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    private void setVideoAreaSize() {
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                // For a 1080 px wide box: 1080 × 405 / 720 = 607.5, truncated to 607 by the int
                // cast.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                mVideoView.requestFocus();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the saved playback position when the activity is recreated, for example after a
        // rotation.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
        // In fullscreen the box fills the parent and the bottom layout is removed from layout with
        // GONE; otherwise the box gets back its cached height and the bottom layout returns.
        if (isFullscreen) {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.cachedHeight;
            mVideoLayout.setLayoutParams(layoutParams);
            mBottomLayout.setVisibility(View.VISIBLE);
        }

        // The action bar shows only outside fullscreen.
        switchTitleBar(!isFullscreen);
    }

    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then nothing is
        // shown or hidden.
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
        // These playback callbacks only log; they take no other action.
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/continue play
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {// stream start loading
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) { // stream end loading
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back first returns the video to its normal size; a second press closes
        // the activity.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }


}
