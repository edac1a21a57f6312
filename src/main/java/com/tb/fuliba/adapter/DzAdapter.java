/*
 * Shows a mixed feed of text and image rows in a RecyclerView, followed by one footer row that
 * reports whether more pages can load. Callers fill the list with setList, addList (append a page)
 * or addHeadList (replace it), and they switch the footer with setNoMore. getItemViewType picks a
 * layout from each row's type string, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it from the row at that position. Taps on image rows go to the
 * DzInterface callback, and long presses on text rows copy their text to the clipboard.
 */
package com.tb.fuliba.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.tb.fuliba.bo.DzBo;
import com.tb.fuliba.inf.DzInterface;
import com.tb.fuliba.utils.Constants;
import com.tb.fuliba.utils.ToastUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DzBo> list;
    /**
     * Shared by all image rows: R.drawable.test shows while loading, for an empty URI and on
     * failure, and images are cached in memory and on disk and decoded as RGB_565.
     */
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private DzInterface myInterface;

    /**
     * View-type codes; FOOT_TYPE doubles as the fallback for rows whose type is neither "1" nor
     * "2".
     */
    private final int FOOT_TYPE = 0;
    private final int TEXT_TYPE = 1;
    private final int IMG_TYPE = 2;

    private boolean haveMore = true;

    public DzAdapter(Context context) {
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

    /**
     * Sends no change notification, so call it before the adapter is shown or notify afterwards.
     */
    public void setList(List<DzBo> list) {
        this.list = list;
    }

    public void setMyInterface(DzInterface myInterface) {
        this.myInterface = myInterface;
    }


    /**
     * With no list yet the adapter adopts newlist itself, so later appends also change the
     * caller's list.
     */
    public void addList(List<DzBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // The new rows are inserted after the old ones; with 10 old and 5 new rows, 5 from 10.
        notifyItemRangeInserted(list.size() - newlist.size(), newlist.size());
    }


    /**
     * The old list is emptied in place before the swap, so any other holder of that reference sees
     * it empty.
     */
    public void addHeadList(List<DzBo> newlist) {
        if (list != null) {
            list.clear();
        }
        list = newlist;
        notifyDataSetChanged();
    }

    /**
     * The footer sits at index list.size(), e.g. 10 rows put it at 10, so only that row is
     * rebound.
     */
    public void setNoMore(boolean b) {
        haveMore = b;
        notifyItemChanged(list.size());
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer: an empty list gives 1, while a null list gives 0 and
        // hides the footer too.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer; other rows map type "1" to TEXT_TYPE and "2" to
        // IMG_TYPE, else FOOT_TYPE. With 3 rows the count is 4, so position 3 is the footer and a
        // type "2" row at 0 is an image row.
        return position + 1 == getItemCount() ? FOOT_TYPE : ("1".equals(list.get(position).type) ? TEXT_TYPE : ("2".equals(list.get(position).type) ? IMG_TYPE : FOOT_TYPE));
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolderImg) {
            ((ItemViewHolderImg) holder).title.setText(list.get(position).title);
            ((ItemViewHolderImg) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; addList only appends, so earlier
                    // positions keep pointing at the same rows.
                    myInterface.doPost(list.get(position));
                }
            });

            // For image rows the content field carries the image URI.
            imageLoader.displayImage(list.get(position).content, ((ItemViewHolderImg) holder).img, options);

        } else if (holder instanceof ItemViewHolderText) {
            ((ItemViewHolderText) holder).title.setText(list.get(position).title);
            ((ItemViewHolderText) holder).des.setText(list.get(position).content);
            ((ItemViewHolderText) holder).lay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copies the row's content with Constants.TAIL_STR appended.
                    ClipData clip = ClipData.newPlainText("label", list.get(position).content + Constants.TAIL_STR);
                    ClipboardManager cmb = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(clip);
                    ToastUtils.ToastShort("文字已复制到剪切板");
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        } else if (holder instanceof FootViewHolder) {
            // Both branches set the label and the loading image's visibility, so a recycled footer
            // never keeps the old state.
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
        // IMG_TYPE inflates dz_img, TEXT_TYPE inflates dz_no_img, and any other code gets the
        // footer layout.
        return viewType == IMG_TYPE ? new ItemViewHolderImg(mLayoutInflater.inflate(R.layout.dz_img, parent, false)) : (viewType == TEXT_TYPE ? new ItemViewHolderText(mLayoutInflater.inflate(R.layout.dz_no_img, parent, false)) : new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false)));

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

    public static class ItemViewHolderImg extends RecyclerView.ViewHolder {
        TextView title;
        TextView tip;
        ImageView img;
        LinearLayout lay;

        public ItemViewHolderImg(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            img = (ImageView) v.findViewById(R.id.item_image_0);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }
    }

    /**
     * Like the image holder but with a description view, which receives the row's content.
     */
    public static class ItemViewHolderText extends RecyclerView.ViewHolder {
        TextView title;
        TextView tip;
        TextView des;
        LinearLayout lay;

        public ItemViewHolderText(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            des = (TextView) v.findViewById(R.id.des);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }
    }

}
