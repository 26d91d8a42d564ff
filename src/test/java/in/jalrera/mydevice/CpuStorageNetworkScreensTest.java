/*
 * Drives MainScreen through the drawer to the CPU, Storage and Network screens after faking what
 * each screen reads through Robolectric shadows, then checks the text shown. Each test sets the
 * shadow state before the screen is selected, because the screen reads it when it opens. The
 * network test selects its item a second time so the screen reads the changed state.
 */
package in.jalrera.mydevice;

import static in.jalrera.mydevice.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CpuStorageNetworkScreensTest {

    @Test
    public void cpuScreenShowsCoresAndAbis() {
        // The ABIs are listed in this order and the screen joins them with a comma and a space, so
        // this order is the order expected.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        MainScreen a = Launch.open(R.id.cpu);
        // The core count is whatever the JVM running the test reports, so the expected value is
        // read the same way rather than fixed.
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), text(a, R.id.cpu_cores));
        assertEquals("arm64-v8a, armeabi-v7a", text(a, R.id.cpu_abis));
    }

    @Test
    public void storageScreenShowsStatFsSizes() {
        // 4 kB blocks: internal 8 GB with 2 GB free, external 1 GB with 256 MB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2097152, 524288, 524288);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 65536, 65536);
        MainScreen a = Launch.open(R.id.storage);
        // Lets posted and delayed work on the main looper run, so the sizes are on screen before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("8 GB", text(a, R.id.internal_total));
        assertEquals("6 GB", text(a, R.id.internal_used));
        assertEquals("2 GB", text(a, R.id.internal_free));
        assertEquals("1 GB", text(a, R.id.external_total));
        assertEquals("768 MB", text(a, R.id.external_used));
        assertEquals("256 MB", text(a, R.id.external_free));
        // Both volumes are 75% used (6 of 8 GB, 768 of 1024 MB), so the arc reads 75 whichever
        // volume it reflects.
        assertEquals(75, ((ArcProgress) a.findViewById(R.id.storage_usage)).getProgress());
    }

    @Test
    public void networkScreenShowsActiveNetworkAndOperator() {
        MainScreen a = Launch.start();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the name empty
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Jio");
        Launch.select(a, R.id.network);
        assertEquals("WIFI", text(a, R.id.network_type));
        assertEquals("Yes", text(a, R.id.network_connected));
        assertEquals("Jio", text(a, R.id.network_operator));

        // With no active network the screen falls back to its not-connected text; the operator row
        // is not checked here.
        shadowOf(cm).setActiveNetworkInfo(null);
        Launch.select(a, R.id.network);
        assertEquals("Not connected", text(a, R.id.network_type));
        assertEquals("No", text(a, R.id.network_connected));
    }
}
