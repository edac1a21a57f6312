/* Stand-in for the support library's ViewPager (android.support is not served any more): the androidx ViewPager under its old name,
 * so layouts can still name android.support.v4.view.ViewPager. OnPageChangeListener and the constants are inherited. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

	/**
	 * Lacks the library's ViewPager(Context).
	 */
	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
