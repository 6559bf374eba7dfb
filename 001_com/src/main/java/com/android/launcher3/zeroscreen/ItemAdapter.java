/*
 * Generic RecyclerView adapter that shows items as icon-and-label cells, with view holders
 * supplied by a ViewHolderFactory. onCreateViewHolder inflates a cell layout and passes it to the
 * factory. onBindViewHolder hands the item to the holder, whose subclass fills icon, bitmap or
 * label; bind then applies these values along with the computed cell size. The cell size lives in
 * static fields that each new adapter recomputes from the screen width, so all adapters share the
 * latest value.
 */
package com.android.launcher3.zeroscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.R;

import java.util.ArrayList;

public class ItemAdapter<T> extends RecyclerView.Adapter {

    /**
     * Defaults only: computeItemSize overwrites both when any adapter is constructed, and the
     * holders of every adapter read these static values.
     */
    private static int itemWidth = 144;
    private static int itemHeight = 144;

    ArrayList<T> items;
    Context context;
    ViewHolderFactory holderFactory;

    public interface ViewHolderFactory {
        ItemViewHolder createHolder(View item);
    }

    /**
     * Passes the holder's own itemView as the parent, so bind resizes and wires the root of the
     * cell.
     */
    public void bindItem(final ItemViewHolder holder, final int i) {
        holder.bind(getItem(i), holder.itemView);
    }

    /**
     * Stores the list reference and redraws every cell; later changes to the same list show only
     * after another notify.
     */
    public void setItems(ArrayList<T> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public static abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        protected Drawable icon;
        protected Bitmap bitmap;
        protected String label;
        public ItemViewHolder(View v) {
            super(v);
        }

        protected abstract void bindData(T t);

        /**
         * bindData must run first because it sets the icon, bitmap and label fields read below. A
         * null field leaves whatever the view already shows. When both icon and bitmap are set,
         * the bitmap wins because it is applied last.
         */
        public void bind(T t, final View parent) {
            bindData(t);

            // The cell root must be a ViewGroup that contains common_apps_icon and
            // common_apps_name.
            ViewGroup vg = (ViewGroup) parent;
            ViewGroup.LayoutParams params = vg.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            vg.setLayoutParams(params);

            ImageView iv = (ImageView) vg.findViewById(R.id.common_apps_icon);
            TextView tv = (TextView) vg.findViewById(R.id.common_apps_name);
            // A new click listener replaces the previous one on every bind, so a click reaches the
            // holder that was bound last.
            vg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick();
                }
            });
            if(icon != null)
                iv.setImageDrawable(icon);
            if(bitmap != null)
                iv.setImageBitmap(bitmap);
            if(label != null)
                tv.setText(label);
        }

        protected abstract void onItemClick();
    }

    public ItemAdapter(Context context, ViewHolderFactory holderFactory) {
        super();
        this.context = context;
        this.holderFactory = holderFactory;
        computeItemSize();
    }

    private void computeItemSize() {
        int parentWidth = context.getResources().getDisplayMetrics().widthPixels;
        int min_item_width = context.getResources().getDimensionPixelSize(R.dimen.common_app_width_min);
        int left_padding_width = context.getResources().getDimensionPixelSize(R.dimen.custom_padding);

        // Four columns. With a 1080 px screen and 40 px padding, the width is (1080 - 40) / 4 =
        // 260 px, raised to the minimum width if that is larger; the height wraps content.
        int c = 4;
        itemWidth = Math.max((parentWidth - left_padding_width) / c, min_item_width);
        itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Returns null when no list is set; an index outside the list throws.
     */
    public T getItem(int pos) {
        return items == null ? null : items.get(pos);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The cell layout's root must be a RelativeLayout, or this cast throws.
        RelativeLayout linearLayout = (RelativeLayout) layoutInflater.inflate(R.layout.common_apps_item, parent, false);
        return holderForView(linearLayout);
    }

    public ItemViewHolder holderForView(View v) {
        // Without a factory this returns null.
        return holderFactory != null ? holderFactory.createHolder(v) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ItemViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

}
