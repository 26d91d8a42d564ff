/*
 * Tests pass this Canvas to View.draw so they can count plotted segments of one series colour and
 * read axis labels, without looking at pixels.
 */
package in.jalrera.mydevice.sensors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Records the lines drawn in one colour and all texts drawn when a view draws itself. */
class RecordingCanvas extends Canvas {
    final int color;
    /**
     * Each entry holds {x0, y0, x1, y1} in the order the view drew the segments.
     */
    final List<float[]> lines = new ArrayList<>();
    final List<String> texts = new ArrayList<>();

    private RecordingCanvas(int color) {
        this.color = color;
    }

    /**
     * A new recorder is made for each draw, so counts from two draws of the same view never mix.
     */
    static RecordingCanvas draw(View view, int color) {
        RecordingCanvas canvas = new RecordingCanvas(color);
        view.draw(canvas);
        return canvas;
    }

    @Override
    public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
        // The full ARGB value is compared, so a paint that differs only in alpha is not recorded.
        if (paint.getColor() == color) {
            lines.add(new float[]{x0, y0, x1, y1});
        }
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        // Texts are kept whatever their paint colour. Only this drawText overload is captured.
        texts.add(text);
    }
}
