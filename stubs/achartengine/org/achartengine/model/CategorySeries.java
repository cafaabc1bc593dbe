// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A list of values, one per category (a bar slot). */
public class CategorySeries {
    private final String mTitle;
    private final List<Double> mValues = new ArrayList<Double>();

    public CategorySeries(String title) {
        mTitle = title;
    }

    public void add(double value) {
        mValues.add(value);
    }

    /** Category k (from 0) becomes the point x = k + 1 on scale 0. */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(mTitle, 0);
        for (int k = 0; k < mValues.size(); k++) {
            series.add(k + 1, mValues.get(k));
        }
        return series;
    }
}
