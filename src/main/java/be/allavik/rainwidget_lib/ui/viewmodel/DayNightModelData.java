/*
 * Holds the day/night settings of one widget as a mutable bean whose getters and setters pass
 * values through unchecked; a fresh instance has every flag false and both colours 0 until set.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * Day/night shading, the day and night strips with their colours, and hiding cloudiness at night.
 */
public class DayNightModelData {
    /**
     * Each strip flag and its colour are separate fields, so turning a strip off leaves its colour
     * stored.
     */
    private boolean prefDayNight;
    private boolean hideCloudinessDuringNight;
    private boolean prefNightStrip;
    /**
     * Colour as a single int with no check; the default 0 stays until a setter runs, and is kept
     * even while the strip flag is false.
     */
    private int prefNightStripColor;
    private boolean prefDayStrip;
    private int prefDayStripColor;

    public DayNightModelData() {
    }

    public boolean isPrefDayNight() {
        return prefDayNight;
    }

    public void setPrefDayNight(boolean prefDayNight) {
        this.prefDayNight = prefDayNight;
    }

    public boolean isHideCloudinessDuringNight() {
        return hideCloudinessDuringNight;
    }

    public void setHideCloudinessDuringNight(boolean hideCloudinessDuringNight) {
        this.hideCloudinessDuringNight = hideCloudinessDuringNight;
    }

    public boolean isPrefNightStrip() {
        return prefNightStrip;
    }

    public void setPrefNightStrip(boolean prefNightStrip) {
        this.prefNightStrip = prefNightStrip;
    }

    public int getPrefNightStripColor() {
        return prefNightStripColor;
    }

    public void setPrefNightStripColor(int prefNightStripColor) {
        this.prefNightStripColor = prefNightStripColor;
    }

    public boolean isPrefDayStrip() {
        return prefDayStrip;
    }

    public void setPrefDayStrip(boolean prefDayStrip) {
        this.prefDayStrip = prefDayStrip;
    }

    public int getPrefDayStripColor() {
        return prefDayStripColor;
    }

    public void setPrefDayStripColor(int prefDayStripColor) {
        this.prefDayStripColor = prefDayStripColor;
    }
}
