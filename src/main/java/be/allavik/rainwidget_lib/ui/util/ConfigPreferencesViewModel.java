/*
 * Keeps one observable holder per settings group of the widget being configured, so every screen
 * that shares this view model reads and writes the same objects. Each group has a getter that
 * hands out its holder as read-only LiveData and a setter that replaces the held object through
 * setValue, which notifies active observers. The groups are independent, so setting one never
 * touches another.
 */
package be.allavik.rainwidget_lib.ui.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import be.allavik.rainwidget_lib.ui.viewmodel.AdvancedViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.DayNightModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.LineThicknessViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.TitleViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.UnitsViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherProviderViewModelData;
import be.allavik.rainwidget_lib.ui.viewmodel.WeatherSymbolViewModelData;

/**
 * Holds the settings of the widget being configured while its screens are open. Each holder is
 * null until ConfigPreferencesActivity seeds it from the stored preferences.
 */
public class ConfigPreferencesViewModel extends ViewModel {

    /**
     * The holders are final and built once, so observers attached to a returned LiveData stay
     * attached for the view model's whole life; only the held values change.
     */
    private final MutableLiveData<WeatherProviderViewModelData> weatherProviderData = new MutableLiveData<>();
    private final MutableLiveData<UnitsViewModelData> unitsData = new MutableLiveData<>();
    private final MutableLiveData<TitleViewModelData> titleData = new MutableLiveData<>();
    private final MutableLiveData<DayNightModelData> dayNightData = new MutableLiveData<>();
    private final MutableLiveData<LineThicknessViewModelData> lineThicknessData = new MutableLiveData<>();
    private final MutableLiveData<WeatherSymbolViewModelData> weatherSymbolData = new MutableLiveData<>();
    private final MutableLiveData<AdvancedViewModelData> advancedData = new MutableLiveData<>();

    /**
     * Typed as LiveData so callers cannot post through it; the value stays null until the matching
     * setter has run.
     */
    public LiveData<WeatherProviderViewModelData> getWeatherProviderData() {
        return weatherProviderData;
    }

    public void setWeatherProviderData(WeatherProviderViewModelData data) {
        // setValue must run on the main thread and dispatches even when the same object is passed
        // again, so after editing fields of a held object, passing it back here is what makes
        // observers see the change.
        weatherProviderData.setValue(data);
    }

    public LiveData<UnitsViewModelData> getUnitsData() {
        return unitsData;
    }

    public void setUnitsData(UnitsViewModelData data) {
        unitsData.setValue(data);
    }

    public LiveData<TitleViewModelData> getTitleData() {
        return titleData;
    }

    public void setTitleData(TitleViewModelData data) {
        titleData.setValue(data);
    }

    public LiveData<DayNightModelData> getDayNightData() {
        return dayNightData;
    }

    public void setDayNightData(DayNightModelData data) {
        dayNightData.setValue(data);
    }

    public LiveData<LineThicknessViewModelData> getLineThicknessData() {
        return lineThicknessData;
    }

    public void setLineThicknessData(LineThicknessViewModelData data) {
        lineThicknessData.setValue(data);
    }

    public LiveData<WeatherSymbolViewModelData> getWeatherSymbolData() {
        return weatherSymbolData;
    }

    public void setWeatherSymbolData(WeatherSymbolViewModelData data) {
        weatherSymbolData.setValue(data);
    }

    public LiveData<AdvancedViewModelData> getAdvancedData() {
        return advancedData;
    }

    public void setAdvancedData(AdvancedViewModelData data) {
        // A null argument is stored as is and reaches observers as null.
        advancedData.setValue(data);
    }
}
