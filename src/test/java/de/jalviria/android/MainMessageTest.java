/*
 * Starts Main the way the launcher does and checks the home screen. It covers the first-start
 * message, colours and schedule tip, browsing the history with the arrow buttons and with swipes,
 * the favourite star, and back navigation. startWithHistory seeds extra daily picks between two
 * starts, so Main loads a longer history and shows the newest entry first. Expected texts are
 * built with Helper.insertNameInMessage and compared to the messageText view, while colours are
 * compared through TestApp's drawable colour helpers.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.jalviria.android.Activities.Main;
import de.jalviria.android.Fragments.Settings;
import de.jalviria.android.Managers.DatabaseManager;
import de.jalviria.android.Utils.Helper;
import de.jalviria.android.Utils.ScheduleTime;
import de.jalviria.android.models.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J4 home, J5 browse, J6 favourite, J9 back, through Main as the launcher start opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMessageTest {

    private static String shown(Main main) {
        return ((TextView) main.findViewById(R.id.messageText)).getText().toString();
    }

    private static String forAnna(Message message) {
        return Helper.insertNameInMessage("Anna", message.getMessage());
    }

    @Test
    public void firstStartShowsTheStartMessageAndTheScheduleTip() {
        Main main = TestApp.startMain("Anna");
        DatabaseManager db = TestApp.db();

        List<Message> history = db.getMessageHistory(0, null);
        // A fresh install has message 0 as its only history entry, shown with category 0's icon
        // and light background, and only the morning schedule is on.
        assertEquals(1, history.size());
        assertEquals(0, history.get(0).getMessageId());
        assertEquals(forAnna(db.getMessage(0)), shown(main));
        assertEquals(TestApp.colourOf(R.drawable.cat0_icon), TestApp.colour(main, R.id.messageCatIcon));
        assertEquals(TestApp.colourOf(R.drawable.cat0_bg_light), TestApp.colour(main, R.id.main_bg));

        assertEquals(1, db.getScheduleValue(ScheduleTime.MORNING).getEnabled());
        assertEquals(0, db.getScheduleValue(ScheduleTime.AFTERNOON).getEnabled());
        assertEquals(0, db.getScheduleValue(ScheduleTime.EVENING).getEnabled());

        View tip = main.findViewById(R.id.scheduleIndicator);
        assertTrue(tip.isShown());
        TestApp.click(main, R.id.bCloseTip);
        assertFalse(tip.isShown());

        // The tip hides when closed. Shown again by hand, its change-schedule button both opens
        // the Settings fragment and hides the tip.
        tip.setVisibility(View.VISIBLE);
        TestApp.click(main, R.id.bChangeSchedule);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_container) instanceof Settings);
        assertFalse(tip.isShown());
    }

    private static Main startWithHistory(int dailyMessages) {
        TestApp.startMain("Anna");
        // Each daily pick adds one history entry, so the second start loads dailyMessages + 1
        // messages.
        for (int i = 0; i < dailyMessages; i++) TestApp.db().selectNewCurrentMessage();
        return TestApp.startMain("Anna");
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends a down, a move and an up at y 200 within 100 ms. idle lets the gesture's handling
        // finish before the text is read.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
        TestApp.idle();
    }

    @Test
    public void buttonsAndSwipesBrowseTheHistoryNewestFirst() {
        Main main = startWithHistory(2);
        List<Message> history = TestApp.db().getMessageHistory(0, null);
        assertEquals(3, history.size());
        View left = main.findViewById(R.id.navButtonLeft);
        View right = main.findViewById(R.id.navButtonRight);

        assertEquals(forAnna(history.get(0)), shown(main));
        // At the newest message the left arrow is fully opaque and the right one fully
        // transparent, as nothing is newer.
        assertEquals(1f, left.getAlpha(), 0f);
        assertEquals(0f, right.getAlpha(), 0f);

        TestApp.click(main, R.id.navButtonLeft);
        TestApp.click(main, R.id.navButtonLeft);
        assertEquals(forAnna(history.get(2)), shown(main));
        // Two steps back reach the oldest of three entries, and the arrows' alphas swap.
        assertEquals(0f, left.getAlpha(), 0f);
        assertEquals(1f, right.getAlpha(), 0f);

        TestApp.click(main, R.id.navButtonRight);
        String middle = shown(main);
        View container = main.findViewById(R.id.messageContainer);
        // Swiping right moves one step older and swiping left one step newer, the same as the
        // arrow buttons.
        swipe(container, 60, 260);   // to the right: the older one
        assertEquals(forAnna(history.get(2)), shown(main));
        swipe(container, 260, 60);   // to the left: the newer one
        assertEquals(middle, shown(main));
    }

    @Test
    public void theStarTogglesTheShownMessagesFavourite() {
        Main main = TestApp.startMain("Anna");
        ImageButton star = main.findViewById(R.id.ibFavorite);

        // The first-start message has id 0, so the star writes that message's favourite flag, and
        // the star drawable follows the flag.
        TestApp.click(main, R.id.ibFavorite);
        assertEquals(1, TestApp.db().getMessage(0).getFavorite());
        assertEquals(TestApp.colourOf(R.drawable.star_on), TestApp.colour(star.getDrawable()));

        TestApp.click(main, R.id.ibFavorite);
        assertEquals(0, TestApp.db().getMessage(0).getFavorite());
        assertEquals(TestApp.colourOf(R.drawable.star_off), TestApp.colour(star.getDrawable()));
    }

    @Test
    public void backReturnsToTheMessageAndThenCloses() {
        Main main = startWithHistory(1);
        TestApp.click(main, R.id.navButtonLeft);
        // Settings opens over the older message. The first back returns to the message screen
        // without finishing, and the second finishes the activity.
        TestApp.click(main, R.id.ibMenu1);
        main.onBackPressed();
        TestApp.idle();
        assertEquals(forAnna(TestApp.db().getMessageHistory(1, null).get(0)), shown(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
