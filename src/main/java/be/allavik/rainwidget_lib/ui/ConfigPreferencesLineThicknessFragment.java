/*
 * Shows the settings screen for chart line thickness, line style, point markers and temperature
 * badges, and keeps one shared view-model data object in step with every edit. onCreatePreferences
 * inflates the preference XML, fetches the activity-scoped ConfigPreferencesViewModel and passes
 * its current LineThicknessViewModelData to setPrefValues. setPrefValues copies each value into
 * its control and then attaches a change listener. Every listener writes the new value into that
 * same data object and hands it back through model.setLineThicknessData. The public static helpers
 * getStroke and getPointStyle turn stored integer codes into chart-library stroke and marker
 * objects and need no fragment instance.
 */
package be.allavik.rainwidget_lib.ui;

import android.graphics.Paint;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.BasicStroke;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.ui.util.ConfigPreferencesViewModel;
import be.allavik.rainwidget_lib.ui.viewmodel.LineThicknessViewModelData;

/**
 * Each control is looked up by its public key constant with findPreference, so these keys must
 * match the keys in R.xml.widget_preferences_thickness. A key missing from the XML makes
 * findPreference return null.
 */
public class ConfigPreferencesLineThicknessFragment extends PreferenceFragmentCompat {
    private static final String TAG = "CPDNF";

    /**
     * These are in the float units the seek bars produce after dividing by 20, so 0.25 corresponds
     * to seek-bar position 5.
     */
    public static final float DEFAULT_BADGE_SIZE = 0.25f;
    public static final float DEFAULT_THICKNESS_CONFIG = 0.25F;

    /**
     * Line-style codes are stored as text in the ListPreference values and read back with
     * Integer.parseInt, so the list entry values must be these numbers written as digits. The
     * numbers do not follow declaration order: DASHED is 20 and DOTTED is 30.
     */
    public static final int LINE_STYLE_SOLID = 10;
    public static final int LINE_STYLE_DOTTED = 30;
    public static final int LINE_STYLE_DASHED = 20;
    public static final int LINE_STYLE_DASHED_DOTTED = 40;
    public static final int LINE_STYLE_NONE = 99;

    /**
     * Point-marker codes. NOTHING (0) has no branch of its own in either mapping method and
     * reaches their final else, which gives the no-point label and PointStyle.POINT.
     */
    public static final int LINE_STYLE_POINT_NOTHING = 0;
    public static final int LINE_STYLE_POINT_CIRCLE = 1;
    public static final int LINE_STYLE_POINT_SQUARE = 2;
    public static final int LINE_STYLE_POINT_DIAMOND = 3;
    public static final int LINE_STYLE_POINT_TRIANGLE = 4;

    /**
     * Badge colour modes, stored as text in the colour list and parsed back to these codes.
     */
    public static final int TEMP_BADGES_COLOR_DEFAULT = 0;
    public static final int TEMP_BADGES_COLOR_GRAPH = 1;
    public static final int TEMP_BADGES_COLOR_GRADIENT = 2;
    public static final int TEMP_BADGES_COLOR_NO = 3;

    /**
     * For each of these seek-bar keys, the integer on the bar is the float thickness, or the badge
     * size, times 20 and truncated.
     */
    public static final String KEY_PREF_TEMP_THICKNESS = "tempThicknessV2";
    public static final String KEY_PREF_TEMP_BADGES_SIZE = "tempLineBadgesSizeV2";
    public static final String KEY_PREF_PRESSURE_THICKNESS = "pressureThicknessV2";
    public static final String KEY_PREF_DEWPOINT_THICKNESS = "dewpointThicknessV2";
    public static final String KEY_PREF_HUMIDITY_THICKNESS = "humidityThicknessV2";
    public static final String KEY_PREF_WINDSPEED_THICKNESS = "windspeedThicknessV2";
    public static final String KEY_PREF_WINDDIRECTION_THICKNESS = "winddirectionThicknessV2";

    public static final String KEY_PREF_TEMP_LINE_STYLE = "tempLineStyle";
    public static final String KEY_PREF_PRESSURE_LINE_STYLE = "pressureLineStyle";
    public static final String KEY_PREF_WINDSPEED_LINE_STYLE = "windspeedLineStyle";
    public static final String KEY_PREF_HUMIDITY_LINE_STYLE = "humidityLineStyle";
    public static final String KEY_PREF_DEWPOINT_LINE_STYLE = "dewpointLineStyle";
    public static final String KEY_PREF_WINDDIRECTION_LINE_STYLE = "winddirectionLineStyle";

