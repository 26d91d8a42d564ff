/*
 * Robolectric tests that drive the RAM and battery screens of MainScreen through faked system
 * state and check the texts and progress views those screens show. RAM figures come from a
 * MemoryInfo set on the shadow ActivityManager before the RAM menu item is selected. Battery
 * figures come from ACTION_BATTERY_CHANGED intents: a sticky one is already in place when a screen
 * opens, and plain broadcasts follow. After each change the main looper is idled for a second so
 * that posted work and receivers run before the asserts read the views.
 */
package in.jalrera.mydevice;

import static android.os.BatteryManager.*;
import static in.jalrera.mydevice.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.CircleProgress;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RamBatteryScreensTest {

    /**
     * Bytes in one mebibyte. Because MB is a long, products such as 3072 * MB are computed in long
     * arithmetic, so 3 GB (3221225472) does not overflow int.
     */
    static final long MB = 1024 * 1024;

    /**
     * Reusable on an open activity: each call installs new memory figures and selects the RAM item
     * again. It returns the same activity, so a call can be chained after Launch.start().
     */
    static MainScreen openRam(MainScreen a, long total, long available) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = total;
        mi.availMem = available;
        // The shadow answers getMemoryInfo with this object. It is set before the item is selected
        // so the figures are in place for the screen's first read.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        Launch.select(a, R.id.ram);
        // Runs tasks already posted and delayed ones that fall due within one second of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /**
     * The arc and circle show this resource colour whenever usage or level is outside its red
     * range.
     */
    static int progressColor(Context c) {
        return ContextCompat.getColor(c, R.color.progress_color);
    }

    @Test
    public void ramScreenShowsMemoryFromActivityManager() {
        // 3072 MB total with 1024 MB available gives 2048 MB used. That is 2048 / 3072 = 66.67
        // percent, which the screen shows as 66, so the fraction is cut rather than rounded.
        MainScreen a = openRam(Launch.start(), 3072 * MB, 1024 * MB);
        assertEquals("3 GB", text(a, R.id.ram_total));
        assertEquals("2 GB", text(a, R.id.ram_used));
        assertEquals("1 GB", text(a, R.id.ram_free));
        ArcProgress arc = (ArcProgress) a.findViewById(R.id.ram_usage);
        assertEquals(66, arc.getProgress());
        assertEquals(progressColor(a), arc.getFinishedStrokeColor());

        // Red from 96 percent used.
        openRam(a, 100 * MB, 5 * MB);
        // 100 MB total with 5 MB available is 95 percent used, which keeps the normal colour.
        assertEquals(progressColor(a), ((ArcProgress) a.findViewById(R.id.ram_usage)).getFinishedStrokeColor());
        // With 4 MB available, usage reaches 96 percent and the arc turns red.
        openRam(a, 100 * MB, 4 * MB);
        assertEquals(Color.RED, ((ArcProgress) a.findViewById(R.id.ram_usage)).getFinishedStrokeColor());
    }

    /**
     * A plain broadcast reaches only receivers that are already registered, so this helper is
     * meant to run after the battery screen is open.
     */
    static void battery(int level, int scale, int status, int plugged, int health) {
        RuntimeEnvironment.getApplication().sendBroadcast(state(level, scale, status, plugged, health));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Voltage and temperature use the BatteryManager units, millivolts and tenths of a degree
     * Celsius. The fixed 4351 and 356 are therefore expected as "4.351 V" and "35.6 ℃".
     */
    static Intent state(int level, int scale, int status, int plugged, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_LEVEL, level)
                .putExtra(EXTRA_SCALE, scale)
                .putExtra(EXTRA_STATUS, status)
                .putExtra(EXTRA_PLUGGED, plugged)
                .putExtra(EXTRA_HEALTH, health)
                .putExtra(EXTRA_VOLTAGE, 4351)
                .putExtra(EXTRA_TEMPERATURE, 356)
                .putExtra(EXTRA_TECHNOLOGY, "Li-ion");
    }

    @Test
    public void batteryScreenShowsStickyStateAndUpdatesFromBroadcasts() {
        // Every device already holds a battery state as the screen opens.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state(180, 200,
                BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD));
        // Opened after the sticky broadcast, so the screen can pick up the 180/200 state when it
        // registers for battery changes.
        MainScreen a = Launch.open(R.id.battery);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CircleProgress circle = (CircleProgress) a.findViewById(R.id.battery_percentage);
        // The level is 180 of a scale of 200: 180 * 100 / 200 = 90. The text keeps a trailing
        // space after the percent sign.
        assertEquals("90 % ", text(a, R.id.battery_level));
        assertEquals(90, circle.getProgress());
        // A charging status puts the lightning prefix in front of the circle's number.
        assertEquals("⚡ ", circle.getPrefixText());
        assertEquals("Charging", text(a, R.id.battery_status));
        assertEquals("AC", text(a, R.id.power_source));
        assertEquals("Good", text(a, R.id.battery_health));
        assertEquals("4.351 V", text(a, R.id.battery_voltage));
        assertEquals("35.6 ℃", text(a, R.id.battery_temperature));
        assertEquals("Li-ion", text(a, R.id.battery_type_main));

        // A plugged value of 0 maps to "Not Connected", and the discharging status clears the
        // prefix.
        battery(30, 100, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD);
        assertEquals("30 % ", text(a, R.id.battery_level));
        assertEquals(30, circle.getProgress());
        assertEquals("", circle.getPrefixText());
        assertEquals("Discharging", text(a, R.id.battery_status));
        assertEquals("Not Connected", text(a, R.id.power_source));
    }

    @Test
    public void batteryLowBroadcastKeepsTheCurrentState() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state(15, 100,
                BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD));
        MainScreen a = Launch.open(R.id.battery);
        // ACTION_BATTERY_LOW carries no level, voltage or health extras. If the screen read it as
        // a full state, the asserts below would no longer see the sticky values.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15 % ", text(a, R.id.battery_level));
        assertEquals("4.351 V", text(a, R.id.battery_voltage));
        assertEquals("Good", text(a, R.id.battery_health));
    }

    @Test
    public void batteryRulesForColourPrefixPlugAndHealth() {
        // No sticky state is sent first here, so every value checked comes from the broadcasts
        // below.
        MainScreen a = Launch.open(R.id.battery);
        CircleProgress circle = (CircleProgress) a.findViewById(R.id.battery_percentage);
        // A level of 19 out of 100 draws the circle in red, and a level of 20 in the next step
        // goes back to the progress colour.
        battery(19, 100, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_USB,
                BATTERY_HEALTH_DEAD);
        assertEquals(Color.RED, circle.getFinishedColor());
        assertEquals("USB", text(a, R.id.power_source));
        assertEquals("Dead", text(a, R.id.battery_health));

        // Full keeps the prefix set by the last charging broadcast.
        battery(20, 100, BATTERY_STATUS_FULL, BATTERY_PLUGGED_WIRELESS,
                BATTERY_HEALTH_OVER_VOLTAGE);
        assertEquals(progressColor(a), circle.getFinishedColor());
        // The full status neither sets nor clears the prefix, so the lightning prefix from the
        // charging broadcast above remains.
        assertEquals("⚡ ", circle.getPrefixText());
        assertEquals("Full", text(a, R.id.battery_status));
        assertEquals("Wireless", text(a, R.id.power_source));
        assertEquals("Over Voltage", text(a, R.id.battery_health));

        battery(50, 100, BATTERY_STATUS_NOT_CHARGING, 0, BATTERY_HEALTH_OVERHEAT);
        assertEquals("Not Charging", text(a, R.id.battery_status));
        assertEquals("Over Heat", text(a, R.id.battery_health));
        // COLD health is shown as "Unknown", the same text used for the unknown status.
        battery(50, 100, BATTERY_STATUS_UNKNOWN, 0, BATTERY_HEALTH_COLD);
        assertEquals("Unknown", text(a, R.id.battery_status));
        assertEquals("Unknown", text(a, R.id.battery_health));
    }
}
