/*
 * A fragment that only inflates the fragment_main layout without attaching it to the container
 * itself, and holds no state of its own.
 */
package com.veltetor.josephvideoplayer.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veltetor.josephvideoplayer.R;

public class MainFragment extends Fragment {


    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

}
