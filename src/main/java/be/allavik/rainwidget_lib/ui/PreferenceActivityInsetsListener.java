package be.allavik.rainwidget_lib.ui;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Hands window insets to AppCompatPreferenceActivity.handleWindowInsets and returns the insets it
 * produces.
 */
public final class PreferenceActivityInsetsListener implements OnApplyWindowInsetsListener {
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return AppCompatPreferenceActivity.handleWindowInsets(view, insets);
    }
}
