/*
 * Carries the title-row switches of one widget: sixteen booleans, each with an is-getter and a
 * setter that store the value unchecked, plus one int for the weather model. A new instance has
 * every switch false and the model 0 until its setters run. The fields are independent, so
 * switching one never changes another, and a change reaches view model observers only when the
 * object is set on its holder again.
 */
package be.allavik.rainwidget_lib.ui.viewmodel;

/**
 * The title-row flags of one widget, shared by the title screens through the view model.
 */
public class TitleViewModelData {
    private boolean prefTitlePrecipitation;
    /**
     * The LT flag is its own field, separate from the plain precipitation flag; setting one leaves
     * the other as it was.
     */
    private boolean prefTitlePrecipitationLT;
    private boolean prefTitleTemperature;
    /**
     * The feel-like flag is stored independently of the temperature flag, so it can be true while
     * that one is false.
     */
    private boolean prefFeelLikeTemperature;
    private boolean prefTitlePressure;
    private boolean prefTitleWind;
    private boolean prefTitleHumidity;
    private boolean prefTitleDewPoint;
    /**
     * Stored next to the wind flag but independent of it; this class does not require the wind
     * flag to be on.
     */
    private boolean prefUnitWindTitleInBft;
    private boolean prefTitleMoonPhase;
    private boolean prefTitleUVIndex;
    /**
     * One boolean covers both sunrise and sunset; there is no separate field for each.
     */
    private boolean prefShowSunriseSunsetInTitle;
    private boolean prefShowModelRun;
    private boolean prefShowLocationAltitude;
    private boolean prefShowLocation;
    private boolean prefShowWidgetType;
    /**
     * The only non-boolean field, an int kept as given and neither checked nor named in this
     * class.
     */
    private int weatherModel;

    /**
     * Sets nothing, so callers fill the fields through the setters.
     */
    public TitleViewModelData() {
    }

    public boolean isPrefTitlePrecipitation() {
        return prefTitlePrecipitation;
    }

    public void setPrefTitlePrecipitation(boolean prefTitlePrecipitation) {
        this.prefTitlePrecipitation = prefTitlePrecipitation;
    }

    public boolean isPrefTitlePrecipitationLT() {
        return prefTitlePrecipitationLT;
    }

    public void setPrefTitlePrecipitationLT(boolean prefTitlePrecipitationLT) {
        this.prefTitlePrecipitationLT = prefTitlePrecipitationLT;
    }

    public boolean isPrefTitleTemperature() {
        return prefTitleTemperature;
    }

    public void setPrefTitleTemperature(boolean prefTitleTemperature) {
        this.prefTitleTemperature = prefTitleTemperature;
    }

    public boolean isPrefFeelLikeTemperature() {
        return prefFeelLikeTemperature;
    }

    public void setPrefFeelLikeTemperature(boolean prefFeelLikeTemperature) {
        this.prefFeelLikeTemperature = prefFeelLikeTemperature;
    }

    public boolean isPrefTitlePressure() {
        return prefTitlePressure;
    }

    public void setPrefTitlePressure(boolean prefTitlePressure) {
        this.prefTitlePressure = prefTitlePressure;
    }

    public boolean isPrefTitleWind() {
        return prefTitleWind;
    }

    public void setPrefTitleWind(boolean prefTitleWind) {
        this.prefTitleWind = prefTitleWind;
    }

    public boolean isPrefTitleHumidity() {
        return prefTitleHumidity;
    }

    public void setPrefTitleHumidity(boolean prefTitleHumidity) {
        this.prefTitleHumidity = prefTitleHumidity;
    }

    public boolean isPrefTitleDewPoint() {
        return prefTitleDewPoint;
    }

    public void setPrefTitleDewPoint(boolean prefTitleDewPoint) {
        this.prefTitleDewPoint = prefTitleDewPoint;
    }

    public boolean isPrefUnitWindTitleInBft() {
        return prefUnitWindTitleInBft;
    }

    public void setPrefUnitWindTitleInBft(boolean prefUnitWindTitleInBft) {
        this.prefUnitWindTitleInBft = prefUnitWindTitleInBft;
    }

    public boolean isPrefTitleMoonPhase() {
        return prefTitleMoonPhase;
    }

    public void setPrefTitleMoonPhase(boolean prefTitleMoonPhase) {
        this.prefTitleMoonPhase = prefTitleMoonPhase;
    }

    public boolean isPrefTitleUVIndex() {
        return prefTitleUVIndex;
    }

    public void setPrefTitleUVIndex(boolean prefTitleUVIndex) {
        this.prefTitleUVIndex = prefTitleUVIndex;
    }

    public boolean isPrefShowSunriseSunsetInTitle() {
        return prefShowSunriseSunsetInTitle;
    }

    public void setPrefShowSunriseSunsetInTitle(boolean prefShowSunriseSunsetInTitle) {
        this.prefShowSunriseSunsetInTitle = prefShowSunriseSunsetInTitle;
    }

    public boolean isPrefShowModelRun() {
        return prefShowModelRun;
    }

    public void setPrefShowModelRun(boolean prefShowModelRun) {
        this.prefShowModelRun = prefShowModelRun;
    }

    public boolean isPrefShowLocationAltitude() {
        return prefShowLocationAltitude;
    }

    public void setPrefShowLocationAltitude(boolean prefShowLocationAltitude) {
        this.prefShowLocationAltitude = prefShowLocationAltitude;
    }

    public boolean isPrefShowLocation() {
        return prefShowLocation;
    }

    public void setPrefShowLocation(boolean prefShowLocation) {
        this.prefShowLocation = prefShowLocation;
    }

    public boolean isPrefShowWidgetType() {
        return prefShowWidgetType;
    }

    public void setPrefShowWidgetType(boolean prefShowWidgetType) {
        this.prefShowWidgetType = prefShowWidgetType;
    }

    /**
     * Returns the stored int unchanged, 0 if never set.
     */
    public int getWeatherModel() {
        return weatherModel;
    }

    /**
     * Accepts any int, negatives included, with no range check.
     */
    public void setWeatherModel(int weatherModel) {
        this.weatherModel = weatherModel;
    }
}
