/*
 * Support screen fragment with three boxes: a newsletter signup, a pro offer and a thank-you note.
 * It inflates its layout, binds the views and hides all three boxes, then calls back to the host
 * activity so it can pick one through setupSupportFragment. Button clicks go through onClick to
 * the host's OnFeedbackListener, which onAttach requires the host to implement.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import de.jalviria.android.R;

public class Support extends Fragment implements View.OnClickListener {

    EditText etNewsletterEmail;
    LinearLayout support_newsletter;
    LinearLayout support_pro;
    LinearLayout support_thx;
    private OnFeedbackListener mListener;

    public Support() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        initGuiElements(view);
        // onAttach has already set mListener by this point, and the views are bound. The host can
        // therefore call setupSupportFragment from this callback without reaching null fields.
        mListener.onSupportFragmentResume();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFeedbackListener) {
            mListener = (OnFeedbackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedbackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the fragment keeps no reference to the activity afterwards.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            case R.id.bNewsletterSignup:
                String email = etNewsletterEmail.getText().toString();
                // Only a failed check is reported: "" or "a@" reach emailNotValid, while a valid
                // address does nothing in this method.
                if (!isValidEmail(email)) {
                    mListener.emailNotValid();
                }
                break;

            case R.id.bOpenProDialog:
                mListener.buyPremium();
                break;

            default:
                break;

        }
    }

    public final static boolean isValidEmail(CharSequence target) {
        // Null and empty input both return false here, before the pattern is tried.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private void initGuiElements(View v){

        etNewsletterEmail = v.findViewById(R.id.etNewsletterEmail);
        support_newsletter = v.findViewById(R.id.support_newsletter);
        support_pro = v.findViewById(R.id.support_pro);
        support_thx = v.findViewById(R.id.support_thx);

        support_newsletter.setVisibility(View.GONE);
        support_pro.setVisibility(View.GONE);
        support_thx.setVisibility(View.GONE);

        Button bNewsletterSignup = v.findViewById(R.id.bNewsletterSignup);
        Button bOpenProDialog = v.findViewById(R.id.bOpenProDialog);

        bNewsletterSignup.setOnClickListener(this);
        bOpenProDialog.setOnClickListener(this);

    }

    /**
     * Must run after onCreateView has bound the views. Exactly one box is made visible and none is
     * hidden again. Newsletter 0 wins over pro, so (pro 0, newsletter 0) shows the newsletter box,
     * (0, 1) shows pro and (1, 1) shows thanks.
     */
    public void setupSupportFragment(int pro, int newsletter){
        // show the newsletter box first, then the pro box, otherwise the thank-you box
        if (newsletter == 0){
            support_newsletter.setVisibility(View.VISIBLE);
        } else if (pro == 0){
            support_pro.setVisibility(View.VISIBLE);
        } else {
            support_thx.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The host activity implements these; onAttach throws for any other context.
     */
    public interface OnFeedbackListener{
        void onSupportFragmentResume();
        void emailNotValid();
        void buyPremium();
    }

}
