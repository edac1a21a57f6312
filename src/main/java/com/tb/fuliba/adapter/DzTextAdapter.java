/*
 * Shows a list of text rows in a RecyclerView, each with a title and a body, followed by one
 * footer row that reports whether more pages can load. Callers fill the list with setList, addList
 * or addHeadList, and they switch the footer with setNoMore. Long-pressing a row copies its text
 * to the clipboard and shows a short toast.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.App;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.DzTextBo;
import com.tb.fuliba.inf.DzInterface;
import com.tb.fuliba.utils.Constants;
import com.tb.fuliba.utils.ToastUtils;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class DzTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DzTextBo> list;
    /**
     * R.drawable.test stands in while loading, for an empty URI and on failure, with memory and
     * disk caching and RGB_565 decoding.
     */
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private DzInterface myInterface;


    /**
     * Only the last position gets FOOT_TYPE; onCreateViewHolder tests for NORMAL_TYPE, so any
     * other code falls to the footer.
     */
    private final int FOOT_TYPE = 2;
    private final int NORMAL_TYPE = 1;
    private boolean haveMore = true;

    public DzTextAdapter(Context context) {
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
     * Sends no change notification, so call it before the adapter is attached or notify
     * afterwards.
     */
    public void setList(List<DzTextBo> list) {
        this.list = list;
    }

    public void setMyInterface(DzInterface myInterface) {
        this.myInterface = myInterface;
    }

    /**
     * A null list is replaced by newlist itself, so the caller's list receives later appends.
     */
    public void addList(List<DzTextBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // The new rows are inserted after the old ones, e.g. 5 from 10 for 10 old plus 5 new.
        notifyItemRangeInserted(list.size() - newlist.size(), newlist.size());
    }

    /**
     * Clears the previous list in place before adopting newlist, then redraws every row, footer
     * included.
     */
    public void addHeadList(List<DzTextBo> newlist) {
        if (list != null) {
            list.clear();
        }
        list = newlist;
        notifyDataSetChanged();
    }

    /**
     * The footer's index equals list.size(); 8 rows put it at 8, so only that row is rebound.
     */
    public void setNoMore(boolean b) {
        haveMore = b;
        notifyItemChanged(list.size());
    }


    @Override
    public int getItemCount() {
        // An empty list still yields 1 for the footer, while a null list yields 0.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 rows the count is 5: position 4 is FOOT_TYPE, and positions 0 to 3 are
        // NORMAL_TYPE.
        return position + 1 == getItemCount() ? FOOT_TYPE : NORMAL_TYPE;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolderThree) {
            ((ItemViewHolderThree) holder).title.setText(list.get(position).title);
            ((ItemViewHolderThree) holder).des.setText(list.get(position).text);
            ((ItemViewHolderThree) holder).lay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Built at press time from the position captured at bind time, and appending
                    // rows keeps that position on the same row. The copied text is the row's text
                    // plus Constants.TAIL_STR.
                    ClipData clip = ClipData.newPlainText("label", list.get(position).text + Constants.TAIL_STR);
                    // Takes the clipboard service from the App instance rather than the adapter's
                    // context.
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
        // dz_no_img is used for text rows, and list_foot_view2 for anything else.
        return viewType == NORMAL_TYPE ? new ItemViewHolderThree(mLayoutInflater.inflate(R.layout.dz_no_img, parent, false)) : new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view2, parent, false));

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
     * Holds a text row's title, body and root layout; the root layout takes the long-press
     * listener.
     */
    public static class ItemViewHolderThree extends RecyclerView.ViewHolder {
        TextView title;
        TextView tip;
        TextView des;
        LinearLayout lay;

        public ItemViewHolderThree(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            tip = (TextView) v.findViewById(R.id.tip);
            des = (TextView) v.findViewById(R.id.des);
            lay = (LinearLayout) v.findViewById(R.id.root_lay);
        }
    }

}
