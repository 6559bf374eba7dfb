/*
 * Shows the installed themes in a three-column grid and keeps that list in step with a
 * LocalThemePresenter. The presenter loads themes into showThemes, reports single creations and
 * deletions through onDataChanged, and receives item clicks from the adapter. onCreate adds an
 * action-bar entry that opens OnLineTheme, builds the adapter before the grid because
 * initRecyclerView attaches it and starts the load, and 50 ms later runs the storage-permission
 * chain. A deletion reported back with request code 0 removes the item and sets refreshRequired,
 * which finish hands to the caller.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.theme.R;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.LocalThemePresenter;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.util.Logger;

import java.util.List;

/**
 * 主题列表
 * 
 */
public class LocalTheme extends ThemeActivity implements ThemeView.ThemeListView {

	private static final Logger.LogTag log = new Logger.LogTag("LocalTheme");

	/**
	 * This field is static, so once set it stays true for every later instance in the same
	 * process. It is the value finish reports as "refresh_theme_main".
	 */
	private static boolean refreshRequired = false;

	private LocalThemeAdapter adapter;
	private LocalThemePresenter presenter;
	private RecyclerView recyclerView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.logDebug(log, "Lifecycle: onCreate ");

		addOnlineThemeEntry();
		setContentView(R.layout.local_theme);
		initAdapter();
		initRecyclerView();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Builds a chain on a_2 with the read and write storage permissions and a message
				// string. Its b() callback shows the localized permission-denied toast, and a()
				// does nothing.
				com.example.captain_miao.grantap.a_2.a(LocalTheme.this)
						.a(ImageHelper.PERMISSION_READ_STORAGE, ImageHelper.PERMISSION_WRITE_STORAGE)
						.a("request the permission")
						.a(new com.example.captain_miao.grantap.a.a_2() {
							@Override
							public void b() {
								Toast.makeText(LocalTheme.this, ExternalResources.getLocalizedString(LocalTheme.this,
										R.string.permission_theme_denied, "permission_denied"), Toast.LENGTH_SHORT).show();
							}

							@Override
							public void a() {

							}
						})
						.a();
			}
		}, 50);
	}

	@Override
	protected void initPresenter() {
		presenter = new LocalThemePresenter(this, this);
	}

	@Override
	protected BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	protected String getPageTitle() {
		return ExternalResources.getLocalizedString(this, R.string.theme_title, "theme_title");
	}

	private void addOnlineThemeEntry() {
		// The entry is appended to the action-bar layout supplied by the base activity's
		// styleHelper, so it comes after any views that layout already holds.
		LinearLayout sideMenu = styleHelper.getActionBarLayout();
		View entryItem = LayoutInflater.from(this).inflate(
				R.layout.actionbar_online_theme, null);
		TextView text = (TextView) entryItem.findViewById(R.id.txt_online_theme);
		text.setText(ExternalResources.getLocalizedString(this, R.string.online_theme_title, "online_theme_title"));
		entryItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalTheme.this, OnLineTheme.class);
				startActivity(intent);
			}
		});
		sideMenu.addView(entryItem);
	}

	private void initAdapter() {
		adapter = new LocalThemeAdapter(this);
		// Item clicks go straight to the presenter, which must already have been created by
		// initPresenter.
		adapter.setOnItemClickListener(presenter);
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.local_theme_recyclerview);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(layoutManager);
		// The spacing decoration gets the same column count, 3, as the layout manager, so the gaps
		// line up with the grid.
		recyclerView.addItemDecoration(new GridSpacingDecoration(
				(int) getResources().getDimension(R.dimen.theme_navigate_gap), 3));
		recyclerView.setAdapter(adapter);
		presenter.loadThemes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && data != null) {
			// A missing extra yields -1. Both that value and position 0 return here and leave the
			// list and refreshRequired unchanged.
			int deletedPostion = data.getIntExtra("delete_position", -1);
			if (deletedPostion <= 0) {
				return;
			}
			refreshRequired = true;
			adapter.removeItemAt(deletedPostion);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.logDebug(log, "Lifecycle: onStart ");
		if (presenter != null) {
			presenter.onCreate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.logDebug(log, "Lifecycle: onStop ");
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logDebug(log, "Lifecycle: onDestroy ");
		if (presenter != null) {
			presenter.onStop();
		}
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("refresh_theme_main", refreshRequired);
		// The result code is always RESULT_CANCELED, so the caller reads the boolean extra to
		// decide whether to refresh.
		setResult(RESULT_CANCELED, data);
		super.finish();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public float getAspectRatio() {
		return 0.5609756f;
	}

	@Override
	public void showThemes(List<ThemeItem> themes) {
		if (adapter != null && themes != null && themes.size() > 0) {
			adapter.notifyDataSetChanged();
			adapter.updateItems(themes);
			Logger.logDebug(log, "show theme count:" + themes.size());
		} else {
			Logger.logError(log, "show wallpaper is null");
		}
		Logger.logDebug(log, "notifyDataSetChanged()");
	}

	@Override
	public void onDataChanged(DataSync.DataListener.ChangeType type, ThemeItem item) {
		if (type == DataSync.DataListener.ChangeType.CREATE) {
			// New items are appended at the index equal to the current data size; for example, 5
			// items gives index 5.
			adapter.insertItem(adapter.getDataSize(), item);
		} else if (type == DataSync.DataListener.ChangeType.DELETE) {
			adapter.removeItem(item);
		}
	}

	// ************************** view holder **********************

	class LocalThemeViewHolder extends RecyclerView.ViewHolder {
		protected ImageView thumbnail;
		protected TextView name;
		protected ImageView inUse;

		public LocalThemeViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.item_img_thumbnail);
			name = (TextView) view.findViewById(R.id.item_txt_name);
			inUse = (ImageView) view.findViewById(R.id.item_img_inuse);
		}
	}

	// ***************** adapter ********************************

	class LocalThemeAdapter extends ArtistAdapter<ThemeItem> {

		public LocalThemeAdapter(Context context) {
			super(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
			if (null == holder) {
				// This runs only when the base adapter returns no holder of its own. The click
				// listener is attached to every holder either way.
				View view = inflater.inflate(R.layout.item_theme, null);
				holder = new LocalThemeViewHolder(view);
			}
			setItemClickListener(holder);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			LocalThemeViewHolder localHolder = (LocalThemeViewHolder) holder;
			ThemeItem item = items.get(position);
			ThemeItem olditem = (ThemeItem) holder.itemView.getTag();
			holder.itemView.setTag(olditem);
			// An item whose file path is "DefaultTheme" shows a packaged drawable. Every other
			// item gets its preview from the presenter at the activity's column width and item
			// height.
			if ("DefaultTheme".equals(item.getFilePath())) {
				localHolder.thumbnail.setImageResource(R.drawable.default_theme);
			} else {
				LocalTheme.this.presenter.bindPreview(olditem, item, LocalTheme.this.columnWidth,
						LocalTheme.this.itemHeight, localHolder.thumbnail);
			}
			localHolder.name.setText(item.getTitle());
			// inUse is set on every bind because a recycled view keeps the state of the item it
			// showed before.
			if (item.isApplied()) {
				localHolder.inUse.setVisibility(View.VISIBLE);
			} else {
				localHolder.inUse.setVisibility(View.GONE);
			}
		}

		/**
		 * Matches first on localized info, then on file path, and stops at the first match.
		 */
		public void removeItem(ThemeItem item) {
			// The loop breaks right after its single removal, so the shifted indices and the stale
			// count are never used. An entry with an empty theme id can still match by path, and
			// if nothing matches the list is left untouched.
			int count = items.size();
			for (int i = 0; i < count; i++) {
				ThemeItem v = items.get(i);
				if (!TextUtils.isEmpty(v.getThemeId())
						&& v.getThemeId().equals(item.getThemeId())) {
					items.remove(i);
					notifyItemRemoved(i);
					break;
				} else if (!TextUtils.isEmpty(v.getFilePath())
						&& v.getFilePath().equals(item.getFilePath())) {
					items.remove(i);
					notifyItemRemoved(i);
					break;
				}
			}
		}
	}
}
