/* Stand-in for the support library's PagerAdapter (android.support is not served any more): the androidx PagerAdapter under its old name. */
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
