/*
 * Shows the device's relative humidity sensor: its fixed properties as text, and its single live
 * reading both as text and as one series on a scrolling graph. onCreateView fills the properties
 * with a fixed percent unit and sets up the graph. onSensorChanged shows each reading, adjusts the
 * Y bounds and stores the reading in currentGraphicValue1. A Handler runnable, started in
 * onResume, reads that field every MILISECONDS_DELAY ms and appends it at an x index that grows by
 * one on each tick. onPause clears the runnable and unregisters the listener.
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
import in.jalrera.mydevice.sensors.Graph.GraphView.GraphViewData;
import in.jalrera.mydevice.sensors.Graph.GraphViewSeries;
import in.jalrera.mydevice.sensors.Graph.GraphViewStyle;
import in.jalrera.mydevice.sensors.Graph.LineGraphView;

import java.util.ArrayList;
import java.util.List;

public class Humidity extends Fragment implements SensorEventListener {
    /**
     * Latest humidity reading, written by onSensorChanged and read by the timer. The timer plots
     * -1 until the first event arrives.
     */
    protected float currentGraphicValue1 = -1.0f;

    /**
     * Number of points passed to appendData and width of the viewport. It is static, so every
     * instance shares it.
     */
    protected static int N_GRAPIC_VALUES = 100;
    protected static int MILISECONDS_DELAY = 90;

    /**
     * Next x coordinate. It is kept across pause and resume, so the line continues where it
     * stopped.
     */
    protected double graphLastXValue = 0d;

    protected final Handler mHandler = new Handler();

    private SensorManager sensorManager;
    private Sensor sensor;
    private CardView xyz, graph_card;
    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name,
            xvalue, type_name;
    private GraphView graph;
    /**
     * Replaced by the one-series list in addSeriestToGraph. While the list is empty, ticks plot
     * nothing and stop rescheduling.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();
    private String measure;
    private Runnable mTimer1;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_value, container, false);
        // If the device has no humidity sensor, getDefaultSensor returns null and its first use
        // throws. The catch logs the error, and the view is returned with the heading set but with
        // no property values and no graph.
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
            type_name.setText("Ambient relative humidity : ");
            graph = new LineGraphView(getActivity(), "");
            // The unit is fixed to percent here; no preference or conversion applies.
            measure="%";

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);

            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            // Resolution and range are shown as the sensor reports them. The range uses two
            // decimals, so 100.0 becomes 100.00.
            resolution.setText(String.valueOf(sensor.getResolution()) + " " + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.format("%.02f", sensor.getMaximumRange())
                    + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // customizeGraphView needs graph to be assigned first, because updateGraphicsLimits
            // writes to that field. It sets the first bounds from the sensor's maximum range.
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            // The cast expects the graph's existing layout params to be LinearLayout ones;
            // otherwise the catch logs the error and the graph is not added. The margins are in
            // pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return view;
    }

    @Override
    public void onResume() {
        try {
            // The listener is registered only after super.onResume, and the graph timer then
            // starts fresh.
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
            // Clearing the handler stops the timer before the listener is removed, so no tick runs
            // while paused.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {

            // values[0] is relative humidity in percent. Below 98 the bounds become plus or minus
            // (reading + 2), so 45 gives 47 and -47. At 98 or above, the bounds stay as the last
            // event below 98 left them, or as the maximum range set during setup.
            float x_value = sensorEvent.values[0];
            if (x_value < 98D) {
                updateGraphicsLimits(x_value + 2D);
            }

            // Shown without formatting, so 45.5 appears as "45.5 %".
            xvalue.setText(String.valueOf(x_value) + " " + measure);
            // Only the latest event before a tick is drawn.
            currentGraphicValue1 = x_value;

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }


    /**
     * Stores the series list in graphData1, which the timer reads, and adds up to its first three
     * series in order. getConcreteGraphData supplies one series.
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
            updateGraphicsLimits((double) sensor.getMaximumRange());

            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Y labels are rounded to two decimals: 47.256 becomes Math.round(4725.6)
                        // = 4726, which is then divided to give 47.26.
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
     * Sets symmetric Y bounds from up to -up. A NaN value is ignored so the last bounds stay. A
     * null argument fails when unboxed and is logged.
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
     * One empty series with color1 and a style argument of 4. Its index 0 pairs with
     * currentGraphicValue1 in the timer.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphViewData[0]));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return graphData;
    }


    /**
     * Installs a new runnable that reschedules itself. Each tick appends the stored reading at
     * graphLastXValue, clears queued callbacks, posts itself again and moves x on by one.
     */
    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();

                    if (numberOfGraphs > 0) {
                        graphData1.get(0).appendData(
                                new GraphViewData(graphLastXValue, currentGraphicValue1), true,
                                N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    // schedule the next graph sample
                    if (advanceGraphic) {

                        mHandler.removeCallbacksAndMessages(null);

                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1d;
                    }
                }
            };
            // Clearing first means only the new timer is queued after a repeated resume.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
