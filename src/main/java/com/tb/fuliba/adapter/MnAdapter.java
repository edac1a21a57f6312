/*
 * Feeds a RecyclerView a list of MnBo items followed by one footer row, so adapter position and
 * list index match and the footer sits at list.size(). getItemViewType marks the last row as the
 * footer, onCreateViewHolder inflates a card or footer layout, and onBindViewHolder binds the
 * title and image and a tap that forwards the item to MnInterface. addList appends with a ranged
 * insert, addHeadList swaps in a new list with a full refresh, and setNoMore redraws just the
 * footer.
 */
package com.tb.fuliba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.MnBo;
import com.tb.fuliba.inf.MnInterface;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 瀑布流的列表
 */
public class MnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int FOOT_TYPE = 2;
    private final int NORMAL_TYPE = 1;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Null means zero rows, footer included. After setList or a first addList, the adapter holds
     * the caller's list object.
     */
    private List<MnBo> list;
    private MnInterface myInterface;
    private boolean haveMore = true;
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MnAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable serves for loading, an empty URI and failure. Images are cached
        // in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test) // resource or drawable
                .showImageForEmptyUri(R.drawable.test) // resource or drawable
                .showImageOnFail(R.drawable.test) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setList(List<MnBo> list) {
        this.list = list;
    }

    public void setMyInterface(MnInterface myInterface) {
        this.myInterface = myInterface;
    }

    public void addList(List<MnBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // There is no header row, so the range starts at the old size: 5 items plus 3 new gives
        // rows 5 to 7, and the footer moves to 8. With a null list, newlist becomes the list and
        // insertion starts at 0.
        notifyItemRangeInserted(list.size() - newlist.size(), newlist.size());
    }

    /**
     * Replaces the contents rather than prepending. The old list is cleared first, so other
     * holders of that old list also see it emptied.
     */
    public void addHeadList(List<MnBo> newlist) {
        if (list != null) {
            list.clear();
        }
        list = newlist;
        // Any row may now differ, so the whole list is redrawn instead of a range.
        notifyDataSetChanged();
    }

    public void setNoMore(boolean b) {
        haveMore = b;
        // b becomes haveMore as is, so false switches the footer to its finished text. list must
        // be non-null here.
        notifyItemChanged(list.size());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer, so an empty but non-null list gives a single footer row
        // at position 0.
        return position + 1 == getItemCount() ? FOOT_TYPE : NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolderFall) {
            ((ItemViewHolderFall) holder).title.setText(list.get(position).title);
            ((ItemViewHolderFall) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding replaces the listener, so a recycled card reports its current
                    // item. myInterface must be set before a tap.
                    myInterface.doPost(list.get(position));
                }
            });
            String uri = list.get(position).img;
            imageLoader.displayImage(uri, ((ItemViewHolderFall) holder).img, options);
        } else if (holder instanceof FootViewHolder) {
            // Both branches set the text and the image visibility, because a reused footer may
            // hold the other state.
            if (!haveMore) {
                ((FootViewHolder) holder).loadingView.setText("加载完了~");
                ((FootViewHolder) holder).img.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).loadingView.setText("加载更多");
                ((FootViewHolder) holder).img.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than NORMAL_TYPE gets the footer layout.
        return viewType == NORMAL_TYPE ?
                new ItemViewHolderFall(mLayoutInflater.inflate(R.layout.waterfall_item, parent, false)) :
                new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));
    }

    public static class ItemViewHolderFall extends RecyclerView.ViewHolder {
        TextView title;
        ImageView img;
        CardView lay;

        public ItemViewHolderFall(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.masonry_item_title);
            img = (ImageView) v.findViewById(R.id.masonry_item_img);
            lay = (CardView) v.findViewById(R.id.root_lay);
        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay;
        GifImageView img;
        TextView loadingView;

        public FootViewHolder(View v) {
            super(v);
            lay = (RelativeLayout) v.findViewById(R.id.lay);
            loadingView = (TextView) v.findViewById(R.id.tv);
            img = (GifImageView) v.findViewById(R.id.loading_img);
        }
    }
}
