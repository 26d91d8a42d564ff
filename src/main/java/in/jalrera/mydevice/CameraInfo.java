/*
 * Collects camera characteristics once the CAMERA permission is held and shows them as key/value
 * rows, one pager tab per camera. onCreateView fills the static rear and front maps. Up to API 21
 * it opens cameras with the old Camera API and parses their reflected parameter string. Above that
 * it reads the CameraCharacteristics of the first two camera ids, turning each value into text and
 * each key name into a readable label. The cameras list sets the page count, and each
 * CameraFragment page reads rear for position 0 and front otherwise, building one row and one
 * divider per map entry.
 */
package in.jalrera.mydevice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class CameraInfo extends Fragment {


    View view;
    Camera camera;
    /**
     * Static so the static CameraFragment pages can read them. onCreateView replaces a map only
     * when it finds that camera; otherwise the map keeps whatever an earlier call stored.
     */
    public static Map<String, String> rear = new HashMap<>();
    public static Map<String, String> front = new HashMap<>();
    /**
     * One entry per camera found, 0 for rear and 1 for front. Only its size is used, as the
     * pager's page count.
     */
    ArrayList<Integer> cameras = new ArrayList<>();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Assigned only on the camera2 path; getcamdetails reads characteristics through it.
     */
    private CameraManager manager;

    public CameraInfo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_camera_info, container, false);
        // The banner belongs to the host activity's layout, so it is looked up through
        // getActivity() rather than this fragment's view.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.camera);
            // Without CAMERA permission this only asks for it, with request code 102. cameras
            // stays empty, so the pager built below has no pages until the grant arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            } else {
                // API 21 (LOLLIPOP) and below use the old Camera API. Newer releases go through
                // the camera2 CameraManager.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    if (Camera.getNumberOfCameras() > 0) {
                        cameras.add(0);
                        // Camera.open() with no argument opens the first back-facing camera.
                        // getcameradetails releases it after reading.
                        rear = getcameradetails(Camera.open());
                    }
                    // Opening camera 1 has its own try block, so a failure there is only logged
                    // and the rear details already read are kept.
                    try {
                        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            cameras.add(1);
                            front = getcameradetails(Camera.open(1));

                        }
                    } catch (Exception e) {
                        Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
                    }
                } else {
                    manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
                    // The order of getCameraIdList decides which camera lands on which tab.
                    String[] ids = manager.getCameraIdList();
                    Log.e("ids", Arrays.toString(ids));
                    // The first id is taken as rear and the second as front, matching the page
                    // titles. With three or more ids, cameras still holds only 0 and 1, so later
                    // cameras get no page.
                    if (ids.length > 1) {
                        cameras.add(0);
                        cameras.add(1);
                    } else if (ids.length > 0) {
                        cameras.add(0);
                    }
                    if (ids.length > 0) {
                        rear = getcamdetails(ids[0]);
                    }
                    if (ids.length > 1) {
                        front = getcamdetails(ids[1]);
                    }
                }
            }
            // The pager is built on every path, including before the permission is granted. Its
            // page count is the size of cameras at this moment.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
            mViewPager = (ViewPager) view.findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    /**
     * Only the first result, for CAMERA, is checked. The storage result has no effect here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once the camera is granted, the view is built again, now with the camera pages.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * One pager page. Section number 0 shows the rear map and any other number shows the front
     * map.
     */
    public static class CameraFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        CardView card;
        LinearLayout main_layout;

        public CameraFragment() {
        }

        /**
         * The position travels in the arguments Bundle, which the framework keeps when it
         * recreates the fragment, so it survives where a constructor parameter would not.
         */
        public static CameraFragment newInstance(int sectionNumber) {
            CameraFragment fragment = new CameraFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.camera_fragment, container, false);
            card = (CardView) rootView.findViewById(R.id.camera_details_card);
            main_layout = (LinearLayout) rootView.findViewById(R.id.camera_details_layout);
            Log.e("position", String.valueOf(getArguments().getInt(ARG_SECTION_NUMBER)));
            Map<String, String> val;
            // The static map is read when the view is created, so a page built while the map is
            // still empty shows no rows.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 0) {
                val = rear;
            } else {
                val = front;
            }
            // Each entry becomes a horizontal row with key and value text, followed by a 6-pixel
            // gray divider. HashMap iteration has no fixed order, so row order is not sorted and
            // can vary between runs.
            for (String key : val.keySet()) {
                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins and the divider sizes below are raw pixel values, not density-scaled
                // units.
                layoutparam.setMargins(5, 5, 5, 5);
                layout.setLayoutParams(layoutparam);
                // Weights 6 and 4 within the sum of 10. Both children are MATCH_PARENT, so the
                // weights share out a negative remainder: the key gets 40% and the value 60%, as
                // on the Tech Specs screen.
                layout.setWeightSum(10);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                TextView key_txt = new TextView(getActivity());
                TextView value_txt = new TextView(getActivity());
                LinearLayout.LayoutParams keyparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                keyparam.gravity = Gravity.CENTER_HORIZONTAL;
                keyparam.weight = 6;
                TextViewCompat.setTextAppearance(key_txt, R.style.TextAppearance_AppCompat_Medium);
                keyparam.setMargins(0, 10, 0, 10);
                key_txt.setLayoutParams(keyparam);
                key_txt.setText(key);
                layout.addView(key_txt);
                LinearLayout.LayoutParams valueparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                valueparam.gravity = Gravity.CENTER;
                valueparam.weight = 4;
                valueparam.setMargins(5, 0, 5, 0);
                TextViewCompat.setTextAppearance(value_txt, R.style.TextAppearance_AppCompat_Medium);
                // Right-aligns the value and centers it vertically within its share of the row.
                value_txt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                value_txt.setTextColor(getColor(getActivity(), R.color.value_color));
                value_txt.setText(val.get(key));
                value_txt.setLayoutParams(valueparam);
                layout.addView(value_txt);
                main_layout.addView(layout);
                View view = new View(getActivity());
                LinearLayout.LayoutParams viewparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        6);
                view.setBackgroundColor(getColor(getActivity(), android.R.color.darker_gray));
                // Insets the divider 24 pixels from each side of the card's layout.
                viewparam.setMargins(24, 0, 24, 0);
                view.setLayoutParams(viewparam);
                main_layout.addView(view);
            }

            return rootView;
        }


        /**
         * Same version split as the other screens' getColor: ContextCompat from API 23, Resources
         * below.
         */
        public int getColor(Context context, int id) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return ContextCompat.getColor(context, id);
            } else {
                return context.getResources().getColor(id);
            }
        }
    }

    /**
     * Not static, because getCount reads the enclosing fragment's cameras list.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CameraFragment.newInstance(position);
        }

        @Override
        public int getCount() {

            return cameras.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled rear, 1 front, and any other position gets an empty title.
            return position == 0 ? getString(R.string.rear_camera) : position == 1 ? getString(R.string.front_camera) : "";
        }
    }

    /**
     * Reads every characteristic of one camera id into a label-to-text map. The value's class
     * simple name chooses the formatting: arrays go through the getString overloads, a
     * StreamConfigurationMap lists its SurfaceHolder output sizes, and single objects use their
     * toString. A type with no case keeps the empty string, so its label still appears with a
     * blank value. An exception stops the loop, and the entries gathered up to that point are
     * returned.
     */
    public Map<String, String> getcamdetails(String id) {
        Map<String, String> values = new HashMap<>();
        try {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(id);

            for (CameraCharacteristics.Key<?> key : cameraCharacteristics.getKeys()) {
                Object val = cameraCharacteristics.get(key);
                String value = "";
                switch (val.getClass().getSimpleName()) {
                    case "int[]":
                        value = getString((int[]) val);
                        break;
                    case "Range[]":
                        value = getString((Range[]) val);
                        break;
                    case "Range":
                        value = String.valueOf(val);
                        break;
                    case "Rational":
                        value = String.valueOf(val);
                        break;
                    case "Boolean":
                        value = String.valueOf(val);
                        break;
                    case "Integer":
                        value = String.valueOf(val);
                        break;
                    case "Size[]":
                        value = getString((Size[]) val);
                        break;
                    case "float[]":
                        value = getString((float[]) val);
                        break;
                    case "byte[]":
                        value = getString((byte[]) val);
                        break;
                    case "Float":
                        value = String.valueOf(val);
                        break;
                    case "StreamConfigurationMap":
                        value = getString((StreamConfigurationMap) val);
                        break;
                    case "Rect":
                        value = String.valueOf(val);
                        break;
                    case "SizeF":
                        value = String.valueOf(val);
                        break;
                    case "Size":
                        value = String.valueOf(val);
                        break;
                }
                // A key name with no case in getkey is stored under its raw dotted name.
                values.put(getkey(key.getName()), value);
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return values;
    }

    /**
     * Lists only the output sizes available for a SurfaceHolder target, for example 1920X1080,
     * 1280X720.
     */
    private String getString(StreamConfigurationMap val) {
        return getString(val.getOutputSizes(SurfaceHolder.class));
    }

    /**
     * Turns a characteristic key name into a display label. A name without a case is returned
     * unchanged.
     */
    private String getkey(String name) {
        switch (name) {
            case "android.colorCorrection.availableAberrationModes":
                name = "Aberration Modes";
                break;
            case "android.control.aeAvailableAntibandingModes":
                name = "Auto Exposure Antibanding Modes";
                break;
            case "android.control.aeAvailableModes":
                name = "Auto Exposure Modes";
                break;
            case "android.control.aeAvailableTargetFpsRanges":
                name = "Frame Rate Ranges";
                break;
            case "android.control.aeCompensationRange":
                name = "Maximum and minimum exposure compensation";
                break;
            case "android.control.aeCompensationStep":
                name = "Exposure compensation  Smallest Step";
                break;
            case "android.control.aeLockAvailable":
                name = "MANUAL_SENSOR / BURST_CAPTURE ";
                break;
            case "android.control.awbLockAvailable":
                name = "MANUAL_POST_PROCESSING / BURST_CAPTURE";
                break;
            case "android.control.afAvailableModes":
                name = "Auto-Focus Mods";
                break;
            case "android.control.maxRegionsAe":
                name = "Maximum no of metering regions in Auto-Exposure";
                break;
            case "android.control.maxRegionsAf":
                name = "Maximum no of metering regions in Auto-Focus";
                break;
            case "android.control.maxRegionsAwb":
                name = "Maximum no of metering regions in Auto-White-Balance";
                break;
            case "android.control.awbAvailableModes":
                name = "Auto-White-Balance Mode";
                break;
            case "android.info.supportedHardwareLevel":
                name = "Hardware Level";
                break;
            case "android.control.availableEffects":
                name = "Color Effects";
                break;
            case "android.control.availableModes":
                name = "Control Modes";
                break;
            case "android.control.availableSceneModes":
                name = "Scene Modes";
                break;
            case "android.control.availableVideoStabilizationModes":
                name = "Video stabilization modes";
                break;
            case "android.lens.facing":
                name = "Direction the camera faces relative to device screen";
                break;
            case "android.jpeg.availableThumbnailSizes":
                name = "JPEG thumbnail size";
                break;
            case "android.flash.info.available":
                name = "Flash";
                break;
            case "android.lens.info.availableFocalLengths":
                name = "Focal Lengths";
                break;
            case "android.noiseReduction.availableNoiseReductionModes":
                name = "Noise Reduction Mode";
                break;
            case "android.request.availableCapabilities":
                name = "Capabilities that this camera device advertises as fully supporting";
                break;
            case "android.request.maxNumOutputProc":
                name = "Maximum numbers of different types of output streams (non stalling)";
                break;
            case "android.request.maxNumOutputProcStalling":
                name = "Maximum numbers of different types of output streams(stalling)";
                break;
            case "android.request.maxNumOutputRaw":
                name = "Max No of output Stream for RAW";
                break;
            case "android.request.partialResultCount":
                name = "Sub Components Results";
                break;
            case "android.scaler.availableMaxDigitalZoom":
                name = "Max Digital ZOom";
                break;
            case "android.scaler.croppingType":
                name = "Crop Type";
                break;
            case "android.scaler.streamConfigurationMap":
                name = "Stream Configuration";
                break;
            case "android.sensor.availableTestPatternModes":
                name = "Sensor test pattern modes";
                break;
            case "android.sensor.info.activeArraySize":
                name = "Area of the image sensor which corresponds to active pixels";
                break;
            case "android.sensor.info.physicalSize":
                name = "Physical dimensions of the full pixel array";
                break;
            case "android.sensor.info.pixelArraySize":
                name = "Dimensions of the full pixel array";
                break;
            case "android.sensor.info.timestampSource":
                name = "Time Stamp Source";
                break;
            case "android.sensor.orientation":
                name = "Sensor Orientation";
                break;
            case "android.statistics.info.availableFaceDetectModes":
                name = "Face Detection Mode";
                break;
            case "android.statistics.info.maxFaceCount":
                name = "Maximum number of simultaneously detectable faces";
                break;
            case "android.sync.maxLatency":
                name = "Maximum number of frames that can occur after a request ";
                break;
        }
        return name;
    }

    /**
     * Joins sizes as width X height with ", " between them. i counts from 1, so no separator
     * follows the last item, and an empty array gives an empty string. For example, 640x480 and
     * 320x240 give "640X480, 320X240".
     */
    private String getString(Size[] val) {
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (Size a : val) {
            builder.append(a.getWidth() + "X" + a.getHeight());
            if (i != val.length) {
                builder.append(", ");
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Appends each range's toString followed by a comma, including after the last range. An empty
     * array gives an empty string.
     */
    private String getString(Range[] val) {
        StringBuilder builder = new StringBuilder();
        for (Range a : val) {
            builder.append(a.toString()).append(",");
        }
        return builder.toString();
    }

    /**
     * Joins with bare commas and no spaces, using the same counter trick as the sizes, so {0, 1,
     * 2} gives "0,1,2".
     */
    private String getString(int[] val) {
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (int a : val) {
            builder.append(a);
            if (i != val.length) {
                builder.append(",");
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Same joining as the int overload, using Java's float formatting, so {4.0, 2.5} gives
     * "4.0,2.5".
     */
    private String getString(float[] val) {
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (float a : val) {
            builder.append(a);
            if (i != val.length) {
                builder.append(",");
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Same joining again, with bytes printed as signed decimals, so a byte of 0xFF shows as -1.
     */
    private String getString(byte[] val) {
        StringBuilder builder = new StringBuilder();
        int i = 1;
        for (byte a : val) {
            builder.append(a);
            if (i != val.length) {
                builder.append(",");
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Reads the flattened parameter string from the camera's non-public native_getParameters
     * method through reflection, then splits it into key/value pairs. Static so it needs no
     * fragment state. Any failure returns whatever was parsed so far, possibly nothing. The
     * camera is released afterwards, so that other apps can open it.
     */
    public static Map<String, String> getcameradetails(android.hardware.Camera cam) {
        Map<String, String> result = new HashMap<>(64);
        try {
            Class camClass = cam.getClass();
            Method getNativeParams = camClass.getDeclaredMethod("native_getParameters");
            getNativeParams.setAccessible(true);
            String rawParamsStr = (String) getNativeParams.invoke(cam);
            // Entries are separated by ';' and each one splits at its first '='. For example,
            // "a=b=c" gives key "a" and value "b=c". An entry with no '=' is skipped, and a
            // repeated key keeps its last value.
            TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
            splitter.setString(rawParamsStr);
            for (String kv : splitter) {
                int pos = kv.indexOf('=');
                if (pos != -1) {
                    result.put(kv.substring(0, pos), kv.substring(pos + 1));
                }
            }

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        // Sits after the catch, so the camera the caller opened is released even when reading the
        // parameters fails.
        cam.release();
        return result;
    }

}
