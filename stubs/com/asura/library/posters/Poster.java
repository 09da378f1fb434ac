// Stand-in for PosterSlider's Poster (com.github.mohan-dev1248:PosterSlider is not served by any
// registry here): one image of a PosterSlider, a RemoteImage or a DrawableImage.
package com.asura.library.posters;

public abstract class Poster {
}
