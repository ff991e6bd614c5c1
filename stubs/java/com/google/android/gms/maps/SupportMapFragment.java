/*
 * A plain stand-in for Google Play Services' SupportMapFragment: a support-v4 Fragment showing a
 * plain map-coloured view (no tiles) and holding one GoogleMap stand-in, which keeps what it is
 * given.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return view;
    }

    /**
     * Never null here, unlike Play Services.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
