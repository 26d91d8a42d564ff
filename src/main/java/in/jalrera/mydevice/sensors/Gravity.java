/*
 * Shows the device's gravity sensor in a fragment, in the acceleration unit chosen in the default
 * shared preferences. onCreateView reads the unit key once, fills the property card with values
 * suffixed by the unit label, and builds a three-series line graph. onSensorChanged converts each
 * axis through Utils, resizes the symmetric Y axis to fit the largest component, shows the values
 * and stores them in the currentGraphicValue fields. A Handler timer started in resumegraph plots
 * one point per series from those fields every MILISECONDS_DELAY ms. onResume registers the
 * listener and starts the timer, and onPause stops both.
 */
package in.jalrera.mydevice.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.jalrera.mydevice.R;
import in.jalrera.mydevice.sensors.Graph.CustomLabelFormatter;
import in.jalrera.mydevice.sensors.Graph.GraphView;
import in.jalrera.mydevice.sensors.Graph.GraphViewSeries;
import in.jalrera.mydevice.sensors.Graph.GraphViewStyle;
import in.jalrera.mydevice.sensors.Graph.LineGraphView;

import java.util.ArrayList;
import java.util.List;

public class Gravity extends Fragment implements SensorEventListener {
    /**
     * These static fields are shared by all Gravity instances: 100 points at one tick per 90 ms
     * fill the viewport in about 9000 ms.
     */
    protected static int N_GRAPIC_VALUES = 100, MILISECONDS_DELAY = 90;

    /**
     * Written on each sensor event and read on each timer tick; until the first event arrives, the
     * timer plots -1 for all three axes.
     */
    protected float currentGraphicValue1 = -1, currentGraphicValue2 = -1, currentGraphicValue3 = -1;

    /**
     * X position of the next sample; it counts ticks starting at 0.
     */
    protected double graphLastXValue = 0;

    private TextView xvalue, yvalue, zvalue, version, type, resolution, minimumdelay, maximumrange, power, vendor, name;

    private GraphView graph;

    private CardView graph_card;

    private CardView xyz;

    private SharedPreferences pref;
    /**
     * The unit key is read from preferences only in onCreateView, so a changed setting takes
     * effect when the view is next created; measure is the label Utils derives from that key and
     * is appended to the displayed values.
     */
    private String Unit;
    private String measure;
    View view;

    private SensorManager sensorManager;
    private Sensor sensor;

    /**
     * The series the timer feeds; addSeriestToGraph reassigns it to the same objects the graph
     * draws.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<>();

    /**
     * Bound to the looper of the creating thread; its runnable posts itself again after each tick
     * so the graph keeps moving.
     */
    protected final Handler mHandler = new Handler();

    private Runnable mTimer1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the try so the method always has a view to return, even if setup fails
        // partway.
        view = inflater.inflate(R.layout.fragment_sensor, container, false);
        try {
            graph_card = (CardView) view.findViewById(R.id.graph_card);

            version = (TextView) view.findViewById(R.id.version);
            type = (TextView) view.findViewById(R.id.type);
            resolution = (TextView) view.findViewById(R.id.resolution);
            minimumdelay = (TextView) view.findViewById(R.id.minimum_delay);
            maximumrange = (TextView) view.findViewById(R.id.maximum_range);
            power = (TextView) view.findViewById(R.id.power);
            vendor = (TextView) view.findViewById(R.id.vendor);
            name = (TextView) view.findViewById(R.id.name);

            zvalue = (TextView) view.findViewById(R.id.zvalue);
            yvalue = (TextView) view.findViewById(R.id.yvalue);
            xvalue = (TextView) view.findViewById(R.id.xvalue);

            graph = new LineGraphView(getActivity(), "");

            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A missing key falls back to "acceleration_ms"; the key is then passed to Utils both
            // for the label and for converting every reading.
            Unit = pref.getString("acceleration_unit", "acceleration_ms");
            measure = Utils.getAccelerationMeasure(Unit);

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // This is null if the device has no gravity sensor; the first call on it then throws
            // into the catch, and the rest of setup, including the graph, is skipped.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

            TextView type_name = (TextView) view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());
            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf(sensor.getResolution()) + " " + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.format("%.02f", sensor.getMaximumRange()) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // Order matters: graph is already set, and updateGraphicsLimits inside
            // customizeGraphView acts on that field; series are added only after styling.
            customizeGraphView(graph);

            addSeriestToGraph(graph);

            // The cast requires LinearLayout params on the graph; otherwise it throws and the
            // graph card stays empty.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);

