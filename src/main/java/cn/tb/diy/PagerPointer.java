/*
 * Shows a centred horizontal row of small dot views, one per page of a ViewPager, with the dot for
 * the current page drawn in the selected style. setViewPager rebuilds the dots, restarts the
 * selection at page 0 and installs a page change listener. On each page change, that listener
 * moves the selected style from the old dot to the new one and records whether the page is the
 * first or the last.
 */
package cn.tb.diy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tb.fuliba.R;

public class PagerPointer extends LinearLayout {

	/**
	 * Shared by every dot: 10 by 10 pixels with 3 pixels on the left and right, so neighbouring
	 * dots sit 6 pixels apart.
	 */
	private LayoutParams layoutParams;

	public PagerPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		layoutParams = new LayoutParams(10, 10);
		layoutParams.setMargins(3, 0, 3, 0);
	}

	private Context context;
	private int selectPoint = 0;// 当前位置
	private int pointCount;

	public void setViewPager(ViewPager viewPager, final int pagerCount, final PageSelectListener pageSelectListener) {
		// Clearing the old dots lets setViewPager be called again with a new count without
		// stacking rows, and selection restarts at 0 to match.
		this.removeAllViews();
		selectPoint = 0;
		pointCount = pagerCount;
		isFirstPager = true;
		// With one page, page 0 is both first and last, so both flags start true; with 3 pages,
		// first is true and last is false.
		if (pointCount == 1) {
			isLastPager = true;
		} else {
			isLastPager = false;
		}
		for (int i = 0; i < pointCount; i++) {

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(layoutParams);
			if (selectPoint == i) {
				imageView.setBackgroundResource(R.drawable.viewpager_selected);
			} else {
				imageView.setBackgroundResource(R.drawable.viewpager_normal);
			}
			this.addView(imageView);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// getChildAt returns null for an index with no dot, so pagerCount must equal the
				// pager's real page count.
				PagerPointer.this.getChildAt(selectPoint).setBackgroundResource(R.drawable.viewpager_normal);
				PagerPointer.this.getChildAt(position).setBackgroundResource(R.drawable.viewpager_selected);
				selectPoint = position;
				// With 4 pages, position 3 gives last true and first false, and position 0 gives
				// the reverse.
				if(position==pointCount -1){
					isLastPager = true;
				}else{
					isLastPager = false;
				}
				if(position==0){
					isFirstPager = true;
				}else{
					isFirstPager = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 是否在最后一页
	 */
	private boolean isLastPager = false;
	private boolean isFirstPager = false;
	private float lastX;
	public interface PageSelectListener{
		void firstAndLeft();
		
		void lastAndRight();
	}
}
