/*
 * Shows the pressure sensor's fixed properties, its latest reading as text, and a scrolling graph
 * with one line. onCreateView inflates the single-value layout, reads the sensor, and builds one
 * series that it keeps in graphData1. onSensorChanged stores the newest reading in a field. A
 * Handler timer started in onResume appends that field to the series every 90 ms, and onPause
 * cancels the timer and unregisters the listener. Displayed values go through
 * Utils.getPressureValue and carry the unit string from Utils.getPressureMeasure.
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

public class Pressure extends Fragment implements SensorEventListener {
    protected static int N_GRAPIC_VALUES = 100; // total points for drawing the
    // graphic
    protected static int MILISECONDS_DELAY = 90; // Time for updating the
    // graphic.
    protected float currentGraphicValue1 = -1f;
    /**
     * This counts timer ticks and is the x of each point. currentGraphicValue1 starts at -1, so
     * ticks before the first event plot -1. With the 100-point cap and 90 ms period, about the
     * last 9 seconds are visible.
     */
    protected double graphLastXValue = 0d;
    View view;
    private TextView version;
    private TextView type;
    private TextView resolution;
    private TextView minimumdelay;
    private TextView maximumrange;
    private TextView power;
    private TextView vendor;
    private TextView name;
    private TextView xvalue;
    private TextView type_name;
    private SensorManager sensorManager;
    private Sensor sensor;
    private String measure;
    /**
     * addSeriestToGraph attaches these same series objects to the graph, so the timer's appends
     * change what is drawn. The list stays empty if setup fails first.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();
    private Runnable mTimer1;
    private CardView graph_card;
    private GraphView graph;
    private CardView xyz;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the graph timer runs there.
     */
    protected final Handler mHandler = new Handler();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This is a shared single-value layout, so the row title is set in code below.
        this.view = inflater.inflate(
                R.layout.fragment_single_value, container, false);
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
            type_name.setText("Ambient air pressure : ");
            graph = new LineGraphView(getActivity(), "");
            // The unit string comes from Utils and is appended to each converted value shown:
            // resolution, maximum range and the live reading.
            measure = Utils.getPressureMeasure(getActivity());
            sensorManager = (SensorManager) getActivity().getSystemService(
                    Context.SENSOR_SERVICE);
            // getDefaultSensor returns null when there is no pressure sensor. The next line then
            // throws and the catch ends setup, leaving graphData1 empty and no graph added.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            // Resolution and maximum range pass through Utils.getPressureValue before display.
            // Minimum delay and power are shown unconverted, in µs and mA.
            resolution.setText(String.valueOf((float) Utils.getPressureValue(getActivity(), sensor.getResolution())) + " "
                    + measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            maximumrange.setText(String.format("%.02f",
                    Utils.getPressureValue(getActivity(), sensor.getMaximumRange())) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());
            // This must follow the graph and sensor assignments, because customizeGraphView reads
            // the sensor's maximum range.
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph
                    .getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);

        } catch (Exception e) {
            // The tag is the innermost frame's class and the message its method. The view is still
            // returned, with the fields filled so far.
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);
        }

        return this.view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The listener is registered on each resume and removed in onPause, so readings arrive
            // only while the fragment is resumed.
            sensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);
        }


    }

    @Override
    public void onPause() {
        try {
            // The timer is cancelled before unregistering, and passing null clears every pending
            // runnable on this handler.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            float air_pressure = sensorEvent.values[0];
            // The text shows the reading after Utils.getPressureValue and Utils.getPressureString.
            // The graph field below gets the unconverted values[0].
            xvalue.setText(Utils.getPressureString(getActivity(), (float) Utils.getPressureValue(getActivity(), air_pressure)) + " " + measure);

            currentGraphicValue1 = air_pressure;


        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    protected void addSeriestToGraph(GraphView graphView) {

        try {
            // getConcreteGraphData returns one series, so only the first size check passes here.
            graphData1 = getConcreteGraphData();
            int numberOfGraphs = graphData1.size();

            if (numberOfGraphs > 0)
                graphView.addSeries(graphData1.get(0));
            if (numberOfGraphs > 1)
                graphView.addSeries(graphData1.get(1));
            if (numberOfGraphs > 2)
                graphView.addSeries(graphData1.get(2));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);


        }
    }








    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // The viewport width equals the 100-point cap passed to appendData in the timer.
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(
                    GraphViewStyle.GridStyle.HORIZONTAL);

            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});

            // add vertical limit value axis
            updateGraphicsLimits(Double.valueOf(sensor.getMaximumRange()));


            // add labels
            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    // Y labels are rounded to two decimals, for example 1013.257 becomes 101325.7,
                    // rounds to 101326, then gives 1013.26. X labels are printed as is.
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // round to two decimals
                        return Double.toString(Math.round(value * 100.0) / 100.0);
                    }
                }
            });
            graphView.setShowLegend(false);
            graphView.setLegendAlign(GraphView.LegendAlign.TOP);

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);


        }
        return graphView;

    }


    protected void updateGraphicsLimits(Double up) {
        if (!up.isNaN()) ;
    }

    /**
     * Builds a single empty series named x, in color1 with line width 4, which the timer uses as
     * index 0.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
        try {
            graphData.add(new GraphViewSeries("x",
                    new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1),
                            4), new GraphView.GraphViewData[]{
            }));
        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);


        }
        return graphData;

    }

    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean advanceGraphic = false;
                    int numberOfGraphs = graphData1.size();


                    // Only index 0 exists, so each tick appends currentGraphicValue1 at the shared
                    // x, passing true and the 100-point cap.
                    if (numberOfGraphs > 0) {
                        graphData1.get(0).appendData(
                                new GraphView.GraphViewData(graphLastXValue, currentGraphicValue1),
                                true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    // The tick reposts only when a point was added, so if setup failed and
                    // graphData1 is empty the timer stops after its first run.
                    if (advanceGraphic) {
                        // Clearing first keeps at most one pending tick on the handler.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1d;
                    }

                }

            };
            // Any pending tick is cancelled first, so repeated onResume calls leave a single timer
            // running.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY); // periodic graphic

        } catch (Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),
                    e.getStackTrace()[0].getMethodName(), e);
        }

    }


}
