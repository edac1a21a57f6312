/*
 * Feeds a RecyclerView with one single-image row per JxBo followed by a load-more footer row.
 * There is no banner, so adapter positions equal list indices and the footer sits at list.size().
 * The view type depends only on position: the last row is the footer and every other row uses the
 * item layout. Images come from each entry's picUrl through the shared Universal Image Loader,
 * taps go to the JxInterface given to setMyInterface, and the footer text follows the flag set by
 * setNoMore.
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
import com.tb.fuliba.bo.JxBo;
import com.tb.fuliba.inf.JxInterface;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class JxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<JxBo> list;
    private ImageLoader imageLoader;
    //显示图片的配置
    protected DisplayImageOptions options;
    /**
     * Footer type 2 and item type 1 are assigned by position alone, never from JxBo data.
     */
    private final int FOOT_TYPE = 2;
    private final int NORMAL_TYPE = 1;
    private boolean haveMore = true;
    private String headType = "1";

    public void setType(String type) {
        this.headType = type;

    }

    /**
     * 构造方法传入Context
     */
    public JxAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test)
                .showImageForEmptyUri(R.drawable.test)
                .showImageOnFail(R.drawable.test)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setList(List<JxBo> list) {
        this.list = list;
    }

    /**
     * Marks the first entry whose title equals the argument and redraws it at the same index,
     * since no banner shifts positions; its title then turns cr_888888. When several entries share
     * a title, only the first is marked. The list must be non-null.
     */
    public void changeStatue(String title) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).title.equals(title)) {
                list.get(i).statue = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setMyInterface(JxInterface myInterface) {
        this.myInterface = myInterface;
    }

    private JxInterface myInterface;

    public void addList(List<JxBo> list) {
        if (this.list != null) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
        // The inserted range starts at the old size. Example: 10 entries plus 5 new give size 15,
        // so the range starts at 15 - 5 = 10 and spans 5 rows, pushing the footer to position 15.
        this.notifyItemRangeInserted(this.list.size() - list.size(), list.size());
    }

    /**
     * Empties the previous list object, adopts the new one and redraws every row.
     */
    public void addHeadList(List<JxBo> list) {
        if (this.list != null) {
            this.list.clear();
        }
        this.list = list;
        this.notifyDataSetChanged();
    }

    public void setNoMore(boolean haveMore) {
        this.haveMore = haveMore;
        // Only the footer row, at index list.size(), is redrawn. The list must be non-null.
        this.notifyItemChanged(this.list.size());
    }

    @Override
    public int getItemCount() {
        // Counts entries plus the footer, and a null list gives 0. Example: 4 entries give 5 rows,
        // with the footer at position 4.
        return list == null ? 0 : this.list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        return position + 1 == getItemCount() ? FOOT_TYPE : NORMAL_TYPE;
    }

    /**
     * 执行时机1。根据ViewHolder
     * 不停的绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The title colour is set in both cases because a recycled holder keeps the previous row's
        // colour.
        if (holder instanceof ItemViewHolderOne) {
            ((ItemViewHolderOne) holder).title.setText(list.get(position).title);
            if (list.get(position).statue) {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderOne) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, and myInterface must be set before
                    // a tap.
                    myInterface.doPost(list.get(position));
                }
            });
            imageLoader.displayImage(list.get(position).picUrl, ((ItemViewHolderOne) holder).img1, options);
        } else if (holder instanceof FootViewHolder) {
            // Shows 加载更多 with the GIF while more pages may come, and 加载完了~ without it after
            // setNoMore(false).
            if (!haveMore) {
                ((FootViewHolder) holder).loadingView.setText("加载完了~");
                ((FootViewHolder) holder).img.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).loadingView.setText("加载更多");
                ((FootViewHolder) holder).img.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 执行时机2。根据ViewType来创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == FOOT_TYPE) {
            vh = new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));
        } else {
            vh = new ItemViewHolderOne(mLayoutInflater.inflate(R.layout.main_list_item_one2, parent, false));
        }
        return vh;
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
     * Of its views, the bind step fills only title, img1 and the click target lay.
     */
    public static class ItemViewHolderOne extends RecyclerView.ViewHolder {
        TextView title, tip, des;
        ImageView img1;
        LinearLayout lay;

        public ItemViewHolderOne(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            des = (TextView) v.findViewById(R.id.des);
            img1 = (ImageView) v.findViewById(R.id.img);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }

    }

}
