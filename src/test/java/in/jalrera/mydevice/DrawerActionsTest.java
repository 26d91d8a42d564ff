/*
 * Covers the drawer items that leave the main content (share, rate, more apps and About), plus the
 * back key with the drawer open. Started activities are read from the shadow's queue with
 * getNextStartedActivity, which removes each intent as it returns it, so a null afterwards means
 * nothing further was started. Dialog clicks are followed by idling the main looper, so work
 * posted by the click has run before the checks.
 */
package in.jalrera.mydevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

    /**
     * Fails unless the intent is a chooser, then returns the intent wrapped inside it, so callers
     * check the real share or mail intent.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void idle() {
        // Two seconds of looper time let delayed main-thread work finish, not only the work that
        // is due at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void shareOpensChooserWithLink() {
        MainScreen activity = Launch.open(R.id.share);
        Intent share = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start of the text is fixed; whatever follows it is not asserted.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out My Device App "));
    }

    @Test
    public void rateAppYesOpensMarketNoCloses() {
        MainScreen activity = Launch.open(R.id.rate_app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate App", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=in.jalrera.mydevice"), shadowOf(activity).getNextStartedActivity().getData());

        // Selecting the item again shows a fresh dialog, which getLatestAlertDialog then returns
        // in place of the first one.
        Launch.select(activity, R.id.rate_app);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Null here means the negative button started nothing; the market intent from the yes
        // branch was already taken from the queue above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private About openAbout() {
        Intent started = shadowOf(Launch.open(R.id.about)).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());
        // About is built from the very intent MainScreen started, so any extras it carries reach
        // the new activity as they would on a device.
        return Robolectric.buildActivity(About.class, started).setup().get();
    }

    @Test
    public void aboutHasTitleAndUpGoesBack() {
        About about = openAbout();
        assertEquals("About Developer", about.getSupportActionBar().getTitle());
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Pressing the home-as-up item finishes About rather than starting another screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutMailOpensSendMailChooser() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("X1");
        About about = openAbout();
        about.findViewById(R.id.mail).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals("Send Mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chosen(chooser);
        assertArrayEquals(new String[]{Launch.text(about, R.id.mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the device brand and model joined by a spaced hyphen, here Acme and X1.
        assertEquals("Acme - X1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The log is expected at My Device/0.txt under external storage, and the mail attaches it
        // as a file URI.
        File log = new File(new File(Environment.getExternalStorageDirectory(), "My Device"), "0.txt");
        assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(log.exists()); // before logcat has written to it
    }

    @Test
    public void moreAppsOpensStorePage() {
        Intent store = shadowOf(Launch.open(R.id.more_apps)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
    }

    @Test
    public void backClosesOpenDrawerAndStays() {
        MainScreen activity = Launch.start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        for (int frame = 0; frame < 60; frame++) { // Robolectric draws no frames, so the slide is driven here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back closed the drawer instead of leaving, so the activity keeps running.
        assertFalse(activity.isFinishing());
    }
}
