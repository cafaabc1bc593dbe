/*
 * Holds one widget's unit and chart-scale preferences as a mutable bean: the constructor fills all
 * twelve fields at once, and every field has a plain getter and setter that store or return the
 * value as given, with no checks or conversions. Any meaning of the int codes, such as the wind
 * and pressure units, is given by the code that reads them, not by this class.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * Units and chart scales of one widget.
 */
public class UnitsViewModelData {
    /**
     * Kept apart from prefUseMM, so the two flags can be set independently; this class does not
     * reconcile them.
     */
    private boolean prefUseMetrics;
    private boolean prefUseMM;
    private int prefUnitWind;
    private boolean prefHour24H;
    private boolean prefDayFirstFormat;
    /**
     * A double, while the wind-speed ceiling below is an int, so only the precipitation ceiling
     * can hold a fraction, e.g. 2.5.
     */
    private double prefMaxPrecip;
    private int prefMaxWindspeed;
    /**
     * The auto-scale flags and the custom bounds on the next lines are all stored side by side,
     * and this class does not choose between them or check that the minimum is below the maximum.
     */
    private boolean prefAutoScaleTemp;
    private boolean prefAutoScaleIncludeDewPoint;
    private int prefCustomMinTemp;
    private int prefCustomMaxTemp;
    private int prefUnitPressure;

    /**
     * Twelve positional arguments, several of them adjacent booleans or ints, so swapping two of
     * the same type still compiles and silently stores the wrong preference.
     */
    public UnitsViewModelData(boolean prefUseMetrics, boolean prefUseMM, int prefUnitWind, boolean prefHour24H, boolean prefDayFirstFormat, double prefMaxPrecip, int prefMaxWindspeed, boolean prefAutoScaleTemp, boolean prefAutoScaleIncludeDewPoint, int prefCustomMinTemp, int prefCustomMaxTemp, int prefUnitPressure) {
        this.prefUseMetrics = prefUseMetrics;
        this.prefUseMM = prefUseMM;
        this.prefUnitWind = prefUnitWind;
        this.prefHour24H = prefHour24H;
        this.prefDayFirstFormat = prefDayFirstFormat;
        this.prefMaxPrecip = prefMaxPrecip;
        this.prefMaxWindspeed = prefMaxWindspeed;
        this.prefAutoScaleTemp = prefAutoScaleTemp;
        this.prefAutoScaleIncludeDewPoint = prefAutoScaleIncludeDewPoint;
        this.prefCustomMinTemp = prefCustomMinTemp;
        this.prefCustomMaxTemp = prefCustomMaxTemp;
        this.prefUnitPressure = prefUnitPressure;
    }

    public boolean isPrefUseMetrics() {
        return prefUseMetrics;
    }

    /**
     * Like every setter here, this replaces the value in place, with no check and no notice to
     * other holders of this instance.
     */
    public void setPrefUseMetrics(boolean prefUseMetrics) {
        this.prefUseMetrics = prefUseMetrics;
    }

    public boolean isPrefUseMM() {
        return prefUseMM;
    }

    public void setPrefUseMM(boolean prefUseMM) {
        this.prefUseMM = prefUseMM;
    }

    public int getPrefUnitWind() {
        return prefUnitWind;
    }

    public void setPrefUnitWind(int prefUnitWind) {
        this.prefUnitWind = prefUnitWind;
    }

    public boolean isPrefHour24H() {
        return prefHour24H;
    }

    public void setPrefHour24H(boolean prefHour24H) {
        this.prefHour24H = prefHour24H;
    }

    public boolean isPrefDayFirstFormat() {
        return prefDayFirstFormat;
    }

    public void setPrefDayFirstFormat(boolean prefDayFirstFormat) {
        this.prefDayFirstFormat = prefDayFirstFormat;
    }

    public double getPrefMaxPrecip() {
        return prefMaxPrecip;
    }

    public void setPrefMaxPrecip(double prefMaxPrecip) {
        this.prefMaxPrecip = prefMaxPrecip;
    }

    public int getPrefMaxWindspeed() {
        return prefMaxWindspeed;
    }

    public void setPrefMaxWindspeed(int prefMaxWindspeed) {
        this.prefMaxWindspeed = prefMaxWindspeed;
    }

    public boolean isPrefAutoScaleTemp() {
        return prefAutoScaleTemp;
    }

    public void setPrefAutoScaleTemp(boolean prefAutoScaleTemp) {
        this.prefAutoScaleTemp = prefAutoScaleTemp;
    }

    public boolean isPrefAutoScaleIncludeDewPoint() {
        return prefAutoScaleIncludeDewPoint;
    }

    public void setPrefAutoScaleIncludeDewPoint(boolean prefAutoScaleIncludeDewPoint) {
        this.prefAutoScaleIncludeDewPoint = prefAutoScaleIncludeDewPoint;
    }

    public int getPrefCustomMinTemp() {
        return prefCustomMinTemp;
    }

    public void setPrefCustomMinTemp(int prefCustomMinTemp) {
        this.prefCustomMinTemp = prefCustomMinTemp;
    }

    public int getPrefCustomMaxTemp() {
        return prefCustomMaxTemp;
    }

    public void setPrefCustomMaxTemp(int prefCustomMaxTemp) {
        this.prefCustomMaxTemp = prefCustomMaxTemp;
    }

    public int getPrefUnitPressure() {
        return prefUnitPressure;
    }

    public void setPrefUnitPressure(int prefUnitPressure) {
        this.prefUnitPressure = prefUnitPressure;
    }
}
