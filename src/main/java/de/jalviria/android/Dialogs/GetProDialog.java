/*
 * Offers the full version in a dialog without a title bar. onCreate casts the calling Activity to
 * the nested listener interface, and the confirm button reports buyPremium to it and then cancels
 * the dialog, so the Activity does the purchase itself.
 */
package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import de.jalviria.android.R;

/****************************************************
 *
 * Dialog zum Kauf der Vollversion
 *
 * **************************************************/
public class GetProDialog extends Dialog implements
        android.view.View.OnClickListener {

    private OnDialogInteractionListener mListener;

    public Activity c; //aufrufende Activity

    public GetProDialog(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_getpro);
        // The cast throws ClassCastException if the Activity given to the constructor does not
        // implement OnDialogInteractionListener, so each caller has to implement it.
        mListener=(OnDialogInteractionListener)c;

        Button bOk = findViewById(R.id.bGetPro);
        bOk.setOnClickListener(this);
    }

    /**
     * Bestätigen geklickt
     * -> Kauf an Activity melden
     * -> Dialog beenden
     *
     */
    @Override
    public void onClick(View v) {

        mListener.buyPremium();

        cancel();
    }

    public interface OnDialogInteractionListener {
        void buyPremium();
    }


}
