/*
 * Runs the app's main screen: it swaps fragments into main_container, menu_container and
 * share_container, and it implements the callbacks of those fragments, of the dialogs and of the
 * HTTP tasks so they all report back here. onCreate picks the theme from preferences. On the first
 * launch (empty history) it seeds schedules, categories and history; on later launches it
 * re-registers alarms. It then loads the message list into currentMessageDataset, which message
 * navigation, favorites and the history page all read and replace. Interstitial ads are gated by
 * four flags, a persisted resume count and a persisted time window. In-app billing unlocks premium
 * by writing to the local database.
 */
package de.jalviria.android.Activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.jalviria.android.Adapters.UpdateNewsletterTask;
import de.jalviria.android.Dialogs.ChangeNameDialog;
import de.jalviria.android.Dialogs.ChangeThemeDialog;
import de.jalviria.android.Dialogs.EnterLicenseDialog;
import de.jalviria.android.Dialogs.FeedbackDialog;
import de.jalviria.android.Dialogs.FeedbackOkDialog;
import de.jalviria.android.Dialogs.GetProDialog;
import de.jalviria.android.Dialogs.GetProOkDialog;
import de.jalviria.android.Dialogs.NewAppDialog;
import de.jalviria.android.Dialogs.NewsletterOkDialog;
import de.jalviria.android.Dialogs.NewsletterSignupDialog;
import de.jalviria.android.Dialogs.ShareDialog;
import de.jalviria.android.Dialogs.ShareMethodDialog;
import de.jalviria.android.Dialogs.ShareWIthNameDialog;
import de.jalviria.android.Dialogs.SystemInfoDialog;
import de.jalviria.android.Dialogs.ThemeDialog;
import de.jalviria.android.Fragments.CategorySelection;
import de.jalviria.android.Fragments.FooterMenu;
import de.jalviria.android.Fragments.Info;
import de.jalviria.android.Fragments.MainMessage;
import de.jalviria.android.Fragments.MessageHistory;
import de.jalviria.android.Fragments.Settings;
import de.jalviria.android.Fragments.Share;
import de.jalviria.android.Fragments.Support;
import de.jalviria.android.Iab.IabHelper;
import de.jalviria.android.Iab.IabResult;
import de.jalviria.android.Iab.Inventory;
import de.jalviria.android.Iab.Purchase;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Managers.HttpPostAsyncTask;
import de.jalviria.android.Managers.NewsletterPostAsyncTask;
import de.jalviria.android.Managers.ScheduleManager;
import de.jalviria.android.R;
import de.jalviria.android.Utils.ApiRequestCode;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.DialogLabel;
import de.jalviria.android.Utils.HeaderVersion;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.KyoExceptionHandler;
import de.jalviria.android.Utils.KyoTheme;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.Utils.cVal;
import de.jalviria.android.models.ApiRequest;
import de.jalviria.android.models.ApiResponse;
import de.jalviria.android.models.Category;
import de.jalviria.android.models.Message;
import de.jalviria.android.models.Schedule;
import de.jalviria.android.models.Shareitem;
import de.jalviria.android.models.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the hub for every listener in the implements list: fragments, dialogs and async
 * tasks call the interface methods below, and those methods change the shared fields that hold the
 * current message, the share choice, the ad state and the cached user.
 */
