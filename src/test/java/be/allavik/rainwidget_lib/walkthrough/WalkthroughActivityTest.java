/*
 * Robolectric test of the three-page walkthrough: the pager's page count, the row of three step
 * dots, and how the dots change as the current page moves. The current step's dot uses
 * small_circle and every other dot small_circle_fill_white, with dot 0 current at start.
 */
package be.allavik.rainwidget_lib.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager.widget.ViewPager;
import be.allavik.rainwidget_lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    /**
     * Gives the drawable resource that the dot's image was created from, through the Robolectric
     * shadow; the child at the index must be an ImageView.
     */
    private static int dotResource(LinearLayout dots, int index) {
        Drawable drawable = ((ImageView) dots.getChildAt(index)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsThreePagesAndMovesTheStepDot() {
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.content_viewpager);
        LinearLayout dots = activity.findViewById(R.id.step_indicator);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.small_circle, dotResource(dots, 0));
        assertEquals(R.drawable.small_circle_fill_white, dotResource(dots, 1));

        // page by page, as a swipe goes: the next page is already attached when it becomes current
        pager.setCurrentItem(1, false);
        // Page-change work posted to the main looper only runs once the looper is idled, so the
        // dots are read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.small_circle, dotResource(dots, 1));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.small_circle_fill_white, dotResource(dots, 0));
        assertEquals(R.drawable.small_circle_fill_white, dotResource(dots, 1));
        assertEquals(R.drawable.small_circle, dotResource(dots, 2));
        // Checks that the page's help image has a loaded drawable with a real width.
        ImageView page = pager.getChildAt(0).findViewById(R.id.help_image_res_id);
        assertNotEquals(0, page.getDrawable().getIntrinsicWidth());
    }
}
