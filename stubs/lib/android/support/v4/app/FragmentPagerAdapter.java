/* Stand-in for the support library's FragmentPagerAdapter (android.support is not served any more): the androidx FragmentPagerAdapter under its old name.
 * Subclasses may declare getItem as returning android.support.v4.app.Fragment, a subtype of androidx's. */
package android.support.v4.app;

import androidx.fragment.app.FragmentManager;

public abstract class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	@SuppressWarnings("deprecation")
	public FragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
}
