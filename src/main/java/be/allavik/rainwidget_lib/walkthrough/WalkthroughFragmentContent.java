/*
 * Renders one walkthrough page. newInstance packs the image, the 1-based step and the step count
 * into the fragment arguments, and onCreateView shows the image. When setMenuVisibility(true)
 * marks this page as current, the page repaints the host activity's step dots so only its own dot
 * is highlighted.
 */
package be.allavik.rainwidget_lib.walkthrough;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import be.allavik.rainwidget_lib.R;

public class WalkthroughFragmentContent extends Fragment {
	private static final String TAG = "WalkthroughFragmentContent";
	
	/**
	 * Keys shared by newInstance and the readers below; a mismatch makes the getInt reads return
	 * 0.
	 */
	private static String FRAGMENT_KEY_IMAGERESOURCE = "imageResourceContent";
	private static String FRAGMENT_KEY_STEP = "walkthroughStep";
	private static String FRAGMENT_KEY_TOTALSTEPS = "walkthroughTotalSteps";
    
	public static WalkthroughFragmentContent newInstance(int imageResource, int step, int totalSteps) {
        final WalkthroughFragmentContent fragmentContent = new WalkthroughFragmentContent();
        final Bundle args = new Bundle();
        args.putInt(FRAGMENT_KEY_IMAGERESOURCE, imageResource);
        args.putInt(FRAGMENT_KEY_STEP, step);
        args.putInt(FRAGMENT_KEY_TOTALSTEPS, totalSteps);
        fragmentContent.setArguments(args);
        return fragmentContent;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        final View rootView = inflater.inflate(
                R.layout.fragment_content_layout, container, false);
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.help_image_res_id);
        
        Bundle args = getArguments();
        // Without arguments the image view keeps whatever the layout defines.
        if(args != null) {
        	int imageResId = args.getInt(FRAGMENT_KEY_IMAGERESOURCE);
        	imageView.setImageResource(imageResId);
        }

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Only the page becoming current repaints; calls with false leave the dots alone.
        if (menuVisible) {
             // Defaults of 1 and 1 highlight just the first dot when no arguments were set.
             int step = 1;
             int totalSteps = 1;
             Bundle args = getArguments();
             if(args != null) {
            	 step = args.getInt(FRAGMENT_KEY_STEP);
            	 totalSteps = args.getInt(FRAGMENT_KEY_TOTALSTEPS);
             }      
             
             // The host must be a WalkthroughActivity, because the cast runs before the null
             // check; a detached fragment skips the repaint.
             Activity activity = (WalkthroughActivity) getActivity();
             if (activity != null) {
            	 LinearLayout m_linearLayout = (LinearLayout) activity.findViewById(R.id.step_indicator);
            	 // step is 1-based and child indices are 0-based, so step 2 highlights child 1.
            	 ImageView iv = (ImageView)m_linearLayout.getChildAt(step-1);
            	 iv.setImageResource(R.drawable.small_circle);
            	 // Example: step 2 of 3 sets child 1 to small_circle, then children 0 and 2 to the
            	 // filled white drawable.
            	 for(int i=1; i<=totalSteps; i++){
            		 if(i!=step){
            			 iv = (ImageView)m_linearLayout.getChildAt(i-1);
                    	 iv.setImageResource(R.drawable.small_circle_fill_white);
            		 }
            	 }
            }
        }
    }
}
