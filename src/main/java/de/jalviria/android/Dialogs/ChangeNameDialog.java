package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;

/****************************************************
 *
 * Dialog mit Input-Feld
 * um Namen zu ändern
 *
 ***************************************************/
public class ChangeNameDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. onCreate casts it to OnDialogInteractionListener, so it must implement that
     * interface or showing the dialog throws a ClassCastException.
     */
    public Activity c; //aufrufende Activity
    EditText etChangeName;
    String oldName; //Übergabe bei Erzeugung: alter Name → im EditText hinterlegt

    public ChangeNameDialog(Activity a, String oldName) {
        super(a);
        c = a;
        this.oldName = oldName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_name);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        etChangeName = findViewById(R.id.tvEnterName);
        etChangeName.setText(oldName);
        // The caret goes after the last character, so typing appends to the old name. For a
        // five-letter name, pos is 5.
        int pos = etChangeName.length();
        Editable etext = etChangeName.getText();
        Selection.setSelection(etext, pos); //Cursor ans Ende

        Button bOk = findViewById(R.id.bChangeNameOk);

        bOk.setOnClickListener(this);
    }

    /**
     * Ok-Button wurde gedrückt
     * -> überprüfen ob name valid
     * -> wenn ja
     *      -> Name an Activity geben
     *      -> Dialog beenden
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Surrounding whitespace is trimmed before both the check and the callback, so "  abc " is
        // checked and passed on as "abc".
        String newName = etChangeName.getText().toString().trim();

        // On an invalid name the dialog stays open so the user can correct the input.
        if (Helper.checkName(newName)) {
            mListener.updateName(newName); //interface → Activity
            cancel();
        }
        else {
            mListener.nameNotValid(); //interface → Activity
        }
    }

    public interface OnDialogInteractionListener {
        void updateName(String newName);
        void nameNotValid();
    }


}
