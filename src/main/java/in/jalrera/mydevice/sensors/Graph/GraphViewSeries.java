package in.jalrera.mydevice.sensors.Graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One line of a graph: its points in X order and the colour and thickness it is drawn with.
 */
public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int color;
        public int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final GraphViewSeriesStyle style;
    final List<GraphView.GraphViewData> values;
    /**
     * Every graph this series was added to, redrawn on each append.
     */
    private final List<GraphView> graphViews = new ArrayList<GraphView>();

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.style = style;
        this.values = new ArrayList<GraphView.GraphViewData>(Arrays.asList(values));
    }

    void addGraphView(GraphView graphView) {
        graphViews.add(graphView);
    }

    /**
     * Appends a point, drops the oldest ones beyond maxDataCount and, with scrollToEnd, moves the
     * viewport of each scrollable graph so it ends at the new point.
     */
    public void appendData(GraphView.GraphViewData value, boolean scrollToEnd, int maxDataCount) {
        values.add(value);
        while (values.size() > maxDataCount) {
            values.remove(0);
        }
        for (GraphView g : graphViews) {
            if (scrollToEnd && g.scrollable) {
                g.scrollToEnd(value.valueX);
            }
            g.invalidate();
        }
    }
}
