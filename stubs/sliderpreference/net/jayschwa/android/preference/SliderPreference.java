/*
 * Stand-in for net.jayschwa.android.preference.SliderPreference, which no registry serves: only the
 * members this app calls. The value is a float from 0 to 1, persisted under the preference's key and
 * set by the user with a seek bar in the preference's dialog.
 */
package net.jayschwa.android.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

public class SliderPreference extends DialogPreference {
    private static final int SEEKBAR_RESOLUTION = 1000;

    private float value;
    private SeekBar seekBar;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(value, 1));
        persistFloat(this.value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getFloat(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        setValue(restoreValue ? getPersistedFloat(value) : (Float) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(SEEKBAR_RESOLUTION);
        seekBar.setProgress((int) (value * SEEKBAR_RESOLUTION));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        float newValue = seekBar.getProgress() / (float) SEEKBAR_RESOLUTION;
        if (positiveResult && callChangeListener(newValue)) {
            setValue(newValue);
        }
    }
}
