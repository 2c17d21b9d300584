/*
 * Grid adapter for a list of image paths that, while editable, adds one "add" cell after the
 * images. getItemCount and getItemViewType together define the layout: with mIsEnable true, n
 * paths give n+1 cells, and position n is the add cell; with it false, only the n images show.
 * Image cells load through Glide and carry a delete button that removes the path from the base
 * class's list and rebinds the cells after it. The add cell hides itself once its position reaches
 * MAX_NUM; otherwise it calls the registered OnPhotoAddListener.
 */
package zenvivio.app.ui.addorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import zenvivio.app.R;
import zenvivio.app.ui.base.AdapterRecyclerBase;
import zenvivio.app.utils.AppUtils;
import zenvivio.app.utils.DensityUtil;
import zenvivio.app.utils.LogX;
import zenvivio.app.utils.ToastUtils;

public class PublicAddImageAdapter extends AdapterRecyclerBase {
    /**最多传9张照片*/
    public static final int DEFAULT_MAX_NUM = 9;
    /**
     * Image cap: the add cell's position equals the image count, so with 9 images the add cell
     * sits at position 9 and is hidden.
     */
    private int MAX_NUM = DEFAULT_MAX_NUM;
    /**
     * View type of the trailing add cell; TYPE_ITEM marks image cells.
     */
    private static final int TYPE_ADD = 10;
    private static final int TYPE_ITEM = 11;
    /**格式化*/
    private static final int FORMAT_DEFAULT = 20;
    /**
     * Format accepted by the four-argument constructor; onCreateViewHolder inflates the same add
     * layout for either format.
     */
    public static final int FORMAT_FILE = 21;
    /**是否可以编辑*/
    private boolean mIsEnable = true;
    /**格式*/
    private int mFormat = FORMAT_DEFAULT;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Square 75dp cell size converted to pixels in the constructor.
     */
    private int width;
    private int height;

    /**
     * list goes to the base class, whose list field this adapter reads and mutates, and maxNum
     * becomes MAX_NUM.
     */
    public PublicAddImageAdapter(final Context mContext, final List list, int maxNum, int format) {
        super(mContext,list);
        MAX_NUM = maxNum;
        mFormat = format;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        width = DensityUtil.dip2px(mContext, 75);
        height = width;
    }

    public PublicAddImageAdapter(Context context, List list) {
        this(context, list, DEFAULT_MAX_NUM, FORMAT_DEFAULT);
    }

    /**
     * 设置是否可编辑
     * @param mIsEnable
     */
    public void setEnable(boolean mIsEnable) {
        // A full refresh is used because toggling changes both the item count and every view type.
        this.mIsEnable = mIsEnable;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ADD){
            if (mFormat == FORMAT_DEFAULT){
                View view = mInflater.inflate(R.layout.item_photo_add, parent, false);
                return new ViewAddHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.item_photo_add, parent, false);
                return new ViewAddHolder(view);
            }
        } else {
            View view = mInflater.inflate(R.layout.item_photo, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if(type == TYPE_ADD){
            final ViewAddHolder viewHolder = (ViewAddHolder) holder;
            // The cell is hidden rather than removed, so the item count stays list.size()+1 even
            // at the cap.
            if (position >= MAX_NUM) {
                AppUtils.hideView(viewHolder.itemView);
                AppUtils.hideView(viewHolder.ibtUpload);
            } else {
                AppUtils.showView(viewHolder.itemView);
                AppUtils.showView(viewHolder.ibtUpload);
            }
            viewHolder.ibtUpload.setEnabled(mIsEnable);
            viewHolder.ibtUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogX.d( "上传");
                    // At the cap a toast is shown instead of the listener being called.
                    if (position >= MAX_NUM){
                        ToastUtils.showMsg(context, "最多只能上传" + MAX_NUM + "张");
                    } else if (mPhotoAddListener != null){
                        mPhotoAddListener.onPhotoAdd();
                    }
                }
            });
        } else {
            final ViewHolder vh = (ViewHolder) holder;
            // This branch is reached only for image cells, whose position is always below
            // list.size(), so this read stays in range.
            String path = (String) list.get(position);
            LogX.d( "path = " + path);
            Glide.with(context)
                    .load(path)
                    .placeholder(android.R.color.darker_gray)
                    .into(vh.iv);

            //删除按钮
            vh.ibtDel.setEnabled(mIsEnable);
            // In read-only mode the delete button is hidden as well as disabled.
            if (!mIsEnable) {
                AppUtils.hideView(vh.ibtDel);
            } else {
                AppUtils.showView(vh.ibtDel);
            }
            vh.ibtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The live adapter position is read at click time, because earlier removals
                    // shift items and the bound position may be stale; NO_POSITION means the
                    // holder is being removed.
                    int index = holder.getAdapterPosition();
                    if(index != RecyclerView.NO_POSITION){
                        list.remove(index);
                        // After the removal, everything from index onward is rebound to pick up
                        // new positions; removing index 1 of 3 images leaves 3 cells, so positions
                        // 1 and 2 are rebound.
                        notifyItemRemoved(index);
                        //刷新被删除的地方开始之后,有无数据。 有则 加载数据
                        notifyItemRangeChanged(index, getItemCount() - index);
                    }
                }
            });
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when this cell was bound.
                    if (mPhotoAddListener != null){
                        mPhotoAddListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In read-only mode every cell is an image.
        if (!mIsEnable) {
            return TYPE_ITEM;
        }
        // The add cell is the one just past the last image; with an empty list it is the only
        // cell, at position 0.
        if (position == list.size() || list.size() == 0) {
            return TYPE_ADD;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (!mIsEnable) {
            return list.size();
        }
        // Both branches equal list.size()+1: 3 paths give 4 cells, and none gives 1.
        return list.size() != 0 ? list.size() + 1 : 1;
    }


    /**item view*/
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private ImageButton ibtDel;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv_picture);
            ibtDel = itemView.findViewById(R.id.ibt_del);
        }
    }
    /**add view*/
    class ViewAddHolder extends RecyclerView.ViewHolder {
        private ImageButton ibtUpload;

        public ViewAddHolder(View itemView) {
            super(itemView);
            ibtUpload = itemView.findViewById(R.id.ibt_upload);
        }
    }

    /**
     * May be left null; both click handlers check for null before calling.
     */
    public void setOnPhotoAddListener(OnPhotoAddListener mPhotoAddListener) {
        this.mPhotoAddListener = mPhotoAddListener;
    }
    private OnPhotoAddListener mPhotoAddListener;

    /**
     * onPhotoAdd comes from the add cell, and onItemClick from an image cell with its position.
     */
    public interface OnPhotoAddListener {
        /**添加图片*/
        void onPhotoAdd();
        /**item子件点击事件*/
        void onItemClick(int position);
    }
}
