/*
 * Carries the advanced settings of one widget as a plain mutable bean: each field has a getter and
 * a setter that read or overwrite it with no check, so any value a caller gives, including
 * negative sizes or a zero ratio, is stored as is. A new instance holds Java defaults (false, 0
 * and 0.0f) until its setters run. Editing a field here does not notify anyone watching the view
 * model holder; the object has to be passed to its setter again for observers to see it.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * Advanced widget settings: update interval, click zones, width, altitude, scaling and the data source they depend on.
 */
public class AdvancedViewModelData {
    /**
     * A plain int; this class fixes neither its unit nor its allowed values.
     */
    private int prefUpdateInterval;
    private boolean prefExpandMeteogram;
    private boolean prefActivateClickZones;
    private boolean prefActivateForecastDetailClickZone;
    private boolean prefNotifyNew;
    private int prefFixedWidth;
    /**
     * The default-altitude flag and the altitude value are separate fields, so setting one leaves
     * the other unchanged.
     */
    private boolean prefUseDefaultLocationAltitude;
    private int prefLocationAltitude;
    /**
     * Portrait and landscape sizes are four independent ints; nothing here ties a width to its
     * height or keeps them positive.
     */
    private int prefPortraitWidth;
    private int prefPortraitHeight;
    private int prefLandscapeWidth;
    private int prefLandscapeHeight;
    /**
     * The ratio and its flag are stored separately, so a ratio can be kept while the flag is
     * false.
     */
    private float prefCustomRatio;
    private boolean prefUseCustomRatio;
    private boolean prefForcePortraitModeUpdate;
    /**
     * Kept as an int code that this class does not check against any list.
     */
    private int prefWeatherDataSource;

    /**
     * Sets nothing, so callers fill each field through its setter.
     */
    public AdvancedViewModelData() {
    }

    public int getPrefUpdateInterval() {
        return prefUpdateInterval;
    }

    public void setPrefUpdateInterval(int prefUpdateInterval) {
        this.prefUpdateInterval = prefUpdateInterval;
    }

    public boolean isPrefExpandMeteogram() {
        return prefExpandMeteogram;
    }

    public void setPrefExpandMeteogram(boolean prefExpandMeteogram) {
        this.prefExpandMeteogram = prefExpandMeteogram;
    }

    public boolean isPrefActivateClickZones() {
        return prefActivateClickZones;
    }

    public void setPrefActivateClickZones(boolean prefActivateClickZones) {
        this.prefActivateClickZones = prefActivateClickZones;
    }

    public boolean isPrefActivateForecastDetailClickZone() {
        return prefActivateForecastDetailClickZone;
    }

    public void setPrefActivateForecastDetailClickZone(boolean prefActivateForecastDetailClickZone) {
        this.prefActivateForecastDetailClickZone = prefActivateForecastDetailClickZone;
    }

    public boolean isPrefNotifyNew() {
        return prefNotifyNew;
    }

    public void setPrefNotifyNew(boolean prefNotifyNew) {
        this.prefNotifyNew = prefNotifyNew;
    }

    public int getPrefFixedWidth() {
        return prefFixedWidth;
    }

    public void setPrefFixedWidth(int prefFixedWidth) {
        this.prefFixedWidth = prefFixedWidth;
    }

    public boolean isPrefUseDefaultLocationAltitude() {
        return prefUseDefaultLocationAltitude;
    }

    public void setPrefUseDefaultLocationAltitude(boolean prefUseDefaultLocationAltitude) {
        this.prefUseDefaultLocationAltitude = prefUseDefaultLocationAltitude;
    }

    public int getPrefLocationAltitude() {
        return prefLocationAltitude;
    }

    public void setPrefLocationAltitude(int prefLocationAltitude) {
        this.prefLocationAltitude = prefLocationAltitude;
    }

    public int getPrefPortraitWidth() {
        return prefPortraitWidth;
    }

    public void setPrefPortraitWidth(int prefPortraitWidth) {
        this.prefPortraitWidth = prefPortraitWidth;
    }

    public int getPrefPortraitHeight() {
        return prefPortraitHeight;
    }

    public void setPrefPortraitHeight(int prefPortraitHeight) {
        this.prefPortraitHeight = prefPortraitHeight;
    }

    public int getPrefLandscapeWidth() {
        return prefLandscapeWidth;
    }

    public void setPrefLandscapeWidth(int prefLandscapeWidth) {
        this.prefLandscapeWidth = prefLandscapeWidth;
    }

    public int getPrefLandscapeHeight() {
        return prefLandscapeHeight;
    }

    public void setPrefLandscapeHeight(int prefLandscapeHeight) {
        this.prefLandscapeHeight = prefLandscapeHeight;
    }

    public float getPrefCustomRatio() {
        return prefCustomRatio;
    }

    public void setPrefCustomRatio(float prefCustomRatio) {
        this.prefCustomRatio = prefCustomRatio;
    }

    public boolean isPrefUseCustomRatio() {
        return prefUseCustomRatio;
    }

    public void setPrefUseCustomRatio(boolean prefUseCustomRatio) {
        this.prefUseCustomRatio = prefUseCustomRatio;
    }

    public boolean isPrefForcePortraitModeUpdate() {
        return prefForcePortraitModeUpdate;
    }

    public void setPrefForcePortraitModeUpdate(boolean prefForcePortraitModeUpdate) {
        this.prefForcePortraitModeUpdate = prefForcePortraitModeUpdate;
    }

    public int getPrefWeatherDataSource() {
        return prefWeatherDataSource;
    }

    public void setPrefWeatherDataSource(int prefWeatherDataSource) {
        this.prefWeatherDataSource = prefWeatherDataSource;
    }
}
