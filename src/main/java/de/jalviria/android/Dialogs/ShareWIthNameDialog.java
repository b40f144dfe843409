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
 * Dialog mit Input-Feld
 * um Namen zum Teilen einzugeben
 *
 ***************************************************/
public class ShareWIthNameDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity
    EditText etSendName;

    public ShareWIthNameDialog(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_send_name);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        etSendName = findViewById(R.id.etSendName);

        // The id is looked up in dialog_send_name, so that layout must define a view with this id.
        Button bOk = findViewById(R.id.bChangeNameOk);
        bOk.setOnClickListener(this);
    }

    /**
     * Ok-Button wurde gedrückt
     * -> überprüfen ob name valid
     * -> wenn ja
     *      -> Name zum Teilen an Activity geben
     *      -> Dialog beenden
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Trimmed and validated with the same Helper.checkName rule as ChangeNameDialog. For
        // example, " abc " is passed on as "abc".
        String sendName = etSendName.getText().toString().trim();

        // On an invalid name the dialog stays open so the user can correct it.
        if (Helper.checkName(sendName)) {
            mListener.shareWithName(sendName); //interface → Activity
            cancel();
        }
        else {
            mListener.nameNotValid(); //interface → Activity
        }
    }

    public interface OnDialogInteractionListener {
        void shareWithName(String newName);
        void nameNotValid();
    }


}
