/*
 * Checks what MainScreen shows on launch, that the open screen survives recreation, and when the
 * rate prompt appears, using the default shared preferences that hold the launch counter and
 * prompt flags. Preferences persist across the starts within one test. Each Launch.start in a test
 * therefore adds one launch to the count left by the start before it.
 */
package in.jalrera.mydevice;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startShowsToolbarHeaderAdAndDeviceScreenAndCountsTheLaunch() {
        MainScreen activity = Launch.start();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        String manufacturer = ((TextView) nav.getHeaderView(0).findViewById(R.id.manufacturer_name)).getText().toString();
        String model = ((TextView) nav.getHeaderView(0).findViewById(R.id.model_name)).getText().toString();
        assertEquals(Build.MANUFACTURER, manufacturer);
        assertEquals(Build.MODEL, model);
        assertEquals("Device", activity.getSupportActionBar().getTitle().toString());
        // The content frame starts with the DeviceInfo fragment, which fills the model row checked
        // below.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof DeviceInfo);
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(Build.MODEL, Launch.text(activity, R.id.model));
        // A fresh install counts its first start as launch 1.
        assertEquals(1, prefs().getLong("launch_count", 0));
        // Prints a summary of the screen to the test output; nothing in it is asserted.
        System.out.println("MainScreen: toolbar \"" + activity.getSupportActionBar().getTitle()
                + "\", drawer header " + manufacturer + " / " + model
                + ", Device screen: type " + Launch.text(activity, R.id.device_type)
                + ", " + Launch.text(activity, R.id.device_inch) + ", " + Launch.text(activity, R.id.screen_resolution)
                + ", " + Launch.text(activity, R.id.device_current_date_time));
    }

    @Test
    public void rotationKeepsTheOpenScreen() {
        ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup();
        Launch.select(c.get(), R.id.os);
        // Recreating destroys and rebuilds the activity as a rotation does, so the OS fragment and
        // its title must come back rather than reset to Device.
        c.recreate();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof OSInfo);
        assertEquals("OS", c.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void ratePromptFromTheTenthLaunchADayAfterTheFirst() {
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        // Starting from 8 launches, the four starts below bring the count to 9, 10, 11 and 12; the
        // first-launch date two days back clears the one-day wait.
        prefs().edit().putLong("launch_count", 8).putLong("date_firstlaunch", twoDaysAgo).commit();
        Launch.start();
        // At 9 launches no prompt is shown; at 10 the next start shows it.
        assertNull(ShadowDialog.getLatestDialog());

        MainScreen activity = Launch.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_it_now).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=in.jalrera.mydevice", store.getDataString());
        // Rate it now opens the store and dismisses the prompt.
        assertTrue(!dialog.isShowing());

        Launch.start();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dnt_show).performClick();
        assertTrue(prefs().getBoolean("dontshowagain", false));
        // Clearing the shadow's latest dialog lets the null check below prove that no new prompt
        // appeared once don't-show-again was chosen.
        ShadowDialog.reset();
        Launch.start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(12, prefs().getLong("launch_count", 0));
    }

    @Test
    public void noRatePromptWithinTheFirstDay() {
        // Twenty launches are past the count, but a first launch one second ago is still inside
        // the first day, so no prompt appears.
        prefs().edit().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis() - 1000).commit();
        Launch.start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
