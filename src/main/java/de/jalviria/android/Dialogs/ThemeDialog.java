/*
 * Lets the user pick a theme with a switch. The constructor stores the current theme number, and
 * onCreate sets the switch from it. The switch listener overwrites that number while the dialog is
 * open, and the change button hands the final number to the Activity before cancelling, while the
 * cancel button closes the dialog without reporting anything.
 */
package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.R;

/****************************************************
 *
 * Dialog um theme zu ändern
 *
 ***************************************************/
public class ThemeDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private OnDialogInteractionListener mListener;

    public Activity c; //aufrufende Activity

    /**
     * Theme number shared by the constructor, the switch listener and onClick, and sent to the
     * Activity only by the change button.
     */
    int themeId;

    Button bCancel;

    public ThemeDialog(Activity a, int themeNumber) {
        super(a);
        themeId = themeNumber;
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_theme_select);
        //interface um Daten an Activity zu schicken
        mListener=(OnDialogInteractionListener)c;

        SwitchButton tbSelectTheme = findViewById(R.id.tbSelectTheme2);

        Button bChange = findViewById(R.id.changeThemeButton2);

        bCancel = findViewById(R.id.cancelButton2);

        bCancel.setOnClickListener(this);
        bChange.setOnClickListener(this);

        // Theme 0 und 1 → Schalter an, sonst aus
        if (themeId == 0 || themeId == 1) {
            tbSelectTheme.setChecked(true);
        } else {
            tbSelectTheme.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so setting the start position
        // does not overwrite themeId.
        tbSelectTheme.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Switch on gives theme 1 and off gives 2. A starting theme 0 opens with the
                // switch on and is still reported as 0 if the switch is never touched, but
                // toggling it off and on again yields 1.
                themeId = b ? 1 : 2;
            }
        });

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

            case R.id.cancelButton2: //Dialog wird geschlossen
                cancel();
                break;

            case R.id.changeThemeButton2: //theme wird geändert
                mListener.changeTheme(themeId); //interface → Activity
                cancel();
                break;
        }

    }

    //interface
    public interface OnDialogInteractionListener {
        void changeTheme(int newTheme); //interface -> Activity
    }


}
