// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

import java.util.ArrayList;
import java.util.List;

/** How a line series is drawn: width, stroke, point marks and fills. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    float mLineWidth = 1;
    PointStyle mPointStyle;
    float mPointStrokeWidth = 1;
    boolean mFillPoints;
    final List<FillOutsideLine> mFills = new ArrayList<FillOutsideLine>();
    double mMinTemperatureCelsius = Double.NaN;
    double mMaxTemperatureCelsius = Double.NaN;

    /** Fills the area between the line and the bottom of the chart. */
    public static class FillOutsideLine {
        public enum Type {
            BOUNDS_ALL
        }

        int mColor;

        public FillOutsideLine(Type type) {
        }

        public void setColor(int color) {
            mColor = color;
        }
    }

    /** A width of 0 draws no line, only the points. */
    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /** Without a point style no marks are drawn. */
    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    /** The half size of the point marks. */
    public void setPointStrokeWidth(float pointStrokeWidth) {
        mPointStrokeWidth = pointStrokeWidth;
    }

    public void setFillPoints(boolean fillPoints) {
        mFillPoints = fillPoints;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        mFills.add(fill);
    }

    /**
     * The lowest temperature of a "Temperature" line, in degrees Celsius whatever unit the values
     * are in. With the highest one it places the freezing point on the line: where the line spans
     * it, the part below is drawn in the below-freezing blue.
     */
    public void setMinTemperatureCelsius(double minTemperatureCelsius) {
        mMinTemperatureCelsius = minTemperatureCelsius;
    }

    /** The highest temperature of a "Temperature" line, in degrees Celsius (see the minimum). */
    public void setMaxTemperatureCelsius(double maxTemperatureCelsius) {
        mMaxTemperatureCelsius = maxTemperatureCelsius;
    }
}
