/*
 * Stand-in for the androidx colour picker preference (not served by Maven Central): a preference
 * that shows its colour as #AARRGGBB and, on a click, asks for a new one in a dialog; an entry
 * Color.parseColor accepts is reported as an Integer through the change listener.
 */
package net.margaritov.preference.colorpicker.androidx.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

public class ColorPickerPreference extends Preference {

    private int color = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        setSummary(String.format("#%08X", color));
    }

    @Override
    protected void onClick() {
        final EditText text = new EditText(getContext());
        text.setId(android.R.id.edit);
        text.setText(String.format("#%08X", color));
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int picked;
                    try {
                        picked = Color.parseColor(text.getText().toString().trim());
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    if (callChangeListener(picked)) {
                        setColor(picked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
