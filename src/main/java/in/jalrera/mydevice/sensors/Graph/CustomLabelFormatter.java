package in.jalrera.mydevice.sensors.Graph;

/**
 * Turns an axis value into the label text drawn by a GraphView.
 */
public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
