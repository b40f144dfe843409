/*
 * Runs each settings journey from Main's footer item 1 through the real dialogs and switches. It
 * then checks the database, the scheduled alarms, the shared preferences, started intents and
 * toasts. The name, schedule and gender tests change data and read it back on the message screen
 * or in alarms. The theme tests follow the restart Main begins, through Introduction into a new
 * Main. The purchase tests go through Billing, whose paid state pay() sets and unpay() clears
 * after every test, along with the locale.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Adapters.AlarmReceiver;
import de.jalviria.android.Dialogs.ChangeNameDialog;
import de.jalviria.android.Dialogs.ChangeThemeDialog;
import de.jalviria.android.Dialogs.EnterLicenseDialog;
import de.jalviria.android.Dialogs.GetProDialog;
import de.jalviria.android.Dialogs.GetProOkDialog;
import de.jalviria.android.Dialogs.ThemeDialog;
import de.jalviria.android.Iab.Billing;
import de.jalviria.android.Utils.ScheduleTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

/** J10-J16, each from Main's footer item 1 (Settings). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        Billing.unpay();
    }

    /**
     * Opens Settings and returns the same Main so calls can be chained.
     */
    private static Main settings(Main main) {
        TestApp.click(main, R.id.ibMenu1);
        return main;
    }

    private static String shown(Main main) {
        return ((TextView) main.findViewById(R.id.messageText)).getText().toString();
    }

    @Test
    public void nameDialogChangesTheNameUsedInMessages() {
        Main main = settings(TestApp.startMain("Anna"));
        TestApp.click(main, R.id.bChangeName);
        Dialog dialog = TestApp.dialog();
        assertTrue(dialog instanceof ChangeNameDialog);
        EditText name = dialog.findViewById(R.id.tvEnterName);
        assertEquals("Anna", name.getText().toString());

        // A one-letter name fails the name check, so a toast shows and the dialog stays open.
        name.setText("B");
        dialog.findViewById(R.id.bChangeNameOk).performClick();
        assertEquals(main.getString(R.string.nameNotValid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("Bea");
        dialog.findViewById(R.id.bChangeNameOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Bea", TestApp.db().getUserdata().getName());
        // Menu item 3 brings back the message screen, whose text now carries the three-letter
        // name.
        TestApp.click(main, R.id.ibMenu3);
        assertTrue(shown(main).contains(", Bea!"));
    }

    /**
     * Returns the epoch minute of the next hour:minute: today if that moment is still ahead, else
     * tomorrow. At 10:00, at(9, 0) gives tomorrow 9:00, and a moment equal to now also moves to
     * tomorrow. The seconds are kept from now and cut off by the division.
     */
    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        if (!Calendar.getInstance().before(c)) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis() / 60000;
    }

    @Test
    public void scheduleSwitchesAndTimesSetTheDailyAlarms() {
        Main main = settings(TestApp.startMain("Anna"));
        ShadowAlarmManager.ScheduledAlarm morning = TestApp.alarm(10);
        // A new install has only the morning schedule, so its alarm is at 9:00 and targets
        // AlarmReceiver, and no afternoon alarm exists.
        assertEquals(at(9, 0), morning.triggerAtTime / 60000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(morning.operation).getSavedIntent().getComponent().getClassName());
        assertNull(TestApp.alarm(20));

        ((SwitchButton) main.findViewById(R.id.tbAfternoon)).performClick();
        // The afternoon switch stores enabled and sets the 14:00 default as an alarm repeating
        // every 86,400,000 ms, one day. It also shows the row at full alpha.
        assertEquals(1, TestApp.db().getScheduleValue(ScheduleTime.AFTERNOON).getEnabled());
        assertEquals(at(14, 0), TestApp.alarm(20).triggerAtTime / 60000);
        assertEquals(24 * 3600 * 1000L, TestApp.alarm(20).interval);
        assertEquals(1f, main.findViewById(R.id.rlScheduleAfternoon).getAlpha(), 0f);

        ((SwitchButton) main.findViewById(R.id.tbMorning)).performClick();
        // Turning morning off cancels its alarm and dims its row to 0.35.
        assertEquals(0, TestApp.db().getScheduleValue(ScheduleTime.MORNING).getEnabled());
        assertNull(TestApp.alarm(10));
        assertEquals(0.35f, main.findViewById(R.id.rlScheduleMorning).getAlpha(), 0f);

        TestApp.click(main, R.id.tvScheduleTime2);
        TimePickerDialog picker = (TimePickerDialog) TestApp.dialog();
        // 15:30 is stored as 930 minutes and labelled 3:30 pm, and the afternoon alarm moves with
        // it.
        picker.updateTime(15, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(15 * 60 + 30, TestApp.db().getScheduleValue(ScheduleTime.AFTERNOON).getTime());
        assertEquals("3:30 pm", ((TextView) main.findViewById(R.id.tvScheduleTime2)).getText().toString());
        assertEquals(at(15, 30), TestApp.alarm(20).triggerAtTime / 60000);
    }

    @Test
    public void genderSwitchGivesTheFemaleText() {
        Locale.setDefault(Locale.FRANCE);
        TestApp.startMain("Anna");
        // Message 12 enters the history before the second start, so that start shows it.
        TestApp.db().addMessageToHistory(TestApp.db().getMessage(12));
        Main main = TestApp.startMain("Anna");
        assertEquals("Tu es un gagnant, Anna.", shown(main));
        settings(main);
        ((SwitchButton) main.findViewById(R.id.tbSelectGender)).performClick();
        // The gender switch stores 1, and the message screen then shows the female French wording.
        assertEquals(1, TestApp.db().getUserdata().getGender());
        TestApp.click(main, R.id.ibMenu3);
        assertEquals("Tu es une gagnante, Anna.", shown(main));
    }

    /** Follows the restart through Introduction to the new Main. */
    private static Main restarted(Main main) {
        // Main starts Introduction, which starts the new Main. Both are built by hand from the
        // captured intents, and idle runs their posted work.
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Introduction.class.getName(), restart.getComponent().getClassName());
        Introduction intro = Robolectric.buildActivity(Introduction.class, restart).setup().get();
        Main next = Robolectric.buildActivity(Main.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        TestApp.idle();
        return next;
    }

    private static int theme() {
        // Reads the stored theme value, 0 when none was written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("kyopreferences", 0).getInt("APP_THEME", 0);
    }

    @Test
    public void themeSwitchAsksThenRestartsInTheNewTheme() {
        Main main = settings(TestApp.startMain("Anna"));
        SwitchButton themeSwitch = main.findViewById(R.id.tbSelectTheme);
        assertTrue(themeSwitch.isChecked());

        // With theme 0 the switch is checked. Flipping it opens ChangeThemeDialog, and cancel puts
        // the switch back and stores nothing.
        themeSwitch.performClick();
        assertTrue(TestApp.dialog() instanceof ChangeThemeDialog);
        TestApp.dialog().findViewById(R.id.cancelButton).performClick();
        TestApp.idle();
        assertTrue(themeSwitch.isChecked());
        assertEquals(0, theme());

        themeSwitch.performClick();
        // Confirming stores 2 and restarts, so the new Main draws category 0's dark background.
        TestApp.dialog().findViewById(R.id.changeThemeButton).performClick();
        assertEquals(2, theme());
        Main dark = restarted(main);
        assertEquals(TestApp.colourOf(R.drawable.cat0_bg_dark), TestApp.colour(dark, R.id.main_bg));
    }

    @Test
    public void returningUserWithoutThemeChoiceGetsTheThemeDialogOnce() {
        TestApp.startMain("Anna");
        // Removing this flag makes the next start show ThemeDialog to a user who already has a
        // name.
        RuntimeEnvironment.getApplication().getSharedPreferences("kyopreferences", 0).edit().remove("NEW_THEME_POPUP_SHOWN").commit();
        Main main = TestApp.startMain("Anna");
        Dialog dialog = TestApp.dialog();
        assertTrue(dialog instanceof ThemeDialog);
        ((SwitchButton) dialog.findViewById(R.id.tbSelectTheme2)).performClick();
        dialog.findViewById(R.id.changeThemeButton2).performClick();
        assertEquals(2, theme());
        Main dark = restarted(main);
        // After the restart ThemeDialog does not come up again.
        assertFalse(TestApp.dialog() instanceof ThemeDialog && TestApp.dialog().isShowing());
        assertEquals(TestApp.colourOf(R.drawable.cat0_bg_dark), TestApp.colour(dark, R.id.main_bg));
    }

    @Test
    public void soundOpensTheNotificationSettingsThenTheChannelsPage() {
        Main main = settings(TestApp.startMain("Anna"));
        // Without the app's notification channel, the button opens the app's notification
        // settings. Once a channel with that id exists, it opens that channel's page instead.
        TestApp.click(main, R.id.bOpenSound);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(main.getPackageName(), opened.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));

        main.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("ky_o_channel_id_01", "Daily message", NotificationManager.IMPORTANCE_DEFAULT));
        TestApp.click(main, R.id.bOpenSound);
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals("ky_o_channel_id_01", opened.getStringExtra(android.provider.Settings.EXTRA_CHANNEL_ID));
    }

    private static void buyFromSettings(Main main) {
        // Opens GetProDialog, taps its buy button and idles so the billing answer is handled.
        TestApp.click(main, R.id.bGetPro);
        Dialog getPro = TestApp.dialog();
        assertTrue(getPro instanceof GetProDialog);
        getPro.findViewById(R.id.bGetPro).performClick();
        TestApp.idle();
    }

    @Test
    public void getProFailsWhileTheStoreAnswersUnpaid() {
        Main main = settings(TestApp.startMain("Anna"));
        buyFromSettings(main);
        // While Billing answers unpaid the purchase fails: the failure toast shows, nothing is
        // unlocked and the premium block stays.
        assertEquals("Freischalten von KY\u014c Premium fehlgeschlagen!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestApp.db().getUserdata().getUnlocked());
        assertTrue(main.findViewById(R.id.settings_pro_block).isShown());
    }

    @Test
    public void paidPurchaseUnlocksPremium() {
        Billing.pay();
        Main main = settings(TestApp.startMain("Anna"));
        // the owned purchase is found at start already: the store says paid
        assertTrue(TestApp.dialog() instanceof GetProOkDialog);
        TestApp.dialog().dismiss();
        // Setting unlocked back to 0 makes the user free again, so the buy flow below runs.
        TestApp.db().updateUnlocked(0);
        settings(main);
        buyFromSettings(main);

        // A paid purchase stores unlocked 1, shows GetProOkDialog, hides both the premium and
        // licence blocks, and unlocks all 12 categories.
        assertEquals(1, TestApp.db().getUserdata().getUnlocked());
        assertTrue(TestApp.dialog() instanceof GetProOkDialog);
        assertFalse(main.findViewById(R.id.settings_pro_block).isShown());
        assertFalse(main.findViewById(R.id.settings_unlock_block).isShown());
        assertEquals(12, TestApp.db().getAllCategories(false).stream().filter(c -> c.isUnlocked()).count());

        // premium users are not sent through billing again
        TestApp.dialog().dismiss();
        TestApp.startMain("Anna");
        // The latest dialog is still the dismissed one, so the start raised no new dialog.
        assertFalse(TestApp.dialog().isShowing());
    }

    @Test
    public void licenceCodeIsChecked() {
        Main main = settings(TestApp.startMain("Anna"));
        TestApp.click(main, R.id.bProUnlock);
        Dialog dialog = TestApp.dialog();
        assertTrue(dialog instanceof EnterLicenseDialog);
        for (String code : new String[] {"", "ABC123"}) {
            // Resetting toasts lets each check see only this attempt's toast.
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.etEnterLicense)).setText(code);
            dialog.findViewById(R.id.bEnterLicenseOk).performClick();
            assertEquals(main.getString(R.string.licence_key), ShadowToast.getTextOfLatestToast());
        }
        // Both codes were refused, so the dialog stays open and nothing is unlocked.
        assertTrue(dialog.isShowing());
        assertEquals(0, TestApp.db().getUserdata().getUnlocked());
    }
}
