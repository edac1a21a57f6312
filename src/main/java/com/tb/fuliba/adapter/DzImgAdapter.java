/*
 * Shows a list of image rows in a RecyclerView, followed by one footer row that reports whether
 * more pages can load. Callers fill the list with setList, addList or addHeadList, and they switch
 * the footer with setNoMore. Every position but the last binds a title and an image loaded from
 * the row's img field. Tapping a row hands it to the DzInterface callback.
 */
package com.tb.fuliba.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.DzImgBo;
import com.tb.fuliba.inf.DzInterface;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DzImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DzImgBo> list;
    /**
     * R.drawable.test stands in while loading, for an empty URI and on failure; images are cached
     * in memory and on disk and decoded as RGB_565, two bytes per pixel instead of four for
     * ARGB_8888.
     */
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private DzInterface myInterface;


    /**
     * Only the last position gets FOOT_TYPE; onCreateViewHolder tests for NORMAL_TYPE, so the two
     * values just need to differ.
     */
    private final int FOOT_TYPE = 2;
    private final int NORMAL_TYPE = 1;
    private boolean haveMore = true;

    public DzImgAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test)
                .showImageForEmptyUri(R.drawable.test)
                .showImageOnFail(R.drawable.test).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setList(List<DzImgBo> list) {
        this.list = list;
    }

    public void setMyInterface(DzInterface myInterface) {
        this.myInterface = myInterface;
    }

    /**
     * A null list is replaced by newlist itself, not a copy, so the caller's list receives later
     * appends.
     */
    public void addList(List<DzImgBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // The new rows are inserted after the old ones; 10 old plus 5 new inserts 5 from 10.
        notifyItemRangeInserted(list.size() - newlist.size(), newlist.size());
    }

    /**
     * Clears the previous list in place, then adopts newlist and redraws every row, footer
     * included.
     */
    public void addHeadList(List<DzImgBo> newlist) {
        if (list != null) {
            list.clear();
        }
        list = newlist;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the footer, which sits at index list.size(); with 20 rows that is position 20.
     */
    public void setNoMore(boolean b) {
        haveMore = b;
        notifyItemChanged(list.size());
    }


    @Override
    public int getItemCount() {
        // Rows plus the footer; with no list set there are no rows and no footer.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 rows the count is 6, so position 5 is FOOT_TYPE and positions 0 to 4 are
        // NORMAL_TYPE.
        return position + 1 == getItemCount() ? FOOT_TYPE : NORMAL_TYPE;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolderThree) {
            ((ItemViewHolderThree) holder).title.setText(list.get(position).title);
            ((ItemViewHolderThree) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one captured at bind time; appending keeps earlier
                    // positions mapped to the same rows.
                    myInterface.doPost(list.get(position));
                }
            });
            // Starts an asynchronous load of the row's img URI into this row's view, with the
            // placeholder showing meanwhile.
            imageLoader.displayImage(list.get(position).img, ((ItemViewHolderThree) holder).img, options);
        } else if (holder instanceof FootViewHolder) {
            // Both branches set the label and the loading image's visibility, so a recycled footer
            // is fully reset.
            if (!haveMore) {
                ((FootViewHolder) holder).loadingView.setText("加载完了~");
                ((FootViewHolder) holder).img.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).loadingView.setText("加载更多");
                ((FootViewHolder) holder).img.setVisibility(View.VISIBLE);
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than NORMAL_TYPE gets the footer layout.
        return viewType == NORMAL_TYPE ? new ItemViewHolderThree(mLayoutInflater.inflate(R.layout.dz_img, parent, false)) : new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));

    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay;
        TextView loadingView;
        GifImageView img;

        public FootViewHolder(View v) {
            super(v);
            lay = (RelativeLayout) v.findViewById(R.id.lay);
            loadingView = (TextView) v.findViewById(R.id.tv);
            img = (GifImageView) v.findViewById(R.id.loading_img);
        }
    }

    /**
     * Holds the image row's title, image and root layout; the root layout carries the click
     * listener.
     */
    public static class ItemViewHolderThree extends RecyclerView.ViewHolder {
        TextView title;
        TextView tip;
        ImageView img;
        LinearLayout lay;

        public ItemViewHolderThree(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            img = (ImageView) v.findViewById(R.id.item_image_0);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }
    }

}
