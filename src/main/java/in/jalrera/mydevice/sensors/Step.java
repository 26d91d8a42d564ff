/*
 * Shows the default sensor of type 19 as a live step reading. onCreateView fills text views with
 * the sensor's fixed properties and builds a line graph. onSensorChanged writes each new count to
 * a text view, to the shared currentGraphicValue1 field and to the graph's Y bounds. A Handler
 * timer started in onResume samples that field every MILISECONDS_DELAY ms and appends it to the
 * series held in graphData1, so the plotting rate is set by the timer, not by sensor events.
 * onPause stops the timer and the listener, and onCreateView must run before onResume because both
 * use the sensor and graph it sets up.
 */
package in.jalrera.mydevice.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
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

public class Step extends Fragment implements SensorEventListener {

    /**
     * With one point per tick, 100 points at 90 ms each cover about 9 seconds of samples.
     */
    protected static int N_GRAPIC_VALUES = 100; //Total values in the graph
    protected static int MILISECONDS_DELAY = 90; //Delay between drawing points
    private GraphView graph;
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();
    /**
     * Latest reading, read by the timer; -1 is plotted until the first sensor event arrives.
     */
    protected float currentGraphicValue1 = -1;
    private Runnable mTimer1;
    /**
     * X coordinate of the next plotted point. It grows by one per tick and is never reset on
     * resume, so x keeps rising across pauses.
     */
    protected double graphLastXValue = 0;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, so every timer tick runs on that thread.
     */
    protected final Handler mHandler = new Handler();

    private TextView vendor, version;
    private TextView name, resolution, minimumdelay, maximumrange, power;
    private TextView xvalue, type, type_name;

    private CardView xyz, graph_card;

    private Sensor sensor;
    private SensorManager sensorManager;

    private String measure;

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_value, container, false);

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
            xvalue = (TextView) view.findViewById(R.id.xvalue);
            type_name = (TextView) view.findViewById(R.id.type_name);
            type_name.setText("Steps : ");
            graph = new LineGraphView(getActivity(), "");
            measure = "Steps";

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // If no sensor of this type exists, this returns null and the next line throws. The
            // catch below logs it, and the view is returned without the graph ever being added to
            // the card.
            sensor = sensorManager.getDefaultSensor(19);

            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf(sensor.getResolution()) + " " + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.format("%.02f", sensor.getMaximumRange()) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());
            // Must come after the sensor is set, because customizeGraphView reads its maximum
            // range for the initial Y bounds.
            customizeGraphView(graph);

            // Also stores the created series in graphData1, the list the timer appends to.
            addSeriestToGraph(graph);

            //set margins on the graph's layout parameters
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            // If the graph's layout params are not LinearLayout.LayoutParams, the cast above
            // throws and the graph is never added to the card.
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);

            //add graph to the card
            graph_card.addView(graph);

        } catch (Exception e) {
            // Logs under the class name of the top stack frame, with its method name as the
            // message. Every catch in this class does the same and then carries on.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Registered on every resume and removed in onPause, so the sensor is read only while
            // the fragment is resumed.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            // Starts the sampling loop; any tick still pending is replaced, so a second loop is
            // never added.
            resumegraph();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Clearing every queued message stops the timer, since each tick runs only because the
            // previous one posted it.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // The Y bounds follow each reading: a count of 250 sets them to 245 and 350, keeping
            // the newest value near the bottom of the graph.
            updateGraphicsLimits((double) event.values[0]);
            // The float count is truncated to a whole number for display.
            xvalue.setText(Integer.toString((int) event.values[0]));
            // Only stored here; the timer plots it on its next tick.
            currentGraphicValue1 = event.values[0];
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Add each GraphViewSeries to our GraphView object
     *
     * @param graphView the GraphView object
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            // Replaces the list the timer reads, so the series added below is the one that
            // receives points.
            graphData1 = getConcreteGraphData();
            // At most the first three series are added. With the single series built by
            // getConcreteGraphData, only the first branch runs.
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
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Customize the GraphView
     */
    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // The view port spans N_GRAPIC_VALUES x units, one per timer tick.
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);

            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);

            // These labels are fixed text; they are not computed from the x values.
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // Sets Y bounds before any reading arrives: a maximum range of 90 gives 95 and 200.
            // The first sensor event replaces them.
            updateGraphicsLimits(this.sensor.getMaximumRange() + 10.0);
            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Y labels are rounded to two decimals: 12.3456 becomes 1234.56, rounds to
                        // 1235 and prints as 12.35.
                        return Double.toString(Math.round(value * 100) / 100D);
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
     * Update graphic limits based on the given value
     *
     * @param up value the Y axis bounds are placed around
     */
    protected void updateGraphicsLimits(Double up) {
        // A NaN value leaves the previous bounds in place.
        if (!up.isNaN()) {
            this.graph.setManualYMinBound(up - 5);
            this.graph.setManualYMaxBound(up + 100);
        }
    }

    /**
     * Get all the GraphViewSeries
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            // Builds one series with an empty data array. If building its style throws, the list
            // comes back empty and nothing is ever plotted.
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(
                    Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[]{}));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return graphData;
    }

    /**
     * Resume periodic graph updates
     */
    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    // Stays false when graphData1 is empty, so the loop then stops after this run
                    // instead of reposting itself.
                    boolean advanceGraphic = false;
                    int numberOfGraphs = graphData1.size();
                    if (numberOfGraphs > 0) {
                        // Appends the latest stored reading at the current x, passing true and
                        // N_GRAPIC_VALUES to the series.
                        graphData1.get(0).appendData(
                                new GraphView.GraphViewData(graphLastXValue, currentGraphicValue1), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }
                    if (advanceGraphic) {
                        // Clearing the queue before reposting keeps at most one tick queued, so
                        // overlapping starts cannot speed up sampling.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1d;
                    }
                }
            };

            // Drops any tick left from an earlier resume before posting the first one.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

}
