/*
 * A FrameLayout base that fills its parent and inflates emoji_diy_gridview into itself when
 * constructed. It also prepares a context, an inflater, an ImageLoader and display options for
 * subclasses to use when showing images.
 */
package cn.tb.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.R;

public class BaseView extends FrameLayout {
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	protected LayoutInflater mLayoutInflater;
	protected Context mContext;
	protected View view;
	
	public BaseView(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both dimensions are MATCH_PARENT, so the view takes all of its parent's space.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure all show load_listicon, and images are cached in memory
		// and on disk. RGB_565 stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses,
		// which halves bitmap memory but drops alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.load_listicon) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.load_listicon)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.load_listicon) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build(); // 构建完成
		// With attachToRoot true, the layout's children are added to this BaseView, and inflate
		// returns this BaseView as the root rather than the layout's own top view.
		view = mLayoutInflater.inflate(R.layout.emoji_diy_gridview, BaseView.this, true);
	}
}
