/*
 * Shows the default linear acceleration sensor. onCreateView reads the acceleration unit
 * preference, fills property fields and builds a three-series line graph. onSensorChanged converts
 * each X, Y and Z reading to that unit, shows it, rescales a Y range symmetric about zero and
 * stores the three values. A Handler loop started in onResume samples those stored values every
 * MILISECONDS_DELAY ms into the graph, and onPause stops both the loop and the listener. Most
 * methods catch and log their own exceptions; updateGraphicsLimits leaves that to its callers.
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

public class LinearAcceleration extends Fragment implements SensorEventListener {
    View view;
    private CardView xyz, graph_card;
    private SensorManager sensorManager;

    /**
     * Null when the device has no linear acceleration sensor; sensor.getVersion() in onCreateView
     * then throws, and the rest of the setup is skipped and logged.
     */
    private Sensor sensor;
    private  SharedPreferences pref;
    // Delay between graph updates
    protected static int MILISECONDS_DELAY = 90;

    /**
     * Preference value read once in onCreateView; it selects the conversion in onSensorChanged and
     * the unit label, so a changed setting applies only when the view is created again.
     */
    private String Unit;
    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name, xvalue, yvalue, zvalue;

    // N samples to show in the chart
    protected static  int N_GRAPIC_VALUES = 100;

    private Runnable mTimer1;

    private GraphView graph;

    /**
     * Replaced by addSeriestToGraph; index 0, 1 and 2 are fed with the X, Y and Z values by the
     * timer in resumegraph.
     */
    private  List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();

    // X position of the next graph point
    protected double graphLastXValue = 0d;
    private String measure;

    // The current value
    protected float currentGraphicValue1 = -1;
    /**
     * Y and Z counterparts of currentGraphicValue1; each starts at -1 and is plotted as -1 until
     * the first sensor event.
     */
    protected float currentGraphicValue2 = -1;
    protected float currentGraphicValue3 = -1;

    // Schedules the graph updates
    protected final Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates a layout holding separate X, Y and Z value fields.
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
            // Falls back to "acceleration_ms" when the preference was never set;
            // Utils.getAccelerationMeasure maps the stored string to the unit text appended to
            // displayed values.
            Unit = pref.getString("acceleration_unit", "acceleration_ms");
            measure = Utils.getAccelerationMeasure(Unit);
            sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);

            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

            version.setText(String.valueOf(sensor.getVersion()));
            TextView type_name = (TextView)view.findViewById(R.id.type_name);
            // The header shows the sensor's reported name, which the name field below also shows.
            type_name.setText(sensor.getName());
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf(sensor.getResolution()) + " " + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) +" \u00B5s");
            maximumrange.setText(String.format("%.02f", sensor.getMaximumRange()) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) +" mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());
            // customizeGraphView reads sensor.getMaximumRange(), so sensor must be assigned before
            // this call, as it is here.
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);
        }
        catch (Exception e)
        {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }

        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // If onCreateView failed before assigning sensorManager, this throws and is logged,
            // and resumegraph does not run.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        }
        catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
    @Override
    public void onPause() {
        try {
            // Removing the Handler callbacks first stops the self-rescheduling timer; otherwise it
            // would keep appending the last stored values while paused.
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
            // Each axis is converted with Utils.getAccelerationValue for the chosen Unit, so the
            // text and the graph both use that unit.
            float x_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[0]);
            float y_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[1]);
            float z_value = (float) Utils.getAccelerationValue(Unit, sensorEvent.values[2]);

            // Get the largest magnitude of the readings, as the bounds are symmetric
            float maxValue;
            // Trace: x = -3, y = 1, z = 2 gives |z| = 2, not above |x| = 3, so the else-if picks
            // 3. Ties fall through to a later branch with the same magnitude: with |x| = |y| = 5,
            // the last branch takes 5.
            if (Math.abs(z_value) > Math.abs(x_value) && Math.abs(z_value) > Math.abs(y_value)) {
                maxValue = Math.abs(z_value);
            } else if (Math.abs(x_value) > Math.abs(y_value)) {
                maxValue = Math.abs(x_value);
            } else {
                maxValue = Math.abs(y_value);
            }

            // Default bounds
            updateGraphicsLimits(40d);

            //  If the max value is higher than the default bound
            if (maxValue > 40f) {
                // The range is first reset to ±40 on every event and widened only above that, to
                // the peak plus 2: a peak of 45 gives -47 to 47, while any peak at or below 40
                // keeps ±40, so the axis shrinks back as soon as readings drop.
                updateGraphicsLimits(maxValue+2d);
            }

            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            yvalue.setText(String.format("%.02f", y_value) + " " + measure);
            zvalue.setText(String.format("%.02f", z_value) + " " + measure);
            // Only stored here; the timer samples all three on its next tick, so events between
            // ticks plot only the latest values.
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;
        }
        catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    protected void addSeriestToGraph(GraphView graphView) {
        try {
            // getConcreteGraphData supplies three series, so all three branches below attach one
            // each.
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
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    private GraphView customizeGraphView(GraphView graphView) {
        try {
        // Shows X from 0 to N_GRAPIC_VALUES, matching the cap passed to appendData in resumegraph.
        graphView.setViewPort(0, N_GRAPIC_VALUES);
        graphView.setScrollable(true);
        graphView.setDisableTouch(true);
        graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
        graphView.setHorizontalLabels(new String[] {"0s", "5s", "10s"});

        // Starting range from the sensor's reported maximum range, used until the first event sets
        // it to ±40 or wider.
        updateGraphicsLimits((double)sensor.getMaximumRange());

        graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return Double.toString(value);
                }
                else {
                    // round nearest 2 decimals (eg. #.##). Mutiply by 100 of enter and divide by 100 on leave for correct!
                    double rounded = Math.round(value * 100f);
                    // Example: -1.23456 becomes Math.round(-123.456) = -123, then -1.23.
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
     * Passes up and -up, so zero stays centered on the axis; a NaN is ignored and the previous
     * range stays. There is no try here, so an exception reaches the catch in onSensorChanged or
     * customizeGraphView.
     */
    protected void updateGraphicsLimits(Double up) {
        if (!up.isNaN())
            graph.setManualYAxisBounds(up, -up);
    }

    /**
     * Three empty series "x", "y", "z" in color1 to color3, width 4, in that order, which matches
     * the indices resumegraph feeds from currentGraphicValue1 to 3; if a color lookup throws, the
     * list holds only the series built before it.
     */
    protected List<GraphViewSeries> getConcreteGraphData(){

        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[]{}));
            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphView.GraphViewData[]{}));
            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphView.GraphViewData[]{}));
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
        return graphData;
    }

    /**
     * Each tick appends the current X, Y and Z values at the same X position to series 0, 1 and 2;
     * graphLastXValue advances once per tick, not once per series, and each series keeps at most
     * N_GRAPIC_VALUES points, scrolling to the newest.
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

                    if (numberOfGraphs > 1) {

                        graphData1.get(1).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue2), true, N_GRAPIC_VALUES);

                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 2) {

                        graphData1.get(2).appendData(new GraphView.GraphViewData(graphLastXValue, currentGraphicValue3), true, N_GRAPIC_VALUES);

                        advanceGraphic = true;
                    }
                    // Reposts only when at least one series exists, so an empty graphData1 ends
                    // the loop after one run.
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