    public static final String KEY_PREF_TEMP_LINE_STYLE_POINT = "tempLineStylePoint";
    public static final String KEY_PREF_PRESSURE_LINE_STYLE_POINT = "pressureLineStylePoint";
    public static final String KEY_PREF_WINDSPEED_LINE_STYLE_POINT = "windspeedLineStylePoint";
    public static final String KEY_PREF_HUMIDITY_LINE_STYLE_POINT = "humidityLineStylePoint";
    public static final String KEY_PREF_DEWPOINT_LINE_STYLE_POINT = "dewpointLineStylePoint";
    public static final String KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT = "winddirectionLineStylePoint";

    /**
     * These are the badge switch, the colour-mode list and the no-decimals switch. The colour,
     * no-decimals and size controls follow the badge switch's enabled state.
     */
    public static final String KEY_PREF_TEMP_BADGES = "tempLineBadges";
    public static final String KEY_PREF_TEMP_BADGES_COLOR = "tempLineBadgesColor";
    public static final String KEY_PREF_TEMP_BADGES_NO_DECIMALS = "tempLineBadgesNoDecimals";

    /**
     * Shared stroke for LINE_STYLE_DASHED_DOTTED, built once with round caps, bevel joins, miter
     * limit 10 and phase 1. The interval array {10, 10, 2, 10} alternates drawn and blank lengths:
     * a 10-unit dash, a 10-unit gap, a 2-unit dot and another 10-unit gap, repeating. getStroke
     * returns this same instance on every call.
     */
    private static BasicStroke DASHED_DOTTED_STROKE = new BasicStroke(Paint.Cap.ROUND, Paint.Join.BEVEL, 10, new float[]{10, 10, 2, 10}, 1);


    /**
     * Assigned in onCreatePreferences before setPrefValues runs. The listeners read it only when
     * they fire, so it is always set by then.
     */
    private ConfigPreferencesViewModel model;

    /**
     * Turns a line-style code into its localised summary label. Any unlisted code is labelled
     * solid, which matches getStroke's fallback for such codes. It uses getString, so the fragment
     * must be attached to a context.
     */
    private String getLineStyleDescription(int lineStyle) {
        if (lineStyle == LINE_STYLE_SOLID) {
            return getString(R.string.solidDescription);
        } else if (lineStyle == LINE_STYLE_DOTTED) {
            return getString(R.string.dottedDescription);
        } else if (lineStyle == LINE_STYLE_DASHED) {
            return getString(R.string.dashedDescription);
        } else if (lineStyle == LINE_STYLE_DASHED_DOTTED) {
            return getString(R.string.dashedDottedDescription);
        } else if (lineStyle == LINE_STYLE_NONE) {
            return getString(R.string.noneDescription);
        }
        return getString(R.string.solidDescription);
    }

    /**
     * Turns a point-marker code into its label. Both 0 (LINE_STYLE_POINT_NOTHING) and any unlisted
     * code get the no-point label.
     */
    private String getLineStylePointDescription(int pointStyle) {
        if (pointStyle == LINE_STYLE_POINT_CIRCLE) {
            return getString(R.string.circleDescription);
        } else if (pointStyle == LINE_STYLE_POINT_SQUARE) {
            return getString(R.string.squareDescription);
        } else if (pointStyle == LINE_STYLE_POINT_DIAMOND) {
            return getString(R.string.diamondDescription);
        } else if (pointStyle == LINE_STYLE_POINT_TRIANGLE) {
            return getString(R.string.triangleDescription);
        } else {
            return getString(R.string.noPointDescription);
        }
    }

