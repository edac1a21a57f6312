/* Stand-in for the support library's SwipeRefreshLayout (android.support is not served any more): the androidx SwipeRefreshLayout under its old name,
 * so layouts can still name android.support.v4.widget.SwipeRefreshLayout. OnRefreshListener is inherited. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

	/**
	 * Lacks the library's SwipeRefreshLayout(Context).
	 */
	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
