package de.jalviria.android.Fragments;

import android.app.Fragment;

/**
 * Empty step shown between the first-start steps.
 */
public class SplashFragment extends Fragment {

    // Required empty public constructor
    public SplashFragment() {}
}
