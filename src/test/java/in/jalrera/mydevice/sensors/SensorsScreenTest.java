/*
 * Tests the WiFi, GPS and generic pages of the sensors screen. Each test first prepares shadow
 * services (the sensor list, WifiManager, LocationManager, granted or denied permissions). It then
 * builds MainScreen with Robolectric and fires the sensors drawer item. text() finds a page
 * fragment by the pager tag for its position and reads one TextView: position 0 is WiFi, 1 is GPS,
 * and sensors start at 2.
 */
package in.jalrera.mydevice.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import in.jalrera.mydevice.MainScreen;
import in.jalrera.mydevice.R;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorsScreenTest {
    Application app = RuntimeEnvironment.getApplication();
    MainScreen activity;

    private void openSensors() {
        // setup() takes the activity through create, start and resume before the drawer item is
        // fired.
        activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.sensors, 0);
        // Runs the fragment transactions and page creation triggered by the menu action.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int position, int id) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        Fragment page = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private WifiInfo connection(String ssid, int linkSpeed) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 7}));
        shadowOf(info).setLinkSpeed(linkSpeed);
        shadowOf(info).setRssi(-50);
        return info;
    }

    @Test
    public void tabsAndDefaultPageForSensorWithoutOwnPage() {
        // Heart rate is not among the types with a page of their own, so it gets the generic page.
        Sensor heart = ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE);
        shadowOf(heart).setName("Pulse");
        shadowOf(heart).setMaximumRange(220f);
        ReflectionHelpers.setField(heart, "mVendor", "Acme");
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(heart);
        openSensors();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // Only one sensor is registered, so there are three tabs: WiFi, GPS and the sensor.
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("WiFi", "GPS", "Pulse"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pulse", text(2, R.id.name));
        assertEquals("Acme", text(2, R.id.vendor));
        // The generic page prints the range as a plain float with no unit.
        assertEquals("220.0", text(2, R.id.maximum_range));
    }

    @Test
    public void wifiPageShowsConnectionAndRefreshesOnStateChange() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(connection("home", 72));
        openSensors();

        assertEquals("Enabled", text(0, R.id.sensor_name));
        // The SSID text appears wrapped in double quotes.
        assertEquals("\"home\"", text(0, R.id.ssid));
        assertEquals("192.168.1.7", text(0, R.id.ip));
        assertEquals("72 Mbps", text(0, R.id.link_speed));
        assertEquals("-50 dBm", text(0, R.id.rssi));

        shadowOf(wifi).setConnectionInfo(connection("office", 144));
        wifi.setWifiEnabled(false);
        // The intent carries no state extra, so the new SSID and speed below must be read back
        // from WifiManager when the page refreshes.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disabled", text(0, R.id.sensor_name));
        assertEquals("\"office\"", text(0, R.id.ssid));
        assertEquals("144 Mbps", text(0, R.id.link_speed));
    }

    @Test
    public void gpsPageShowsReportedLocation() {
        // The permission and the enabled provider are set before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openSensors();
        assertEquals("Enabled", text(1, R.id.sensor_name));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(-3.25);
        // The shadow delivers this location to listeners registered for the GPS provider. Idling
        // then lets the page update.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.5\u00B0", text(1, R.id.latitude));
        assertEquals("-3.25\u00B0", text(1, R.id.longitude));
    }

    @Test
    public void gpsPageAsksForPermissionWhenNotHeld() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openSensors();

        assertEquals("Disabled", text(1, R.id.sensor_name));
        // With the permission denied, the activity's last permission request includes fine
        // location.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
