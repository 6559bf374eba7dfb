/*
 * Keeps an ordered list of ArtistItem values for a RecyclerView, along with a map from each item's
 * file path to the index it was added at, which updateItems uses to append only paths it has not
 * seen. Optional header and footer views take the first and last adapter positions, so
 * getItemCount, getItemViewType, toDataPosition and applyGridSpan all shift by them. Holders are
 * created only for the header and footer types, and binding does nothing here. Clicks reach
 * OnItemClickListener once setItemClickListener has been called for a holder.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvavio.theme.model.ArtistItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArtistAdapter<T extends ArtistItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items = new ArrayList<>();
	/**
	 * Maps each added item's file path to the data index it was inserted at; updateItems treats
	 * any path found here as already present.
	 */
	protected HashMap<String, Integer> itemIndexes = new HashMap<>();

    protected LayoutInflater inflater;

    private Context context;
    private OnItemClickListener itemClickListener;
    private View headerView;
    private View footerView;
    private int itemCount;

    public ArtistAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Returns true if the update added new items.
     */
    public boolean updateItems(List<T> list) {
        // An empty adapter clears the path map and takes the whole list in order. A non-empty one
        // appends only items whose path is not yet mapped, each with its own insert notice. A null
        // or empty list changes nothing and returns false. Example: holding paths a and b, the
        // list a, c, b, d appends c at index 2 and d at index 3 and returns true.
        boolean hasNewData = false;
        if (list != null && list.size() > 0) {
            if (getDataSize() <= 0) {
				itemIndexes.clear();
				int newDataSize = list.size();
                for (int i = 0; i < newDataSize; i++) {
                    addItemAt(getDataSize(), list.get(i));
                    notifyDataSetChanged();
                }
                hasNewData = true;
            } else {
                int newDataSize = list.size();
                for (int i = 0; i < newDataSize; i++) {
                    if (!itemIndexes.containsKey(list.get(i).getFilePath())) {
                        // insertItem records the path through addItemAt, so a path repeated later
                        // in the same list is skipped.
                        insertItem(getDataSize(), list.get(i));
                        hasNewData = true;
                    }
                }
            }
        }
        return hasNewData;
    }

	/**
	 * addAll needs a non-null list; every row is refreshed at once.
	 */
	public void replaceItems(List<T> list) {
		this.items.clear();
		this.items.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Sends no change notice, so callers notify the view themselves; a path already mapped gets
	 * the new index.
	 */
	public void addItemAt(int index, T item) {
        items.add(index, item);
		itemIndexes.put(item.getFilePath(), index);
    }

    public void removeItemAt(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    public void insertItem(int pos, T newItem) {
        addItemAt(pos, newItem);
        notifyItemInserted(pos);
    }

    public int getDataSize() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with both header and footer gives 7 rows.
        itemCount = items.size();
        if (headerView != null) {
            itemCount++;
        }
        if (footerView != null) {
            itemCount++;
        }
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (hasHeader() && viewType == ViewType.HEADER.ordinal()) {
            viewHolder = new HeaderFooterViewHolder(headerView);
        } else if (hasFooter() && viewType == ViewType.FOOTER.ordinal()) {
            viewHolder = new HeaderFooterViewHolder(footerView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    public void setItemClickListener(final RecyclerView.ViewHolder holder) {
        if (holder == null || holder.itemView == null) return;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The position is read when the click happens, so rows inserted after the
                    // listener was set are counted; the size check keeps items.get from running on
                    // an empty list.
                    final int pos = holder.getLayoutPosition();
					if (items.size() > 0) {
						itemClickListener.onItemClick(holder.itemView, pos, items.get(toDataPosition(pos)));
					}
                }
            }
        });
    }

    public int toDataPosition(int pos) {
        // Example: with a header, adapter position 3 maps to data index 2, and position 0 (the
        // header itself) clamps to 0.
        return Math.max(hasHeader() ? pos - 1 : pos, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items, a header and a footer, position 0 is HEADER, 6 is FOOTER and 1 to 5 are
        // NORMAL.
        if (hasHeader() && position == 0) {
            return ViewType.HEADER.ordinal();
        } else if (hasFooter() && position == getItemCount() - 1) {
            return ViewType.FOOTER.ordinal();
        } else {
            return ViewType.NORMAL.ordinal();
        }
    }

    public void setHeader(int layoutId, RecyclerView parent) {
        // Ignored when parent is null or the id is not positive; inflating against parent without
        // attaching gives the view the parent's layout params.
        if (parent != null && layoutId > 0) {
            headerView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
    }

    public void setFooter(int layoutId, RecyclerView parent) {
        if (parent != null && layoutId > 0) {
            footerView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
    }

    /**
     * Works only if a GridLayoutManager is already set, so call it after setting the manager;
     * header and footer then fill a whole row while other items take one cell.
     */
    public void applyGridSpan(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderPosition(position) || isFooterPosition(position) ?
                            gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private boolean hasHeader() {
        return headerView != null;
    }

    private boolean hasFooter() {
        return footerView != null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    public enum ViewType {
        HEADER, FOOTER, NORMAL
    }

    public static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {
        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
