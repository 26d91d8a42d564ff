/*
 * Shows the device's default gyroscope as a fragment: static sensor details, live x/y/z readings
 * in the angle unit chosen in preferences, and a scrolling three-line graph. onCreateView builds
 * the views, the series list and the graph. onResume registers the listener and starts a handler
 * timer, and onPause stops both. onSensorChanged only stores the latest converted readings and
 * adjusts the Y bounds. The timer samples those stored values every tick and appends them to the
 * series, so the graph's pace comes from the timer, not from the sensor event rate.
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

public class Gyroscope extends Fragment implements SensorEventListener{
    private SensorManager sensorManager;
    private Sensor sensor;
    private TextView xvalue,yvalue,zvalue,name,vendor,power,maximumrange,minimumdelay,resolution,type,version;
    View view;
    private CardView xyz,graph_card;
    private GraphView graph;
    /**
     * Static and non-final, so every instance shares them: 100 points in the viewport and a 90 ms
     * timer period.
     */
    protected static int N_GRAPIC_VALUES = 100, MILISECONDS_DELAY = 90;
    private SharedPreferences pref;
    private String Unit,measure;
    private Runnable mTimer1;
    private List<GraphViewSeries> graphData1 = new ArrayList<>();
    /**
     * Start at -1, so ticks that run before the first sensor event plot -1 on all three lines.
     */
    protected float currentGraphicValue1 = -1, currentGraphicValue2 = -1, currentGraphicValue3 = -1;
    protected double graphLastXValue = 0D;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment.
     */
    protected final Handler mHandler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor, container, false);
        // Any exception skips the rest of the block, is logged, and the partly filled view is
        // still returned.
        try {
            graph_card = (CardView) view.findViewById(R.id.graph_card);
            version=(TextView)view.findViewById(R.id.version);
            type=(TextView)view.findViewById(R.id.type);
            resolution=(TextView)view.findViewById(R.id.resolution);
            minimumdelay=(TextView)view.findViewById(R.id.minimum_delay);
            maximumrange=(TextView)view.findViewById(R.id.maximum_range);
            power=(TextView)view.findViewById(R.id.power);
            vendor=(TextView)view.findViewById(R.id.vendor);
            name=(TextView)view.findViewById(R.id.name);
            zvalue = (TextView)view.findViewById(R.id.zvalue);
            yvalue = (TextView)view.findViewById(R.id.yvalue);
            xvalue = (TextView)view.findViewById(R.id.xvalue);
            // The graph is assigned before customizeGraphView, because that method calls
            // updateGraphicsLimits, which uses this field.
            graph = new LineGraphView(getActivity() , "");
            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Unit must be read before any conversion below; it defaults to "angle_rad" when the
            // preference is unset.
            Unit = pref.getString("angle_unit", "angle_rad");
            measure = Utils.getAngleMeasure(Unit);
            sensorManager=(SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
            sensor=sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_GYROSCOPE);
            TextView type_name=(TextView)view.findViewById(R.id.type_name);
            type_name.setText(sensor.getName());
            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            resolution.setText(String.valueOf((float) Utils.getAngleValue(Unit, sensor.getResolution()))+" "+measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay())+" \u00B5s");
            maximumrange.setText(String.format("%.02f",Utils.getAngleValue(Unit, sensor.getMaximumRange()))+" "+measure);
            power.setText(String.valueOf(sensor.getPower())+" mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());
            customizeGraphView(graph);
            // Fills graphData1, the same list the timer in resumegraph reads from.
            addSeriestToGraph(graph);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10, 10, 10, 10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // If sensor is null, registration fails, and the graph timer, finding no series, stops
            // after one tick.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            resumegraph();
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Clearing every pending callback stops the timer, which would otherwise keep
            // reposting itself while the fragment is paused.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            // The three values are converted with the same Unit as the labels, so the text, the
            // graph and the bounds share one scale.
            float x_value=(float)Utils.getAngleValue(Unit,sensorEvent.values[0]);
            float y_value=(float)Utils.getAngleValue(Unit,sensorEvent.values[1]);
            float z_value=(float)Utils.getAngleValue(Unit,sensorEvent.values[2]);
            // Largest magnitude of the three converted readings, so a negative one widens the
            // symmetric axis too.
            float aux_value = Math.max(Math.abs(x_value), Math.abs(y_value));
            float max_value = Math.max(Math.abs(z_value), aux_value);
            // Y axis spans at least +/-10, widened when the largest reading goes past it
            this.updateGraphicsLimits(10D);
            // For converted readings 3, -12.5 and 4, max_value is 12.5, so the bounds become 14.5
            // and -14.5.
            if (max_value >10D)
                this.updateGraphicsLimits(max_value + 2D);
            // "%.02f" formats with the default locale, so the decimal separator may be a comma.
            xvalue.setText(String.format("%.02f",x_value)+" "+measure);
            yvalue.setText(String.format("%.02f",y_value)+" "+measure);
            zvalue.setText(String.format("%.02f",z_value)+" "+measure);
            // These only hand off the latest sample; the timer turns them into points on the
            // graph.
            currentGraphicValue1 = x_value;
            currentGraphicValue2 = y_value;
            currentGraphicValue3 = z_value;
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    protected void addSeriestToGraph(GraphView graph){
        try{
            graphData1 = getConcreteGraphData();
            // Series are added only for the indexes that exist, so a list cut short by an
            // exception in getConcreteGraphData still adds what was built.
            int numberOfGraphs = graphData1.size();
            if (numberOfGraphs > 0)
                graph.addSeries(graphData1.get(0));
            if (numberOfGraphs > 1)
                graph.addSeries(graphData1.get(1));
            if (numberOfGraphs > 2)
                graph.addSeries(graphData1.get(2));
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }
    private GraphView customizeGraphView(final GraphView graph){
        try {
            // The X viewport shows 100 points starting at 0, and scrolling lets appended data move
            // the window forward.
            graph.setViewPort(0D, N_GRAPIC_VALUES);
            graph.setScrollable(true);
            graph.setDisableTouch(true);
            graph.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graph.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // Initial symmetric Y bounds come from the sensor's maximum range, converted to the
            // chosen unit.
            updateGraphicsLimits(Utils.getAngleValue(Unit, sensor.getMaximumRange()));
            graph.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    // Y labels are rounded to two decimals: 3.14159 becomes round(314.159) / 100 =
                    // 3.14. X labels are left as they are.
                    return (isValueX) ? Double.toString(value) : Double.toString(Math.round(value * 100D) / 100D);
                }
            });
            graph.setShowLegend(false);
            graph.setLegendAlign(GraphView.LegendAlign.TOP);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
        return graph;
    }
    protected void updateGraphicsLimits(Double max_value){
        try {
            // A NaN limit is ignored and the previous bounds stay. A null argument would throw on
            // unboxing, and the catch logs it.
            if (!max_value.isNaN())
                graph.setManualYAxisBounds(max_value, -max_value);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }

    protected List<GraphViewSeries> getConcreteGraphData(){
        List<GraphViewSeries> graphData = new ArrayList<>();
        try {
            // List order sets the mapping: index 0 plots currentGraphicValue1 (x), index 1 y, and
            // index 2 z. Each series starts empty with a line thickness of 4.
            graphData.add(new GraphViewSeries("x", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1), 4), new GraphView.GraphViewData[0]));
            graphData.add(new GraphViewSeries("y", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2), 4), new GraphView.GraphViewData[0]));
            graphData.add(new GraphViewSeries("z", new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color3), 4), new GraphView.GraphViewData[0]));
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
        return graphData;
    }
    protected void resumegraph(){
        try{
            mTimer1 = new Runnable(){
                @Override
                public void run() {
                    boolean advanceGraphic = false;
                    int numberOfGraphs = graphData1.size();
                    if (numberOfGraphs > 0) {
                        // Every series gets a point at the same X, with scroll-to-end on and
                        // N_GRAPIC_VALUES passed as the data limit.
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
                    // The tick reposts itself only if it appended to at least one series; with an
                    // empty list it runs once and stops.
                    if (advanceGraphic) {
                        // Clearing pending callbacks before reposting leaves at most one tick
                        // queued, even if resumegraph queued another.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        // X counts ticks, not seconds, and it is not reset on resume, so the lines
                        // go on from the last X after a pause.
                        graphLastXValue += 1D;
                    }
                }
            };
            // Clears any tick left from an earlier resume before the new Runnable is queued, so
            // two timers never run together.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);
        }catch (Exception e){
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(),e);
        }
    }
}
