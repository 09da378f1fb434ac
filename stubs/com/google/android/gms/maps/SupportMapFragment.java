// Stand-in for com.google.android.gms.maps.SupportMapFragment (the Maps SDK draws through Google
// Play services, which is not on this machine): a plain androidx Fragment, usable from a layout
// <fragment android:name=...> tag, whose view is an empty FrameLayout. It owns one GoogleMap
// stand-in that keeps markers and camera but draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No children: the map draws nothing, and there is no my-location button to look up.
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back with this fragment's map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        final GoogleMap readyMap = map;
        // Posted at once, from any thread and even before the view exists, while the library must
        // be called on the main thread and calls back once its map has loaded.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
