/*
 * Shows the orientation sensor's fixed properties as text, its latest three readings as text, and
 * a scrolling graph with three lines. onCreateView inflates the layout, reads the sensor,
 * configures the graph and keeps its series in graphData1. onSensorChanged only stores the newest
 * x, y and z readings in fields. A Handler timer started in onResume copies those fields into the
 * series every 90 ms, and onPause cancels the timer and unregisters the listener. Most methods
 * catch and log their exceptions instead of throwing them.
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

public class Orientation extends Fragment implements SensorEventListener {
  /**
   * This also caps each series at 100 points and sets the viewport width, so at one point per 90
   * ms tick the visible window spans about 9 seconds.
   */
  protected static int N_GRAPIC_VALUES = 100; // total points for drawing the
                                              // graphic
  protected static int MILISECONDS_DELAY = 90; // Time for updating the
                                               // graphic.
  protected float currentGraphicValue1 = -1f;
  /**
   * The current values start at -1, so timer ticks that run before the first sensor event plot -1
   * on every line. After that, each tick repeats the last reading that arrived, whatever rate the
   * sensor reports at.
   */
  protected float currentGraphicValue2 = -1f;
  protected float currentGraphicValue3 = -1f;
  /**
   * This is the x of the next plotted point. It counts timer ticks, growing by 1 per tick, and is
   * not elapsed seconds.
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
  private TextView zvalue;
  private TextView yvalue;
  private TextView xvalue;
  private SensorManager sensorManager;
  private Sensor sensor;
  private String measure;
  /**
   * addSeriestToGraph attaches these same series objects to the graph, so appending to them from
   * the timer changes what is drawn. The list stays empty if setup fails before that call.
   */
  private List<GraphViewSeries> graphData1 = new ArrayList<GraphViewSeries>();
  private Runnable mTimer1;
  private CardView graph_card;
  private GraphView graph;
  private CardView xyz;
  /**
   * A no-argument Handler binds to the looper of the thread that constructs the fragment, and the
   * graph timer is posted to it.
   */
  protected final Handler mHandler = new Handler();
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.view = inflater.inflate(
        R.layout.fragment_orientation, container, false);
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
      measure = "°";
      sensorManager = (SensorManager) getActivity().getSystemService(
          Context.SENSOR_SERVICE);
      // getDefaultSensor returns null when the device has no such sensor. The next line then
      // throws and the catch ends setup, so graphData1 stays empty and no graph is added.
      sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      version.setText(String.valueOf(sensor.getVersion()));
      TextView type_name = (TextView) view.findViewById(R.id.type_name);
      type_name.setText(sensor.getName());
      type.setText(String.valueOf(sensor.getType()));
      resolution.setText(String.valueOf(sensor.getResolution()) + " "
          + measure);
      minimumdelay.setText(String.valueOf(sensor.getMinDelay()) + " \u00B5s");
      maximumrange.setText(String.format("%.02f",
          sensor.getMaximumRange()) + " " + measure);
      power.setText(String.valueOf(sensor.getPower()) + " mA");
      vendor.setText(sensor.getVendor());
      name.setText(sensor.getName());
      // This must run after graph and sensor are assigned, because updateGraphicsLimits reads the
      // graph field and customizeGraphView reads the sensor's maximum range.
      customizeGraphView(graph);
      addSeriestToGraph(graph);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) graph
          .getLayoutParams();
      params.setMargins(10, 10, 10, 10);
      graph.setLayoutParams(params);
      graph_card.addView(graph);

    } catch (Exception e) {
      // The log tag is the class of the innermost stack frame and the message is its method name.
      // The view is still returned, with whatever fields were filled before the failure.
      Log.e(e.getStackTrace()[0].getClassName(),
          e.getStackTrace()[0].getMethodName(), e);
    }

    return this.view;
  }

  @Override
  public void onResume() {
    try {
      super.onResume();
      // The listener is registered on each resume and removed in onPause, so readings arrive only
      // while the fragment is resumed.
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
      // The timer is cancelled before unregistering, and passing null removes every pending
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

      // Orientation events carry three values, and indexes 0, 1 and 2 feed the x, y and z rows and
      // lines.
      float x_value = sensorEvent.values[0];
      float y_value = sensorEvent.values[1];
      float z_value = sensorEvent.values[2];

      // The value gets two decimals and the degree sign, for example 12.345 shows as 12.35 °.
      // String.format uses the default locale, so the decimal separator can differ.
      xvalue.setText(String.format("%.02f", x_value) + " " + measure);

      yvalue.setText(String.format("%.02f", y_value) + " " + measure);

      zvalue.setText(String.format("%.02f", z_value) + " " + measure);

      // The values are only stored here; the timer, not this callback, pushes them into the graph.
      currentGraphicValue1 = x_value;
      currentGraphicValue2 = y_value;
      currentGraphicValue3 = z_value;

    } catch (Exception e) {
      Log.e(e.getStackTrace()[0].getClassName(),
          e.getStackTrace()[0].getMethodName(), e);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
  }

  protected void addSeriestToGraph(GraphView graphView) {

    try {
      // This replaces graphData1 with fresh series. The size checks add at most three and still
      // work with a shorter list if getConcreteGraphData stopped early on an exception.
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
          // Y labels are rounded to two decimals, for example 12.345 becomes 1234.5, rounds to
          // 1235, then gives 12.35. X labels are printed unrounded.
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
    try {
      // NaN input is skipped. Otherwise the axis bounds are the range and its negative, so a
      // maximum range of 360 gives -360 to 360. This uses the graph field, not a parameter.
      if (!up.isNaN())
        graph.setManualYAxisBounds(up, -up);
    } catch (Exception e) {
      Log.e(e.getStackTrace()[0].getClassName(),
          e.getStackTrace()[0].getMethodName(), e);


    }
  }

  protected List<GraphViewSeries> getConcreteGraphData() {
    List<GraphViewSeries> graphData = new ArrayList<GraphViewSeries>();
    try {
      // Three empty series with line width 4, in the fixed order x, y, z. Positions 0, 1 and 2 are
      // the indexes the timer pairs with currentGraphicValue1, 2 and 3.
      graphData.add(new GraphViewSeries("x",
          new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color1),
              4), new GraphView.GraphViewData[]{
          }));
      graphData.add(new GraphViewSeries("y",
          new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(), R.color.color2),
              4), new GraphView.GraphViewData[]{
          }));
      graphData.add(new GraphViewSeries("z",
          new GraphViewSeries.GraphViewSeriesStyle(Utils.getColor(getActivity(),
              R.color.color3), 4), new GraphView.GraphViewData[]{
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
          // Each existing series gets one point at the shared x, passing true and the 100-point
          // cap.
          if (numberOfGraphs > 0) {
            graphData1.get(0).appendData(
                new GraphView.GraphViewData(graphLastXValue, currentGraphicValue1),
                true, N_GRAPIC_VALUES);
            advanceGraphic = true;
          }
          if (numberOfGraphs > 1) {
            graphData1.get(1).appendData(
                new GraphView.GraphViewData(graphLastXValue, currentGraphicValue2),
                true, N_GRAPIC_VALUES);
            advanceGraphic = true;
          }
          if (numberOfGraphs > 2) {
            graphData1.get(2).appendData(
                new GraphView.GraphViewData(graphLastXValue, currentGraphicValue3),
                true, N_GRAPIC_VALUES);
            advanceGraphic = true;
          }


          // The tick reposts itself only if at least one series exists, so with an empty
          // graphData1 the timer runs once and stops.
          if (advanceGraphic) {
            // Clearing before reposting keeps at most one pending tick on the handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this, MILISECONDS_DELAY);
            graphLastXValue += 1d;
          }

        }

      };
      // Any earlier tick is removed first, so repeated onResume calls do not start parallel
      // timers.
      mHandler.removeCallbacksAndMessages(null);
      mHandler.postDelayed(mTimer1, MILISECONDS_DELAY); // periodic graphic

    } catch (Exception e) {
      Log.e(e.getStackTrace()[0].getClassName(),
          e.getStackTrace()[0].getMethodName(), e);
    }

  }


}
