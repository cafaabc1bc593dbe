/*
 * Binds each GeonamesLocation in the backing list to a two-line row, with the toponym and country
 * name on top and the raw coordinates below. Rows are inflated from the stored context's inflater
 * only when no recycled view is offered, then refilled on every call.
 */
package be.allavik.rainwidget_lib.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import be.allavik.rainwidget_lib.R;
import be.allavik.weather.business.geonames.GeonamesLocation;

import java.util.List;

/**
* Handles the adapter in a ListView for displaying a List of GeonamesLocation's.
* 
 */
public class LocationListAdapter extends ArrayAdapter<GeonamesLocation> {

    /**
     * Kept only to look up the layout inflater service in getView.
     */
    private Context context;

    public LocationListAdapter(Context context, int resourceId,
            List<GeonamesLocation> objects) {
        super(context, resourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused; both text fields are overwritten below, so no text from its
        // previous item remains.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row layout's root layout_ attributes are not
            // applied.
            row = inflater.inflate(R.layout.location_list_adapter_row, null);
        }

        GeonamesLocation l = getItem(position);
        TextView locationDescr = (TextView) row
                .findViewById(R.id.locationDescription);
        TextView locationAdditionalDescr = (TextView) row
                .findViewById(R.id.additionalLocationDescription);
        // Example: toponym Gent in country Belgium shows as "Gent,Belgium", with no space after
        // the comma.
        locationDescr.setText(l.getToponymName() + ","
                + l.getCountryName());
        locationAdditionalDescr.setText("lat=" + l.getLatitude() + ", lon="
                + l.getLongitude());

        return row;
    }

}
