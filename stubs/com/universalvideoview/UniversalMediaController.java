// Stand-in for UniversalVideoView's UniversalMediaController (com.linsea:universalvideoview is
// not served by any registry here): a bar, placed in the layout next to the video, with a
// play/pause button and a fullscreen button for the UniversalVideoView it is given through
// UniversalVideoView.setMediaController.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class UniversalMediaController extends LinearLayout {

    private final Button playPause;
    private final Button fullscreen;
    private UniversalVideoView videoView;

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        // Only two text buttons are built; the real controller also shows a seek bar, the times, a
        // title and a loading view, and hides itself after a delay.
        playPause = new Button(context);
        playPause.setOnClickListener(v -> {
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        fullscreen = new Button(context);
        fullscreen.setOnClickListener(v -> {
            if (videoView != null) {
                videoView.setFullscreen(!videoView.isFullscreen());
            }
        });
        addView(fullscreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refresh();
    }

    void setVideoView(UniversalVideoView videoView) {
        this.videoView = videoView;
        refresh();
    }

    void refresh() {
        boolean playing = videoView != null && videoView.isPlaying();
        boolean full = videoView != null && videoView.isFullscreen();
        playPause.setText(playing ? "Pause" : "Play");
        fullscreen.setText(full ? "Exit full screen" : "Full screen");
    }
}
