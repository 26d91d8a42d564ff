/*
 * Runs Robolectric tests of the apps screens against three fake packages, each backed by a small
 * temporary apk file. Every test opens a list through Launch.open and reads the four text columns
 * of each shown row. Some tests also open a row's popup menu, pick an item and check the activity
 * it started, the permission it requested or the file it copied into the backup folder on external
 * storage. activity is set by open and is used by the menu and choose helpers afterwards.
 */
package in.jalrera.mydevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppsScreenTest {
    /**
     * Holds the fake apk files that share and backup copy; it is emptied after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    MainScreen activity;

    @Before
    public void install() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the scan runs at once; its results wait for idle()
        install("com.zoo", "Zoo", "2.0", 0); // package order differs from label order
        install("org.bee", "Bee", "1.5", 0);
        // The system flag puts Core on the system list only.
        install("com.core", "Core", "9", ApplicationInfo.FLAG_SYSTEM);
    }

    private void install(String pkg, String label, String version, int flags) throws Exception {
        File apk = tmp.newFile(pkg + ".apk");
        // Known contents let the copy tests compare bytes.
        Files.write(apk.toPath(), ("apk of " + label).getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        // One fixed install time for every package gives every row the same date column.
        info.firstInstallTime = new GregorianCalendar(2017, Calendar.JULY, 14, 14, 40).getTimeInMillis();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // This label is what the rows show and sort by.
        info.applicationInfo.nonLocalizedLabel = label;
        // Pointing the source at the temporary file lets copies succeed, and deleting that file
        // makes them fail.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Ends every column with "|", e.g. "Bee|org.bee|1.5|<date>|", so a prefix of label plus "|"
     * matches one row exactly.
     */
    private String row(View row) {
        String shown = "";
        for (int id : new int[]{R.id.app_name, R.id.app_package, R.id.app_version, R.id.app_installed}) {
            shown += ((TextView) row.findViewById(id)).getText() + "|";
        }
        return shown;
    }

    /**
     * Reads only the rows laid out as children, which covers all rows when they fit on screen, as
     * the three here do.
     */
    private List<String> open(int drawerItem) {
        activity = Launch.open(drawerItem);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    /** Opens the row menu of the row showing label, as a tap on its "more" sign does. */
    private ListView menu(String label) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.app_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Requiring the trailing "|" keeps a label from matching a longer label that starts
            // the same way.
            if (row(list.getChildAt(i)).startsWith(label + "|")) {
                list.getChildAt(i).findViewById(R.id.app_option).performClick();
            }
        }
        // Runs work posted to the main looper so the popup is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(((MenuItem) menu.getItemAtPosition(i)).getTitle().toString());
        }
        return titles;
    }

    /**
     * Returns the next activity started after picking the item, or null when none was started;
     * reading it also consumes it.
     */
    private Intent choose(String label, int itemId) {
        ListView menu = menu(label);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The folder that share and backup copy apks into.
     */
    private File folder() {
        return new File(Environment.getExternalStorageDirectory(), "My Device");
    }

    @Test
    public void userAppsListsNonSystemAppsByLabel() {
        // The app under test is itself non-system, so it appears as the middle row. The rows are
        // ordered by label, whereas package order would put com.zoo before org.bee.
        List<String> rows = open(R.id.user_apps);
        assertEquals(3, rows.size());
        assertEquals("Bee|org.bee|1.5|Fri, Jul 14 2017 02:40 PM|", rows.get(0));
        assertTrue(rows.get(1).startsWith("My Device|in.jalrera.mydevice|"));
        assertEquals("Zoo|com.zoo|2.0|Fri, Jul 14 2017 02:40 PM|", rows.get(2));
        // Any dialog shown while loading must be closed once the list is filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void systemAppsListsSystemAppsWithoutUninstall() {
        List<String> rows = open(R.id.system_apps);
        assertEquals("[Core|com.core|9|Fri, Jul 14 2017 02:40 PM|]", rows.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The system row's menu has no Uninstall entry.
        assertEquals("[Launch, App Info, Share, Backup]", titles(menu("Core")).toString());
    }

    @Test
    public void launchAndAppInfoAndUninstall() throws Exception {
        ComponentName main = new ComponentName("com.zoo", "com.zoo.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only Zoo gets a launcher activity, so launching Bee resolves to nothing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        open(R.id.user_apps);
        assertEquals("[Launch, App Info, Share, Backup, Uninstall]", titles(menu("Zoo")).toString());
        assertEquals(main, choose("Zoo", R.id.app_launch).getComponent());
        assertNull(choose("Bee", R.id.app_launch)); // no launcher activity: nothing to start
        Intent info = choose("Zoo", R.id.app_info);
        // App info opens the system details settings screen for the package URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals(Uri.parse("package:com.zoo"), info.getData());
        Intent delete = choose("Zoo", R.id.uninstall);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.zoo"), delete.getData());
    }

    @Test
    public void shareCopiesApkAndOpensChooser() throws Exception {
        assertFalse(folder().exists()); // nothing backed up yet
        open(R.id.user_apps);
        Intent chooser = choose("Bee", R.id.app_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The copy is named label_version.apk.
        File copy = new File(folder(), "Bee_1.5.apk");
        // The chooser wraps a send intent whose stream extra is the file URI of the copy.
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("apk of Bee", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void shareOpensNoChooserWhenTheCopyFails() {
        open(R.id.user_apps);
        new File(tmp.getRoot(), "org.bee.apk").delete(); // nothing to copy
        assertNull(choose("Bee", R.id.app_share));
    }

    @Test
    public void backupAsksForStorageThenCopiesApk() throws Exception {
        open(R.id.user_apps);
        // Without storage permission, backup only requests it and copies nothing.
        choose("Zoo", R.id.app_backup);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Request code 102, covering both read and write external storage.
        assertEquals(102, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertFalse(folder().exists());

        // Granting write alone is enough for the second attempt to copy the apk.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose("Zoo", R.id.app_backup);
        File copy = new File(folder(), "Zoo_2.0.apk");
        assertEquals("apk of Zoo", new String(Files.readAllBytes(copy.toPath())));
        // The snackbar reports the absolute path of the copy.
        assertEquals("The App Backup Saved In : " + copy.getAbsolutePath(), Launch.text(activity, R.id.snackbar_text));
    }
}
