/*
 * Robolectric tests for the per-sensor pages in the sensors screen's ViewPager. Before each test,
 * three sensors are registered on the shadow SensorManager; tabs 0 and 1 are WiFi and GPS, so a
 * sensor's tab is its list index plus 2. Helpers open the screen, swipe the pager and find the
 * page fragment by its FragmentPagerAdapter tag. They then read its TextViews, push events through
 * the shadow, move the clock in 90 ms ticks, and draw the page's graph into a RecordingCanvas to
 * count one series' segments.
 */
package in.jalrera.mydevice.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.jalrera.mydevice.Launch;
import in.jalrera.mydevice.MainScreen;
import in.jalrera.mydevice.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SensorPagesTest {
    Context app = RuntimeEnvironment.getApplication();
    SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer, light, rotation;
    Fragment page;
    MainScreen activity;
    /** With the three sensors of sensors(), every type that has a page of its own. */
    static final int[] OTHER_PAGES = {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION,
            Sensor.TYPE_PRESSURE, Sensor.TYPE_TEMPERATURE, Sensor.TYPE_PROXIMITY, Sensor.TYPE_GRAVITY,
            Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_AMBIENT_TEMPERATURE,
            Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, Sensor.TYPE_GAME_ROTATION_VECTOR,
            Sensor.TYPE_GYROSCOPE_UNCALIBRATED, Sensor.TYPE_STEP_COUNTER};

    /**
     * Registration order sets the order of getSensorList and therefore the tab order.
     */
    private Sensor add(int type, String name, float range) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(s).setName(name);
        shadowOf(s).setMaximumRange(range);
        shadowOf(sm).addSensor(s);
        return s;
    }

    @Before
    public void sensors() {
        // tabs: WiFi, GPS, then 2, 3, 4
        accelerometer = add(Sensor.TYPE_ACCELEROMETER, "Accel", 19.6f);
        light = add(Sensor.TYPE_LIGHT, "Lux", 1000f);
        rotation = add(Sensor.TYPE_ROTATION_VECTOR, "Rot", 1f);
    }

    /**
     * Each call launches a new MainScreen, so settings committed earlier in a test are in place
     * when the page is built.
     */
    private void open(int position) {
        activity = Launch.open(R.id.sensors);
        swipe(position);
    }

    /** Opens the tab of this sensor: WiFi and GPS come first, then the sensors as the device lists them. */
    private void open(Sensor sensor) {
        // A sensor missing from the list gives -1 and therefore position 1, the GPS tab.
        open(sm.getSensorList(Sensor.TYPE_ALL).indexOf(sensor) + 2);
    }

    /**
     * Idling lets the pager create the page's fragment. The returned page count lets callers loop
     * over every tab.
     */
    private int swipe(int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.container);
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
        // fragments it adds.
        page = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
        return pager.getAdapter().getCount();
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void send(Sensor sensor, float... values) {
        // The event is delivered only to listeners registered for this sensor.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * The tests expect one new point per series for every 90 ms of simulated time, so n ticks
     * should add n points.
     */
    private void ticks(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90L * n));
    }

    /**
     * Returns null when the card holds no graph.
     */
    private View graphView() {
        return ((ViewGroup) page.getView().findViewById(R.id.graph_card)).getChildAt(0);
    }

    private RecordingCanvas graph(int colorId) {
        // The colour resource is resolved the same way the page resolves it, so the recorder
        // catches that series' segments.
        return RecordingCanvas.draw(graphView(), Utils.getColor(app, colorId));
    }

    @Test
    public void accelerometerPageShowsEventsAndPlotsOnePointPerTick() {
        // The accelerometer is the first sensor added, so it sits at tab 2.
        open(2);
        assertEquals("Accel", text(R.id.type_name));
        assertEquals("19.6 m/s\u00B2", text(R.id.maximum_range));

        ticks(2);
        // Segments already present from the points plotted during the first two ticks.
        int before = graph(R.color.color1).lines.size();
        send(accelerometer, 1.5f, -2f, 9.81f);
        assertEquals("1.50 m/s\u00B2", text(R.id.xvalue));
        assertEquals("-2.00 m/s\u00B2", text(R.id.yvalue));
        assertEquals("9.81 m/s\u00B2", text(R.id.zvalue));
        ticks(2);
        List<float[]> x = graph(R.color.color1).lines;
        // Two ticks add two points to the x series, and so two more segments.
        assertEquals(before + 2, x.size());
        // the new points (1.5) lie above the first ones (-1)
        assertTrue(x.get(before + 1)[3] < x.get(0)[1]);
        // The series drawn in color3 grows by the same two segments.
        assertEquals(before + 2, graph(R.color.color3).lines.size());

        ticks(200);
        // After 200 ticks the series holds at most 100 points, which is 99 segments.
        assertEquals(99, graph(R.color.color1).lines.size());
    }

    @Test
    public void lightPageShowsReadingAndFitsAxisToIt() {
        open(3);
        // The page shows a label here rather than the sensor's name "Lux".
        assertEquals("Illuminance : ", text(R.id.type_name));
        assertEquals("1000.00 lx", text(R.id.maximum_range));

        int before = graph(R.color.color1).lines.size();
        send(light, 250f);
        ticks(2);
        assertEquals("250.00 lx", text(R.id.xvalue));
        RecordingCanvas canvas = graph(R.color.color1);
        assertEquals(before + 2, canvas.lines.size());
        // After a 250 lux reading the y axis is fitted to the data, with 260.0 among its labels
        // and 0.0 at the bottom.
        assertTrue(canvas.texts.contains("260.0") && canvas.texts.contains("0.0"));
    }

    @Test
    public void rotationVectorPageShowsValuesInAccelerationUnit() {
        open(4);
        // The rotation vector page gives its resolution with one decimal and the acceleration
        // unit.
        assertEquals("0.0 m/s\u00B2", text(R.id.resolution));

        int before = graph(R.color.color4).lines.size();
        send(rotation, 0.1f, 0.2f, 0.3f, 0.9f);
        assertEquals("0.10", text(R.id.xvalue));
        // The fourth event value, 0.9, appears in x1value with two decimals.
        assertEquals("0.90", text(R.id.x1value));
        ticks(2);
        assertEquals(before + 2, graph(R.color.color4).lines.size());
    }

    @Test
    public void pagesOpenWhenTheDeviceHasNoDefaultSensorOfTheirType() {
        for (int type : OTHER_PAGES) {
            // One sensor of each type in OTHER_PAGES is added, after the three from the setup
            // method.
            add(type, "Sensor " + type, 10f);
        }
        // The screen is opened while all sensors are still listed, so every tab is created.
        activity = Launch.open(R.id.sensors);
        // the tabs stay listed, as for sensors that only come as wake-up ones, but none is a default
        for (Sensor s : sm.getSensorList(Sensor.TYPE_ALL)) {
            // Removing the sensors afterwards leaves no default sensor for any page built from
            // here on.
            shadowOf(sm).removeSensor(s);
        }
        int count = swipe(2);
        for (int position = 2; position < count; position++) {
            swipe(position);
            ticks(2);
            // A page with no default sensor of its type puts no graph in its card.
            assertEquals(null, graphView());
        }
        // 2 fixed tabs plus 3 setup sensors plus 14 OTHER_PAGES types gives 19.
        assertEquals(19, count);
    }

    @Test
    public void pagesStopPlottingOnceLeft() {
        for (int type : OTHER_PAGES) {
            add(type, "Sensor " + type, 10f);
        }
        activity = Launch.open(R.id.sensors);
        List<View> graphs = new ArrayList<>();
        int count = swipe(2);
        // Visiting every tab creates each page's fragment and graph before the counts are taken.
        for (int position = 2; position < count; position++) {
            swipe(position);
            graphs.add(graphView());
        }
        ticks(3);
        // Selecting another drawer item leaves the sensors screen.
        Launch.select(activity, R.id.device);
        int color = Utils.getColor(app, R.color.color1);
        List<Integer> lines = new ArrayList<>();
        for (View graph : graphs) {
            // A snapshot of each graph's segment count, taken just after leaving.
            lines.add(RecordingCanvas.draw(graph, color).lines.size());
        }
        ticks(5);
        for (int i = 0; i < graphs.size(); i++) {
            // Equal counts after five more ticks show that no page kept adding points once it was
            // left.
            assertEquals("page " + (i + 2), (int) lines.get(i), RecordingCanvas.draw(graphs.get(i), color).lines.size());
        }
    }

    @Test
    public void unitPagesConvertRangesAndReadingsToTheChosenUnit() {
        // Committed before any page opens. The settings choose degrees, Fahrenheit, bar and feet.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Utils.ANGLE_PREFERENCE, Utils.UNIT_ANGLE_DEGREE)
                .putString(Utils.TEMPERATURE_PREFERENCE, Utils.UNIT_TEMPERATURE_FAHRENHEIT)
                .putString(Utils.PRESSURE_PREFERENCE, Utils.UNIT_PRESSURE_BAR)
                .putString(Utils.DISTANCE_PREFERENCE, Utils.UNIT_DISTANCE_FT).commit();
        // A range of π rad/s is shown as 180.00 degrees.
        Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE, "Gyro", (float) Math.PI);
        Sensor uncalibrated = add(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, "Raw gyro", (float) Math.PI);
        Sensor ambient = add(Sensor.TYPE_AMBIENT_TEMPERATURE, "Air", 85f);
        Sensor temperature = add(Sensor.TYPE_TEMPERATURE, "Chip", 100f);
        Sensor pressure = add(Sensor.TYPE_PRESSURE, "Baro", 1100f);
        // Proximity ranges are in centimetres: 5.08 cm is shown as 2.00 in under the feet setting.
        Sensor proximity = add(Sensor.TYPE_PROXIMITY, "Near", 5.08f);
        // A resolution of π/180 rad/s is shown as 1.0 degree.
        ReflectionHelpers.setField(uncalibrated, "mResolution", (float) (Math.PI / 180));
        // The 0.5 °C step is scaled by 9/5 without the 32° offset, giving 0.9 °F.
        ReflectionHelpers.setField(ambient, "mResolution", 0.5f);

        open(gyroscope);
        assertEquals("180.00 \u00B0", text(R.id.maximum_range));
        open(uncalibrated);
        assertEquals("180.00 \u00B0", text(R.id.maximum_range));
        assertEquals("1.0 \u00B0", text(R.id.resolution));
        open(ambient);
        // 85 °C * 9/5 + 32 = 185 °F.
        assertEquals("185.00 \u00B0F", text(R.id.maximum_range));
        assertEquals("0.9 \u00B0F", text(R.id.resolution));
        open(temperature);
        assertEquals("212.00 \u00B0F", text(R.id.maximum_range));
        send(temperature, 20f);
        // The reading is converted too: 20 °C * 9/5 + 32 = 68 °F.
        assertEquals("68.0 \u00B0F", text(R.id.xvalue));
        open(pressure);
        // Pressure sensors report hPa, so 1100 hPa is 1.10 bar.
        assertEquals("1.10 bar", text(R.id.maximum_range));
        open(proximity);
        assertEquals("2.00 in", text(R.id.maximum_range));
    }

    @Test
    public void minimumDelayIsShownInMicroseconds() {
        Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, "Raw mag", 100f);
        Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, "Raw gyro", 10f);
        // The minimum delay is set by reflection and shown unchanged in microseconds.
        ReflectionHelpers.setField(magnetic, "mMinDelay", 20000);
        ReflectionHelpers.setField(gyroscope, "mMinDelay", 10000);
        open(magnetic);
        assertEquals("20000 \u00B5s", text(R.id.minimum_delay));
        open(gyroscope);
        assertEquals("10000 \u00B5s", text(R.id.minimum_delay));
    }
}