public class Main extends Activity implements
        FooterMenu.OnMenuListener,
        ChangeThemeDialog.OnDialogInteractionListener,
        ThemeDialog.OnDialogInteractionListener,
        MainMessage.OnMessageListener,
        Info.OnInfoListener,
        Settings.OnInfoListener,
        CategorySelection.OnCategorySelectionListener,
        MessageHistory.OnMessageHistoryListener,
        ShareDialog.OnDialogInteractionListener,
        GetProDialog.OnDialogInteractionListener,
        NewsletterSignupDialog.OnDialogInteractionListener,
        FeedbackDialog.OnDialogInteractionListener,
        ChangeNameDialog.OnDialogInteractionListener,
        EnterLicenseDialog.OnDialogInteractionListener,
        NewAppDialog.OnDialogInteractionListener,
        UpdateNewsletterTask.OnTaskCompleted,
        ShareMethodDialog.OnDialogInteractionListener,
        ShareWIthNameDialog.OnDialogInteractionListener,
        HttpPostAsyncTask.OnInteractionListener,
        NewsletterPostAsyncTask.OnInteractionListener,
        Share.OnShareListener,
        View.OnClickListener {

    /**
     * Obtained when the activity object is built; each show/hide fragment method begins a new
     * transaction from it and keeps that transaction in fTransaction.
     */
    FragmentManager fManager = getFragmentManager();
    FragmentTransaction fTransaction;

    /**
     * Cached preferences instance; getTheme, onCreate and the preference helpers below all assign
     * it, so any of them may be the first to create it.
     */
    private SharedPreferences sharedPreferences;

    DatabaseManager dbManager;
    ScheduleManager scheduleManager;

    SystemInfoDialog systemInfoDialog;
    ChangeThemeDialog changeThemeDialog;
    ThemeDialog themeDialog;
    NewsletterOkDialog newsletterOkDialog;
    GetProDialog getProDialog;
    GetProOkDialog getProOkDialog;
    NewsletterSignupDialog newsletterSignupDialog;
    FeedbackDialog feedbackDialog;
    FeedbackOkDialog feedbackOkDialog;
    ChangeNameDialog changeNameDialog;
    EnterLicenseDialog enterLicenseDialog;
    NewAppDialog newAppDialog;
    ShareMethodDialog shareMethodDialog;
    ShareWIthNameDialog shareWithNameDialog;
    ShareDialog shareDialog;

    Settings settingsFragment;
    FooterMenu menuFragment;
    MainMessage messageFragment;
    Info infoFragment;
    CategorySelection categoryFragment;
    MessageHistory messageHistoryFragment;
    Support supportFragment;
    Share shareFragment;

    ImageView logo;
    ImageButton ibShareMessage, ibBack, ibFavorite, ibShowFavorites, ibShowHistory, ibExit;
    Button bChangeSchedule, bChangeSchedule2;
    Button bCloseTip, bCloseTip2;
    FrameLayout loaderFrame, scheduleIndicator, genderIndicator;
    FrameLayout header_bg;

    RelativeLayout mainContainer;
    FrameLayout mainActivityFrame;
    ImageView mainBgBlur;
    ImageView mainBg;

    String Tag = "Ky_o App";
    String LOG_TAG = "Ky_o App";

    private InterstitialAd mInterstitialAd;

    /**
     * AD_WINDOW_TIME holds the epoch milliseconds of the last interstitial shown; OPENED_APP_COUNT
     * is raised by one on each onResume and drives the skip-count check in showInterstitialAd.
     */
    private static String AD_WINDOW_TIME = "ad_window_time";
    private static String OPENED_APP_COUNT = "opened_app_count";

    /**
     * showingAdAllowed goes back to true on each resume and is cleared once an ad is shown, which
     * limits the activity to one interstitial per resume. admobInitialized is set only by
     * initializeAdmob's callback. interstitialAdReady is set when a load succeeds and cleared when
     * the ad is shown. loadingAd is true while a request is in flight.
     */
    boolean showingAdAllowed = true;
    boolean admobInitialized = false;
    boolean interstitialAdReady = false;
    boolean loadingAd = false;

    /**
     * Cache filled lazily by getCurrentUser; once set, it is returned without reading the database
     * again.
     */
    User currentUser;
    int test_category = 1;
    Message currentMessage;

    /**
     * appResumeAdLoad is set in onPause and consumed in onResume to retry an ad load.
     * newsletterPopupShown limits the newsletter popup to once per activity instance.
     * messageLoadDone stops onMessageResume from re-entering itself. openPreviousMessage marks a
     * message opened from the list, which changes the footer icon.
     */
    boolean appResumeAdLoad = false;
    boolean newsletterPopupShown = false;
    boolean messageLoadDone = true;
    boolean openPreviousMessage = false;

    /**
     * The framework can call getTheme before onCreate has run, so this method fetches the
     * preferences itself. A stored theme of 2 selects the dark style; any other value selects the
     * light style, including the default 0 for a fresh install.
     */
    @Override
    public Resources.Theme getTheme() {

        Resources.Theme theme = super.getTheme();

        sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Activity.MODE_PRIVATE);

        if (getIntPreferenceValue(Constants.APP_THEME) != 2) {
            theme.applyStyle(R.style.LightTheme, true);
        }
        else {
            theme.applyStyle(R.style.DarkTheme, true);
        }

        return theme;

    }

    // GOOGLE IN-APP BILLING: replace this with your own public key
    private String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // The helper object
    IabHelper mHelper;
    int mTank;
    /**
     * Passed unchanged to launchPurchaseFlow as the developer payload of the purchase.
     */
    String developerPayload = "YOUR_DEVELOPER_PAYLOAD";

    // Begin the upgrade process when the user clicks the upgrade button
    public void onUpgradeAppButtonClicked() {
        // Entry point for buying premium, reached through buyPremium. If setup failed earlier, the
        // helper is null, so the user sees an error and setup starts again; the user has to tap
        // once more after setup finishes.
        setWaitScreen(true);

        if (mHelper != null){

            mHelper.launchPurchaseFlow(this, "kyo.premium", RC_REQUEST,
                    mPurchaseFinishedListener, developerPayload);

        }
        else {
            complain("Es ist ein Fehler aufgetreten. Bitte \u00fcberpr\u00fcfe Deine Internetverbindung und versuche es erneut!");
            setupInAppBilling();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new
            IabHelper.QueryInventoryFinishedListener() {
                // Runs after setupInAppBilling's inventory query. A failed query is ignored
                // without a message. When the inventory already holds the premium SKU, premium is
                // unlocked again, which restores an earlier purchase without a new payment flow.
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        return;
                    }

                    boolean mIsPremium;

                    Purchase premiumPurchase = inventory.getPurchase("kyo.premium");
                    mIsPremium = (premiumPurchase != null &&
                            verifyDeveloperPayload(premiumPurchase));

                    if (mIsPremium) {
                        unlockPremium();
                    }
                }
            };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new
            IabHelper.OnIabPurchaseFinishedListener() {
                // Result of the purchase flow started in onUpgradeAppButtonClicked. A failed
                // result and a rejected payload show the same toast. Only the premium SKU leads to
                // unlockPremium.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    if (mHelper == null) return;

                    if (result.isFailure()) {
                        complain("Freischalten von KY\u014c Premium fehlgeschlagen!");
                        return;
                    }
                    if (!verifyDeveloperPayload(purchase)) {
                        complain("Freischalten von KY\u014c Premium fehlgeschlagen!");
                        return;
                    }

                    if (purchase.getSku().equals("kyo.premium")) {
                        unlockPremium();
                    }

                }
            };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            if (mHelper == null) return;

            result.isSuccess();
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        // Disposing the helper and nulling it means any billing callback that arrives late hits
        // its mHelper == null guard and returns.
        super.onDestroy();

        Log.d(LOG_TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    void setWaitScreen(boolean set) {

        Toast.makeText(this, getResources().getString(R.string.waiting), Toast.LENGTH_LONG);

    }

    // Verifies the developer payload of a purchase.
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    void complain(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        
    }

    /**
     * Each getter refreshes the cached instance first. A missing key yields 0, 0, false or the
     * empty string, so an unset AD_WINDOW_TIME reads as 0, which the ad window check treats as
     * never shown.
     */
    private int getIntPreferenceValue(String key){
        sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt(key, 0);
    }

    private long getLongPreferenceValue(String key){
        sharedPreferences = getSharedPreferences();
        return sharedPreferences.getLong(key, 0);
    }

    private boolean getBoolPreferenceValue(String key){
        sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean(key, false);
    }

    private String getStringPreferenceValue(String key){
        sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key, "");
    }

    /**
     * The write helpers use apply(), which updates the in-memory map at once and saves to disk in
     * the background. Following reads see the new value straight away. A return of true means only
     * that no exception was thrown while editing, not that the data reached disk.
     */
    private boolean writePreferenceValue(String key, int value){
        try {
            sharedPreferences = getSharedPreferences();
            final SharedPreferences.Editor pref = sharedPreferences.edit();
            pref.putInt(key, value);
            pref.apply();
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    private boolean writePreferenceValue(String key, long value){
        try {
            sharedPreferences = getSharedPreferences();
            final SharedPreferences.Editor pref = sharedPreferences.edit();
            pref.putLong(key, value);
            pref.apply();
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    private boolean writePreferenceValue(String key, String value){
        try {
            sharedPreferences = getSharedPreferences();
            final SharedPreferences.Editor pref = sharedPreferences.edit();
            pref.putString(key, value);
            pref.apply();
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    private boolean writePreferenceValue(String key, boolean value){
        try {
            sharedPreferences = getSharedPreferences();
            final SharedPreferences.Editor pref = sharedPreferences.edit();
            pref.putBoolean(key, value);
            pref.apply();
            return true;
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Built from the application context, so the cached instance does not depend on this
     * activity's lifetime.
     */
    private SharedPreferences getSharedPreferences(){

        if (sharedPreferences == null) {
            sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Activity.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Starts the ads SDK with an empty callback. It does not set admobInitialized, so on its own
     * it never allows loadMainMessageAd to run; only initializeAdmob does that.
     */
    private void initMobileAds(){

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }

    /**
     * Compares whole minutes, each side floored on its own. Example: last shown at 10:00:50 and
     * now 10:01:10 gives a difference of 1 even though only 20 seconds passed. The window is open
     * when the difference reaches Constants.AD_WINDOW_DURATION, or when no timestamp has been
     * stored yet.
     */
    private boolean interstitialAdTimeWindowOpen() {

        long timeNow = Calendar.getInstance().getTime().getTime();

        long lastOpenTimestamp = getLongPreferenceValue(AD_WINDOW_TIME);

        if (lastOpenTimestamp == 0){
            return true;
        }

        long timeDifferenceMinutesSinceLast = TimeUnit.MILLISECONDS.toMinutes(timeNow) - TimeUnit.MILLISECONDS.toMinutes(lastOpenTimestamp);

        if (timeDifferenceMinutesSinceLast < Constants.AD_WINDOW_DURATION){
            Log.d("KYO_AD", "The interstitial ad window isnt open yet. " + timeDifferenceMinutesSinceLast + " minute since last execute");
            return false;
        }

        return true;

    }

    /**
     * Called from onResume, so it counts every return to the foreground, not only cold starts, and
     * the first launch counts too.
     */
    private void countAppOpenedEvent() {

        int current_count = getIntPreferenceValue(OPENED_APP_COUNT);

        // count
        current_count += 1;

        // persist
        writePreferenceValue(OPENED_APP_COUNT, current_count);
    }

    /**
     * Feeds the start-count rule for the new-app dialog in onCreate. It runs only on non-first
     * launches for German-language users without the other app, so the counter stays at 0 for
     * everyone else.
     */
    private void countStartupEvent() {

        writePreferenceValue(Constants.START_COUNT_NEW_APP, getIntPreferenceValue(Constants.START_COUNT_NEW_APP) + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView inflate any views, so
        // preferences are opened first.
        sharedPreferences = getApplicationContext().getSharedPreferences(Constants.PREFERENCES, Activity.MODE_PRIVATE);

        if (getIntPreferenceValue(Constants.APP_THEME) != 2) {
            setTheme(R.style.LightTheme);
        }
        else {
            setTheme(R.style.DarkTheme);
        }

        // we set the theme before super.onCreate(savedInstanceState); so the new Theme is applied from the beginning
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Replaces the process-wide handler for uncaught exceptions on every thread, including the
        // delay threads started in this class.
        Thread.setDefaultUncaughtExceptionHandler(new KyoExceptionHandler(this));

        // The views must be looked up before anything that touches them, such as
        // showScheduleIndicator or changeFavoriteBtn on the paths below.
        initGuiElements();
        this.dbManager = new DatabaseManager(this);
        this.scheduleManager = new ScheduleManager(this);

        // The language prefix of the default locale is the only test for German; a region such as
        // de-AT also passes.
        boolean isGermanUser = Locale.getDefault().getLanguage().startsWith("de");

        // don't show flex for user with the subliminal app
        if (isGermanUser && !Helper.subliminalAppInstalled(this)) { // german speaking users
            writePreferenceValue(Constants.SUBLIMINAL_ADS_SCHEDULED, false);

            if (!getBoolPreferenceValue(Constants.SUBLIMINAL_ADS_SCHEDULED)) {

                scheduleManager.scheduleAdvertisementNotification();
                writePreferenceValue(Constants.SUBLIMINAL_ADS_SCHEDULED, true);

            }
        }
        else {
            // For users who don't match, a pending advertisement notification is cancelled and the
            // flag is cleared, so a later switch to German schedules it again.
            scheduleManager.disableAdvertisementNotification();
            writePreferenceValue(Constants.SUBLIMINAL_ADS_SCHEDULED, false);
        }


        // An empty history is taken as the first launch; every later launch has at least the start
        // message saved below.
        List<Message> initHistory = dbManager.getMessageHistory(1, null);

        // catch first startup: (inits with empty history)
        if (initHistory.size() == 0){

            // activate first schedule
            if (dbManager.updateScheduleEnable(ScheduleTime.MORNING, 1)) {
                updateScheduledAlarm(ScheduleTime.MORNING);
            }

            // deactivate other schedules
            if (!dbManager.updateScheduleEnable(ScheduleTime.AFTERNOON, 0)){
                Log.e(Tag, "Creating second Scheduled Alarm at first Startup failed");
            }

            if (!dbManager.updateScheduleEnable(ScheduleTime.EVENING, 0)) {
                Log.e(Tag, "Creating third Scheduled Alarm at first Startup failed");
            }

            // persist the default category selection
            dbManager.updateCategory(0, 1);

            // Marking the theme popup as shown on the first launch means only users who already
            // had the app see it once at the check further down.
            writePreferenceValue(Constants.NEW_THEME_POPUP_SHOWN, 1);


            // add first message to history
            Message startMessage = dbManager.getMessage(0);
            if (startMessage != null) {
                if (dbManager.addMessageToHistory(startMessage)) {

                    // The order matters: the list is loaded first because setCurrentMessage reads
                    // currentMessageDataset, and the message fragment comes last because its
                    // resume callback opens currentMessage.
                    grabMessageList(cVal.HISTORY);
                    setCurrentMessage(0);
                    showMenuFragment();
                    showMessageFragment();
                    // The schedule tip only appears on this first-launch path.
                    showScheduleIndicator();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.ErrorFatal), Toast.LENGTH_LONG).show();
                    resetApp();
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.ErrorFatal), Toast.LENGTH_LONG).show();
                resetApp();
            }
        }

        else {

            if(isGermanUser && !Helper.subliminalAppInstalled(this)) {
                countStartupEvent();
            }

            // reproduce Alarm on startup
            updateScheduledAlarm(ScheduleTime.MORNING);
            updateScheduledAlarm(ScheduleTime.AFTERNOON);
            updateScheduledAlarm(ScheduleTime.EVENING);

            grabMessageList(cVal.HISTORY);
            setCurrentMessage(0);
            showMenuFragment();
            showMessageFragment();
            // Ads start only on this branch, so a first launch never shows an interstitial:
            // admobInitialized stays false and loadMainMessageAd returns at once.
            initializeAdmob();
        }

        // This local variable hides the field of the same name; getCurrentUser still fills the
        // field. A null result has already shown a restart toast.
        User currentUser = getCurrentUser();

        int newCatUnlock = getIntPreferenceValue(Constants.NEW_CAT_UNLOCK);

        // One-time grant for non-premium users: categories 1 and 2 are enabled once, and the
        // NEW_CAT_UNLOCK flag keeps this from running again.
        if (currentUser != null && currentUser.getUnlocked() == 0 && newCatUnlock == 0) {

            dbManager.updateCategory(1, 1);
            dbManager.updateCategory(2, 1);
            writePreferenceValue(Constants.NEW_CAT_UNLOCK, 1);

        }

        // show the new app dialog on selected app starts (german users only)
        int newAppStartCount = getIntPreferenceValue(Constants.START_COUNT_NEW_APP);

        if (isGermanUser) {
            // every third start below 10, every fifth start from 10 to 20
            if ((newAppStartCount < 10 && (newAppStartCount % 3) == 1) || (newAppStartCount >= 10 && newAppStartCount <= 20 && newAppStartCount % 5 == 0)) {

                final String name;

                if (currentUser != null){
                    name = currentUser.getName();
                }
                else {
                    name = "";
                }

                // A background thread waits three seconds before the dialog call. showNewAppDialog
                // moves the work to the UI thread itself and returns early if the other app is
                // installed.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            showNewAppDialog(name);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                thread.start();
            }
        }

        // Billing is set up only for a known user who isn't premium; premium users and a null user
        // never create mHelper.
        if (currentUser != null && currentUser.getUnlocked() != 1) {
            setupInAppBilling();
        }

        initMobileAds();


        // Only users who reach this point without the flag see the theme dialog; first launches
        // set the flag above.
        if (getIntPreferenceValue(Constants.NEW_THEME_POPUP_SHOWN) == 0){

            showThemeDialog();
            writePreferenceValue(Constants.NEW_THEME_POPUP_SHOWN, 1);
        }

        dbManager.getAllCategories(false);

    }

    private void _unmuteSound() {

        // Paired with _muteSound: the music stream is muted just before an interstitial is shown
        // and unmuted in onAdClosed.
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);

    }

    private void _muteSound() {

        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);

    }

    public void initializeAdmob() {

        // The callback logs each adapter's status, marks the SDK as ready and starts the first
        // interstitial load. Until it runs, every loadMainMessageAd call returns without doing
        // anything.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("KYO_AD", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }

                admobInitialized = true;
                loadMainMessageAd();

            }
        });

    }

    public void loadMainMessageAd() {

        // Nothing loads before initializeAdmob's callback has run.
        if(!admobInitialized) {
            return;
        }

        loadingAd = true;

        List<String> testDeviceIds = Arrays.asList("");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // App volume is set to zero for ads, in addition to the stream muting done around show().
        MobileAds.setAppVolume(0f);

        // Each call builds a new InterstitialAd, replacing the one held in the field.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                interstitialAdReady = true;
                loadingAd = false;

                if (messageFragment != null && messageFragment.isVisible()){
                    showInterstitialAd();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                loadingAd = false;
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                _unmuteSound();
            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back on the message page leaves the activity. On any other page it reloads the history,
        // picks the newest entry (index 0) and returns to the message page.
        if (messageFragment != null && messageFragment.isVisible()){
            this.finish();
        }
        else {
            grabMessageList(cVal.HISTORY);
            setCurrentMessage(0);
            showMessageFragment();
        }
    }

    /**
     * Requires a connected network; isOnline below also accepts one that is still connecting.
     * subscribeUser checks isOnline and newsletterSignup then checks this method, so a connecting
     * network passes the first check and hits the offline toast in the second.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&  activeNetwork.isConnected();
    }

    /**
     * Setup runs asynchronously. On failure the helper is nulled so onUpgradeAppButtonClicked
     * knows to start again; on success the inventory query restores an earlier premium purchase.
     */
    private void setupInAppBilling() {

        // GOOGLE IN-APP BILLING: Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // GOOGLE IN-APP BILLING: enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // GOOGLE IN-APP BILLING: Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {

                    // Oh no, there was a problem.
                    mHelper = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });

    }

    // #################################################### MESSAGING ENGINE ######################################################

    public void showScheduleIndicator() {

        // The tip becomes visible at once, and its fade-in starts after a 3.4 s offset and lasts
        // 0.5 s. fillAfter keeps the tip opaque afterwards. It is hidden again by bCloseTip or
        // bChangeSchedule, which also clear the animation.
        scheduleIndicator.setVisibility(View.VISIBLE);

        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim .setDuration(500);
        anim .setStartOffset(3400);
        anim .setFillAfter(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    scheduleIndicator.setAlpha(1.0f);

                    scheduleIndicator.startAnimation(anim);

                }
                catch (Exception e){

                    scheduleIndicator.setAlpha(1.0f);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The activity is the click listener for these views, so their ids must have a case in onClick
     * for a click to do anything.
     */
    private void initGuiElements(){

        scheduleIndicator = findViewById(R.id.scheduleIndicator);
        scheduleIndicator.setOnClickListener(this);

        genderIndicator = findViewById(R.id.genderIndicator);
        genderIndicator.setOnClickListener(this);

        // header buttons:
        ibShareMessage = findViewById(R.id.ibShareMessage);
        ibShareMessage.setOnClickListener(this);

        ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(this);
        ibFavorite = findViewById(R.id.ibFavorite);
        ibFavorite.setOnClickListener(this);
        ibShowFavorites = findViewById(R.id.ibShowFavorites);
        ibShowFavorites.setOnClickListener(this);
        ibShowHistory = findViewById(R.id.ibShowHistory);
        ibShowHistory.setOnClickListener(this);

        loaderFrame = findViewById(R.id.loaderFrame);
        logo = findViewById(R.id.headerlogo);
        logo.setOnClickListener(this);


        // first tip step:
        bCloseTip = findViewById(R.id.bCloseTip);
        bCloseTip.setOnClickListener(this);

        bChangeSchedule = findViewById(R.id.bChangeSchedule);
        bChangeSchedule.setOnClickListener(this);

        // second tip step:
        bCloseTip2 = findViewById(R.id.bCloseTip2);
        bCloseTip2.setOnClickListener(this);

        bChangeSchedule2 = findViewById(R.id.bChangeSchedule2);
        bChangeSchedule2.setOnClickListener(this);

        // layouts:
        mainContainer = findViewById(R.id.main_container); // transform: changes opacity to create message change animation
        // mainContainer is hidden (alpha 0) by showMessageFragment and faded back in by the fade
        // methods at the end of this class.
        mainActivityFrame = findViewById(R.id.mainActivityFrame);

        // background:
        mainBgBlur = findViewById(R.id.main_bg_blur); // blurred image
        mainBg = findViewById(R.id.main_bg); // normal image

        // header:
        header_bg = findViewById(R.id.header_bg);

    }

    /**
     * Renders the view's drawing cache into a bitmap of 1080x1080 (format 1) or 1080x1920 (any
     * other format), writes it as JPEG at quality 96 to cache/images/image.jpg, and returns a
     * content URI for it.
     */
    public Uri createScreenShot(View v, int format) {
        v.setDrawingCacheEnabled(true);

        int imageSizeX = 1080;
        int imageSizeY;

        if (format == 1){
            // 1x1
            imageSizeY = 1080;
        }
        else{
            imageSizeY = 1920;
        }
        
        Bitmap bitmap = Bitmap.createScaledBitmap(v.getDrawingCache(), imageSizeX, imageSizeY, true);
        // The cache is turned off only after createScaledBitmap has made its own bitmap, so the
        // copy outlives the cache.
        v.setDrawingCacheEnabled(false);
        Context applicationContext = getApplicationContext();

        try {

            File cachePath = new File(applicationContext.getCacheDir(), "images");
            // mkdirs is needed on the first share, when the images folder doesn't exist yet; on
            // later calls it does nothing.
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.jpg"); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.JPEG, 96, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A null URI makes shareMessageOnSocial do nothing, so a write failure ends the share
            // without a message.
            return null;
        }

        File imagePath = new File(applicationContext.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.jpg");
        // The authority string must match the file provider declared for the app, or getUriForFile
        // throws; the path must be one that provider exposes.
        return FileProvider.getUriForFile(applicationContext, "de.jalviria.android.fileprovider", newFile);

    }

    /**
     * Set by shareSelected; holds the target app package used to narrow the share intent.
     */
    Shareitem currentShareItem;


    /**
     * Builds an ACTION_SEND intent carrying the screenshot. shareOption picks the subject: 0 and 1
     * use fixed strings, and 2 puts shareName in front, so a shareName of "N" gives "Hey N, "
     * followed by the second subject. Nothing happens if the URI or the share item is missing.
     */
    public void shareMessageOnSocial(Uri uri) {

        if (uri != null && currentShareItem != null) {

            String emailSubject = "";

            switch (shareOption){
                case 0:
                    // share with first name
                    emailSubject = getResources().getString(R.string.email_subject1);
                    break;
                case 1:
                    // share without name
                    emailSubject = getResources().getString(R.string.email_subject2);
                    break;
                case 2:
                    // share with name in shareDialog
                    emailSubject = "Hey " + shareName + ", " + getResources().getString(R.string.email_subject2);
                    break;
            }

            String emailBody = getResources().getString(R.string.email_body);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Temp permission for receiving app to read this file
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            String packageName = currentShareItem.getApp();

            // With a package set, only that app can take the intent; when getApp returns null, the
            // chooser lists every app that accepts images.
            if (packageName != null) {
                shareIntent.setPackage(packageName);
            }

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.select)));

        }

    }

    public void changeBackground(Integer categoryId, boolean dontblur) {

        // When the category changes, the blurred image of the new category is shown and then faded
        // out over the new background. When dontblur is set, both images stay as they are and only
        // the message container fades in.
        if (dontblur == false) {

            Category cat = dbManager.getCategory(categoryId, true);

            // set old background to new blur background as full opaque image
            mainBgBlur.setImageDrawable(cat.getBackgroundBlur());

            // set new background as transparent image + start animation
            mainBg.setImageDrawable(cat.getBackground());
            fadeOutBlur();

        } else {
            // no blur at all
            fadeOutWithoutBlur();
        }

    }

    /**
     * HOME shows share and favorite. PAGE shows only back. The two list versions show back plus a
     * toggle that switches to the other list (favorites or history).
     */
    private void setupHeaderIcons(HeaderVersion version){

        switch (version){

            case HOME:

                // share, favorite
                ibBack.setVisibility(View.GONE);
                ibShareMessage.setVisibility(View.VISIBLE);
                ibFavorite.setVisibility(View.VISIBLE);
                ibShowFavorites.setVisibility(View.GONE);
                ibShowHistory.setVisibility(View.GONE);
                break;

            case PAGE:

                //  BACK X
                ibBack.setVisibility(View.VISIBLE);
                ibShareMessage.setVisibility(View.GONE);
                ibFavorite.setVisibility(View.GONE);
                ibShowFavorites.setVisibility(View.GONE);
                ibShowHistory.setVisibility(View.GONE);
                break;

            case MESSAGELIST:

                // back, show favorites
                ibBack.setVisibility(View.VISIBLE);
                ibShareMessage.setVisibility(View.GONE);
                ibFavorite.setVisibility(View.GONE);
                ibShowFavorites.setVisibility(View.VISIBLE);
                ibShowHistory.setVisibility(View.GONE);
                break;

            case MESSAGES_FAV:

                // back, show history
                ibBack.setVisibility(View.VISIBLE);
                ibShareMessage.setVisibility(View.GONE);
                ibFavorite.setVisibility(View.GONE);
                ibShowFavorites.setVisibility(View.GONE);
                ibShowHistory.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public void onResume(){
        super.onResume();

        // Resetting the flag here allows one interstitial per trip to the foreground.
        showingAdAllowed = true;

        countAppOpenedEvent();

        // A pause during loading can leave the ad unloaded, so the load is tried again on the next
        // resume.
        if (this.appResumeAdLoad == true) {
            // try loading again
            loadMainMessageAd();
            appResumeAdLoad = false;
        }

    }

    @Override
    public void onPause(){
        super.onPause();

        this.appResumeAdLoad = true;

    }


    // google ad management

    private void showInterstitialAd() {

        // Premium users never see ads. After that come the per-resume flag, the ready flag, the
        // SDK's own loaded state and the time window, each of which can block the ad.
        User currentUser = getCurrentUser();

        if (currentUser != null && currentUser.getUnlocked() == 1){
            return;
        }

        if (!showingAdAllowed){
            Log.d("KYO_AD", "The interstitial wasn't shown (not loaded or window closed).");
            return;
        }

        if (!interstitialAdReady) {
            Log.d("KYO_AD", "The interstitial wasn't shown (not loaded or window closed).");
            return;
        }

        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && interstitialAdTimeWindowOpen()) {

            int currentCount = getIntPreferenceValue(OPENED_APP_COUNT);

            // Only every APP_SKIP_COUNT-th resume qualifies. For example, with a skip count of 3,
            // resume counts 3, 6 and 9 pass, while 4 and 5 only log.
            if (currentCount % Constants.APP_SKIP_COUNT == 0){

                // The flags are cleared before show() so that calls made while the ad is open,
                // such as page switches, don't try to show it again. The timestamp written below
                // closes the time window.
                showingAdAllowed = false;
                interstitialAdReady = false;
                _muteSound();
                mInterstitialAd.show();

                // persist timestamp when the ad was shown
                long timeNow = Calendar.getInstance().getTime().getTime();
                writePreferenceValue(AD_WINDOW_TIME, timeNow);

            }
            else {

                Log.d("KYO_AD", "showing Ad not Allowed. skip count trigger");
            }


        } else {
            Log.d("KYO_AD", "The interstitial wasn't shown (not loaded or window closed).");
        }

    }

    // #################################################### FRAGMENT MANAGEMENT ######################################################

    private void showMessageFragment(){

        // Part of the fragment switching below: each page method replaces main_container and sets
        // header icons, and page methods other than this one fade in the blurred background first.
        setupHeaderIcons(HeaderVersion.HOME);

        // The new message fragment stays invisible until openMessage's background change fades
        // mainContainer back to full opacity.
        mainContainer.setAlpha(0.0f);

        messageFragment = new MainMessage();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, messageFragment);
        // commitAllowingStateLoss lets the switch happen even after the activity state has been
        // saved, at the cost of that transaction possibly being lost on restore.
        fTransaction.commitAllowingStateLoss();

        // When no load is running, a ready ad is shown; otherwise a new load starts, and its
        // onAdLoaded shows the ad because this fragment is then visible. In every other case
        // showInterstitialAd applies its own checks and usually returns.
        if (showingAdAllowed && !loadingAd) {

            if (interstitialAdReady && mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                // try showing the ready advertisement
                showInterstitialAd();

            }
            else {

                // ad not ready or not loaded; try loading again
                loadMainMessageAd();
            }
        }

        else {

            showInterstitialAd();
        }
    }

    private void showScheduleFragment() {

    }

    private void showCategoryFragment(){

        // Shared pattern of the content pages: fade in the blur (once, thanks to blurVisible),
        // switch the header to PAGE, replace the content, then give the interstitial a chance.
        fadeInBlur();

        setupHeaderIcons(HeaderVersion.PAGE);

        categoryFragment = new CategorySelection();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, categoryFragment);
        fTransaction.commitAllowingStateLoss();

        showInterstitialAd();
    }

    private void showShareFragment(){

        // The share fragment lives in its own container on top of the content and is removed by
        // hideShareFragment once the screenshot has been taken.
        shareFragment = new Share();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.share_container, shareFragment);
        fTransaction.commitAllowingStateLoss();

    }

    private void hideShareFragment(){
        fTransaction = fManager.beginTransaction();
        fTransaction.remove(shareFragment);
        fTransaction.commitAllowingStateLoss();
    }

    private void showInfoFragment(){

        fadeInBlur();

        setupHeaderIcons(HeaderVersion.PAGE);

        // The email may be null for a user without one, or when no user exists.
        String userEmail = null;
        User currentUser = getCurrentUser();

        if (currentUser != null) {
            userEmail = currentUser.getEmail();
        }

        infoFragment = Info.newInstance(userEmail);
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, infoFragment);
        fTransaction.commitAllowingStateLoss();

        showInterstitialAd();
    }

    private void showSupportFragment(){

        fadeInBlur();

        setupHeaderIcons(HeaderVersion.PAGE);

        supportFragment = new Support();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, supportFragment);
        fTransaction.commitAllowingStateLoss();

        showInterstitialAd();
    }

    private void showHistoryFragment(){

        fadeInBlur();

        setupHeaderIcons(HeaderVersion.MESSAGELIST);

        messageHistoryFragment = new MessageHistory();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, messageHistoryFragment);
        fTransaction.commitAllowingStateLoss();

        showInterstitialAd();
    }

    private void showMenuFragment(){

        // The footer menu is created only in onCreate; later footer highlighting goes through
        // setupFooterIcons on this same instance.
        menuFragment = new FooterMenu();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.menu_container, menuFragment);
        fTransaction.commitAllowingStateLoss();

    }

    private void showSettingsFragment(){

        fadeInBlur();

        setupHeaderIcons(HeaderVersion.PAGE);

        settingsFragment = new Settings();
        fTransaction = fManager.beginTransaction();

        fTransaction.replace(R.id.main_container, settingsFragment);
        fTransaction.commitAllowingStateLoss();

        showInterstitialAd();
    }

    public void showInfoDialog(final DialogLabel label, final int code){

        final Activity activity = this;

        // Like the other dialog helpers below, this builds and shows the dialog on the UI thread,
        // so it can be called from the delay threads in this class. The transparent window
        // background leaves only the dialog layout's own shape visible.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                systemInfoDialog = new SystemInfoDialog(activity, label, code);

                systemInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                systemInfoDialog.show();
            }
        });

    }

    public void showChangeThemeDialog(final int themeNumber){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changeThemeDialog = new ChangeThemeDialog(activity, themeNumber);

                changeThemeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                changeThemeDialog.show();
            }
        });

    }

    public void showThemeDialog() {

        final Activity activity = this;

        // The theme is read on the calling thread, and the captured value is what the dialog gets.
        int currentTheme = getIntPreferenceValue(Constants.APP_THEME);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                themeDialog = new ThemeDialog(activity, currentTheme);

                themeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                themeDialog.show();
            }
        });

    }

    public void showShareDialog(){

        final Activity activity = this;

            runOnUiThread(new Runnable() {

            @Override
            public void run() {
                shareDialog = new ShareDialog(activity);

                shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                shareDialog.show();
            }
        });

    }

    public void showEnterLicenseDialog(final String name){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                enterLicenseDialog = new EnterLicenseDialog(activity, name);

                enterLicenseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                enterLicenseDialog.show();
            }
        });

    }

    public void showNewAppDialog(final String userName){

        // don't show flex for user with the subliminal app
        if(Helper.subliminalAppInstalled(this)){
            return;
        }

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                newAppDialog = new NewAppDialog(activity, userName);

                newAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                newAppDialog.show();
            }
        });

    }

    public void showChangeNameDialog(final String name){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changeNameDialog = new ChangeNameDialog(activity, name);

                changeNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                changeNameDialog.show();
            }
        });

    }

    public void showNameShareDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                shareWithNameDialog = new ShareWIthNameDialog(activity);

                shareWithNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                shareWithNameDialog.show();
            }
        });

    }

    public void showShareMethodDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                shareMethodDialog = new ShareMethodDialog(activity);

                shareMethodDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                shareMethodDialog.show();
            }
        });

    }

    public void showFeedbackDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                feedbackDialog = new FeedbackDialog(activity);

                feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                feedbackDialog.show();
            }
        });

    }

    public void showFeedbackOkDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                feedbackOkDialog = new FeedbackOkDialog(activity);

                feedbackOkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                feedbackOkDialog.show();
            }
        });

    }

    public void showNewsletterOkDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                newsletterOkDialog = new NewsletterOkDialog(activity);

                newsletterOkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                newsletterOkDialog.show();
            }
        });

    }

    @Override
    public void onInfoFragmentResume(){

        // Highlights footer icon 4. For a user not yet subscribed, the signup popup appears once
        // per activity instance, 500 ms after the info page resumes. For a subscribed user, the
        // page's newsletter box is hidden.
        User user = dbManager.getUserdata();

        if (menuFragment.isAdded()){
            menuFragment.setupFooterIcons(4);
        }

        if (user != null && user.getSubscribed() == 0 && !this.newsletterPopupShown){

            this.newsletterPopupShown = true;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        showNewsletterDialog();
                    }
                    catch (Exception e) {e.printStackTrace();}
                }
            };

            thread.start();

        }

        if (infoFragment.isAdded() && user != null && user.getSubscribed() == 1){

            infoFragment.hideNewsletterBox();
        }

    }

    @Override
    public void showNewsletterDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                newsletterSignupDialog = new NewsletterSignupDialog(activity);

                newsletterSignupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                newsletterSignupDialog.show();
            }
        });

    } 

    @Override
    public void showGetProDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getProDialog = new GetProDialog(activity);

                getProDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                getProDialog.show();
            }
        });

    }

    @Override
    public void showUnlockProDialog(){

        // The license dialog opens only when a user with a name exists; otherwise the request does
        // nothing.
        User user = dbManager.getUserdata();

        if (user != null && user.getName() != null){
            showEnterLicenseDialog(user.getName());
        }

    }

    @Override
    public void openURL(String url){

        // Any exception, such as no app being able to handle the URL, is swallowed so a bad link
        // doesn't end the app.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e){
            // just avoid app to crash if there is no valid activity for this url
        }

    }

    /**
     * On Android O and later, the result depends on the channel's importance, and an empty channel
     * id gives false. On older versions the app-wide notification switch decides.
     */
    public boolean isNotificationChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(channelId)) {
                NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = manager.getNotificationChannel(channelId);
                return channel.getImportance()!= NotificationManager.IMPORTANCE_NONE ;
            }

            return false;
        } else {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    @Override
    public void openSoundSettings(){

        // The channel's own settings page opens only when the channel exists and isn't blocked.
        // Because isChannelBlocked counts a missing channel as blocked, a channel that was never
        // created leads to the app-level page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isChannelBlocked(Constants.NOTIFICATION_CHANNEL_ID)){

                // open specific channel
                openChannelSettings(Constants.NOTIFICATION_CHANNEL_ID);
            }
            else {
                openNotificationSettings();
            }
        }
        else {
            openNotificationSettings();
        }

    }

    private void openNotificationSettings() {

        // Android O and later have a dedicated notification settings screen; older versions fall
        // back to the app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }

    }

    private boolean isChannelBlocked(String channelID) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            NotificationChannel channel = manager.getNotificationChannel(channelID);
            return channel == null || channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        } else {
            return false;
        }
    }

    private void openChannelSettings(String channelID) {
        Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, channelID);
        startActivity(intent);
    }

    @Override
    public void openNewApp() {
        openURL(Constants.SUBLIMINAL_APP_STORE_URI);
    }

    private void restartApp(){

        Context context = getApplicationContext();
        // Opens the Introduction activity with CLEAR_TOP. resetApp and changeTheme both use this
        // to start over.
        Intent i = new Intent(context, Introduction.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    public void resetApp(){

        // Wipes the local database, then restarts two seconds later from a background thread,
        // which gives the toast time to be seen.
        dbManager.resetDb();

        Toast.makeText(this, getResources().getString(R.string.reset_success), Toast.LENGTH_SHORT).show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    restartApp();
                }
                catch (Exception e) {e.printStackTrace();}
            }
        };

        thread.start();

    }

    public void showGetProOkDialog(){

        final Activity activity = this;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getProOkDialog = new GetProOkDialog(activity);

                getProOkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                getProOkDialog.show();
            }
        });

    }

    @Override
    public void menuItemSelected(int menuItemId){

        // ibMenu3 reloads the history and jumps to the newest message (index 0) before showing the
        // message page; the other items open their pages as they are.
        switch (menuItemId){

            // show setting fragment
            case R.id.ibMenu1:
                showSettingsFragment();
                break;
            case R.id.ibMenu3:

                // show main fragment
                grabMessageList(cVal.HISTORY);
                setCurrentMessage(0);

                showMessageFragment();
                break;
            case R.id.ibMenu2:

                showCategoryFragment();
                break;
            case R.id.ibMenu4:

                showInfoFragment();
                break;

            case R.id.ibMenu5:

                showHistoryFragment();
                break;
        }

    }

    private User getCurrentUser(){

        // The first successful read is cached and returned on every later call. Until a user
        // exists, each call shows the restart toast and returns null. updateName patches the
        // cached copy after writing a new name.
        if (currentUser == null){

            User user = dbManager.getUserdata();

            if (user != null) {

                currentUser = user;
                return currentUser;

            } else {
                Toast.makeText(this, getResources().getString(R.string.ErrorRestart), Toast.LENGTH_LONG).show();
                return null;
            }

        }
        else {

            return currentUser;
        }

    }

    /**
     * Appended to every support ticket as the supportlog line.
     */
    String supportLog = "";

    @Override
    public void onMessageResume(){

        // openMessage runs synchronously, so the flag stops a nested resume from opening the
        // message twice while it runs.
        if (messageLoadDone == true) {

            this.messageLoadDone = false;

            openMessage(currentMessage, currentMessageDataset, false);

            this.messageLoadDone = true;


         // A message opened from the list highlights footer icon 0 instead of 3. The flag is then
         // cleared so the next resume behaves normally.
         if (!openPreviousMessage) {

             if (menuFragment.isAdded()) {
                 menuFragment.setupFooterIcons(3);
             }

         } else if (menuFragment.isAdded() && openPreviousMessage) {

                menuFragment.setupFooterIcons(0);

         }

         openPreviousMessage = false;
     }

    }

    // opts for filter set in cVal
    List<Message> currentMessageDataset = new ArrayList<>();

    /**
     * Does nothing unless the message exists and the message fragment is attached. It updates the
     * background and the favorite star, puts the user's name into the text, and enables the arrows
     * based on where the message sits in the list.
     */
    private void openMessage(Message message, List<Message> history, boolean dontBlur) {

        if (message != null && messageFragment != null && messageFragment.isAdded()) {

            changeBackground(message.getCategory(), dontBlur);

            changeFavoriteBtn(message.getFavorite());

            // insert the users name into the message
            User user = getCurrentUser();
            String userName = "";

            if (user != null) {
                userName = user.getName();
            }

            String newMessage = Helper.insertNameInMessage(userName, message.getMessage());

            // An empty list falls back to the history, which also replaces currentMessageDataset.
            if ( history == null || history.isEmpty()) {
                history = grabMessageList(cVal.HISTORY);
            }

            // A message that isn't in the list is treated as index 0. Example with five entries:
            // index 4 gives hasPrevious false and hasNext true; a list of one entry disables both
            // arrows.
            int msgIndex = 0;

            if (history != null && history.indexOf(message) != -1){
                msgIndex = history.indexOf(message);
            }

            // an older message exists unless this is the last one in the list
            boolean hasPrevious = msgIndex != history.size()-1;
            // a newer message exists unless this is the first one in the list
            boolean hasNext = msgIndex != 0;

            messageFragment.setMessageControlSetup(hasPrevious, hasNext);

            messageFragment.setMessageText(newMessage, dbManager.getCategory(message.getCategory(), true));

        }

    }

    @Override
    public void onOpenMessageFromList(Message targetMessage, boolean fromPrevious){

        // Opening from the list forces footer icon 0 on the next onMessageResume.
        this.openPreviousMessage = true; // force previous button

        // The counter goes up before the id check, so it equals the matching index. If no id
        // matches, it ends at the last index and the oldest entry opens; only an empty list leaves
        // -1. The list searched is whichever one the list page loaded last, history or favorites.
        int counter = -1;

        for (Message one: currentMessageDataset) {

            counter += 1;

            if (one.getMessageId() == targetMessage.getMessageId()){
                break;
            }
        }

        if (counter != -1){

            setCurrentMessage(counter);

            showMessageFragment();
        }

    }

    /**
     * The result replaces currentMessageDataset, so calling this also changes what NEXT and
     * PREVIOUS navigate through. FAVORITES reads favorites; every other filter reads the history.
     */
    private List<Message> grabMessageList(cVal filter){

        List<Message> result = new ArrayList<>();

        switch (filter){
            case HISTORY:
                result = dbManager.getMessageHistory(0, null);
                break;
            case FAVORITES:
                result = dbManager.getFavorites();
                break;
            default:
                result = dbManager.getMessageHistory(0, null);
                break;
        }

        currentMessageDataset = result;

        return result;

    }

    private void setCurrentMessage(int position){

        // Out-of-range positions are ignored and the previous currentMessage stays, which with an
        // empty list means it stays null on a first open.
        if(position >= 0 && position < currentMessageDataset.size()){
            currentMessage = currentMessageDataset.get(position);
        }

    }

    @Override
    public void onMessageControlTriggered(cVal control){

        // indexOf relies on Message equality; if the current message isn't in the list that is
        // loaded now, the control does nothing.
        int currentIndex = currentMessageDataset.indexOf(currentMessage);

        if (currentIndex == -1){
            Log.e(Tag, "current Message not found in Dataset!");
            return;
        }

        int currentCat = currentMessage.getCategory();
        int newCat = -1;

        boolean dontBlur;

        switch (control){

            // NEXT steps to index - 1 (newer) and PREVIOUS to index + 1 (older); at either end the
            // press is ignored.
            case NEXT:
                if (currentIndex != 0){

                    // current category
                    int oldCat = currentCat;

                    // get message from neighbourhood
                    setCurrentMessage(currentIndex-1);

                    // adjusted category
                    newCat = currentMessageDataset.get(currentIndex-1).getCategory();

                    // The background stays when the category is unchanged or when both categories
                    // are above 7. For example, 8 to 10 keeps the background, and 3 to 8 blurs and
                    // swaps it.
                    dontBlur = oldCat == newCat || (oldCat > 7 && newCat > 7);

                    openMessage(currentMessage, currentMessageDataset, dontBlur);
                }
                break;
            case PREVIOUS:
                if (currentIndex != currentMessageDataset.size()-1) {

                    // current category
                    int oldCat = currentCat;

                    // get message from neighbourhood
                    setCurrentMessage(currentIndex+1);

                    // adjusted category
                    newCat = currentMessageDataset.get(currentIndex+1).getCategory();

                    dontBlur = oldCat == newCat || (oldCat > 7 && newCat > 7);

                    openMessage(currentMessage, currentMessageDataset, dontBlur);
                }
                break;
        }
    }

    @Override
    public void onMessageListResume(){

        // With an empty history only a toast appears and the list fragment stays unfilled.
        // Otherwise the page resets to history mode, receives the list with the categories, and
        // highlights footer icon 5.
        List<Message> messageHistory = grabMessageList(cVal.HISTORY);

        if (messageHistory == null || messageHistory.size() == 0){
            // no messages in history
            Toast.makeText(this, getResources().getString(R.string.no_messages_error), Toast.LENGTH_LONG).show();
            return;
        }

        favoritePageSelected = false;

        List<Category> categories = dbManager.getAllCategories(false);

        if (messageHistoryFragment.isAdded()){
            messageHistoryFragment.showMessageHistory(messageHistory, categories);
        }

        if (menuFragment.isAdded()){
            menuFragment.setupFooterIcons(5);
        }

    }

    @Override

    public void onMessageListFilterChange(int messageId, int favorite, final View button){

        // After the database change, whichever list is on screen is reloaded; the reload also
        // replaces currentMessageDataset.
        if (dbManager.updateMessageFavorite(messageId, favorite)){

            List<Message> newList;

            if (!favoritePageSelected){
                newList = grabMessageList(cVal.HISTORY);
            }
            else {
                newList = grabMessageList(cVal.FAVORITES);
            }

           if (messageHistoryFragment.isAdded()) {
               messageHistoryFragment.updateMessageList(newList, favoritePageSelected);
           }
        }

    }

    /**
     * Tracks which list the history fragment shows, so reloads and the header toggle match it.
     */
    boolean favoritePageSelected = false;

    private void showHistory(){

        // Both switches act only while the list fragment is visible. Each loads its list, records
        // the mode, and sets the header to show the way back to the other list.
        if (messageHistoryFragment != null && messageHistoryFragment.isVisible()){

            favoritePageSelected = false;

            List<Message> newList = grabMessageList(cVal.HISTORY);

            messageHistoryFragment.updateMessageList(newList, favoritePageSelected);

            setupHeaderIcons(HeaderVersion.MESSAGELIST);

        }

    }

    private void showFavorites(){

        if (messageHistoryFragment != null && messageHistoryFragment.isVisible()){
            List<Message> newList = grabMessageList(cVal.FAVORITES);

            favoritePageSelected = true;

            messageHistoryFragment.updateMessageList(newList, favoritePageSelected);

            setupHeaderIcons(HeaderVersion.MESSAGES_FAV);

        }

    }

    // builds the category list in the fragment
    @Override
    public void onCatSelectionResume(){

        // The flag passed to getAllCategories is true only for German and French locales.
        boolean mode_gods_message = true;

        // the mode is only used for german and french users
        boolean isGermanUser = Locale.getDefault().getLanguage().startsWith("de");
        boolean isFrenchUser = Locale.getDefault().getLanguage().startsWith("fr");

        if (!isGermanUser && !isFrenchUser) {
            mode_gods_message = false;
        }

        List<Category> categoryList = dbManager.getAllCategories(mode_gods_message);

        // An empty or missing category list leaves the page blank and asks for a restart;
        // otherwise footer icon 2 is highlighted.
        if (categoryList == null || categoryList.size() == 0){
            Toast.makeText(this, getResources().getString(R.string.ErrorRestart), Toast.LENGTH_LONG).show();
            return;
        }

        if (categoryFragment.isAdded()) {
            categoryFragment.showCategories(categoryList);
        }

        if (menuFragment.isAdded()){
            menuFragment.setupFooterIcons(2);
        }

    }

    /**
     * The toast about the exclusive categories appears at most once per activity instance.
     */
    boolean doubleselectshown = false;

    @Override
    public void onCategoryChange(int categoryId, int enabled, View v){

        // only update if there is no problem
        if (dbManager.updateCategory(categoryId, enabled)) {

            // categories 7, 8, 9 and 10 can't be enabled together
            boolean problem = false;

            if ((categoryId == 7) || (categoryId == 8) || (categoryId == 9) || (categoryId == 10)) {

                // The enabled list is read after the update, so it already contains categoryId;
                // the != checks keep the one just enabled. Example: 8 is on and the user enables
                // 10, so 8 is turned off and the toast appears the first time. Turning one of them
                // off changes nothing else.
                List<Integer> enabledList = dbManager.getEnabledCategories();

                // when one of them gets enabled, disable the others
                if (enabled == 1) {

                    if (categoryId != 7 && enabledList.contains(7)) {

                        dbManager.updateCategory(7, 0);
                        problem = true;
                    }

                    if (categoryId != 8 && enabledList.contains(8)) {

                        dbManager.updateCategory(8, 0);
                        problem = true;
                    }

                    if (categoryId != 9 && enabledList.contains(9)) {

                        dbManager.updateCategory(9, 0);
                        problem = true;
                    }

                    if (categoryId != 10 && enabledList.contains(10)) {

                        dbManager.updateCategory(10, 0);
                        problem = true;
                    }
                }

            }

            if (problem && !this.doubleselectshown) {
                // changes made
                this.doubleselectshown = true;
                Toast.makeText(this, getResources().getString(R.string.categorySelectionLove), Toast.LENGTH_SHORT).show();

            }

            boolean mode_gods_message = true;

            // the mode is only used for german and french users
            boolean isGermanUser = Locale.getDefault().getLanguage().startsWith("de");
            boolean isFrenchUser = Locale.getDefault().getLanguage().startsWith("fr");

            if (!isGermanUser && !isFrenchUser) {
                mode_gods_message = false;
            }

            // The list is fetched again so the fragment shows any categories switched off above.
            List<Category> categoryList = dbManager.getAllCategories(mode_gods_message);

            // don't draw the list when the fragment isn't ready
            if (categoryFragment.isAdded()) {
                categoryFragment.updateCategories(categoryList);
            }

        }

        else {

            Toast.makeText(this, getResources().getString(R.string.categorySelectionMin), Toast.LENGTH_SHORT).show();

        }
    }

    private void favoriteMessage(){

        // The in-memory message and the star icon change only after the database accepts the
        // toggled value.
        int currentFavorite = currentMessage.getFavorite();
        int newFavorite = currentFavorite == 1 ? 0 : 1;

        int messageId = currentMessage.getMessageId();

        if (dbManager.updateMessageFavorite(messageId, newFavorite)){

            currentMessage.setFavorite(newFavorite);

            changeFavoriteBtn(newFavorite);
        }

    }

    private void changeFavoriteBtn(int enable){

        // Both icons are resolved from theme attributes, so the star matches the light or dark
        // style that is active.
        Drawable icon_on = Helper.getThemedIconDrawable(this, R.attr.menu_star_full);
        Drawable icon_off = Helper.getThemedIconDrawable(this, R.attr.menu_star);

        if (enable == 1){
            ibFavorite.setImageDrawable(icon_on);
        }
        else {
            ibFavorite.setImageDrawable(icon_off);
        }

    }

    @Deprecated
    public void categoryCheckFailed() {

        boolean mode_gods_message = true;

        // the mode is only used for german and french users
        boolean isGermanUser = Locale.getDefault().getLanguage().startsWith("de");
        boolean isFrenchUser = Locale.getDefault().getLanguage().startsWith("fr");

        if (!isGermanUser && !isFrenchUser) {
            mode_gods_message = false;
        }

        // there must always be one category in enable state!
        Toast.makeText(this, getResources().getString(R.string.category_select_minimum), Toast.LENGTH_SHORT).show();

        List<Category> categoryList = dbManager.getAllCategories(mode_gods_message);

        if (categoryList == null || categoryList.size() == 0){
            Toast.makeText(this, getResources().getString(R.string.ErrorRestart), Toast.LENGTH_LONG).show();
            return;
        }

        categoryFragment.updateCategories(categoryList);
    }

    @Override
    public void toggleScheduleElement(ScheduleTime time, int enable){

        // The database comes first, because updateScheduledAlarm rebuilds the alarm from the
        // stored row; the settings page is updated last.
        if (dbManager.updateScheduleEnable(time, enable)){

            updateScheduledAlarm(time);

            settingsFragment.setScheduleEnable(time, enable);

        }

    }

    @Override
    public void toggleGenderSelect(int gender){

        if (dbManager.updateGender(gender)){

            // refresh the history messages
            grabMessageList(cVal.HISTORY);

            settingsFragment.setGender(gender);
        }

    }

    @Override
    public void changeTheme(int newTheme){

        // The value is saved before the restart, because getTheme and onCreate read it when the
        // activity is built again; 2 means dark and any other value light.
        writePreferenceValue(Constants.APP_THEME, newTheme);

        if (settingsFragment != null && settingsFragment.isVisible()){

            // change screen theme preview
            settingsFragment.setTheme(newTheme);

        }

        if (newTheme != 2) {
            setTheme(R.style.LightTheme);
        }
        else {
            setTheme(R.style.DarkTheme);
        }

        restartApp();

    }

    @Override
    public void changeThemeCancelled(){

        // Turns the selected theme back into the settings number: LIGHT gives 1, DARK gives 2 (the
        // second line overrides), and anything else leaves 0. The settings preview is then
        // restored to it.
        int currentTheme = Helper.getThemeSelected(this) == KyoTheme.LIGHT ? 1 : 0;
        currentTheme = Helper.getThemeSelected(this) == KyoTheme.DARK ? 2 : currentTheme;

        if (settingsFragment != null && settingsFragment.isVisible()){

            // change screen theme preview
            settingsFragment.setTheme(currentTheme);

        }

    }

    @Override
    public void toggleThemeSelect(int themeNumber){
        showChangeThemeDialog(themeNumber);
    }

    @Override
    public void changeLabelTime(final ScheduleTime timeKey){

        Schedule currentSchedule = dbManager.getScheduleValue(timeKey);

        int hour = Helper.getHourFromAbsTime(currentSchedule.getTime());
        int minute = Helper.getMinFromAbsTime(currentSchedule.getTime());

        // German and French locales get a 24-hour picker.
        boolean is24HourView = Locale.getDefault().getLanguage().startsWith("de") || Locale.getDefault().getLanguage().startsWith("fr");

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                // The picked hour and minute are combined into the stored absolute time. The alarm
                // and the settings label change only if the database update succeeds.
                int absTime = Helper.getAbsoluteTime(hour, minute);

                if (dbManager.updateScheduleTime(timeKey, absTime)){

                    updateScheduledAlarm(timeKey);

                    settingsFragment.setLabelTime(timeKey, absTime);

                }
            }
        }, hour, minute, is24HourView);

        timePickerDialog.setTitle(getResources().getString(R.string.time));
        timePickerDialog.show();

    }

    public void updateScheduledAlarm(ScheduleTime timeKey){

        // update scheduled alarm if usage of this schedule element is reactivated
        Schedule alarmScheduleToUpdate = dbManager.getScheduleValue(timeKey);
        scheduleManager.setScheduleAlarmFromDb(timeKey, alarmScheduleToUpdate);

    }

    @Override
    public void updateSchedule(){

        Schedule morningValue = dbManager.getScheduleValue(ScheduleTime.MORNING);
        Schedule afternoonValue = dbManager.getScheduleValue(ScheduleTime.AFTERNOON);
        Schedule eveningValue = dbManager.getScheduleValue(ScheduleTime.EVENING);

        // The three schedules are sent to the settings page only while it is attached.
        if (settingsFragment.isAdded()){

            // insert the timing from DB (sets name + time label)
            settingsFragment.setScheduleValues(morningValue, afternoonValue, eveningValue);

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The two tip buttons both hide the tip; the second one also opens the settings page.
            case R.id.bCloseTip:

                scheduleIndicator.clearAnimation();
                scheduleIndicator.setVisibility(View.GONE);
                break;

            case R.id.bChangeSchedule:

                // click on the settings button from the tip
                showSettingsFragment();

                scheduleIndicator.clearAnimation();
                scheduleIndicator.setVisibility(View.GONE);

                break;

            case R.id.ibShareMessage:

                showShareMethodDialog();
                break;

            case R.id.ibBack:

                // get back to current message
                showMessageFragment();

                break;

            case R.id.ibFavorite:

                favoriteMessage();
                break;

            case R.id.ibShowFavorites:

                showFavorites();
                break;

            case R.id.ibShowHistory:

                showHistory();
                break;

        }

    }

    /**
     * shareName is the name put into the shared message. shareOption selects the email subject: 0
     * uses the user's name, 1 (the default) uses no name, and 2 uses a name typed in the dialog.
     */
    private String shareName = "";
    private int shareOption = 1;

    @Override
    public void onShareFragmentResume(){

        // Renders the message with shareName, not the user's name, into the share fragment; that
        // fragment then calls shareMessageReady with its frame.
        if (currentMessage != null && currentShareItem != null){

            String newMessage = Helper.insertNameInMessage(shareName, currentMessage.getMessage());
            shareFragment.triggerShareMessage(newMessage, currentShareItem, dbManager.getCategory(currentMessage.getCategory(), true));
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.ErrorShare), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void shareMessageReady(final View shareFrame, final int shareFormat){

        // After a 100 ms pause on a background thread, the capture, the share intent and the
        // removal of the share fragment run on the UI thread in that order, because removing the
        // fragment first would leave nothing to capture.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri photoUri = createScreenShot(shareFrame, shareFormat);
                            shareMessageOnSocial(photoUri);
                            hideShareFragment();
                        }
                    });

                }
                catch (Exception e) {e.printStackTrace();}
            }
        };

        thread.start();
    } 

    @Override
    public void shareSelected(Shareitem item) {

        // The chosen app is stored before the share fragment is shown, because
        // onShareFragmentResume returns with an error toast without it.
        this.currentShareItem = item;
        showShareFragment();

    }

    @Override
    public void sendFeedback(float rating){

        // The rating is not used; after 700 ms the store page opens through rateApp, called from
        // this background thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);

                    rateApp();

                }
                catch (Exception e) {e.printStackTrace();}
            }
        };

        thread.start();

    }

    @Override
    public void buyPremium() {
        this.onUpgradeAppButtonClicked();
    }

    @Override
    public void unlockPremium(){

        // set unlocked to 1 in Local DB
        dbManager.updateUnlocked(1);

        showGetProOkDialog();

        boolean isGermanUser = Locale.getDefault().getLanguage().startsWith("de");
        boolean isFrenchUser = Locale.getDefault().getLanguage().startsWith("fr");

        if (categoryFragment != null && categoryFragment.isVisible()){

            boolean mode_gods_message = true;

            if (!isGermanUser && !isFrenchUser) {
                mode_gods_message = false;
            }

            List<Category> categoryList = dbManager.getAllCategories(mode_gods_message);
            categoryFragment.updateCategories(categoryList);

        }

        if (settingsFragment != null && settingsFragment.isVisible()){

            showSettingsFragment();

        }

        if (supportFragment != null && supportFragment.isVisible()){
            showSupportFragment();
        }

        User userData = dbManager.getUserdata();

        if (userData.getSubscribed() == 1 && userData.getEmail() != null){

            String userLanguage = Locale.getDefault().getLanguage();
            userData.setLang(userLanguage);

        }

    }

    @Override
    public void licenseInvalid(){
        Toast.makeText(this, getResources().getString(R.string.licence_key), Toast.LENGTH_LONG).show();
    }

    @Override
    public void changeName() {

        User user = dbManager.getUserdata();

        if (user != null && user.getName() != null){
            showChangeNameDialog(user.getName());
        }

    }

    @Override
    public void updateName(String newName){

        if (dbManager.updateName(newName)){

            // refresh the app local model user that is stored as a field in the app instance class
            if (currentUser != null) {
                currentUser.setName(newName);
            }
        }

    }
    
    @Override
    public void sendSupportTicket(String userEmail, String message){

        User user = getCurrentUser();
        // The ticket body is the user's text plus premium status, app version and supportLog,
        // joined with <br> breaks. If the package lookup fails, the version falls back to 1.0 with
        // code 10000.
        String unlocked = "";

        if (user != null && user.getUnlocked() == 1){
            unlocked = "premium user";
        }
        else {
            unlocked = " not premium ";
        }

        // app versionName and versionCode
        String versionName = "";
        Integer versionNumericCode = null;
        String versionCode = "";

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
            versionNumericCode = pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.0";
            versionNumericCode = 10000;
        }

        if (versionNumericCode != null){versionCode = String.valueOf(versionNumericCode);}

        String appVersion = "";
        if (!versionName.isEmpty()){appVersion = "KY\u014c App " + versionName + " (" + versionCode + ")";}

        message += "<br><br>premium user: " + unlocked + "<br>" +
                "app-version: " + appVersion + "<br>" + "supportlog: " + supportLog + "<br>";

        JSONObject object = new JSONObject();

        // A JSONException only logs, and whatever was added before it is still sent.
        try {
            JSONObject data = new JSONObject();
            data.put("email", userEmail);
            data.put("user_device_id", Helper.getDeviceId(this));
            data.put("name", user.getName());
            data.put("message", message);
            data.put("app", "kyo_android");
            data.put("deviceinfo", Helper.getDeviceInfo());
            object.put("data", data);
            object.put("token", Constants.KYO_API_TOKEN);
        }

        catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a network, the ticket isn't sent and a 503 toast is shown.
        if (isNetworkAvailable()) {
            HttpPostAsyncTask http = new HttpPostAsyncTask(object, this, false);
            http.execute(new ApiRequest(ApiRequestCode.NEW_TICKET));
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.NoInternet) + " - 503", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void webTransactionStarted(boolean silent){
        // Silent requests never show the loader, but the end callback hides it in every case.
        if (!silent) {
            loaderFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void webTransactionEnded(boolean silent){
        loaderFrame.setVisibility(View.GONE);
    }

    @Override
    public void emailNotValid() {
        Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void messageTooShort() {
        Toast.makeText(this, getResources().getString(R.string.messageTooShort), Toast.LENGTH_LONG).show();
    }

    @Override
    public void nameNotValid() {
        Toast.makeText(this, getResources().getString(R.string.nameNotValid), Toast.LENGTH_LONG).show();
    }

    @Override
    public void apiResponse(ApiResponse apiResponse){

        switch (apiResponse.getRequest().getRequestCode()) {

            case NEW_TICKET:

                // For NEW_TICKET, statuses 202 and 203 produce no message. Any other status shows
                // the success toast and clears the info form if it is visible.
                if (apiResponse.getStatusCode() == 202 || apiResponse.getStatusCode() == 203)
                {
                    // nothing to do for these status codes
                }
                else {
                    Toast.makeText(this, getResources().getString(R.string.feedback_success), Toast.LENGTH_LONG).show();

                    if (infoFragment != null && infoFragment.isVisible()){
                        infoFragment.clear();
                    }
                }
                break;

            case NEWSLETTER_SIGNUP:

                // A newsletter signup marks the stored user as subscribed; showing the info page
                // again then hides its newsletter box.
                User user = getCurrentUser();

                if (user != null) {

                    if (dbManager.updateNewsletterSubscription(user.getEmail())) {
                        showNewsletterOkDialog();
                    }

                }

                if (infoFragment != null && infoFragment.isVisible()){
                    showInfoFragment();
                }

                break;

        }

    }

    @Override
    public void apiError(ApiResponse apiResponse) {

        // Errors for these five request types are dropped without a message.
        if (apiResponse.getRequest().getRequestCode() == ApiRequestCode.NEW_PURCHASE){

            // do nothing
            return;

        }

        if (apiResponse.getRequest().getRequestCode() == ApiRequestCode.GET_PURCHASES) {

            // do nothing
            return;

        }

        if (apiResponse.getRequest().getRequestCode() == ApiRequestCode.NEW_ANALYTICS) {

            // do nothing
            return;

        }

        if (apiResponse.getRequest().getRequestCode() == ApiRequestCode.GET_USER) {

            // do nothing
            return;

        }

        if (apiResponse.getRequest().getRequestCode() == ApiRequestCode.UPDATE_SUBSCRIPTION) {

            // do nothing
            return;

        }

        // Known status codes get their own toast first, whatever the request was.
        if(apiResponse.getStatusCode() == 500) {

            Toast.makeText(this, getResources().getString(R.string.feedback_failed) + " - 500", Toast.LENGTH_LONG).show();
            return;
        }

        if(apiResponse.getStatusCode() == 502) {

            Toast.makeText(this, getResources().getString(R.string.NoInternet) + " - 502", Toast.LENGTH_LONG).show();
            return;
        }

        if(apiResponse.getStatusCode() == 504) {

            Toast.makeText(this, getResources().getString(R.string.NoInternet) + " - 504", Toast.LENGTH_LONG).show();
            return;
        }

        if(apiResponse.getStatusCode() == 400) {

            Toast.makeText(this, getResources().getString(R.string.email_error) + " - Code: 400", Toast.LENGTH_LONG).show();
            return;
        }

        // the cases fall through on purpose
        switch (apiResponse.getRequest().getRequestCode()) {

            case UPDATE_USER:

                if(apiResponse.getStatusCode() == 404){
                    return;
                }

            case DELETE_USER:

                if(apiResponse.getStatusCode() == 404){
                    return;
                }

            case NEW_TICKET:

                if (apiResponse.getStatusCode() == 404) {

                    Toast.makeText(this, getResources().getString(R.string.feedback_failed) + " - 404", Toast.LENGTH_LONG).show();

                    return;
                }

            case NEWSLETTER_SIGNUP:

                if (apiResponse.getStatusCode() == 404) {

                    Toast.makeText(this, getResources().getString(R.string.feedback_failed) + " - 404", Toast.LENGTH_LONG).show();

                    return;
                }

        }

        // default error Message (Internal Server Error - 500)
        Toast.makeText(this, getResources().getString(R.string.feedback_failed) + " - 500", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSettingsFragmentResume(){

        // Without a user the page is left as it is; otherwise it gets premium state, gender and
        // theme, and footer icon 1 is highlighted.
        User user = dbManager.getUserdata();

        if (user == null){
            return;
        }

        int themeMode = getIntPreferenceValue(Constants.APP_THEME);

        if (settingsFragment.isAdded()) {
            settingsFragment.setupSettingsFragment(user.getUnlocked(), user.getGender(), themeMode);
        }

        if (menuFragment.isAdded()){
            menuFragment.setupFooterIcons(1);
        }

    }

    /**
     * True while the blurred background is showing. fadeInBlur uses it to skip repeated fade-ins
     * between pages, and only fadeOutBlur clears it.
     */
    boolean blurVisible = false;

    // ############################ Animations ###################################

    // fade in the blurred background
    public void fadeInBlur() {

        if (blurVisible) {
            return;
        }

        blurVisible = true;

        // The blur image fades in over 400 ms; fillAfter keeps it opaque once the animation ends.
        mainBgBlur.setAlpha(1.0f);

        final AlphaAnimation animBlur = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);

        animBlur.setDuration(400);
        anim.setDuration(400);

        animBlur.setStartOffset(0);
        anim.setStartOffset(0);

        animBlur.setFillAfter(true);
        anim.setFillAfter(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mainBgBlur.startAnimation(animBlur);

            }
        });

    }


    // fade out the blurred background and fade in the message container
    public void fadeOutBlur() {

        // The message container and the blurred image both animate over 800 ms, the container
        // fading in and the blur fading out, and fillAfter keeps both end states. If starting the
        // animations throws, the same end states are set directly.
        blurVisible = false;

        mainContainer.setAlpha(1.0f);

        final AlphaAnimation animBlur = new AlphaAnimation(1f, 0.0f);
        final AlphaAnimation animNormal = new AlphaAnimation(1f, 0.0f);
        final AlphaAnimation animTransparent = new AlphaAnimation(0.0f, 1f);

        animBlur.setDuration(800);
        animNormal.setDuration(400);
        animTransparent.setDuration(800);

        animBlur.setStartOffset(0);
        animNormal.setStartOffset(0);
        animTransparent.setStartOffset(0);

        animBlur.setFillAfter(true);
        animNormal.setFillAfter(true);
        animTransparent.setFillAfter(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    mainContainer.startAnimation(animTransparent);
                    mainBgBlur.startAnimation(animBlur);

                }
                catch (Exception e){

                    mainContainer.setAlpha(1.0f);
                    mainBgBlur.setAlpha(0.0f);
                    e.printStackTrace();
                }
            }
        });
    }


    public void fadeOutWithoutBlur() {

        // Fades in only the message container and leaves blurVisible untouched, so an open blur
        // stays marked as visible.
        mainContainer.setAlpha(1.0f);

        final AlphaAnimation animTransparent = new AlphaAnimation(0.0f, 1f);
        animTransparent.setDuration(800);
        animTransparent.setStartOffset(0);
        animTransparent.setFillAfter(true);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    mainContainer.startAnimation(animTransparent);

                }
                catch (Exception e){

                    mainContainer.setAlpha(1.0f);
                    e.printStackTrace();
                }
            }
        });
    }

    // ############################ Animations ###################################

    public void showGenderIndicator() {
        return;
    }

    @Override
    public void shareMethodSelected(int methodId) {

        // Option 0 takes the user's stored name and option 1 uses none, and both open the app
        // chooser dialog at once. Option 2 first asks for a name, and shareWithName continues the
        // flow.
        switch (methodId){
            case 0:
                // share with first name
                shareName = dbManager.getUserdata().getName();
                shareOption = 0;
                showShareDialog();
                break;
            case 1:
                // share without name
                shareName = "";
                shareOption = 1;
                showShareDialog();
                break;
            case 2:
                // open name enter dialog
                showNameShareDialog();
                shareOption = 2;
                break;
        }
    }

    @Override
    public void shareWithName(String name){

        // Continues option 2: the typed name is stored and the app chooser opens.
        shareName = name;

        // start generating and sharing with the new name
        showShareDialog();

    }

    @Override
    public void rateApp(){

        // The store app is tried first through the market scheme; if no app handles it, the store
        // web page opens instead. The thank-you dialog appears only on the first path. The flags
        // make the store open as a separate task that isn't kept in history.
        final String appPackageName = "de.jalviria.android";
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        try {

            startActivity(myAppLinkToMarket);
            showFeedbackOkDialog();
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void subscribeUser(String emailAddress) {

        // lowercase the mail address
        emailAddress = emailAddress.toLowerCase();

        // Any exception thrown while building or starting the request turns into the
        // subscription-failed toast.
        if (isOnline()) {
            try {
                newsletterSignup(emailAddress);

            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.SubscriptionFailed), Toast.LENGTH_LONG).show();

                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.NoInternet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPremiumNewsletterUpdate(User user){

        // nothing to do here
    }

    @Override
    public void onNewsletterUpdated(User user){

        // Same outcome as a successful NEWSLETTER_SIGNUP response: a known user is marked as
        // subscribed in the database; a null user means failure. A visible info page is rebuilt
        // either way.
        if (user != null){

            if (dbManager.updateNewsletterSubscription(user.getEmail())) {
                showNewsletterOkDialog();
            }

        }
        else {

            Toast.makeText(this, getResources().getString(R.string.SubscriptionFailed), Toast.LENGTH_LONG).show();

        }

        if (infoFragment != null && infoFragment.isVisible()){
            showInfoFragment();
        }

    }

    public void newsletterSignup(String userEmail) {

        // The cached user's email and language are changed in memory before the request is sent;
        // nothing here writes them to the database.
        User user = getCurrentUser();
        user.setEmail(userEmail);

        user.setLang(Locale.getDefault().getLanguage());

        JSONObject object = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            data.put("email", userEmail);
            data.put("language", user.getLang());
            data.put("premium", user.getUnlocked());
            data.put("app", "kyo_android");
            data.put("name", user.getName());

            object.put("data", data);
            object.put("token", Constants.KYO_API_TOKEN);
        }

        catch (JSONException e) {
            e.printStackTrace();
        }


        // Without a network, nothing is sent and a 503 toast is shown.
        if (isNetworkAvailable()) {
            NewsletterPostAsyncTask http = new NewsletterPostAsyncTask(object, this, false);
            http.execute(new ApiRequest(ApiRequestCode.NEWSLETTER_SIGNUP));
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.NoInternet) + " - 503", Toast.LENGTH_LONG).show();
        }

    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Unlike isNetworkAvailable, this also accepts a network that is still connecting.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
