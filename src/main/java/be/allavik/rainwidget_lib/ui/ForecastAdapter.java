/*
 * Feeds a RecyclerView with forecast rows. The constructor flattens the forecasts into one list in
 * which a DayHeader precedes each new local day, and the view type at each position decides
 * whether a header or a forecast card is inflated and bound. Binding a card turns one
 * WeatherForecastYR into text and images, shifting times by utcOffset and picking units, formats
 * and day/night styling from settings fixed at construction. Wind-vane bitmaps are drawn once per
 * rounded direction and kept in a cache that lives as long as the adapter.
 */
package be.allavik.rainwidget_lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import be.allavik.rainwidget_lib.R;
import be.allavik.rainwidget_lib.WeatherIconMapper;
import be.allavik.rainwidget_lib.WeatherIconMapperHelper;
import be.allavik.rainwidget_lib.ui.util.TemperatureColorUtils;
import be.allavik.weather.business.WindObservation;
import be.allavik.weather.business.yr.WeatherForecastYR;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Declared with the raw RecyclerView.Adapter type, so onBindViewHolder receives plain ViewHolders
 * and tells headers from cards by instanceof.
 */
public class ForecastAdapter
        extends RecyclerView.Adapter
{
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the header layout for 0
     * and the card layout for any other value.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM   = 1;

    /**
     * Both patterns pad to at least two digits, so 7 becomes "07" and -3 becomes "-03"; they are
     * static and shared by every adapter instance.
     */
    private static final java.text.DecimalFormat decimalHourformat = new java.text.DecimalFormat("00");
    private static final java.text.DecimalFormat fahrenheitformat  = new java.text.DecimalFormat("00");


    private final Context               context;
    /**
     * Abbreviated weekday for each card and full day label for headers, both tied to the default
     * locale as it was when the adapter was created.
     */
    private final SimpleDateFormat      dateFormat       = new SimpleDateFormat("EEE", java.util.Locale.getDefault());
    private final SimpleDateFormat      dayHeaderFormat  = new SimpleDateFormat("EEEE d MMMM", java.util.Locale.getDefault());
    /**
     * Flattened rows of DayHeader and WeatherForecastYR objects in display order. The list is
     * built once in the constructor and never changed, so adapter positions index this list and
     * not the forecasts list.
     */
    private final List<Object>          items;
    private final WeatherIconMapper     weatherIconMapper;
    /**
     * Tinted, rotated wind-vane bitmaps keyed by direction rounded to whole degrees, filled lazily
     * by buildWindvane.
     */
    private final SparseArray<Bitmap>   windvaneCache    = new SparseArray<>();
    private final int                   windvaneTintColor;

    /**
     * Hours added to each forecast time to get local time; the same offset also drives the
     * grouping by day.
     */
    private final int     utcOffset;
    /**
     * Local hours that bound daytime: an hour h counts as day when sunriseHour <= h < sunsetHour.
     */
    private final int     sunriseHour;
    private final int     sunsetHour;
    private final boolean useMetrics;
    private final boolean useMM;
    /**
     * Compared with the WindObservation unit constants; an unrecognised value is labelled m/s.
     */
    private final int     windspeedUnit;
    private final boolean show24HFormat;
    /**
     * Only PRESSURE_UNIT_HPA selects hPa; any other value is shown with an inHg label.
     */
    private final int     pressureUnit;
    private final boolean showDewPoint;


    /** Wraps a day name string to distinguish it from a {@link WeatherForecastYR} in the list. */
    private static class DayHeader
    {
        final String label;

        DayHeader(String label)
        {
            this.label = label;
        }
    }


    /**
     * Every display setting is copied into a final field, so changing units or formats requires a
     * new adapter. The item list and the tint color are computed once here.
     */
    public ForecastAdapter(Context context,
                           List<WeatherForecastYR> forecasts,
                           int utcOffset,
                           int sunriseHour,
                           int sunsetHour,
                           boolean useMetrics,
                           boolean useMM,
                           int windspeedUnit,
                           int iconsResId,
                           boolean show24HFormat,
                           int pressureUnit,
                           boolean showDewPoint)
    {
        super();
        this.context       = context;
        this.utcOffset     = utcOffset;
        this.sunriseHour   = sunriseHour;
        this.sunsetHour    = sunsetHour;
        this.useMetrics    = useMetrics;
        this.useMM         = useMM;
        this.windspeedUnit = windspeedUnit;
        this.show24HFormat = show24HFormat;
        this.pressureUnit  = pressureUnit;
        this.showDewPoint  = showDewPoint;
        this.weatherIconMapper  = WeatherIconMapperHelper.getWeatherIconMapper(iconsResId, true);
        // Resolved from the context's theme, falling back to black when colorOnSurface is not
        // defined.
        this.windvaneTintColor  = MaterialColors.getColor(context, R.attr.colorOnSurface, Color.BLACK);
        this.items = buildItemList(forecasts, utcOffset);
    }


    /** Inserts a {@link DayHeader} before the first forecast entry of each calendar day. */
    private List<Object> buildItemList(List<WeatherForecastYR> forecasts, int utcOffset)
    {
        List<Object> list = new ArrayList<>();
        // -1 matches no DAY_OF_YEAR (whose range is 1 to 366), so the first forecast always gets a
        // header; an empty forecasts list yields an empty item list.
        int lastDayOfYear = -1;

        for (WeatherForecastYR forecast : forecasts)
        {
            // Cloning leaves the forecast's own Calendar unshifted, since add() mutates the
            // instance it is called on.
            Calendar localTime = (Calendar) forecast.getForecastTime().clone();
            localTime.add(Calendar.HOUR_OF_DAY, utcOffset);
            int dayOfYear = localTime.get(Calendar.DAY_OF_YEAR);
            // A header is added only when the local day differs from the previous entry's, so the
            // input must be in time order. For example, with offset +2, entries at 21:00 and 22:00
            // UTC fall on local 23:00 and 00:00, and a header for the new day goes between them.
            if (dayOfYear != lastDayOfYear)
            {
                list.add(new DayHeader(dayHeaderFormat.format(localTime.getTime())));
                lastDayOfYear = dayOfYear;
            }
            list.add(forecast);
        }
        return list;
    }


    @Override
    public int getItemViewType(int position)
    {
        // The layout is chosen from the class of the object at each position, so headers and cards
        // may be mixed in any order.
        return (items.get(position) instanceof DayHeader) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.details_activity_day_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.details_activity_item, parent, false);
            return new ItemViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
    {
        // Header rows only set their label; everything after this point assumes the row holds a
        // WeatherForecastYR.
        if (viewholder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewholder).dayLabel.setText(((DayHeader) items.get(position)).label);
            return;
        }

        ItemViewHolder holder = (ItemViewHolder) viewholder;
        WeatherForecastYR forecast = (WeatherForecastYR) items.get(position);

        //------------------------------------------------------------------------------------------
        // Temperature: metric or imperial
        //------------------------------------------------------------------------------------------

        String temperature = "";
        if (useMetrics)
        {
            // Metric prints the value as Java converts it to text, without rounding or padding.
            temperature = "" + forecast.getTemperature();
        } else {
            // Imperial rounds to the nearest whole number and pads to two digits, so 5.4 becomes
            // "05".
            temperature = fahrenheitformat.format(Math.round(forecast.getTemperature()));
        }
        holder.mTextViewForecastTemperature.setText(temperature);
        holder.mTextViewForecastTemperatureUnit.setText(useMetrics ? "°C" : "°F");

        //------------------------------------------------------------------------------------------
        // Temperature color strip
        //------------------------------------------------------------------------------------------
        double normalizedTemp = TemperatureColorUtils.getNormalizedValueForTemperature(
                forecast.getTemperature(), useMetrics);
        int tempColor = TemperatureColorUtils.getHeatmapColor(normalizedTemp, 0xFF);
        holder.mTemperatureColorStrip.setBackgroundColor(tempColor);

        // Keep the temperature pill transparent – no filled background
        holder.mTemperaturePill.setBackground(null);

        //------------------------------------------------------------------------------------------
        // Time / hour
        int hours_YR = forecast.getForecastTime().get(Calendar.HOUR_OF_DAY);
        // Wraps by at most one day: 22 + 3 = 25 becomes 1, and 1 - 3 = -2 becomes 22.
        int hours = (hours_YR + utcOffset);
        if (hours < 0) {
            hours += 24;
        } else if (hours >= 24) {
            hours -= 24;
        }

        holder.mTextViewForecastHour.setText(getForecastHourString(hours));
        // The weekday is shifted by utcOffset like the hour and the day headers.
        Calendar localTime = (Calendar) forecast.getForecastTime().clone();
        localTime.add(Calendar.HOUR_OF_DAY, utcOffset);
        holder.mTextViewForecastDate.setText(dateFormat.format(localTime.getTime()));

        //------------------------------------------------------------------------------------------
        // Pressure
        String pressure = "";
        if (pressureUnit == ConfigPreferencesUnitsFragment.PRESSURE_UNIT_HPA) {
            // Rounded to a whole number, so 1013.4 gives "1013 hPa".
            pressure = Math.round(forecast.getPressure()) + " hPa";
        } else {
            Double pressureInHg = forecast.getPressure();
            // Kept to two decimals, so 29.9213 becomes 29.92.
            pressureInHg = Math.round(pressureInHg * 100) / 100d;
            pressure = pressureInHg + " inHg";
        }
        holder.mTextViewForecastPressure.setText(pressure);

        //------------------------------------------------------------------------------------------
        // Dew point
        if (showDewPoint && holder.mTextViewDewpoint != null)
        {
            holder.mTextViewDewpoint.setVisibility(View.VISIBLE);
            double dp = forecast.getDewpoint();
            // Metric keeps one decimal (8.46 gives "8.5°C"), while imperial rounds to a whole
            // degree.
            String dpString = useMetrics
                    ? Math.round(dp * 10) / 10d + "°C"
                    : Math.round(dp) + "°F";
            holder.mTextViewDewpoint.setText("DP: " + dpString);
            holder.mTextViewDewpoint.setTextColor(
                    MaterialColors.getColor(context, R.attr.colorTertiary, Color.BLUE));
        }
        else if (holder.mTextViewDewpoint != null)
        {
            holder.mTextViewDewpoint.setVisibility(View.GONE);
        }


        //------------------------------------------------------------------------------------------
        // Wind
        holder.mTextViewForecastWind.setText(buildWindString(forecast.getWindSpeed(), forecast.getWindDirection()));
        // Bitmaps come from the shared cache, so several cards may show the same Bitmap instance.
        holder.mImageViewForecastWindvane.setImageBitmap(buildWindvane(forecast.getWindDirection()));

        //------------------------------------------------------------------------------------------
        // Precipitation
        if (forecast.getPrecip() > 0.0)
        {
            holder.mLinearLayoutForecastPrecip.setVisibility(View.VISIBLE);
            String weatherSymbol = forecast.getWeatherSymbolVar();
            // Only the listed symbol codes select the snow icon; any other code with precipitation
            // shows the rain icon.
            boolean isSnow = weatherSymbol.compareTo("08d") == 0 || weatherSymbol.compareTo("08n") == 0 || weatherSymbol.compareTo("13") == 0
                    || weatherSymbol.compareTo("49") == 0 || weatherSymbol.compareTo("50") == 0 || weatherSymbol.compareTo("14") == 0
                    || weatherSymbol.compareTo("28") == 0 || weatherSymbol.compareTo("29") == 0 || weatherSymbol.compareTo("21d") == 0
                    || weatherSymbol.compareTo("21n") == 0;
            holder.mImageViewForecastRainIcon.setImageResource(isSnow ? R.drawable.snow_1 : R.drawable.rain_blue_4);

            double precip = forecast.getPrecip();
            precip = Math.round(10 * precip) / 10d; //Just one number after the decimal
            // The unit label follows useMM alone, independently of useMetrics.
            holder.mTextViewForecastRain.setText(precip + " " + (useMM ? "mm" : "in"));
        } else {
            holder.mLinearLayoutForecastPrecip.setVisibility(View.GONE);
        }

        //------------------------------------------------------------------------------------------
        // Symbol en current hour
        int localHour = ((forecast.getForecastTime().get(Calendar.HOUR_OF_DAY) + utcOffset) % 24 + 24) % 24;
        boolean isAfterSunrise = (localHour >= sunriseHour);
        boolean isBeforeSunset = (localHour < sunsetHour);
        // With sunrise 6 and sunset 21, hour 6 counts as day and hour 21 as night.
        boolean isDay = isAfterSunrise && isBeforeSunset;

        //background
        if (isDay) {
            holder.mCardView.setCardBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurface, Color.WHITE));
        } else {
            holder.mCardView.setCardBackgroundColor(MaterialColors.getColor(context, R.attr.colorSurfaceVariant, Color.LTGRAY));
        }

        String weatherSymbolVar = forecast.getWeatherSymbolVar();
        // These three codes are replaced outright by 05d or 05n before the day/night swap below.
        if (weatherSymbolVar.compareTo("40") == 0 || weatherSymbolVar.compareTo("42") == 0 || weatherSymbolVar.compareTo("43") == 0) {
            weatherSymbolVar = isDay ? "05d" : "05n";
        }
        // Every 'n' or 'd' in the code is swapped to match isDay, so a night code that falls in a
        // day hour is shown with its day variant.
        if (isDay) {
            weatherSymbolVar = weatherSymbolVar.replace("n", "d");
        } else {
            weatherSymbolVar = weatherSymbolVar.replace("d", "n");
        }
        holder.mImageViewForecastSymbol.setImageResource(weatherIconMapper.getWeatherIcon(weatherSymbolVar, true, !isDay));
    }


    /**
     * Returns fixed literal abbreviations rather than string resources.
     */
    private String windSpeedUnitToI18N(int windSpeedUnit)
    {
        if (windSpeedUnit == WindObservation.METER_PER_SECOND)
        {
            return "m/s";
        } else if (windSpeedUnit == WindObservation.MILE_PER_HOUR) {
            return "mi/h";
        } else if (windSpeedUnit == WindObservation.KNOTS) {
            return "knots";
        } else if (windSpeedUnit == WindObservation.KM_PER_HOUR) {
            return "km/h";
        } else if (windSpeedUnit == WindObservation.BEAUFORT) {
            return "Bft";
        } else {
            return "m/s";
        }
    }


    /**
     * Replaces the letters N, W, Z and O with the north, west, south and east resource strings, in
     * that order. Each check looks at the original string, while the replacement works on the
     * growing result.
     */
    private String windToI18N(String strWind)
    {
        String translated = strWind;
        if (strWind.contains("N")) {
            translated = translated.replace("N", context.getString(R.string.windDirectionNorth));
        }
        if (strWind.contains("W")) {
            translated = translated.replace("W", context.getString(R.string.windDirectionWest));
        }
        if (strWind.contains("Z")) {
            translated = translated.replace("Z", context.getString(R.string.windDirectionSouth));
        }
        if (strWind.contains("O")) {
            translated = translated.replace("O", context.getString(R.string.windDirectionEast));
        }
        return translated;
    }


    private String buildWindString(double windspeed, double windDirection)
    {
        String windString = "";
        // The direction is rounded to whole degrees before it is turned into a compass string and
        // translated, and a space separates it from the speed.
        windString += windToI18N(WindObservation.getWindDirectionString((int) Math.round(windDirection))) + " ";

        //Integer values when use Bft
        if (windspeedUnit == WindObservation.BEAUFORT) {
            // Beaufort truncates instead of rounding, so 4.7 shows as "4 Bft". Other units keep
            // one decimal, so 3.46 gives "3.5 m/s".
            int windspeedBft = (int) windspeed;
            windString += windspeedBft + " " + windSpeedUnitToI18N(windspeedUnit);
        } else {
            windString += Math.round(windspeed * 10) / 10d + " " + windSpeedUnitToI18N(windspeedUnit);
        }

        return windString;
    }


    /** Returns a cached, tinted wind-vane bitmap for the given direction (degrees). */
    private Bitmap buildWindvane(double windDirection)
    {
        // Directions within half a degree share a key, and 360 maps to 0, so the first bitmap
        // built for a key is reused for its neighbours.
        int key = (int) Math.round(windDirection) % 360;
        Bitmap cached = windvaneCache.get(key);
        if (cached != null) return cached;

        Bitmap src     = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_3_2);
        // Bitmaps decoded from resources may be immutable, so the tint is drawn on a mutable
        // ARGB_8888 copy.
        Bitmap mutable = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas  = new Canvas(mutable);

        Paint paint = new Paint();
        paint.setColor(windvaneTintColor);
        // SRC_ATOP paints the tint only where the arrow already has pixels, which keeps its
        // transparent background.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawRect(0, 0, mutable.getWidth(), mutable.getHeight(), paint);

        Matrix matrix = new Matrix();
        // Rotates by the unrounded direction minus 180°, so 180 leaves the drawable as it is and 0
        // turns it upside down.
        matrix.postRotate((float)windDirection - 180f);
        // When a rotation matrix is given, createBitmap returns a new bitmap sized to the rotated
        // bounds.
        Bitmap rotated = Bitmap.createBitmap(mutable, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        windvaneCache.put(key, rotated);
        return rotated;
    }


    /**
     * In 12-hour mode, 0 becomes "12 am", 12 stays "12 pm" and 13 becomes "01 pm". In 24-hour
     * mode, 7 becomes "07:00".
     */
    private String getForecastHourString(int hours)
    {
        String state = "";
        if (show24HFormat)
        {
            state = decimalHourformat.format(hours) + ":00";
        }
        else
        {
            if (hours >= 12)
            {
                state = " pm";
            }
            else
            {
                state = " am";
            }
            if (hours > 12)
            {
                hours = hours - 12;
            }
            else if (hours == 0)
            {
                hours = 12;
            }
            state = decimalHourformat.format(hours) + state;
        }
        return state;
    }


    @Override
    public int getItemCount()
    {
        // Counts header rows as well as forecasts.
        return items.size();
    }


    public static class HeaderViewHolder
        extends RecyclerView.ViewHolder
    {
        final TextView dayLabel;

        HeaderViewHolder(View view)
        {
            super(view);
            // Looked up once per inflated header view.
            dayLabel = view.findViewById(R.id.dayHeaderLabel);
        }
    }


    /**
     * Caches each child view of a card so that binding does not search the view tree every time.
     * Views missing from the layout stay null, and only the dew point binding checks for that.
     */
    public static class ItemViewHolder
        extends RecyclerView.ViewHolder
    {

        public TextView     mTextViewForecastTemperature;
        public TextView     mTextViewForecastTemperatureUnit;
        public TextView     mTextViewForecastHour;
        public TextView     mTextViewForecastDate;
        public TextView     mTextViewForecastWind;
        public TextView     mTextViewForecastPressure;
        public View         mTemperatureColorStrip;
        public LinearLayout mLinearLayoutForecast;
        public LinearLayout mLinearLayoutForecastPrecip;
        public LinearLayout mTemperaturePill;
        public ImageView    mImageViewForecastSymbol;
        public MaterialCardView mCardView;
        public ImageView mImageViewForecastRainIcon;
        public TextView mTextViewForecastRain;
        public ImageView mImageViewForecastWindvane;
        public TextView  mTextViewDewpoint;


        public ItemViewHolder(View v)
        {
            super(v);
            mTextViewForecastTemperature     = (TextView)     v.findViewById(R.id.forecastTemperature);
            mTextViewForecastTemperatureUnit = (TextView)     v.findViewById(R.id.forecastTemperatureUnit);
            mTextViewForecastHour            = (TextView)     v.findViewById(R.id.forecastHour);
            mTextViewForecastDate            = (TextView)     v.findViewById(R.id.forecastDate);
            mImageViewForecastSymbol         = (ImageView)    v.findViewById(R.id.forecastSymbol);
            mTextViewForecastWind            = (TextView)     v.findViewById(R.id.forecastWind);
            mTextViewForecastPressure        = (TextView)     v.findViewById(R.id.forecastPressure);
            mImageViewForecastWindvane       = (ImageView)    v.findViewById(R.id.forecastWindvane);
            mLinearLayoutForecast            = (LinearLayout) v.findViewById(R.id.forecastLayout);
            mCardView                        = (MaterialCardView) v.findViewById(R.id.card_view);
            mImageViewForecastRainIcon       = (ImageView)    v.findViewById(R.id.forecastRainIcon);
            mTextViewForecastRain            = (TextView)     v.findViewById(R.id.forecastRain);
            mLinearLayoutForecastPrecip      = (LinearLayout) v.findViewById(R.id.forecastPrecip);
            mTextViewDewpoint              = (TextView)     v.findViewById(R.id.forecastDewpoint);
            mTemperaturePill                 = (LinearLayout) v.findViewById(R.id.forecastTemperaturePill);
            mTemperatureColorStrip           = v.findViewById(R.id.temperatureColorStrip);
        }
    }
}
