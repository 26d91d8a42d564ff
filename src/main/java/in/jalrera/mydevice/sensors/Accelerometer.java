/*
 * A support-library Fragment that shows the default accelerometer's fixed properties and its live
 * x, y and z readings, converted to the unit stored in the default shared preferences, and plots
 * the three axes as scrolling lines. onCreateView fills the property labels, configures a
 * LineGraphView and puts three empty series into graphData1. onSensorChanged only stores the
 * newest converted readings in the currentGraphicValue fields. A self-reposting timer built in
 * resumegraph samples those fields every MILISECONDS_DELAY ms on mHandler, so the timer, not the
 * sensor, sets the plotted rate. onResume registers the listener and starts the timer, onPause
 * cancels both, and onCreateView must run first because it creates sensorManager, sensor and
 * graph.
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

public class Accelerometer extends Fragment implements SensorEventListener {

    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name, xvalue, yvalue, zvalue;
    private CardView graph_card;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SharedPreferences pref;
    /**
     * Unit is the stored preference value passed to Utils for conversion, and measure is the label
     * appended to each displayed acceleration; both are read once in onCreateView, so a changed
     * preference shows only after the view is recreated.
     */
    private String Unit, measure;
    private GraphView graph;
    View view;
    /**
     * Points kept per series and width of the graph viewport; at one point per 90 ms tick, 100
     * points span about 9 seconds, which the 0s to 10s axis labels approximate.
     */
    protected static int N_GRAPIC_VALUES=100;
    /**
     * Delay between timer ticks; each tick adds one point per series and advances the x coordinate
     * by 1.
     */
    protected static int MILISECONDS_DELAY=90;

    /**
     * Runs the plotting timer; onPause and resumegraph clear all of its callbacks with a null
     * token, so anything else posted here would be dropped too.
     */
    protected final Handler mHandler = new Handler();
    private Runnable mTimer1;
    private CardView xyz;
    /**
     * Latest converted x, y and z readings, written by onSensorChanged and read by each timer
     * tick; until the first sensor event arrives, the graph plots -1 for every axis.
     */
    protected float currentGraphicValue1=-1;
    protected float currentGraphicValue2=-1;
    protected float currentGraphicValue3=-1;
    /**
     * X coordinate of the next plotted point; it is not reset on resume, so after a pause the
     * lines continue from where they stopped.
     */
    protected double graphLastXValue = 0d;
    /**
     * Series shared by the graph view and the timer: addSeriestToGraph replaces this list with the
     * series it adds, so points the timer appends land in the series the graph draws.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor, container, false);

        // Any exception below is only logged and the view is still returned, so fields meant to be
        // set after the failing step keep their defaults.
        try {
            graph_card = (CardView) view.findViewById(R.id.graph_card);

            version = (TextView) view.findViewById(R.id.version);
            type = (TextView) view.findViewById(R.id.type);
            resolution = (TextView) view.findViewById(R.id.resolution);
            minimumdelay= (TextView) view.findViewById(R.id.minimum_delay);
            maximumrange= (TextView) view.findViewById(R.id.maximum_range);
            power = (TextView) view.findViewById(R.id.power);
            vendor = (TextView) view.findViewById(R.id.vendor);
            name = (TextView) view.findViewById(R.id.name);

            zvalue = (TextView) view.findViewById(R.id.zvalue);
            yvalue = (TextView) view.findViewById(R.id.yvalue);
            xvalue = (TextView) view.findViewById(R.id.xvalue);

            // graph must be assigned before customizeGraphView runs, because updateGraphicsLimits
            // sets the axis bounds on this field rather than on its argument.
            graph = new LineGraphView(getActivity() , "");
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Unit = pref.getString("acceleration_unit", "acceleration_ms");
            measure = Utils.getAccelerationMeasure(Unit);
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            version.setText(String.valueOf(sensor.getVersion()));
            TextView type_name = (TextView)view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf(sensor.getResolution()) + " "+ measure);
            // Android reports the minimum delay in microseconds, hence the µs suffix.
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.valueOf(sensor.getMaximumRange()) + " "+ measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // customizeGraphView reads sensor for the y bounds, so it has to follow the
            // getDefaultSensor call above.
            customizeGraphView(graph);

            // Add all the series to the graph view
            addSeriestToGraph(graph);

            // The cast expects the graph to already carry LinearLayout parameters; setMargins
            // takes pixels, so the 10 px gap on each side changes visible size with screen
            // density.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10,10,10,10);
            graph.setLayoutParams(params);

            graph_card.addView(graph);
        } catch (Exception ex) {
            // Tags the log entry with the class of the frame that threw and uses that frame's
            // method name as the message; every catch block in this class logs the same way.
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // graphData1 is empty when onCreateView failed, so the timer started by resumegraph
            // then stops after one tick.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    @Override
    public void onPause() {
        try {
            // Clears every pending timer post before unregistering, so no tick runs while paused;
            // the timer stays stopped until resumegraph posts a new one.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // values[0], [1] and [2] are the x, y and z accelerations of the Android sensor event,
            // each converted with the unit read in onCreateView.
            float x_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[0]);
            float y_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[1]);
            float z_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[2]);
            // Shown with two decimals, e.g. a reading of 9.80665 becomes 9.81 followed by the
            // measure.
            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            yvalue.setText(String.format("%.02f", y_value) + " " + measure);
            zvalue.setText(String.format("%.02f", z_value) + " " + measure);
            // Only stores the readings; several events between two ticks collapse into the last
            // one, since the timer decides when values are plotted.
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //TODO implement when necessary
    }


    /**
     * Replaces graphData1 with fresh series from getConcreteGraphData and adds at most the first
     * three to graphView in list order; an empty list adds nothing and leaves the timer nothing to
     * plot.
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            graphData1 = getConcreteGraphData();
            int nGraphs = graphData1.size();
            if (nGraphs > 0) {
                graphView.addSeries(graphData1.get(0)); // data
            }
            if (nGraphs > 1) {
                graphView.addSeries(graphData1.get(1)); // data
            }
            if (nGraphs > 2) {
                graphView.addSeries(graphData1.get(2)); // data
            }
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }


    /**
     * Sets a 100-point viewport that scrolls and ignores touch, horizontal grid lines, fixed x
     * labels, symmetric y bounds from the sensor's maximum range and a y label formatter, then
     * returns the same graphView it was given.
     */
    private GraphView customizeGraphView(GraphView graphView) {
        try {
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[] { "0s", "5s", "10s"});
            // Passes the maximum range exactly as the sensor reports it; a NaN value leaves the y
            // bounds unset.
            updateGraphicsLimits(Double.valueOf(sensor.getMaximumRange()));

            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Rounds y labels to two decimals, e.g. 1.23456 gives round(123.456) =
                        // 123, divided by 100 is 1.23.
                        return Double.toString(Math.round(value*100)/(double)100);
                    }
                }
            });

            graphView.setShowLegend(false);
            graphView.setLegendAlign(GraphView.LegendAlign.TOP);
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
        return graphView;
    }

    /**
     * Sets y bounds from -max to max, e.g. a maximum range of 19.6 gives an axis from -19.6 to
     * 19.6; NaN is skipped, and a null max throws inside the try and is logged.
     */
    protected void updateGraphicsLimits(Double max) {
        try {
            if (!max.isNaN()) {
                graph.setManualYAxisBounds(max, -max);
            }
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    /**
     * Builds three empty series named x, y and z with colours color1 to color3, in the order the
     * timer fills them; if a step throws, the list holds only the series built before it.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphViewData[]{}));
            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphViewData[]{}));
            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphViewData[]{}));
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
        return graphData;
    }


    /**
     * Creates the timer and posts its first tick after MILISECONDS_DELAY ms; clearing the Handler
     * first keeps at most one tick pending, so repeated resumes do not speed up plotting.
     */
    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean addPointToGraphic = false;
                    // Each tick appends the current readings at x = graphLastXValue to whichever
                    // series exist, passing the same N_GRAPIC_VALUES used for the viewport width.
                    int nGraphs = graphData1.size();
                    if (nGraphs > 0) {
                        graphData1.get(0).appendData(new GraphViewData(graphLastXValue, currentGraphicValue1),
                                true, N_GRAPIC_VALUES);
                        addPointToGraphic = true;
                    }
                    if (nGraphs > 1) {
                        graphData1.get(1).appendData(new GraphViewData(graphLastXValue, currentGraphicValue2),
                                true, N_GRAPIC_VALUES);
                        addPointToGraphic = true;
                    }
                    if (nGraphs > 2) {
                        graphData1.get(2).appendData(new GraphViewData(graphLastXValue, currentGraphicValue3),
                                true, N_GRAPIC_VALUES);
                        addPointToGraphic = true;
                    }
                    // Reposts only when a point was added; e.g. three ticks place points at x 0, 1
                    // and 2, about 90 ms apart.
                    if (addPointToGraphic) {
                        // Clearing before reposting drops any other tick posted meanwhile, keeping
                        // a single timer chain.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1.0;
                    }
                }
            };
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }
}
