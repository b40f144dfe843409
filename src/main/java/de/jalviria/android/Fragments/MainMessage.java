/*
 * Shows one message with its category icon and lets the user step to the previous or next message,
 * either with the left and right buttons or by swiping the message box. Both inputs lead to the
 * same onMessageControlTriggered call with cVal.PREVIOUS or cVal.NEXT. The activity decides what
 * comes next and pushes it back through setMessageText. setMessageControlSetup shows or hides each
 * arrow, and getMessageContainer exposes the box view. The activity must implement
 * OnMessageListener, and the setters need onCreateView to have run first.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.jalviria.android.Adapters.OnSwipeTouchListener;
import de.jalviria.android.R;
import de.jalviria.android.Utils.cVal;
import de.jalviria.android.models.Category;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainMessage.OnMessageListener} interface
 * to handle interaction events.
 */
public class MainMessage extends Fragment implements View.OnClickListener {

    /* This view holds the MessageBox */
    View messageContainer;
    FrameLayout navButtonLeft, navButtonRight;
    TextView tvMessage;
    ImageView catIcon;
    AdView MainScreenAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Set in onAttach and cleared in onDetach; the button and swipe handlers both call through it.
     */
    private OnMessageListener mListener;

    // Required empty public constructor
    public MainMessage() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        initGuiElements(root);
        // Called after initGuiElements, so setMessageText and setMessageControlSetup work if the
        // activity calls them in response.
        mListener.onMessageResume();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMessageListener) {
            mListener = (OnMessageListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMessageListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View w) {
        // Each arrow sends its direction; any other view id falls through the switch without a
        // callback.
        switch(w.getId()) {
            case R.id.navButtonLeft:
                mListener.onMessageControlTriggered(cVal.PREVIOUS);
                break;
            case R.id.navButtonRight:
                mListener.onMessageControlTriggered(cVal.NEXT);
                break;

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnMessageListener {
        void onMessageControlTriggered(cVal action);
        void onMessageResume();
    }

    public View getMessageContainer() {
        return messageContainer;
    }

    public void setMessageText(String message, Category cat) {
        // cat must not be null, because its icon is read before the text is set.
        catIcon.setImageDrawable(cat.getIcon());
        tvMessage.setText(message);
    }

    private void initGuiElements(View root) {

        MainScreenAdView = root.findViewById(R.id.messageAdView);

        this.messageContainer = root.findViewById(R.id.messageContainer);
        this.tvMessage = root.findViewById(R.id.messageText);
        this.catIcon = root.findViewById(R.id.messageCatIcon);
        // The typeface is created from the asset file again on every onCreateView.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/plutoconditaliclight.otf");
        this.tvMessage.setTypeface(tf);

        this.navButtonLeft = root.findViewById(R.id.navButtonLeft);
        this.navButtonRight = root.findViewById(R.id.navButtonRight);
        navButtonRight.setOnClickListener(this);
        navButtonLeft.setOnClickListener(this);


        // Swipes mirror the buttons: swiping right goes back like the left arrow, and swiping left
        // goes forward like the right arrow.
        messageContainer.setOnTouchListener(new OnSwipeTouchListener(getActivity().getBaseContext()) {
            public void onSwipeRight() {
                mListener.onMessageControlTriggered(cVal.PREVIOUS);
            }
            public void onSwipeLeft() {
                mListener.onMessageControlTriggered(cVal.NEXT);
            }

            // The vertical swipe handlers are empty, so up and down swipes have no effect.
            public void onSwipeTop() {
            }
            public void onSwipeBottom() {
            }

        });

    }

    /**
     * Only alpha changes: 1 shows an arrow and 0 hides it, while the view keeps its place in the
     * layout and its click listener.
     */
    public void setMessageControlSetup(boolean showPrevious, boolean showNext) {
        if (showPrevious) {
            navButtonLeft.setAlpha(1);
        }
        else {
            navButtonLeft.setAlpha(0);
        }
        if (showNext) {
            navButtonRight.setAlpha(1);
        }
        else {
            navButtonRight.setAlpha(0);
        }
    }

}
