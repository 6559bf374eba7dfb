/*
 * Serves two roles, chosen by the launching intent's action. For ACTION_CREATE_SHORTCUT it returns
 * a shortcut result that reopens this screen and finishes at once. Otherwise it lays out a
 * two-column grid, runs the same storage-permission chain as LocalTheme after 50 ms, and asks a
 * WallpaperDetailPresenter to load wallpapers. The adapter is attached to the grid only when the
 * first non-empty list arrives in showWallpapers, and a click on a cell is forwarded to the
 * presenter with its position and item.
 */
package com.valvavio.theme.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.theme.R;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.presenter.BasePresenter;
import com.valvavio.theme.presenter.ThemeView;
import com.valvavio.theme.presenter.WallpaperDetailPresenter;
import com.valvavio.theme.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸列表界面
 * 
 */
public class LocalWallpaper extends ThemeActivity implements ThemeView.WallpaperView {

	private static final Logger.LogTag log = new Logger.LogTag("LocalWallpaper");

	private WallpaperAdapter adapter;
	private WallpaperDetailPresenter presenter;
	private RecyclerView recyclerView;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
			createShortcutResult();
		} else {
			setContentView(R.layout.wallpapers);
			initAdapter();
			initRecyclerView();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					com.example.captain_miao.grantap.a_2.a(LocalWallpaper.this)
							.a(ImageHelper.PERMISSION_READ_STORAGE, ImageHelper.PERMISSION_WRITE_STORAGE)
							.a("request the permission")
							.a(new com.example.captain_miao.grantap.a.a_2() {
								@Override
								public void b() {
									Toast.makeText(LocalWallpaper.this, ExternalResources.getLocalizedString(LocalWallpaper.this,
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
	}

	@Override
	protected void initPresenter() {
		presenter = new WallpaperDetailPresenter(this, this);
	}

	@Override
	protected BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	protected String getPageTitle() {
		return ExternalResources.getLocalizedString(this, R.string.wallpaper_title, "wallpaper_title");
	}

	private void createShortcutResult() {
		// The shortcut's target is this same activity class, so tapping the shortcut opens the
		// wallpaper list without the create-shortcut action.
		Intent shortcutIntent = new Intent(this, getClass());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// The name is read straight from resources, not through ExternalResources as getPageTitle
		// does.
		String title = getResources().getString(R.string.wallpaper_title);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// The result carries both a bitmap icon and an icon resource.
		Bitmap icon = getShortcutIcon();
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.wallpaper_icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		setResult(RESULT_OK, intent);
		finish();
	}

	private Bitmap getShortcutIcon() {
		// The cast needs wallpaper_icon to resolve to a bitmap drawable; any other drawable type
		// throws ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
				R.drawable.wallpaper_icon);
		if (bd != null) {
			return bd.getBitmap();
		}
		return null;
	}

	private void initAdapter() {
		adapter = new WallpaperAdapter(this);
		// The presenter must already exist from initPresenter, and it receives every cell click.
		adapter.setClickListener(presenter);
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.wallpaper_recyclerview);
		// Both the layout manager and the spacing take their column count from getColumnCount, so
		// the two stay at 2 together.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, getColumnCount());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new GridSpacingDecoration(
				(int) getResources().getDimension(R.dimen.theme_navigate_gap),
				getColumnCount()));

		// No adapter is set here; showWallpapers attaches it when data first arrives.
		presenter.loadWallpapers();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public float getAspectRatio() {
		return 1.137255f;
	}

	@Override
	public void showWallpapers(List<WallpaperItem> models) {
		// The shortcut answer builds no list, yet its presenter listens from onCreate on: the
		// first start's scan still delivers the stored wallpapers.
		if (adapter == null) {
			return;
		}
		if (models != null && models.size() > 0) {
			// The list is replaced, not merged: it is cleared and then refilled. The first
			// delivery attaches the adapter, which then draws every item, and later deliveries
			// only need notifyDataSetChanged. A null or empty list leaves the current wallpapers
			// in place.
			adapter.clearItems();
			adapter.addItems(models);
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			Logger.logDebug(log, "show theme count:" + models.size());
		} else {
			Logger.logError(log, "show wallpaper is null");
		}
	}

	// ************************** view holder **********************

	class WallpaperViewHolder extends RecyclerView.ViewHolder {
		protected ImageView thumbnail;

		public WallpaperViewHolder(View view) {
			super(view);
			thumbnail = (ImageView) view.findViewById(R.id.item_img_thumbnail);
		}
	}

	// ***************** adapter ********************************

	private class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private List<WallpaperItem> items;
		/**
		 * Set by setClickListener; clicks are ignored while it is null.
		 */
		private OnItemClickListener clickListener;

		/**
		 * 构造方程
		 * 
		 * @param context
		 */
		public WallpaperAdapter(Context context) {
			this.items = new ArrayList<WallpaperItem>();
			this.context = context;
		}

		public void setClickListener(OnItemClickListener listener) {
			this.clickListener = listener;
		}

		public void clearItems() {
			this.items.clear();
		}

		public void addItems(List<WallpaperItem> models) {
			this.items.addAll(models);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createWallpaperHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindWallpaperHolder((WallpaperViewHolder) holder, position);
		}

		@Override
		public int getItemCount() {
			return null != items && items.size() > 0 ? items.size() : 0;
		}

		public WallpaperViewHolder createWallpaperHolder(ViewGroup parent, int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The layout is inflated with no parent, so its root layout attributes are not
			// resolved against the RecyclerView.
			final View v = inflater.inflate(R.layout.item_wallpaper, null);
			final WallpaperViewHolder holder = new WallpaperViewHolder(v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						// The position is read when the click happens, not when the holder is
						// built, because the holder is rebound to other positions as the grid
						// scrolls.
						int position = holder.getLayoutPosition();
						clickListener.onItemClick(v, position, items.get(position));
					}
				}
			});
			return holder;
		}

		public void bindWallpaperHolder(WallpaperViewHolder holder, int position) {
			WallpaperItem item = items.get(position);
			// The tag holds the item this view showed before, or null on the first bind. It is
			// passed to the presenter along with the new item and then replaced by the new one.
			WallpaperItem olditem = (WallpaperItem) holder.itemView.getTag();
			holder.itemView.setTag(item);
			presenter.bindPreview(olditem, item, LocalWallpaper.this.columnWidth, LocalWallpaper.this.itemHeight,
					holder.thumbnail);
		}
	}
}
