package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Dialogs.FeedbackOkDialog;
import de.jalviria.android.Dialogs.NewsletterOkDialog;
import de.jalviria.android.Dialogs.NewsletterSignupDialog;
import de.jalviria.android.Managers.HttpPostAsyncTask;
import de.jalviria.android.Managers.NewsletterPostAsyncTask;
import de.jalviria.android.Utils.ApiRequestCode;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.models.ApiRequest;
import de.jalviria.android.models.ApiResponse;
import de.jalviria.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** J3 legal links, J17 support ticket, J18 newsletter, J19 rating, with the backend stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private final Locale locale = Locale.getDefault();
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStandIn.start(0);
        System.setProperty("kyo.api.url", backend.apiUrl());
    }

    @After
    public void stopBackend() {
        // The property is cleared and the locale restored, so the next test starts from the
        // defaults.
        backend.stop();
        System.clearProperty("kyo.api.url");
        Locale.setDefault(locale);
    }

    /** Lets the app's background work and the main thread run until the condition holds (5 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeping lets background threads progress, and idling runs what they posted to the main
        // thread. The loop gives up after 100 × 50 ms = 5 s, and the assertion then fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the Info page; the newsletter offer that comes up once is returned. */
    private static Dialog info(Main main) throws InterruptedException {
        // The fourth menu button opens the Info page, where the newsletter offer comes up on its
        // own the first time.
        TestApp.click(main, R.id.ibMenu4);
        waitFor(() -> TestApp.dialog() instanceof NewsletterSignupDialog && TestApp.dialog().isShowing());
        return TestApp.dialog();
    }

    private static void ticket(Main main, String email, String message) {
        // Resetting here means the latest toast can only come from this send.
        ShadowToast.reset();
        ((EditText) main.findViewById(R.id.etSupportEmail)).setText(email);
        ((EditText) main.findViewById(R.id.etSupportMessage)).setText(message);
        main.findViewById(R.id.bSend).performClick();
    }

    private static String typed(Main main) {
        // The message field is kept when a send is refused or fails, and emptied after a success.
        return ((EditText) main.findViewById(R.id.etSupportMessage)).getText().toString();
    }

    private static boolean toast(String text) {
        // Written as text.equals(...) so that no toast at all (null) gives false instead of
        // throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportTicketReachesTheBackend() throws Exception {
        Main main = TestApp.startMain("Anna");
        info(main).dismiss();

        // An address without a dot in its domain gets the email error, and the text stays typed.
        ticket(main, "anna@example", "Thank you for the app!");
        assertEquals(main.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Thank you for the app!", typed(main));
        // A valid address with a seven-character message gets the too-short toast. The next
        // assertion checks that neither attempt reached the backend.
        ticket(main, "anna@example.org", "Thanks!");
        assertEquals(main.getString(R.string.messageTooShort), ShadowToast.getTextOfLatestToast());
        assertEquals("Thanks!", typed(main));
        assertTrue(backend.tickets().isEmpty());

        ticket(main, " Anna@Example.org", "Thank you for the app!");
        waitFor(() -> toast(main.getString(R.string.feedback_success)));
        assertEquals("", typed(main));
        List<JsonObject> tickets = backend.tickets();
        assertEquals(1, tickets.size());
        JsonObject stored = tickets.get(0);
        assertEquals("anna@example.org", stored.get("email").getAsString());
        assertEquals("Anna", stored.get("name").getAsString());
        assertEquals(Helper.getDeviceId(main), stored.get("user_device_id").getAsString());
        String message = stored.get("message").getAsString();
        // The app appends the premium status and app version to the user's text, separated by <br>
        // tags.
        assertTrue(message.startsWith("Thank you for the app!<br><br>premium user:  not premium <br>app-version: KY\u014c App 1.7.1 (17103)"));

        // With the backend stopped, the send is expected to produce the no-internet toast with
        // 502, and the text stays for another try.
        backend.stop();
        ticket(main, "anna@example.org", "Thank you for the app!");
        waitFor(() -> toast(main.getString(R.string.NoInternet) + " - 502"));
        assertEquals("Thank you for the app!", typed(main));
    }

    @Test
    public void newsletterSignupIsStoredAndTheBoxHidden() throws Exception {
        Main main = TestApp.startMain("Anna");
        Dialog offer = info(main);
        ((EditText) offer.findViewById(R.id.etNewsletterEmail)).setText("anna@");
        offer.findViewById(R.id.bNewsletterSignup).performClick();
        assertEquals(main.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
        // An invalid address keeps the offer dialog open.
        assertTrue(offer.isShowing());

        ((EditText) offer.findViewById(R.id.etNewsletterEmail)).setText(" Anna@Example.org ");
        offer.findViewById(R.id.bNewsletterSignup).performClick();
        waitFor(() -> TestApp.dialog() instanceof NewsletterOkDialog);
        JsonObject subscriber = backend.subscribers().get(0);
        assertEquals("anna@example.org", subscriber.get("email").getAsString());
        assertEquals("Anna", subscriber.get("name").getAsString());
        // The language is "en" and premium is 0, since the test neither changes the locale nor
        // pays.
        assertEquals("en", subscriber.get("language").getAsString());
        assertEquals(0, subscriber.get("premium").getAsInt());
        // The signup is also stored locally, and the Info page's newsletter box is hidden
        // afterwards.
        assertEquals(1, TestApp.db().getUserdata().getSubscribed());
        assertEquals("anna@example.org", TestApp.db().getUserdata().getEmail());
        assertFalse(main.findViewById(R.id.newsletterBoxInfo).isShown());

        // offered by its button again, but not automatically a second time
        TestApp.click(main, R.id.ibMenu3);
        TestApp.click(main, R.id.ibMenu4);
        assertFalse(main.findViewById(R.id.newsletterBoxInfo).isShown());
        assertTrue(TestApp.dialog() instanceof NewsletterOkDialog);
    }

    @Test
    public void newsletterIsOfferedOnceThenByItsButton() throws Exception {
        Main main = TestApp.startMain("Anna");
        info(main).dismiss();
        TestApp.click(main, R.id.ibMenu3);
        TestApp.click(main, R.id.ibMenu4);
        // Gives any automatic offer 700 ms and an idle to appear before the test checks that none
        // is showing.
        Thread.sleep(700);
        TestApp.idle();
        assertFalse(TestApp.dialog().isShowing());
        // After the one automatic offer, the newsletter button still opens the signup dialog.
        TestApp.click(main, R.id.bShowNewsletterPopup);
        assertTrue(TestApp.dialog() instanceof NewsletterSignupDialog && TestApp.dialog().isShowing());
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        Main main = TestApp.startMain("Anna");
        info(main).dismiss();
        TestApp.click(main, R.id.bShowFeedback);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=de.jalviria.android", store.getDataString());
        assertTrue(TestApp.dialog() instanceof FeedbackOkDialog);
    }

    private static String opened(Activity activity, int link) {
        // Clicks the link and returns the data URI of the VIEW intent it started, asserting the
        // action first.
        activity.findViewById(link).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void legalLinksOpenTheLocalesPages() throws Exception {
        Main main = TestApp.startMain("Anna");
        info(main).dismiss();
        assertEquals(Constants.LINK.IMPRESSUM_EN, opened(main, R.id.info_link_impressum));
        assertEquals(Constants.LINK.DATENSCHUTZ_EN, opened(main, R.id.info_link_datenschutz));

        // Resetting removes the user, so the launch stays on Introduction with its own legal
        // links.
        TestApp.db().resetDb();
        Locale.setDefault(Locale.FRANCE);
        Introduction intro = TestApp.launch();
        assertEquals(Constants.LINK.IMPRESSUM_FR, opened(intro, R.id.startup_link_impressum));
        // Changing the locale between the two clicks, on the same Introduction, shows the link is
        // chosen when clicked.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(Constants.LINK.DATENSCHUTZ_DE, opened(intro, R.id.startup_link_datenschutz));
    }

    @Test
    public void apiErrorsGiveTheirToasts() {
        Main main = TestApp.startMain("Anna");
        String failed = main.getString(R.string.feedback_failed);
        String noInternet = main.getString(R.string.NoInternet);
        // Each row holds a request code, an HTTP status, and the toast expected from apiError,
        // with null for no toast. The expected texts are: 502 and 504 give the no-internet text;
        // 400 gives the email error with " - Code: 400"; 500 and 404 give the failed text with
        // their status; 505 on a newsletter signup gives the failed text with 500. Errors for
        // UPDATE_USER and GET_PURCHASES show no toast.
        Object[][] cases = {
                {ApiRequestCode.NEW_TICKET, 500, failed + " - 500"},
                {ApiRequestCode.NEW_TICKET, 502, noInternet + " - 502"},
                {ApiRequestCode.NEWSLETTER_SIGNUP, 504, noInternet + " - 504"},
                {ApiRequestCode.NEW_TICKET, 400, main.getString(R.string.email_error) + " - Code: 400"},
                {ApiRequestCode.NEW_TICKET, 404, failed + " - 404"},
                {ApiRequestCode.NEWSLETTER_SIGNUP, 505, failed + " - 500"},
                {ApiRequestCode.UPDATE_USER, 404, null},
                {ApiRequestCode.GET_PURCHASES, 500, null},
        };
        for (Object[] c : cases) {
            ShadowToast.reset();
            main.apiError(new ApiResponse(new ApiRequest((ApiRequestCode) c[0]), "", (Integer) c[1]));
            // The message names the row, so a failing row shows its request code and status.
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tasksPassSuccessAndErrorCodesOn() throws Exception {
        Main main = TestApp.startMain("Anna");
        // A ticket body without a token; the test expects the task to pass the backend's 500 on as
        // the failed toast.
        JSONObject noToken = new JSONObject().put("data", new JSONObject().put("email", "anna@example.org").put("message", "hello there!"));
        new HttpPostAsyncTask(noToken, main, true).execute(new ApiRequest(ApiRequestCode.NEW_TICKET));
        waitFor(() -> toast(main.getString(R.string.feedback_failed) + " - 500"));

        // With a token, the signup succeeds and the task opens the confirmation dialog.
        JSONObject signup = new JSONObject().put("data", new JSONObject().put("email", "anna@example.org")).put("token", "t");
        new NewsletterPostAsyncTask(signup, main, true).execute(new ApiRequest(ApiRequestCode.NEWSLETTER_SIGNUP));
        waitFor(() -> TestApp.dialog() instanceof NewsletterOkDialog);
        TestApp.dialog().dismiss();
        ShadowToast.reset();
        // Repeating the same signup keeps one subscriber, shows a dialog but no toast, and leaves
        // the loader hidden.
        new NewsletterPostAsyncTask(signup, main, true).execute(new ApiRequest(ApiRequestCode.NEWSLETTER_SIGNUP));
        waitFor(() -> TestApp.dialog().isShowing());
        assertEquals(1, backend.subscribers().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.loaderFrame).isShown());
    }
}
