/* Stand-in for the support library's RecyclerView (android.support is not served any more): the androidx RecyclerView under its old name,
 * so layouts can still name android.support.v7.widget.RecyclerView. Adapter, ViewHolder, State and the constants are inherited.
 * OnScrollListener and ItemDecoration are redeclared because the code overrides their methods with this RecyclerView as the
 * parameter type: each androidx method hands on to the method of that name taking this RecyclerView. */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

	/**
	 * Lacks the library's one- and three-argument constructors.
	 */
	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract static class OnScrollListener extends androidx.recyclerview.widget.RecyclerView.OnScrollListener {

		/**
		 * Final here, unlike the library; subclasses override only the old-typed methods.
		 */
		@Override
		public final void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
			onScrollStateChanged((RecyclerView) recyclerView, newState);
		}

		@Override
		public final void onScrolled(androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
			onScrolled((RecyclerView) recyclerView, dx, dy);
		}

		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		}

		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		}
	}

	public abstract static class ItemDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {

		@Override
		public final void getItemOffsets(Rect outRect, View view, androidx.recyclerview.widget.RecyclerView parent, State state) {
			getItemOffsets(outRect, view, (RecyclerView) parent, state);
		}

		/** By default no offsets, as in androidx. */
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}
	}
}
