/*
 * Draws a chart from the series registered with addSeries, on every onDraw. The Y range is worked
 * out from all points and the manual bounds. Next come the grid lines with their Y labels and the
 * fixed X labels. Each series is then turned into flat pixel pairs for the points inside the
 * viewport and handed to drawSeries, clipped to the plot area. GraphViewSeries.appendData shares
 * the scrollable flag and scrollToEnd with this class and invalidates the view. Several setters
 * exist only for call compatibility and change nothing.
 */
package in.jalrera.mydevice.sensors.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots series over an X viewport, with horizontal grid lines, Y labels on the left and fixed X
 * labels at the bottom. The Y axis uses the manual bounds where set, else the range of the data.
 * Subclasses decide how a series is drawn.
 */
public abstract class GraphView extends LinearLayout {

    /**
     * An immutable point in data units, not pixels.
     */
    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    /**
     * TOP is the only choice, and setLegendAlign ignores it.
     */
    public enum LegendAlign {
        TOP
    }

    /**
     * Number of horizontal grid lines, each with its Y label.
     */
    private static final int N_Y_LABELS = 5;

    /**
     * Its grid style starts null, so no grid lines are drawn until HORIZONTAL is set.
     */
    private final GraphViewStyle graphViewStyle = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    /**
     * In X data units; the viewport needs a positive size before points can be placed, since it is
     * the divisor in the X mapping.
     */
    private double viewportStart, viewportSize;
    /**
     * Package-private so GraphViewSeries.appendData can check it before moving the viewport.
     */
    boolean scrollable;
    private String[] horizontalLabels = new String[0];
    private CustomLabelFormatter customLabelFormatter;
    /**
     * Null means unset, in which case onDraw takes that bound from the data.
     */
    private Double manualMaxY, manualMinY;

    /**
     * The title is not drawn.
     */
    public GraphView(Context context, String title) {
        super(context);
        // LinearLayout is a ViewGroup, which skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 12 sp in pixels, e.g. scaledDensity 3.0 gives 36 px; the margins and label offsets in
        // onDraw are all scaled from it.
        textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
    }

    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        // Redraws because the viewport decides which points are plotted.
        invalidate();
    }

    public void setScrollable(boolean scrollable) {
        // No redraw: the flag only affects later appendData calls.
        this.scrollable = scrollable;
    }

    /**
     * The view handles no touch, so there is nothing to disable.
     */
    public void setDisableTouch(boolean disableTouch) {
    }

    public void setHorizontalLabels(String[] horizontalLabels) {
        // The labels are spread evenly and do not follow the viewport values.
        this.horizontalLabels = horizontalLabels;
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter customLabelFormatter) {
        this.customLabelFormatter = customLabelFormatter;
        invalidate();
    }

    /**
     * No legend is drawn: the pages hide it.
     */
    public void setShowLegend(boolean showLegend) {
    }

    public void setLegendAlign(LegendAlign legendAlign) {
    }

    public void addSeries(GraphViewSeries graphViewSeries) {
        // The series keeps a link back so its appends can invalidate this graph.
        series.add(graphViewSeries);
        graphViewSeries.addGraphView(this);
        invalidate();
    }

    /**
     * Maximum comes first, then minimum.
     */
    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        invalidate();
    }

    public void setManualYMinBound(double min) {
        manualMinY = min;
        invalidate();
    }

    public void setManualYMaxBound(double max) {
        manualMaxY = max;
        invalidate();
    }

    /**
     * Moves the viewport, keeping its size, so that it ends at maxX.
     */
    void scrollToEnd(double maxX) {
        // Does not invalidate; appendData does so after calling this. A size of 100 and maxX 250
        // give start 150, so 150 to 250 is shown.
        viewportStart = maxX - viewportSize;
    }

    /**
     * Points are x, y pixel pairs in the series' order, only those inside the viewport, and may be
     * empty.
     */
    protected abstract void drawSeries(Canvas canvas, float[] points, Paint paint);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The data range covers every point of every series, including points outside the
        // viewport.
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (manualMinY != null) minY = manualMinY;
        if (manualMaxY != null) maxY = manualMaxY;
        // No data and no bounds leave min at MAX_VALUE above max, as does a manual minimum above
        // the data's maximum (min 5, data max 3). Both are reset to 0.
        if (minY > maxY) {
            minY = maxY = 0;
        }
        // A flat range would divide by zero when mapping Y, so it is widened: all values 7 give 6
        // to 8, and the reset case gives -1 to 1.
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }

        // The left margin fits a label as wide as "-000.00" plus half the text size. The bottom
        // margin leaves two text heights for the X labels.
        float left = paint.measureText("-000.00") + textSize / 2, top = textSize, right = getWidth() - textSize,
                bottom = getHeight() - 2 * textSize, width = right - left, height = bottom - top;

        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < N_Y_LABELS; i++) {
            float y = top + height * i / (N_Y_LABELS - 1);
            double value = maxY - (maxY - minY) * i / (N_Y_LABELS - 1);
            if (graphViewStyle.gridStyle == GraphViewStyle.GridStyle.HORIZONTAL) {
                canvas.drawLine(left, y, right, y, paint);
            }
            // Right-aligned just left of the plot; adding a third of the text size to y roughly
            // centres the text on its line. Without a formatter the raw double shows, such as
            // "75.0".
            canvas.drawText(customLabelFormatter != null ? customLabelFormatter.formatLabel(value, false)
                    : String.valueOf(value), left - textSize / 4, y + textSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < horizontalLabels.length; i++) {
            // A single label sits at the left edge; n labels are spaced width/(n-1) apart so the
            // last one lands on the right edge.
            float x = horizontalLabels.length == 1 ? left : left + width * i / (horizontalLabels.length - 1);
            canvas.drawText(horizontalLabels[i], x, bottom + 1.5f * textSize, paint);
        }

        canvas.save();
        // Clipping keeps lines inside the plot when values fall outside manual Y bounds.
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            List<Float> points = new ArrayList<Float>();
            for (GraphViewData d : s.values) {
                // Both viewport ends are inclusive.
                if (d.valueX >= viewportStart && d.valueX <= viewportStart + viewportSize) {
                    // With the viewport 150 to 250 and a 400 px wide plot, x = 200 lands 200 px
                    // right of left.
                    points.add((float) (left + width * (d.valueX - viewportStart) / viewportSize));
                    // Y is flipped so that maxY maps to top and minY to bottom.
                    points.add((float) (top + height * (maxY - d.valueY) / (maxY - minY)));
                }
            }
            float[] xy = new float[points.size()];
            for (int i = 0; i < xy.length; i++) {
                xy[i] = points.get(i);
            }
            paint.setColor(s.style.color);
            paint.setStrokeWidth(s.style.thickness);
            drawSeries(canvas, xy, paint);
        }
        // Drops the clip so later drawing on the canvas is not confined to the plot.
        canvas.restore();
    }
}
