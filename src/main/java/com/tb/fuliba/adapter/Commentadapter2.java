/*
 * Shows a comment list followed by a footer row that reads either a load-more prompt with a
 * loading gif or a finished message. Each comment gets one of three row layouts, chosen by whether
 * it has an image and whether it replies to someone. onCreateViewHolder maps those view types to
 * matching holders, and onBindViewHolder fills them by checking the holder's class. The footer
 * sits at index list.size(), which is why getItemCount adds one and why setNoMore and visableFoot
 * refresh that index. Row taps report code 0 with the position through StepPraiseInterface.doPost.
 */
package com.tb.fuliba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.CommentBo;
import com.tb.fuliba.inf.StepPraiseInterface;
import com.tb.fuliba.utils.AppUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class Commentadapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final Context mContext;
	private ImageLoader imageLoader ;
	/**
	 * options frames the comment's attached image and options2 the avatar, each with its own
	 * placeholder for loading, an empty URI and failure.
	 */
	protected DisplayImageOptions options;
	protected DisplayImageOptions options2;
	private List<CommentBo> list;
	private final LayoutInflater mLayoutInflater;
	private StepPraiseInterface stepPraiseInterface;

	/**
	 * View-type codes returned by getItemViewType; FOOT_TYPE marks the last position.
	 */
	private final int NORMAL_TYPE_ONE = 1;
	private final int NORMAL_TYPE_TWO = 2;
	private final int NORMAL_TYPE_THREE = 3;
	private final int FOOT_TYPE = 4;

	/**
	 * haveMore picks the footer's text and gif visibility; it starts true, so the footer first
	 * offers to load more.
	 */
	private boolean haveMore = true;
	private boolean visableFoot = false;
	
	
	public Commentadapter2(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
        options= new DisplayImageOptions.Builder()
        
        .showImageOnLoading(R.drawable.test).showImageForEmptyUri(R.drawable.test).showImageOnFail(R.drawable.test)
        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        
        options2 = new DisplayImageOptions.Builder()
		
		.showImageOnLoading(R.drawable.default_user_img).showImageForEmptyUri(R.drawable.default_user_img).showImageOnFail(R.drawable.default_user_img)
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        
	}
	
	public void setStepPraiseInterface(StepPraiseInterface stepPraiseInface) {
		this.stepPraiseInterface = stepPraiseInface;
	}

	/**
	 * The refreshed range includes the footer, hence size()+1; lists must not be null because its
	 * size is read.
	 */
	public void setList(List<CommentBo> lists) {
		if(list!=null){
			list.clear();
		}
		list = lists;
		notifyItemRangeChanged(0,list.size()+1);

	}

	/**
	 * The range starts at the old size, which was the footer's index: with 10 comments and 5
	 * added, rows 10 to 14 are inserted and the footer moves to 15.
	 */
	public void addList(List<CommentBo> lists) {
		if(list != null){
			list.addAll(lists);
		}else{
			list = lists;
		}
		// Computed after addAll; the new rows go before the footer.
		notifyItemRangeInserted(list.size() - lists.size(), lists.size());
	}
	
	/**
	 * Prepends ahead of the existing items, so the inserted range always starts at 0; with no list
	 * yet, the given list is adopted.
	 */
	public void addHeadList(List<CommentBo> lists) {
		if(list != null){
			list.addAll(0,lists);
		}else{
			list = lists;
		}
		notifyItemRangeInserted(0, lists.size());
	}
	
	/**
	 * Rebinds only the footer at index list.size(), so a list must be set first.
	 */
	public void visableFoot(boolean visable) {
		this.visableFoot = visable;
		notifyItemChanged(list.size());
	}

	/**
	 * True means more items remain; false shows the finished text and hides the loading gif.
	 */
	public void setNoMore(boolean haveMore) {
		// Only the footer row at list.size() is rebound, so a list must already be set.
		this.haveMore = haveMore;
		notifyItemChanged(list.size());
	}

	@Override
	public int getItemCount() {
		// Adds one for the footer; with no list there are no rows at all, not even a footer.
		return list == null ? 0 : list.size()+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The last position is the footer. Otherwise an item with an image is type 3 if it also
		// has a toName and type 1 if not, and an item without an image is type 2 whatever its
		// toName. For example, image set with an empty toName gives 1, and an empty image gives 2.
		if (position + 1  == getItemCount()) {
			return FOOT_TYPE;

		}else if (!TextUtils.isEmpty(list.get(position).image)) {
			if (!TextUtils.isEmpty(list.get(position).toName)) {
				return NORMAL_TYPE_THREE;
			}else {
				return NORMAL_TYPE_ONE;
			}
		}else {
			return NORMAL_TYPE_TWO;
		}
		
		
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Branches on the holder's class rather than the view type; ItemViewHolder has no text
		// view, so type-1 rows show only the avatar, name, time and attached image.
		if (holder instanceof ItemViewHolder) {
			imageLoader.displayImage(list.get(position).icon, ((ItemViewHolder)holder).img, options2);
			imageLoader.displayImage(list.get(position).image, ((ItemViewHolder)holder).img2, options);
			((ItemViewHolder)holder).nameTv.setText(AppUtils.toDBC(list.get(position).name));
			((ItemViewHolder)holder).timeTv.setText(list.get(position).time);
			
			((ItemViewHolder)holder).lay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stepPraiseInterface.doPost(0, position);
				}
			});
			
		} else if (holder instanceof ItemViewHolder2) {
		
			imageLoader.displayImage(list.get(position).icon, ((ItemViewHolder2)holder).img, options2);
			((ItemViewHolder2)holder).nameTv.setText(AppUtils.toDBC(list.get(position).name));
			((ItemViewHolder2)holder).timeTv.setText(list.get(position).time);
			
			if (!TextUtils.isEmpty(list.get(position).toName)) {
				// A null content is written back into the CommentBo as "" so the reply line does
				// not read "null"; this changes the item itself.
				if (list.get(position).content == null) {
					list.get(position).content = "";
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(
						AppUtils.toDBC("回复 " + list.get(position).toName + ": "+ list.get(position).content));
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#678ce1"));
				// The prefix "回复 " is 3 characters, so for toName "Tom" the span tints characters
				// 3 to 6, assuming AppUtils.toDBC keeps the length.
				builder.setSpan(redSpan, 3, list.get(position).toName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((ItemViewHolder2)holder).contentTv.setText(builder);
			} else {
				// A null content clears the recycled TextView.
				if (list.get(position).content != null) {
					((ItemViewHolder2)holder).contentTv.setText(AppUtils.toDBC(list.get(position).content));
				} else {
					((ItemViewHolder2)holder).contentTv.setText("");
				}
			}
			
			((ItemViewHolder2)holder).lay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stepPraiseInterface.doPost(0, position);
				}
			});
			
		} else if (holder instanceof ItemViewHolder3) {
			imageLoader.displayImage(list.get(position).icon, ((ItemViewHolder3)holder).img, options2);
			imageLoader.displayImage(list.get(position).image, ((ItemViewHolder3)holder).img2, options);
			((ItemViewHolder3)holder).nameTv.setText(AppUtils.toDBC(list.get(position).name));
			((ItemViewHolder3)holder).timeTv.setText(list.get(position).time);
			
			if (!TextUtils.isEmpty(list.get(position).toName)) {
				if (list.get(position).content == null) {
					list.get(position).content = "";
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(
						AppUtils.toDBC("回复 " + list.get(position).toName + ": "+ list.get(position).content));
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#678ce1"));
				// Same 3-character offset as the type-2 branch; the tint covers only the reply
				// target's name.
				builder.setSpan(redSpan, 3, list.get(position).toName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((ItemViewHolder3)holder).contentTv.setText(builder);
			} else {
				// A null content here also leaves the recycled TextView empty rather than showing
				// another item's text.
				if (list.get(position).content != null) {
					((ItemViewHolder3)holder).contentTv.setText(AppUtils.toDBC(list.get(position).content));
				} else {
					((ItemViewHolder3)holder).contentTv.setText("");
				}
			}
			
			((ItemViewHolder3)holder).lay.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stepPraiseInterface.doPost(0, position);
				}
			});
			
		}else if (holder instanceof FootViewHolder) {

			// The footer reads haveMore on each bind: once nothing is left, it shows the finished
			// text and hides the loading gif.
			if (!haveMore) {
				((FootViewHolder)holder).loadingView.setText("加载完了~");
				((FootViewHolder)holder).img.setVisibility(View.GONE);
			} else {
				((FootViewHolder)holder).loadingView.setText("加载更多");
				((FootViewHolder)holder).img.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Any code other than 1, 2 or 4 falls through to cm_item with ItemViewHolder3, which is
		// how type 3 gets its row.
		if (viewType == NORMAL_TYPE_ONE) {
			return new ItemViewHolder(mLayoutInflater.inflate(R.layout.cm_item1, parent, false));
		} else if (viewType == NORMAL_TYPE_TWO){
			return new ItemViewHolder2(mLayoutInflater.inflate(R.layout.cm_item2, parent, false));
		}  else if (viewType == FOOT_TYPE) {
			return new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));
		}else {
			return new ItemViewHolder3(mLayoutInflater.inflate(R.layout.cm_item, parent, false));
		}
	}


	/**
	 * Holder for type 1: avatar, attached image, name and time, with no text view.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {
        
        TextView nameTv;
        TextView timeTv;
        RelativeLayout lay;
        ImageView img;
        ImageView img2;

		public ItemViewHolder(View v) {
			super(v);
			lay = (RelativeLayout) v.findViewById(R.id.cm_lay);
			nameTv = (TextView) v.findViewById(R.id.cm_username);
			timeTv = (TextView) v.findViewById(R.id.user_time);
			img = (ImageView) v.findViewById(R.id.user_img);
			img2 = (ImageView) v.findViewById(R.id.img);

		}
	}
	
	/**
	 * Holder for type 2: text-only comments without an attached image.
	 */
	public static class ItemViewHolder2 extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        RelativeLayout lay;
        ImageView img;

		public ItemViewHolder2(View v) {
			super(v);
			lay = (RelativeLayout) v.findViewById(R.id.cm_lay);
			nameTv = (TextView) v.findViewById(R.id.cm_username);
			timeTv = (TextView) v.findViewById(R.id.user_time);
			contentTv = (TextView) v.findViewById(R.id.cm_content);
			img = (ImageView) v.findViewById(R.id.user_img);

		}
	}
	
	/**
	 * Holder for type 3: a reply that carries both tinted text and an attached image.
	 */
	public static class ItemViewHolder3 extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        RelativeLayout lay;
        ImageView img;
        ImageView img2;

		public ItemViewHolder3(View v) {
			super(v);
			lay = (RelativeLayout) v.findViewById(R.id.cm_lay);
			nameTv = (TextView) v.findViewById(R.id.cm_username);
			timeTv = (TextView) v.findViewById(R.id.user_time);
			contentTv = (TextView) v.findViewById(R.id.cm_content);
			img = (ImageView) v.findViewById(R.id.user_img);
			img2 = (ImageView) v.findViewById(R.id.img);

		}
	}
	
	/**
	 * Footer holder; loadingView shows the status text and img the loading gif that
	 * setNoMore(false) hides.
	 */
	public static class FootViewHolder extends RecyclerView.ViewHolder {
		TextView tv;
		GifImageView img;
		RelativeLayout lay;
		TextView loadingView;

		public FootViewHolder(View v) {
			super(v);
			lay = (RelativeLayout) v.findViewById(R.id.lay);
			loadingView = (TextView) v.findViewById(R.id.tv);
			img = (GifImageView) v.findViewById(R.id.loading_img);
		}
	}

}
