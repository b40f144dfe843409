/*
 * Confirms a finished full-version purchase. onCreate shows the thank-you layout without a title
 * bar and registers the dialog as the click listener of its one button, whose click only cancels
 * the dialog without notifying the Activity.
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
 * Nachricht nach Abschluss
 *
 * **************************************************/
public class GetProOkDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity c; //aufrufende Activity


    public GetProOkDialog(Activity a) {
        super(a);
        c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_getpro_thx);

        Button bOk = findViewById(R.id.bGetProThx);
        bOk.setOnClickListener(this);
    }

    /**
     * Bestätigen geklickt
     * → Dialog beenden
     *
     */
    @Override
    public void onClick(View v) {


        // cancel() also dismisses the dialog, so the thank-you screen closes after this single
        // confirmation.
        cancel();
    }

}
