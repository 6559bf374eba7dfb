/*
 * Pages online themes into a three-column grid, nine at a time, with a footer row that shows
 * loading, completion or failure. The first query asks for page 1. Reaching the end of the list or
 * tapping retry asks for the current value of page, and showThemes advances page only when the
 * adapter accepts the new items. ThemePresenter2 serves the queries and receives item clicks,
 * while data-sync changes are ignored here.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.theme.R;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.ThemePresenter2;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.util.Logger;

import java.util.List;

/**
 * 在线主题
 */
public class OnLineTheme extends ThemeActivity implements ThemeView.ThemeListView {

	private static final Logger.LogTag log = new Logger.LogTag("OnLineTheme");

	private TextView loadingView;
	private RecyclerView recyclerView;
	private RelativeLayout failLayout;
	private TextView loadingText;
	private OnLineThemeAdapter adapter;
	private ThemePresenter2 presenter;
	/**
	 * The next page to request. It starts at 1 to match the first query and rises each time a page
	 * is accepted, for example to 2 after the first one, which the next scroll or retry then
	 * requests.
	 */
	private long page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_recyclerview);

		initAdapter();
		initRecyclerView();
	}

	@Override
	protected void initPresenter() {
		presenter = new ThemePresenter2(this, this);
	}

	@Override
	protected BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	protected String getPageTitle() {
		return ExternalResources.getLocalizedString(this, R.string.online_theme_title, "online_theme_title");
	}

	private void initAdapter() {
		adapter = new OnLineThemeAdapter(this);
		adapter.setOnItemClickListener(presenter);
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new GridSpacingDecoration(
				(int) getResources().getDimension(R.dimen.theme_navigate_gap),
				3));
		// getFooterView below depends on setFooter having run here.
		adapter.applyGridSpan(recyclerView);
		adapter.setFooter(R.layout.item_footer, recyclerView);
		recyclerView.setAdapter(adapter);
		presenter.queryThemes(1L, 9);

		// Each time the listener reports the end, the footer shows the loading text and the
		// current page is requested with the same page size of 9.
		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onReachEnd() {
				showFooter(ExternalResources.getLocalizedString(OnLineTheme.this, R.string.loading, "loading"), true);
				presenter.queryThemes(page, 9);
			}
		});
		View footerView = adapter.getFooterView();
		loadingText = (TextView) footerView.findViewById(R.id.item_txt_loading);
		failLayout = (RelativeLayout) footerView.findViewById(R.id.load_fail);
		loadingView = (TextView) footerView.findViewById(R.id.loading);
		// Retry asks for the same page again, since page advances only on a successful update.
		TextView retryTxt = (TextView) footerView.findViewById(R.id.fail_retry);
		retryTxt.setText(ExternalResources.getLocalizedString(this, R.string.retry, "retry"));
		retryTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.queryThemes(page, 9);
			}
		});
	}

	@Override
	public void showThemes(List<ThemeItem> themes) {
		// There are three outcomes. Null means the request failed, and the footer shows the
		// failure text with loading still flagged. An empty page means there is nothing more, and
		// the footer shows completion. A non-empty page is added and, if the adapter accepts it,
		// page advances.
		if (themes == null) {
			Logger.logError(log, "show theme is null");
			showFooter(ExternalResources.getLocalizedString(this, R.string.loading_fail, "loading_fail"), true);
		} else if (themes.size() <= 0) {
			Logger.logDebug(log, "show theme count:" + themes.size());
			showFooter(ExternalResources.getLocalizedString(this, R.string.loading_completed, "loading_completed"), false);
		} else if (themes.size() > 0) {
			boolean success = adapter.updateItems(themes);
			if (success) {
				page++;
			}
			Logger.logDebug(log, "show theme count:" + themes.size());
			showFooter(ExternalResources.getLocalizedString(this, R.string.loading_completed, "loading_completed"), false);
		}
	}

	/**
	 * Changes reported by data sync do not alter this list.
	 */
	@Override
	public void onDataChanged(DataSync.DataListener.ChangeType type, ThemeItem item) {
	}

	// ************************** view holder **********************

	class OnLineThemeViewHolder extends RecyclerView.ViewHolder {
		protected ImageView thumbnail;
		protected TextView name;
		protected ImageView inUse;

		public OnLineThemeViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.item_img_thumbnail);
			name = (TextView) view.findViewById(R.id.item_txt_name);
			inUse = (ImageView) view.findViewById(R.id.item_img_inuse);
		}
	}

	// ***************** adapter ********************************

	private class OnLineThemeAdapter extends ArtistAdapter<ThemeItem> {

		public OnLineThemeAdapter(Context context) {
			super(context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Header and footer rows are given full span only under a staggered layout manager.
			// With the GridLayoutManager used here, their params are not of that type, so nothing
			// changes.
			if (holder instanceof HeaderFooterViewHolder) {
				ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
				if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
					StaggeredGridLayoutManager.LayoutParams lp =
							(StaggeredGridLayoutManager.LayoutParams) layoutParams;
					lp.setFullSpan(true);
				}
			} else {
				OnLineThemeViewHolder viewHolder = (OnLineThemeViewHolder) holder;
				position = toDataPosition(position);
				ThemeItem objects = items.get(position);
				viewHolder.name.setText(objects.getTitle());
				// The previous tag, or null on the first bind, goes to the presenter with the new
				// item before the tag is replaced.
				ThemeItem olditem = (ThemeItem) holder.itemView.getTag();
				holder.itemView.setTag(objects);
				presenter.bindPreview(olditem, objects, OnLineTheme.this.columnWidth, OnLineTheme.this.itemHeight,
						viewHolder.thumbnail);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
			if (null == holder) {
				View view = inflater.inflate(R.layout.item_theme, null);
				holder = new OnLineThemeViewHolder(view);
				// Unlike LocalTheme's adapter, this one attaches the click listener only to newly
				// inflated item holders, not to holders the base adapter supplies.
				setItemClickListener(holder);
			}
			return holder;
		}
	}

	private void showFooter(String text, boolean isloading) {
		// With no themes loaded at all, the failure layout with its retry text is shown whatever
		// the text, so even a completed but empty result shows it. Once there is data, the loading
		// text is VISIBLE while loading and INVISIBLE otherwise, which keeps its space. The
		// separate loadingView is hidden on every call.
		if (adapter.getDataSize() <= 0) {
			failLayout.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
		} else {
			failLayout.setVisibility(View.GONE);
			loadingText.setVisibility(isloading ? View.VISIBLE : View.INVISIBLE);
			loadingText.setText(text);
		}
		loadingView.setVisibility(View.GONE);
	}
}
