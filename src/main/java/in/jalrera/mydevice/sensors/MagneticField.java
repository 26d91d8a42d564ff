/*
 * A fragment that shows the device's default magnetic field sensor: its fixed properties as text,
 * its live x, y and z readings, and a scrolling line graph of the three axes. onCreateView
 * inflates the layout, looks up the sensor, fills in the properties and builds a graph holding
 * three empty series. onResume registers for sensor events and starts a handler timer, and onPause
 * stops both. onSensorChanged only stores the latest readings in fields, and each 90 ms timer tick
 * appends those stored values to the series at a shared x counter, so the plot rate does not
 * depend on the sensor rate.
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

public class MagneticField extends Fragment implements SensorEventListener {

    private SharedPreferences pref;

    private SensorManager sensorManager;
    private Sensor sensor;
    View view;

    private String measure;
    private TextView version, type, vendor, name;
    private TextView resolution, minimumdelay, maximumrange, power;
    private TextView zvalue, xvalue, yvalue;

    private GraphView graph;
    private CardView graph_card, xyz;

    /**
     * Used both as the viewport width in x units and as the maximum point count passed to
     * appendData for each series.
     */
    protected static int N_GRAPIC_VALUES = 100;             // the max amount of values in the graphic
    protected static int MILISECONDS_DELAY = 90;            // the refresh ratio
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>(); // the values to represent in the graph
    private Runnable mTimer1;                                // timer to update the graphics
    /**
     * The timer plots -1 for each axis until the first sensor event replaces these values.
     */
    protected float currentGraphicValue1 = -1f;              // last sensor values to plot in the graphic
    protected float currentGraphicValue2 = -1f;              // last sensor values to plot in the graphic
    protected float currentGraphicValue3 = -1f;
    /**
     * Goes up by 1 per timer tick, not per second, and is never reset, so after a pause and resume
     * the plot carries on from the same x.
     */
    protected double graphLastXValue = 0d;                  // x conter for the graphic
    /**
     * Created with the fragment, so it posts to the looper of the thread that built it;
     * removeCallbacksAndMessages(null) clears every pending post on it.
     */
    protected final Handler mHandler = new Handler();       // the handler for the graphic timer

    public MagneticField() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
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

            // init graphic elements and sensor
            graph = new LineGraphView(getActivity(), "");
            measure = "\u03BCT";
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null on a device without a magnetometer; the next line then
            // throws, the catch below logs it, and the rest of the views stay empty and the graph
            // is never added.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            TextView type_name = (TextView) view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());
            resolution.setText(String.valueOf(sensor.getResolution()) + " " + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            // Two decimals, so a range of 2000.0 shows as "2000.00 μT".
            maximumrange.setText(String.format("%.02f", sensor.getMaximumRange()) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // Custom Graph view
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            // This cast assumes the graph already holds LinearLayout params; if it doesn't, the
            // exception skips the margins and the addView call.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);

            graph_card.addView(graph);
        } catch (Exception e) {
            // Logs with the class of the top stack frame as the tag and its method as the message.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // SENSOR_DELAY_UI sets how often events arrive; how often the graph redraws is set
            // separately by the timer started on the next line.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Pending timer posts are cleared first, so no tick runs while the fragment is paused.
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
            // For this sensor type, values[0..2] are the x, y and z field strengths in μT.
            float x_value = event.values[0];
            float y_value = event.values[1];
            float z_value = event.values[2];

            //Set the real time values
            xvalue.setText(String.format("%.02f", x_value) + " " + measure);
            yvalue.setText(String.format("%.02f", y_value) + " " + measure);
            zvalue.setText(String.format("%.02f", z_value) + " " + measure);

            // The graphic values
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * add the given series values to the given graph
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            // The field is replaced before adding, so the timer appends to the same series objects
            // the graph shows; only the first three series are added.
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

    /**
     * Must run after the sensor field is set and after the graph field holds this same view,
     * because the limits step reads the sensor's maximum range and writes to the graph field, not
     * to the parameter.
     */
    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // Customize Graph style
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);

            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            // These labels are fixed strings and are not worked out from the x values.
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});

            // Update Graph
            updateGraphicsLimits((double) sensor.getMaximumRange());

            // Graph Labels Format
            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    String valueS;
                    // X values are shown unchanged; y values are rounded to two decimals, so
                    // 12.3456 becomes round(1234.56) = 1235, and 1235 / 100 = 12.35.
                    if (isValueX)
                        valueS = Double.toString(value);
                    else
                        valueS = Double.toString((double) Math.round(value * 100) / 100);
                    return valueS;
                }
            });

            // Customize Graph Legend
            graphView.setShowLegend(false);
            graphView.setLegendAlign(GraphView.LegendAlign.TOP);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return graphView;
    }

    /**
     * updates the graph limits
     *
     * @param up maximum up value.
     */
    protected void updateGraphicsLimits(Double up) {
        try {
            // The y axis is symmetric around zero: a maximum range of 4912 gives bounds of -4912
            // to 4912. A NaN leaves the bounds unset, and a null argument throws and is logged.
            if (!up.isNaN())
                graph.setManualYAxisBounds(up, -up);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * gets the graph data to represent in the graph.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        // If getActivity or getColor throws partway, the catch returns whatever series were added
        // before the failure, possibly none.
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[0]));
            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphView.GraphViewData[0]));
            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphView.GraphViewData[0]));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return graphData;
    }

    /**
     * starts the timer that appends the latest values to the graph
     */
    protected void resumegraph() {
        try {
            // Each run reposts itself, so one post from resumegraph keeps the chain going until
            // onPause clears the handler.
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    // Stays false only when there are no series; then the chain stops and the x
                    // counter stays where it is.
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

                    if (advanceGraphic) {
                        // Clearing before reposting keeps at most one tick pending on the handler.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);

                        // Advanced after appending, so on the first run the first points sit at x
                        // = 0.
                        graphLastXValue += 1d;
                    }
                }
            };
            // Clears any tick still pending, so a repeated onResume doesn't start a second chain.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
