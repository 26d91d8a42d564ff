/*
 * Shows the device's default rotation vector sensor. onCreateView fills text fields with the
 * sensor's properties and builds a four-line scrolling graph; onResume registers for events and
 * starts a 90 ms Handler timer, and onPause stops both. Each event passes its first four values
 * through Utils.getAccelerationValue with the unit from the acceleration_unit preference, shows
 * them to two decimals and stores them in four fields. The timer appends those stored values to
 * the matching series in graphData1, so the series order x, y, z, rotation must match the field
 * order. The graph field must be assigned before customizeGraphView, since updateGraphicsLimits
 * writes to it.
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

public class RotationVector extends android.support.v4.app.Fragment implements SensorEventListener {

    View view;
    
    private TextView name,xvalue,yvalue,zvalue,x1value,version,type,resolution,minimumdelay,maximumrange,power,vendor;
    private CardView graph_card,xyz;

    private SensorManager sensorManager;
    private SharedPreferences pref;
    /**
     * Unit key read once in onCreateView; a preference change takes effect only when the view is
     * created again.
     */
    private String Unit;
    private Sensor sensor;

    private GraphView graph;
    private List<GraphViewSeries> graphData1 = new ArrayList<>();

    private String measure;


    /**
     * Latest converted values, written by onSensorChanged and read by the timer; each plots as -1
     * until the first event.
     */
    protected float currentGraphicValue1      = -1.0F;

    protected float currentGraphicValue2      = -1.0F;
    protected float currentGraphicValue3      = -1.0F;

    protected float currentGraphicValue4      = -1.0F;

    /**
     * X coordinate of the next point for all four series; +1 per tick and kept across pauses.
     */
    protected double  graphLastXValue         = 0D;

    protected final Handler mHandler = new Handler();
    private Runnable mTimer1;
    protected static int MILISECONDS_DELAY = 90;
    /**
     * Both the width of the visible window and the number of points each series keeps.
     */
    protected static int N_GRAPIC_VALUES   = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sensor,container,false);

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
            zvalue = (TextView) view.findViewById(R.id.zvalue);
            yvalue = (TextView) view.findViewById(R.id.yvalue);
            xvalue = (TextView) view.findViewById(R.id.xvalue);
            x1value = (TextView) view.findViewById(R.id.x1value);

            graph = new LineGraphView(getActivity(),"");

            pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Falls back to "acceleration_ms" when the preference is unset; that key then drives
            // the unit label and every value conversion.
            Unit = pref.getString("acceleration_unit", "acceleration_ms");
            measure = Utils.getAccelerationMeasure(Unit);

            sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            // Null when the device lacks this sensor; the next use throws and the catch leaves the
            // screen without values or graph.
            sensor  = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);


            TextView type_name = (TextView) view.findViewById(R.id.type_name);
            // The heading shows the sensor's own name, so it varies by device.
            type_name.setText(sensor.getName());

            version.setText(String.valueOf(sensor.getVersion()));
            type.setText(String.valueOf(sensor.getType()));
            // Resolution and maximum range are shown as the sensor reports them, with the unit
            // label appended.
            resolution.setText(String.valueOf(sensor.getResolution())+" "+measure);
            minimumdelay.setText(String.valueOf(sensor.getMinDelay())+" \u00B5s");
            maximumrange.setText(String.format("%.02f",sensor.getMaximumRange())+" "+measure);
            power.setText(String.valueOf(sensor.getPower()) +" mA");
            vendor.setText(sensor.getVendor());
            name.setText(sensor.getName());

            // Styling runs before the four series are added; both need graph assigned above.
            this.customizeGraphView(graph);
            this.addSeriestToGraph(graph);


            // The cast requires the graph to carry LinearLayout parameters already; otherwise this
            // throws and the catch leaves the card without a graph.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph.getLayoutParams();
            params.setMargins(10,10,10,10);
            graph.setLayoutParams(params);
            graph_card.addView(graph);

        }catch (Exception e) {
            // Tag and message are taken from the top stack frame, where the exception originated,
            // which may not be in this class.
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }

        return view;
    }




    @Override
    public void onResume() {
        try {
            super.onResume();

            // SENSOR_DELAY_UI sets the event rate only; the graph still samples on its own 90 ms
            // timer.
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
            // Removing handler callbacks ends the graph loop; resumegraph starts a fresh one on
            // the next resume.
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

            // The four components are read by index and converted with the stored unit; an event
            // with fewer than four values throws at index 3, so neither the texts nor the stored
            // values change for that event.
            float x_value = (float)Utils.getAccelerationValue(Unit,event.values[0]);
            float y_value = (float)Utils.getAccelerationValue(Unit,event.values[1]);
            float z_value = (float)Utils.getAccelerationValue(Unit,event.values[2]);
            float rotation = (float)Utils.getAccelerationValue(Unit,event.values[3]);



            // Two decimals in the default locale's format, for example 0.12345 shows as 0.12.
            xvalue.setText(String.format("%.02f",x_value));
            yvalue.setText(String.format("%.02f",y_value));
            zvalue.setText(String.format("%.02f",z_value));
            x1value.setText(String.format("%.02f",rotation));


            // Stored only; the timer plots the latest set at its next tick, so events between
            // ticks are not drawn.
            this.currentGraphicValue1 = x_value;
            this.currentGraphicValue2 = y_value;
            this.currentGraphicValue3 = z_value;
            this.currentGraphicValue4 = rotation;

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor,int accuracy){}



    /* *******************************************
     * METHODS FOR THE MANAGEMENT OF THE GRAPHIC *
     *********************************************/



    protected void addSeriestToGraph(GraphView graphView) {

        // Adds up to four series in list order, matching the four that getConcreteGraphData
        // builds; a shorter list adds only what it holds.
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

            if( numberOfGraphs > 3 ) {
                graphView.addSeries( this.graphData1.get(3) );
            }

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }

    private GraphView customizeGraphView(GraphView graphView) {
        try {
            // 100-point window that scrolls to new points, touch disabled and horizontal grid
            // lines only.
            graphView.setViewPort(0, this.N_GRAPIC_VALUES);
            graphView.setScrollable(true);
            graphView.setDisableTouch(true);
            graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
            graphView.setHorizontalLabels(new String[]{"0s", "5s", "10s"});
            // The Y range is derived from the sensor's raw maximum range; see
            // updateGraphicsLimits.
            this.updateGraphicsLimits(Double.valueOf(sensor.getMaximumRange()));

            CustomLabelFormatter labelFormatter = new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        return Double.toString(value);
                    }
                    // Rounds Y labels to two decimals: -0.756 becomes round(-75.6) = -76, then
                    // -0.76.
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
        // The axis is symmetric about zero, for example up = 1.0 gives bounds 1.0 and -1.0; NaN is
        // skipped, and a null up throws on isNaN and is logged.
        if( !up.isNaN() ) {
            graph.setManualYAxisBounds(up, -up );
        }

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }



    protected List<GraphViewSeries> getConcreteGraphData()
    {
        // Four empty series in color1 to color4 at thickness 4. List index i is fed from
        // currentGraphicValue(i+1) by the timer, so the order matters. If a colour lookup throws,
        // the list keeps only the series built so far.
        List<GraphViewSeries> graphData = new ArrayList<>();

        try {

            graphData.add(new GraphViewSeries(
                    "x",
                    new GraphViewSeries.GraphViewSeriesStyle(
                            Utils.getColor(getActivity(), R.color.color1),
                            4
                    ), new GraphViewData[]{}
            ));

            graphData.add(new GraphViewSeries(
                    "y",
                    new GraphViewSeries.GraphViewSeriesStyle(
                            Utils.getColor(getActivity(), R.color.color2),
                            4
                    ), new GraphViewData[]{}
            ));

            graphData.add(new GraphViewSeries(
                    "z",
                    new GraphViewSeries.GraphViewSeriesStyle(
                            Utils.getColor(getActivity(), R.color.color3),
                            4
                    ), new GraphViewData[]{}
            ));

            graphData.add(new GraphViewSeries(
                    "Rotation vector",
                    new GraphViewSeries.GraphViewSeriesStyle(
                            Utils.getColor(getActivity(), R.color.color4),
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
            // Each tick appends all four stored values at the same x so the lines stay aligned,
            // caps each series at 100 points while scrolling to the end, reposts after 90 ms and
            // advances x.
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

                    if( numberOfGraphs > 1 ) {
                        graphData1.get(1).appendData( new GraphViewData( graphLastXValue,
                                currentGraphicValue2 ), true, N_GRAPIC_VALUES );
                        advanceGraphic = true;
                    }

                    if( numberOfGraphs > 2 ) {
                        graphData1.get(2).appendData( new GraphViewData( graphLastXValue,
                                currentGraphicValue3 ), true, N_GRAPIC_VALUES );
                        advanceGraphic = true;
                    }

                    if( numberOfGraphs > 3 ) {
                        graphData1.get(3).appendData( new GraphViewData( graphLastXValue,
                                currentGraphicValue4 ), true, N_GRAPIC_VALUES );
                        advanceGraphic = true;
                    }

                    // An empty graphData1 means no repost, so the loop stops until the next
                    // resume.
                    if( advanceGraphic ) {
                        // Clearing before reposting keeps only one tick pending on the handler.
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(this, MILISECONDS_DELAY);
                        graphLastXValue += 1D;
                    }
                }
            };
            // Clearing before the first post keeps repeated resumes from running parallel loops.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mTimer1, MILISECONDS_DELAY);

        }catch(Exception e) {
            Log.e(e.getStackTrace()[0].getClassName(),e.getStackTrace()[0].getMethodName(), e);
        }
    }


}
