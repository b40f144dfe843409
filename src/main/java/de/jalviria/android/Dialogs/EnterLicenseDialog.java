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
 * Dialog für Input des Unlock-Codes
 *
 ***************************************************/
public class EnterLicenseDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity
    EditText etLicense;
    /**
     * Passed together with the entered code to Helper.checkLicense.
     */
    String name; //Name des Users, für Lizenz-Check.

    public EnterLicenseDialog(Activity a, String name) {
        super(a);
        c = a;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enter_license);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        etLicense = findViewById(R.id.etEnterLicense);

        Button bOk = findViewById(R.id.bEnterLicenseOk);

        bOk.setOnClickListener(this);
    }

    /**
     * ok geklickt
     * - um Lizenz zu verifizieren
     * -> Vollversion freischalten
     * -> Dialog schliessen
     */
    @Override
    public void onClick(View v) {

        // Unlike the name dialogs, the code is not trimmed, so leading or trailing spaces reach
        // the check as typed.
        String license = etLicense.getText().toString();

        if (Helper.checkLicense(license,this.name)) {
            mListener.unlockPremium(); //interface → Activity
            cancel();
        }
        else {
            mListener.licenseInvalid(); //interface → Activity
        }
    }

    public interface OnDialogInteractionListener {
        void unlockPremium(); //interface -> Activity
        void licenseInvalid();
    }


}
