// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A series of x,y values drawn on one of the chart's vertical scales. */
public class XYSeries {
    private final int mScaleNumber;
    private final List<Double> mX = new ArrayList<Double>();
    private final List<Double> mY = new ArrayList<Double>();

    /** The title is not drawn: this stand-in has no legend. */
    public XYSeries(String title, int scaleNumber) {
        mScaleNumber = scaleNumber;
    }

    public void add(double x, double y) {
        mX.add(x);
        mY.add(y);
    }

    public int getScaleNumber() {
        return mScaleNumber;
    }

    public int getItemCount() {
        return mX.size();
    }

    public double getX(int index) {
        return mX.get(index);
    }

    public double getY(int index) {
        return mY.get(index);
    }
}
