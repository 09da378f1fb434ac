// Stand-in for UniversalVideoView (com.linsea:universalvideoview is not served by any registry
// here): a FrameLayout around an android.widget.VideoView, which does the playing. It adds the
// VideoViewCallback (start, pause, buffering and fullscreen changes) and works with a
// UniversalMediaController. setFullscreen turns the activity to landscape (and back) and tells
// the callback, which resizes the layout. A video that cannot be played is logged instead of
// raising the framework's error dialog.
package com.universalvideoview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A FrameLayout holding a VideoView, where the real class is itself a SurfaceView, so SurfaceView
 * calls such as getHolder() do not exist on this stub.
 */
public class UniversalVideoView extends FrameLayout {

    private static final String TAG = "UniversalVideoView";

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private final VideoView videoView;
    private MediaPlayer mediaPlayer; // set once the video is prepared
    private UniversalMediaController mediaController;
    private VideoViewCallback callback;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private boolean fullscreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            // VideoView starts a pending start() just after this listener, so refresh afterwards.
            post(this::refreshController);
        });
        videoView.setOnCompletionListener(mp -> {
            refreshController();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        });
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(mp);
            } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(mp);
            }
            return false;
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "cannot play the video: what=" + what + " extra=" + extra);
            refreshController();
            return true;
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        mediaController = controller;
        controller.setVideoView(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    /** Plays now if prepared, otherwise as soon as the video is prepared (VideoView's rule). */
    public void start() {
        videoView.start();
        if (callback != null) {
            callback.onStart(mediaPlayer);
        }
        refreshController();
    }

    public void pause() {
        videoView.pause();
        if (callback != null) {
            callback.onPause(mediaPlayer);
        }
        refreshController();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
        refreshController();
    }

    boolean isFullscreen() {
        return fullscreen;
    }

    private void refreshController() {
        if (mediaController != null) {
            mediaController.refresh();
        }
    }
}
