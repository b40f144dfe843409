/*
 * A support and info screen. The user can enter an email and a message and send them as a support
 * ticket, or tap buttons for the newsletter dialog, app rating and the two legal links; each
 * action goes to the activity through OnInfoListener. newInstance stores a starting email in the
 * arguments, onCreate reads it and initGuiElements prefills the email field, so prefilling happens
 * only for fragments built through newInstance with a non-null address. Input is validated here
 * before sendSupportTicket is called. clear, hideKeyboard and hideNewsletterBox act on views
 * created in onCreateView.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Info.OnInfoListener} interface
 * to handle interaction events.
 * Use the {@link Info#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Info extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {


    private OnInfoListener mListener;
    EditText etSupportEmail, etSupportMessage;
    Button bSend;
    LinearLayout newsletterBox;

    // the fragment initialization parameter
    private static final String ARG_USER_EMAIL = "param1";
    TextView tvImpressum, tvDatenschutz;

    /**
     * Starting email read from the arguments; it stays null when no arguments were set.
     */
    String userEmail;

    // Required empty public constructor
    public Info() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param userEmail the address the email field starts with.
     * @return A new instance of fragment Info.
     */
    public static Info newInstance(String userEmail) {
        Info fragment = new Info();
        Bundle args = new Bundle();
        args.putString(ARG_USER_EMAIL, userEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onCreateView, so userEmail is ready by the time initGuiElements
            // prefills the field.
            userEmail = getArguments().getString(ARG_USER_EMAIL);
        }
    }

    public void clear() {
        // Only the message is emptied; the email field keeps its text for the next ticket.
        etSupportMessage.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        initGuiElements(root);
        // Called after initGuiElements, so the public methods that touch views work if the
        // activity calls them in response.
        mListener.onInfoFragmentResume();
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInfoListener) {
            mListener = (OnInfoListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInfoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnInfoListener {
        void onInfoFragmentResume();
        void messageTooShort();
        void emailNotValid();
        void sendSupportTicket(String userEmail, String msg);
        void showNewsletterDialog();
        void rateApp();
        void openURL(String url);
    }

    @Override
    public void onClick(View w) {
        switch(w.getId()) {
            case R.id.bShowNewsletterPopup:
                mListener.showNewsletterDialog();
                break;
            case R.id.bSend:
                // The email is trimmed and lowercased before it is checked and sent, so "
                // Name@Host " becomes "name@host".
                String email = String.valueOf(etSupportEmail.getText()).trim().toLowerCase();
                String message = String.valueOf(etSupportMessage.getText()).trim();
                if (!Helper.checkEmail(email)) {
                    mListener.emailNotValid();
                }
                else if (message.length() < 12){
                    mListener.messageTooShort();
                }
                else {
                    mListener.sendSupportTicket(email, message);
                }
                break;
            case R.id.bShowFeedback:
                mListener.rateApp();
                break;
            case R.id.info_link_impressum:
                mListener.openURL(Helper.getImpressumLink());
                break;
            case R.id.info_link_datenschutz:
                mListener.openURL(Helper.getDatenschutzLink());
                break;
        }
    }

    private void initGuiElements(View root) {
        // Get pointer to input field
        etSupportEmail = root.findViewById(R.id.etSupportEmail);
        // Moving focus down from the email field lands on the message field.
        etSupportEmail.setNextFocusDownId(R.id.etSupportMessage);
        etSupportMessage = root.findViewById(R.id.etSupportMessage);
        if (userEmail != null) {
            etSupportEmail.setText(userEmail);
        }

        bSend = root.findViewById(R.id.bSend);
        bSend.setOnClickListener(this);

        Button bFeedback = root.findViewById(R.id.bShowFeedback);
        bFeedback.setOnClickListener(this);

        Button bNewsletter = root.findViewById(R.id.bShowNewsletterPopup);
        bNewsletter.setOnClickListener(this);
        newsletterBox = root.findViewById(R.id.newsletterBoxInfo);

        // The email field's action is NEXT, so only the message field produces IME_ACTION_SEND in
        // onEditorAction.
        etSupportEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etSupportMessage.setImeOptions(EditorInfo.IME_ACTION_SEND);

        etSupportEmail.setOnEditorActionListener(this);
        etSupportMessage.setOnEditorActionListener(this);

        tvImpressum = root.findViewById(R.id.info_link_impressum);
        tvDatenschutz = root.findViewById(R.id.info_link_datenschutz);
        tvImpressum.setOnClickListener(this);
        tvDatenschutz.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            v.clearFocus();
            hideKeyboard(v);
            // Moves focus to the send button after the message is done; this does not press the
            // button or send the ticket.
            if (v.getId() == R.id.etSupportMessage) {
                bSend.requestFocus();
            }
        }
        // Returning false leaves the action unconsumed, so the platform's default handling still
        // runs.
        return false;
    }

    public void hideKeyboard(View v) {
        v.clearFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder w = v.getWindowToken();
        // The window token is null while the view is not attached to a window, and the service
        // lookup may return null; either case skips hiding the keyboard.
        if (imm != null && w != null) {
            imm.hideSoftInputFromWindow(w, 0);
        }
    }

    public void hideNewsletterBox() {
        // GONE removes the box from the layout, so the views below it move up into its space.
        newsletterBox.setVisibility(View.GONE);
    }
}
