/*
 * Stand-in for net.margaritov.preference.colorpicker.ColorPickerPreference (the android.preference
 * one), which no registry serves: only the members this app calls. A click opens a dialog in which
 * the user types the colour as #RRGGBB or #AARRGGBB; the colour is persisted under the preference's
 * key and shown as its summary.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.EditText;

public class ColorPickerPreference extends Preference {
    private int value = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Offers a new colour to the change listener; an accepted one is kept, persisted and shown.
     */
    public void onColorChanged(int color) {
        if (!callChangeListener(color)) {
            return;
        }
        value = color;
        persistInt(color);
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
        setSummary(String.format("#%08X", value));
    }

    @Override
    protected void onClick() {
        final EditText input = new EditText(getContext());
        input.setText(String.format("#%08X", value));
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            onColorChanged(Color.parseColor(input.getText().toString().trim()));
                        } catch (IllegalArgumentException e) {
                            // not a colour: the old one stays
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
