/*
 * Converts raw sensor readings into the unit the user picked and builds the matching unit labels
 * and display strings. The temperature, distance and pressure helpers read the choice from the
 * default SharedPreferences under a preference key, falling back to the metric unit when nothing
 * is stored. The acceleration and angle helpers take the unit string from the caller instead. Each
 * value method is meant to be paired with its Measure method so that number and label agree; the
 * color and ad sizing helpers depend on the platform version and screen metrics.
 */
package in.jalrera.mydevice.sensors;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdSize;

public class Utils {

    /**
     * Feet per meter, used both for distance in feet and for acceleration in ft/s².
     */
    public static final double FEET_CONVERSION = 3.2808399;

    public static final String TEMPERATURE_PREFERENCE = "temperature_unit";
    public static final String ACCELERATION_PREFERENCE = "acceleration_unit";
    public static final String LOCATION_PREFERENCE = "location_unit";


    /**
     * The UNIT_ constants are the stored preference values compared with equals; a stored string
     * matching none of them gives an empty label.
     */
    public static final String UNIT_TEMPERATURE_CELSIUS = "temp_celsius";
    public static final String UNIT_TEMPERATURE_FAHRENHEIT = "temp_fahrenheit";
    public static final String UNIT_TEMPERATURE_KELVIN = "temp_kelvin";

    public static final String UNIT_ACCELERATION_MS = "acceleration_ms";
    public static final String UNIT_ACCELERATION_FTS = "acceleration_fts";

    public static final String UNIT_LOCATION_DEGREE = "location_degree";
    public static final String UNIT_LOCATION_DMS = "location_dms";

    public static String getTemperatureMeasure(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(Utils.TEMPERATURE_PREFERENCE, Utils.UNIT_TEMPERATURE_CELSIUS);
        return unit.equals(UNIT_TEMPERATURE_CELSIUS) ? "\u00B0C" : unit.equals(Utils.UNIT_TEMPERATURE_FAHRENHEIT) ? "\u00B0F"
                : unit.equals(Utils.UNIT_TEMPERATURE_KELVIN) ? "K" : "";
    }

    public static double getTemperatureValue(Context context, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(Utils.TEMPERATURE_PREFERENCE, Utils.UNIT_TEMPERATURE_CELSIUS);
        // The input is Celsius: Fahrenheit is 9/5·C + 32 and Kelvin adds 273, so 25 gives 77.0 or
        // 298.0. An unknown stored unit returns the value unchanged, while getTemperatureMeasure
        // then gives an empty label.
        return unit.equals(UNIT_TEMPERATURE_CELSIUS) ? value : unit.equals(Utils.UNIT_TEMPERATURE_FAHRENHEIT) ? ((9.0F * value) / 5.0) + 32.0
                : unit.equals(Utils.UNIT_TEMPERATURE_KELVIN) ? 273 + value : value;
    }

    public static String getAccelerationMeasure(String unit) {
        return unit.equals(UNIT_ACCELERATION_MS) ? "m/s\u00B2" : unit.equals(Utils.UNIT_ACCELERATION_FTS) ? "ft/s\u00B2"
                : "";
    }

    public static double getAccelerationValue(String unit, float value) {
        // Any unit other than ft/s², unknown ones included, leaves the m/s² value as is; 9.81
        // becomes about 32.19.
        return unit.equals(Utils.UNIT_ACCELERATION_FTS) ? value * FEET_CONVERSION : value;
    }

