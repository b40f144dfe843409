/*
 * Advertises another app. onCreate builds a dialog without a title bar and fills its text view
 * with a greeting that includes the username when one is given. Its button reports openNewApp to
 * the calling Activity and then cancels the dialog. The Activity must implement the nested
 * listener, because onCreate casts it.
 */
package de.jalviria.android.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.jalviria.android.R;

public class NewAppDialog extends Dialog implements
        android.view.View.OnClickListener {


    private NewAppDialog.OnDialogInteractionListener mListener;

    public Activity c; //aufrufende Activity
    String username;

    public NewAppDialog(Activity a, String username) {
        super(a);
        c = a;
        this.username = username;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_new_app);
        mListener=(NewAppDialog.OnDialogInteractionListener)c;

        TextView newAppTextView = findViewById(R.id.newAppText);

        // For a username of "" the text without a name is shown, and any other value is placed
        // between "Hallo " and the comma. Calling isEmpty() requires the username to be non-null.
        if (!username.isEmpty()) {
            newAppTextView.setText("Hallo " + username + ", lass Dir sagen, wie wundervoll du bist. Positive Botschaften zum Hören: die neue KYŌ App „Motivation & Entspannung.“");
        } else {
            newAppTextView.setText("Lass dir sagen, wie wundervoll du bist. Positive Botschaften zum Hören: die neue KYŌ App „Motivation & Entspannung.“");
        }

        Button bOk = findViewById(R.id.bGetNewApp);
        bOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        mListener.openNewApp(); //interface → Activity
        cancel();
    }

    public interface OnDialogInteractionListener {
        void openNewApp();
    }
}
