/*
 * Checks the Device screen and the drawer header under fixed screen qualifiers, and calls
 * DeviceDetails' type, size and address lookups directly with the application context. The
 * expected resolution and diagonal follow from the qualifiers' dp size and density. The date,
 * year, time zone and addresses are read from the host at test time, so those asserts compare
 * against the same source rather than fixed strings.
 */
package in.jalrera.mydevice;

import static in.jalrera.mydevice.Launch.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-xhdpi")
    public void launchShowsDeviceScreenAndHeader() {
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        MainScreen a = Launch.start();
        assertEquals("Pixel 9", text(a, R.id.model));
        assertEquals("google", text(a, R.id.brand));
        assertEquals("Google", text(a, R.id.manufacturer));
        assertEquals("Phone", text(a, R.id.device_type));
        // At xhdpi one dp is two pixels, so 360 x 640 dp gives 720 x 1280 pixels; the diagonal is
        // about 1468.6 pixels, which at 320 dpi is 4.59, shown as 4.6 inches.
        assertEquals("720 x 1280", text(a, R.id.screen_resolution));
        assertEquals("4.6 inches", text(a, R.id.device_inch));
        assertEquals(new SimpleDateFormat("EEE, MMM d yyyy", Locale.ENGLISH).format(new Date()), text(a, R.id.device_current_date_time));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(a, R.id.device_current_year));
        assertEquals(TimeZone.getDefault().getID(), text(a, R.id.time_zone));
        assertEquals("Pixel 9", text(a, R.id.model_name));
        assertEquals("Google", text(a, R.id.manufacturer_name));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-xhdpi")
    public void largeScreenIsTabletWithItsDiagonal() {
        // The large size qualifier makes this a Tablet; 800 x 1280 dp at xhdpi is 1600 x 2560
        // pixels, a diagonal of about 3018.9 pixels, which at 320 dpi is 9.43, shown as 9.4
        // inches.
        assertEquals("Tablet", DeviceDetails.getDeviceInfo(app, Device.DEVICE_TYPE));
        assertEquals("9.4 inches", DeviceDetails.getDeviceInch(app));
    }

    /** Addresses come from the host's interfaces: formatted where it has one (IPv6 without scope), else a placeholder. */
    @Test
    public void addressesAreFormattedOrPlaceholder() throws Exception {
        String v4 = DeviceDetails.getDeviceInfo(app, Device.DEVICE_IP_ADDRESS_IPV4);
        String v6 = DeviceDetails.getDeviceInfo(app, Device.DEVICE_IP_ADDRESS_IPV6);
        String mac = DeviceDetails.getDeviceInfo(app, Device.DEVICE_MAC_ADDRESS);
        // The first argument is the failure message, so a mismatch shows the string the app
        // produced; a host with a non-loopback IPv4 address must yield a dotted quad outside
        // 127.x, and any other host must not.
        assertEquals(v4, hostHas(Inet4Address.class), v4.matches("\\d+(\\.\\d+){3}") && !v4.startsWith("127."));
        assertEquals(v6, hostHas(Inet6Address.class), v6.matches("[0-9a-f:]+") && !v6.equals("0:0:0:0:0:0:0:1"));
        // The MAC is expected as six uppercase hex pairs only when the host has an interface named
        // wlan0.
        assertEquals(mac, NetworkInterface.getByName("wlan0") != null, mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    /**
     * Scans every interface and address of the host and returns true on the first non-loopback
     * address of the given class.
     */
    private static boolean hostHas(Class<?> family) throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(ni.getInetAddresses()))
                if (!address.isLoopbackAddress() && family.isInstance(address)) return true;
        return false;
    }
}
