/*
 * Shows the device's uncalibrated gyroscope: its fixed properties as text, and its six live
 * readings both as text and as six line series on a scrolling graph. onCreateView reads the
 * angle-unit preference, fills the property fields, sets up the graph and adds the series.
 * onSensorChanged converts each event with that unit, updates the texts and the Y bounds, and
 * stores the readings in the currentGraphicValue fields. A Handler runnable, started in onResume
 * and cleared in onPause, reads those fields every MILISECONDS_DELAY ms and appends them at an x
 * index that rises by one on each tick.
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
import in.jalrera.mydevice.sensors.Graph.GraphView.GraphViewData;
import in.jalrera.mydevice.sensors.Graph.GraphViewSeries;
import in.jalrera.mydevice.sensors.Graph.GraphViewStyle;
import in.jalrera.mydevice.sensors.Graph.LineGraphView;

import java.util.ArrayList;
import java.util.List;

public class GyroscopeUncalibrated extends Fragment implements SensorEventListener {
    /**
     * Latest converted readings, written by onSensorChanged and read by the timer. Fields 1 to 3
     * hold values[0..2] and fields 4 to 6 hold values[3..5]. Until the first event arrives, the
     * timer plots the starting value of -1.
     */
    protected float currentGraphicValue1 = -1.0f;
    protected float currentGraphicValue2 = -1.0f;
    protected float currentGraphicValue3 = -1.0f;
    protected float currentGraphicValue4 = -1.0f;
    protected float currentGraphicValue5 = -1.0f;
    protected float currentGraphicValue6 = -1.0f;
    /**
     * Number of points passed to appendData for each series, and also the width of the graph
     * viewport. It is static, so every instance shares it.
     */
    protected static int N_GRAPIC_VALUES = 100;
    /**
     * Delay in milliseconds between graph ticks. It is separate from the sensor rate chosen in
     * onResume.
     */
    protected static int MILISECONDS_DELAY = 90;

    /**
     * X coordinate of the next point. It is never reset, so after a pause the series carry on from
     * where they stopped.
     */
    protected double graphLastXValue = 0d;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment, and the graph runnable runs there.
     */
    protected final Handler mHandler = new Handler();

    private SensorManager sensorManager;
    private Sensor sensor;
    private CardView xyz, graph_card;
    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name,
            xvalue, yvalue, zvalue, x1value, y1value, z1value;
    private GraphView graph;
    /**
     * Starts empty and is replaced by getConcreteGraphData in addSeriestToGraph. The timer appends
     * only to series in this list, so while the list is empty a tick plots nothing and does not
     * reschedule itself.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();
    private SharedPreferences pref;
    /**
     * Preference value for the angle unit, read only in onCreateView. A change to the preference
     * takes effect only when the view is created again.
     */
    private String Unit;
    private String measure;
    private Runnable mTimer1;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gyroscope_uncalibrated, container, false);
        // Any exception during setup is logged by the catch, and the partly filled view is still
        // returned. For example, a device without an uncalibrated gyroscope gives a null sensor,
        // which throws at its first use. In that case the graph is never attached and graphData1
        // stays empty.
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
            z1value = (TextView) view.findViewById(R.id.z1value);
            y1value = (TextView) view.findViewById(R.id.y1value);
            x1value = (TextView) view.findViewById(R.id.x1value);
            graph = new LineGraphView(getActivity(), "");
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Defaults to angle_rad when no unit has been chosen. Unit must be set before
            // customizeGraphView runs, because that method converts the maximum range with it.
            Unit = pref.getString("angle_unit", "angle_rad");
            measure = Utils.getAngleMeasure(Unit);
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
            TextView type_name = (TextView) view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());
            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf((float) Utils.getAngleValue(Unit, sensor.getResolution())) + " " + measure);
            // getMinDelay reports microseconds, which is why the µs suffix is used.
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            // Formatted to two decimals in the default locale, so 34.906586 becomes 34.91.
            maximumrange.setText(String.format("%.02f", Utils.getAngleValue(Unit, sensor.getMaximumRange()))
                    + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // customizeGraphView must run here, after graph is assigned, because its
            // updateGraphicsLimits call writes to the graph field. It sets the first Y bounds from
            // the maximum range before any event arrives.
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            // The cast expects the graph's layout params to be LinearLayout ones already. If they
            // are not, the catch logs the error and the graph is never added to the card. The
            // margins are in pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);
        } catch (Exception e) {
            // The log tag is the class name and the message is the method name, both taken from
            // the top frame of the exception's stack trace.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return view;
    }

    @Override
    public void onResume() {
        try {
            // super.onResume runs first. Then the listener is registered at the UI rate and the
            // graph timer is started fresh.
            super.onResume();
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Clearing the handler first stops the graph timer, so no tick runs while paused.
            // resumegraph starts a new timer on the next resume.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Accuracy changes are ignored, so readings are shown whatever their reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {

            // For uncalibrated gyroscope events, values[0..2] are the rotation rates without drift
            // compensation and values[3..5] are the estimated drift. Each value is passed through
            // Utils.getAngleValue with the chosen unit before it is shown and plotted.
            float x_value = (float) Utils.getAngleValue(Unit, sensorEvent.values[0]);
            float y_value = (float) Utils.getAngleValue(Unit, sensorEvent.values[1]);
            float z_value = (float) Utils.getAngleValue(Unit, sensorEvent.values[2]);
            float x = (float) Utils.getAngleValue(Unit, sensorEvent.values[3]);
            float y = (float) Utils.getAngleValue(Unit, sensorEvent.values[4]);
            float z = (float) Utils.getAngleValue(Unit, sensorEvent.values[5]);

            // Largest magnitude of the three rates, then of all six, so negative readings widen
            // the symmetric axis too.
            float maxvalue1 = Math.max(Math.abs(z_value), Math.max(Math.abs(x_value), Math.abs(y_value)));
            float maxvalue2 = Math.max(Math.abs(z), Math.max(Math.abs(x), Math.abs(y)));
            float maxvalue = (maxvalue1 > maxvalue2) ? maxvalue1 : maxvalue2;

            // The bounds are reset to ±10 on every event and widened only when a magnitude exceeds
            // 10, so they shrink back once readings calm down. This also replaces the max-range
            // bounds set during setup. For example, readings of 3, -12.5 and 1 give a maxvalue of
            // 12.5 and bounds of 14.5 and -14.5.
            updateGraphicsLimits(10D);
            if (maxvalue > 10D) {
                updateGraphicsLimits(maxvalue + 2D);
            }

            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            yvalue.setText(String.format("%.02f", y_value) + " " + measure);
            zvalue.setText(String.format("%.02f", z_value) + " " + measure);
            x1value.setText(String.format("%.02f", x) + " " + measure);
            y1value.setText(String.format("%.02f", y) + " " + measure);
            z1value.setText(String.format("%.02f", z) + " " + measure);
            // Stored for the timer, which plots whatever these fields hold at its next tick.
            // Events that arrive between ticks overwrite each other, so only the latest one is
            // drawn.
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;
            currentGraphicValue4 = x;
            currentGraphicValue5 = y;
            currentGraphicValue6 = z;

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }


    /**
     * Stores the new series list in graphData1, the same list the timer reads. It then adds up to
     * the first six series to the graph in order; a shorter list adds only the series it has.
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            graphData1 = getConcreteGraphData();

            int numberOfGraphs = graphData1.size();

            if (numberOfGraphs > 0) {
                graphView.addSeries(graphData1.get(0));
            }
            if (numberOfGraphs > 1) {
                graphView.addSeries(graphData1.get(1));
            }
            if (numberOfGraphs > 2) {
                graphView.addSeries(graphData1.get(2));
            }
            if (numberOfGraphs > 3) {
                graphView.addSeries(graphData1.get(3));
            }
            if (numberOfGraphs > 4) {
                graphView.addSeries(graphData1.get(4));
            }
            if (numberOfGraphs > 5) {
                graphView.addSeries(graphData1.get(5));
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

    }

    private GraphView customizeGraphView(GraphView graphView) {
        try {
            graphView.setViewPort(0d, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // The first symmetric bounds come from the sensor's maximum range in the chosen unit,
            // and the first event replaces them.
            updateGraphicsLimits(Utils.getAngleValue(Unit, sensor.getMaximumRange()));

            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Y labels are rounded to two decimals: 3.14159 becomes
                        // Math.round(314.159) = 314, which is then divided to give 3.14. X labels
                        // show the raw value.
                        return Double.toString((double) Math.round(value * 100) / 100);
                    }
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
     * Sets the Y axis from up to -up, so it is always symmetric about zero. A NaN value is skipped
     * and the axis keeps its last bounds. A null argument throws when unboxed and is logged.
     */
    protected void updateGraphicsLimits(Double up) {
        try {
            if (!up.isNaN()) {
                graph.setManualYAxisBounds(up, -up);
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

    }

    /**
     * Builds six empty series: three for the rates and three for the drift, each with its own
     * color resource and a style argument of 4. The order must match currentGraphicValue1 to 6,
     * because the timer pairs list index i with field i+1. If an exception occurs partway through,
     * the list holds only the series built so far.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphViewData[0]));
            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphViewData[0]));
            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphViewData[0]));
            graphData.add(new GraphViewSeries("drift x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color4), 4), new GraphViewData[0]));
            graphData.add(new GraphViewSeries("drift y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color5), 4), new GraphViewData[0]));
            graphData.add(new GraphViewSeries("drift z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color6), 4), new GraphViewData[0]));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return graphData;
    }


    /**
     * Replaces mTimer1 with a new runnable and schedules it once. Each run appends the six stored
     * values at graphLastXValue and then posts itself again.
     */
    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();

                    // Every present series gets a point at the same x, so the lines stay aligned.
                    // appendData also receives N_GRAPIC_VALUES, the same number used for the
                    // viewport width.
                    if (numberOfGraphs > 0) {
                        graphData1.get(0).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue1), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (numberOfGraphs > 1) {
                        graphData1.get(1).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue2), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (numberOfGraphs > 2) {
                        graphData1.get(2).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue3), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (numberOfGraphs > 3) {
                        graphData1.get(3).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue4), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (numberOfGraphs > 4) {
                        graphData1.get(4).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue5), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (numberOfGraphs > 5) {
                        graphData1.get(5).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue6), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    // schedule the next graph sample
                    if (advanceGraphic) {

                        // Clearing pending callbacks before posting leaves exactly one tick
                        // queued, so overlapping posts cannot raise the sampling rate.
                        mHandler.removeCallbacksAndMessages(null);

                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        // X advances by one per tick whatever the real elapsed time, so one unit
                        // is roughly MILISECONDS_DELAY ms of wall time.
                        graphLastXValue += 1d;
                    }
                }
            };
            // The handler is cleared before the first post as well, so a resume while a tick is
            // still pending leaves only the new timer.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
