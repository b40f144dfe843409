package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import de.jalviria.android.R;
import de.jalviria.android.Utils.DialogLabel;

/****************************************************
 *
 * Dialog um theme zu ändern
 *
 ***************************************************/
public class ChangeThemeDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity

    DialogLabel btnAction = DialogLabel.DEFAULT;
    boolean showFAQButton = false;
    /**
     * Read in dismiss(). While it is false, every close counts as a cancellation.
     */
    boolean setNewTheme = false; // nur wenn TRUE theme ändern, sonst abbrechen
    int themeId; //aktuelle theme Id

    Button bCancel;

    public ChangeThemeDialog(Activity a, int themeNumber) {
        super(a);
        themeId = themeNumber;
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_theme_change);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        Button bChange = findViewById(R.id.changeThemeButton);

        bCancel = findViewById(R.id.cancelButton);

        bCancel.setOnClickListener(this);
        bChange.setOnClickListener(this);
    }

    /**
     * wenn setNewTheme nicht true
     * -> Vorgang abgebrochen, also zurück
     */
    @Override
    public void dismiss() {
        // cancel() and the back key both end here. Any close without a confirmed change reports
        // changeThemeCancelled.
        super.dismiss();

        if(!setNewTheme) {
            mListener.changeThemeCancelled();
        }

    }

    /**
     * Button gedrückt
     *
     *  ändern oder zurück
     *
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancelButton: //Dialog wird geschlossen
                cancel();
                break;

            case R.id.changeThemeButton: //theme wird geändert
                // This must be set before cancel(). Otherwise dismiss() would also report a
                // cancellation right after the change.
                setNewTheme = true;
                // The id from the constructor is passed on unchanged. This dialog only confirms
                // it.
                mListener.changeTheme(themeId); //interface → Activity
                cancel();
                break;
        }

    }

    //interface
    public interface OnDialogInteractionListener {
        void changeTheme(int newTheme); //interface -> Activity
        void changeThemeCancelled();
    }


}
