/*
 * Shows the forecast detail screen from the launch Intent's extras: a serialized forecast list,
 * the location title, sun times, an hour offset and unit and theme choices. onCreate trims the
 * list in place: for a non-long-term widget it keeps only the leading entries no more than four
 * hours apart; for a long-term widget it drops the last entry. It then either fills a hero header
 * that summarizes the first day or hides that header. The same trimmed list goes to a
 * ForecastAdapter in a RecyclerView, which is padded so its content clears the navigation bar in
 * the edge-to-edge layout.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.weather.business.yr.WeatherForecastYR;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DetailsActivity extends AppCompatActivity {

    /**
     * Replaces only the bottom padding with the system-bar inset and returns the insets unchanged.
     * Together with setClipToPadding(false), rows draw behind the navigation bar, but the last row
     * can still scroll above it.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), systemBars.bottom);
        return insets;
    }

    /**
     * Returns without touching the header views on a null or empty list. Only the leading run of
     * entries that share the first entry's shifted calendar day is summarized.
     */
    private void populateHeroHeader(List<WeatherForecastYR> forecastList, int dstOffsetHours,
            int sunriseH, int sunsetH, int sunriseM, int sunsetM,
            boolean useMetrics, boolean useMM, int weatherIconTheme) {
        if (forecastList == null || forecastList.isEmpty())
            return;

        // Determine the day to show (forecast time of the first entry, shifted by the UTC offset)
        Calendar firstCal = (Calendar) forecastList.get(0).getForecastTime().clone();
        // Works on a clone, so the shift does not change the forecast entry. Example: a 23:00
        // entry with an offset of 2 becomes 01:00, so the target day is the next day.
        firstCal.add(Calendar.HOUR_OF_DAY, dstOffsetHours);
        int targetDayOfYear = firstCal.get(Calendar.DAY_OF_YEAR);

        double minTemp = Double.MAX_VALUE;
        // Minus Double.MAX_VALUE is the lowest start value; Double.MIN_VALUE would be the smallest
        // positive number.
        double maxTemp = -Double.MAX_VALUE;
        double totalPrecip = 0;
        String bestSymbol = forecastList.get(0).getWeatherSymbolVar();
        boolean bestNightTime = false;
        int bestDiffHour = Integer.MAX_VALUE;

        for (WeatherForecastYR wf : forecastList) {
            Calendar cal = (Calendar) wf.getForecastTime().clone();
            cal.add(Calendar.HOUR_OF_DAY, dstOffsetHours);

            // Stops at the first entry on another day, so later entries are not examined even if
            // they fall on the target day again.
            if (cal.get(Calendar.DAY_OF_YEAR) != targetDayOfYear)
                break;

            double temp = wf.getTemperature();
            if (temp < minTemp)
                minTemp = temp;
            if (temp > maxTemp)
                maxTemp = temp;
            totalPrecip += wf.getPrecip();

            int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            // Picks the entry closest to 13:00. The strict comparison keeps the earlier entry on a
            // tie, so entries at 12 and 14 both differ by 1 and the 12:00 one wins.
            int diff = Math.abs(hourOfDay - 13);
            if (diff < bestDiffHour) {
                bestDiffHour = diff;
                bestSymbol = wf.getWeatherSymbolVar();
                // Minutes are ignored. If both sun hours are 0 (missing extras), hourOfDay >= 0
                // always holds, so the entry is treated as night.
                bestNightTime = (hourOfDay < sunriseH || hourOfDay >= sunsetH);
            }
        }

        // Temperature range
        TextView tempRange = (TextView) findViewById(R.id.headerTempRange);
        int roundedMin = (int) Math.round(minTemp);
        int roundedMax = (int) Math.round(maxTemp);
        String unit = useMetrics ? "C" : "F";
        // Equal rounded values show a single temperature, for example 18°C instead of 18° — 18°C.
        if (roundedMin == roundedMax) {
            tempRange.setText(roundedMin + "\u00B0" + unit);
        } else {
            tempRange.setText(roundedMin + "\u00B0 \u2014 " + roundedMax + "\u00B0" + unit);
        }

        // Weather icon at 13:00
        String symbolForIcon = bestSymbol;
        // These three codes are replaced with 05 plus the suffix for the chosen time of day before
        // the icon is looked up.
        if (symbolForIcon.equals("40") || symbolForIcon.equals("42") || symbolForIcon.equals("43")) {
            symbolForIcon = bestNightTime ? "05n" : "05d";
        }
        // Replaces every d with n, or every n with d, so the suffix matches bestNightTime; for
        // example, 01d at night becomes 01n.
        String heroSymbol = bestNightTime
                ? symbolForIcon.replace("d", "n")
                : symbolForIcon.replace("n", "d");

        WeatherIconMapper iconMapper = WeatherIconMapperHelper.getWeatherIconMapper(weatherIconTheme, true);
        ImageView heroIcon = (ImageView) findViewById(R.id.headerWeatherIcon);
        heroIcon.setImageResource(iconMapper.getWeatherIcon(heroSymbol, true, bestNightTime));

        // Day summary: sunrise/sunset + precipitation
        StringBuilder summaryBuilder = new StringBuilder();
        // Sun times are shown only when at least one hour is non-zero; for example, 6:12 and 20:45
        // give ↑ 06:12  ↓ 20:45.
        if (sunriseH > 0 || sunsetH > 0) {
            summaryBuilder.append(String.format(Locale.getDefault(),
                    "\u2191 %02d:%02d  \u2193 %02d:%02d", sunriseH, sunriseM, sunsetH, sunsetM));
        }
        // Rounds to one decimal place, so 2.46 gives 2.5, while a total below 0.05 rounds to 0 and
        // is left out.
        double precipRounded = Math.round(totalPrecip * 10.0) / 10.0;
        if (precipRounded > 0) {
            // The bullet separator is added only when sun times come before it.
            if (summaryBuilder.length() > 0)
                summaryBuilder.append("  \u2022  ");
            summaryBuilder.append(precipRounded).append(" ").append(useMM ? "mm" : "in");
        }
        TextView daySummary = (TextView) findViewById(R.id.headerDaySummary);
        if (summaryBuilder.length() > 0) {
            daySummary.setText(summaryBuilder.toString());
        } else {
            // Hidden rather than left showing empty text when there are neither sun times nor
            // precipitation.
            daySummary.setVisibility(View.GONE);
        }
    }

    /**
     * Expects at least one entry. It keeps the first entry and each following entry that is no
     * more than 4 hours (14,400,000 ms) after the entry before it, and removes everything from the
     * first larger gap on. For example, 10:00, 11:00, 12:00, 18:00 keeps the first three.
     */
    private void removeLongTermForecast(List<WeatherForecastYR> forecastList) {
        WeatherForecastYR wf = forecastList.get(0);
        int index = 1;
        while (index < forecastList.size()) {
            if (((forecastList.get(index).getForecastTime().getTimeInMillis() - wf.getForecastTime().getTimeInMillis())) <= (1000 * 60 * 60 * 4)){
                wf = forecastList.get(index);
                index++;
            } else
                break;
        }
        // Clearing the subList removes the entries from the caller's list in place, which is the
        // same list later given to the adapter.
        forecastList.subList(index, forecastList.size()).clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge layout
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        boolean isDark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Dark status-bar icons are requested only when night mode is off, so they stay readable
        // on the light background.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(!isDark);

        setContentView(R.layout.details_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the toolbar's up arrow through the back dispatcher, so it behaves the same
                // as the system back button.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.toolbar_summary);
        titleTextView.setText(getIntent().getStringExtra("forecastLocation"));

        // This list is changed in place by the trimming below.
        List<WeatherForecastYR> forecastList = (List<WeatherForecastYR>) getIntent().getSerializableExtra("forecast");
        // Number of hours added to each forecast time before hours and days are compared.
        int dstOffsetHours = getIntent().getIntExtra("utcOffset", 0);
        int sunriseH = getIntent().getIntExtra("sunriseHour", 0);
        int sunsetH = getIntent().getIntExtra("sunsetHour", 0);
        int sunriseM = getIntent().getIntExtra("sunriseMinute", 0);
        int sunsetM = getIntent().getIntExtra("sunsetMinute", 0);
        boolean useMetrics = getIntent().getBooleanExtra("useMetrics", false);
        boolean useMM = getIntent().getBooleanExtra("useMM", true);
        int windSpeedUnit = getIntent().getIntExtra("windspeedUnit", 0);
        int pressureUnit = getIntent().getIntExtra("pressureUnit", 0);
        int weatherIconTheme = getIntent().getIntExtra("theme", ConfigWeatherSymbolsActivity.WEATHER_ICON_THEME_DEFAULT);
        boolean use24hTime = getIntent().getBooleanExtra("show24H", true);
        // Without this extra the screen is treated as long-term: the hero header is hidden and
        // only the last entry is dropped.
        boolean isLongTermWidget = getIntent().getBooleanExtra("isLongTermWidget", true);
        boolean showDewPoint = getIntent().getBooleanExtra("showDewPoint", false);

        if (!isLongTermWidget)
            removeLongTermForecast(forecastList);
        else // drop the last entry of the list
            forecastList.remove(forecastList.size() - 1);

        if (!isLongTermWidget)
            populateHeroHeader(forecastList, dstOffsetHours, sunriseH, sunsetH, sunriseM, sunsetM,
                    useMetrics, useMM, weatherIconTheme);
        else {
            // Long-term: collapse the header into the toolbar area
            findViewById(R.id.heroContainer).setVisibility(View.GONE);
            // New plain layout params with scroll flags set to 0 stop the toolbar area from
            // collapsing or scrolling away once the hero is hidden.
            CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
            toolbarLayout.setLayoutParams(new AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams()).setScrollFlags(0);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.forecastRecyclerView);
        // Let rows draw into the padding area
        recyclerView.setClipToPadding(false);

        // Bottom inset: only the last row needs to clear the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, DetailsActivity::applyBottomInsetPadding);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Sunrise and sunset minutes are not passed; the adapter gets only the hours.
        recyclerView.setAdapter(new ForecastAdapter(this, forecastList, dstOffsetHours,
                sunriseH, sunsetH, useMetrics, useMM, windSpeedUnit,
                weatherIconTheme, use24hTime, pressureUnit, showDewPoint));

    }
}
