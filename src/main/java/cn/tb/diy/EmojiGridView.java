/*
 * Shows emoji images as swipeable pages of fixed grids. init or refreshData splits the DiyToolBO
 * list into pages of rowNum × columnNum cells, builds one GridView per page, and hands them to the
 * ViewPager; the PagerPointer follows the pages. Each cell finds its item from its page's tag and
 * its position. Tapping an emoji-type cell loads its asset bitmap and passes it to the
 * EmojiSelectListener. findView runs in the constructor and must run before initViewPager, which
 * uses the pager and pointer it finds.
 */
package cn.tb.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tb.fuliba.R;
import com.tb.fuliba.utils.AppMobelInfo;

import java.util.ArrayList;
import java.util.List;

public class EmojiGridView extends BaseView {

	public interface EmojiSelectListener {
		
		void showMore(boolean up);
		
		/**
		 * Receives the bitmap loaded from assets when an emoji-type cell is tapped; it is not
		 * called if loading fails.
		 */
		void emojiChoosed(Bitmap bitmap);
	}

	// Records the raw Y of the first move event over a grid page
	View.OnTouchListener l = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Only the first move is recorded: once lastY is 1 or more, later moves no longer
				// overwrite it.
				if (lastY < 1) {
					lastY = event.getRawY();
				}
				break;

