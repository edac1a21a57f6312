/* Stand-in for the support library's CardView (android.support is not served any more): the androidx CardView under its old name,
 * so layouts can still name android.support.v7.widget.CardView. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CardView extends androidx.cardview.widget.CardView {

	/**
	 * Lacks the library's other constructors.
	 */
	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
