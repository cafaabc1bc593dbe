// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settings of a chart with several vertical scales, and the drawing of it. Series i of the
 * dataset is drawn by series renderer i as types[i]: "Bar" (slot k - 1..k for the bar at x = k,
 * from 0 up), "Cubic" (a smoothed line) or any other (straight segments; "Temperature" splits its
 * colour at the freezing point). The x range spans all points; each scale spans its set minimum
 * and maximum, or else its points. Only text labels are drawn (no automatic ones).
 */
public class XYMultipleSeriesRenderer {
    /** The colour of a temperature line below the freezing point. */
    private static final int BELOW_FREEZING_COLOR = Color.rgb(33, 113, 246);
    private static final Pattern HOUR_LABEL = Pattern.compile("(\\d{1,2})([ap]?)");

    private final int mScaleNumber;
    private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
    private String mChartTitle = "";
    private float mChartTitleTextSize = 15;
    private float mLabelsTextSize = 10;
    private int mLabelsColor = Color.LTGRAY;
    private int mXLabelsColor = Color.LTGRAY;
    private int[] mMargins = new int[]{0, 0, 0, 0};
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    private int mMarginsColor = Color.TRANSPARENT;
    private boolean mShowCustomTextGrid;
    private boolean mShowCustomTextGridX;
    private int mGridColor = Color.DKGRAY;
    private final List<Double> mXTextLabelValues = new ArrayList<Double>();
    private final List<String> mXTextLabels = new ArrayList<String>();
    private final List<List<Double>> mYTextLabelValues = new ArrayList<List<Double>>();
    private final List<List<String>> mYTextLabels = new ArrayList<List<String>>();
    private final double[] mYAxisMin;
    private final double[] mYAxisMax;
    private final Paint.Align[] mYAxisAlign;
    private final Paint.Align[] mYLabelsAlign;
    private final Integer[] mYLabelsColor;
    private boolean mShowNightStrip;
    private boolean mShowDayStrip;
    private int mNightStartHour;
    private double mNightStartMinuteFraction;
    private int mNightEndHour;
    private double mNightEndMinuteFraction;
    private Paint mNightStripPaint;
    private Paint mDayStripPaint;

