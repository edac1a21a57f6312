/*
 * Binds CommentBo items to cm_item rows with an avatar, name, time and comment text, loading the
 * avatar through the shared ImageLoader. When an item has a toName, the text becomes a reply line
 * whose target name is tinted; otherwise the plain content is shown. Tapping a row reports code 0
 * with its position through StepPraiseInterface.doPost, so a listener must be set first. setList
 * does not notify the RecyclerView, while addList announces the appended range.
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentTextViewHolder> {

	private Context mContext;
	private ImageLoader imageLoader ;
	protected DisplayImageOptions options;
	private List<CommentBo> list;
	private LayoutInflater mLayoutInflater;
	private StepPraiseInterface stepPraiseInterface; 

	public CommentAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
        // The default user image stands in for the avatar while loading, for an empty URI and on
        // failure.
        options= new DisplayImageOptions.Builder()
        
        .showImageOnLoading(R.drawable.default_user_img).showImageForEmptyUri(R.drawable.default_user_img).showImageOnFail(R.drawable.default_user_img)
        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void setStepPraiseInterface(StepPraiseInterface stepPraiseInface) {
		this.stepPraiseInterface = stepPraiseInface;
	}

	/**
	 * Swaps the reference without notifying; the caller refreshes the RecyclerView.
	 */
	public void setList(List<CommentBo> lists) {
		list = lists;
	}

	/**
	 * When no list is set yet, the passed list itself is adopted, so later appends also grow the
	 * caller's list.
	 */
	public void addList(List<CommentBo> lists) {
		if(list != null){
			list.addAll(lists);
		}else{
			list = lists;
		}
		// Computed after addAll, so the new items start at list.size() - lists.size().
		notifyItemRangeInserted(list.size() - lists.size(), lists.size());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public void onBindViewHolder(CommentTextViewHolder holder, final int position) {

		imageLoader.displayImage(list.get(position).icon, holder.img, options);
		holder.nameTv.setText(AppUtils.toDBC(list.get(position).name));
		holder.timeTv.setText(list.get(position).time);
		if (!TextUtils.isEmpty(list.get(position).toName)) {

			// The "回复 " prefix is 3 characters, so the span from 3 to toName.length() + 3 covers
			// exactly the name: for toName "Tom" it tints characters 3 to 6. The range assumes
			// AppUtils.toDBC keeps the string's length.
			SpannableStringBuilder builder = new SpannableStringBuilder(
					AppUtils.toDBC("回复 " + list.get(position).toName + ": "+ list.get(position).content));
			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#678ce1"));
			builder.setSpan(redSpan, 3, list.get(position).toName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentTv.setText(builder);
		} else {
			holder.contentTv.setText(AppUtils.toDBC(list.get(position).content));
		}
		
		// The listener is rebuilt on each bind and captures that bind's position.
		holder.lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stepPraiseInterface.doPost(0, position);
			}
		});

	}

	@Override
	public CommentTextViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return new CommentTextViewHolder(mLayoutInflater.inflate(R.layout.cm_item, arg0, false));
	}


	/**
	 * Looks up the row's views once per inflation, so later binds reuse them without calling
	 * findViewById.
	 */
	public static class CommentTextViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView timeTv;
        TextView contentTv;
        RelativeLayout lay;
        ImageView img;

		public CommentTextViewHolder(View v) {
			super(v);
			lay = (RelativeLayout) v.findViewById(R.id.cm_lay);
			nameTv = (TextView) v.findViewById(R.id.cm_username);
			timeTv = (TextView) v.findViewById(R.id.user_time);
			contentTv = (TextView) v.findViewById(R.id.cm_content);
			img = (ImageView) v.findViewById(R.id.user_img);

		}
	}

}
