/*
 * Tests background behaviour under Robolectric. Alarms the app has set are fired through the
 * shadow AlarmManager, the JobIntentService job that each receiver enqueues is then run with
 * EnqueuedWork, and the results are checked as posted notifications, alarms set again, the new-app
 * dialog and interstitial openings. TestApp supplies the app start, the database and the lookup of
 * alarms by request code. Every test starts with fresh JobIntentService schedulers and ends with
 * the default locale restored, because several tests change it.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Adapters.EnqueuedWork;
import de.jalviria.android.Dialogs.NewAppDialog;
import de.jalviria.android.Utils.Constants;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** J21-J25: what runs from alarms, the boot broadcast and the app start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Captured when the test instance is created, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newScheduler() {
        // JobIntentService keeps its scheduler per service class in a static map for the whole
        // process, while each test gets a new application; without clearing it, jobs would go to
        // the previous test's scheduler and EnqueuedWork.run would find nothing pending.
        EnqueuedWork.forgetSchedulers();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Returns null when nothing is posted under that id, which the promo test relies on.
     */
    private Notification posted(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * Firing only delivers the broadcast; idling the main looper lets the receiver run and enqueue
     * its job. The job itself runs only when the test calls EnqueuedWork.run.
     */
    private void fire(int requestCode) {
        ShadowAlarmManager.ScheduledAlarm alarm = TestApp.alarm(requestCode);
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slotAlarmPostsANewMessageThatTheNextStartShows() throws Exception {
        // The first start stores the user and sets the slot alarms that fire(10) looks up.
        TestApp.startMain("Anna");
        fire(10);
        // True proves the alarm's receiver left job 104 pending; run also executes it.
        assertTrue(EnqueuedWork.run(app, 104));

        // The message the job chose is read back from the stored history; a nonzero id shows it is
        // a stored message and not a blank one.
        Message daily = TestApp.db().getMessageHistory(1, null).get(0);
        assertTrue(daily.getMessageId() != 0);
        Notification notification = posted(13511);
        assertEquals("ky_o_channel_id_01", notification.getChannelId());
        assertEquals(Helper.shortenMessage(daily.getMessage()), shadowOf(notification).getContentText().toString());
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The content intent can hold several intents; the last one saved is the activity that
        // opens on a tap.
        assertEquals(Introduction.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        Main main = TestApp.startMain("Anna");
        // The next start of Main shows that same message with the user's name inserted.
        assertEquals(Helper.insertNameInMessage("Anna", daily.getMessage()),
                ((TextView) main.findViewById(R.id.messageText)).getText().toString());
    }

    @Test
    public void withoutAUserTheAlarmPostsTheReminder() throws Exception {
        TestApp.startMain("Anna");
        // With the database reset there is no user, so the job posts the open-app reminder text
        // instead of a message.
        TestApp.db().resetDb();
        fire(10);
        assertTrue(EnqueuedWork.run(app, 104));
        assertEquals(app.getString(R.string.openappnotification), shadowOf(posted(13511)).getContentText().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT,
                app.getSystemService(NotificationManager.class).getNotificationChannel("ky_o_channel_id_01").getImportance());
    }

    @Test
    public void bootSetsTheSlotAlarmsAgain() throws Exception {
        TestApp.startMain("Anna");
        TestApp.db().updateScheduleEnable(ScheduleTime.EVENING, 1);
        // Clears the alarms set by the start, so any alarm found afterwards was set by the boot
        // path.
        ShadowAlarmManager.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast only enqueues job 102; running it is what sets the alarms again.
        assertTrue(EnqueuedWork.run(app, 102));
        assertNotNull(TestApp.alarm(10));
        assertNull(TestApp.alarm(20));
        // After the EVENING schedule update, the test expects request codes 10 and 30 back and 20
        // absent.
        assertNotNull(TestApp.alarm(30));
    }

    /**
     * Returns whole minutes since the epoch for 20:30 local time, a given number of days from
     * today. For days = 5 it is today's date plus 5 at 20:30, divided by 60,000 ms. Comparing in
     * minutes ignores the seconds and milliseconds of the moment each side is computed.
     */
    private long promoDay(int days) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 30);
        day.add(Calendar.DATE, days);
        return day.getTimeInMillis() / 60000;
    }

    @Test
    public void germanUsersGetThePromoUnlessTheOtherAppIsThere() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        TestApp.startMain("Anna");
        for (int i = 0; i < 4; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = TestApp.alarm(234528 + i);
            // The four promo alarms, request codes 234528 to 234531, are expected 5, 12, 19 and 26
            // days ahead.
            assertEquals(promoDay(5 + 7 * i), alarm.triggerAtTime / 60000);
            // Only the first alarm repeats, every 30 days. The 30L keeps the product in long: 30 ×
            // 24 × 3600 × 1000 = 2,592,000,000, which is above Integer.MAX_VALUE.
            assertEquals(i == 0 ? 30L * 24 * 3600 * 1000 : 0L, alarm.interval);
        }
        fire(234528);
        // Firing the first promo alarm leaves job 10443 pending, and that job posts notification
        // 135132, which opens the store page.
        assertTrue(EnqueuedWork.run(app, 10443));
        Intent[] opens = shadowOf(posted(135132).contentIntent).getSavedIntents();
        assertEquals(Intent.ACTION_VIEW, opens[opens.length - 1].getAction());
        assertEquals(Constants.SUBLIMINAL_APP_STORE_URI, opens[opens.length - 1].getDataString());

        // Clearing the first promo notification lets the assertNull below see only what the second
        // firing posts.
        app.getSystemService(NotificationManager.class).cancelAll();
        PackageInfo other = new PackageInfo();
        other.packageName = "de.jalviria.subliminal";
        // Once the other package is installed, the second promo alarm's job posts nothing.
        shadowOf(app.getPackageManager()).installPackage(other);
        fire(234529);
        assertTrue(EnqueuedWork.run(app, 10443));
        assertNull(posted(135132));
    }

    @Test
    public void otherUsersHaveNoPromoAlarms() {
        Locale.setDefault(Locale.GERMANY);
        TestApp.startMain("Anna");
        Locale.setDefault(Locale.FRANCE);
        // The start under the French locale leaves none of the promo alarms that the German start
        // set.
        TestApp.startMain("Anna");
        for (int i = 0; i < 4; i++) assertNull(TestApp.alarm(234528 + i));
    }

    @Test
    public void germanUsersSeeTheNewAppDialogOnCountedStarts() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        TestApp.startMain("Anna");
        // The earlier start sets up the user; this start is the first counted one.
        Main main = TestApp.startMain("Anna");   // the first counted start
        // The dialog comes up after work off the main thread, so the loop sleeps and idles, up to
        // 80 × 50 ms = 4 s.
        for (int i = 0; i < 80 && !(TestApp.dialog() instanceof NewAppDialog); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TestApp.dialog().isShowing());
        String text = ((TextView) TestApp.dialog().findViewById(R.id.newAppText)).getText().toString();
        assertTrue(text.startsWith("Hallo Anna, "));
        TestApp.dialog().findViewById(R.id.bGetNewApp).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.SUBLIMINAL_APP_STORE_URI, store.getDataString());

        TestApp.startMain("Anna");              // the second one is not a dialog start
        // The wait is long enough that a dialog due on this start would be showing by now.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TestApp.dialog().isShowing());
    }

    private long adShownAt() {
        // Stays 0 while no interstitial has been shown; startShowsAnAd treats any change in it as
        // one shown.
        return app.getSharedPreferences("kyopreferences", 0).getLong("ad_window_time", 0);
    }

    private static boolean muted(Main main) {
        return main.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /** Starts the app; true if it showed an interstitial, which mutes the music until it is closed. */
    private boolean startShowsAnAd() {
        long before = adShownAt();
        TestApp.db().updateName("Anna");
        // Opens the app as the launcher does: Introduction forwards the known user, and Main is
        // built from the intent it started.
        Main main = Robolectric.buildActivity(Main.class, shadowOf(TestApp.launch()).getNextStartedActivity()).setup().get();
        boolean shown = adShownAt() != before;
        // Music is muted exactly while an interstitial is open.
        assertEquals(shown, muted(main));
        // Six seconds of main-looper time are enough for the interstitial to close and unmute the
        // music.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(muted(main));
        return shown;
    }

    @Test
    public void interstitialOnEverySecondOpeningAtMostOnceAMinute() throws InterruptedException {
        // the app counts whole clock minutes, so the openings below must not straddle a minute's end
        long intoMinute = System.currentTimeMillis() % 60_000;
        // If more than 55 s of the minute have passed, the test waits until 100 ms into the next
        // minute. For example, at 57,000 ms it sleeps 60,000 − 57,000 + 100 = 3,100 ms.
        if (intoMinute > 55_000) Thread.sleep(60_000 - intoMinute + 100);
        assertFalse(startShowsAnAd());   // first start: ads are not set up
        assertTrue(startShowsAnAd());    // second opening
        assertFalse(startShowsAnAd());   // third opening
        assertFalse(startShowsAnAd());   // fourth opening, within the minute
        // a minute later (the app reads the wall clock, so the shown time is moved back instead)
        app.getSharedPreferences("kyopreferences", 0).edit().putLong("ad_window_time", adShownAt() - 61_000).commit();
        assertFalse(startShowsAnAd());   // fifth opening
        assertTrue(startShowsAnAd());    // sixth opening
    }

    @Test
    public void premiumUsersSeeNoAds() {
        TestApp.startMain("Anna");
        // An unlocked (premium) user gets no interstitial on the first or the second opening.
        TestApp.db().updateUnlocked(1);
        assertFalse(startShowsAnAd());
        assertFalse(startShowsAnAd());
    }
}
