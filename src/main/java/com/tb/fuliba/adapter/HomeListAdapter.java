/*
 * Feeds a RecyclerView with a banner row, one row per ContentBo and a load-more footer row.
 * Adapter positions are shifted by one. Position 0 is the banner, positions 1 to list.size() map
 * to list entries at position - 1, and the last position is the footer, so every method that
 * indexes or notifies adds or subtracts that offset. Each entry's own type field picks the row
 * layout, and images are fetched through the shared Universal Image Loader instance. Row taps go
 * to the MyInterface given to setMyInterface, and the list reference handed in is stored as is and
 * changed in place by addList and changeStatue.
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
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.inf.MyInterface;
import com.tb.fuliba.view.SlideShowView;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<ContentBo> list;
    private ImageLoader imageLoader;
    //显示图片的配置
    protected DisplayImageOptions options;
    /**
     * Negative view types for the banner (-5) and the footer (-4, derived as -5 + 1). They differ
     * from the item types 2 and 3 that onCreateViewHolder tests; any other item type falls back to
     * the single-image layout.
     */
    private final int BANNER_TYPE = -5;
    private final int FOOT_TYPE = BANNER_TYPE + 1;
    private final int NORMAL_TYPE = 1;
    /**
     * Drives the footer text; setNoMore writes it and each footer bind reads it.
     */
    private boolean haveMore = true;
    /**
     * Handed to SlideShowView only when a banner holder is created, so setType affects only banner
     * holders made after the call.
     */
    private String headType = "1";

    public void setType(String type) {
        this.headType = type;

    }

    /**
     * 构造方法传入Context
     */
    public HomeListAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Every image shows R.drawable.test while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
        // with no alpha, half of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test)
                .showImageForEmptyUri(R.drawable.test)
                .showImageOnFail(R.drawable.test)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Stores the reference without notifying the view, so the caller must trigger a redraw itself.
     */
    public void setList(List<ContentBo> list) {
        this.list = list;
    }

    /**
     * Marks the first entry whose id equals oid and redraws only that row at i + 1, which skips
     * the banner. Example: a match at list index 2 refreshes adapter position 3, whose title is
     * then drawn in cr_888888. With no match nothing changes. The list must be non-null.
     */
    public void changeStatue(String oid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id.equals(oid)) {
                list.get(i).statue = true;
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void setMyInterface(MyInterface myInterface) {
        this.myInterface = myInterface;
    }

    private MyInterface myInterface;

    /**
     * Appends a page and notifies the inserted range in adapter positions. Example: 10 existing
     * entries plus 5 new give size 15, so the range starts at 15 - 5 + 1 = 11 (list index 10
     * shifted past the banner) and spans 5 rows, with the footer after them. When no list existed
     * yet, the passed list itself becomes the adapter's list and the range starts at 1.
     */
    public void addList(List<ContentBo> list) {
        if (this.list != null) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
        this.notifyItemRangeInserted(this.list.size() - list.size() + 1, list.size());
    }

    /**
     * Replaces all content. The previous list object is emptied before the new one takes its
     * place, then every row is redrawn.
     */
    public void addHeadList(List<ContentBo> list) {
        if (this.list != null) {
            this.list.clear();
        }
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Updates the footer flag and redraws only the footer, which sits at list.size() + 1. Passing
     * false switches it to the finished text and hides the loading GIF. The list must be non-null.
     */
    public void setNoMore(boolean haveMore) {
        this.haveMore = haveMore;
        this.notifyItemChanged(this.list.size() + 1);
    }

    @Override
    public int getItemCount() {
        // Counts banner, entries and footer. Example: 3 entries give 5 rows. A null list gives 0
        // rows, so neither banner nor footer is shown.
        return list == null ? 0 : this.list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test runs first, then the banner test, then the entry's own type at position
        // - 1. Example: an empty list gives a count of 2, so position 1 is the footer and position
        // 0 the banner.
        return position + 1 == getItemCount() ? FOOT_TYPE : position == 0 ? BANNER_TYPE : this.list.get(position - 1).type;
    }

    /**
     * 执行时机1。根据ViewHolder
     * 不停的绑定数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each item branch reads list.get(position - 1) to skip the banner. The title colour is
        // set in both cases, cr_888888 when statue is true and cr_444444 otherwise, because a
        // recycled holder keeps the colour of the row it showed before.
        if (holder instanceof ItemViewHolderOne) {
            ((ItemViewHolderOne) holder).title.setText(list.get(position - 1).title);
            if (list.get(position - 1).statue) {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderOne) holder).tip.setText(list.get(position - 1).label);
            ((ItemViewHolderOne) holder).des.setText(list.get(position - 1).intro);
            ((ItemViewHolderOne) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, and myInterface must be set before
                    // any row is tapped.
                    myInterface.doPost(list.get(position - 1));
                }
            });
            imageLoader.displayImage(list.get(position - 1).img, ((ItemViewHolderOne) holder).img1, options);
        } else if (holder instanceof ItemViewHolderTwo) {
            ((ItemViewHolderTwo) holder).title.setText(list.get(position - 1).title);
            if (list.get(position - 1).statue) {
                ((ItemViewHolderTwo) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderTwo) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderTwo) holder).tip.setText(list.get(position - 1).label);
            ((ItemViewHolderTwo) holder).des.setText(list.get(position - 1).intro);
            ((ItemViewHolderTwo) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myInterface.doPost(list.get(position - 1));
                }
            });
            // img holds URLs each followed by ';', and the first three are peeled off in turn.
            // Example: "a;b;c;" gives a, b and c. With fewer than three ';' characters, indexOf
            // returns -1 and substring throws StringIndexOutOfBoundsException.
            String piclist = list.get(position - 1).img;
            String strImg1 = piclist.substring(0, piclist.indexOf(";"));
            piclist = piclist.substring(piclist.indexOf(";") + 1, piclist.length());
            String strImg2 = piclist.substring(0, piclist.indexOf(";"));
            piclist = piclist.substring(piclist.indexOf(";") + 1, piclist.length());
            String strImg3 = piclist.substring(0, piclist.indexOf(";"));
            imageLoader.displayImage(strImg1, ((ItemViewHolderTwo) holder).img1, options);
            imageLoader.displayImage(strImg2, ((ItemViewHolderTwo) holder).img2, options);
            imageLoader.displayImage(strImg3, ((ItemViewHolderTwo) holder).img3, options);
        } else if (holder instanceof ItemViewHolderThree) {
            ((ItemViewHolderThree) holder).title.setText(list.get(position - 1).title);
            if (list.get(position - 1).statue) {
                ((ItemViewHolderThree) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderThree) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderThree) holder).tip.setText(list.get(position - 1).label);
            ((ItemViewHolderThree) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myInterface.doPost(list.get(position - 1));
                }
            });
            imageLoader.displayImage(list.get(position - 1).img, ((ItemViewHolderThree) holder).img, options);

        } else if (holder instanceof FootViewHolder) {
            // While more pages may come, the footer shows 加载更多 with the loading GIF. After
            // setNoMore(false) it shows 加载完了~ and hides the GIF; both states are written because
            // footer holders are recycled.
            if (!haveMore) {
                ((FootViewHolder) holder).loadingView.setText("加载完了~");
                ((FootViewHolder) holder).img.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).loadingView.setText("加载更多");
                ((FootViewHolder) holder).img.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof HeadViewHolder) {

        }

    }

    /**
     * 执行时机2。根据ViewType来创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 2 gets the three-image holder and 3 gets ItemViewHolderThree. The footer and banner
        // types are matched next, and every other type, including 1, gets the single-image holder.
        if (viewType == 2) {
            vh = new ItemViewHolderTwo(mLayoutInflater.inflate(R.layout.main_list_item_two2, parent, false));
        } else if (viewType == 3) {
            vh = new ItemViewHolderThree(mLayoutInflater.inflate(R.layout.main_list_item_three2, parent, false));
        } else if (viewType == FOOT_TYPE) {
            vh = new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));
        } else if (viewType == BANNER_TYPE) {
            // headType is read at this moment, so a banner keeps the type that was in effect when
            // its holder was first created.
            vh = new HeadViewHolder(mLayoutInflater.inflate(R.layout.banner_list_head, parent, false), headType);
        } else vh = new ItemViewHolderOne(mLayoutInflater.inflate(R.layout.main_list_item_one2, parent, false));

        return vh;
    }

    /**
     * Builds the banner only once, when the holder is created. A SlideShowView on the application
     * context is added into the head LinearLayout, so rebinding this holder adds no further views.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        SlideShowView slideShowView;
        LinearLayout lay;

        public HeadViewHolder(View v, String type) {
            super(v);
            lay = (LinearLayout) v.findViewById(R.id.head);
            slideShowView = new SlideShowView(App.getInstance(), type);
            lay.addView(slideShowView);
        }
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

    /**
     * Its three ImageViews receive the first three ';'-separated URLs of an entry's img.
     */
    public static class ItemViewHolderTwo extends RecyclerView.ViewHolder {
        TextView title, tip, des;
        ImageView img1, img2, img3;
        LinearLayout lay;

        public ItemViewHolderTwo(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            des = (TextView) v.findViewById(R.id.des);
            img1 = (ImageView) v.findViewById(R.id.item_image_0);
            img2 = (ImageView) v.findViewById(R.id.item_image_1);
            img3 = (ImageView) v.findViewById(R.id.item_image_2);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }

    }

    /**
     * Like ItemViewHolderOne but without a description view; its image uses the item_image_0 id.
     */
    public static class ItemViewHolderThree extends RecyclerView.ViewHolder {
        TextView title, tip;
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
