/*
 * Shows the banner's app icons as a RecyclerView row that repeats without end. Each item gets a
 * fixed share of the parent's width, loads its icon file with rounded corners through Glide, and
 * reports clicks as the icon's index. The data object is read at bind time, so changes to its map
 * show on the next bind.
 */
package app.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.android.R;
import com.common.android.utils.AppUtils;

import java.io.File;

public class ImageListAdapter extends RecyclerView.Adapter<ImageViewHolder> {
    private Context context;
    private IconBannerData data;
    private ItemClickListener clickListener = null;

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    public ImageListAdapter(Context mContext, IconBannerData mData) {
        this.context = mContext;
        this.data = mData;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    //平板8列，其他6列
    public int getColumnCount() {
        if(AppUtils.isTablet(context)){
            return 8;
        }else{
            return 6;
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.img_list_item, parent, false);
        ImageViewHolder holder = new ImageViewHolder(layout);
        int parentWidth = parent.getWidth();
        holder.itemView.getLayoutParams().width = parentWidth / getColumnCount();
        return holder;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (null == holder.imageView) {
            return;
        }
        // Position wraps over the icon count: with 6 icons, position 13 binds icon 13 % 6 = 1. The
        // map keys are app indices, so this index is also what the click listener receives.
        int index = 0;
        if ((null != this.data) && (this.data.appIconPaths.size() > 0)) {
            index = position % this.data.appIconPaths.size();
        }
        String imgPath = this.data.appIconPaths.get(index);
        // Radius in pixels, as RoundedCorners takes it.
        int iconCornerRadius = 15;
        Glide.with(context).load(new File(imgPath)).apply(new RequestOptions().transform(new RoundedCorners(iconCornerRadius))).into(holder.imageView);
        final int viewIndex = index;

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (clickListener != null) {
                    clickListener.onItemClick(v, viewIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Without icons there is no row to bind. Otherwise effectively unbounded so the list can
        // scroll in either direction without reaching an end.
        if ((null == this.data) || (null == this.data.appIconPaths) || this.data.appIconPaths.isEmpty()) {
            return 0;
        }
        return Integer.MAX_VALUE;
    }
}
