/*
 * Lists each named system feature the package manager reports as a row holding a readable label
 * and an availability flag, with a thin gray divider under each row. onCreateView sets the action
 * bar title and requests an ad into the host activity's AdView. It then builds every row in code
 * and appends it to the specs_details_layout container. getName turns raw feature strings into
 * labels, and getColor resolves color resources for the value text and the dividers. All setup
 * runs inside one catch-all, so a failure partway through keeps the rows built so far and still
 * returns the view.
 */
package in.jalrera.mydevice;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class TechSpecsInfo extends Fragment {

    View view;
    /**
     * Container from the inflated layout that receives a row, then a divider, for each named
     * feature, in the order the package manager returns them.
     */
    private LinearLayout main_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tech_specs_info, container, false);
        // A host that is not AppCompat, a null action bar, or a missing AdView or container throws
        // inside this try and is only logged, which leaves the view without rows.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tech_specs);
            main_layout = (LinearLayout) view.findViewById(R.id.specs_details_layout);
            //adview

            AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
            // The AdView belongs to the host activity's layout, not this fragment's, and gets a
            // new request each time this view is created.
            final AdRequest ad = new AdRequest.Builder().build();
            mAdView.loadAd(ad);
            // Rows follow this array's order as returned, with no sorting.
            FeatureInfo[] f = getActivity().getPackageManager().getSystemAvailableFeatures();
            // Each feature that passes the name check adds exactly two children to main_layout, a
            // row and a divider; the check rejects the literal text "null" as well as a null
            // reference.
            for (FeatureInfo info : f) {
                // entries without a feature name (e.g. the OpenGL ES version) are skipped
                if (info.name != null && !info.name.equals("null")) {

                    // A new horizontal row for each feature; setMargins takes raw pixels, so 5
                    // here means 5 px, not 5 dp.
                    LinearLayout layout = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutparam.setMargins(5, 5, 5, 5);

                    layout.setLayoutParams(layoutparam);
                    // This sum of 10 is what the label's weight 6 and the value's weight 4 divide
                    // between them.
                    layout.setWeightSum(10);
                    layout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView key_txt = new TextView(getActivity());
                    TextView value_txt = new TextView(getActivity());
                    LinearLayout.LayoutParams keyparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    keyparam.gravity = Gravity.CENTER_HORIZONTAL;
                    keyparam.weight = 6;
                    // Margins of 10 px above and below the label set the row's height around it.
                    keyparam.setMargins(0, 10, 0, 10);

                    String key = info.name;

                    // TextViewCompat applies the style resource on API levels where TextView has
                    // no setTextAppearance(int).
                    TextViewCompat.setTextAppearance(key_txt, R.style.TextAppearance_AppCompat_Medium);
                    key_txt.setLayoutParams(keyparam);
                    // Shows the readable label when getName knows the key, otherwise the raw
                    // feature string.
                    key_txt.setText(getName(key));
                    layout.addView(key_txt);

                    LinearLayout.LayoutParams valueparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    valueparam.gravity = Gravity.CENTER;
                    valueparam.weight = 4;
                    // Left margin 5 px and right margin 15 px keep the flag away from the row's
                    // edge.
                    valueparam.setMargins(5, 0, 15, 0);
                    TextViewCompat.setTextAppearance(value_txt, R.style.TextAppearance_AppCompat_Medium);
                    // Aligned to the end and centred vertically, so the flags line up at the row's
                    // end whatever the label length.
                    value_txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                    value_txt.setTextColor(getColor(getActivity(), R.color.value_color));
                    // Queries the feature again by its name and shows the boolean as "true" or
                    // "false".
                    value_txt.setText(String.valueOf(getActivity().getPackageManager().hasSystemFeature(key)));
                    value_txt.setLayoutParams(valueparam);

                    layout.addView(value_txt);
                    main_layout.addView(layout);
                    // This local shadows the view field; the fragment's inflated root is still
                    // what gets returned.
                    View view = new View(getActivity());
                    // The divider is 6 px tall, spans the full width, and is inset 24 px at each
                    // side.
                    LinearLayout.LayoutParams viewparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6);
                    view.setBackgroundColor(getColor(getActivity(), android.R.color.darker_gray));
                    viewparam.setMargins(24, 0, 24, 0);
                    view.setLayoutParams(viewparam);
                    main_layout.addView(view);
                }
            }
        } catch (Exception e) {
            // The tag and message are the class and method of the top stack frame; the exception
            // is attached for the full trace.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    /**
     * Picks the lookup by API level: from Marshmallow (23) on it goes through ContextCompat, and
     * on earlier levels through Resources.getColor(int), which applies no theme.
     */
    public int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Maps a feature string to a label by exact match only, and unknown keys come back unchanged.
     * For example "android.hardware.nfc" becomes "NFC", but a sub-feature without its own case,
     * such as "android.hardware.nfc.uicc", shows raw. A null key would throw in the string switch,
     * which the caller's null check prevents.
     */
    public String getName(String key) {
        String name = key;
        switch (key) {
            case "android.hardware.type.embedded":
                name = "Embedded Device";
                break;
            case "android.hardware.consumerir":
                name = "Infrared";
                break;
            case "android.hardware.bluetooth_le":
                name = "Bluetooth Low energy Radio";
                break;
            case "android.hardware.bluetooth":
                name = "Bluetooth";
                break;
            case "android.hardware.wifi":
                name = "WiFi";
                break;
            case "android.hardware.nfc":
                name = "NFC";
                break;
            // Keys that share a prefix need a case each because the whole string is compared, and
            // in a string switch the order of cases does not change the result.
            case "android.hardware.nfc.hcef":
                name = "NFC-F card emulation";
                break;
            case "android.hardware.nfc.hce":
                name = "NFC card emulation";
                break;
            case "android.hardware.sensor.proximity":
                name = "Proximity Sensor";
                break;
            case "android.hardware.sensor.accelerometer":
                name = "Accelerometer Sensor";
                break;
            case "android.hardware.sensor.ambient_temperature":
                name = "Ambient Temperature Sensor";
                break;
            case "android.hardware.sensor.gyroscope":
                name = "Gyroscope Sensor";
                break;
            case "android.hardware.sensor.light":
                name = "Light Sensor";
                break;
            case "android.hardware.sensor.relative_humidity":
                name = "Humidity Sensor";
                break;
            case "android.hardware.sensor.barometer":
                name = "Barometer (air pressure sensor)";
                break;
            case "android.hardware.sensor.stepdetector":
                name = "Step detector Sensor";
                break;
            case "android.hardware.sensor.stepcounter":
                name = "Step Counter Sensor";
                break;
            case "android.hardware.sensor.heartrate":
                name = "HeartRate Sensor";
                break;
            case "android.hardware.sensor.heartrate.ecg":
                name = "ECG Sensor";
                break;
            case "android.hardware.sensor.compass":
                name = "Magnetometer(compass) Sensor";
                break;
            case "android.software.sip":
                name = "SIP";
                break;
            case "android.software.backup":
                name = "Backup";
                break;
            case "android.software.device_admin":
                name = "Device Admin";
                break;
            case "android.hardware.wifi.direct":
                name = "Wi-Fi Direct ";
                break;
            case "android.hardware.sensor.hifi_sensors":
                name = "HiFi Sensor";
                break;
            case "android.hardware.audio.output":
                name = "Audio Output";
                break;
            case "android.hardware.microphone":
                name = "Microphone";
                break;
            case "android.hardware.camera.flash":
                name = "Flash";
                break;
            case "android.software.verified_boot":
                name = "Verified Boot Support";
                break;
            case "android.software.live_wallpaper":
                name = "Live Wallpaper";
                break;
            case "android.hardware.audio.pro":
                name = "Audio Pro";
                break;
            case "android.software.managed_users":
                name = "Support New User";
                break;
            case "android.hardware.vr.headtracking":
                name = "VR Head Tracking";
                break;
            case "android.hardware.usb.accessory":
                name = "USB Accessory";
                break;
            case "android.software.midi":
                name = "MIDI";
                break;
            case "android.software.app_widgets":
                name = "App Widgets";
                break;
            case "android.software.autofill":
                name = "Auto Fill";
                break;
            case "android.hardware.camera.front":
                name = "Front Face Camera";
                break;
            case "android.software.picture_in_picture":
                name = "Picture in Picture";
                break;
            case "android.hardware.camera.external":
                name = "External Camera Support";
                break;
            case "android.hardware.telephony.cdma":
                name = "CDMA";
                break;
            case "android.hardware.type.automotive":
                name = "Automotive";
                break;
            case "android.hardware.touchscreen":
                name = "Touch Screen";
                break;
            case "android.software.sip.voip":
                name = "SIP VOIP";
                break;
            case "android.hardware.camera":
                name = "Camera";
                break;
            // Only the extension pack key has a label here; the OpenGL ES version entry carries no
            // name and never reaches this method.
            case "android.hardware.opengles.aep":
                name = "OpenGL ES";
                break;
            case "android.hardware.camera.autofocus":
                name = "Camera Auto-Focus";
                break;
            case "android.software.live_tv":
                name = "Live Tv";
                break;
            case "android.software.leanback_only":
                name = "Support leanback only";
                break;
            case "android.hardware.location.network":
                name = "Location Using Network";
                break;
            case "android.hardware.fingerprint":
                name = "FingerPrint";
                break;
            case "android.software.leanback":
                name = "LeanBack UI";
                break;
            case "android.software.freeform_window_management":
                name = "Window Management";
                break;
            case "android.hardware.location":
                name = "Location";
                break;
            case "android.software.home_screen":
                name = "Home Screen";
                break;
            case "android.software.input_methods":
                name = "Support Input Method";
                break;
            case "android.software.securely_removes_users":
                name = "Secure Removal of User";
                break;
            case "android.hardware.usb.host":
                name = "USB Host";
                break;
            case "android.software.companion_device_setup":
                name = "Support Device Manager";
                break;
            case "android.software.connectionservice":
                name = "Connection service";
                break;
            // Faketouch and touchscreen multitouch keys are separate families with different
            // labels: "android.hardware.faketouch.multitouch.distinct" shows "Fake Touch
            // MultiTouch", while "android.hardware.touchscreen.multitouch.distinct" shows "Multi
            // Touch Distinct".
            case "android.hardware.faketouch.multitouch.jazzhand":
                name = "Fake Touch MultiTouch JazzHand";
                break;
            case "android.hardware.audio.low_latency":
                name = "Audio Low Latency";
                break;
            case "android.hardware.ethernet":
                name = "Ethernet";
                break;
            case "android.hardware.faketouch":
                name = "Fake Touch";
                break;
            case "android.hardware.telephony.gsm":
                name = "GSM";
                break;
            case "android.hardware.faketouch.multitouch.distinct":
                name = "Fake Touch MultiTouch";
                break;
            case "android.hardware.gamepad":
                name = "Game Pad";
                break;
            case "android.software.print":
                name = "Printing";
                break;
            case "android.hardware.screen.portrait":
                name = "Portrait";
                break;
            case "android.hardware.wifi.aware":
                name = "Wi-Fi Aware";
                break;
            case "android.hardware.telephony":
                name = "TelePhony Support";
                break;
            case "android.hardware.screen.landscape":
                name = "Landscape";
                break;
            case "android.hardware.location.gps":
                name = "GPS";
                break;
            case "android.hardware.touchscreen.multitouch.jazzhand":
                name = "Multi Touch Jazzhand";
                break;
            case "android.software.vr.mode":
                name = "VR";
                break;
            case "android.hardware.touchscreen.multitouch.distinct":
                name = "Multi Touch Distinct";
                break;
            case "android.hardware.camera.capability.manual_sensor":
                name = "Manual Sensor";
                break;
            case "android.hardware.touchscreen.multitouch":
                name = "Multi Touch";
                break;
            case "android.hardware.camera.capability.manual_post_processing":
                name = "Manual Post Processing";
                break;
            case "android.hardware.camera.capability.raw":
                name = "Raw Support";
                break;
            case "android.software.activities_on_secondary_displays":
                name = "Activities on Secondary Display";
                break;
            case "android.hardware.camera.level.full":
                name = "Camera Support Full Hardware";
                break;
            case "android.hardware.camera.any":
                name = "Any Camera";
                break;
            // An unmatched key leaves name as the raw key assigned at the top.
            default:
                break;
        }
        return name;
    }

}
