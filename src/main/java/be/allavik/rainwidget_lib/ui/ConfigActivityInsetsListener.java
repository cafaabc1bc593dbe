/*
 * Window-insets listener that hands each insets dispatch for a view to
 * ConfigPreferencesActivity.applyWindowInsetsPadding and returns the insets that method gives
 * back.
 */
package be.allavik.rainwidget_lib.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ConfigActivityInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return ConfigPreferencesActivity.applyWindowInsetsPadding(view, insets);
    }
}