    public XYMultipleSeriesRenderer(int scaleNumber) {
        mScaleNumber = scaleNumber;
        mYAxisMin = new double[scaleNumber];
        mYAxisMax = new double[scaleNumber];
        mYAxisAlign = new Paint.Align[scaleNumber];
        mYLabelsAlign = new Paint.Align[scaleNumber];
        mYLabelsColor = new Integer[scaleNumber];
        Arrays.fill(mYAxisMin, Double.NaN);
        Arrays.fill(mYAxisMax, Double.NaN);
        Arrays.fill(mYAxisAlign, Paint.Align.LEFT);
        Arrays.fill(mYLabelsAlign, Paint.Align.RIGHT);
        for (int i = 0; i < scaleNumber; i++) {
            mYTextLabelValues.add(new ArrayList<Double>());
            mYTextLabels.add(new ArrayList<String>());
        }
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setChartTitle(String title) {
        mChartTitle = title;
    }

    public void setChartTitleTextSize(float size) {
        mChartTitleTextSize = size;
    }

    /** The size of the axis labels. */
    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    /** The colour of the title, and of the Y labels of scales given no colour of their own. */
    public void setLabelsColor(int color) {
        mLabelsColor = color;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    public void setYLabelsColor(int scale, int color) {
        mYLabelsColor[scale] = color;
    }

    /** Top, left, bottom and right margins around the plot, in pixels. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    /** Grid lines at the X and Y text labels. */
    public void setShowCustomTextGrid(boolean showGrid) {
        mShowCustomTextGrid = showGrid;
    }

    /** Vertical grid lines at the X text labels, even without the full text grid. */
    public void setShowCustomTextGridX(boolean showGrid) {
        mShowCustomTextGridX = showGrid;
    }

    /** This stand-in draws no automatic labels, so there is no grid at them to show. */
    public void setShowGrid(boolean showGrid) {
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    /** This stand-in draws no automatic X labels, only text labels. */
    public void setXLabels(int count) {
    }

    /** This stand-in draws no automatic Y labels, only text labels. */
    public void setYLabels(int count) {
    }

    /** This stand-in draws no legend. */
    public void setShowLegend(boolean showLegend) {
    }

    /** A drawn bitmap is not zoomed. */
    public void setZoomEnabled(boolean enabled) {
    }

    /** A label under the plot at x, with a tick mark; an empty text gives the tick alone. */
    public void addXTextLabel(double x, String text) {
        mXTextLabelValues.add(x);
        mXTextLabels.add(text);
    }

    public void addYTextLabel(double y, String text, int scale) {
        mYTextLabelValues.get(scale).add(y);
        mYTextLabels.get(scale).add(text);
    }

    public void setYAxisMin(double min, int scale) {
        mYAxisMin[scale] = min;
    }

    public void setYAxisMax(double max, int scale) {
        mYAxisMax[scale] = max;
    }

    /** The side (LEFT or RIGHT edge of the plot) where the labels of the scale stand. */
    public void setYAxisAlign(Paint.Align align, int scale) {
        mYAxisAlign[scale] = align;
    }

    /** How the labels of scale 0 are aligned to their side of the plot. */
    public void setYLabelsAlign(Paint.Align align) {
        setYLabelsAlign(align, 0);
    }

    /** RIGHT ends the labels at their side of the plot, LEFT starts them there. */
    public void setYLabelsAlign(Paint.Align align, int scale) {
        mYLabelsAlign[scale] = align;
    }

    /**
     * Shades the night (from the night start to the night end hour) across the plot. The hour of
     * an x is read from the hour labels of the X axis ("7", "07", "7a", "7p"): the first two give
     * the hour at one x and the x per hour.
     */
    public void setShowNightStrip(boolean show) {
        mShowNightStrip = show;
    }

    /** Shades the day (from the night end to the night start hour) across the plot. */
    public void setShowDayStrip(boolean show) {
        mShowDayStrip = show;
    }

    /** The local hour at which night starts (sunset). */
    public void setNightStartHour(int hour) {
        mNightStartHour = hour;
    }

    /** The minutes past the night start hour, as a fraction of an hour. */
    public void setNightStartMinuteFraction(double fraction) {
        mNightStartMinuteFraction = fraction;
    }

    /** The local hour at which night ends (sunrise). */
    public void setNightEndHour(int hour) {
        mNightEndHour = hour;
    }

    /** The minutes past the night end hour, as a fraction of an hour. */
    public void setNightEndMinuteFraction(double fraction) {
        mNightEndMinuteFraction = fraction;
    }

    public void setNightStripPaint(Paint paint) {
        mNightStripPaint = paint;
    }

    public void setDayStripPaint(Paint paint) {
        mDayStripPaint = paint;
    }

    /** Draws the chart over width x height pixels of the canvas and records each series' points. */
    public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, String[] types, int width, int height) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mApplyBackgroundColor) {
            canvas.drawColor(mBackgroundColor);
        }
        float left = mMargins[1];
        float top = mMargins[0];
        float right = width - mMargins[3];
        float bottom = height - mMargins[2] - (mXTextLabels.isEmpty() ? 0 : mLabelsTextSize * 1.3f);
        paint.setColor(mMarginsColor);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        // ranges: x over all points, each scale from its settings or else its points
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double[] minY = new double[mScaleNumber], maxY = new double[mScaleNumber];
        Arrays.fill(minY, Double.MAX_VALUE);
        Arrays.fill(maxY, -Double.MAX_VALUE);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            int scale = series.getScaleNumber();
            for (int k = 0; k < series.getItemCount(); k++) {
                minX = Math.min(minX, series.getX(k) - ("Bar".equals(types[i]) ? 1 : 0));
                maxX = Math.max(maxX, series.getX(k));
                minY[scale] = Math.min(minY[scale], series.getY(k));
                maxY[scale] = Math.max(maxY[scale], series.getY(k));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        } else if (minX == maxX) {
            maxX = minX + 1;
        }
        for (int s = 0; s < mScaleNumber; s++) {
            minY[s] = Double.isNaN(mYAxisMin[s]) ? (minY[s] == Double.MAX_VALUE ? 0 : minY[s]) : mYAxisMin[s];
            maxY[s] = Double.isNaN(mYAxisMax[s]) ? (maxY[s] == -Double.MAX_VALUE ? minY[s] + 1 : maxY[s]) : mYAxisMax[s];
            if (maxY[s] <= minY[s]) {
                maxY[s] = minY[s] + 1;
            }
        }
        float xScale = (float) ((right - left) / (maxX - minX));

        if (mShowNightStrip || mShowDayStrip) {
            drawStrips(canvas, left, top, bottom, minX, maxX, xScale);
        }

        // grid at the text labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(mGridColor);
        if (mShowCustomTextGrid) {
            for (int s = 0; s < mScaleNumber; s++) {
                for (double value : mYTextLabelValues.get(s)) {
                    float y = toY(value, minY[s], maxY[s], top, bottom);
                    canvas.drawLine(left, y, right, y, paint);
                }
            }
        }
        if (mShowCustomTextGrid || mShowCustomTextGridX) {
            for (double value : mXTextLabelValues) {
                float x = left + (float) (value - minX) * xScale;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }

        // the points of every series, then the fills below all lines and bars
        List<Path> paths = new ArrayList<Path>();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            SimpleSeriesRenderer renderer = mRenderers.get(i);
            int scale = series.getScaleNumber();
            boolean bar = "Bar".equals(types[i]);
            List<Float> points = renderer.mScreenPoints;
            points.clear();
            for (int k = 0; k < series.getItemCount(); k++) {
                points.add(left + (float) ((series.getX(k) - minX - (bar ? 0.5 : 0)) * xScale));
                points.add(toY(series.getY(k), minY[scale], maxY[scale], top, bottom));
            }
            paths.add(bar ? null : linePath(points, "Cubic".equals(types[i])));
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            List<Float> points = mRenderers.get(i).mScreenPoints;
            if (paths.get(i) == null || points.isEmpty() || !(mRenderers.get(i) instanceof XYSeriesRenderer)) {
                continue;
            }
            for (XYSeriesRenderer.FillOutsideLine fill : ((XYSeriesRenderer) mRenderers.get(i)).mFills) {
                Path area = new Path(paths.get(i));
                area.lineTo(points.get(points.size() - 2), bottom);
                area.lineTo(points.get(0), bottom);
                area.close();
                paint.setColor(fill.mColor);
                canvas.drawPath(area, paint);
            }
        }
        canvas.restore();

        // bars and lines in the order of the dataset
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            SimpleSeriesRenderer renderer = mRenderers.get(i);
            List<Float> points = renderer.mScreenPoints;
            if (paths.get(i) == null) {
                int scale = dataset.getSeriesAt(i).getScaleNumber();
                float base = Math.max(top, Math.min(bottom, toY(0, minY[scale], maxY[scale], top, bottom)));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderer.mColor);
                for (int k = 0; k < points.size(); k += 2) {
                    float y = Math.max(top, Math.min(bottom, points.get(k + 1)));
                    canvas.drawRect(points.get(k) - xScale / 2, Math.min(y, base), points.get(k) + xScale / 2, Math.max(y, base), paint);
                }
                continue;
            }
            XYSeriesRenderer lineRenderer = renderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) renderer : new XYSeriesRenderer();
            double minC = lineRenderer.mMinTemperatureCelsius, maxC = lineRenderer.mMaxTemperatureCelsius;
            XYSeries series = dataset.getSeriesAt(i);
            if ("Temperature".equals(types[i]) && minC < 0 && maxC > 0 && series.getItemCount() > 0) {
                // the freezing point lies between the lowest and the highest point, as 0 between minC and maxC
                float lowestY = -Float.MAX_VALUE, highestY = Float.MAX_VALUE;
                for (int k = 1; k < points.size(); k += 2) {
                    lowestY = Math.max(lowestY, points.get(k));
                    highestY = Math.min(highestY, points.get(k));
                }
                float freezingY = lowestY + (highestY - lowestY) * (float) (-minC / (maxC - minC));
                canvas.save();
                canvas.clipRect(0, 0, width, freezingY);
                drawLine(canvas, paint, paths.get(i), points, lineRenderer, renderer.mColor);
                canvas.restore();
                canvas.save();
                canvas.clipRect(0, freezingY, width, height);
                drawLine(canvas, paint, paths.get(i), points, lineRenderer, BELOW_FREEZING_COLOR);
                canvas.restore();
            } else {
                drawLine(canvas, paint, paths.get(i), points, lineRenderer, renderer.mColor);
            }
        }

        // labels and title
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setTextSize(mLabelsTextSize);
        paint.setStrokeWidth(1);
        for (int s = 0; s < mScaleNumber; s++) {
            float sideX = mYAxisAlign[s] == Paint.Align.RIGHT ? right : left;
            float gap = mLabelsTextSize / 4;
            float x = mYLabelsAlign[s] == Paint.Align.RIGHT ? sideX - gap : (mYLabelsAlign[s] == Paint.Align.LEFT ? sideX + gap : sideX);
            paint.setColor(mYLabelsColor[s] != null ? mYLabelsColor[s] : mLabelsColor);
            paint.setTextAlign(mYLabelsAlign[s]);
            for (int k = 0; k < mYTextLabels.get(s).size(); k++) {
                float y = toY(mYTextLabelValues.get(s).get(k), minY[s], maxY[s], top, bottom);
                canvas.drawText(mYTextLabels.get(s).get(k), x, y + mLabelsTextSize / 3, paint);
            }
        }
        paint.setColor(mXLabelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int k = 0; k < mXTextLabels.size(); k++) {
            float x = left + (float) (mXTextLabelValues.get(k) - minX) * xScale;
            canvas.drawLine(x, bottom, x, bottom + mLabelsTextSize / 4, paint);
            canvas.drawText(mXTextLabels.get(k), x, bottom + mLabelsTextSize * 1.1f, paint);
        }
        if (mChartTitle != null && mChartTitle.length() > 0) {
            paint.setColor(mLabelsColor);
            paint.setTextSize(mChartTitleTextSize);
            canvas.drawText(mChartTitle, width / 2f, mChartTitleTextSize, paint);
        }
    }

    private static float toY(double value, double min, double max, float top, float bottom) {
        return bottom - (float) ((value - min) / (max - min)) * (bottom - top);
    }

    /** Straight segments, or a curve through the points bending towards their neighbours. */
    private static Path linePath(List<Float> points, boolean cubic) {
        Path path = new Path();
        int n = points.size() / 2;
        for (int k = 0; k < n; k++) {
            float x = points.get(2 * k), y = points.get(2 * k + 1);
            if (k == 0) {
                path.moveTo(x, y);
            } else if (!cubic) {
                path.lineTo(x, y);
            } else {
                int before = Math.max(k - 2, 0), after = Math.min(k + 1, n - 1);
                float px = points.get(2 * (k - 1)), py = points.get(2 * (k - 1) + 1);
                path.cubicTo(px + (x - points.get(2 * before)) / 6, py + (y - points.get(2 * before + 1)) / 6,
                        x - (points.get(2 * after) - px) / 6, y - (points.get(2 * after + 1) - py) / 6, x, y);
            }
        }
        return path;
    }

    private static void drawLine(Canvas canvas, Paint paint, Path path, List<Float> points, XYSeriesRenderer renderer, int color) {
        paint.setColor(color);
        if (renderer.mLineWidth > 0) {
            BasicStroke stroke = renderer.mStroke;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(renderer.mLineWidth);
            paint.setStrokeCap(stroke.mCap);
            paint.setStrokeJoin(stroke.mJoin);
            paint.setStrokeMiter(stroke.mMiter);
            paint.setPathEffect(stroke.mIntervals == null ? null : new DashPathEffect(stroke.mIntervals, stroke.mPhase));
            canvas.drawPath(path, paint);
        }
        PointStyle style = renderer.mPointStyle;
        if (style == null) {
            return;
        }
        float size = renderer.mPointStrokeWidth;
        paint.setPathEffect(null);
        paint.setStrokeWidth(style == PointStyle.POINT ? size : 1);
        paint.setStyle(renderer.mFillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
        for (int k = 0; k < points.size(); k += 2) {
            float x = points.get(k), y = points.get(k + 1);
            if (style == PointStyle.POINT) {
                canvas.drawPoint(x, y, paint);
            } else if (style == PointStyle.CIRCLE) {
                canvas.drawCircle(x, y, size, paint);
            } else if (style == PointStyle.SQUARE) {
                canvas.drawRect(x - size, y - size, x + size, y + size, paint);
            } else {
                Path mark = new Path();
                mark.moveTo(x, y - size);
                if (style == PointStyle.DIAMOND) {
                    mark.lineTo(x + size, y);
                    mark.lineTo(x, y + size);
                    mark.lineTo(x - size, y);
                } else {
                    mark.lineTo(x + size, y + size);
                    mark.lineTo(x - size, y + size);
                }
                mark.close();
                canvas.drawPath(mark, paint);
            }
        }
    }

    /** Night and day strips, the hour of an x taken from the hour labels of the X axis. */
    private void drawStrips(Canvas canvas, float left, float top, float bottom, double minX, double maxX, float xScale) {
        List<double[]> hours = new ArrayList<double[]>();
        for (int k = 0; k < mXTextLabels.size() && hours.size() < 2; k++) {
            Matcher matcher = HOUR_LABEL.matcher(mXTextLabels.get(k).trim());
            if (matcher.matches()) {
                int hour = Integer.parseInt(matcher.group(1));
                hours.add(new double[]{mXTextLabelValues.get(k), "p".equals(matcher.group(2)) && hour != 12 ? hour + 12 : hour});
            }
        }
        if (hours.isEmpty()) {
            return;
        }
        double xPerHour = 1;
        if (hours.size() == 2) {
            double hourStep = hours.get(1)[1] - hours.get(0)[1];
            xPerHour = (hours.get(1)[0] - hours.get(0)[0]) / (hourStep <= 0 ? hourStep + 24 : hourStep);
        }
        if (xPerHour <= 0) {
            return;
        }
        double nightStart = mNightStartHour + mNightStartMinuteFraction;
        double nightHours = ((mNightEndHour + mNightEndMinuteFraction - nightStart) % 24 + 24) % 24;
        // the x of a night start at or before the left edge, then one night and day after another
        double nightStartX = hours.get(0)[0] + (nightStart - hours.get(0)[1]) * xPerHour;
        while (nightStartX > minX) {
            nightStartX -= 24 * xPerHour;
        }
        for (; nightStartX < maxX; nightStartX += 24 * xPerHour) {
            double nightEndX = nightStartX + nightHours * xPerHour;
            if (mShowNightStrip) {
                drawStrip(canvas, nightStartX, nightEndX, left, top, bottom, minX, maxX, xScale, mNightStripPaint);
            }
            if (mShowDayStrip) {
                drawStrip(canvas, nightEndX, nightStartX + 24 * xPerHour, left, top, bottom, minX, maxX, xScale, mDayStripPaint);
            }
        }
    }

    private static void drawStrip(Canvas canvas, double fromX, double toX, float left, float top, float bottom, double minX, double maxX, float xScale, Paint paint) {
        double from = Math.max(fromX, minX), to = Math.min(toX, maxX);
        if (from < to) {
            canvas.drawRect(left + (float) (from - minX) * xScale, top, left + (float) (to - minX) * xScale, bottom, paint);
        }
    }
}
