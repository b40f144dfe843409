/*
 * Turns a message into a shareable image frame: a category background and icon, the message text
 * in a custom font, and a frame sized to the screen width. The host activity implements
 * OnShareListener. onCreateView asks it to prepare data, and the activity answers by calling
 * triggerShareMessage, which fills and sizes the frame. triggerShareMessage then hands the frame
 * back through shareMessageReady, together with the share format.
 */
package de.jalviria.android.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.jalviria.android.R;
import de.jalviria.android.models.Category;
import de.jalviria.android.models.Shareitem;

public class Share extends Fragment {

    Button bShareMessage;
    TextView tvShareMessage;
    ImageView messageShareIcon;
    ImageView ivShareBg;
    View flShareFrame;

    /**
     * Interface for navigation communication.
     */
    private OnShareListener mListener;

    public Share() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        initGuiElements(view);

        // call activity to prepare data for the message to share and render it into the shareframe
        mListener.onShareFragmentResume();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnShareListener) {
            mListener = (OnShareListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnShareListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Needs the views from initGuiElements and an attached activity; text, background and icon are
     * set before sizing so the frame handed back is complete.
     */
    public void triggerShareMessage(String text, Shareitem shareitem, Category category) {
        // Load background
        ivShareBg.setImageDrawable(category.getBackground());
        // Set icon
        messageShareIcon.setImageDrawable(category.getIcon());

        // set shareMessageText
        tvShareMessage.setText(text);

        WindowManager windowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // format 1 is square, any other format is 9:16
        int width = size.x;
        // Height starts equal to the screen width for the square format 1; any other format
        // becomes 9:16, for example width 1080 gives 1080 * 16 / 9 = 1920.
        int height = size.x;
        if (shareitem.getFormat() != 1) {
            height = (width * 16) / 9;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Fixed pixel size from the calculation above; the frame is then passed to the activity
        // along with the same format value.
        flShareFrame.setLayoutParams(layoutParams);

        // hand the prepared share frame to the activity
        mListener.shareMessageReady(flShareFrame, shareitem.getFormat());
    }

    private void initGuiElements(View view) {

        flShareFrame = view.findViewById(R.id.flShareImage);
        ivShareBg = view.findViewById(R.id.iv_message_bg);
        messageShareIcon = view.findViewById(R.id.messageShareIcon);
        tvShareMessage = view.findViewById(R.id.messageShareText);
        bShareMessage = view.findViewById(R.id.bShareMessage);

        // Set font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/plutoconditaliclight.otf");
        // The font is loaded from the app's assets on each view creation; Typeface.createFromAsset
        // throws if that asset path is missing.
        tvShareMessage.setTypeface(font);

    }

    /**
     * shareFormat repeats the Shareitem format, so the receiver can tell the square frame from the
     * 9:16 one.
     */
    public interface OnShareListener {
        void onShareFragmentResume();

        void shareMessageReady(View shareFrame, int shareFormat);
    }

}
