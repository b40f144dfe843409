package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import de.jalviria.android.R;

/****************************************************
 *
 * Dialog um aus Menüs Feedback zu geben
 *
 * **************************************************/
public class FeedbackDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity
    RatingBar rbFeedback;


    public FeedbackDialog(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_feedback);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        rbFeedback = findViewById(R.id.rbFeedback);
        Button bOk = findViewById(R.id.bSendFeedback);
        bOk.setOnClickListener(this);
    }

    /**
     * Button gedrückt
     *
     * → sterne werden abgerufen
     * → feedback an Activity
     * → Dialog beenden
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // The value is sent as is, with no minimum enforced. A bar the user never touched sends
        // its initial rating.
        float stars = rbFeedback.getRating();

        mListener.sendFeedback(stars);
        cancel();

    }

    public interface OnDialogInteractionListener {
        void sendFeedback(float stars);
    }


}
