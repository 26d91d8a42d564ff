/*
 * A support-library Fragment that shows the default ambient temperature sensor's fixed properties
 * and its live reading in the temperature unit chosen through Utils, and plots that reading as one
 * scrolling line. onCreateView fills the labels and builds the graph with a single series stored
 * in graphData1. onSensorChanged converts each event and keeps the latest value in
 * currentGraphicValue1, and a self-reposting timer from resumegraph appends that value to the
 * series every MILISECONDS_DELAY ms. onResume registers the listener and starts the timer, and
 * onPause cancels both.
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

public class AmbientTemperature extends Fragment implements SensorEventListener {

    private TextView version, type, resolution, minimumdelay, maximumrange, power, vendor, name, xvalue, type_name;
    private CardView graph_card;
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Unit label fetched once in onCreateView for the property lines; onSensorChanged fetches it
     * again on every event.
     */
    private String measure;
    private GraphView graph;
    View view;
    /**
     * Points kept per series and viewport width; at one point per 90 ms tick, 100 points cover
     * about 9 seconds.
     */
    protected static int N_GRAPIC_VALUES=100;
    protected static int MILISECONDS_DELAY=90;

    protected final Handler mHandler = new Handler();
    private Runnable mTimer1;
    private CardView xyz;
    /**
     * Latest converted reading, shared between onSensorChanged and the timer; the graph shows -1
     * until the first event arrives.
     */
    protected float currentGraphicValue1=-1;
    /**
     * X coordinate of the next point; it keeps growing across pauses, so the line resumes where it
     * stopped.
     */
    protected double graphLastXValue = 0d;
    /**
     * Series the graph draws; addSeriestToGraph swaps in the list from getConcreteGraphData and
     * the timer appends to it.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_value, container, false);

       // Any exception below is only logged and the view is still returned, so fields meant to be
       // set after the failing step keep their defaults.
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
            type_name.setText("Ambient air temperature : ");
            // Must exist before customizeGraphView, whose call to updateGraphicsLimits sets bounds
            // on this field, not on its argument.
            graph = new LineGraphView(getActivity() , "");
            measure = Utils.getTemperatureMeasure(getActivity());
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            // The resolution is a step, not a temperature: only the scale converts, not the zero.
            resolution.setText(String.valueOf((float) (Utils.getTemperatureValue(getActivity(), sensor.getResolution())
                    - Utils.getTemperatureValue(getActivity(), 0))) + " " + measure);
            // Android reports the minimum delay in microseconds, hence the µs suffix.
            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
            // The maximum range is converted to the chosen unit and shown with two decimals.
            maximumrange.setText(String.format("%.02f", Utils.getTemperatureValue(getActivity(), sensor.getMaximumRange())) + " " + measure);
            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // customizeGraphView reads sensor for the y bounds, so it must follow getDefaultSensor
            // above.
            customizeGraphView(graph);

            // Add all the series to the graph view
            addSeriestToGraph(graph);

            // The cast expects LinearLayout parameters on the graph; the 10 px margins are raw
            // pixels on every side.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10,10,10,10);
            graph.setLayoutParams(params);

            graph_card.addView(graph);
        } catch (Exception ex) {
            // Tags the log entry with the throwing frame's class and uses its method name as the
            // message, as every catch block here does.
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();

            // Relies on onCreateView having created sensorManager.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        }
        
         catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    @Override
    public void onPause() {
        try {
            // Stops pending timer ticks before unregistering, so nothing is plotted while paused.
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
            // values[0] is the ambient temperature Android reports in degrees Celsius, converted
            // through Utils to the chosen unit.
            float x_value = (float) Utils.getTemperatureValue(getActivity(), sensorEvent.values[0]);
            currentGraphicValue1 = x_value;

            // One decimal here, e.g. 23.46 shows as 23.5, while the maximum range label uses two.
            xvalue.setText(String.format("%.01f",x_value)+
                    " "+Utils.getTemperatureMeasure(getActivity()));

        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        //TODO implement when necessary
    }

    /**
     * Creates the series and adds them to the
     * graphics
     * @param graphView the specified graphView
     */
    protected void addSeriestToGraph(GraphView graphView) {
        try {
            // graphData1 becomes the list returned here, so the timer appends to exactly the
            // series added below; with the single series from getConcreteGraphData only the first
            // branch runs.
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
     * Customize the graphics view
     * to be used by the concrete activity
     * @param graphView the specified graphics view
     */
    private GraphView customizeGraphView(GraphView graphView) {
        try {
            graphView.setViewPort(0, N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[] { "0s", "5s", "10s"});
            // Bounds come from the converted maximum range, matching the unit of the plotted
            // readings; e.g. a converted maximum of 85 gives a y axis from -85 to 85.
            updateGraphicsLimits(Utils.getTemperatureValue(getActivity(), sensor.getMaximumRange()));

            graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Rounds y labels to two decimals, e.g. 21.456 gives round(2145.6) = 2146,
                        // divided by 100 is 21.46.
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
     * Update the graphics limits, symmetric
     * around zero
     * @param max maximum value
     */
    protected void updateGraphicsLimits(Double max) {
        // With no try block here, an exception from setManualYAxisBounds or a null max reaches the
        // catch in customizeGraphView, which then skips the remaining styling calls.
        if (!max.isNaN()) {
            graph.setManualYAxisBounds(max, -max);
        }
    }
    /**
     * Returns a one-element list with an empty series named x in color1; if building the series
     * throws, the returned list is empty.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {
        List<GraphViewSeries> graphData = null;
        try {
            graphData = new ArrayList<GraphViewSeries>();
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphViewData[]{}));
        } catch (Exception ex) {
            Log.e(ex.getStackTrace()[0].getClassName(), ex.getStackTrace()[0].getMethodName(), ex);
        }
        return graphData;
    }

    /**
     * Creates the timer and posts its first tick after MILISECONDS_DELAY ms, clearing the Handler
     * first so at most one tick is pending.
     */
    protected void resumegraph() {
        try {
            mTimer1 = new Runnable() {
                @Override
                public void run() {
                    boolean addPointToGraphic = false;
                    // graphData1 is read on each tick, so an empty list stops the chain after one
                    // tick without reposting.
                    int nGraphs = graphData1.size();
                    if (nGraphs > 0) {
                        graphData1.get(0).appendData(new GraphViewData(graphLastXValue, currentGraphicValue1),
                                true, N_GRAPIC_VALUES);
                        addPointToGraphic = true;
                    }

                    // Reposts only when a point was added, then advances x by one; e.g. three
                    // ticks plot at x 0, 1 and 2.
                    if (addPointToGraphic) {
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
