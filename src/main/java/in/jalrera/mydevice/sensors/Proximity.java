/*
 * Shows the device's default proximity sensor. onCreateView fills text fields with the sensor's
 * properties and builds a one-line scrolling graph. onResume registers for sensor events and
 * starts a Handler timer, and onPause stops both. Each event converts the distance through Utils
 * into the chosen unit, shows it and stores it in currentGraphicValue1; separately, the timer
 * appends that stored value as the next graph point every 90 ms. The graph field must be assigned
 * before customizeGraphView runs, because updateGraphicsLimits sets bounds on the field rather
 * than on its argument.
 */
package in.jalrera.mydevice.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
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

public class Proximity extends android.support.v4.app.Fragment implements SensorEventListener {

    View view;

    private TextView name,xvalue,type_name,version,type,resolution,minimumdelay,maximumrange,power,vendor;
    private CardView graph_card,xyz;

    private SensorManager sensorManager;
    private String measure;
    private Sensor sensor;

    private GraphView graph;

    /**
     * Series shown on the graph. addSeriestToGraph replaces this list with the one from
     * getConcreteGraphData, so the timer appends to the same series objects the graph displays.
     */
    private List<GraphViewSeries> graphData1 = new ArrayList<>();


    /**
     * Latest converted distance, written by onSensorChanged and read by the timer; the graph plots
     * -1 until the first event arrives.
     */
    protected float currentGraphicValue1      = -1.0F;
    /**
     * X coordinate of the next point; it grows by 1 per tick and is not reset on pause, so the
     * line continues where it stopped.
     */
    protected double  graphLastXValue         = 0D;
    protected final Handler mHandler = new Handler();
    private Runnable mTimer1;
    /**
     * Timer period; with the 100-point window the graph spans about 100 × 90 ms = 9 seconds of
     * samples.
     */
    protected static int MILISECONDS_DELAY = 90;
    protected static int N_GRAPIC_VALUES   = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_single_value,container,false);


        try {

            graph_card = (CardView)view.findViewById(R.id.graph_card);
            version = (TextView)view.findViewById(R.id.version);
            type = (TextView)view.findViewById(R.id.type);
            resolution = (TextView)view.findViewById(R.id.resolution);
            minimumdelay = (TextView)view.findViewById(R.id.minimum_delay);
            maximumrange = (TextView)view.findViewById(R.id.maximum_range);
            power = (TextView)view.findViewById(R.id.power);
            vendor = (TextView)view.findViewById(R.id.vendor);
            name = (TextView)view.findViewById(R.id.name);
            xvalue = (TextView) view.findViewById(R.id.xvalue);
            type_name = (TextView) view.findViewById(R.id.type_name);


            type_name.setText("Proximity : ");
            graph = new LineGraphView(getActivity(),"");
            measure = Utils.getDistanceMeasure(getActivity(),true);

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // Null when the device has no proximity sensor; the next line then throws, and the
            // catch leaves the fields empty and the graph unattached.
            sensor  = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            // Resolution and maximum range go through the same distance conversion as live
            // readings, so every distance on screen shares one unit.
            resolution.setText(String.valueOf((float) Utils.getDistanceValue(getActivity(), sensor.getResolution(), true))+" "+measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay())+" \u00B5s");
            maximumrange.setText(String.format("%.02f",Utils.getDistanceValue(getActivity(), sensor.getMaximumRange(), true))+" "+measure);
            power.setText(String.valueOf(sensor.getPower()) +" mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // Styling comes before the series is added, and both need graph assigned above.
            this.customizeGraphView(graph);
            this.addSeriestToGraph(graph);

            // The cast assumes the graph already carries LinearLayout parameters; if it has none
            // or another kind, this throws and the catch skips adding the graph to the card.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10,10,10,10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);


        }catch (Exception e) {
            // The tag and message come from the topmost stack frame, where the exception was
            // raised, which may be a framework class rather than this one.
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }

        return view;
    }




    @Override
    public void onResume() {
        try {
            super.onResume();

            sensorManager.registerListener(this,
                    sensor,
                    SensorManager.SENSOR_DELAY_UI);

            this.resumegraph();

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }
    /*
     * Stop listening for sensor events when app pauses
     */

    public void onPause(){
        try {
            // Clearing the handler stops the graph timer; onResume rebuilds it through
            // resumegraph.
            mHandler.removeCallbacksAndMessages(null);
            sensorManager.unregisterListener(this);
            super.onPause();

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }
    /* ********************
     * ON SENSOR CHANGED  *
     **********************
     *
     *
     */
    @Override

    public void onSensorChanged(SensorEvent event){
        try {
            // Only values[0], the distance, is read; it is converted once and used for both the
            // text and the graph.
            float cm_proximity = (float)Utils.getDistanceValue(getActivity(),event.values[0],true);

            xvalue.setText(String.format("%.01f",cm_proximity)+" "+measure);

            // Not plotted here: the timer takes whatever value is latest at its next tick, so
            // events between ticks are skipped and a quiet sensor repeats its last value.
            this.currentGraphicValue1 = cm_proximity;

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy){}



    protected void addSeriestToGraph(GraphView graphView) {

        // Adds at most the first three series of the new list in order; here the list holds one,
        // and an empty list leaves the graph with none.
        try {
            this.graphData1 = this.getConcreteGraphData();
            int numberOfGraphs = this.graphData1.size();

            if( numberOfGraphs > 0 ) {
                graphView.addSeries( this.graphData1.get(0) );
            }

            if( numberOfGraphs > 1 ) {
                graphView.addSeries( this.graphData1.get(1) );
            }
            if( numberOfGraphs > 2 ) {
                graphView.addSeries( this.graphData1.get(2) );
            }
        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }

    private GraphView customizeGraphView(GraphView graphView) {

        try {
            // Fixed window of 100 points that scrolls as points arrive, with touch disabled.
            graphView.setViewPort(0, this.N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // The top bound is the sensor's raw maximum range plus 10, for example a range of 5.0
            // gives a Y axis from 0 to 15.0.
            this.updateGraphicsLimits(sensor.getMaximumRange() + 10D);

            CustomLabelFormatter labelFormatter = new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    }
                    // Rounds Y labels to two decimals: 3.14159 becomes round(314.159) = 314, then
                    // 3.14.
                    double val_t = Math.round( value * 100 );
                    return Double.toString(val_t/100);
                }
            };
            graphView.setCustomLabelFormatter(labelFormatter);

            graphView.setShowLegend(false);
            graphView.setLegendAlign(GraphView.LegendAlign.TOP);

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }

        return graphView;
    }

    protected void updateGraphicsLimits(Double up) {
        try {
            // A NaN bound is ignored and leaves the Y range unchanged; otherwise the axis runs
            // from 0 to up.
            if (!up.isNaN()) {
                graph.setManualYMinBound(0D);
                graph.setManualYMaxBound(up);
            }

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }



    protected List<GraphViewSeries> getConcreteGraphData()
    {
        List<GraphViewSeries> graphData = new ArrayList<>();

        // One empty series in color1 at thickness 4; if the colour lookup throws, the list comes
        // back empty.
        try {

            graphData.add(new GraphViewSeries(
                    "x",
                    new GraphViewSeries.GraphViewSeriesStyle(
                            Utils.getColor(getActivity(), R.color.color1),
                            4
                    ), new GraphViewData[]{}
            ));

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }

        return graphData;
    }

    protected void resumegraph() {
        try {
            // Each tick appends the stored distance at the current x, keeps at most 100 points
            // while scrolling to the end, reposts itself after 90 ms and then advances x.
            this.mTimer1 = new Runnable() {

                @Override
                public void run() {
                    boolean advanceGraphic = false;

                    int numberOfGraphs = graphData1.size();

                    if( numberOfGraphs > 0 ) {
                        graphData1.get(0).appendData( new GraphViewData( graphLastXValue,
                                currentGraphicValue1 ), true, N_GRAPIC_VALUES );
                        advanceGraphic = true;
                    }


                    // With no series the tick posts nothing more, so the loop ends until the next
                    // resume.
                    if( advanceGraphic ) {
                        // Clearing pending messages before reposting keeps only one tick
                        // scheduled.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1D;
                    }
                }
            };
            // Clearing first stops repeated resumes from stacking several loops that would advance
            // the graph faster.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }

}
