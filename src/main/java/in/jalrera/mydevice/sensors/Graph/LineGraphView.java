/*
 * Draws each series by connecting its consecutive points with straight segments.
 */
package in.jalrera.mydevice.sensors.Graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws each series as straight lines joining its points.
 */
public class LineGraphView extends GraphView {

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, Paint paint) {
        // Each step joins the previous pair to this one, so 3 points (6 floats) give 2 segments
        // and fewer than 2 points give none.
        for (int i = 2; i < points.length; i += 2) {
            canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
        }
    }
}
