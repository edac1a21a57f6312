/* Stand-in for the support library's LinearLayoutManager (android.support is not served any more): the androidx LinearLayoutManager under its old name. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

	/**
	 * Lacks the library's other constructors.
	 */
	public LinearLayoutManager(Context context) {
		super(context);
	}
}
