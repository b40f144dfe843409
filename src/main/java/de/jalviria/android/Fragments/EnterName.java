/*
 * Collects a user name and a gender choice on a startup screen and forwards them, along with taps
 * on the two legal links, to the hosting activity through OnEnterNameListener. onAttach requires
 * the activity to implement that interface. onCreateView wires all views and then tells the
 * activity the view is ready, and fadeInFragment animates the form in. The name is trimmed and
 * checked with Helper.checkName: a passing name goes to nameEntered, any other to nameNotValid.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EnterName.OnEnterNameListener} interface
 * to handle interaction events.
 */
public class EnterName extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set in onAttach and cleared in onDetach; every callback in this class goes through it.
     */
    private OnEnterNameListener mListener;

    EditText tvEnterName;
    Button bEnterNameOk;
    SwitchButton swGender;

    LinearLayout enterNameLayout;
    TextView tvImpressum, tvDatenschutz;

    /**
     * Guards fadeInFragment so the fade-in plays at most once per fragment instance, however often
     * the activity asks for it.
     */
    boolean guiVisible = false;

    // Required empty public constructor
    public EnterName() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_enter_name, container, false);
        initGuiElements(root);
        // Called after initGuiElements, so enterNameLayout already exists when the activity calls
        // fadeInFragment in response.
        mListener.fadeInNameFragment();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEnterNameListener) {
            mListener = (OnEnterNameListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnEnterNameListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View w) {
        switch(w.getId()) {
            case R.id.bEnterNameOk:
                // Trimmed before checking, so leading and trailing spaces are neither validated
                // nor passed on in nameEntered.
                String userName = String.valueOf(tvEnterName.getText()).trim();
                if (!Helper.checkName(userName)) {
                    mListener.nameNotValid();
                }
                else {
                    mListener.nameEntered(userName);
                }
                break;
            // The two legal links share this click listener with the OK button. Each one opens a
            // URL taken from Helper.
            case R.id.startup_link_impressum:
                mListener.openURL(Helper.getImpressumLink());
                break;
            case R.id.startup_link_datenschutz:
                mListener.openURL(Helper.getDatenschutzLink());
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton w, boolean isChecked) {
        // Maps the switch state to an int code: checked sends 1 and unchecked sends 0.
        if (isChecked) {
            mListener.genderSelected(1);
        }
        else {
            mListener.genderSelected(0);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnEnterNameListener {
        void fadeInNameFragment();
        void nameEntered(String userName);
        void nameNotValid();
        void genderSelected(int gender);
        void openURL(String url);
    }

    private void initGuiElements(View root) {
        bEnterNameOk = root.findViewById(R.id.bEnterNameOk);
        bEnterNameOk.setOnClickListener(this);
        // Get pointer to input field
        tvEnterName = root.findViewById(R.id.tvEnterName);
        enterNameLayout = root.findViewById(R.id.enterNameLayout);
        tvImpressum = root.findViewById(R.id.startup_link_impressum);
        tvDatenschutz = root.findViewById(R.id.startup_link_datenschutz);
        swGender = root.findViewById(R.id.tbSelectGender1);
        // Only toggles made after this listener is set reach genderSelected; the switch's starting
        // state is never reported.
        swGender.setOnCheckedChangeListener(this);
        tvImpressum.setOnClickListener(this);
        tvDatenschutz.setOnClickListener(this);

    }

    public void fadeInFragment() {
        // Once guiVisible is true, later calls return without starting another animation.
        if (!guiVisible) {
            guiVisible = true;
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
            enterNameLayout.startAnimation(fadeInAnimation);

        }
    }
}