            graph_card.addView(graph);

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return view;

    }


    public void onResume() {
        try {
            // Listener registration and the timer both start on resume; if registerListener
            // throws, resumegraph is skipped and the graph does not update.
            super.onResume();

            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);

            resumegraph();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }


    public void onPause() {
        try {
            // The handler is cleared first so the self-reposting tick cannot schedule itself again
            // after the pause.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }


    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // Utils returns a double, which is narrowed to float for both the text and the graph
            // fields.
            float x_value = (float) (Utils.getAccelerationValue(Unit, sensorEvent.values[0]));
            float y_value = (float) (Utils.getAccelerationValue(Unit, sensorEvent.values[1]));
            float z_value = (float) (Utils.getAccelerationValue(Unit, sensorEvent.values[2]));

            // This is the largest component by magnitude. For example, x=-3, y=9.8, z=-12 gives 12,
            // so the symmetric bound also covers negative readings.
            float maxValue = Math.max(Math.abs(z_value), Math.max(Math.abs(x_value), Math.abs(y_value)));

            // Widen the Y axis when a reading goes beyond the default range
            updateGraphicsLimits(10d);
            // The default is reapplied first on every event, so a reading of 12 sets the bounds to
            // ±14, and the next event with every component at or below 10 returns them to ±10. The
            // first event also replaces the initial bound set from the maximum range.
            if (maxValue > 10)
                updateGraphicsLimits(maxValue + 2.0);

            // The text shows two decimals plus the unit label, while the graph receives the
            // unrounded values below.
            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            yvalue.setText(String.format("%.02f", y_value) + " " + measure);
            zvalue.setText(String.format("%.02f", z_value) + " " + measure);

            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;

        } catch (Exception e) {
            // The fields are assigned last, so any throw earlier in this method drops only this
            // event and the graph keeps plotting the previous values.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }


    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * The same list is stored in graphData1 and attached to the view, up to three series; with
     * fewer series, the timer feeds only those.
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            graphData1 = getConcreteGraphData();
            int numberOfGraphs = graphData1.size();
            if (numberOfGraphs > 0)
                graphView.addSeries(graphData1.get(0));
            if (numberOfGraphs > 1)
                graphView.addSeries(graphData1.get(1));
            if (numberOfGraphs > 2)
                graphView.addSeries(graphData1.get(2));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

    }


    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // The viewport spans N_GRAPIC_VALUES x units, and touch input on the graph is turned
            // off.
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // The initial symmetric bound comes from the sensor's maximum range; onSensorChanged
            // replaces it from the first event onward.
            updateGraphicsLimits((double) sensor.getMaximumRange());

            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    // Y labels keep two decimals: 9.80665 → round(980.665) = 981 → 9.81; X values
                    // are printed as they are.
                    return isValueX ? Double.toString(value) : Double.toString(Math.round(value * 100.0) / 100.0);
                }
            });

            graphView.setShowLegend(false);
            graphView.setLegendAlign(GraphView.LegendAlign.TOP);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return graphView;
    }

    /**
     * The top is set to up and the bottom to -up; NaN is ignored, leaving the earlier bounds, and
     * any exception is logged rather than passed to the caller.
     */
    protected void updateGraphicsLimits(Double up) {
        try {
            if (!up.isNaN())
                graph.setManualYAxisBounds(up, -up);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    protected List<GraphViewSeries> getConcreteGraphData() {
        // Series order maps to axes in the timer: index 0 takes x, index 1 takes y and index 2
        // takes z. A failed color lookup returns only the series built before it.
        List<GraphViewSeries> graphData = new ArrayList<>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(
                    Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[0]));

            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(
                    Utils.getColor(getActivity(), R.color.color2), 4), new GraphView.GraphViewData[0]));

            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(
                    Utils.getColor(getActivity(), R.color.color3), 4), new GraphView.GraphViewData[0]));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return graphData;
    }

    protected void resumegraph() {
        try {
            // One tick appends the three current values at graphLastXValue, reposts itself after
            // MILISECONDS_DELAY ms, and then advances x by one; with no series, it stops without
            // reposting.
            mTimer1 = new Runnable() {

                @Override
                public void run() {
                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();

                    if (numberOfGraphs > 0) {
                        graphData1.get(0).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue1),
                                true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 1) {
                        graphData1.get(1).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue2),
                                true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 2) {
                        graphData1.get(2).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue3),
                                true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (advanceGraphic) {
                        // Removing every pending post first ensures that only this one repost is
                        // queued.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1;
                    }
                }
            };

            // Clearing first lets a second resume replace a running timer rather than run two; the
            // first sample is plotted one delay later.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
