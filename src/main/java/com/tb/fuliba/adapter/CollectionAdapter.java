/*
 * Binds a list of ContentBo items to collection_list_item rows that show a title, intro, counts
 * and an image loaded through the shared ImageLoader. The adapter has two modes, kept in type. In
 * normal mode the four buttons report codes 1 to 4 and tapping the row opens DetailActivity with
 * the item. In batch-delete mode every tap reports code 6, and a checkbox shows whether the item's
 * id is in deleteList. Taps go out through StepPraiseInterface.doPost with the bound position, so
 * setStepPraiseInterface must be called before any row is tapped.
 */
package com.tb.fuliba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.DetailActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.inf.StepPraiseInterface;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionTextViewHolder> {

	private Context mContext;
	private ImageLoader imageLoader ;
	protected DisplayImageOptions options;
	private List<ContentBo> list;
	private LayoutInflater mLayoutInflater;
	private int type = 1;//1是正常显示   2是批量删除
	/**
	 * Ids of the items picked for batch delete; addDeleteList keeps it free of duplicates, and
	 * onBindViewHolder reads it to set each checkbox.
	 */
	private List<String> deleteList = new ArrayList<>();
	private StepPraiseInterface stepPraiseInterface;

	public CollectionAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
        // The test drawable is shown while loading, for an empty URI and on failure; RGB_565 uses
        // 2 bytes per pixel instead of 4 and has no alpha.
        options= new DisplayImageOptions.Builder()
        
        .showImageOnLoading(R.drawable.test).showImageForEmptyUri(R.drawable.test).showImageOnFail(R.drawable.test)
        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public void setStepPraiseInterface(StepPraiseInterface stepPraiseInface) {
		this.stepPraiseInterface = stepPraiseInface;
	}

	/**
	 * Replaces the reference without notifying, so the caller must refresh the RecyclerView
	 * itself.
	 */
	public void setList(List<ContentBo> lists) {
		list = lists;
	}

	/**
	 * When no list is set yet, the passed list itself becomes the backing list, so later appends
	 * also change the caller's list.
	 */
	public void addList(List<ContentBo> lists) {
		if(list != null){
			list.addAll(lists);
		}else{
			list = lists;
		}
		// Runs after the merge, so the new items start at list.size() - lists.size().
		notifyItemRangeInserted(list.size() - lists.size(), lists.size());
	}
	
	public void clearDeleteList() {
		deleteList.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes show up on the next bind.
	 */
	public List<String> getDeleteList() {
		return deleteList;
	}
	
	public void addDeleteList(String id) {
		if (!deleteList.contains(id)) {
			deleteList.add(id);
		}
	}
	
	public void removeDeleteList(String id) {
		if (deleteList.contains(id)) {
			deleteList.remove(id);
		}
	}

	/**
	 * Toggles one id: starting from ["a"], updateDeleteList("a") leaves [] and a following
	 * updateDeleteList("b") leaves ["b"].
	 */
	public void updateDeleteList(String id) {
		if (deleteList.contains(id)) {
			deleteList.remove(id);
		} else {
			deleteList.add(id);
		}
	}
	public void updateList() {
		
	}

	/**
	 * Flips between 1 and 2 without notifying, so rows show or hide their checkbox only once they
	 * are rebound.
	 */
	public void updateType() {
		if (type == 1)
			type = 2;
		else
			type = 1;
	}

	public int getType() {
		return type;
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public void onBindViewHolder(CollectionTextViewHolder holder, final int position) {

		holder.titleTv.setText(list.get(position).title);
		holder.desTv.setText(list.get(position).intro);

		holder.btn1.setText(list.get(position).praiseCount);
		holder.btn2.setText(list.get(position).stepCount);
		holder.btn4.setText(list.get(position).commentCount);

		imageLoader.displayImage(list.get(position).img, holder.img, options);
		
		// The checked state is set on every bind in delete mode because holders are recycled and
		// would otherwise keep a previous item's check.
		if (type == 2) {
			holder.checkBox.setVisibility(View.VISIBLE);

			if (deleteList.size() > 0) {
				if (deleteList.contains(list.get(position).id)) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// The checkbox does not touch deleteList itself; it only reports code 6 with the position,
		// and deleteList changes only through the add, remove and update methods.
		holder.checkBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stepPraiseInterface.doPost(6, position);
			}
		});
		
		// Listeners are rebuilt on each bind and capture that bind's position; in delete mode each
		// button reports 6 instead of its own code.
		holder.btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					stepPraiseInterface.doPost(1, position);
				}else {
					stepPraiseInterface.doPost(6, position);
				}
			}
		});
		
		holder.btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					stepPraiseInterface.doPost(2, position);
				}else {
					stepPraiseInterface.doPost(6, position);
				}
			}
		});
		
		holder.btn3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					stepPraiseInterface.doPost(3, position);
				}else {
					stepPraiseInterface.doPost(6, position);
				}
			}
		});
		
		holder.btn4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					stepPraiseInterface.doPost(4, position);
				}else {
					stepPraiseInterface.doPost(6, position);
				}
			}
		});
		
		holder.lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type == 1) {
					// Passes the whole item as the "bo" extra; FLAG_ACTIVITY_NEW_TASK lets
					// startActivity run when mContext is not an Activity.
					Intent intent = new Intent(mContext,DetailActivity.class);
					intent.putExtra("bo", list.get(position));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}else {
					stepPraiseInterface.doPost(6, position);
				}
			}
		});

	}

	@Override
	public CollectionTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CollectionTextViewHolder(mLayoutInflater.inflate(R.layout.collection_list_item, parent, false));
	}


	/**
	 * Looks up the row's views once per inflation, so later binds reuse them without calling
	 * findViewById.
	 */
	public static class CollectionTextViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        ImageView img;
		TextView desTv;
		Button btn1;
		Button btn2;
		Button btn3;
		Button btn4;
		LinearLayout lay;
		CheckBox checkBox;

		public CollectionTextViewHolder(View v) {
			super(v);
			lay = (LinearLayout) v.findViewById(R.id.item_lay);
			titleTv = (TextView) v.findViewById(R.id.title_name);
			img = (ImageView) v.findViewById(R.id.img_content);
			desTv = (TextView) v.findViewById(R.id.des_tv);
			btn1 = (Button) v.findViewById(R.id.btn_good);
			btn2 = (Button) v.findViewById(R.id.btn_bad);
			btn3 = (Button) v.findViewById(R.id.btn_share);
			btn4 = (Button) v.findViewById(R.id.btn_cm);
			checkBox = (CheckBox) v.findViewById(R.id.choose_checkBox);

		}
	}

}
