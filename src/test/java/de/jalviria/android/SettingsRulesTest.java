/*
 * Exercises the rules under the settings screens one call at a time. It covers ScheduleManager's
 * alarm for a schedule row, DatabaseManager's schedule rows, Helper's locale-dependent time labels
 * and licence check, and how the stored theme value maps to KyoTheme and to the theme switches.
 * Alarms are read back through TestApp.alarm with the number used for each time of day: 10 for
 * morning and 30 for evening. The locale is saved and restored because timeLabelsFollowTheLocale
 * changes the default.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.Activities.Main;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Managers.ScheduleManager;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.KyoTheme;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Schedule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/** The rules the settings jobs rest on: alarm times, schedule rows, time labels, licence, theme values. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void alarmIsSetForTheNextTimeOfDayOrCancelled() {
        ScheduleManager schedules = new ScheduleManager(RuntimeEnvironment.getApplication());
        Calendar now = Calendar.getInstance();
        // Gives minutes since midnight and minutes since the epoch, so expected triggers are
        // compared in whole minutes.
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        long nowMinutes = now.getTimeInMillis() / 60000;

        // A time 5 minutes ahead fires today at now + 5. Adding 1435 modulo 1440 gives 5 minutes
        // ago, which can only fire tomorrow at now + 1435. At 23:58 (1438) the first time wraps to
        // 3 and is still 5 minutes on.
        schedules.setScheduleAlarmFromDb(ScheduleTime.MORNING, new Schedule(ScheduleTime.MORNING, (minuteOfDay + 5) % 1440, 1));
        assertEquals(nowMinutes + 5, TestApp.alarm(10).triggerAtTime / 60000);
        schedules.setScheduleAlarmFromDb(ScheduleTime.EVENING, new Schedule(ScheduleTime.EVENING, (minuteOfDay + 1435) % 1440, 1));
        assertEquals(nowMinutes + 1435, TestApp.alarm(30).triggerAtTime / 60000);

        // A disabled row cancels the morning alarm, while a null row leaves the evening alarm in
        // place.
        schedules.setScheduleAlarmFromDb(ScheduleTime.MORNING, new Schedule(ScheduleTime.MORNING, 540, 0));
        assertNull(TestApp.alarm(10));
        schedules.setScheduleAlarmFromDb(ScheduleTime.EVENING, null);
        assertTrue(TestApp.alarm(30) != null);
    }

    @Test
    public void scheduleRowsAreCreatedWithDefaultsAndUpdatedInPlace() {
        DatabaseManager db = TestApp.db();
        // No row exists before the first update. Enabling creates one with the default time 840
        // (14:00), and a later time update keeps it enabled. A row created by a time update starts
        // disabled and keeps its time when enabled.
        assertNull(db.getScheduleValue(ScheduleTime.AFTERNOON));
        db.updateScheduleEnable(ScheduleTime.AFTERNOON, 1);
        assertEquals(840, db.getScheduleValue(ScheduleTime.AFTERNOON).getTime());
        db.updateScheduleTime(ScheduleTime.AFTERNOON, 900);
        assertEquals(1, db.getScheduleValue(ScheduleTime.AFTERNOON).getEnabled());
        assertEquals(900, db.getScheduleValue(ScheduleTime.AFTERNOON).getTime());

        db.updateScheduleTime(ScheduleTime.EVENING, 1230);
        assertEquals(0, db.getScheduleValue(ScheduleTime.EVENING).getEnabled());
        db.updateScheduleEnable(ScheduleTime.EVENING, 1);
        assertEquals(1230, db.getScheduleValue(ScheduleTime.EVENING).getTime());
    }

    @Test
    public void timeLabelsFollowTheLocale() {
        Locale.setDefault(Locale.ENGLISH);
        // English uses a 12-hour clock where minute 0 reads 12:00 am. German uses 24 hours, and
        // French writes h between hour and minutes.
        assertEquals("12:00 am", Helper.getTimeString(0));
        assertEquals("9:05 am", Helper.getTimeString(545));
        assertEquals("12:30 pm", Helper.getTimeString(750));
        assertEquals("8:00 pm", Helper.getTimeString(1200));
        Locale.setDefault(Locale.GERMANY);
        assertEquals("20:00", Helper.getTimeString(1200));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("9h05", Helper.getTimeString(545));
    }

    @Test
    public void licenceCheckRefusesCodesNotMadeForTheName() {
        assertFalse(Helper.checkLicense("", "Anna"));
        assertFalse(Helper.checkLicense("000000", "Anna"));
        assertFalse(Helper.checkLicense("0", ""));
    }

    @Test
    public void themeValuesMapBetweenSwitchesAndTheStoredTheme() {
        Context context = RuntimeEnvironment.getApplication();
        // Stored 0 and 1 both mean LIGHT and 2 means DARK. Both the settings switch and the theme
        // dialog switch are checked for light.
        int[] stored = {0, 1, 2};
        boolean[] checked = {true, true, false};
        KyoTheme[] themes = {KyoTheme.LIGHT, KyoTheme.LIGHT, KyoTheme.DARK};
        for (int i = 0; i < stored.length; i++) {
            context.getSharedPreferences("kyopreferences", 0).edit().putInt("APP_THEME", stored[i]).commit();
            assertEquals(themes[i], Helper.getThemeSelected(context));
            Main main = TestApp.startMain("Anna");
            TestApp.click(main, R.id.ibMenu1);
            assertEquals(checked[i], ((SwitchButton) main.findViewById(R.id.tbSelectTheme)).isChecked());
            main.showThemeDialog();
            TestApp.idle();
            assertEquals(checked[i], ((SwitchButton) TestApp.dialog().findViewById(R.id.tbSelectTheme2)).isChecked());
        }
    }
}
