/*
 * Drives Main's footer menu under Robolectric to check two lists against the database: the message
 * history with its favourites view, and the category selection. Each test starts Main through
 * TestApp and opens a list with a footer button. It then builds row views straight from the list's
 * adapter through row(), clicks inside them, and reads TestApp.db() to see what was stored. A
 * header holds adapter position 0, so every count subtracts one and row() shifts by one. The
 * default locale is JVM-wide, so it is saved when the test instance is built and put back after
 * each test.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.jalviria.android.Activities.Main;
import de.jalviria.android.Dialogs.GetProDialog;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.models.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J7 history and favourites, J8 categories, through Main's footer menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {

    /**
     * Read before any test body runs, so restoreLocale can undo the French default that
     * lockedRowOpensGetProAndFrenchUsersDoNotSee8And10 sets.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The row view of list item n (the list header is row 0). */
    private static View row(ListView list, int n) {
        // Asks the adapter for position n + 1 with no view to reuse; the tests then inspect or
        // click inside that row.
        return list.getAdapter().getView(n + 1, null, list);
    }

    @Test
    public void historyListsMessagesAndFavourites() {
        // The first start writes the start message to the history and one daily pick adds a second
        // entry. Starting Main again loads both, hence the count of 2 below.
        TestApp.startMain("Anna");
        TestApp.db().selectNewCurrentMessage();
        Main main = TestApp.startMain("Anna");
        List<Message> history = TestApp.db().getMessageHistory(0, null);

        TestApp.click(main, R.id.ibMenu5);
        ListView list = main.findViewById(R.id.lvMessageHistory);
        assertEquals(2, list.getAdapter().getCount() - 1);
        View newest = row(list, 0);
        assertEquals(Helper.shortenMessage(history.get(0).getMessage()), ((TextView) newest.findViewById(R.id.tvMessageName)).getText().toString());
        int category = history.get(0).getCategory();
        assertEquals(TestApp.colour(main.getResources().obtainTypedArray(R.array.category_icons_round_light).getDrawable(category)),
                TestApp.colour(((ImageView) newest.findViewById(R.id.ivMessageCatIcon)).getDrawable()));

        // no favourites yet
        TestApp.click(main, R.id.ibShowFavorites);
        assertTrue(main.findViewById(R.id.tvNoResultsFav).isShown());
        TestApp.click(main, R.id.ibShowHistory);
        assertTrue(list.isShown());

        // a row's star makes that message a favourite
        row(list, 1).findViewById(R.id.ivFavoriteIcon).performClick();
        // Row 1 is history.get(1), the older entry. idle lets the click's work finish before the
        // database is read.
        TestApp.idle();
        assertEquals(1, TestApp.db().getMessage(history.get(1).getMessageId()).getFavorite());
        TestApp.click(main, R.id.ibShowFavorites);
        // The same ListView now holds the favourites, so exactly one row remains.
        assertEquals(1, list.getAdapter().getCount() - 1);

        // tapping a row opens that message on the home screen
        list.performItemClick(row(list, 0), 1, 0);
        // Position 1 is the first favourite after the header, the message starred above, which
        // Main shows with the name inserted.
        TestApp.idle();
        assertEquals(Helper.insertNameInMessage("Anna", history.get(1).getMessage()),
                ((TextView) main.findViewById(R.id.messageText)).getText().toString());
    }

    private static ListView categories(Main main) {
        TestApp.click(main, R.id.ibMenu2);
        return main.findViewById(R.id.lvCategorySelection);
    }

    private static void toggle(ListView list, int category) {
        // Row n is category n only while no category is hidden, so this helper is used only in the
        // default locale.
        row(list, category).findViewById(R.id.ivCheckbox).performClick();
        TestApp.idle();
    }

    @Test
    public void categoriesToggleButNeverTheLastOne() {
        Main main = TestApp.startMain("Anna");
        ListView list = categories(main);
        assertEquals(12, list.getAdapter().getCount() - 1);
        // Categories 0 to 2 start enabled, and category 3 is locked for a free user, so its row
        // shows the lock instead of the checkbox.
        assertTrue(row(list, 2).findViewById(R.id.ivCheckbox).getVisibility() == View.VISIBLE);
        assertTrue(row(list, 3).findViewById(R.id.ivCategoryLocked).getVisibility() == View.VISIBLE);
        assertFalse(row(list, 3).findViewById(R.id.ivCheckbox).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(0, 1, 2), TestApp.db().getEnabledCategories());

        toggle(list, 0);
        toggle(list, 1);
        assertEquals(Arrays.asList(2), TestApp.db().getEnabledCategories());
        assertEquals(TestApp.colourOf(R.drawable.checkbox_off),
                TestApp.colour(((ImageView) row(list, 0).findViewById(R.id.ivCheckbox)).getDrawable()));
        // Switching off the only enabled category is refused with the minimum toast, and the
        // stored list stays [2].
        toggle(list, 2);
        assertEquals(main.getString(R.string.categorySelectionMin), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2), TestApp.db().getEnabledCategories());
        toggle(list, 0);
        assertEquals(Arrays.asList(0, 2), TestApp.db().getEnabledCategories());
    }

    @Test
    public void onlyOneLoveCategoryAtATime() {
        TestApp.startMain("Anna");
        TestApp.db().updateUnlocked(1);
        Main main = TestApp.startMain("Anna");
        ListView list = categories(main);
        // Enabling 9 while 7 is on shows the love toast and ends with 9 enabled and 7 not.
        toggle(list, 7);
        toggle(list, 9);
        assertEquals(main.getString(R.string.categorySelectionLove), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(0, 1, 2, 9), TestApp.db().getEnabledCategories());
    }

    @Test
    public void lockedRowOpensGetProAndFrenchUsersDoNotSee8And10() {
        Locale.setDefault(Locale.FRANCE);
        Main main = TestApp.startMain("Anna");
        ListView list = categories(main);
        // The French list drops categories 8 and 10, so it has 10 rows and row 8 shows category
        // 9's name.
        assertEquals(10, list.getAdapter().getCount() - 1);
        String[] names = main.getResources().getStringArray(R.array.category_names);
        assertEquals(names[9], ((TextView) row(list, 8).findViewById(R.id.tvCategoryName)).getText().toString());

        // Row 5 is a locked category for a free user, so tapping it opens GetProDialog instead of
        // toggling.
        list.performItemClick(row(list, 5), 6, 0);
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
