package de.jalviria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import de.jalviria.android.Activities.Introduction;
import de.jalviria.android.Activities.Main;
import de.jalviria.android.Managers.DatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts the app the way its user does: the launcher intent opens Introduction, which opens Main. */
final class TestApp {

    private TestApp() {}

    static Introduction launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Introduction.class);
        return Robolectric.buildActivity(Introduction.class, intent).setup().get();
    }

    static DatabaseManager db() {
        return new DatabaseManager(RuntimeEnvironment.getApplication());
    }

    /** A user who entered the name before: the launcher start goes straight to Main. */
    static Main startMain(String name) {
        db().updateName(name);
        Introduction intro = launch();
        Main main = Robolectric.buildActivity(Main.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** The alarm the app set with this request code, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs what is due on the main thread within the next two seconds. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The colour in the middle of an image: each placeholder image is one solid colour. */
    static int colour(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int colour(Activity activity, int imageViewId) {
        return colour(((ImageView) activity.findViewById(imageViewId)).getDrawable());
    }

    static int colourOf(int drawableId) {
        return colour(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }
}
