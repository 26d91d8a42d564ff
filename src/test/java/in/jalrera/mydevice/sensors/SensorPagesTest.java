package in.jalrera.mydevice.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import in.jalrera.mydevice.Launch;
import in.jalrera.mydevice.MainScreen;
import in.jalrera.mydevice.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorPagesTest {
    Context app = RuntimeEnvironment.getApplication();
    SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer, light, rotation;
    Fragment page;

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

    private void open(int position) {
        MainScreen activity = Launch.open(R.id.sensors);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
        page = screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    private void ticks(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90L * n));
    }

    private RecordingCanvas graph(int colorId) {
        ViewGroup card = (ViewGroup) page.getView().findViewById(R.id.graph_card);
        return RecordingCanvas.draw(card.getChildAt(0), Utils.getColor(app, colorId));
    }

    @Test
    public void accelerometerPageShowsEventsAndPlotsOnePointPerTick() {
        open(2);
        assertEquals("Accel", text(R.id.type_name));
        assertEquals("19.6 m/s\u00B2", text(R.id.maximum_range));

        ticks(2);
        int before = graph(R.color.color1).lines.size();
        send(accelerometer, 1.5f, -2f, 9.81f);
        assertEquals("1.50 m/s\u00B2", text(R.id.xvalue));
        assertEquals("-2.00 m/s\u00B2", text(R.id.yvalue));
        assertEquals("9.81 m/s\u00B2", text(R.id.zvalue));
        ticks(2);
        List<float[]> x = graph(R.color.color1).lines;
        assertEquals(before + 2, x.size());
        // the new points (1.5) lie above the first ones (-1)
        assertTrue(x.get(before + 1)[3] < x.get(0)[1]);
        assertEquals(before + 2, graph(R.color.color3).lines.size());

        ticks(200);
        assertEquals(99, graph(R.color.color1).lines.size());
    }

    @Test
    public void lightPageShowsReadingAndFitsAxisToIt() {
        open(3);
        assertEquals("Illuminance : ", text(R.id.type_name));
        assertEquals("1000.00 lx", text(R.id.maximum_range));

        int before = graph(R.color.color1).lines.size();
        send(light, 250f);
        ticks(2);
        assertEquals("250.00 lx", text(R.id.xvalue));
        RecordingCanvas canvas = graph(R.color.color1);
        assertEquals(before + 2, canvas.lines.size());
        assertTrue(canvas.texts.contains("260.0") && canvas.texts.contains("0.0"));
    }

    @Test
    public void rotationVectorPageShowsValuesInAccelerationUnit() {
        open(4);
        assertEquals("0.0 m/s\u00B2", text(R.id.resolution));

        int before = graph(R.color.color4).lines.size();
        send(rotation, 0.1f, 0.2f, 0.3f, 0.9f);
        assertEquals("0.10", text(R.id.xvalue));
        assertEquals("0.90", text(R.id.x1value));
        ticks(2);
        assertEquals(before + 2, graph(R.color.color4).lines.size());
    }
}
