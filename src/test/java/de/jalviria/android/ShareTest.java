/*
 * Robolectric tests for sharing from the home screen's share button. chooseOption taps share and
 * then an option row, and returns the list of target apps from the newest dialog. pick taps one
 * entry in that list, polls the main looper until a chooser activity has been started, and unwraps
 * the inner send intent. sharedImage decodes the JPEG that sharing wrote to the cache folder. Each
 * test installs apps into the shadow package manager before it opens the dialog whose list should
 * show them.
 */
package de.jalviria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import de.jalviria.android.Activities.Main;
import de.jalviria.android.Dialogs.ShareWIthNameDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/** J20: share the shown message as an image, from the home screen's share button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** FileProvider keeps its paths for the whole process; each test has its own cache folder. */
    @Before
    public void forgetFileProviderPaths() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Registers a PackageInfo that holds only a package name with Robolectric's shadow package
     * manager, so the share list can offer that app.
     */
    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Taps share, then the option row, and returns the list of apps offered. */
    private static ListView chooseOption(Main main, int optionRow) {
        TestApp.click(main, R.id.ibShareMessage);
        // The newest dialog is the options dialog opened by the share tap. After the row is
        // clicked and the looper idles, the newest dialog is the one holding lvShareitems.
        TestApp.dialog().findViewById(optionRow).performClick();
        TestApp.idle();
        return TestApp.dialog().findViewById(R.id.lvShareitems);
    }

    /** Picks list item n and waits for the share thread to hand the image to ACTION_SEND. */
    private static Intent pick(Main main, ListView apps, int n) throws InterruptedException {
        // The clicked row is a fresh view built by the adapter for position n, so the ListView's
        // own children are not used.
        apps.performItemClick(apps.getAdapter().getView(n, null, apps), n, 0);
        Intent started = null;
        // Tries at most 100 times, 50 ms apart, for about five seconds of real time. Each round
        // runs what the main looper has queued, so work posted back from another thread can start
        // the activity.
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            started = shadowOf(main).getNextStartedActivity();
        }
        // Runs main-thread work still due after the start, so later checks, such as the fragment
        // check at the end of the test, see its result.
        TestApp.idle();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Reads the label from a freshly built item view rather than from a row on screen.
     */
    private static String name(ListView apps, int n) {
        return ((TextView) apps.getAdapter().getView(n, null, apps).findViewById(R.id.tvSharename)).getText().toString();
    }

    @Test
    public void messageIsSharedAsAnImageWithMyName() throws Exception {
        install("com.whatsapp");
        install("com.pinterest");
        Main main = TestApp.startMain("Anna");
        ListView apps = chooseOption(main, R.id.rlShareOptionName);
        // Two installed apps plus a final "more" entry gives 3 rows.
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("Whatsapp", name(apps, 0));
        assertEquals("Pinterest", name(apps, 1));
        assertEquals(main.getString(R.string.more), name(apps, 2));

        Intent send = pick(main, apps, 0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(main.getString(R.string.email_subject1), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.email_body), send.getStringExtra(Intent.EXTRA_TEXT));
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come through the app's FileProvider authority, not a file path.
        assertTrue(image.toString().startsWith("content://de.jalviria.android.fileprovider/"));

        Bitmap shared = sharedImage(main);
        // The image chosen for WhatsApp is square, 1080 by 1080.
        assertEquals(1080, shared.getWidth());
        assertEquals(1080, shared.getHeight());
        int background = TestApp.colourOf(R.drawable.cat0_bg_light);
        int corner = shared.getPixel(5, 5);
        // The corner pixel and the background drawable may differ by up to 7 per channel. Only red
        // and blue are compared.
        assertTrue(Math.abs(android.graphics.Color.red(corner) - android.graphics.Color.red(background)) < 8);
        assertTrue(Math.abs(android.graphics.Color.blue(corner) - android.graphics.Color.blue(background)) < 8);
        // Once the send intent has been started, no fragment is left in share_container.
        assertNull(main.getFragmentManager().findFragmentById(R.id.share_container));
    }

    private static Bitmap sharedImage(Main main) throws Exception {
        // Reads the file back from the cache folder. BitmapFactory.decodeStream returns null if
        // the bytes are not an image.
        try (FileInputStream in = new FileInputStream(new File(main.getCacheDir(), "images/image.jpg"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void optionsGiveTheirSubjectsNamesAndFormats() throws Exception {
        Main main = TestApp.startMain("Anna");
        // No apps are installed at this point. The first entry gives a send intent with no
        // package, so the system chooser picks the target.
        Intent send = pick(main, chooseOption(main, R.id.rlShareOptionNoName), 0);
        assertEquals(main.getString(R.string.email_subject2), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(send.getPackage());

        // Snapchat is installed before the share dialog is opened again, so the friend flow's list
        // shows it first.
        install("com.snapchat.android");
        TestApp.click(main, R.id.ibShareMessage);
        TestApp.dialog().findViewById(R.id.rlShareOptionFriend).performClick();
        TestApp.idle();
        Dialog friend = TestApp.dialog();
        assertTrue(friend instanceof ShareWIthNameDialog);
        ((EditText) friend.findViewById(R.id.etSendName)).setText("B0b");
        // The name "B0b" is refused: a nameNotValid toast appears and the dialog stays open for a
        // new entry.
        friend.findViewById(R.id.bChangeNameOk).performClick();
        assertEquals(main.getString(R.string.nameNotValid), ShadowToast.getTextOfLatestToast());
        assertTrue(friend.isShowing());
        ((EditText) friend.findViewById(R.id.etSendName)).setText("Bob");
        friend.findViewById(R.id.bChangeNameOk).performClick();
        TestApp.idle();
        ListView apps = TestApp.dialog().findViewById(R.id.lvShareitems);
        assertEquals("Snapchat", name(apps, 0));
        send = pick(main, apps, 0);
        // With the friend option, the friend's name goes in front of the second subject, as "Hey
        // Bob, " followed by email_subject2.
        assertEquals("Hey Bob, " + main.getString(R.string.email_subject2), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1920, sharedImage(main).getHeight());   // Snapchat's 9:16 format
    }
}
