// Stand-in for FadingTextView (com.tomer:fadingtextview is not served by any registry here): a
// TextView that shows its texts one after another, fading each one in. The texts come from the
// layout attribute app:texts (a string-array; the attr "texts" must be declared in res/values)
// or from setTexts. The first text shows at once; a Handler moves to the next one every
// TIMEOUT_MS while the view is attached to a window. With no texts it is a plain TextView.
package com.tomer.fadingtextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class FadingTextView extends TextView {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    /**
     * Fixed at four seconds; the real view takes its interval from the timeout attribute or
     * setTimeout, which this stub neither reads nor has.
     */
    private static final long TIMEOUT_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence[] texts;
    private int index;
    private boolean attached;

    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % texts.length;
            showText();
            handler.postDelayed(this, TIMEOUT_MS);
        }
    };

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int arrayRes = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "texts", 0);
        if (arrayRes != 0) {
            setTexts(context.getResources().getTextArray(arrayRes));
        }
    }

    public void setTexts(CharSequence[] texts) {
        handler.removeCallbacks(showNext);
        this.texts = texts;
        index = 0;
        if (texts != null && texts.length > 0) {
            setText(texts[0]);
            startCycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }

    private void startCycle() {
        handler.removeCallbacks(showNext);
        if (attached && texts != null && texts.length > 1) {
            handler.postDelayed(showNext, TIMEOUT_MS);
        }
    }

    private void showText() {
        setText(texts[index]);
        // Only fades the new text in; the real view also fades the old text out before showing the
        // next one.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        startAnimation(fadeIn);
    }
}