    /**
     * Converts a stored marker code to the chart library's PointStyle. For example, 3 gives
     * DIAMOND, while 0 or 7 reach the else branch and give POINT.
     */
    public static final PointStyle getPointStyle(int pointStyle) {
        if (pointStyle == LINE_STYLE_POINT_CIRCLE) {
            return PointStyle.CIRCLE;
        } else if (pointStyle == LINE_STYLE_POINT_SQUARE) {
            return PointStyle.SQUARE;
        } else if (pointStyle == LINE_STYLE_POINT_DIAMOND) {
            return PointStyle.DIAMOND;
        } else if (pointStyle == LINE_STYLE_POINT_TRIANGLE) {
            return PointStyle.TRIANGLE;
        } else {
            return PointStyle.POINT;
        }
    }

    /**
     * Converts a stored line-style code to a BasicStroke. For example, 40 returns the shared
     * DASHED_DOTTED_STROKE. 99 (LINE_STYLE_NONE) and any code without a branch fall through to
     * BasicStroke.SOLID.
     */
    public static final BasicStroke getStroke(int lineStyle) {
        if (lineStyle == LINE_STYLE_SOLID) {
            return BasicStroke.SOLID;
        } else if (lineStyle == LINE_STYLE_DOTTED) {
            return BasicStroke.DOTTED;
        } else if (lineStyle == LINE_STYLE_DASHED) {
            return BasicStroke.DASHED;
        } else if (lineStyle == LINE_STYLE_DASHED_DOTTED) {
            return DASHED_DOTTED_STROKE;
        }
        return BasicStroke.SOLID;
    }

    /**
     * Gives the summary text for a badge colour mode. Codes outside 0 to 3 read as the default
     * mode, the same label that code 0 gets.
     */
    private String getTempBadgesColorSummary(int color) {
        if (color == TEMP_BADGES_COLOR_DEFAULT) {
            return getString(R.string.tempBadgesColorDefault);
        } else if (color == TEMP_BADGES_COLOR_GRAPH) {
            return getString(R.string.tempBadgesColorGraph);
        } else if (color == TEMP_BADGES_COLOR_GRADIENT) {
            return getString(R.string.tempBadgesColorGradient);
        } else if (color == TEMP_BADGES_COLOR_NO) {
            return getString(R.string.tempBadgesColorNo);
        }
        return getString(R.string.tempBadgesColorDefault);
    }

