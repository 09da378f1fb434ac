// Stand-in for PosterSlider's RemoteImage (com.github.mohan-dev1248:PosterSlider is not served by
// any registry here): a poster loaded from a URL.
package com.asura.library.posters;

public class RemoteImage extends Poster {

    private final String url;

    public RemoteImage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
