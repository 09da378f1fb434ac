// Stand-in for PosterSlider (com.github.mohan-dev1248:PosterSlider is not served by any registry
// here): shows one poster at a time in an ImageView, the first one when setPosters is called. A
// swipe left shows the next poster and a swipe right the previous one (wrapping round); a tap
// calls the OnPosterClickListener with the shown poster's position. RemoteImage loads through
// Glide, DrawableImage through setImageResource.
package com.asura.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.asura.library.events.OnPosterClickListener;
import com.asura.library.posters.DrawableImage;
import com.asura.library.posters.Poster;
import com.asura.library.posters.RemoteImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PosterSlider extends FrameLayout {

    private final ImageView imageView;
    private final GestureDetector gestures;
    private final List<Poster> posters = new ArrayList<>();
    private int current;
    private OnPosterClickListener onPosterClickListener;

    public PosterSlider(Context context) {
        this(context, null);
    }

    public PosterSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap that is not part of a swipe reaches the image's click listener.
        imageView.setOnClickListener(v -> {
            if (onPosterClickListener != null && !posters.isEmpty()) {
                onPosterClickListener.onClick(current);
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (posters.size() < 2 || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                int step = e2.getX() < e1.getX() ? 1 : -1;
                current = (current + step + posters.size()) % posters.size();
                showCurrent();
                return true;
            }
        });
    }

    public void setPosters(List<Poster> posters) {
        this.posters.clear();
        this.posters.addAll(posters);
        current = 0;
        showCurrent();
    }

    public void setOnPosterClickListener(OnPosterClickListener onPosterClickListener) {
        this.onPosterClickListener = onPosterClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector watches every touch; a fling takes the gesture away from the image so the
        // swipe is not also a tap.
        return gestures.onTouchEvent(event);
    }

    private void showCurrent() {
        if (posters.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        Poster poster = posters.get(current);
        if (poster instanceof RemoteImage) {
            Glide.with(imageView).load(((RemoteImage) poster).getUrl()).into(imageView);
        } else if (poster instanceof DrawableImage) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(((DrawableImage) poster).getDrawable());
        }
    }
}
