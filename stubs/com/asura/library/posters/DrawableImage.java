// Stand-in for PosterSlider's DrawableImage (com.github.mohan-dev1248:PosterSlider is not served by
// any registry here): a poster from a drawable resource of the app.
package com.asura.library.posters;

public class DrawableImage extends Poster {

    private final int drawable;

    public DrawableImage(int drawable) {
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }
}
