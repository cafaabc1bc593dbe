/*
 * Keeps the chart line settings of one widget as a mutable bean: each of six series (temperature,
 * pressure, wind direction, wind speed, humidity and dew point) has a thickness float, a line
 * style int and a point style int, and the temperature badges have on/off, no-decimals, colour and
 * size settings. Getters and setters copy values straight through with no range check, so whatever
 * fraction or style code a caller stores is read back unchanged. New instances start at 0.0f, 0
 * and false; observers of the view model holder see changes only when the object is set there
 * again.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * Line thicknesses (fractions), line and point styles and the temperature badges of the chart.
 */
public class LineThicknessViewModelData {
    /**
     * Thicknesses are floats the class never clamps, so a value outside 0..1 is kept as given.
     */
    private float prefTempThickness;
    private float prefPressureThickness;
    private float prefWinddirectionThickness;
    private float prefWindspeedThickness;
    private float prefHumidityThickness;
    private float prefDewpointThickness;
    /**
     * Badge size is a float kept apart from the line thicknesses; like them it starts at 0.0f and
     * is not checked.
     */
    private float prefTempBadgesSize;
    /**
     * Line style codes are ints stored as given; this class gives the numbers no meaning and
     * checks none.
     */
    private int prefTempLineStyle;
    private int prefPressureLineStyle;
    private int prefWinddirectionLineStyle;
    private int prefWindspeedLineStyle;
    private int prefHumidityLineStyle;
    private int prefDewpointLineStyle;
    /**
     * The point style of a series is an int separate from its line style, so the two change
     * independently.
     */
    private int prefTempLineStylePoint;
    private int prefPressureLineStylePoint;
    private int prefWinddirectionLineStylePoint;
    private int prefWindspeedLineStylePoint;
    private int prefHumidityLineStylePoint;
    private int prefDewpointLineStylePoint;
    /**
     * The badge flag and the no-decimals flag are independent booleans; turning badges off leaves
     * the other badge settings stored.
     */
    private boolean prefTempBadges;
    private boolean prefTempBadgesNoDecimals;
    /**
     * Badge colour as a plain int, 0 by default; no check on alpha or components is done here.
     */
    private int prefTempBadgesColor;

    /**
     * Sets nothing; every field keeps its Java default until the matching setter runs.
     */
    public LineThicknessViewModelData() {
    }

    /**
     * Returns the stored float as is, without clamping or conversion.
     */
    public float getPrefTempThickness() {
        return prefTempThickness;
    }

    public void setPrefTempThickness(float prefTempThickness) {
        this.prefTempThickness = prefTempThickness;
    }

    public float getPrefPressureThickness() {
        return prefPressureThickness;
    }

    public void setPrefPressureThickness(float prefPressureThickness) {
        this.prefPressureThickness = prefPressureThickness;
    }

    public float getPrefWinddirectionThickness() {
        return prefWinddirectionThickness;
    }

    public void setPrefWinddirectionThickness(float prefWinddirectionThickness) {
        this.prefWinddirectionThickness = prefWinddirectionThickness;
    }

    public float getPrefWindspeedThickness() {
        return prefWindspeedThickness;
    }

    public void setPrefWindspeedThickness(float prefWindspeedThickness) {
        this.prefWindspeedThickness = prefWindspeedThickness;
    }

    public float getPrefHumidityThickness() {
        return prefHumidityThickness;
    }

    public void setPrefHumidityThickness(float prefHumidityThickness) {
        this.prefHumidityThickness = prefHumidityThickness;
    }

    public float getPrefDewpointThickness() {
        return prefDewpointThickness;
    }

    public void setPrefDewpointThickness(float prefDewpointThickness) {
        this.prefDewpointThickness = prefDewpointThickness;
    }

    public float getPrefTempBadgesSize() {
        return prefTempBadgesSize;
    }

    public void setPrefTempBadgesSize(float prefTempBadgesSize) {
        this.prefTempBadgesSize = prefTempBadgesSize;
    }

    public int getPrefTempLineStyle() {
        return prefTempLineStyle;
    }

