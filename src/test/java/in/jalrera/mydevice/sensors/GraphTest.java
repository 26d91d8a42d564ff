/*
 * Checks the line graph's scrolling window and y-axis bounds by drawing it onto a RecordingCanvas,
 * then inspecting the red segments and label texts it recorded. draw() fills the graph: a viewport
 * of width 100 starting at 0, scrolling enabled, three fixed x labels, a formatter that rounds
 * values to whole numbers, and 150 points appended with scroll-to-end and a cap of 100. The view
 * is laid out at 400x300 before drawing, so segment pixel positions can be compared.
 */
package in.jalrera.mydevice.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import in.jalrera.mydevice.sensors.Graph.GraphView;
import in.jalrera.mydevice.sensors.Graph.GraphViewSeries;
import in.jalrera.mydevice.sensors.Graph.LineGraphView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * JUnit makes a new test-class instance for each test, so every test starts with a fresh,
     * empty graph and series.
     */
    GraphView graph = new LineGraphView(RuntimeEnvironment.getApplication(), "");
    /**
     * The series is drawn in red at width 4. Red is the colour the RecordingCanvas is told to
     * record.
     */
    GraphViewSeries series = new GraphViewSeries("x",
            new GraphViewSeries.GraphViewSeriesStyle(Color.RED, 4), new GraphView.GraphViewData[]{});

    private RecordingCanvas draw() {
        graph.setViewPort(0, 100);
        graph.setScrollable(true);
        graph.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
        graph.setCustomLabelFormatter((value, isX) -> String.valueOf(Math.round(value)));
        graph.addSeries(series);
        // With y equal to x, newer points sit higher. The cap of 100 drops the oldest points,
        // leaving x from 50 to 149.
        for (int x = 0; x < 150; x++) {
            series.appendData(new GraphView.GraphViewData(x, x), true, 100);
        }
        graph.layout(0, 0, 400, 300);
        return RecordingCanvas.draw(graph, Color.RED);
    }

    @Test
    public void keepsNewestPointsScrolledToEndWithBoundsFromData() {
        RecordingCanvas canvas = draw();
        // points 50..149 remain, all inside the viewport 49..149 that ends at the newest one
        assertEquals(99, canvas.lines.size());
        float[] first = canvas.lines.get(0), last = canvas.lines.get(98);
        // Screen y grows downward, so the oldest point (value 50) has a larger pixel y than the
        // newest (value 149).
        assertTrue(first[1] > last[3]);
        // The y labels come from the data minimum and maximum passed through the rounding
        // formatter.
        assertTrue(canvas.texts.containsAll(Arrays.asList("149", "50", "0s", "5s", "10s")));
    }

    @Test
    public void manualBoundsOverrideData() {
        // Arguments are maximum then minimum. With this range the y labels run 200, 0, -200.
        graph.setManualYAxisBounds(200, -200);
        RecordingCanvas canvas = draw();
        assertTrue(canvas.texts.containsAll(Arrays.asList("200", "0", "-200")));
        // the newest point (149) lies below the top, the oldest (50) above the middle
        assertTrue(canvas.lines.get(98)[3] > 300 * 0.1f && canvas.lines.get(0)[1] < 300 / 2f);

        // The minimum and maximum are replaced one at a time. The -200 label disappearing shows
        // the old bound is gone.
        graph.setManualYMinBound(100);
        graph.setManualYMaxBound(300);
        // The graph is redrawn directly, because draw() would add the series and its points a
        // second time.
        canvas = RecordingCanvas.draw(graph, Color.RED);
        assertTrue(canvas.texts.containsAll(Arrays.asList("300", "200", "100")));
        assertFalse(canvas.texts.contains("-200"));
    }
}