    public static int getColor(Context context, int color_id) {
        // From API 23 the support library call is used; below it the Resources overload without a
        // theme is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, color_id);
        } else {
            return context.getResources().getColor(color_id);
        }
    }

    public static AdSize getadsize(Activity activity) {

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point outSize = new Point();
        display.getSize(outSize);

        int width = outSize.x;
        // The pixel width is turned into dp, then dpToPx(23) is subtracted and the height is fixed
        // at 250. With xdpi 320 and a width of 1080 this is 540 − 46, an AdSize of 494 by 250.
        AdSize adSize = new AdSize(pxToDp(activity, width) - dpToPx(activity, 23), 250);
        return adSize;
    }

    public static int dpToPx(Activity activity, int dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The scale is the horizontal dpi over 160, not the logical density, so at xdpi 320 a
        // value of 23 dp becomes 46 px.
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static int pxToDp(Activity activity, int px) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Inverse of dpToPx using the same xdpi-based factor, rounded to the nearest whole dp.
        int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return dp;
    }

    public static final String DISTANCE_PREFERENCE = "distance_unit";
    public static final String UNIT_DISTANCE_M = "distance_m";
    public static final String UNIT_DISTANCE_FT = "distance_ft";
    /**
     * Inches per centimeter, applied when the caller passes centimeters and inch is true.
     */
    public static final double INCH_CONVERSION = 0.393700787;

    public static String getDistanceMeasure(Context context, boolean inch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(DISTANCE_PREFERENCE, UNIT_DISTANCE_M);
        // The inch flag picks the smaller unit in each system, cm or in, instead of m or ft.
        return unit.equals(UNIT_DISTANCE_M) ? (inch ? "cm" : "m") : unit.equals(UNIT_DISTANCE_FT) ? (inch ? "in" : "ft")
                : "";
    }

    public static double getDistanceValue(Context context, double value, boolean inch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(DISTANCE_PREFERENCE, UNIT_DISTANCE_M);
        // Metric returns the value unchanged, so the caller must pass cm when inch is true.
        // Imperial multiplies by inches per cm or by feet per meter, so 100 cm with inch gives
        // about 39.37. An unknown unit yields 0, unlike the other value helpers.
        return unit.equals(UNIT_DISTANCE_M) ? value : unit.equals(UNIT_DISTANCE_FT) ? inch ? value * INCH_CONVERSION
                : value * FEET_CONVERSION : 0;
    }

    public static final String PRESSURE_PREFERENCE = "pressure_unit";
    public static final String UNIT_PRESSURE_HPA = "pressure_hpa";
    public static final String UNIT_PRESSURE_BAR = "pressure_bar";
    public static final String UNIT_PRESSURE_ATM = "pressure_atm";
    public static final String UNIT_PRESSURE_PSI = "pressure_psi";
    public static final String UNIT_PRESSURE_MMHG = "pressure_mmhg";

    /**
     * Factors that turn hectopascals into each unit; 1013.25 hPa times ATM_CONVERSION gives about
     * 1.0 atm.
     */
    public static final double BAR_CONVERSION = 0.001;
    public static final double ATM_CONVERSION = 0.00098692326671601;
    public static final double PSI_CONVERSION = 0.014503773773022;
    public static final double MMHG_CONVERSION = 0.75006375541921;


    public static String getPressureMeasure(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(PRESSURE_PREFERENCE, UNIT_PRESSURE_HPA);
        return unit.equals(UNIT_PRESSURE_HPA) ? "hPa"
                : unit.equals(UNIT_PRESSURE_BAR) ? "bar" : unit.equals(UNIT_PRESSURE_ATM) ? "atm" : unit
                .equals(UNIT_PRESSURE_PSI) ? "psi" : unit.equals(UNIT_PRESSURE_MMHG) ? "mmHg" : "";
    }

    public static double getPressureValue(Context context, double value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(PRESSURE_PREFERENCE, UNIT_PRESSURE_HPA);
        // hPa and any unknown unit fall through to the raw value.
        return unit.equals(UNIT_PRESSURE_BAR) ? value * BAR_CONVERSION : unit.equals(UNIT_PRESSURE_ATM) ? value
                * ATM_CONVERSION : unit.equals(Utils.UNIT_PRESSURE_PSI) ? value * PSI_CONVERSION : unit
                .equals(Utils.UNIT_PRESSURE_MMHG) ? value * MMHG_CONVERSION : value;
    }

    public static String getPressureString(Context context, double value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String unit = prefs.getString(PRESSURE_PREFERENCE, UNIT_PRESSURE_HPA);
        // hPa and mmHg readings are in the hundreds, so they get two decimals; bar, atm and psi
        // give small numbers and get four.
        return unit.equals(UNIT_PRESSURE_MMHG) || unit.equals(UNIT_PRESSURE_HPA) ? String.format("%.02f", value)
                : String.format("%.04f", value);
    }

    public static final String ANGLE_PREFERENCE = "angle_unit";
    public static final String UNIT_ANGLE_RAD = "angle_rad";
    public static final String UNIT_ANGLE_DEGREE = "angle_degree";


    public static String getAngleMeasure(String unit) {
        return unit.equals(UNIT_ANGLE_DEGREE) ? "\u00B0" : unit.equals(UNIT_ANGLE_RAD) ? "rad" : "";
    }

    public static double getAngleValue(String unit, double value) {
        // The input is radians and only the degree unit converts, so π/2 gives 90.0, while radians
        // or unknown units pass through unchanged.
        return unit.equals(UNIT_ANGLE_DEGREE) ? Math.toDegrees(value) : value;
    }

    public static String getAngleString(String unit, double value) {
        // Radians get three decimals and every other unit gets one.
        return unit.equals(UNIT_ANGLE_RAD) ? String.format("%.03f", value) : String.format("%.01f",
                value);
    }

    public static String doubleFormatted(double value)
    {
    	// Anything below 1e-11 except zero goes to scientific notation, and that includes all
    	// negative numbers and NaN. So 5e-12 gives "5.000e-12" and -2.5 gives "-2.500e+00", while
    	// 0 and 3.5 print with ten decimals.
    	return !(value >= 0.00000000001) && value != 0 ? String.format("%6.3e",value) : String.format("%.10f", value);
    }

}
