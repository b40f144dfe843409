package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.jalviria.android.R;

/****************************************************
 *
 * Dialog
 *
 * Geteilt wird erst nachdem eine Auswahl
 * (Teilen mit Name, Teilen ohne Name, an Freund) getätigt wurde
 *
 ***************************************************/
public class ShareMethodDialog extends Dialog implements
        android.view.View.OnClickListener {

    //interface um Daten an Activity zu schicken
    private ShareMethodDialog.OnDialogInteractionListener mListener;

    /**
     * Host activity. It must implement OnDialogInteractionListener because onCreate casts it.
     */
    public Activity c; //aufrufende Activity
    boolean widmungAktiv = true;
    CheckBox cbWidmung;
    EditText etSendName;

    //Informationen zu Share-Bereich
    LinearLayout layout_share_select;
    LinearLayout layout_share_entername;

    // Relativelayouts für Share-Möglichkeiten
    RelativeLayout rlShareOptionName;
    RelativeLayout rlShareOptionNoName;
    RelativeLayout rlShareOptionFriend;

    public ShareMethodDialog(Activity a) {
        super(a);
        c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_method);
        //interface um Daten an Activity zu schicken
        mListener = (ShareMethodDialog.OnDialogInteractionListener) c;

        // The three whole rows are the click targets. There are no separate buttons.
        rlShareOptionName = findViewById(R.id.rlShareOptionName);
        rlShareOptionNoName = findViewById(R.id.rlShareOptionNoName);
        rlShareOptionFriend = findViewById(R.id.rlShareOptionFriend);
        rlShareOptionFriend.setOnClickListener(this);
        rlShareOptionName.setOnClickListener(this);
        rlShareOptionNoName.setOnClickListener(this);

        layout_share_select = findViewById(R.id.layout_share_select);
        // Made visible here regardless of its state in the layout.
        layout_share_select.setVisibility(View.VISIBLE);

    }

    /**
     * Share-Option wurde geklickt
     * - gewählte Methode an Activity geben
     *   (0 = mit Name, 1 = ohne Name, 2 = an Freund)
     * - Dialog beenden
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Only the three rows carry this listener, so every click reports exactly one method id
        // and closes the dialog. Any new id must also be known to the receiving activity.
        switch (v.getId()) {
            case R.id.rlShareOptionName: //MIT Name
                mListener.shareMethodSelected(0); //interface → Activity
                cancel();
                break;

            case R.id.rlShareOptionNoName: //ohne Name
                mListener.shareMethodSelected(1); //interface → Activity
                cancel();
                break;

            case R.id.rlShareOptionFriend: //Freunden
                mListener.shareMethodSelected(2); //interface → Activity
                cancel();
                break;
        }
    }

    public interface OnDialogInteractionListener {
        void shareMethodSelected(int methodId); //interface -> Activity
    }


}