    public void setPrefTempLineStyle(int prefTempLineStyle) {
        this.prefTempLineStyle = prefTempLineStyle;
    }

    public int getPrefPressureLineStyle() {
        return prefPressureLineStyle;
    }

    public void setPrefPressureLineStyle(int prefPressureLineStyle) {
        this.prefPressureLineStyle = prefPressureLineStyle;
    }

    public int getPrefWinddirectionLineStyle() {
        return prefWinddirectionLineStyle;
    }

    public void setPrefWinddirectionLineStyle(int prefWinddirectionLineStyle) {
        this.prefWinddirectionLineStyle = prefWinddirectionLineStyle;
    }

    public int getPrefWindspeedLineStyle() {
        return prefWindspeedLineStyle;
    }

    public void setPrefWindspeedLineStyle(int prefWindspeedLineStyle) {
        this.prefWindspeedLineStyle = prefWindspeedLineStyle;
    }

    public int getPrefHumidityLineStyle() {
        return prefHumidityLineStyle;
    }

    public void setPrefHumidityLineStyle(int prefHumidityLineStyle) {
        this.prefHumidityLineStyle = prefHumidityLineStyle;
    }

    public int getPrefDewpointLineStyle() {
        return prefDewpointLineStyle;
    }

    public void setPrefDewpointLineStyle(int prefDewpointLineStyle) {
        this.prefDewpointLineStyle = prefDewpointLineStyle;
    }

    public int getPrefTempLineStylePoint() {
        return prefTempLineStylePoint;
    }

    public void setPrefTempLineStylePoint(int prefTempLineStylePoint) {
        this.prefTempLineStylePoint = prefTempLineStylePoint;
    }

    public int getPrefPressureLineStylePoint() {
        return prefPressureLineStylePoint;
    }

    public void setPrefPressureLineStylePoint(int prefPressureLineStylePoint) {
        this.prefPressureLineStylePoint = prefPressureLineStylePoint;
    }

    public int getPrefWinddirectionLineStylePoint() {
        return prefWinddirectionLineStylePoint;
    }

    public void setPrefWinddirectionLineStylePoint(int prefWinddirectionLineStylePoint) {
        this.prefWinddirectionLineStylePoint = prefWinddirectionLineStylePoint;
    }

    public int getPrefWindspeedLineStylePoint() {
        return prefWindspeedLineStylePoint;
    }

    public void setPrefWindspeedLineStylePoint(int prefWindspeedLineStylePoint) {
        this.prefWindspeedLineStylePoint = prefWindspeedLineStylePoint;
    }

    public int getPrefHumidityLineStylePoint() {
        return prefHumidityLineStylePoint;
    }

    public void setPrefHumidityLineStylePoint(int prefHumidityLineStylePoint) {
        this.prefHumidityLineStylePoint = prefHumidityLineStylePoint;
    }

    public int getPrefDewpointLineStylePoint() {
        return prefDewpointLineStylePoint;
    }

    /**
     * Setters only assign the field, so any other holder of the same instance sees the new value
     * at once, but no listener is told.
     */
    public void setPrefDewpointLineStylePoint(int prefDewpointLineStylePoint) {
        this.prefDewpointLineStylePoint = prefDewpointLineStylePoint;
    }

    /**
     * Reads the badge flag only; size, colour and decimal settings come from their own getters
     * regardless of it.
     */
    public boolean isPrefTempBadges() {
        return prefTempBadges;
    }

    public void setPrefTempBadges(boolean prefTempBadges) {
        this.prefTempBadges = prefTempBadges;
    }

    public boolean isPrefTempBadgesNoDecimals() {
        return prefTempBadgesNoDecimals;
    }

    public void setPrefTempBadgesNoDecimals(boolean prefTempBadgesNoDecimals) {
        this.prefTempBadgesNoDecimals = prefTempBadgesNoDecimals;
    }

    public int getPrefTempBadgesColor() {
        return prefTempBadgesColor;
    }

    public void setPrefTempBadgesColor(int prefTempBadgesColor) {
        this.prefTempBadgesColor = prefTempBadgesColor;
    }
}
