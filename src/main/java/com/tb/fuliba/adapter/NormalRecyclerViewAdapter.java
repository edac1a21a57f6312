/*
 * Feeds a RecyclerView ContentBo rows followed by one footer row, so adapter position equals list
 * index. Each row binds the title, intro and counts, sets the selected state of the praise, step
 * and collect buttons, and loads one image. The five button taps go to StepPraiseInterface as an
 * action code plus the position. A tap on the row body opens DetailActivity with the item, and
 * addList appends new items with a ranged insert.
 */
package com.tb.fuliba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tb.fuliba.DetailActivity;
import com.tb.fuliba.R;
import com.tb.fuliba.bo.ContentBo;
import com.tb.fuliba.inf.StepPraiseInterface;

import java.util.List;

/**
 * 普通的列表
 */
public class NormalRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int NORMAL_TYPE = 1;
    private final int FOOT_TYPE = 2;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Null means zero rows. Otherwise the adapter holds the caller's list object, and addList
     * appends to it.
     */
    private List<ContentBo> list;
    private StepPraiseInterface stepPraiseInterface;
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;

    public NormalRecyclerViewAdapter(Context context) {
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

    /**
     * Every button listener calls this interface, so it must be set before any button tap.
     */
    public void setStepPraiseInterface(StepPraiseInterface stepPraiseInterface) {
        this.stepPraiseInterface = stepPraiseInterface;
    }

    public void setList(List<ContentBo> list) {
        this.list = list;
    }

    public void addList(List<ContentBo> newlist) {
        if (list != null) {
            list.addAll(newlist);
        } else {
            list = newlist;
        }
        // The range starts at the old size because there is no header: 4 items plus 2 new reports
        // rows 4 and 5 inserted, and the footer moves to 6. A null list is replaced by newlist and
        // insertion starts at 0.
        notifyItemRangeInserted(list.size() - newlist.size(), newlist.size());
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer.
        return list == null ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, and every other position is a content row.
        return position + 1 == getItemCount() ? FOOT_TYPE : NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalTextViewHolder) {
            ((NormalTextViewHolder) holder).titleTv.setText(list.get(position).title);
            ((NormalTextViewHolder) holder).desTv.setText(list.get(position).intro);
            ((NormalTextViewHolder) holder).btn1.setText(list.get(position).praiseCount);
            ((NormalTextViewHolder) holder).btn2.setText(list.get(position).stepCount);
            ((NormalTextViewHolder) holder).btn4.setText(list.get(position).commentCount);

            // praise, step and collect hold "0" when the action has not been done; any other value
            // selects the button. Each value must be non-null for equals to run, and both branches
            // set the state because a recycled row may carry the other one.
            if (list.get(position).praise.equals("0")) {//没有赞过
                ((NormalTextViewHolder) holder).btn1.setSelected(false);
            } else {//已经赞过了
                ((NormalTextViewHolder) holder).btn1.setSelected(true);
            }
            if (list.get(position).step.equals("0")) {//没有踩过
                ((NormalTextViewHolder) holder).btn2.setSelected(false);
            } else {//已经踩过了
                ((NormalTextViewHolder) holder).btn2.setSelected(true);
            }
            if (list.get(position).collect.equals("0")) {//没有收藏
                ((NormalTextViewHolder) holder).btn5.setSelected(false);
            } else {//已经收藏过了
                ((NormalTextViewHolder) holder).btn5.setSelected(true);
            }
            ((NormalTextViewHolder) holder).btn1.setOnClickListener(new View.OnClickListener() {
                // Each button passes its action code and the bound position, which here is the
                // list index itself because no row comes before the items.
                @Override
                public void onClick(View v) {
                    //1.赞
                    stepPraiseInterface.doPost(1, position);
                }
            });
            ((NormalTextViewHolder) holder).btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //2.踩
                    stepPraiseInterface.doPost(2, position);
                }
            });
            ((NormalTextViewHolder) holder).btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //3.分享
                    stepPraiseInterface.doPost(3, position);
                }
            });
            ((NormalTextViewHolder) holder).btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //4.评论
                    stepPraiseInterface.doPost(4, position);
                }
            });
            ((NormalTextViewHolder) holder).btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //5.收藏
                    stepPraiseInterface.doPost(5, position);
                }
            });
            // The image loads with the shared options, so the placeholder shows while loading or
            // on failure.
            imageLoader.displayImage(list.get(position).img, ((NormalTextViewHolder) holder).img, options);

            ((NormalTextViewHolder) holder).lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run when mContext is not an
                    // Activity, which would otherwise throw. The tapped ContentBo travels as the
                    // "bo" extra, taken from the position captured at bind time.
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("bo", list.get(position));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof FootViewHolder) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than NORMAL_TYPE gets the footer layout, and only the content holder
        // receives mContext.
        return viewType == NORMAL_TYPE ?
                new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.main_list_item, parent, false),
                        mContext) :
                new FootViewHolder(mLayoutInflater.inflate(R.layout.list_foot_view, parent, false));
    }

    /**
     * btn1 to btn5 are the praise, step, share, comment and collect buttons, matching action codes
     * 1 to 5 in onBindViewHolder. lay is the tap target that opens the detail screen.
     */
    public static class NormalTextViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView titleTv;
        ImageView img;
        TextView desTv;
        Button btn1, btn2, btn3, btn4, btn5;
        LinearLayout lay;

        public NormalTextViewHolder(View v, final Context mContext) {
            super(v);
            context = mContext;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            lay = (LinearLayout) v.findViewById(R.id.item_lay);
            titleTv = (TextView) v.findViewById(R.id.title_name);
            img = (ImageView) v.findViewById(R.id.img_content);
            desTv = (TextView) v.findViewById(R.id.des_tv);
            // The button ids are good, bad, share, comment and btn_l, in the order btn1 to btn5.
            btn1 = (Button) v.findViewById(R.id.btn_good);
            btn2 = (Button) v.findViewById(R.id.btn_bad);
            btn3 = (Button) v.findViewById(R.id.btn_share);
            btn4 = (Button) v.findViewById(R.id.btn_cm);
            btn5 = (Button) v.findViewById(R.id.btn_l);

        }
    }

    public static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView loadingView;

        public FootViewHolder(View v) {
            super(v);
            loadingView = (TextView) v.findViewById(R.id.tv);
        }
    }
}