			default:
				break;
			}
			// Returning false leaves the event with the GridView, so its scrolling and cell clicks
			// still work.
			return false;
		}
	};

	private final static int MAX_ROWNUM = 2;
	private final static int MIN_ROWNUM = 2;
	private final int columnNum = 4;
	private ViewPager emoji_viewPager;
	private PagerPointer pagerPointer;
	private int rowNum = 2;
	private int currentPosition;

	private EmojiSelectListener emojiSelectListener;

	private List<DiyToolBO> resourceEntities;
	private ArrayList<View> views;

	/**
	 * Pager height is rowNum quarters of the screen width; with a width of 1080 and rowNum 2 this
	 * is 540 px.
	 */
	private int pagerHeight = AppMobelInfo.WIDTH_PIXELS * rowNum / 4;
	private ViewGroup.LayoutParams pagerParams;

	/**
	 * Cells are about a quarter of the screen width; with a width of 1080 this is 234 px square.
	 */
	private final int emojiHeight = (int) (AppMobelInfo.WIDTH_PIXELS / 4.6); // emoji尺寸
	private final int emojiWidth = (int) (AppMobelInfo.WIDTH_PIXELS / 4.6);

	private final int gridVerSpacing = AppMobelInfo.WIDTH_PIXELS / 34; // 格子垂直间距
	private final int gridHorSpacing = AppMobelInfo.WIDTH_PIXELS / 30; // 水平间距

	private AbsListView.LayoutParams gridParams;
	private float lastY;

	public EmojiGridView(Context context) {
		super(context);
		findView();
	}

	public void findView() {
		emoji_viewPager = (ViewPager) findViewById(R.id.emoji_viewPager);
		pagerPointer = (PagerPointer) findViewById(R.id.pagerPointer);

		pagerHeight = AppMobelInfo.WIDTH_PIXELS * rowNum / 4;
		pagerParams = emoji_viewPager.getLayoutParams();
		pagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		pagerParams.height = pagerHeight;
		emoji_viewPager.setLayoutParams(pagerParams);
	}

	private boolean hasInited;

	public void init(List<DiyToolBO> resourceEntities) {
		// Later calls are ignored, so changed data must go through refreshData.
		if (hasInited) {
			return;
		}
		this.resourceEntities = resourceEntities;
		initViewPager(this.resourceEntities, rowNum, columnNum);
		hasInited = true;
	}

	public void refreshData(List<DiyToolBO> resourceEntities) {
		this.resourceEntities = resourceEntities;
		// Each call builds every page and a new pager adapter.
		initViewPager(this.resourceEntities, rowNum, columnNum);
	}

	public void setEmojiSelectListener(EmojiSelectListener emojiSelectListener) {
		this.emojiSelectListener = emojiSelectListener;
	}

	public void toggle() {
		if (getVisibility() == View.VISIBLE) {
			dismiss();
		} else {
			show();
		}
	}

	private void show() {
		setVisibility(View.VISIBLE);
	}

	private void dismiss() {
		setVisibility(View.GONE);
	}

	private  int pagerSize;

	private void initViewPager(List<DiyToolBO> resourceEntities, int rowNum, int columnNum) {
		if (resourceEntities == null) {
			return;
		}

		// With 8 cells per page, 19 items leave 3 over, which gives 3 pages. 16 items give 2
		// pages. An empty list gives 0 pages.
		int spcialNum = resourceEntities.size() % (rowNum * columnNum);
		if (spcialNum != 0) {
			pagerSize = resourceEntities.size() / (rowNum * columnNum) + 1;
		} else {
			pagerSize = resourceEntities.size() / (rowNum * columnNum);
		}
		views = new ArrayList<View>();
		gridParams = new AbsListView.LayoutParams(emojiWidth, emojiHeight);
		for (int i = 0; i < pagerSize; i++) {
			GridView gridView = new GridView(mContext);

			// The page index stored in the tag is read back by getCount and getView to find this
			// page's slice of the list.
			gridView.setTag(i);
			gridView.setNumColumns(columnNum);
			gridView.setVerticalSpacing(gridVerSpacing);
			gridView.setHorizontalSpacing(gridHorSpacing);

			gridView.setTag(i);

			BaseAdapter commonAdapter = new BaseAdapter() {

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					int currentPager = (Integer) gridView.getTag();
					// Every page but the last is full; the last page holds only the leftover
					// items, or a full page if none are left over.
					if (currentPager != pagerSize - 1) {
						return rowNum * columnNum;
					} else {
						if (spcialNum == 0) {
							return rowNum * columnNum;
						} else {
							return spcialNum;
						}
					}
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Converts a cell to a list index. For example, page 2, position 1 gives 2 × 8
					// + 1 = 17.
					int index = (Integer) gridView.getTag() * rowNum * columnNum + position;
					final DiyToolBO resourceEntity = resourceEntities.get(index);
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(gridParams);
					imageView.setTag(resourceEntity.image);
					try {
						// Only items of type "-1" get an image and a click handler. Other types
						// get an empty ImageView.
						if (resourceEntity.type.equals("-1")) {// Emoji
							imageLoader.displayImage("assets://" + resourceEntity.image, imageView, options);

							imageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Bitmap bitmap = null;
									try {
										// Loads the bitmap synchronously at tap time. If loading
										// fails, the exception is swallowed and bitmap stays null.
										bitmap = imageLoader.loadImageSync("assets://" + resourceEntity.image);
									} catch (Exception e) {
									}
									if (bitmap != null) {
										emojiSelectListener.emojiChoosed(bitmap);
									}

								}
							});
						} else if (resourceEntity.type.equals("2")) {

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return imageView;
				}

			};
			gridView.setAdapter(commonAdapter);
			gridView.setOnTouchListener(l);

			views.add(gridView);
		}

		BaseViewPagerAdapter viewPageAdapter = new BaseViewPagerAdapter(views);
		emoji_viewPager.setAdapter(viewPageAdapter);

		// Same height as in findView, because columnNum is 4.
		pagerHeight = AppMobelInfo.WIDTH_PIXELS * rowNum / columnNum;
		pagerParams = emoji_viewPager.getLayoutParams();
		pagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		pagerParams.height = pagerHeight;
		emoji_viewPager.setLayoutParams(pagerParams);

		// The pointer gets the page count. Its edge callbacks take no action here.
		pagerPointer.setViewPager(emoji_viewPager, views.size(), new PagerPointer.PageSelectListener() {

			@Override
			public void lastAndRight() {
			}

			@Override
			public void firstAndLeft() {
			}
		});

	}
}
