/*
 * Helpers the tests share: start runs MainScreen through its whole setup, open adds one drawer
 * selection, and text reads a TextView's text. select can be called again on the same activity to
 * switch to or reload a screen.
 */
package in.jalrera.mydevice;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainScreen as the launcher does and picks drawer items as a user would. */
public class Launch {

    public static MainScreen start() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    public static MainScreen open(int drawerItem) {
        MainScreen activity = start();
        select(activity, drawerItem);
        return activity;
    }

    public static void select(MainScreen activity, int drawerItem) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        // Runs the work the item posted, so its screen is in place before callers look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
