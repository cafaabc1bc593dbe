/*
 * Shows a fullscreen, untitled pager of help pages above a row of step dots. onCreate builds one
 * dot per step into step_indicator before attaching the pager adapter. Each page fragment later
 * finds those dots by position when it becomes current, so the dots must exist first and their
 * count must match the page count.
 */
package be.allavik.rainwidget_lib.walkthrough;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import be.allavik.rainwidget_lib.R;

public class WalkthroughActivity extends FragmentActivity {
	
	/**
	 * Sets the number of dots, the adapter's page count and the totalSteps given to every page;
	 * adding a page also needs a matching case in getItem.
	 */
	private static final int TOTAL_HELP_STEPS = 3;

	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        Window w = this.getWindow(); 
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                   WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_walkthrough);
        
        LinearLayout m_linearLayout = (LinearLayout) findViewById(R.id.step_indicator);
        for(int i=0; i<TOTAL_HELP_STEPS; i++){
			final ImageView iv = new ImageView(this);
			// The first dot starts as small_circle to mark page one as current; the rest use the
			// filled white drawable.
			iv.setImageResource((i==0)?R.drawable.small_circle:R.drawable.small_circle_fill_white);
			// 4 dp margins and 10 dp dots are converted to pixels for the screen density, e.g. 10
			// dp becomes 20 px at density 2.0.
			final int smallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(smallMargin, 0, smallMargin, 0);
			iv.setLayoutParams(params);
			m_linearLayout.addView(iv);
		}
        
        // Instantiate a ViewPager and a PagerAdapter.
        mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
        mPagerAdapter = new WalkthroughPagerAdapter(
                getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

	}
	
	/**
	 * FragmentStatePagerAdapter can destroy off-screen pages and rebuild them through getItem, so
	 * getItem must return a fresh, fully argued fragment every time.
	 */
	private class WalkthroughPagerAdapter extends FragmentStatePagerAdapter {
		
		public WalkthroughPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public int getCount() {
	        return TOTAL_HELP_STEPS;
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	switch(position){
	    	case 0: return WalkthroughFragmentContent.newInstance(R.drawable.help_2, 1, TOTAL_HELP_STEPS);
	    	case 1: return WalkthroughFragmentContent.newInstance(R.drawable.help_2_2, 2, TOTAL_HELP_STEPS);
	    	case 2: return WalkthroughFragmentContent.newInstance(R.drawable.help_2_3, 3, TOTAL_HELP_STEPS);
	    	// Out-of-range positions fall back to the first page's content.
	    	default: return WalkthroughFragmentContent.newInstance(R.drawable.help_2, 1, TOTAL_HELP_STEPS);
	    	}
	    }
	}

}
