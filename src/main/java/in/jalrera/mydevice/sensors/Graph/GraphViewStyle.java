package in.jalrera.mydevice.sensors.Graph;

/**
 * Drawing options of a GraphView. Without a grid style no grid lines are drawn.
 */
public class GraphViewStyle {

    public enum GridStyle {
        HORIZONTAL
    }

    GridStyle gridStyle;

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
    }
}
