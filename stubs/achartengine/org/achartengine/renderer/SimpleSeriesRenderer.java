// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.renderer;

import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn; a bar series needs only its colour. */
public class SimpleSeriesRenderer {
    int mColor = 0xFF0000FF;
    BasicStroke mStroke = BasicStroke.SOLID;
    final List<Float> mScreenPoints = new ArrayList<Float>();
    private XYSeries mWindDirectionSeries;

    public void setColor(int color) {
        mColor = color;
    }

    public void setStroke(BasicStroke stroke) {
        mStroke = stroke;
    }

    /** This stand-in never writes values beside the points. */
    public void setDisplayChartValues(boolean display) {
    }

    /**
     * The pixel position of each point of the series as the last drawing placed it, as x,y pairs
     * in data order (point n at 2n and 2n + 1); a bar's point is the middle of its top.
     */
    public List<Float> getScreenPoints() {
        return mScreenPoints;
    }

    /**
     * Links a wind direction series to this (wind speed) series, so the caller can turn a vane at
     * each recorded point; the chart does not draw it.
     */
    public void setWindDirectionSeries(XYSeries windDirectionSeries) {
        mWindDirectionSeries = windDirectionSeries;
    }

    public XYSeries getWindDirectionSeries() {
        return mWindDirectionSeries;
    }
}
