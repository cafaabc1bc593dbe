// Stand-in for AChartEngine (not served by any registry) for this project: only what the widget services call.
package org.achartengine.chart;

/** The mark drawn at each point of a line. */
public enum PointStyle {
    POINT, CIRCLE, SQUARE, DIAMOND, TRIANGLE
}
