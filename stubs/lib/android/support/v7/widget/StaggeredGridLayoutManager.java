/* Stand-in for the support library's StaggeredGridLayoutManager (android.support is not served any more): the androidx StaggeredGridLayoutManager under its old name. */
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends androidx.recyclerview.widget.StaggeredGridLayoutManager {

	/**
	 * Lacks the library's XML constructor.
	 */
	public StaggeredGridLayoutManager(int spanCount, int orientation) {
		super(spanCount, orientation);
	}
}
