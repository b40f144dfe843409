/*
 * Tests the first start through Introduction, opened the way the launcher opens it by
 * TestApp.launch. The tests cover the message datasets imported for the locale, the hand-off to
 * Main for a user who already has a name, and the name step, which stores a valid name with its
 * gender and refuses others. The default locale is restored after each test because some tests
 * change it.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Utils.Languages;
import de.jalviria.android.models.Message;
import de.jalviria.android.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** J1 start and first run, J2 name step, through Introduction as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void freshStartImportsTheSetsOnceAndAsksForTheName() {
        Introduction intro = TestApp.launch();
        DatabaseManager db = TestApp.db();
        // The fresh import holds 38 messages, with the DE and EN sets at version 1 and FR not
        // imported.
        assertEquals(38, db.getAllMessages().size());
        assertEquals(1, db.getDatasetVersion(Languages.DE));
        assertEquals(1, db.getDatasetVersion(Languages.EN));
        assertEquals(0, db.getDatasetVersion(Languages.FR));
        // The name field showing and no started activity mean a new user stays on the name step.
        assertTrue(intro.findViewById(R.id.tvEnterName).isShown());
        assertNull(shadowOf(intro).getNextStartedActivity());

        // the same dataset version is not imported again, a higher one is
        Message changed = new Message(5, "changed", 1, 1, 0);
        db.updateMessage(changed);
        TestApp.launch();
        // 38 − 1 − 5 = 32 is the index where the test expects the message with id 5, so the list
        // is expected in descending id order. The text is still "changed" because the launch found
        // version 1 already imported.
        assertEquals("changed", db.getAllMessages().get(38 - 1 - 5).getMessage());
        // Lowering the stored DE version to 0 makes the next launch import the set again and
        // overwrite the change.
        db.setDatasetVersion(Languages.DE, 0);
        TestApp.launch();
        assertNotEquals("changed", db.getAllMessages().get(38 - 1 - 5).getMessage());
    }

    @Test
    public void frenchStartImportsTheFrenchSet() {
        // Under the French locale the FR set is imported at version 1 and EN is not.
        Locale.setDefault(Locale.FRANCE);
        TestApp.launch();
        assertEquals(1, TestApp.db().getDatasetVersion(Languages.FR));
        assertEquals(0, TestApp.db().getDatasetVersion(Languages.EN));
    }

    @Test
    public void knownUserGoesStraightToMain() {
        TestApp.db().updateName("Anna");
        Introduction intro = TestApp.launch();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // A stored name sends the launch on to Main, and Introduction finishes so Back does not
        // return to it.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void validNameWithGenderIsStoredAndMainShowsTheStartMessage() throws Exception {
        Introduction intro = TestApp.launch();
        ((SwitchButton) intro.findViewById(R.id.tbSelectGender1)).setChecked(true);
        ((EditText) intro.findViewById(R.id.tvEnterName)).setText(" Anna ");
        intro.findViewById(R.id.bEnterNameOk).performClick();

        User user = TestApp.db().getUserdata();
        assertEquals("Anna", user.getName());
        assertEquals(1, user.getGender());

        // Main opens once the fade-out thread has waited 1.7 s
        Intent next = null;
        // The fade-out waits on a real thread, so the test sleeps instead of idling: up to 50 ×
        // 100 ms = 5 s.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(intro).getNextStartedActivity();
        }
        assertNotNull(next);
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        TestApp.idle();
        String shown = ((TextView) main.findViewById(R.id.messageText)).getText().toString();
        // The start message's "$" becomes ", Anna" on Main.
        assertEquals(TestApp.db().getMessage(0).getMessage().replace("$", ", Anna"), shown);
    }

    @Test
    public void invalidOrEmptyNameIsRefused() {
        Introduction intro = TestApp.launch();
        // A name containing a digit and an empty name both get the not-valid toast, store no user
        // and stay on the name step.
        for (String name : new String[] {"A1", ""}) {
            ShadowToast.reset();
            ((EditText) intro.findViewById(R.id.tvEnterName)).setText(name);
            intro.findViewById(R.id.bEnterNameOk).performClick();
            assertEquals(intro.getString(R.string.nameNotValid), ShadowToast.getTextOfLatestToast());
        }
        assertNull(TestApp.db().getUserdata());
        assertTrue(intro.findViewById(R.id.tvEnterName).isShown());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
