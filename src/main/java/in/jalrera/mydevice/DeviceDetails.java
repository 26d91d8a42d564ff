/*
 * Holds stateless static lookups used by the info screens. getDeviceInfo selects one value by
 * Device constant and catches every exception itself. The two display methods share
 * getRealMetrics. The remaining getters return Build constants unchanged.
 */
package in.jalrera.mydevice;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static readers of device identity, screen, network and locale values. Values that cannot be read
 * come back as NOT_FOUND, never null.
 */
public class DeviceDetails {

    /**
     * Package-private, so screens in this package can compare a result against it.
     */
    static final String NOT_FOUND = "Not Found";

    /**
     * Each case returns directly, so control only leaves the switch when an exception is thrown.
     * That includes a null device, since switching on null throws inside the try. Such a failure
     * is logged and ends in NOT_FOUND.
     */
    public static String getDeviceInfo(Context context, Device device) {
        try {
            switch (device) {
                case DEVICE_TYPE:
                    // Large and xlarge screens (about 7 inches and up) count as tablets.
                    int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    // The mask keeps only the size bits of screenLayout; an undefined size (0)
                    // falls below LARGE and counts as Phone.
                    return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
                case DEVICE_MAC_ADDRESS:
                    // Only the interface named wlan0 is consulted; when it is absent or reports no
                    // hardware address the result is NOT_FOUND.
                    NetworkInterface wlan = NetworkInterface.getByName("wlan0");
                    byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
                    if (mac == null) return NOT_FOUND;
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) sb.append(':');
                        // Formatter treats a negative byte as unsigned, so -1 prints "FF"; six
                        // bytes give a string such as "02:1A:11:F0:3C:7D".
                        sb.append(String.format("%02X", b));
                    }
                    return sb.toString();
                case DEVICE_IP_ADDRESS_IPV4:
                case DEVICE_IP_ADDRESS_IPV6:
                    // Returns the first non-loopback address of the requested family, in the order
                    // interfaces and their addresses are enumerated. It is not necessarily the
                    // address of the active network. An exception during enumeration reaches the
                    // catch and gives NOT_FOUND.
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                            if (address.isLoopbackAddress()) continue;
                            if (device == Device.DEVICE_IP_ADDRESS_IPV4 && address instanceof Inet4Address) {
                                return address.getHostAddress();
                            }
                            if (device == Device.DEVICE_IP_ADDRESS_IPV6 && address instanceof Inet6Address) {
                                // Drop the "%wlan0" scope suffix that link-local addresses carry.
                                String ip = address.getHostAddress();
                                int scope = ip.indexOf('%');
                                // For example "fe80::1%wlan0" becomes "fe80::1"; a global address
                                // has no '%' and is returned as is.
                                return scope < 0 ? ip : ip.substring(0, scope);
                            }
                        }
                    }
                    return NOT_FOUND;
                case DEVICE_LOCALE:
                    // Language and country codes joined by an underscore, e.g. "en_US".
                    return Locale.getDefault().toString();
                case DEVICE_CURRENT_DATE_TIME:
                    // Milliseconds since the epoch as plain digits, not a formatted date.
                    return String.valueOf(System.currentTimeMillis());
                case DEVICE_CURRENT_YEAR:
                    return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                case DEVICE_TIME_ZONE:
                    // The zone's ID string, such as "Europe/London", not its display name.
                    return TimeZone.getDefault().getID();
                case DEVICE_LANGUAGE:
                    // The language name in the default locale's own language, e.g. "English" for
                    // en_US.
                    return Locale.getDefault().getDisplayLanguage();
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        // Reached only after a caught exception.
        return NOT_FOUND;
    }

    /**
     * The diagonal from the real pixel size and the physical dpi of each axis, for example
     * 1080 x 1920 at 441 dpi gives "5.0 inches".
     */
    public static String getDeviceInch(Context context) {
        // Real metrics count the whole panel, including the rows system bars cover.
        DisplayMetrics dm = getRealMetrics(context);
        // Each axis is divided by its own dpi because horizontal and vertical density may differ.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        // Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.1f inches", Math.sqrt(x * x + y * y));
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = getRealMetrics(context);
        // Real pixel counts, width first, e.g. "1080 x 1920".
        return dm.widthPixels + " x " + dm.heightPixels;
    }

    /**
     * getRealMetrics fills dm with the full display size, where getMetrics would subtract system
     * decorations.
     */
    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static String getUser() {
        return Build.USER;
    }

    public static String getBootLoader() {
        return Build.BOOTLOADER;
    }

    /**
     * The suppression only covers the deprecation warning on Build.SERIAL.
     */
    @SuppressWarnings("deprecation")
    public static String getSerialNo() {
        return Build.SERIAL;
    }

    public static String getAndroidId() {
        // Build.ID is the build label of the system image; no per-device identifier is read.
        return Build.ID;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
