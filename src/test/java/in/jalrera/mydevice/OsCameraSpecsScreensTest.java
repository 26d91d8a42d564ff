/*
 * Checks the OS, Camera and Tech Specs screens against Build fields, camera characteristics and
 * system features faked through Robolectric shadows. The camera tests swap in two custom shadows:
 * ListedKeys records the keys a test sets so the screen can list them, and CountedRelease counts
 * camera releases. Screens that build their rows in code are read with rows, which turns each row
 * into a label and a value so one map can be compared. Build values needed only by a screen are
 * set after MainScreen starts, so the launch itself runs on the default SDK.
 */
package in.jalrera.mydevice;

import static android.hardware.camera2.CameraCharacteristics.*;
import static in.jalrera.mydevice.Launch.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OsCameraSpecsScreensTest {

    /** Label to value of the rows a screen added in code. */
    static Map<String, String> rows(View list) {
        // Only direct children that are ViewGroups count as rows; each row's first TextView is the
        // label and its second is the value, and a repeated label keeps the last value.
        Map<String, String> m = new HashMap<>();
        ViewGroup g = (ViewGroup) list;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) g.getChildAt(i);
                m.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
            }
        }
        return m;
    }

    @Test
    public void osScreenShowsBuildFields() {
        // The patch level is a date string that the screen parses and reformats, here to Sun, Aug
        // 5 2018.
        ShadowBuild.setVersionSecurityPatch("2018-08-05");
        ShadowBuild.setFingerprint("g/w/w:8.0.0/OPD1/1:user/release-keys");
        ShadowBuild.setVersionRelease("8.0.0");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "OPD1.170816.010");
        MainScreen a = Launch.start();
        // SDK_INT is changed after launch so only the OS screen sees API 26, which it names Oreo.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        Launch.select(a, R.id.os);
        assertEquals("Sun, Aug 5 2018", text(a, R.id.security_path_level));
        assertEquals(System.getProperty("os.version"), text(a, R.id.kernel_version));
        assertEquals("g/w/w:8.0.0/OPD1/1:user/release-keys", text(a, R.id.fingerprint));
        assertEquals("OPD1.170816.010", text(a, R.id.build_id));
        assertEquals("26", text(a, R.id.api_level));
        assertEquals("8.0.0", text(a, R.id.os_version));
        assertEquals("Oreo", text(a, R.id.os_version_name));

        // A patch level that does not parse is shown as it is.
        ShadowBuild.setVersionSecurityPatch("unknown");
        Launch.select(a, R.id.os);
        assertEquals("unknown", text(a, R.id.security_path_level));
    }

    @Test
    @Config(shadows = ListedKeys.class)
    public void cameraScreenAsksForPermissionWhenNotHeld() {
        MainScreen a = Launch.open(R.id.camera);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The low 16 bits hold the code the screen requested with; the support library can put
        // fragment routing in the bits above.
        assertEquals(102, request.requestCode & 0xffff);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Without the permission no camera is read, so there are no tabs.
        assertEquals(0, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());

        // The user grants the camera: its page shows at once.
        CameraManager cm = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera and the permission are both in place before the result arrives, so the screen
        // can read the camera while handling it; the first result, granted, matches the one
        // permission requested.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
    }

    /** Robolectric's characteristics shadow cannot list its keys; this one lists those set. */
    @Implements(CameraCharacteristics.class)
    public static class ListedKeys extends ShadowCameraCharacteristics {
        /**
         * Keys kept in the order they were set, one list for each characteristics object since
         * each gets its own shadow; a key set twice is listed twice.
         */
        private final List<Key<?>> keys = new ArrayList<>();

        @Override
        public <T> void set(Key<T> key, T value) {
            super.set(key, value);
            keys.add(key);
        }

        @Implementation
        protected List<Key<?>> getKeys() {
            return keys;
        }
    }

    @Test
    @Config(shadows = ListedKeys.class)
    public void cameraScreenShowsRearAndFrontTabsWithFormattedValues() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        ListedKeys r = Shadow.extract(rear);
        r.set(LENS_FACING, LENS_FACING_BACK);
        r.set(FLASH_INFO_AVAILABLE, true);
        r.set(CONTROL_AE_AVAILABLE_MODES, new int[]{0, 1, 3});
        r.set(JPEG_AVAILABLE_THUMBNAIL_SIZES, new Size[]{new Size(320, 240), new Size(0, 0)});
        r.set(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{Range.create(15, 30), Range.create(30, 30)});
        r.set(LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.38f, 6f});
        r.set(CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        r.set(LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        // A vendor key holding a byte array checks that an unknown key shows its own name and its
        // bytes joined by commas.
        r.set(new Key<>("com.example.bytes", byte[].class), new byte[]{1, 2});
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ListedKeys) Shadow.extract(front)).set(LENS_FACING, LENS_FACING_FRONT);
        CameraManager cm = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", rear);
        shadowOf(cm).addCamera("1", front);

        MainScreen a = Launch.open(R.id.camera);
        // One second of looper time lets the camera pages be created before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Rear Camera", tabs.getTabAt(0).getText().toString());
        assertEquals("Front Camera", tabs.getTabAt(1).getText().toString());
        ViewGroup pages = (ViewGroup) a.findViewById(R.id.container);
        Map<String, String> expected = new HashMap<>();
        // LENS_FACING_BACK is shown as its raw constant, 1; the front camera below shows 0.
        expected.put("Direction the camera faces relative to device screen", "1");
        expected.put("Flash", "true");
        expected.put("Auto Exposure Modes", "0,1,3");
        // Sizes are written as width X height and joined by a comma and a space; each range is
        // followed by a comma, trailing one included; floats print as Java floats, so 6f shows as
        // 6.0.
        expected.put("JPEG thumbnail size", "320X240, 0X0");
        expected.put("Frame Rate Ranges", "[15, 30],[30, 30],");
        expected.put("Focal Lengths", "4.38,6.0");
        expected.put("Exposure compensation  Smallest Step", "1/3");
        // A key with no label of its own is shown under its key name.
        expected.put("android.lens.info.minimumFocusDistance", "10.0");
        expected.put("com.example.bytes", "1,2");
        assertEquals(expected, rows(pages.getChildAt(0).findViewById(R.id.camera_details_layout)));
        assertEquals(Collections.singletonMap("Direction the camera faces relative to device screen", "0"),
                rows(pages.getChildAt(1).findViewById(R.id.camera_details_layout)));
    }

    @Implements(Camera.class)
    public static class CountedRelease extends ShadowCamera {
        /**
         * Counts release calls across the cameras used in a run.
         */
        static int released;

        @Implementation
        @Override
        protected void release() {
            released++;
            super.release();
        }
    }

    @Test
    @Config(shadows = CountedRelease.class)
    public void cameraScreenOnLollipopReleasesTheCameraItRead() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainScreen a = Launch.start();
        // With SDK_INT at 21 the Camera screen reads the camera registered through ShadowCamera
        // rather than CameraManager, and that one camera gives one tab.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        Launch.select(a, R.id.camera);
        assertEquals(1, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        assertEquals(1, CountedRelease.released); // other apps can open it again
    }

    @Test
    public void techSpecsScreenListsSystemFeatures() {
        MainScreen a = Launch.start();
        for (String name : new String[]{"android.hardware.wifi", "android.software.picture_in_picture",
                "android.hardware.wifi.aware", "android.hardware.camera.any", "com.example.feature", null}) { // null: unnamed, skipped
            FeatureInfo f = new FeatureInfo();
            f.name = name;
            shadowOf(a.getPackageManager()).addSystemAvailableFeature(f);
            // Each named feature is both listed and marked present; the unnamed one is only
            // listed.
            if (name != null) shadowOf(a.getPackageManager()).setSystemFeature(name, true);
        }
        Launch.select(a, R.id.tech_spec);
        Map<String, String> expected = new HashMap<>();
        // Known feature names show as readable labels, while an unknown name such as
        // com.example.feature shows as it is; each value is whether the feature is present.
        expected.put("WiFi", "true");
        expected.put("Picture in Picture", "true");
        expected.put("Wi-Fi Aware", "true");
        expected.put("Any Camera", "true"); // any built-in camera, not an external one
        expected.put("com.example.feature", "true");
        assertEquals(expected, rows(a.findViewById(R.id.specs_details_layout)));
    }
}
