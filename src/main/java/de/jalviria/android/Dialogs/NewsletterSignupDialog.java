package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;

/****************************************************
 *
 * Dialog zur Anmeldung für den Newsletter
 *
 * **************************************************/
public class NewsletterSignupDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity
    EditText etEmail;


    public NewsletterSignupDialog(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_newsletter_signup);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        etEmail = findViewById(R.id.etNewsletterEmail);
        Button bOk = findViewById(R.id.bNewsletterSignup);
        bOk.setOnClickListener(this);
    }

    /**
     * Button gedrückt
     *
     * → Email wird ohne Leerzeichen abgerufen
     * → wenn gültig: Anmeldung an Activity, Dialog beenden
     * → sonst: Fehler an Activity
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        String email;

        // Every plain space is removed, including ones typed in the middle, not only at the ends.
        // Tabs and line breaks are kept.
        email = etEmail.getText().toString().replace(" ","");

        // The cleaned string is both what is checked and what is passed on. On failure the dialog
        // stays open.
        if (Helper.checkEmail(email)) {
            mListener.subscribeUser(email);
            cancel();
        }
        else {

            mListener.emailNotValid();
        }

    }

    public interface OnDialogInteractionListener {
        void subscribeUser(String email);
        void emailNotValid();
    }


}