    /**
     * The XML must be inflated before setPrefValues runs, because findPreference only finds
     * controls that come from this resource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        setPreferencesFromResource(R.xml.widget_preferences_thickness, rootKey);

        // Because the model is scoped to the activity, any fragment of that activity asking for
        // ConfigPreferencesViewModel gets this same instance and its data.
        model = new ViewModelProvider(requireActivity()).get(ConfigPreferencesViewModel.class);

        // The current data is read once and the fragment does not subscribe to later changes, so
        // the controls show the values present at creation. The value must not be null here,
        // because setPrefValues calls its getters straight away.
        setPrefValues(model.getLineThicknessData().getValue());
    }

    /**
     * Fills each control from viewModelData and then wires listeners that write edits back into
     * that same object. Every listener captures viewModelData, changes it in place and passes it
     * to model.setLineThicknessData, so edits from different controls build up on one object. Only
     * the dewpoint controls are null-checked; every other control is used directly and must exist
     * in the XML.
     */
    private void setPrefValues(final LineThicknessViewModelData viewModelData) {

        // Temperature thickness
        SeekBarPreference temperatureThicknessPrefs = findPreference(KEY_PREF_TEMP_THICKNESS);
        // Converts float thickness to a seek-bar position by multiplying by 20 and truncating. For
        // example, 0.25 becomes 5, while 0.27 becomes 5.4 and is cut to 5, so a value between
        // steps of 0.05 shows as the step below it.
        temperatureThicknessPrefs.setValue((int) (viewModelData.getPrefTempThickness() * 20));
        // Returning true lets the preference keep the value it was moved to. The listener also
        // pushes the updated data object to the model on every change.
        temperatureThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // This is the inverse of the conversion above: position 7 becomes 7 / 20f = 0.35.
                // The 20f literal keeps the division in floating point; with an int 20, position 7
                // would give 0.
                viewModelData.setPrefTempThickness(((Integer) newValue) / 20f);
                // The same object received in setPrefValues is passed back, now carrying the new
                // thickness.
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Pressure thickness
        SeekBarPreference pressureThicknessPrefs = findPreference(KEY_PREF_PRESSURE_THICKNESS);
        // The pressure, wind-direction, wind-speed and humidity bars repeat the temperature
        // pattern: times 20 on display, divided by 20f on change, and the shared object is pushed
        // back each time.
        pressureThicknessPrefs.setValue((int) (viewModelData.getPrefPressureThickness() * 20));
        pressureThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                viewModelData.setPrefPressureThickness(((Integer) newValue) / 20f);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Winddirection thickness
        SeekBarPreference winddirThicknessPrefs = findPreference(KEY_PREF_WINDDIRECTION_THICKNESS);
        winddirThicknessPrefs.setValue((int) (viewModelData.getPrefWinddirectionThickness() * 20));
        winddirThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                viewModelData.setPrefWinddirectionThickness(((Integer) newValue) / 20f);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Windspeed thickness
        SeekBarPreference windspeedThicknessPrefs = findPreference(KEY_PREF_WINDSPEED_THICKNESS);
        windspeedThicknessPrefs.setValue((int) (viewModelData.getPrefWindspeedThickness() * 20));
        windspeedThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                viewModelData.setPrefWindspeedThickness(((Integer) newValue) / 20f);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Humidity thickness
        SeekBarPreference humidityThicknessPrefs = findPreference(KEY_PREF_HUMIDITY_THICKNESS);
        humidityThicknessPrefs.setValue((int) (viewModelData.getPrefHumidityThickness() * 20));
        humidityThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                viewModelData.setPrefHumidityThickness(((Integer) newValue) / 20f);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Dewpoint thickness
        SeekBarPreference dewpointThicknessPrefs = findPreference(KEY_PREF_DEWPOINT_THICKNESS);
        // The dewpoint controls are null-checked here and below, so the XML may leave them out.
        // When they are absent, this screen never changes the dewpoint values in viewModelData.
        if(dewpointThicknessPrefs != null) {
            dewpointThicknessPrefs.setValue((int) (viewModelData.getPrefDewpointThickness() * 20));
            dewpointThicknessPrefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    viewModelData.setPrefDewpointThickness(((Integer) newValue) / 20f);
                    model.setLineThicknessData(viewModelData);
                    return true;
                }
            });
        }

        // temperature badge size
        SeekBarPreference temperatureSizePreference = findPreference(KEY_PREF_TEMP_BADGES_SIZE);
        // The badge size uses the same scale, so the 0.25 default shows as 5. Its enabled state is
        // set further down from the badge switch.
        temperatureSizePreference.setValue((int) (viewModelData.getPrefTempBadgesSize() * 20));
        temperatureSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                viewModelData.setPrefTempBadgesSize(((Integer) newValue) / 20f);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // line style
        ListPreference tempLineStylePreference = findPreference(KEY_PREF_TEMP_LINE_STYLE);
        // ListPreference values are strings, so each code is written as text with "" + code, and
        // setValue selects the entry whose value equals that text. The summary is set by hand from
        // the code, and each list's change listener, added further down, sets it again.
        tempLineStylePreference.setValue("" + viewModelData.getPrefTempLineStyle());
        tempLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefTempLineStyle()));
        final ListPreference pressureLineStylePreference = findPreference(KEY_PREF_PRESSURE_LINE_STYLE);
        pressureLineStylePreference.setValue("" + viewModelData.getPrefPressureLineStyle());
        pressureLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefPressureLineStyle()));
        final ListPreference winddirLineStylePreference = findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE);
        winddirLineStylePreference.setValue("" + viewModelData.getPrefWinddirectionLineStyle());
        winddirLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefWinddirectionLineStyle()));
        final ListPreference windspeedLineStylePreference = findPreference(KEY_PREF_WINDSPEED_LINE_STYLE);
        windspeedLineStylePreference.setValue("" + viewModelData.getPrefWindspeedLineStyle());
        windspeedLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefWindspeedLineStyle()));
        final ListPreference humidityLineStylePreference = findPreference(KEY_PREF_HUMIDITY_LINE_STYLE);
        humidityLineStylePreference.setValue("" + viewModelData.getPrefHumidityLineStyle());
        humidityLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefHumidityLineStyle()));
        final ListPreference dewpointLineStylePreference = findPreference(KEY_PREF_DEWPOINT_LINE_STYLE);
        // The dewpoint line-style list, like the dewpoint marker list below it, is optional in the
        // XML and is skipped when absent.
        if(dewpointLineStylePreference != null) {
            dewpointLineStylePreference.setValue("" + viewModelData.getPrefDewpointLineStyle());
            dewpointLineStylePreference.setSummary(getLineStyleDescription(viewModelData.getPrefDewpointLineStyle()));
        }

        // line style points
        ListPreference tempLineStylePointPreference = findPreference(KEY_PREF_TEMP_LINE_STYLE_POINT);
        // The marker lists follow the same pattern of text values and summaries set by hand, with
        // labels taken from getLineStylePointDescription.
        tempLineStylePointPreference.setValue("" + viewModelData.getPrefTempLineStylePoint());
        tempLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefTempLineStylePoint()));
        final ListPreference pressureLineStylePointPreference = findPreference(KEY_PREF_PRESSURE_LINE_STYLE_POINT);
        pressureLineStylePointPreference.setValue("" + viewModelData.getPrefPressureLineStylePoint());
        pressureLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefPressureLineStylePoint()));
        final ListPreference winddirLineStylePointPreference = findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT);
        winddirLineStylePointPreference.setValue("" + viewModelData.getPrefWinddirectionLineStylePoint());
        winddirLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefWinddirectionLineStylePoint()));
        final ListPreference windspeedLineStylePointPreference = findPreference(KEY_PREF_WINDSPEED_LINE_STYLE_POINT);
        windspeedLineStylePointPreference.setValue("" + viewModelData.getPrefWindspeedLineStylePoint());
        windspeedLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefWindspeedLineStylePoint()));
        final ListPreference humidityLineStylePointPreference = findPreference(KEY_PREF_HUMIDITY_LINE_STYLE_POINT);
        humidityLineStylePointPreference.setValue("" + viewModelData.getPrefHumidityLineStylePoint());
        humidityLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefHumidityLineStylePoint()));
        final ListPreference dewpointLineStylePointPreference = findPreference(KEY_PREF_DEWPOINT_LINE_STYLE_POINT);
        if(dewpointLineStylePointPreference != null) {
            dewpointLineStylePointPreference.setValue("" + viewModelData.getPrefDewpointLineStylePoint());
            dewpointLineStylePointPreference.setSummary(getLineStylePointDescription(viewModelData.getPrefDewpointLineStylePoint()));
        }

        // The badge switch is checked from the model first, and its value then decides the enabled
        // state of the three dependent controls set just after.
        final CheckBoxPreference tempLineBadgesPreference = findPreference(KEY_PREF_TEMP_BADGES);
        tempLineBadgesPreference.setChecked(viewModelData.isPrefTempBadges());
        final ListPreference tempLineBadgesColorPreference = findPreference(KEY_PREF_TEMP_BADGES_COLOR);
        // The color, no-decimals and size controls are enabled only while badges are on, the same
        // rule the badge toggle listener applies.
        tempLineBadgesColorPreference.setEnabled(viewModelData.isPrefTempBadges());
        final CheckBoxPreference tempLineBadgesNoDecimalsPreference = findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS);
        tempLineBadgesNoDecimalsPreference.setChecked(viewModelData.isPrefTempBadgesNoDecimals());
        findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(viewModelData.isPrefTempBadges());
        findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(viewModelData.isPrefTempBadges());

        // The colour value and summary are filled in even while the list is disabled, so the last
        // chosen mode stays visible, greyed out.
        tempLineBadgesColorPreference.setValue("" + viewModelData.getPrefTempBadgesColor());
        tempLineBadgesColorPreference.setSummary(getTempBadgesColorSummary(viewModelData.getPrefTempBadgesColor()));

        // Listeners for the lists are attached only after every control holds its starting value.
        // Each one parses the new string, updates its own summary, stores the code and pushes the
        // data object back.
        tempLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // Integer.parseInt throws NumberFormatException for text that is not a number, so
                // every entry value of this list must be numeric. For example, choosing the entry
                // with value "40" sets the dashed-dotted summary and stores 40.
                final int lineStyle = Integer.parseInt((String) newValue);
                tempLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                viewModelData.setPrefTempLineStyle(lineStyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        pressureLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int lineStyle = Integer.parseInt((String) newValue);
                pressureLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                viewModelData.setPrefPressureLineStyle(lineStyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        winddirLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int lineStyle = Integer.parseInt((String) newValue);
                winddirLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                viewModelData.setPrefWinddirectionLineStyle(lineStyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        windspeedLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int lineStyle = Integer.parseInt((String) newValue);
                windspeedLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                viewModelData.setPrefWindspeedLineStyle(lineStyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        humidityLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int lineStyle = Integer.parseInt((String) newValue);
                humidityLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                viewModelData.setPrefHumidityLineStyle(lineStyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        if(dewpointLineStylePreference != null) {
            dewpointLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    final int lineStyle = Integer.parseInt((String) newValue);
                    dewpointLineStylePreference.setSummary(getLineStyleDescription(lineStyle));
                    viewModelData.setPrefDewpointLineStyle(lineStyle);
                    model.setLineThicknessData(viewModelData);
                    return true;
                }
            });
        }


        // The marker listeners mirror the line-style listeners but store the parsed code through
        // the point-style setters.
        tempLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // For example, "2" parses to 2, which labels the summary as square and maps to
                // PointStyle.SQUARE through getPointStyle.
                final int pointSyle = Integer.parseInt(((String) newValue));
                tempLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                viewModelData.setPrefTempLineStylePoint(pointSyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        pressureLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int pointSyle = Integer.parseInt(((String) newValue));
                pressureLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                viewModelData.setPrefPressureLineStylePoint(pointSyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        winddirLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int pointSyle = Integer.parseInt(((String) newValue));
                winddirLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                viewModelData.setPrefWinddirectionLineStylePoint(pointSyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        windspeedLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int pointSyle = Integer.parseInt(((String) newValue));
                windspeedLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                viewModelData.setPrefWindspeedLineStylePoint(pointSyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        humidityLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                final int pointSyle = Integer.parseInt(((String) newValue));
                humidityLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                viewModelData.setPrefHumidityLineStylePoint(pointSyle);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
        // This listener is attached only when the dewpoint marker list exists, in line with the
        // other dewpoint controls.
        if(dewpointLineStylePointPreference != null) {
            dewpointLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                    final int pointSyle = Integer.parseInt(((String) newValue));
                    dewpointLineStylePointPreference.setSummary(getLineStylePointDescription(pointSyle));
                    viewModelData.setPrefDewpointLineStylePoint(pointSyle);
                    model.setLineThicknessData(viewModelData);
                    return true;
                }
            });
        }

        ((CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // Turning badges on re-enables the colour, no-decimals and size controls without
                // changing their values. Turning badges off disables all three and also unchecks
                // no-decimals, while the colour mode and the size keep their values.
                Boolean isOn = (Boolean) newValue;
                if(isOn) {
                    findPreference(KEY_PREF_TEMP_BADGES_COLOR).setEnabled(true);
                    findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(true);
                    findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(true);
                } else {
                    findPreference(KEY_PREF_TEMP_BADGES_COLOR).setEnabled(false);
                    findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(false);
                    ((CheckBoxPreference)findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS)).setChecked(false);
                    // The flag is cleared in the data object as well as in the checkbox, so the
                    // model does not keep a no-decimals setting that the disabled box now shows as
                    // off.
                    viewModelData.setPrefTempBadgesNoDecimals(false);
                    findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(false);
                }
                // The switch value is stored after the dependent flag is cleared, so the single
                // setLineThicknessData call that follows carries both changes together.
                viewModelData.setPrefTempBadges(isOn);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        ((CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // No-decimals can only be toggled while badges are on, because the control is
                // disabled otherwise.
                viewModelData.setPrefTempBadgesNoDecimals(((Boolean) newValue).booleanValue());
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });

        // Parses the chosen colour mode, refreshes the summary and stores the mode. For example,
        // choosing value "2" shows the gradient label and stores TEMP_BADGES_COLOR_GRADIENT.
        tempLineBadgesColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
                // Like the line-style lists, this list needs numeric entry values, or parseInt
                // throws.
                int color = Integer.parseInt((String) newValue);
                tempLineBadgesColorPreference.setSummary(getTempBadgesColorSummary(color));
                viewModelData.setPrefTempBadgesColor(color);
                model.setLineThicknessData(viewModelData);
                return true;
            }
        });
    }
}
