/*
 * Feeds a RecyclerView a list of ContentBo rows framed by a banner row at position 0 and a footer
 * row at the end, so adapter position p shows list item p - 1 and the footer sits at list.size() +
 * 1. getItemViewType picks the row kind from the position, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills text, read-state color and images, and forwards taps
 * to MyInterface. setList, addList, addHeadList and changeStatue all work on one shared list
 * reference, edit it in place and send change notifications shifted by one for the banner.
 * setNoMore redraws only the footer.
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

/**
 * 带banner的列表
 */
public class MhListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The negative banner and footer codes keep these rows apart from the content codes 2 and 3
     * that onCreateViewHolder checks.
     */
    private final int BANNER_TYPE = -5;//轮播item类型
    private final int FOOT_TYPE = -4;//底部item类型
    private final int NORMAL_TYPE = 1;//普通文本item类型
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Null means the adapter shows no rows at all, not even the banner or footer. Otherwise the
     * adapter holds the caller's list object and edits it in place.
     */
    private List<ContentBo> list;
    private MyInterface myInterface;
    /**
     * Read only by the footer bind: true shows the load-more text with the loading image, and
     * false shows the finished text and hides the image. Starts as true.
     */
    private boolean haveMore = true;
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;

    public MhListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // One placeholder drawable serves for loading, an empty URI and failure. Images are cached
        // in memory and on disk and decoded as RGB_565, which uses two bytes per pixel and no
        // alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test) // resource or drawable
                .showImageForEmptyUri(R.drawable.test) // resource or drawable
                .showImageOnFail(R.drawable.test) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Stores the reference and sends no change notification, so the view is not redrawn by this
     * call.
     */
    public void setList(List<ContentBo> list) {
        this.list = list;
    }

    /**
     * Marks the first item with this id as read, then redraws only that row. list must
     * be non-null, and a null id on any earlier item throws. If no id matches, nothing changes.
     */
    public void changeStatue(String id){
        for (int i=0;i< list.size();i++){
            if (list.get(i).id.equals(id)){
                list.get(i).statue = true;
                // The +1 skips the banner row: list index 2 is redrawn at adapter position 3.
                notifyItemChanged(i + 1);
                break;
            }
        }
    }

    public void setMyInterface(MyInterface myInterface) {
        this.myInterface = myInterface;
    }

    public void addList(List<ContentBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // The start position counts the banner. With 5 items already and 3 new, size becomes 8,
        // rows 6 to 8 are reported inserted, and the footer moves to 9. When list was null,
        // newlist itself becomes the list and insertion starts at 1.
        notifyItemRangeInserted(list.size() - newlist.size() + 1, newlist.size());
    }

    public void addHeadList(List<ContentBo> newlist) {
        if (list != null) {
            list.addAll(0, newlist);
        } else {
            list = newlist;
        }
        // New items go in right after the banner, so insertion is reported from position 1
        // whatever the old size. A null list is replaced by newlist itself.
        notifyItemRangeInserted(1, newlist.size());
    }

    /**
     * b is stored as haveMore unchanged, so passing false is what switches the footer to its
     * finished state. The footer sits at list.size() + 1, and list must be non-null here.
     */
    public void setNoMore(boolean b) {
        haveMore = b;
        notifyItemChanged(list.size() + 1);
    }

    @Override
    public int getItemCount() {
        // Two extra rows, banner and footer, wrap the items, so an empty but non-null list still
        // yields 2 rows.
        return list == null ? 0 : list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first. With a non-null list the count is at least 2, so position 0
        // is never the last row and always gets the banner. Every other position returns 3, which
        // onCreateViewHolder maps to ItemViewHolderThree. With 3 items: position 0 is the banner,
        // 1 to 3 are type 3 and 4 is the footer.
        return position + 1 == getItemCount() ? FOOT_TYPE : (position == 0) ? BANNER_TYPE : 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch is by holder class rather than by view type. Each content branch reads
        // list.get(position - 1) because the banner occupies position 0.
        if (holder instanceof ItemViewHolderOne) {//只有一张图片的
            ((ItemViewHolderOne) holder).title.setText(list.get(position - 1).title);
            // statue marks an item as read, as set by changeStatue. Read titles use cr_888888
            // instead of cr_444444, and both branches set a color because a recycled row may carry
            // the other one.
            if (list.get(position - 1).statue) {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderOne) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderOne) holder).tip.setText(list.get(position - 1).label);
            ((ItemViewHolderOne) holder).des.setText(list.get(position - 1).intro);
            ((ItemViewHolderOne) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every bind, so a recycled row reports the item
                    // it now shows. myInterface must be set before a tap, or the call throws.
                    myInterface.doPost(list.get(position - 1));
                }
            });
            imageLoader.displayImage(list.get(position - 1).img, ((ItemViewHolderOne) holder).img1, options);
        } else if (holder instanceof ItemViewHolderTwo) {//有3张图片的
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
                public void onClick(View v) {
                    myInterface.doPost(list.get(position - 1));
                }
            });
            // img 字段里是用分号分隔的图片地址
            String img1, img2, img3;
            // Each indexOf must find a semicolon, or substring gets -1 and throws, so img needs at
            // least three separators; any text after the third is ignored. For "a;b;c;": img1 is
            // "a", the remainder is "b;c;", img2 is "b", the remainder is "c;", and img3 is "c".
            String urls = list.get(position - 1).img;
            img1 = urls.substring(0, urls.indexOf(";"));
            urls = urls.substring(urls.indexOf(";") + 1, urls.length());
            img2 = urls.substring(0, urls.indexOf(";"));
            urls = urls.substring(urls.indexOf(";") + 1, urls.length());
            img3 = urls.substring(0, urls.indexOf(";"));
            imageLoader.displayImage(img1, ((ItemViewHolderTwo) holder).img1, options);
            imageLoader.displayImage(img2, ((ItemViewHolderTwo) holder).img2, options);
            imageLoader.displayImage(img3, ((ItemViewHolderTwo) holder).img3, options);
        } else if (holder instanceof ItemViewHolderThree) {//没有内容描述的
            ((ItemViewHolderThree) holder).title.setText(list.get(position - 1).title);
            if (list.get(position - 1).statue) {
                ((ItemViewHolderThree) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_888888));
            } else {
                ((ItemViewHolderThree) holder).title.setTextColor(mContext.getResources().getColor(R.color.cr_444444));
            }
            ((ItemViewHolderThree) holder).tip.setText(list.get(position - 1).label);
            ((ItemViewHolderThree) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myInterface.doPost(list.get(position - 1));
                }
            });
            // This layout has no description view, so intro is not bound, and the single img value
            // is loaded as one URL.
            imageLoader.displayImage(list.get(position - 1).img, ((ItemViewHolderThree) holder).img, options);
        } else if (holder instanceof FootViewHolder) {//底部
            // Both branches set the text and the image visibility, because a reused footer may
            // still hold the other state.
            if (!haveMore) {
                ((FootViewHolder) holder).loadingView.setText("加载完了~");
                ((FootViewHolder) holder).img.setVisibility(View.GONE);
            } else {
                ((FootViewHolder) holder).loadingView.setText("加载更多");
                ((FootViewHolder) holder).img.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof HeadViewHolder) {//轮播图

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 maps to the three-image layout and type 3 to the no-description layout. The
        // negative codes map to the footer and banner, and any other type falls through to the
        // single-image layout.
        return viewType == 2 ?
                new ItemViewHolderTwo(mLayoutInflater.inflate(R.layout.main_list_item_two2, parent, false)) :
                viewType == 3 ? new ItemViewHolderThree(mLayoutInflater.inflate(R.layout.main_list_item_three2, parent, false)) :
                        viewType == FOOT_TYPE ? new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false)) :
                                viewType == BANNER_TYPE ? new HeadViewHolder(mLayoutInflater.inflate(R.layout.banner_list_head, parent, false)) :
                                        new ItemViewHolderOne(mLayoutInflater.inflate(R.layout.main_list_item_one2, parent, false));
    }

    /**
     * Single-image row with title, tag, description and one image; root_lay is the tap target.
     */
    public static class ItemViewHolderOne extends RecyclerView.ViewHolder {
        TextView title;
        ImageView img1;
        TextView tip;
        TextView des;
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
     * Three-image row: item_image_0 to item_image_2 receive the three URLs split from img.
     */
    public static class ItemViewHolderTwo extends RecyclerView.ViewHolder {
        TextView title;
        ImageView img1, img2, img3;
        TextView tip;
        TextView des;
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
     * Row with title, tag and one image but no description view.
     */
    public static class ItemViewHolderThree extends RecyclerView.ViewHolder {
        TextView title;
        ImageView img;
        LinearLayout lay;
        TextView tip;

        public ItemViewHolderThree(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            img = (ImageView) v.findViewById(R.id.item_image_0);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }
    }

    /**
     * loadingView holds the footer text and img the loading image, both toggled by haveMore.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lay;
        GifImageView img;
        TextView loadingView;
        TextView tv;

        public FootViewHolder(View v) {
            super(v);
            lay = (RelativeLayout) v.findViewById(R.id.lay);
            loadingView = (TextView) v.findViewById(R.id.tv);
            img = (GifImageView) v.findViewById(R.id.loading_img);
        }
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lay;
        SlideShowView slideShowView;

        public HeadViewHolder(View v) {
            super(v);
            lay = (LinearLayout) v.findViewById(R.id.head);
            // The slideshow is created in code with App.getInstance() and "4" and added to the
            // head layout once per holder. onBindViewHolder leaves banner holders untouched, so a
            // reused holder keeps its slideshow.
            slideShowView = new SlideShowView(App.getInstance(), "4");

            lay.addView(slideShowView);
        }
    }
}
