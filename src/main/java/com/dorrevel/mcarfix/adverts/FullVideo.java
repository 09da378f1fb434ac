/*
 * Plays one advert's video, fetched by the id passed in the "category_id" extra. onCreate starts
 * the fetch, connects the video view to its controller, and posts a sizing step that runs after
 * layout. That step gives the view a 720:405 height and sets a source from video_url. The fetch
 * response then sets video_url and the URI, so whichever of those two steps runs later decides
 * what is played. Fullscreen changes come back through onScaleChange, which also toggles the title
 * bar, and back leaves fullscreen before closing the activity.
 */
package com.dorrevel.mcarfix.adverts;

import android.animation.ArgbEvaluator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.asura.library.posters.Poster;
import com.asura.library.views.PosterSlider;
import com.dorrevel.mcarfix.R;
import com.dorrevel.mcarfix.model.Model;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays an advert's video. As the UniversalVideoView callback it switches between the
 * sized layout and fullscreen.
 */
public class FullVideo extends AppCompatActivity implements UniversalVideoView.VideoViewCallback {
    Integer[] colors = null;
    PosterSlider posterSlider;
    List<Poster> posters;
    List<Model> models;
    SweetAlertDialog loadingDialog;
    Adapter adapter;
    Button btnRead;

    String category_id;

    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private static final String TAG = "devtag_a";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    String url = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";

    private static final String VIDEO_URL = "http://videos.example/assets/video/sample.mp4";

    View mBottomLayout;
    View mVideoLayout;
    TextView mStart;
    UniversalVideoView mVideoView;
    UniversalMediaController mMediaController;

    /**
     * Recorded in onPause while the video is playing, and carried across recreation under
     * SEEK_POSITION_KEY.
     */
    private int mSeekPosition;
    /**
     * Computed by the posted sizing step and reused when leaving fullscreen. It stays 0 until that
     * step has run.
     */
    private int cachedHeight;
    private boolean isFullscreen;

    /**
     * Stays "" until a fetch response supplies the video name.
     */
    String video_url="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_video);

        // String.valueOf turns a missing extra into the text "null", which is what the request
        // then posts.
        category_id = String.valueOf(getIntent().getStringExtra("category_id"));
        String title = getIntent().getStringExtra("title");

        fetchAdvertCategoryContents(category_id);

        mVideoLayout = findViewById(R.id.video_layout);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mVideoView = findViewById(R.id.videoView2);
        mMediaController = findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);

        setVideoAreaSize();
        mVideoView.setVideoViewCallback(this);

        // Called before any source exists. The URI or path set later decides what actually plays.
        mVideoView.start();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });
    }
    public void fetchAdvertCategoryContents(String category_id){
        loadingDialog = new SweetAlertDialog(FullVideo.this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("Loading ... ");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        AndroidNetworking.post(getString(R.string.server_url) + "/api/view/adverts")
                // Its only sender, AdvertActivity.posterFull, passes an advert id.
                .addBodyParameter("advert_id",category_id)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadingDialog.dismiss();
                        if (response.optBoolean("success",false)){
                            JSONArray jsonArray = response.optJSONArray("message");
                            // Each element overwrites video_url and the URI, so with two elements
                            // the second one's video is the one used.
                            for (int i=0; i<jsonArray.length();i++){
                                try {
                                    JSONObject jo = jsonArray.getJSONObject(i);

                                    video_url = jo.optString("video");

                                    // Builds the URI from the server URL, "/AdvertImages/" and the
                                    // returned video name.
                                    mVideoView.setVideoURI(Uri.parse(getString(R.string.server_url) + "/AdvertImages/"+video_url));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure, only the path set by the sizing step remains as a source.
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused video keeps the position recorded at the last pause while it was playing.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    /**
     * set the size of VideoView
     */
    private void setVideoAreaSize() {

        // Posting defers the work until after layout, so getWidth returns the measured width: 1080
        // * 405 / 720 = 607.5, which truncates to 607.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = mVideoLayout.getWidth();
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);
                // If this runs before the fetch response, video_url is "" and the path ends in
                // "/AdvertImages/". The response later replaces it with the real URI.
                mVideoView.setVideoPath(getString(R.string.server_url) + "/AdvertImages/"+video_url);
                mVideoView.requestFocus();
            }

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Fullscreen fills the parent and hides the bottom layout. Leaving fullscreen restores
        // cachedHeight and shows the bottom layout again.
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

        // The title bar is shown only outside fullscreen.
        switchTitleBar(!isFullscreen);
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) { // Video pause
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {// stream start loading
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream end loading
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }


    @Override
    public void onBackPressed() {
        // isFullscreen changes only in onScaleChange, so back closes the activity only after that
        // callback has reported that fullscreen has ended.
        if (this.isFullscreen) {
            mVideoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        // With no action bar in the theme this returns null, and the title bar is simply left
        // alone.
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }
}
