/*
 * Shows the device's uncalibrated magnetic-field sensor on screen. It lists the sensor's fixed
 * properties once when the view is built, then shows six live readings as text and as a scrolling
 * six-line graph. onSensorChanged only stores the latest readings in the currentGraphicValue
 * fields. A Handler timer started from onResume samples those fields every MILISECONDS_DELAY ms
 * and appends one point per series. onCreateView must run before onResume, because the sensor
 * manager, sensor, graph and series list are all created there.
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

public class MagneticFieldUncalibrated extends Fragment implements SensorEventListener {
    View view;
    private SensorManager sensorManager;
    private Sensor sensor;
    private TextView version, type, resolution, minimumdelay, maximumrange,power,vendor,name;
    private TextView xvalue, yvalue, zvalue,x1value, y1value, z1value;
    private String measure;
    private GraphView graph;
    private CardView graph_card,xyz;
    /**
     * Each field holds the latest reading for one series. Until the first sensor event arrives,
     * the timer plots these -1 starting values.
     */
    protected float currentGraphicValue1 = -1;
    protected float currentGraphicValue2 = -1;
    protected float currentGraphicValue3 = -1;
    protected float currentGraphicValue4 = -1;
    protected float currentGraphicValue5 = -1;
    protected float currentGraphicValue6 = -1;
    /**
     * The shared X coordinate for the next point of every series. It keeps growing across pause
     * and resume, so the graph continues rather than restarting at 0.
     */
    protected double graphLastXValue = 0;
    protected final Handler mHandler = new Handler();
    /**
     * Serves as both the viewport width and the number of points each series keeps. At 90 ms per
     * tick, 100 points cover about 9 seconds, roughly matching the fixed 0s–10s labels.
     */
    protected static int N_GRAPIC_VALUES = 100;
    protected static int MILISECONDS_DELAY = 90;
    private Runnable mTimer1;
    /**
     * Starts empty and is replaced by addSeriestToGraph. The timer reads its size on every tick,
     * so it must hold the same series objects that were added to the graph.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();

    public MagneticFieldUncalibrated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_gyroscope_uncalibrated, container, false);
        // Any exception here, such as the null that getDefaultSensor returns on a device without
        // this sensor type, is logged. The view is then returned with whatever fields were filled
        // before the failure.
        try{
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
            yvalue= (TextView) view.findViewById(R.id.yvalue);
            xvalue = (TextView) view.findViewById(R.id.xvalue);
            z1value = (TextView) view.findViewById(R.id.z1value);
            y1value = (TextView) view.findViewById(R.id.y1value);
            x1value = (TextView) view.findViewById(R.id.x1value);
            // The graph field must be assigned before customizeGraphView. updateGraphicsLimits
            // sets the Y bounds on this field, not on its parameter.
            graph = new LineGraphView(getActivity(), "");
            measure = "\u03BCT";
            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // The sensor must be set before customizeGraphView, which reads its maximum range for
            // the Y axis.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);

            version.setText(String.valueOf(sensor.getVersion()));
            TextView type_name = (TextView) view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());

            type.setText(String.valueOf(sensor.getType()));

            resolution.setText(String.valueOf(sensor.getResolution())+" "+measure);

            minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");

            // Uses the default locale with two decimals, so a range of 4912.0 shows as "4912.00
            // μT".
            maximumrange.setText(String.format("%.02f",sensor.getMaximumRange())+" "+measure);

            power.setText(String.valueOf(sensor.getPower()) + " mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());
            customizeGraphView(graph);
            addSeriestToGraph(graph);
            // Expects the graph to already carry LinearLayout params. A missing or different
            // params type throws into the catch below, and the graph is then never added to the
            // card.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params1.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params1);
            graph_card.addView(graph);

        }
        catch (Exception e){
            // Logs with the class name of the failing stack frame as the tag and its method name
            // as the message.
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

        return view;
    }
    /**
     * Each resume registers the listener again and builds a fresh timer runnable. graphData1 and
     * the graph points persist, so plotting resumes where it left off.
     */
    public void onResume() {
        try {
            super.onResume();
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    public void onPause() {
        try {
            // Cancels the pending tick first, so no points are appended while paused. The sensor
            // is then unregistered.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        } catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Only stores and displays the values. If events arrive faster than the 90 ms timer, earlier
     * ones are overwritten and only the last value before each tick is plotted.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        try{
            // Indices 0–2 are the raw field per axis and 3–5 are the platform's per-axis bias
            // estimates. A shorter array throws into the catch before any text or stored value
            // changes.
            float x_value = sensorEvent.values[0];
            float y_value = sensorEvent.values[1];
            float z_value = sensorEvent.values[2];
            float x = sensorEvent.values[3];
            float y = sensorEvent.values[4];
            float z = sensorEvent.values[5];
            xvalue.setText(String.format("%.02f",x_value) + " " + measure);
            yvalue.setText(String.format("%.02f",y_value) + " " + measure);
            zvalue.setText(String.format("%.02f",z_value) + " " + measure);
            x1value.setText(String.format("%.02f",x) + " " + measure);
            y1value.setText(String.format("%.02f",y)+ " " + measure);
            z1value.setText(String.format("%.02f",z)+ " " + measure);
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;
            currentGraphicValue4 = x;
            currentGraphicValue5 = y;
            currentGraphicValue6 = z;
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Adds up to six series in list order. The timer feeds series i from currentGraphicValue(i+1),
     * so this order ties each line to a reading.
     */
    protected void addSeriestToGraph(GraphView aGraph) {
        try{
            graphData1 = getConcreteGraphData();
            int numberOfGraphs = graphData1.size();

            if (numberOfGraphs > 0)
                aGraph.addSeries(graphData1.get(0));

            if (numberOfGraphs > 1)
                aGraph.addSeries(graphData1.get(1));

            if (numberOfGraphs > 2)
                aGraph.addSeries(graphData1.get(2));

            if (numberOfGraphs > 3)
                aGraph.addSeries(graphData1.get(3));

            if (numberOfGraphs > 4)
                aGraph.addSeries(graphData1.get(4));

            if (numberOfGraphs > 5)
                aGraph.addSeries(graphData1.get(5));
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }

    }

    private GraphView customizeGraphView(GraphView aGraphView) {
        try{
            aGraphView.setViewPort(0, N_GRAPIC_VALUES);
            aGraphView.setScrollable(true);
            // Touch is disabled, so the graph only scrolls through appended data.
            aGraphView.setDisableTouch(true);
            aGraphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            // These labels are fixed text and do not track graphLastXValue.
            aGraphView.setHorizontalLabels(new String[]{"0s","5s","10s"});
            // Sets symmetric bounds around zero: a maximum range of 4912 gives an axis from -4912
            // to 4912.
            updateGraphicsLimits(Double.valueOf(sensor.getMaximumRange()));
            aGraphView.setCustomLabelFormatter(new CustomLabelFormatter() {

                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    } else {
                        // Rounds to two decimals: 1234.5678 becomes 123456.78, which rounds to
                        // 123457 and is shown as 1234.57.
                        return  Double.toString(Math.round(value*100.0)/100.0);
                    }
                }
            });
            // The legend is hidden, so the alignment set next has no visible effect unless the
            // legend is turned on.
            aGraphView.setShowLegend(false);
            aGraphView.setLegendAlign(GraphView.LegendAlign.TOP);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return aGraphView;
    }

    protected void updateGraphicsLimits(Double max) {
        try{
            // A NaN range would make useless bounds, so the graph's own scaling is left in place.
            if (!max.isNaN()) {
                graph.setManualYAxisBounds(max, -max);
            }
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }

    /**
     * Builds six empty series of width 4, ordered as the three field axes and then the three drift
     * values. If a colour lookup throws, the series built so far are still returned, and both
     * callers cope with fewer.
     */
    protected List<GraphViewSeries> getConcreteGraphData() {

        List<GraphViewSeries> data = new ArrayList<GraphViewSeries>();
        try{
        data.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[]{}));
        data.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphView.GraphViewData[]{}));
        data.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphView.GraphViewData[]{}));
        data.add(new GraphViewSeries("drift x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color4), 4), new GraphView.GraphViewData[]{}));
        data.add(new GraphViewSeries("drift y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color5), 4), new GraphView.GraphViewData[]{}));
        data.add(new GraphViewSeries("drift z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color6), 4), new GraphView.GraphViewData[]{}));
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
        return data;
    }

    /**
     * Each tick appends one point at the shared X to every existing series. Scrolling is on and
     * each series is capped at N_GRAPIC_VALUES points.
     */
    protected void resumegraph() {
        try{
            mTimer1 = new Runnable() {
                @Override
                public void run() {

                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();

                    if (numberOfGraphs > 0) {
                        graphData1.get(0).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue1)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 1) {
                        graphData1.get(1).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue2)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 2) {
                        graphData1.get(2).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue3)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 3) {
                        graphData1.get(3).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue4)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 4) {
                        graphData1.get(4).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue5)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    if (numberOfGraphs > 5) {
                        graphData1.get(5).appendData(new GraphView.GraphViewData(graphLastXValue, (currentGraphicValue6)), true, N_GRAPIC_VALUES);
                        advanceGraphic = true;
                    }

                    // This is false only when graphData1 is empty, in which case the timer stops
                    // rescheduling itself.
                    if (advanceGraphic) {
                        // Clearing before posting keeps at most one tick pending, so ticks never
                        // pile up.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        // X advances by one per tick rather than by elapsed time, so a slow tick
                        // still moves exactly one step.
                        graphLastXValue += 1d;
                    }
                }
            };
            // Drops any tick left from an earlier runnable, so only the new one runs.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(), e.getStackTrace()[0].getMethodName(), e);
        }
    }
}
