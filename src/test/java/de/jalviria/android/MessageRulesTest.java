/*
 * Checks DatabaseManager and Helper directly, without opening Main. It covers which message the
 * daily pick chooses, which wording a message gives for the current locale and gender, how names
 * and nobreak markup are put into a text, and which names are accepted. importMessages stores the
 * name and launches the app once under French and once under English, so the texts these tests
 * read in both languages are present. The tests change the JVM-wide default locale, which
 * restoreLocale puts back.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.models.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The rules the message jobs rest on: picking the daily message, the text per locale and gender, names. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    private final Locale locale = Locale.getDefault();
    private DatabaseManager db;

    @Before
    public void importMessages() {
        db = TestApp.db();
        db.updateName("Anna");
        Locale.setDefault(Locale.FRANCE);
        TestApp.launch();
        Locale.setDefault(Locale.ENGLISH);
        TestApp.launch();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private void onlyCategory(int category) {
        db.updateCategory(category, 1);
        // Enables one category and disables every other row. Categories 8 and 9 are stored under
        // each other's id, so onlyCategory(8) keeps row 9 enabled.
        db.getWritableDatabase().execSQL("UPDATE categories SET enabled = 0 WHERE id <> ?", new Object[] {category == 8 ? 9 : category == 9 ? 8 : category});
    }

    private Set<Integer> pick(int times) {
        // Collects the distinct ids of the given number of daily picks; each pick also adds a
        // history entry.
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < times; i++) ids.add(db.selectNewCurrentMessage().getMessageId());
        return ids;
    }

    @Test
    public void dailyPickTakesEnabledCategoriesLeastRepeatedAndFreeOnesUnlessPremium() {
        // Without a Main start no category is enabled, so the pick returns null.
        assertNull(db.selectNewCurrentMessage()); // nothing enabled yet

        onlyCategory(1);   // messages 5, 6 and premium 7
        // The first two picks take 5 and 6 and further picks stay within them. Two picks plus six
        // picks give 8 history entries.
        assertEquals(Set.of(5, 6), pick(2));
        assertTrue(Set.of(5, 6).containsAll(pick(6)));
        assertEquals(8, db.getMessageHistory(0, null).size());

        db.updateUnlocked(1);
        assertEquals(Set.of(7), pick(1)); // the least repeated one

        // a message shown more often comes back once it was last shown 60 days ago or more
        db.getWritableDatabase().execSQL("UPDATE message SET repeats = 50, last_exec = ? WHERE id = 5",
                new Object[] {Helper.getCurrentDay() - 60});
        // Both now carry far more repeats than 7, yet 5, last shown exactly 60 days ago, returns
        // within 20 picks, while 6, at 59 days, does not.
        db.getWritableDatabase().execSQL("UPDATE message SET repeats = 50, last_exec = ? WHERE id = 6",
                new Object[] {Helper.getCurrentDay() - 59});
        Set<Integer> picked = pick(20);
        assertTrue(picked.contains(5));
        assertFalse(picked.contains(6));
    }

    @Test
    public void categoriesEightAndNineAreStoredSwapped() {
        onlyCategory(8);
        assertEquals(9, db.selectNewCurrentMessage().getCategory());
        onlyCategory(9);
        assertEquals(8, db.selectNewCurrentMessage().getCategory());
    }

    private String[] texts(int id) {
        // Reads the same message by id, through the history query and as the first favourite, so
        // all three paths must give the same wording.
        Message fav = db.getFavorites().get(0);
        return new String[] {db.getMessage(id).getMessage(), db.getMessageHistory(1, null).get(0).getMessage(), fav.getMessage()};
    }

    @Test
    public void textFollowsLocaleAndGender() {
        // texts(12) needs message 12 in the history and as a favourite.
        db.addMessageToHistory(db.getMessage(12));
        db.updateMessageFavorite(12, 1);
        Object[][] cases = {
                {Locale.GERMANY, 0, "Du bist ein Gewinner$."},
                {Locale.GERMANY, 1, "Du bist eine Gewinnerin$."},
                {Locale.ENGLISH, 0, "You are a winner$."},
                {Locale.ENGLISH, 1, "You are a winner$."},
                {Locale.FRANCE, 0, "Tu es un gagnant$."},
                {Locale.FRANCE, 1, "Tu es une gagnante$."},
        };
        for (Object[] c : cases) {
            Locale.setDefault((Locale) c[0]);
            db.updateGender((Integer) c[1]);
            for (String text : texts(12)) assertEquals(c[0] + " " + c[1], c[2], text);
        }
        // without a female French text the French one is used
        db.updateMessageFavorite(12, 0);
        // Clearing 12's flag makes 13 the first favourite. The loop ended on French with gender 1.
        db.updateMessageFavorite(13, 1);
        db.addMessageToHistory(db.getMessage(13));
        for (String text : texts(13)) assertEquals("Célèbre tes petits succès aujourd'hui$.", text);

        // an English female wording that the import brings is shown to women
        Message en = new Message(13, "Celebrate your small wins today$.", 0, 0, 0);
        // Gender is still 1 when English is set, so the imported female wording shows, and gender
        // 0 brings back the plain one.
        en.setFemaleMessage("Celebrate your small wins today, queen$.");
        db.updateMessagesEN(List.of(en));
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("Celebrate your small wins today, queen$.", db.getMessage(13).getMessage());
        db.updateGender(0);
        assertEquals("Celebrate your small wins today$.", db.getMessage(13).getMessage());
    }

    @Test
    public void namesAreInsertedAndNobreakKeepsWordsTogether() {
        // A leading # becomes the name and a comma, and $ becomes a comma and the name. With an
        // empty name both markers vanish.
        assertEquals("Anna, you are brave, Anna.", Helper.insertNameInMessage("Anna", "#you are brave$."));
        assertEquals("you are brave.", Helper.insertNameInMessage("", "#you are brave$."));
        // Spaces inside a nobreak pair become no-break spaces and the tags drop out, as the
        // expected strings show.
        assertEquals("Every seed. Sow\u00A0good\u00A0ones. ",
                Helper.insertNameInMessage(null, "Every seed.<nobreak> Sow good ones. </nobreak>"));
        String nobreakTwice = Helper.insertNameInMessage("Anna", "<nobreak>a b</nobreak> c <nobreak>d e</nobreak>");
        assertEquals(" a\u00A0b c d\u00A0e ", nobreakTwice);
    }

    @Test
    public void namesAreTwoToFifteenLetters() {
        // Names of 2 to 15 letters pass, accented letters and ß included. The 16-letter name
        // fails, as do digits, spaces, null and empty.
        assertFalse(Helper.checkName("A"));
        assertTrue(Helper.checkName("Al"));
        assertTrue(Helper.checkName("Emilieàöüßabcde"));
        assertFalse(Helper.checkName("Abcdefghijklmnop"));
        assertFalse(Helper.checkName("Anna1"));
        assertFalse(Helper.checkName("Anna Lena"));
        assertFalse(Helper.checkName(null));
        assertFalse(Helper.checkName(""));
    }
}
