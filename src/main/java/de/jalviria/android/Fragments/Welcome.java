/*
 * Builds the welcome step of the first start: newInstance stores a greeting in the fragment's
 * arguments, and onCreateView shows it in a TextView created in code, with no layout file.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Welcome step of the first start: shows the greeting it was created with.
 */
public class Welcome extends Fragment {

    private static final String GREETING = "greeting";

    // Required empty public constructor
    public Welcome() {}

    /**
     * The greeting travels in the arguments Bundle, which the system keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static Welcome newInstance(String greeting) {
        Welcome fragment = new Welcome();
        Bundle args = new Bundle();
        args.putString(GREETING, greeting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView greeting = new TextView(getActivity());
        // Only instances made by newInstance carry arguments.
        greeting.setText(getArguments().getString(GREETING));
        return greeting;
    }
}
