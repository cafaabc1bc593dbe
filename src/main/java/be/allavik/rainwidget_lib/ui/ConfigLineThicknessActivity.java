/*
 * Lets the user edit how each plotted series (temperature, pressure, wind direction, wind speed
 * and humidity) is drawn, through its line thickness, line style and point marker, plus the
 * temperature badge options, and hands the choices back as intent extras. onCreate inflates the
 * preference XML, seeds every preference from intent extras through setPrefValues, and then
 * attaches change listeners that keep summaries and the badge sub-options in step with later
 * edits. finish packs the current preference values into a result intent under the same keys that
 * were read, so the caller can pass them back on the next launch. The static getStroke and
 * getPointStyle turn the stored integer codes into AChartEngine drawing objects without needing an
 * instance.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import be.allavik.rainwidget_lib.R;

import net.jayschwa.android.preference.SliderPreference;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.BasicStroke;

public class ConfigLineThicknessActivity extends AppCompatPreferenceActivity {

    private static final String TAG = "ConfigLineThicknessActivity";
    /**
     * Line style codes, held by the list preferences as decimal strings such as "30" and carried
     * in the extras as ints. A code not listed here is described and drawn as solid.
     */
    public static final int LINE_STYLE_SOLID = 10;
    public static final int LINE_STYLE_DASHED = 20;
    public static final int LINE_STYLE_DOTTED = 30;
    public static final int LINE_STYLE_DASHED_DOTTED = 40;
    /**
     * getLineStyleDescription has its own summary for this code, but getStroke has no case for it
     * and returns BasicStroke.SOLID.
     */
    public static final int LINE_STYLE_NONE = 99;
    /**
     * Slider defaults used by setPrefValues only when the matching extra is missing from the
     * intent.
     */
    public static final float DEFAULT_BADGE_SIZE = 0.25F;
    public static final float DEFAULT_THICKNESS_CONFIG = 0.25F;
    /**
     * Badge colour codes. Any value outside 0 to 3 is summarised like TEMP_BADGES_COLOR_DEFAULT.
     */
    public static final int TEMP_BADGES_COLOR_DEFAULT = 0;
    public static final int TEMP_BADGES_COLOR_GRAPH = 1;
    public static final int TEMP_BADGES_COLOR_GRADIENT = 2;
    public static final int TEMP_BADGES_COLOR_NO = 3;
    /**
     * Point marker codes. Code 0 and any unlisted value fall through to PointStyle.POINT in
     * getPointStyle and to the no-point summary in getLineStylePointDescription.
     */
    public static final int LINE_STYLE_POINT_CIRCLE = 1;
    public static final int LINE_STYLE_POINT_SQUARE = 2;
    public static final int LINE_STYLE_POINT_NOTHING = 0;
    public static final int LINE_STYLE_POINT_DIAMOND = 3;
    public static final int LINE_STYLE_POINT_TRIANGLE = 4;
    /**
     * Filled from the launch intent in setPrefValues and false when the extra is absent. It is not
     * written into the result intent.
     */
    private boolean isLongTermWidget;
    /**
     * Each key serves three roles: the preference key passed to findPreference, the name of the
     * launch extra that seeds it, and the name of the result extra that returns it.
     */
    public static final String KEY_PREF_TEMP_THICKNESS = "tempThickness";
    public static final String KEY_PREF_PRESSURE_THICKNESS = "pressureThickness";
    public static final String KEY_PREF_WINDDIRECTION_THICKNESS = "winddirectionThickness";
    public static final String KEY_PREF_WINDSPEED_THICKNESS = "windspeedThickness";
    public static final String KEY_PREF_HUMIDITY_THICKNESS = "humidityThickness";

    public static final String KEY_PREF_TEMP_LINE_STYLE = "tempLineStyle";
    public static final String KEY_PREF_PRESSURE_LINE_STYLE = "pressureLineStyle";
    public static final String KEY_PREF_WINDDIRECTION_LINE_STYLE = "winddirectionLineStyle";
    public static final String KEY_PREF_WINDSPEED_LINE_STYLE = "windspeedLineStyle";
    public static final String KEY_PREF_HUMIDITY_LINE_STYLE = "humidityLineStyle";

    public static final String KEY_PREF_TEMP_LINE_STYLE_POINT = "tempLineStylePoint";
    public static final String KEY_PREF_PRESSURE_LINE_STYLE_POINT = "pressureLineStylePoint";
    public static final String KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT = "winddirectionLineStylePoint";
    public static final String KEY_PREF_WINDSPEED_LINE_STYLE_POINT = "windspeedLineStylePoint";
    public static final String KEY_PREF_HUMIDITY_LINE_STYLE_POINT = "humidityLineStylePoint";


    public static final String KEY_PREF_TEMP_BADGES = "tempLineBadges";
    public static final String KEY_PREF_TEMP_BADGES_COLOR = "tempLineBadgesColor";
    public static final String KEY_PREF_TEMP_BADGES_NO_DECIMALS = "tempLineBadgesNoDecimals";
    public static final String KEY_PREF_TEMP_BADGES_SIZE = "tempLineBadgesSize";
    /**
     * Only read from the launch intent. No preference on this screen uses this key.
     */
    public static final String KEY_PREF_ISLTWIDGET = "isLTWidget";
    /**
     * Dash intervals alternate on and off lengths: 10 drawn, 10 gap, 2 drawn, 10 gap, with a phase
     * of 1, round caps and bevel joins. It is a single shared instance, so every getStroke caller
     * for dashed-dotted receives the same object.
     */
    private static BasicStroke DASHED_DOTTED_STROKE = new BasicStroke(Paint.Cap.ROUND, Paint.Join.BEVEL, 10.0f, new float[]{10.0f, 10.0f, 2.0f, 10.0f}, 1.0f);

    /**
     * Back navigation ends here by default, so leaving the screen that way also returns RESULT_OK
     * with whatever the preferences hold at that moment. There is no path in this class that
     * returns a cancelled result.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        addPreferencesToResult(data);
        setResult(RESULT_OK, data);
        // The result is set before super.finish so that it is in place when the activity closes
        // and delivers it.
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        addPreferencesFromResource(R.xml.widget_config_thickness_preferences);
        // This must run after addPreferencesFromResource, because findPreference finds nothing
        // until the XML is inflated. It must also run before finish can be reached, because
        // addPreferencesToResult parses every list value and relies on each one having been set
        // here. A recreated screen takes the saved edits over the launch extras.
        setPrefValues(getIntentWithEdits(savedInstanceState));
        // Listeners are attached only after seeding. Values set from code do not run change
        // listeners in any case, which is why setPrefValues writes the summaries itself.
        addPreferenceListeners();
    }

    /**
     * Attaches a listener to each of the ten style lists, the badge checkbox and the badge colour
     * list. The framework calls each listener before it stores the user's choice, so the new value
     * arrives as the argument rather than through getValue. Returning true lets the change be
     * kept.
     */
    private void addPreferenceListeners() {
        final ListPreference tempLineStylePreference = (ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE);
        tempLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                // ListPreference delivers the chosen entry value as a String. For example, "20"
                // parses to LINE_STYLE_DASHED and sets the dashed summary. A non-numeric entry
                // value would throw NumberFormatException here.
                int style = Integer.parseInt((String) o);
                tempLineStylePreference.setSummary(getLineStyleDescription(style));
                return true;
            }
        });

        final ListPreference pressureLineStylePreference = (ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE);
        pressureLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                pressureLineStylePreference.setSummary(getLineStyleDescription(style));
                return true;
            }
        });
        final ListPreference winddirectionLineStylePreference = (ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE);
        winddirectionLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                winddirectionLineStylePreference.setSummary(getLineStyleDescription(style));
                return true;
            }
        });

        final ListPreference windspeedLineStylePreference = (ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE);
        windspeedLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                windspeedLineStylePreference.setSummary(getLineStyleDescription(style));
                return true;
            }
        });

        final ListPreference humidityLineStylePreference = (ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE);
        humidityLineStylePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                humidityLineStylePreference.setSummary(getLineStyleDescription(style));
                return true;
            }
        });

        // The point lists follow the same pattern with the marker codes. For example, "3" gives
        // the diamond summary, and "0" gives the no-point summary.
        final ListPreference tempLineStylePointPreference = (ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE_POINT);
        tempLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                tempLineStylePointPreference.setSummary(getLineStylePointDescription(style));
                return true;
            }
        });

        final ListPreference pressureLineStylePointPreference = (ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE_POINT);
        pressureLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                pressureLineStylePointPreference.setSummary(getLineStylePointDescription(style));
                return true;
            }
        });
        final ListPreference winddirectionLineStylePointPreference = (ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT);
        winddirectionLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                winddirectionLineStylePointPreference.setSummary(getLineStylePointDescription(style));
                return true;
            }
        });

        final ListPreference windspeedLineStylePointPreference = (ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE_POINT);
        windspeedLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                windspeedLineStylePointPreference.setSummary(getLineStylePointDescription(style));
                return true;
            }
        });

        final ListPreference humidityLineStylePointPreference = (ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE_POINT);
        humidityLineStylePointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int style = Integer.parseInt((String) o);
                humidityLineStylePointPreference.setSummary(getLineStylePointDescription(style));
                return true;
            }
        });
        // The new checked state arrives as a Boolean. The colour, decimals and size options are
        // enabled only while badges are on, which is the same rule setPrefValues applies at
        // startup.
        CheckBoxPreference tempBadgesPreference = (CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES);
        tempBadgesPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                if((Boolean)o)
                {
                    findPreference(KEY_PREF_TEMP_BADGES_COLOR).setEnabled(true);
                    findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(true);
                    findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(true);
                }
                else
                {
                    // Turning badges off also unchecks the decimals option, so the result reports
                    // it as false. Colour and size keep their values and are still written to the
                    // result; they are only disabled.
                    findPreference(KEY_PREF_TEMP_BADGES_COLOR).setEnabled(false);
                    findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(false);
                    ((CheckBoxPreference)findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS)).setChecked(false);
                    findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(false);
                }
                return true;
            }
        });
        // For example, choosing "2" parses to TEMP_BADGES_COLOR_GRADIENT and shows the gradient
        // summary.
        final ListPreference tempBadgesColorPreference = (ListPreference) findPreference(KEY_PREF_TEMP_BADGES_COLOR);
        tempBadgesColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o)
            {
                int color = Integer.parseInt((String) o);
                tempBadgesColorPreference.setSummary(getTempBadgesColorSummary(color));
                return true;
            }
        });

    }

    /**
     * Writes every preference under the same key setPrefValues reads it from. List values go back
     * as ints, matching the getIntExtra reads, and sliders go back as the value getValue returns.
     * Each list must hold a numeric string at this point, or Integer.parseInt throws.
     */
    protected void addPreferencesToResult(Intent data)
    {
        data.putExtra(KEY_PREF_TEMP_THICKNESS,((SliderPreference) findPreference(KEY_PREF_TEMP_THICKNESS)).getValue());
        data.putExtra(KEY_PREF_PRESSURE_THICKNESS,((SliderPreference) findPreference(KEY_PREF_PRESSURE_THICKNESS)).getValue());
        data.putExtra(KEY_PREF_WINDDIRECTION_THICKNESS,((SliderPreference) findPreference(KEY_PREF_WINDDIRECTION_THICKNESS)).getValue());
        data.putExtra(KEY_PREF_WINDSPEED_THICKNESS,((SliderPreference) findPreference(KEY_PREF_WINDSPEED_THICKNESS)).getValue());
        data.putExtra(KEY_PREF_HUMIDITY_THICKNESS,((SliderPreference) findPreference(KEY_PREF_HUMIDITY_THICKNESS)).getValue());

        data.putExtra(KEY_PREF_TEMP_BADGES_SIZE,((SliderPreference) findPreference(KEY_PREF_TEMP_BADGES_SIZE)).getValue());

        // getValue holds either the string setPrefValues wrote or a choice a listener accepted.
        // For example, "40" becomes the int 40, which is LINE_STYLE_DASHED_DOTTED.
        data.putExtra(KEY_PREF_TEMP_LINE_STYLE,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE)).getValue()));
        data.putExtra(KEY_PREF_PRESSURE_LINE_STYLE,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE)).getValue()));
        data.putExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE)).getValue()));
        data.putExtra(KEY_PREF_WINDSPEED_LINE_STYLE,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE)).getValue()));
        data.putExtra(KEY_PREF_HUMIDITY_LINE_STYLE,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE)).getValue()));

        data.putExtra(KEY_PREF_TEMP_LINE_STYLE_POINT,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE_POINT)).getValue()));
        data.putExtra(KEY_PREF_PRESSURE_LINE_STYLE_POINT,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE_POINT)).getValue()));
        data.putExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT)).getValue()));
        data.putExtra(KEY_PREF_WINDSPEED_LINE_STYLE_POINT,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE_POINT)).getValue()));
        data.putExtra(KEY_PREF_HUMIDITY_LINE_STYLE_POINT,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE_POINT)).getValue()));
        // Disabled preferences are still read and written here, so the badge options travel in the
        // result even when badges are off.
        data.putExtra(KEY_PREF_TEMP_BADGES,((CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES)).isChecked());
        data.putExtra(KEY_PREF_TEMP_BADGES_COLOR,Integer.parseInt(((ListPreference) findPreference(KEY_PREF_TEMP_BADGES_COLOR)).getValue()));
        data.putExtra(KEY_PREF_TEMP_BADGES_NO_DECIMALS,((CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS)).isChecked());
    }

    /**
     * Returns the summary text for a line style code. An unknown code such as 15 gets the solid
     * summary, which matches what getStroke draws for it.
     */
    private String getLineStyleDescription(int lineStyle)
    {
        if(lineStyle == LINE_STYLE_SOLID)
        {
            return getString(R.string.solidDescription);
        }
        if(lineStyle == LINE_STYLE_DOTTED)
        {
            return getString(R.string.dottedDescription);
        }
        if(lineStyle == LINE_STYLE_DASHED)
        {
            return getString(R.string.dashedDescription);
        }
        if(lineStyle == LINE_STYLE_DASHED_DOTTED)
        {
            return getString(R.string.dashedDottedDescription);
        }
        if(lineStyle == LINE_STYLE_NONE)
        {
            return getString(R.string.noneDescription);
        }
        return getString(R.string.solidDescription);
    }

    /**
     * Returns the summary text for a point code. Code 0 and any unlisted value such as 7 get the
     * no-point summary.
     */
    private String getLineStylePointDescription(int pointStyle)
    {
        if(pointStyle == LINE_STYLE_POINT_CIRCLE)
        {
            return getString(R.string.circleDescription);
        }
        if(pointStyle == LINE_STYLE_POINT_SQUARE)
        {
            return getString(R.string.squareDescription);
        }
        if(pointStyle == LINE_STYLE_POINT_DIAMOND)
        {
            return getString(R.string.diamondDescription);
        }
        if(pointStyle == LINE_STYLE_POINT_TRIANGLE)
        {
            return getString(R.string.triangleDescription);
        }
        return getString(R.string.noPointDescription);
    }

    /**
     * Maps a stored point code to an AChartEngine PointStyle. For example, 2 gives SQUARE, while 0
     * or any other unlisted code gives PointStyle.POINT.
     */
    public static final PointStyle getPointStyle(int pointStyle)
    {
        if(pointStyle == LINE_STYLE_POINT_CIRCLE)
        {
            return PointStyle.CIRCLE;
        }
        if(pointStyle == LINE_STYLE_POINT_SQUARE)
        {
            return PointStyle.SQUARE;
        }
        if(pointStyle == LINE_STYLE_POINT_DIAMOND)
        {
            return PointStyle.DIAMOND;
        }
        if(pointStyle == LINE_STYLE_POINT_TRIANGLE)
        {
            return PointStyle.TRIANGLE;
        }
        return PointStyle.POINT;
    }



    /**
     * Maps a stored line style code to a stroke. LINE_STYLE_NONE and any unknown code return
     * BasicStroke.SOLID. For example, 30 gives BasicStroke.DOTTED and 40 gives the shared
     * DASHED_DOTTED_STROKE.
     */
    public static final BasicStroke getStroke(int lineStyle)
    {
        if(lineStyle == LINE_STYLE_SOLID)
        {
            return BasicStroke.SOLID;
        }
        if(lineStyle == LINE_STYLE_DOTTED)
        {
            return BasicStroke.DOTTED;
        }
        if(lineStyle == LINE_STYLE_DASHED)
        {
            return BasicStroke.DASHED;
        }
        if(lineStyle == LINE_STYLE_DASHED_DOTTED)
        {
            return DASHED_DOTTED_STROKE;
        }
        return BasicStroke.SOLID;
    }
    /**
     * Seeds every preference from the extras, with a default for each key. List values are written
     * as decimal strings by concatenating an int onto "". Summaries and enabled states are set
     * directly because setting values from code does not run the change listeners.
     */
    private void setPrefValues(Intent intent)
    {
        ((SliderPreference) findPreference(KEY_PREF_TEMP_THICKNESS)).setValue(intent.getFloatExtra(KEY_PREF_TEMP_THICKNESS, DEFAULT_THICKNESS_CONFIG));
        ((SliderPreference) findPreference(KEY_PREF_PRESSURE_THICKNESS)).setValue(intent.getFloatExtra(KEY_PREF_PRESSURE_THICKNESS, DEFAULT_THICKNESS_CONFIG));
        ((SliderPreference) findPreference(KEY_PREF_WINDDIRECTION_THICKNESS)).setValue(intent.getFloatExtra(KEY_PREF_WINDDIRECTION_THICKNESS, DEFAULT_THICKNESS_CONFIG));
        ((SliderPreference) findPreference(KEY_PREF_WINDSPEED_THICKNESS)).setValue(intent.getFloatExtra(KEY_PREF_WINDSPEED_THICKNESS, DEFAULT_THICKNESS_CONFIG));
        ((SliderPreference) findPreference(KEY_PREF_HUMIDITY_THICKNESS)).setValue(intent.getFloatExtra(KEY_PREF_HUMIDITY_THICKNESS, DEFAULT_THICKNESS_CONFIG));

        ((SliderPreference) findPreference(KEY_PREF_TEMP_BADGES_SIZE)).setValue(intent.getFloatExtra(KEY_PREF_TEMP_BADGES_SIZE, DEFAULT_BADGE_SIZE));

        // The extra is read twice with the same default, so the stored value and the summary
        // always agree. For example, a missing extra gives the value "10" and the solid summary.
        ListPreference tempLineStylePreference = ((ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE));
        tempLineStylePreference.setValue(""+intent.getIntExtra(KEY_PREF_TEMP_LINE_STYLE, LINE_STYLE_SOLID));
        tempLineStylePreference.setSummary(getLineStyleDescription(intent.getIntExtra(KEY_PREF_TEMP_LINE_STYLE, LINE_STYLE_SOLID)));

        ListPreference pressureLineStylePreference = ((ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE));
        pressureLineStylePreference.setValue(""+intent.getIntExtra(KEY_PREF_PRESSURE_LINE_STYLE, LINE_STYLE_SOLID));
        pressureLineStylePreference.setSummary(getLineStyleDescription(intent.getIntExtra(KEY_PREF_PRESSURE_LINE_STYLE, LINE_STYLE_SOLID)));

        ListPreference winddirectionLineStylePreference = ((ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE));
        // Wind direction defaults to dotted, while every other series defaults to solid.
        winddirectionLineStylePreference.setValue(""+intent.getIntExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE, LINE_STYLE_DOTTED));
        winddirectionLineStylePreference.setSummary(getLineStyleDescription(intent.getIntExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE, LINE_STYLE_DOTTED)));

        ListPreference windspeedLineStylePreference = ((ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE));
        windspeedLineStylePreference.setValue(""+intent.getIntExtra(KEY_PREF_WINDSPEED_LINE_STYLE, LINE_STYLE_SOLID));
        windspeedLineStylePreference.setSummary(getLineStyleDescription(intent.getIntExtra(KEY_PREF_WINDSPEED_LINE_STYLE, LINE_STYLE_SOLID)));

        ListPreference humidityLineStylePreference = ((ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE));
        humidityLineStylePreference.setValue(""+intent.getIntExtra(KEY_PREF_HUMIDITY_LINE_STYLE, LINE_STYLE_SOLID));
        humidityLineStylePreference.setSummary(getLineStyleDescription(intent.getIntExtra(KEY_PREF_HUMIDITY_LINE_STYLE, LINE_STYLE_SOLID)));

        ListPreference tempLineStylePointPreference = ((ListPreference) findPreference(KEY_PREF_TEMP_LINE_STYLE_POINT));
        // Points default to code 0, which stores "0" and shows the no-point summary.
        tempLineStylePointPreference.setValue(""+intent.getIntExtra(KEY_PREF_TEMP_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING));
        tempLineStylePointPreference.setSummary(getLineStylePointDescription(intent.getIntExtra(KEY_PREF_TEMP_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING)));

        ListPreference pressureLineStylePointPreference = ((ListPreference) findPreference(KEY_PREF_PRESSURE_LINE_STYLE_POINT));
        pressureLineStylePointPreference.setValue(""+intent.getIntExtra(KEY_PREF_PRESSURE_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING));
        pressureLineStylePointPreference.setSummary(getLineStylePointDescription(intent.getIntExtra(KEY_PREF_PRESSURE_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING)));

        ListPreference winddirectionLineStylePointPreference = ((ListPreference) findPreference(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT));
        winddirectionLineStylePointPreference.setValue(""+intent.getIntExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING));
        winddirectionLineStylePointPreference.setSummary(getLineStylePointDescription(intent.getIntExtra(KEY_PREF_WINDDIRECTION_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING)));

        ListPreference windspeedLineStylePointPreference = ((ListPreference) findPreference(KEY_PREF_WINDSPEED_LINE_STYLE_POINT));
        windspeedLineStylePointPreference.setValue(""+intent.getIntExtra(KEY_PREF_WINDSPEED_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING));
        windspeedLineStylePointPreference.setSummary(getLineStylePointDescription(intent.getIntExtra(KEY_PREF_WINDSPEED_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING)));

        ListPreference humidityLineStylePointPreference = ((ListPreference) findPreference(KEY_PREF_HUMIDITY_LINE_STYLE_POINT));
        humidityLineStylePointPreference.setValue(""+intent.getIntExtra(KEY_PREF_HUMIDITY_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING));
        humidityLineStylePointPreference.setSummary(getLineStylePointDescription(intent.getIntExtra(KEY_PREF_HUMIDITY_LINE_STYLE_POINT, LINE_STYLE_POINT_NOTHING)));

        CheckBoxPreference tempBadgesPreference =  ((CheckBoxPreference) findPreference(KEY_PREF_TEMP_BADGES));
        // setChecked does not fire the badge listener, so the enable rule for the badge options is
        // applied by hand below from the same extra.
        tempBadgesPreference.setChecked(intent.getBooleanExtra(KEY_PREF_TEMP_BADGES, false));

        ListPreference tempBadgesColorPreference = ((ListPreference) findPreference(KEY_PREF_TEMP_BADGES_COLOR));
        tempBadgesColorPreference.setEnabled(intent.getBooleanExtra(KEY_PREF_TEMP_BADGES, false));
        findPreference(KEY_PREF_TEMP_BADGES_NO_DECIMALS).setEnabled(intent.getBooleanExtra(KEY_PREF_TEMP_BADGES, false));
        findPreference(KEY_PREF_TEMP_BADGES_SIZE).setEnabled(intent.getBooleanExtra(KEY_PREF_TEMP_BADGES, false));

        // The colour is restored even when badges are off, so the value survives while the option
        // is disabled. A missing extra gives "0" and the default summary.
        tempBadgesColorPreference.setValue(""+intent.getIntExtra(KEY_PREF_TEMP_BADGES_COLOR, TEMP_BADGES_COLOR_DEFAULT));

        tempBadgesColorPreference.setSummary(getTempBadgesColorSummary(intent.getIntExtra(KEY_PREF_TEMP_BADGES_COLOR, TEMP_BADGES_COLOR_DEFAULT)));

        // The extra defaults to false when the launch intent does not carry it.
        isLongTermWidget = intent.getBooleanExtra(KEY_PREF_ISLTWIDGET, false);

    }

    /**
     * Returns the summary text for a badge colour code. Any code other than 1, 2 or 3 gets the
     * default-colour summary.
     */
    private String getTempBadgesColorSummary(int color)
    {
        if(color == TEMP_BADGES_COLOR_DEFAULT)
        {
            return getString(R.string.tempBadgesColorDefault);
        }
        if(color == TEMP_BADGES_COLOR_GRAPH)
        {
            return getString(R.string.tempBadgesColorGraph);
        }
        if(color == TEMP_BADGES_COLOR_GRADIENT)
        {
            return getString(R.string.tempBadgesColorGradient);
        }
        if(color == TEMP_BADGES_COLOR_NO)
        {
            return getString(R.string.tempBadgesColorNo);
        }

        return getString(R.string.tempBadgesColorDefault);
    }

    /**
     * Shows the up affordance on the action bar and sets the shared settings title. The action bar
     * comes from getSupportActionBar on the base class, so onCreate calls this after
     * super.onCreate.
     */
    private void setupActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.common_settings);
    }
}
