// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.renderer;

import android.graphics.Paint;

/** How a line is stroked: cap, join, miter limit and dash pattern (null for a solid line). */
public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke(Paint.Cap.BUTT, Paint.Join.MITER, 4, null, 0);
    public static final BasicStroke DASHED = new BasicStroke(Paint.Cap.ROUND, Paint.Join.BEVEL, 10, new float[]{10, 10}, 1);
    public static final BasicStroke DOTTED = new BasicStroke(Paint.Cap.ROUND, Paint.Join.BEVEL, 5, new float[]{2, 10}, 1);

    final Paint.Cap mCap;
    final Paint.Join mJoin;
    final float mMiter;
    final float[] mIntervals;
    final float mPhase;

    public BasicStroke(Paint.Cap cap, Paint.Join join, float miter, float[] intervals, float phase) {
        mCap = cap;
        mJoin = join;
        mMiter = miter;
        mIntervals = intervals;
        mPhase = phase;
    }
}
