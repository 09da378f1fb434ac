// Stand-in for PosterSlider's OnPosterClickListener (com.github.mohan-dev1248:PosterSlider is not
// served by any registry here): told the position of a tapped poster.
package com.asura.library.events;

public interface OnPosterClickListener {
    void onClick(int position);
}
