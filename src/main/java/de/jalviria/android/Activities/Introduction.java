/*
 * Runs the app's first-start flow. onCreate prepares the database and imports any bundled message
 * set whose dataset version is newer than the stored one. It then either sends a returning user
 * straight to Main or shows the EnterName fragment. That fragment reports back through the
 * listener callbacks here, and a saved name leads to fadeOutNameFragment, which fades the intro
 * views and opens Main after a fixed delay. Fragments are swapped into the single
 * introduction_container, and updateProgress keeps three indicator images in step with the current
 * step.
 */
package de.jalviria.android.Activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.jalviria.android.Fragments.EnterName;
import de.jalviria.android.Fragments.SetSchedule;
import de.jalviria.android.Fragments.SplashFragment;
import de.jalviria.android.Fragments.Welcome;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.R;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.JsonHandlerX;
import de.jalviria.android.Utils.Languages;
import de.jalviria.android.models.Message;
import de.jalviria.android.models.User;

import java.util.List;
import java.util.Locale;

public class Introduction extends Activity implements EnterName.OnEnterNameListener {

    RelativeLayout introContainer;
    ImageView headerlogo, mainBg, mainBgBlur;
    FragmentManager fManager = this.getFragmentManager();
    FragmentTransaction fTransaction;
    DatabaseManager dbManager;
    String Tag = "Ky_o App";
    /**
     * True only when the database has no user row, which decides between the name-entry flow and
     * going straight to Main.
     */
    boolean firstStart;
    EnterName enterNameFragment;
    SplashFragment splashFragment;
    Welcome welcomeFragment;
    SetSchedule scheduleFragment;
    /**
     * Three indicator images for the intro steps; updateProgress dims them all and highlights the
     * one for the current step.
     */
    ImageView progress1, progress2, progress3;
    int progress = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks up its attributes.
        setTheme(R.style.LightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        initGuiElements();

        // Init DB
        dbManager = new DatabaseManager(this);
        // The database must be initialised before the user lookup and the message imports below,
        // which all read or write it.
        dbManager.initDb();
        User user = dbManager.getUserdata();

        // initialize messages if they doesn't exist, or import new messages if the dataset version is greater than the old one
        initializeMessages();
        // messages.json is always imported under the German dataset. A French locale then also
        // imports messages_fr.json, German adds nothing more, and any other language, for example
        // "en" or "es", imports messages_en.json.
        if (Locale.getDefault().getLanguage().startsWith("de") || Locale.getDefault().getLanguage().startsWith("fr")) {
            if (Locale.getDefault().getLanguage().startsWith("fr"))
                initializeMessagesFR();
        } else {
            initializeMessagesEN();
        }
        firstStart = false;
        if (user == null) {
            firstStart = true;
        }

        // A returning user skips the intro entirely; openMainActivity also finishes this activity.
        if (firstStart) {
            showEnterNameFragment();
        } else {
            openMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the intro at once rather than stepping back through fragments.
        this.finish();
    }

    private void initGuiElements() {
        introContainer = findViewById(R.id.introduction_container);
        headerlogo = findViewById(R.id.headerlogo);
        mainBg = findViewById(R.id.main_bg);
        mainBgBlur = findViewById(R.id.main_bg_blur);
        progress1 = findViewById(R.id.progress1);
        progress2 = findViewById(R.id.progress2);
        progress3 = findViewById(R.id.progress3);
    }

    /**
     * Imports messages.json into the German dataset when its version is newer. A missing or zero
     * version returns false with no import. A version not above the stored one returns true with
     * no work, for example asset 3 against stored 3. With asset 5 against stored 3, the messages
     * are written and the stored version becomes 5, but only if the write succeeded, so a failed
     * import is tried again on the next start.
     */
    private boolean initializeMessages() {
        Integer dataset_version;
        List<Message>importMessages;
        boolean success = false;
        JsonHandlerX jsonHandler = new JsonHandlerX(getApplicationContext());
        String jsonFile = jsonHandler.loadJSONFromAsset("messages.json");
        dataset_version = jsonHandler.getDatasetVersionFromJSON(jsonFile);
        importMessages = jsonHandler.getMessagesFromJSON(jsonFile, false);

        if (dataset_version == null || dataset_version == 0) {
            return false;
        }

        // check if import is needed
        int version = dbManager.getDatasetVersion(Languages.DE);

        if (dataset_version <= version) return true;

        //import new messages to database
        success = dbManager.updateMessages(importMessages);

        if (success) {
            success = dbManager.setDatasetVersion(Languages.DE, dataset_version);
        }

        return success;
    }

    /**
     * Same steps as initializeMessages, but reads messages_en.json, checks and stores the version
     * under Languages.EN and writes through updateMessagesEN.
     */
    private boolean initializeMessagesEN() {
        Integer dataset_version;
        List<Message> importMessages;
        boolean success = false;
        JsonHandlerX jsonHandler = new JsonHandlerX(getApplicationContext());
        String jsonFile = jsonHandler.loadJSONFromAsset("messages_en.json");
        dataset_version = jsonHandler.getDatasetVersionFromJSON(jsonFile);
        importMessages = jsonHandler.getMessagesFromJSON(jsonFile, true);

        if (dataset_version == null || dataset_version == 0) {
            return false;
        }

        // check if import is needed
        int version = dbManager.getDatasetVersion(Languages.EN);

        if (dataset_version <= version) return true;

        // import new messages to database
        success = dbManager.updateMessagesEN(importMessages);

        if (success) {
            success = dbManager.setDatasetVersion(Languages.EN, dataset_version);
        }

        return success;
    }

    /**
     * Same steps for messages_fr.json, using Languages.FR and updateMessagesFR.
     */
    private boolean initializeMessagesFR() {
        Integer dataset_version;
        List<Message> importMessages;
        boolean success = false;
        JsonHandlerX jsonHandler = new JsonHandlerX(getApplicationContext());
        String jsonFile = jsonHandler.loadJSONFromAsset("messages_fr.json");
        dataset_version = jsonHandler.getDatasetVersionFromJSON(jsonFile);
        importMessages = jsonHandler.getMessagesFromJSON(jsonFile, true);

        if (dataset_version == null || dataset_version == 0) {
            return false;
        }

        // check if import is needed
        int version = dbManager.getDatasetVersion(Languages.FR);

        if (dataset_version <= version) return true;

        // import new messages to database
        success = dbManager.updateMessagesFR(importMessages);

        if (success) {
            success = dbManager.setDatasetVersion(Languages.FR, dataset_version);
        }

        return success;
    }

    /**
     * Called by the EnterName fragment when the typed name is rejected; the user stays on the same
     * screen.
     */
    @Override
    public void nameNotValid() {
        Toast.makeText(this, getResources().getString(R.string.nameNotValid), Toast.LENGTH_LONG).show();
    }

    /**
     * Only a successful database write moves the flow on to the fade-out and Main; on failure the
     * name screen stays and a restart hint is shown.
     */
    @Override
    public void nameEntered(String name) {
        if (dbManager.updateName(name)) {
            fadeOutNameFragment();
        } else {
            Toast.makeText(this, getResources().getString(R.string.ErrorRestart), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void genderSelected(int gender) {
        if (!dbManager.updateGender(gender)) {
            Toast.makeText(this, getResources().getString(R.string.ErrorRestart), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dims all three indicators to 0.2 and raises the one for step p to 0.75. For example, p = 2
     * highlights progress2, while a value outside 1 to 3 leaves all three dim.
     */
    private void updateProgress(int p) {
        this.progress = p;
        progress1.setAlpha(0.2f);
        progress2.setAlpha(0.2f);
        progress3.setAlpha(0.2f);

        switch (this.progress) {
            case 1:
                progress1.setAlpha(0.75f);
                break;
            case 2:
                progress2.setAlpha(0.75f);
                break;
            case 3:
                progress3.setAlpha(0.75f);
                break;
            default:
                // Nothing
                break;
        }
    }

    /**
     * commitAllowingStateLoss lets the swap run even after the activity state was saved, at the
     * cost that the change can be lost if the activity is restored.
     */
    private void showEnterNameFragment() {
        updateProgress(1);
        enterNameFragment = new EnterName();
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.introduction_container, enterNameFragment);
        fTransaction.commitAllowingStateLoss();
    }

    private void showSplashFragment() {
        splashFragment = new SplashFragment();
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.introduction_container, splashFragment);
        fTransaction.commitAllowingStateLoss();
    }

    private void hideNameFragment() {
        splashFragment = new SplashFragment();
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.introduction_container, splashFragment);
        fTransaction.commitAllowingStateLoss();
    }

    /**
     * Builds the welcome text with Helper.insertNameInMessage from the greeting argument and the
     * text of dbManager.getMessage(1), marks step 2 and shows it in a new Welcome fragment.
     */
    private void showWelcomeFragment(String greeting) {
        String hello = Helper.insertNameInMessage(greeting, dbManager.getMessage(1).getMessage());
        updateProgress(2);
        welcomeFragment = Welcome.newInstance(hello);
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.introduction_container, welcomeFragment);
        fTransaction.commitAllowingStateLoss();
    }

    private void showSetupScheduleFragment() {
        updateProgress(3);
        scheduleFragment = SetSchedule.newInstance(true);
        fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.introduction_container, scheduleFragment);
        fTransaction.commitAllowingStateLoss();
    }

    /**
     * ACTION_VIEW lets whichever installed app handles the URI open it; if none can, startActivity
     * throws ActivityNotFoundException.
     */
    @Override
    public void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void openMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP plus finish() leaves no intro screen behind Main, so Back from
        // Main does not return here.
        Intent i = new Intent(getApplicationContext(), Main.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * The blurred background and the logo fade in over 400 ms from the start, while the container
     * waits 400 ms and then fades over 1400 ms, finishing at 1800 ms. setFillAfter keeps the final
     * full opacity, and runOnUiThread lets the fragment call this from any thread.
     */
    @Override
    public void fadeInNameFragment() {
        final AlphaAnimation fadeIN_container = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeIN_bg = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation fadeIN_logo = new AlphaAnimation(0.0f, 1.0f);
        fadeIN_container.setDuration(1400);
        fadeIN_bg.setDuration(400);
        fadeIN_logo.setDuration(400);
        fadeIN_container.setStartOffset(400);
        fadeIN_bg.setStartOffset(0);
        fadeIN_logo.setStartOffset(0);
        fadeIN_container.setFillAfter(true);
        fadeIN_bg.setFillAfter(true);
        fadeIN_logo.setFillAfter(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                introContainer.startAnimation(fadeIN_container);
                mainBgBlur.startAnimation(fadeIN_bg);
                headerlogo.startAnimation(fadeIN_logo);

            }
        });
    }

    public void fadeOutNameFragment() {
        // mainBg is made visible before the fades start so it is on screen while mainBgBlur and
        // the container fade out.
        mainBg.setVisibility(View.VISIBLE);
        final AlphaAnimation fadeOut_container = new AlphaAnimation(1f, 0f);
        final AlphaAnimation fadeOut_bg = new AlphaAnimation(1f, 0f);
        // The container is gone after 800 ms and the blurred background after 1400 ms.
        fadeOut_container.setDuration(800);
        fadeOut_bg.setDuration(1400);
        fadeOut_container.setStartOffset(0);
        fadeOut_bg.setStartOffset(0);
        fadeOut_container.setFillAfter(true);
        fadeOut_bg.setFillAfter(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mainBgBlur.startAnimation(fadeOut_bg);
                introContainer.startAnimation(fadeOut_container);

            }
        });

        // open the main screen once the fade out has finished
        Thread t = new Thread() {
            public void run() {
                try {
                    // 1700 ms is longer than the 1400 ms fade, so Main opens only after both
                    // animations end. isFinishing skips the switch if the activity is already
                    // closing, for example after Back.
                    sleep(1700);
                    if (!isFinishing()) openMainActivity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
}
