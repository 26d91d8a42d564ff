/*
 * Shows the device's default light sensor. onCreateView fills text fields with the sensor's fixed
 * properties and builds a one-series line graph. onSensorChanged writes each illuminance reading
 * to a text field, rescales the graph's Y range and stores the reading in currentGraphicValue1. A
 * Handler loop started by onResume samples that stored value every MILISECONDS_DELAY ms into the
 * graph, and onPause stops both the loop and the listener, so plotting only runs between onResume
 * and onPause. Each non-empty method catches its own exceptions and logs them, so a failure leaves
 * the screen partly filled rather than crashing.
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

public class Light extends Fragment implements SensorEventListener {
    View view;
    private CardView xyz, graph_card;
    private SensorManager sensorManager;
    private Sensor light;
    // Delay between graph updates
    protected static int MILISECONDS_DELAY = 90;

    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name, xvalue, type_name;

    // N samples to show in the chart
    protected static  int N_GRAPIC_VALUES = 100;

    private Runnable mTimer1;

    /**
     * Created in onCreateView and used by updateGraphicsLimits, so it must be assigned before any
     * sensor event arrives; registration in onResume, which comes after onCreateView, keeps that
     * order.
     */
    private GraphView graph;

    /**
     * Replaced by addSeriestToGraph with the list from getConcreteGraphData; the timer in
     * resumegraph reads this list, so an empty list stops plotting.
     */
    private  List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();

    // X position of the next graph point
    protected double graphLastXValue = 0d;
    private String measure;

    // The current value
    protected float currentGraphicValue1 = -1;

    // Schedules the graph updates
    protected final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_value, container, false);

        // Everything below shares one try, so the first failure skips the rest: on a device
        // without a light sensor getDefaultSensor returns null, light.getVersion() throws, and the
        // view is returned with empty property fields and no graph.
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

            type_name = (TextView)view.findViewById(R.id.type_name);
            type_name.setText("Illuminance : ");
            graph = new LineGraphView(getActivity(), "");

            measure = "lx";
            sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
            light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            version.setText(String.valueOf(light.getVersion()));
            type.setText(String.valueOf(light.getType()));
            resolution.setText(String.valueOf(light.getResolution()) + " " + measure);
            // getMinDelay reports microseconds, hence the micro sign in the unit text.
            minimumdelay.setText(String.valueOf(light.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.format("%.02f", light.getMaximumRange()) + " " + measure);
            power.setText(String.valueOf(light.getPower()) +" mA");
            vendor.setText(light.getVendor());
            name.setText(light.getName());
            // Styles the graph and sets its first Y range, then attaches the series the timer will
            // feed.
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);
        }
        catch (Exception e)
        {
            // Logs under the class and method name of the frame where the exception was thrown,
            // with the full stack trace attached.
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Sensor events then drive onSensorChanged at their own rate, independent of the 90 ms
            // graph tick, which only samples the latest stored value.
            sensorManager.registerListener(this, light, SensorManager.SENSOR_DELAY_UI);
            // Restarts the plotting loop; graphLastXValue is not reset, so after a pause the X
            // position continues from where it stopped.
            resumegraph();
        }
        catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }
    @Override
    public void onPause() {
        try {
            // Clearing the Handler first stops the self-rescheduling timer; otherwise the loop
            // would keep appending the last stored value while paused.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        }
        catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // The light sensor reports illuminance in lux in values[0]; no unit conversion is
            // applied.
            float x_value = sensorEvent.values[0];

            // Sets the Y range from 0 to the reading plus 10, so a reading of 250 lx gives an axis
            // from 0 to 260 and the line sits just below the top.
            updateGraphicsLimits(x_value+10d);

            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            // Only stored here; the timer picks it up on its next tick, so several events between
            // two ticks plot only the latest one.
            currentGraphicValue1 = x_value;
        }
        catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * graphData1 is replaced before the series are attached, which is what ties the timer in
     * resumegraph to the series drawn. At most the first three entries are added; this class
     * supplies one.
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
        }catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // Shows X from 0 to N_GRAPIC_VALUES, matching the cap passed to appendData, so the
            // window holds exactly the points kept.
            graphView.setViewPort(0, N_GRAPIC_VALUES);
        graphView.setScrollable(true);
        graphView.setDisableTouch(true);
        graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
        graphView.setHorizontalLabels(new String[] {"0s", "5s", "10s"});

        // Initial range of 0 to 5 until the first reading replaces it.
        updateGraphicsLimits(5d);

        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return Double.toString(value);
                }
                else {
                    // round nearest 2 decimals (eg. #.##). Mutiply by 100 of enter and divide by 100 on leave for correct!
                    double rounded = Math.round(value * 100f);
                    // Example: 3.14159 becomes Math.round(314.159) = 314, then 3.14; whole results
                    // still print with a trailing ".0", such as 5.0.
                    return Double.toString(rounded / 100);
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
     * The lower bound is pinned to 0 and only the top moves; a NaN limit is ignored, leaving the
     * previous range in place.
     */
    protected void updateGraphicsLimits(Double up)  {
        try {
            if (!up.isNaN()) {
                graph.setManualYMinBound(0d);
                graph.setManualYMaxBound(up);
            }
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Builds a fresh list with one empty series named "x", line width 4, in the color1 resource
     * color; if building it throws, the returned list is empty and the loop in resumegraph will
     * not reschedule.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[]{}));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return graphData;
    }

    /**
     * Each tick appends the point (graphLastXValue, currentGraphicValue1) to the first series,
     * scrolling to the newest and keeping at most N_GRAPIC_VALUES points, then reposts itself and
     * advances X by 1, so the first three ticks from a fresh start place points at X 0, 1 and 2.
     * Until the first sensor event the plotted value is the initial -1.
     */
    protected void resumegraph() {
        try {
            // animate
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();
                    if (numberOfGraphs > 0) {

                        graphData1.get(0).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue1), true, N_GRAPIC_VALUES);

                        advanceGraphic = true;
                    }

                    // The tick reposts only when a series exists, so an empty graphData1 ends the
                    // loop after one run.
                    if (advanceGraphic) {
                        // Dropping pending callbacks before reposting keeps at most one tick
                        // queued.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1d;

                    }
                }
            };
            // Clearing first means repeated onResume calls do not start a second, parallel loop.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
