package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.jalviria.android.R;
import de.jalviria.android.Utils.DialogLabel;

/****************************************************
 *
 * Dialog um etwaige
 * -> Hinweise
 * -> Warnungen
 * -> ... anzuzeigen
 *
 ***************************************************/
public class SystemInfoDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    Button bFAQButton;

    public Activity c; //aufrufende Activity
    /**
     * These fields are read only in onCreate. They must be set before the dialog is first shown,
     * because later changes do not update the views.
     */
    String info = ""; //text
    String hl = ""; //headline
    String btnLabel = "Ok"; //beschriftung des Buttons -> Standard "Ok"
    DialogLabel btnAction = DialogLabel.DEFAULT; //Aktion welche Button durchführt
    boolean showFAQButton = false; //Standard: keinen FAQ-Button anzeigen

    public SystemInfoDialog(Activity a, DialogLabel msg_type, int msg) {
        super(a);

        btnAction = msg_type;
        info = a.getResources().getString(msg);

        this.c = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_system_info);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        //info-Texte einfügen
        TextView tvHeadline = findViewById(R.id.system_info_headline);
        tvHeadline.setText(hl);
        TextView tvInfo = findViewById(R.id.system_info_text);
        tvInfo.setText(info);

        //Label des Buttons
        Button bOk = findViewById(R.id.bSystemInfoDone);
        bOk.setText(btnLabel);

        // Button → FAQ öffnen
        bFAQButton = findViewById(R.id.dialogFAQbutton);

        // The listener is attached even when the button is GONE. Since a gone view cannot be
        // clicked, only showFAQButton decides whether it can fire.
        bFAQButton.setOnClickListener(this);

        if (showFAQButton) {
            bFAQButton.setVisibility(View.VISIBLE);
        } else {
            bFAQButton.setVisibility(View.GONE);
        }

        bOk.setOnClickListener(this);
    }

    /**
     * Button geklickt
     * -> FAQ öffnen oder Aktion des Buttons ausführen
     * -> Dialog beenden
     *
     */
    @Override
    public void onClick(View v) {

        // Checked first and returns early, so the FAQ button never triggers btnAction.
        if (v.getId() == R.id.dialogFAQbutton) {
            mListener.showFaqFragment();
            cancel();
            return;
        }

        // Any other click runs btnAction, and the two account actions report before closing. Every
        // other label only closes the dialog.
        switch (btnAction) {

            case NO_ACCOUNT_SALE:

                mListener.registerAccount();

                cancel();
                break;
            case DELETE_ACCOUNT:

                mListener.deleteAccount();

                cancel();
                break;
            case DEFAULT:
            default:
                cancel();
                break;
        }


    }

    public interface OnDialogInteractionListener {
        void showFaqFragment(); //interface -> Activity
        void deleteAccount(); //interface -> Activity
        void registerAccount(); //interface -> Activity
    }


}
