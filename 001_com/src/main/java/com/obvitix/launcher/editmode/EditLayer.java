/*
 * Runs the launcher's edit-mode overlay. It shows a row of function entries (wallpaper, widgets,
 * transition effects, arrange) that slides in over the workspace and hotseat, and each entry opens
 * a list in the same panel. setOrientation enters edit mode: it loads widget groups in the
 * background, records the current page and plays the entry animation. From then on, editType
 * decides back handling, pull-to-refresh behaviour, move permission and which view scrolls. Widget
 * items are inflated into widgetScrollLayout and either start a drag or are added to the workspace
 * directly. Wallpapers come from two local folders or from a paged online JSON list whose
 * downloads are tracked through DownloadManager broadcasts, and hideEditLayer and exitEditMode
 * undo all of this state.
 */
package com.obvitix.launcher.editmode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DownloadManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obvitix.launcher.BackgroundExecutor;
import com.obvitix.launcher.CellLayout;
import com.obvitix.launcher.CellTag;
import com.obvitix.launcher.DisplayStyle;
import com.obvitix.launcher.DragController;
import com.obvitix.launcher.DragObject;
import com.obvitix.launcher.DragSource;
import com.obvitix.launcher.EditGridAdapter;
import com.obvitix.launcher.EditItemType;
import com.obvitix.launcher.HotseatView;
import com.obvitix.launcher.IconCache;
import com.obvitix.launcher.Launcher;
import com.obvitix.launcher.LauncherApplication;
import com.obvitix.launcher.PageSwitchListener;
import com.obvitix.launcher.PendingItemInfo;
import com.obvitix.launcher.PendingShortcutInfo;
import com.obvitix.launcher.PendingWidgetInfo;
import com.obvitix.launcher.PreviewType;
import com.obvitix.launcher.TransitionEffect;
import com.obvitix.launcher.WallpaperAdapter;
import com.obvitix.launcher.Workspace;
import com.obvitix.launcher.model.EffectItem;
import com.obvitix.launcher.model.OnlineWallpaper;
import com.obvitix.launcher.model.WidgetGroup;
import com.obvitix.launcher.preference.PreferenceUtils;
import com.obvitix.launcher.pulltorefresh.OnRefreshListener;
import com.obvitix.launcher.pulltorefresh.PullToRefreshView;
import com.obvitix.launcher.pulltorefresh.RefreshMode;
import com.obvitix.launcher.storage.StoragePaths;
import com.obvitix.launcher.view.HorizontalListView;
import com.obvitix.launcher.view.MovedFrameLayoutWrapper;
import com.obvitix.launcher.view.MovedStatusImpl;
import com.obvitix.launcher.view.MyHorizontalScrollView;
import com.obvitix.launcher.widget.WidgetHelper;
import com.obvitix.launcher.widget.WidgetInfo;
import com.obvitix.util.DownloadFinishTask;
import com.obvitix.util.TaskHelper;
import com.obvitix.util.Utilities;
import com.valvavio.launcher.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLayer extends FrameLayout implements View.OnClickListener, DragSource, PageSwitchListener, OnRefreshListener<FrameLayout>, MovedStatusImpl{
	
	/**
	 * Twice the display width in pixels. It is static, so every EditLayer instance shares it, and
	 * initResources overwrites it whenever a layer is constructed.
	 */
	public static int screenWidthDouble;
	/**
	 * Display height in pixels, also shared across instances and rewritten by initResources.
	 */
	public static int screenHeight;

	/**
	 * Folder of wallpapers in the system image. scanWallpaperFiles lists it first, keeping only
	 * .png and .jpg names.
	 */
	public static final File systemWallpaperDir = new File(Environment.getRootDirectory(),"/media/wallpapers/");
	/**
	 * External-storage wallpaper folder, scanned after the system folder. startWallpaperDownload
	 * saves downloads under the same relative public directory, so finished downloads show up in
	 * the next scan.
	 */
	public static final String externalWallpaperPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/LEWA/theme/deskwallpaper/";
	/**
	 * Set by createCropIntent to the file the crop activity is asked to write its result into.
	 */
	Uri cropOutputUri ;
	/**
	 * Set by computeDensityFlags; after that method runs it is true only when the display density
	 * is exactly 1.5.
	 */
	public static boolean useSmallWallpaper = false;
	/**
	 * Density bucket name chosen by computeDensityFlags from densityDpi; unknown values fall back
	 * to the high-density bucket.
	 */
	public static String densityBucket = "";

	/**
	 * Reused by addWidgetFromView to draw and tint drag bitmaps. Each use attaches a bitmap and
	 * detaches it again, so the canvas never holds a bitmap between calls.
	 */
	private Canvas scratchCanvas;
	private int hotseatCellSize;
	private int dragMultiplyColor;
	/**
	 * Becomes true when a drag starts from a widget item and is cleared only by
	 * clearWallpaperFlag.
	 */
	private boolean widgetAdding;
	private DisplayMetrics displayMetrics;
	MovedFrameLayoutWrapper movedLayerWrapper;
	
	public FrameLayout componentGroupList;
	public MyHorizontalScrollView componentListScroll;
	public ListView appWidgetList;

	public LinearLayout widgetScrollLayout;
	LinearLayout widgetListLayout;
	
	View widgetPanelView;
	ImageView wallpaperPreview;
	
	public HorizontalListView editHorizontalList;
	public LinearLayout funItemList;
	public LinearLayout editModeListLayout;
	
	private LinearLayout editListLayout;
	public TextView widgetFunView;
	public TextView animFunView;
	public TextView arrangeFunView;
	public TextView wallpaperFunView;
	
	private int previewSize;
	/**
	 * Page index captured when edit mode starts, used for the entry notification and to look up
	 * the first cell layout.
	 */
	private int currentScreen;
	private boolean editMode;
	

	/**
	 * Index into onlineWallpaperArray of the next entry setOnlineWallpaperData will read;
	 * exitEditMode resets it to 0.
	 */
	int onlineLoadIndex;
	CellLayout currentCellLayout;
	/**
	 * When non-null, showWidgetGroups uses this list instead of rebuilding it from widgetGroups;
	 * exitEditMode clears it and drops it.
	 */
	private List<Object> cachedWidgetInfos;
	
	/**
	 * Scale the tapped widget group grows to when it is expanded; hideWidgetGroups shrinks it back
	 * from the same value.
	 */
	public float scaleFactor = 1.2f;
	/**
	 * Set once the widget items finish flying in. While it is true, showWidgetGroups keeps the
	 * existing child views instead of rebuilding them, and back from the group list leads to the
	 * function panel.
	 */
	public boolean widgetsGroupExpanded = false;
	private FrameLayout editContainer;
	private View editBackground;
	/**
	 * Y coordinate where the hotseat begins (screen height minus hotseat height). onTouchEvent
	 * consumes every touch below it.
	 */
	private int workspaceBottomLimit;
	Launcher launcher;
	Workspace workspace;
	/**
	 * Maps DownloadManager ids to the wallpapers being fetched, so the completion broadcast can
	 * find the matching item. Entries are removed on success or failure.
	 */
	HashMap<Long, OnlineWallpaper> pendingDownloads = new HashMap<Long, OnlineWallpaper>();
	private int hotseatHeight;
	private PackageManager packageManager;
	/**
	 * True while the online wallpaper list request is in flight. It stops canPageBack from leaving
	 * the online list mid-request.
	 */
	boolean onlineWallpaperPending = false;
	boolean onlineWallpaperEnabled_;
	WallpaperAdapter wallpaperAdapter;
	String wallpaperPathCache;
    JSONArray onlineWallpaperArray;
    List<File> wallpaperFiles;
    Context appContext;
    /**
     * True from the start of showEditAnimation until its end listener runs. hideEditLayer and
     * exitEditMode refuse to act while it is set.
     */
    boolean animating;
	private int currentPage;
	private Drawable defaultWidgetPreview;
	private IconCache iconCache;
	private DragController dragController;
	/**
	 * Counts preview loads started by addWidgetItem. onClick clears queued preview tasks only when
	 * this is zero or less.
	 */
	int pendingPreviewLoads;
	/**
	 * Padding around an icon as a fraction of the icon size, e.g. 96 px icons get 24 px padding in
	 * createWidgetPreview.
	 */
	private final float iconScaleFactor = 0.25f;
	
	/**
	 * Current panel of the overlay. Nearly every callback below switches on it, so it must change
	 * whenever the visible list changes.
	 */
	private EditType editType;
	private EditOrientation orientation = EditOrientation.VERTICAL;

	private Resources resources;
    long lastUpdateTime;
	
	/**
	 * Written on a background thread by loadWidgetGroups and read on the UI thread, hence
	 * volatile; the list is assigned only after it is fully built.
	 */
	private volatile List<WidgetGroup> widgetGroups;
	private Map<String, ArrayList<Object>> widgetGroupMap;

    Runnable pendingRunnable = null;
    /**
     * Set that animateViewProperty started most recently. isAnimating reports only on this set,
     * not on pendingAnimators.
     */
    private AnimatorSet runningAnimatorSet;
    /**
     * True only while the arrange entry rearranges and saves the current page, so isArranging can
     * report it during that work.
     */
    private boolean arrangingItems;
	private int unusedCounter = 0;
	/**
	 * Id returned by the latest DownloadManager enqueue; stays -1 until a download starts.
	 */
	private long downloadId = -1L;
    private DownloadManager downloadManager;
    
    /**
     * Runs on the main looper. Message 100 adds widget items from index arg1 up to, but not
     * including, arg2; message 10001 ends the pull-to-refresh spinner.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                	addWidgetItems((List<Object>)msg.obj, msg.arg1, msg.arg2);
                	break;
                	
                case 10001:
                    if(movedLayerWrapper != null){
                    	movedLayerWrapper.onRefreshComplete();
                    }
                	break;
            }
            
        }
    };
    
    /**
     * The context must be the Launcher activity, because initResources casts it.
     */
    public EditLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	/**
	 * Accepts .png and .jpg names in any letter case; used for the external wallpaper folder.
	 */
	FilenameFilter wallpaperFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			String name = filename.toLowerCase();
			return name.endsWith(".png") || name.endsWith(".jpg");
		}
	};
	/**
	 * Number of online wallpapers shown per page by setOnlineWallpaperData.
	 */
	private int onlinePageSize = 5;
	/**
	 * Animators registered through addRunningAnimator so that cancelRunningAnimations can stop
	 * them as a group.
	 */
	private List<Animator> pendingAnimators = new ArrayList<Animator>();
	/**
	 * Set while a widget group is expanded. onTouchEvent then consumes all touches and further
	 * group taps are ignored until hideWidgetGroups clears it.
	 */
	boolean touchLocked = false;

	/**
	 * True while loadWidgetGroups runs. showWidgetGroups and onClick check it to avoid reading
	 * half-loaded data.
	 */
	private volatile boolean loadingWallpapers = false;
	
	/**
	 * Builds the drag bitmap for a widget. If the provider has a preview image, that image is
	 * capped to the widget's cell footprint; otherwise it draws a box of span times cell size,
	 * with the app icon centred. Negative maximums mean no limit, and currentCellLayout must be
	 * set.
	 */
	private Bitmap createWidgetPreview(ComponentName provider, int previewImage,
			int iconId, int cellHSpan, int cellVSpan, int maxWidth, int maxHeight) {
		String packageName = provider.getPackageName();
		if (maxWidth < 0) maxWidth = Integer.MAX_VALUE;
		if (maxHeight < 0) maxHeight = Integer.MAX_VALUE;

		int cellWidth = currentCellLayout.getCellWidth();
		int cellHeight = currentCellLayout.getCellHeight();

		Drawable drawable = null;
		if (previewImage != 0) {
			drawable = packageManager.getDrawable(packageName, previewImage, null);
			if (drawable == null) {
				Log.w("EditLayer", "Can't load widget preview drawable 0x" +
						Integer.toHexString(previewImage) + " for provider: " + provider);
			}
		}

		int previewWidth;
		int previewHeight;
		
		if (drawable != null) {
			previewWidth = drawable.getIntrinsicWidth();
			previewHeight = drawable.getIntrinsicHeight();
			// A real preview image is also limited to the area its spans cover, e.g. 2x1 spans
			// with 200 px cells cap it at 400 x 200.
			maxWidth = Math.min(maxWidth, cellWidth * cellHSpan);
			maxHeight = Math.min(maxHeight, cellHeight * cellVSpan);
		} else {
			previewWidth = cellWidth * cellHSpan;
			previewHeight = cellHeight * cellVSpan;
			// With no preview image and equal spans, the box is a square sized from the icon: a 96
			// px icon gives padding 24, so 1x1 yields 144 and 2x2 yields 192.
			if (cellHSpan == cellVSpan) {
				int padding = (int)(hotseatCellSize * iconScaleFactor);
				previewHeight = cellHSpan > 1 ? hotseatCellSize + padding * 4 : hotseatCellSize + padding * 2;
				previewWidth = previewHeight;
			}
		}

		// Width is fitted first and height checked after that scale. A 400 x 300 preview with
		// limits 200 x 200 gets scale 0.5, giving 200 x 150, which already fits.
		float scale = 1.0f;
		if (previewWidth > maxWidth) {
			scale = maxWidth / (float) previewWidth;
		}
		if (previewHeight * scale > maxHeight) {
			scale = maxHeight / (float) previewHeight;
		}
		if (scale != 1.0f) {
			// The compound assignment truncates the float product back to int, so 150.9 becomes
			// 150.
			previewWidth *= scale;
			previewHeight *= scale;
		}

		int mBitmapWidth = previewWidth;
		int mBitmapHeight = previewHeight;
		int bitmapWidth = mBitmapWidth;
		int bitmapHeight = mBitmapHeight;

		Bitmap preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

		if (drawable != null) {
			drawIntoBitmap(drawable, preview, 0, 0, previewWidth, previewHeight);
		} else {
			int padding = (int)(hotseatCellSize * iconScaleFactor);
			float mIconSize = hotseatCellSize + padding * 2;
			float minScale = 1.0f;
			// When the box is smaller than an icon plus padding, the icon shrinks by the smaller
			// ratio, e.g. a 120 x 144 box with a 144 icon area gives minScale about 0.83.
			if (bitmapWidth < mIconSize || bitmapHeight < mIconSize) {
				minScale = Math.min((float) bitmapWidth / (mIconSize),
						(float) bitmapHeight / (mIconSize));
			}

			// The default preview background is drawn only for widgets larger than one cell; a 1x1
			// preview shows just the icon.
			if (cellHSpan != 1 || cellVSpan != 1) {
				drawIntoBitmap(defaultWidgetPreview, preview, 0, 0, bitmapWidth,
						bitmapHeight);
			}

			// Draw the icon in the center
			try {
				int iconSize = (int) (hotseatCellSize * minScale);
				int offset = (int)((bitmapWidth / 2) - (hotseatCellSize * minScale / 2.0f));
				int offsetY = (int)((bitmapHeight / 2) - (hotseatCellSize * minScale / 2.0f));
				Drawable icon = null;
				// Only a positive icon id is looked up; otherwise, or if the lookup yields null,
				// the generic application icon is used.
				if (iconId > 0){
					icon = iconCache.getIcon(packageName, iconId);
				}

				if (icon == null) {
					Resources r = launcher.getResources();
					icon = r.getDrawable(R.drawable.ic_launcher_application);
				}

				drawIntoBitmap(icon, preview, offset, offsetY, iconSize, iconSize);
			} catch (Resources.NotFoundException e) { }
		}

		return preview;
	}

	/**
	 * Wraps the items in a grid adapter and sets the list to ten times the effect item width, so
	 * the list is wide enough to scroll horizontally.
	 */
	private EditGridAdapter setupGridAdapter(HorizontalListView horListView, List<Object> itemList, EditItemType itemType){
		EditGridAdapter adapter = new EditGridAdapter(launcher, itemList, itemType, DisplayStyle.GRID);
		int width = resources.getDimensionPixelSize(R.dimen.edit_anim_width)*10;
		horListView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		horListView.setAdapter(adapter);
		return adapter;
	}

	/**
	 * Turns one raw entry into a pending item for adding to the workspace. Provider infos become
	 * widget items with span and minimum span, activity infos become 1x1 shortcuts, and WidgetInfo
	 * entries become widget items. Any other type returns null. If a description view is given, it
	 * gets the label, plus the span size for widgets.
	 */
	private PendingItemInfo createWidgetItem(Context context, PackageManager packageManager, Object itemInfo, TextView descriptionView) {
		PendingItemInfo widgetInfo =  null;
		String msgFormat = getResources().getString(R.string.widget_dims_format);
		if(itemInfo instanceof AppWidgetProviderInfo){
			AppWidgetProviderInfo providerInfo = (AppWidgetProviderInfo) itemInfo;
			widgetInfo = new PendingWidgetInfo(providerInfo, null, null);
			int[] mSpan = Launcher.getSpanForWidget(context, providerInfo);
			widgetInfo.spanX =  mSpan[0];
			widgetInfo.spanY = mSpan[1];
			int[] mMinSpan = Launcher.getMinSpanForWidget(context, providerInfo);
			widgetInfo.minSpanX =  mMinSpan[0];
			widgetInfo.minSpanY = mMinSpan[1];
			if(null != descriptionView){
				descriptionView.setText(providerInfo.label.concat(String.format(msgFormat, Integer.valueOf(mSpan[0]), Integer.valueOf(mSpan[1]))));
			}
		}else if (itemInfo instanceof ResolveInfo) {
			ResolveInfo mInfo = (ResolveInfo) itemInfo;
			widgetInfo = new PendingShortcutInfo(mInfo.activityInfo);
			widgetInfo.itemType = 1;
			widgetInfo.spanX = 1;
			widgetInfo.spanY = 1;
			widgetInfo.setComponentName(new ComponentName(mInfo.activityInfo.packageName, mInfo.activityInfo.name));
			if(null != descriptionView){
				descriptionView.setText(mInfo.loadLabel(packageManager).toString());
			}
		} else if(itemInfo instanceof WidgetInfo){
			WidgetInfo mInfo = (WidgetInfo) itemInfo;
			widgetInfo = new PendingWidgetInfo(mInfo);
			// For WidgetInfo entries, the spans are used here only for the description text.
			int[] mSpan = new int[]{mInfo.spanX, mInfo.spanY};
			if(null != descriptionView){
				String description = resources.getString(mInfo.labelRes);
				descriptionView.setText(description.concat(String.format(msgFormat, Integer.valueOf(mSpan[0]), Integer.valueOf(mSpan[1]))));
			}
		}

		return widgetInfo;
	}

	/**
	 * Looks up one download by id. On success it marks the matching wallpaper downloaded, applies
	 * it first if apply was requested, and refreshes the list. On failure it forgets the id and
	 * removes the download. Other statuses, an unknown id or an empty cursor change nothing.
	 */
	private void handleDownloadStatus(long downloadId){
		DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        // The DownloadManager is obtained on first use; startWallpaperDownload does the same.
        if(null == downloadManager){
            downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {

        	int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

        	switch (status) {
            case DownloadManager.STATUS_SUCCESSFUL:
            		OnlineWallpaper info = pendingDownloads.get(downloadId);
            		if(info != null){
            			// Applying runs DownloadFinishTask on the saved file and records the path
            			// in settings, as a local wallpaper tap does.
            			if(info.isApplyPending()){
            				String path = Utilities.getWallpaperFilePath(info);
            				DownloadFinishTask finishTask = new DownloadFinishTask(appContext, launcher, path, 0);
            				LauncherApplication.setWallpaperUpdating(true);
            				TaskHelper.execute(finishTask);
            				setWallpaperPath(path);
            			}
                        info.setDownloaded(true);
                        info.setDownloading(false);
                        pendingDownloads.remove(downloadId);
                        wallpaperAdapter.notifyDataSetChanged();
            		}
                break;
            case DownloadManager.STATUS_FAILED:
                pendingDownloads.remove(downloadId);
                downloadManager.remove(downloadId);
                break;
        
            default:
                break;
        	}
        }
	}

    private void onDownloadProgress(long downloadId, int totalBytes, int receivedBytes, int percentage){

    }
	
	/**
	 * Registered in setOrientation and unregistered in exitEditMode, so completion broadcasts are
	 * handled only while edit mode is active. A missing id extra arrives as -1 and matches no
	 * pending download.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                handleDownloadStatus(downloadId);
            }
        }
    };
	
	/**
	 * Reads everything that depends only on resources and the display. It casts the context to
	 * Launcher, so constructing the layer from any other context throws ClassCastException.
	 */
	private void initResources(Context context) {
		launcher = (Launcher) context;
		appContext = launcher.getApplicationContext();
		resources = context.getResources();
		packageManager = context.getPackageManager();
		hotseatCellSize = IconCache.getIconSize(resources);
		// Shortcut drag bitmaps are 1.5 times the icon size, e.g. 144 px for a 96 px icon.
		previewSize = (int) (hotseatCellSize * 1.5f);
		scratchCanvas = new Canvas();
		dragMultiplyColor = resources.getColor(R.color.drag_view_multiply_color);
		defaultWidgetPreview = resources.getDrawable(R.drawable.default_widget_preview_holo);
		iconCache = ((LauncherApplication) context.getApplicationContext()).getIconCache();

		displayMetrics = new DisplayMetrics();
		launcher.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidthDouble = displayMetrics.widthPixels * 2;
		screenHeight = displayMetrics.heightPixels;
		hotseatHeight = resources.getDimensionPixelSize(R.dimen.hotseat_height);
		// E.g. a 1920 px tall display with a 240 px hotseat gives a limit of 1680.
		workspaceBottomLimit = displayMetrics.heightPixels - hotseatHeight;
        computeDensityFlags();
        onlineWallpaperEnabled_ = resources.getBoolean(R.bool.config_online_wallpaper);
	}

	/**
	 * Draws unscaled and untinted; the -1 colour argument turns off the multiply pass.
	 */
	private void drawIntoBitmap(Drawable drawable, Bitmap bitmap, int x, int y, int width, int height){
		drawScaledIntoBitmap(drawable, bitmap, x, y, width, height, 1.0f, -1);
	}

	/**
	 * Draws a drawable into a bitmap at a given rectangle. The drawable's own bounds are saved and
	 * restored, so shared drawables such as defaultWidgetPreview keep their original bounds. A
	 * null bitmap does nothing. Any colour other than -1 applies the dragMultiplyColor multiply
	 * tint; the argument's value is not drawn.
	 */
	private void drawScaledIntoBitmap(Drawable drawable, Bitmap bitmap, int x, int y, int width, int height, float scale, int color){
		if(null != bitmap){
			Canvas canvas = new Canvas(bitmap);
			canvas.scale(scale, scale);
			Rect rect = drawable.copyBounds();
			drawable.setBounds(x, y, x + width, y + height);
			drawable.draw(canvas);
			drawable.setBounds(rect);

			if (color != -1) {
				canvas.drawColor(dragMultiplyColor, PorterDuff.Mode.MULTIPLY);
			}

			// Detaches the bitmap so the canvas holds no reference to it after drawing.
			canvas.setBitmap(null);
		}
	}

	/**
	 * Animates view1 from x1 to 0 (slides in) and view2 from 0 to x2 (slides out) together for 500
	 * ms with deceleration. Either view may be null. Each animator also goes into
	 * pendingAnimators, and the set replaces runningAnimatorSet, so isAnimating follows the newest
	 * transition.
	 */
	private void animateViewProperty(Property<View, Float> porperty, View view1, float x1, View view2, float x2, AnimatorListenerAdapter listenerAdapter){
		runningAnimatorSet = new AnimatorSet();
		runningAnimatorSet.setDuration(500);
		List<Animator> itemAnimators = new ArrayList<Animator>();
		
		if(null != view1){
			ObjectAnimator inAnimator = ObjectAnimator.ofFloat(view1, porperty, x1, 0.0f);
			addRunningAnimator(inAnimator);
			itemAnimators.add(inAnimator);
		}

		if(null != view2){
			ObjectAnimator outAnimator = ObjectAnimator.ofFloat(view2, porperty, 0.0f, x2);
			addRunningAnimator(outAnimator);
			itemAnimators.add(outAnimator);
		}
		
		if(null != listenerAdapter){
			runningAnimatorSet.addListener(listenerAdapter);
		}
		runningAnimatorSet.playTogether(itemAnimators);
		runningAnimatorSet.setInterpolator(new DecelerateInterpolator());
		runningAnimatorSet.start();
	}

	/**
	 * view1 rises from three times its height below its rest position; view2 drops by exactly its
	 * own height.
	 */
	private void animateVertical(View view1, View view2, AnimatorListenerAdapter listenerAdapter){
		float viewHeight1 = 0;
		float viewHeight2 = 0;
		if(view1 != null){
			viewHeight1 = view1.getHeight()*3;
		}
		if(view2 != null){
			viewHeight2 = (view2.getHeight());
		}
		animateViewProperty(TRANSLATION_Y, view1, viewHeight1, view2, viewHeight2, listenerAdapter);
	}
	
	/**
	 * Both views travel 1.2 widths so they clear the screen. With set false and 1000 px widths,
	 * view1 starts at +1200 and view2 ends at -1200; set true mirrors this, so view1 enters from
	 * the left and view2 leaves to the right.
	 */
	private void animateHorizontal(View view1, View view2, AnimatorListenerAdapter listenerAdapter, boolean set){
		float viewX1 = 0;
		float viewX2 = 0;
		int orientation = 1;
		if(set){
			orientation = -1;
		}
		
		if(view1 != null){
			viewX1 = orientation*(1.2f)*(view1.getWidth());
		}
		if(view2 != null){
			viewX2 = -orientation*(1.2f)*(view2.getWidth());
		}
		animateViewProperty(TRANSLATION_X, view1, viewX1, view2, viewX2, listenerAdapter);
	}

	/**
	 * Animates scale and alpha for 600 ms in one of three modes: with no selected view, every item
	 * in widgetScrollLayout; with simple, every item except the selected one; otherwise only the
	 * selected view. It bounces when the alpha does not change. Without a listener, the default
	 * one turns hardware layers off when the set ends. Nothing starts if no view qualifies.
	 */
	private void animateScaleAlpha(View selectedView, boolean simple, float startScale, float endScale, float startAlpha, float endAlpha, Animator.AnimatorListener listener){
		List<Animator> animators = new ArrayList<Animator>();
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(SCALE_X, startScale, endScale);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(SCALE_Y, startScale, endScale);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(ALPHA, startAlpha, endAlpha);
		if (null == selectedView) {
			int childCount = widgetScrollLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				animators.add(ObjectAnimator.ofPropertyValuesHolder(widgetScrollLayout.getChildAt(i), scaleX, scaleY, alpha));
			}
		} else if(null != selectedView && simple){
			int childCount = widgetScrollLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = widgetScrollLayout.getChildAt(i);
				if (view != selectedView) {
					animators.add(ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, alpha));
				}
			}
		} else{
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(selectedView, scaleX, scaleY, alpha);
			if(startAlpha == endAlpha){
				animator.setInterpolator(new BounceInterpolator());
			}
			animators.add(animator);
		}
		if (animators.size() > 0) {
			AnimatorSet animatorSet = new AnimatorSet();
			if(null != listener){
				animatorSet.addListener(listener);
			}else{
				animatorSet.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						setHwLayerEnabled(false);
					}
				});
			}
			animatorSet.setDuration(600);
			animatorSet.playTogether(animators);
			animatorSet.start();
		}
	}

	/**
	 * Restores the collapse-state expand icon and label on every item, then fades the items other
	 * than the expanded one from 0.1 back to full alpha.
	 */
	private void resetWidgetItems() {
		int childCount = widgetScrollLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = widgetScrollLayout.getChildAt(i);
			TextView textView =(TextView) childAt.findViewById(R.id.item_tv);
			ImageView imageView = (ImageView) childAt.findViewById(R.id.item_expand);
			imageView.setImageResource(R.drawable.widget_expand);
			textView.setVisibility(View.VISIBLE);
		}
		
		animateScaleAlpha(widgetPanelView, true, 1, 1, .1f, 1, null);
	}
	
	/**
	 * Inflates one tile for a widget group or a single widget and starts its preview load. Groups
	 * show an expand icon and expand on tap. Single widgets are added on tap and dragged on long
	 * press. Groups of type home_gadgets get the home-widget title, and their type is rewritten
	 * before the preview is loaded.
	 */
	private void addWidgetItem(Object itemInfo){
		WidgetGroup group = null;
		if(null != itemInfo){
			final PackageManager packageManager = appContext.getPackageManager();
			PreviewType componentType = null;
			PendingItemInfo widgetItem = null;
			boolean widgetOrApp = false;
			View view = View.inflate(appContext, R.layout.edit_widget_item, null);
			int itemWidth = getResources().getDimensionPixelSize(R.dimen.edit_widget_width);
			view.setLayoutParams(new LayoutParams(itemWidth, -1));
			final ImageView imageView = (ImageView) view.findViewById(R.id.item_iv);
			final TextView textView = (TextView) view.findViewById(R.id.item_tv);
			ImageView expandImageView = (ImageView) view.findViewById(R.id.item_expand);
			if(itemInfo instanceof WidgetGroup){
				componentType = PreviewType.GROUP;
				group = (WidgetGroup)itemInfo;
				expandImageView.setVisibility(View.VISIBLE);
				String groupType = group.getType();
				widgetOrApp = "home_gadgets".equals(groupType);
				if(widgetOrApp){
					textView.setText(launcher.getResources().getString(R.string.home_widget));
				}else{
					textView.setText(group.getTitle());
				}
			} else{
				componentType = PreviewType.WIDGET;
				widgetItem = createWidgetItem(appContext, packageManager, itemInfo, textView);
				expandImageView.setVisibility(View.GONE);
			}

			if(widgetOrApp){
				group.setType("com.valvavio.launcher");
				TaskHelper.loadPreview(appContext, componentType, DisplayStyle.GRID, group, widgetItem, new PreviewLoadListener(this, imageView));
			}else{
				TaskHelper.loadPreview(appContext, componentType, DisplayStyle.GRID, group, widgetItem, new PreviewLoadListener(this, imageView));
			}
			pendingPreviewLoads++;
			final boolean isWidgetGroup = componentType == PreviewType.GROUP;
			// Single widgets store their pending info under widget_list_item_tag, which both the
			// tap handler and addWidgetFromView read; groups store the group as the plain tag.
			if(!isWidgetGroup){
				view.setTag(R.id.widget_list_item_tag, widgetItem);
			}else{
				view.setTag(group);
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isWidgetGroup){
						PendingItemInfo info = (PendingItemInfo) v.getTag(R.id.widget_list_item_tag);
						// A null info means createWidgetItem did not recognise the entry, so the
						// tap does nothing; a failed add shows a toast.
						if(null != info && !addWidgetToWorkspace(info)){
							showAddFailure();
						}
					}else if(!touchLocked){
						// Expand the group: enlarge the tapped item, fade the others and show the list
						touchLocked = true;
						// Records the expanded tile, so hideWidgetGroups and resetWidgetItems can
						// reverse exactly this tile's animation.
						widgetPanelView = v;
						textView.setVisibility(View.INVISIBLE);
						setType(EditType.WIDGETS_LIST);
						componentListScroll.setScrollDisable(true);
						widgetListLayout.setVisibility(View.VISIBLE);
						appWidgetList.setEnabled(true);
						setHwLayerEnabled(true);
						// Three animations run at once: the other tiles fade to 0.1, the tapped
						// tile bounces up to scaleFactor (its alpha is unchanged), and the list
						// fades in.
						animateScaleAlpha(v, true, 1, 1, 1, .1f, null);
						animateScaleAlpha(v, false, 1, scaleFactor, 1, 1, null);
						animateScaleAlpha(widgetListLayout, false, 1, 1, 0, 1, null);
					}
				}
				
			});
			
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Long press on a group is not consumed, so it falls back to normal handling;
					// on a single widget it starts a drag.
					if(isWidgetGroup){
						return false;
					}
					addWidgetFromView(v);
					return true;
				}
			});
			widgetScrollLayout.addView(view);
		}
		
	}
	
	/**
	 * Adds items from startIndex up to endIndex, never past the list size, so an endIndex beyond
	 * the end is harmless. E.g. 10 items with range 6..20 adds indices 6 to 9. Synchronized so
	 * background and main-thread calls do not interleave.
	 */
	private synchronized void addWidgetItems(List<Object> itemInfos, int startIndex, int endIndex){
		int size = itemInfos.size();
		for(int i = startIndex; i < endIndex && i < size; i++){
			addWidgetItem(itemInfos.get(i));
		}
	}
	
	/**
	 * Decides whether a group is shown as its individual widgets. A group typed system_gadgets
	 * always is. Any other type, including an empty or null type, is only when it holds exactly
	 * one item.
	 */
	private boolean hasSingleSystemGadget(WidgetGroup group){
		boolean hasSingle = true;
		String flag = group.getType();
		if (TextUtils.isEmpty(flag) || !flag.equals("system_gadgets")) {
			List<Object> gadgetInfos = group.getItems();
			hasSingle = gadgetInfos != null && gadgetInfos.size() == 1;
		}
		return hasSingle;
	}
	
    public int getScreenWidth(){
        return displayMetrics.widthPixels;
    }
    
	/**
	 * Queues a download of an online wallpaper over Wi-Fi or mobile data into the external
	 * wallpaper folder, named after its package plus .jpg. It returns false when the URL is empty
	 * or enqueueing throws; a null package name also throws inside the try and returns false. The
	 * start toast appears even when no download begins.
	 */
	private boolean startWallpaperDownload(OnlineWallpaper info){
		boolean isStarted = false;
		if(null != info){
			launcher.showToast(R.string.start_download);
			String url = info.getUrl();
			if(!TextUtils.isEmpty(url)){
				if(null == downloadManager){
	                downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
	            }
				Uri uri = Uri.parse(url);
				DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);  
                request.setShowRunningNotification(true);
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                File localFileDir = new File(StoragePaths.WALLPAPER_DIR);
                if(!localFileDir.exists() || !localFileDir.isDirectory()){
                	localFileDir.mkdirs();
                }
                try {
                	String fileName = info.getPackageName();
                	fileName = fileName.concat(".jpg");
                	request.setDestinationInExternalPublicDir("LEWA/theme/deskwallpaper", fileName);
					downloadId = downloadManager.enqueue(request);
					info.setDownloading(true);
					// Registering the id lets handleDownloadStatus find this wallpaper when the
					// completion broadcast arrives.
					pendingDownloads.put(downloadId, info);
					isStarted = true;
				} catch (Exception e) {
					isStarted = false;
				}
            	
			}
		}
		return isStarted;
	}
	
	/**
	 * Adds the item to the page the launcher currently shows. Widgets whose class WidgetHelper
	 * marks as child widgets go through addChildWidget; everything else is placed using the page's
	 * cell tag. It returns whether the launcher accepted the item.
	 */
	private boolean addWidgetToWorkspace(PendingItemInfo info){
		int pageIndex = launcher.getCurrentPage();
		CellLayout cellLayout = launcher.getCellLayout(0L, pageIndex);
		CellTag longArrayMap = cellLayout.getTag();
		ComponentName widgetName = info.getComponentName();
		WidgetHelper widgetFileHelper = WidgetHelper.getInstance();
		boolean isChildWidget = widgetFileHelper.isChildWidget(widgetName.getClassName());
		boolean success = false;
		if(isChildWidget){
			success = launcher.addChildWidget(info);
		}else{
			success = launcher.addPendingItem(info, longArrayMap, null);
		}
		
		return success;
	}

	/**
	 * Plays the entry transition after stopping any earlier one. Vertical mode pushes the hotseat
	 * down by its height while editContainer rises from three hotseat heights below. Horizontal
	 * mode slides the hotseat off to the left and flies the function items in from the right edge
	 * one by one. Both end by turning hardware layers off and clearing animating.
	 */
	private void showEditAnimation(final EditOrientation animType) {
		cancelRunningAnimations();
		final HotseatView movedView = launcher.getHotseat();
		AnimatorSet animatorSet = new AnimatorSet();
		animating = true;
		setHwLayerEnabled(true);
		AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				setHwLayerEnabled(false);
				animating = false;
				if(animType == EditOrientation.HORIZONTAL){
					movedLayerWrapper.setMode(RefreshMode.PULL_FROM_START);
				}
			}
		};
		
		switch (animType) {
		case VERTICAL:
			editBackground.setAlpha(1f);
			List<Animator> animatorList = new ArrayList<Animator>();
			float viewHeight1 = movedView.getHeight();
			float viewHeight2 = viewHeight1;
			ObjectAnimator inAnimator = ObjectAnimator.ofFloat(movedView, TRANSLATION_Y, 0, viewHeight2);
			animatorList.add(inAnimator);
			float offsetWidth = viewHeight1*3;
			float startWidth = offsetWidth;
			float endWidth = 0;
			ObjectAnimator outAnimator = ObjectAnimator.ofFloat(editContainer, TRANSLATION_Y, startWidth, endWidth);
			animatorList.add(outAnimator);
			animatorSet.setDuration(500);
			animatorSet.playTogether(animatorList);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.addListener(listenerAdapter);
			animatorSet.start();
			break;

		case HORIZONTAL:
			// Pull-to-refresh is disabled during the horizontal entry and turned back on by the
			// end listener.
			movedLayerWrapper.setMode(RefreshMode.DISABLED);
			addRunningAnimator(Utilities.animateProperty(TRANSLATION_X, new WeakReference<View>(movedView), 600, 0L, movedView.getTranslationX(), -displayMetrics.widthPixels, null, new LinearInterpolator()));
			// The function row holds four entries, so each target x is a quarter of the row width
			// times the index.
			float itemWidth = funItemList.getMeasuredWidth()/4.0f;
			int childCount = funItemList.getChildCount();
			for(int i=0; i < childCount; i++){
				View childView = funItemList.getChildAt(i);
				Utilities.log("EditLayer", "itemWidth: "+itemWidth);
				childView.setX(getScreenWidth());
				if(i == childCount-1){
					// Timing arguments run 100*(5-i) and 150*(i+1): 500 and 150 for the first
					// item, down to 200 and 600 for the fourth. Only the last item gets the
					// listener, so the end work runs once.
					addRunningAnimator(Utilities.animateProperty(X, new WeakReference<View>(childView), 100*(5-i), 150*(i+1), getScreenWidth(), i*itemWidth, listenerAdapter, null));
				}else{
					addRunningAnimator(Utilities.animateProperty(X, new WeakReference<View>(childView), 100*(5-i), 150*(i+1), getScreenWidth(), i*itemWidth, null, null));
				}
			}
			break;

		default:
			break;
		}
		// The background fades in from transparent in both orientations; this overrides the alpha
		// set in the vertical branch.
		editBackground.setAlpha(0f);
		addRunningAnimator(Utilities.animateAlpha(editBackground, 500, 0L, 0f, 1f, null));
	}

	/**
	 * Flattens widgetGroups into tile entries: groups that hasSingleSystemGadget accepts
	 * contribute their items one by one, and every other group contributes itself. The result is
	 * sorted. widgetGroups must already be loaded.
	 */
	private List<Object> getAllWidgetViewInfos(){
        List<Object> widgetViewInfos = new ArrayList<Object>();
        for(WidgetGroup info : widgetGroups){
        	boolean hasSingle = hasSingleSystemGadget(info);
        	if(hasSingle){
        		List<Object> infos = info.getItems();
        		for(Object widgetInfo : infos){
        			widgetViewInfos.add(widgetInfo);
        		}
        	}else{
        		widgetViewInfos.add(info);
        	}
        }
		Utilities.sortWidgetInfos(appContext, widgetViewInfos);
		return widgetViewInfos;
	}
	
	/**
	 * Starts loading widget groups on a background thread so they are ready when the widget entry
	 * is opened.
	 */
	private void preloadData(){
		resources.getDimensionPixelSize(R.dimen.edit_wallpaper_size);
        BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				loadWidgetGroups();
			}
		});
	}

	/**
	 * Sets up the four function entries and looks up every child view the layer uses. It must run
	 * before setOrientation or any panel method, since they all read these fields. The pull
	 * wrapper starts in pull-from-start mode with friction 1.0, and this layer serves as both its
	 * status source and its refresh listener.
	 */
	public void bindFunItems(){
		Drawable wallpaperDrawable  = resources.getDrawable(R.drawable.wallpaper_bg);
		setupFunItem(wallpaperFunView,R.id.fun_item_wallpaper, R.string.launcher_wallpaper,wallpaperDrawable);
		Drawable widgetDrawable  = resources.getDrawable(R.drawable.widget_bg);
		setupFunItem(widgetFunView,R.id.fun_item_widget, R.string.launcher_widget,widgetDrawable);
		Drawable animDrawable  = resources.getDrawable(R.drawable.anim_bg);
		setupFunItem(animFunView,R.id.fun_item_anim, R.string.launcher_anim,animDrawable);
		Drawable arrangeDrawable  = resources.getDrawable(R.drawable.setting_bg);
		setupFunItem(arrangeFunView,R.id.fun_item_arrange, R.string.fun_item_arrange,arrangeDrawable);
		componentGroupList = (FrameLayout) findViewById(R.id.component_group_list);
		componentListScroll = (MyHorizontalScrollView) findViewById(R.id.component_list);
		widgetScrollLayout = (LinearLayout) componentListScroll.findViewById(R.id.edit_mode_scroll_ll);
		editHorizontalList = (HorizontalListView) componentGroupList.findViewById(R.id.edit_mode_list);
		editModeListLayout = (LinearLayout) componentGroupList.findViewById(R.id.edit_mode_list_ll);
		funItemList = (LinearLayout) findViewById(R.id.edit_fun_ll);
		appWidgetList = (ListView) findViewById(R.id.app_widget_list);
		widgetListLayout = (LinearLayout) appWidgetList.getParent();
		editListLayout = (LinearLayout) findViewById(R.id.edit_list_ll);
		editContainer = (FrameLayout) findViewById(R.id.edit_container);
		movedLayerWrapper = (MovedFrameLayoutWrapper) findViewById(R.id.moved_layer);
		movedLayerWrapper.setMode(RefreshMode.PULL_FROM_START);
		movedLayerWrapper.setMovedStatusImpl(this);
		movedLayerWrapper.setOnRefreshListener(this);
		movedLayerWrapper.setFriction(1.0f);
	}
	
	/**
	 * Shows the online wallpaper list. The first call requests the whole JSON list through the
	 * Volley queue, and the listeners fill the adapter. Later calls page through the cached array
	 * instead. Friction goes up to 2.0 here, and onBackPressedInEdit puts it back to 1.0.
	 */
	final void loadOnlineWallpapers(){
		setType(EditType.WALLPAPER_ONLINE);
		movedLayerWrapper.resetState();
		movedLayerWrapper.setFriction(2.0f);
		if(onlineWallpaperArray == null){
			RequestQueue requestQueue = TaskHelper.getRequestQueue();
			String url = Utilities.getWallpaperApi().getListUrl(-1,-1);
			Utilities.log("EditLayer", "url : "+url);
			Utilities.prepareLoading(wallpaperPreview);

			Log.d("EditLayerNet", "mQueue = null ? "+(requestQueue == null));
			// Without a request queue, no request is made and onlineWallpaperPending stays false.
			if(null != requestQueue){
				onlineWallpaperPending = true;
				requestQueue.add(new com.android.volley.toolbox.p(url,
						new OnlineWallpaperResponseListener(this),
						new OnlineWallpaperErrorListener(this)));
			}
		}else{
			try {
				setOnlineWallpaperData(false);
			} catch (UnsupportedEncodingException e) {
				Log.d("EditLayerNet", "UnsupportedEncodingException");
				e.printStackTrace();
			} catch (JSONException e) {
				Log.d("EditLayerNet", "JSONException");
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds one WidgetGroup per entry of the grouped widget map, with its type, items and title.
	 * The map is cleared after its lists have been handed to the groups, and the emptied map is
	 * kept in widgetGroupMap. Synchronized, so overlapping loads from preloadData and
	 * loadLocalWidgets run one after another.
	 */
	final synchronized void loadWidgetGroups(){
		loadingWallpapers = true;
        Map<String, ArrayList<Object>> groupMap = Utilities.getWidgetGroupMap(appContext);
        Set<Map.Entry<String, ArrayList<Object>>> entries = groupMap.entrySet();
        List<WidgetGroup> groups = new ArrayList<WidgetGroup>();
        for(Map.Entry<String, ArrayList<Object>> entry : entries){
        	WidgetGroup info = new WidgetGroup();
        	String type = entry.getKey();
        	info.setType(type);
        	info.setItems(entry.getValue());
        	info.setTitle(Utilities.getGroupTitle(appContext, type));
        	groups.add(info);
        }
        groupMap.clear();
        widgetGroupMap = groupMap;
        // The groups list is published only after it is complete, so the UI thread never sees a
        // partly built list through the volatile field.
        widgetGroups = groups;
		loadingWallpapers = false;
	}

	/**
	 * Builds an intent for the system crop action. Document URIs are first turned into file URIs
	 * through their file path. The crop result goes to a file in a public folder, recorded in
	 * cropOutputUri. The output size is also used as the aspect ratio, so the crop keeps exactly
	 * that shape. A null uri yields an intent with only the action set.
	 */
	public Intent createCropIntent(Uri uri, int outputX, int outputY) {
		if (Utilities.supportsDocumentUri() && DocumentsContract.isDocumentUri(appContext, uri)) {
			String path = Utilities.getPathFromUri(appContext, uri);
			uri = Uri.fromFile(new File(path));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (uri != null) {
			File file = new File(Environment.getExternalStoragePublicDirectory("com.valvavio.launcher"), "cropped_image");
			try {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Failures while creating the output file are ignored; the crop activity is still
				// pointed at that path.
				file.createNewFile();
			} catch (Exception e) {
			}
			cropOutputUri = Uri.fromFile(file);
			try {
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", outputX);
				intent.putExtra("aspectY", outputY);
				intent.putExtra("scaleUpIfNeeded", true);
				intent.putExtra("outputX", outputX);
				intent.putExtra("outputY", outputY);
				intent.putExtra("scale", true);
				intent.putExtra("output", cropOutputUri);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * Null animators are ignored, so helpers that may return null can be passed straight in.
	 */
	public void addRunningAnimator(Animator animator){
		if(null != animator){
			pendingAnimators.add(animator);
		}
	}

    /**
     * Starts dragging a widget tile onto the current page, or shows a toast if that page is full.
     * Widgets get a preview capped to a third of the cell layout, e.g. 360 x 400 for a 1080 x 1200
     * layout, and drag at half scale. Shortcuts draw the tile icon into a previewSize square and
     * drag at full size as a 1x1 item. The view must carry a pending info under
     * widget_list_item_tag.
     */
    public void addWidgetFromView(View widgetItem){
        currentCellLayout = workspace.getCurrentCellLayout();
        if(currentCellLayout.full){
        	launcher.showToast(R.string.widget_add_fail);
        	return;
        }
        widgetAdding = true;
        ImageView icon = (ImageView) widgetItem.findViewById(R.id.item_iv);
        Bitmap transpar = null;
        Bitmap scaled = null;
        float scale = .5f;
        PendingItemInfo widgetInfo = (PendingItemInfo) widgetItem.getTag(R.id.widget_list_item_tag);
        if(widgetInfo instanceof PendingWidgetInfo){
        	PendingWidgetInfo requestInfo = (PendingWidgetInfo) widgetInfo;
        	int[] mSpan = Launcher.getSpanForPendingWidget(launcher, requestInfo);
        	widgetInfo.spanX =  mSpan[0];
        	widgetInfo.spanY = mSpan[1];
        	
        	int bitmapWidth = currentCellLayout.getMeasuredWidth()/3;
        	int bitmapHeight = currentCellLayout.getMeasuredHeight()/3;
        	transpar = createWidgetPreview(requestInfo.getComponentName(), requestInfo.getPreviewImage(), requestInfo.getIconId(),
        			mSpan[0], mSpan[1], bitmapWidth, bitmapHeight);
        }else{
        	transpar = Bitmap.createBitmap(previewSize, previewSize,
					Bitmap.Config.ARGB_8888);
        	final Drawable d = icon.getDrawable();
        	scratchCanvas.setBitmap(transpar);
            d.draw(scratchCanvas);
            scratchCanvas.setBitmap(null);
            widgetInfo.spanY = 1;
        	widgetInfo.spanX = 1;
        	scale = 1;
        }
        
		// A same-size copy is taken before tinting, so the workspace receives the untinted image
		// while the drag view shows the multiply tint.
		scaled = Bitmap.createScaledBitmap(transpar, transpar.getWidth(), transpar.getHeight(), false);
		scratchCanvas.setBitmap(transpar);
		scratchCanvas.drawColor(dragMultiplyColor, PorterDuff.Mode.MULTIPLY);
		scratchCanvas.setBitmap(null);

		launcher.getWorkspace().onDragStartedWithItem(widgetInfo, scaled, false);
		dragController.startDrag(icon, transpar, this, widgetInfo, DragController.DRAG_ACTION_COPY, null, scale);
		
		// Both bitmaps are recycled as soon as startDrag returns, so neither may be used later by
		// the code that received them.
		scaled.recycle();
		transpar.recycle();
	}

	/**
	 * Handles the function entries and is ignored during transitions. Wallpaper and effects reset
	 * the shared horizontal list to its start; widgets reset the list layout first. Arrange
	 * rearranges the current page and saves the result in one step.
	 */
	@Override
	public void onClick(View view) {
        if(isAnimating()){
        	return;
        }
        
        Utilities.log("EditLayer", "load_preview_task_cnt : "+pendingPreviewLoads);
        // Queued preview tasks are dropped only when no group load is running and no preview loads
        // are counted.
        if(!loadingWallpapers && pendingPreviewLoads <= 0){
        	TaskHelper.clearPreviewTasks();
        }
		
		switch (view.getId()){
			case 1:
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);     
            intent.setType("image/*");
            launcher.startActivityForResult(intent, 100);
			break;
			case R.id.fun_item_wallpaper:
				editHorizontalList.scrollTo(0, 0);
				showWallpaperList();
				break;
				case R.id.fun_item_widget:
					resetEditListLayout();
					widgetScrollLayout.scrollTo(0, 0);
					showWidgetGroups();
					break;
					case R.id.fun_item_anim:
						editHorizontalList.scrollTo(0, 0);
						showAnimationList();
						break;
						case R.id.fun_item_arrange:
							arrangingItems = true;
							currentCellLayout.arrangeItems();
							CellTag longArrayMap = currentCellLayout.getTag();
							launcher.saveArrangement(longArrayMap);
							arrangingItems = false;
							break;
				
				default:
					break;
		}
	
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches over the hotseat area or while a group is expanding are consumed here
		if(e.getY()> workspaceBottomLimit || touchLocked){
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Tells the pull wrapper whether a back swipe may start. The function panel always allows it.
	 * The widget groups allow it only when scrolled to the start, and the horizontal lists only
	 * when the first child sits flush at x 0. The online list also waits for its request, and
	 * nothing is allowed while a transition runs.
	 */
	@Override
	public boolean canPageBack() {
		boolean back = false;
		switch (editType) {
		case FUNCTION:
			back = true;
			break;

		case WIDGETS_GROUP:
			back = ((MyHorizontalScrollView)widgetScrollLayout.getParent()).getScrollX() == 0;
			break;
			
		case WALLPAPER_ONLINE:
		case WALLPAPER_LOCAL:
		case ANIM_LIST:
			back = editHorizontalList.getFirstVisiblePosition() == 0 && (editHorizontalList.getChildAt(0).getLeft() == 0) && (editHorizontalList.getChildAt(0).getX() == 0);
			break;

		default:
			break;
		}
		if(editType == EditType.WALLPAPER_ONLINE){
            back = back && !onlineWallpaperPending;
		}
		return back && !isAnimating();
	}
	
	/**
	 * A pull on the function panel switches to horizontal orientation and falls through to the
	 * back handling, so the exit slides sideways. Other lists go back one level. The online list
	 * reloads a page when the network is up and otherwise just stops the spinner.
	 */
	@Override
	public void onRefresh(PullToRefreshView<FrameLayout> refreshView) {
		switch (editType) {
		case FUNCTION:
			orientation = EditOrientation.HORIZONTAL;
			
		case ANIM_LIST:
        case WALLPAPER_LOCAL:
        case WIDGETS_GROUP:	
			onBackPressedInEdit();
			break;
		case WALLPAPER_ONLINE:
			if(Utilities.isNetworkAvailable(appContext)){
				loadOnlineWallpapers();
			}else{
				movedLayerWrapper.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Finds the entry by id, sets its label and a square top drawable of fun_img_width, and routes
	 * its clicks to onClick.
	 */
	void setupFunItem(TextView tv, int id, int textResId, Drawable itemDrawable){
		TextView item = (TextView) findViewById(id);
		item.setText(resources.getString(textResId));
		
		int width = resources.getDimensionPixelSize(R.dimen.fun_img_width);
		itemDrawable.setBounds(0, 0, width, width);
		item.setCompoundDrawables(null, itemDrawable, null, null);
		item.setOnClickListener(this);
	}
	
	/**
	 * Enters edit mode; calls while already in edit mode do nothing. The workspace and current
	 * cell layout are captured before showEditAnimation runs, because setHwLayerEnabled reads
	 * workspace. The download receiver registered here is unregistered by exitEditMode.
	 */
	public void setOrientation(EditOrientation newOrientation) {
		if(!editMode){
			setUp();
			this.editMode = true;
			this.orientation = newOrientation;
			editType = EditType.FUNCTION;
			workspace = launcher.getWorkspace();
			workspace.setPageSwitchListener(this);
			currentScreen = launcher.getCurrentPage();
			currentPage = currentScreen;
			currentCellLayout = launcher.getCellLayout(0L, currentScreen);
			this.setVisibility(View.VISIBLE);
			editContainer.setTranslationX(0.0f);
			Utilities.updateEditModeState(launcher, true, true, currentScreen);
			Utilities.notifyEditModeChanged(launcher, isEditMode());
			showEditAnimation(this.orientation);
			onlineWallpaperPending = false;
			appContext.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
	}
	
	public void setType(EditType editType) {
		this.editType = editType;
	}
	
	/**
	 * Passes the adapter's preview match for the search text to the application; without an
	 * adapter nothing happens.
	 */
	public void applyWallpaperSearch(String searchContent) {
		if(null != wallpaperAdapter){
			LauncherApplication.setPreviewItem(wallpaperAdapter.findPreview(searchContent));
		}
		
	}

	/**
	 * Keeps currentCellLayout on the visible page, so arranging and previews act on the page the
	 * user is looking at.
	 */
	@Override
	public void onPageChanged(View page, int newPageIndex) {
		if (launcher.getWorkspace() != null) {
			currentCellLayout = launcher.getCellLayout(0L, newPageIndex);
			if (currentPage != newPageIndex) {
				currentPage = newPageIndex;
			}
		}
	}

	@Override
	public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete,
			boolean success) {
		
	}

	/**
	 * Only meaningful in edit mode; outside it every y returns false.
	 */
	public boolean isTouchInHotseat(float y) {
		return editMode && y > displayMetrics.heightPixels - launcher.getHotseat().getHeight();
	}

	public int getScreenHeight() {
		return displayMetrics.heightPixels;
	}

	/**
	 * Collapses an expanded widget group. Touches are always unlocked first, but the reverse
	 * animations run only when the list is visible and an expanded tile is recorded. The tile
	 * scales back from scaleFactor, the list fades and becomes GONE when done, and the other tiles
	 * fade back in. resetWidgetItems runs before the end listener clears widgetPanelView.
	 */
	public void hideWidgetGroups() {
		touchLocked = false;
		if(widgetListLayout.getVisibility() == View.VISIBLE && widgetPanelView != null){
			appWidgetList.setEnabled(false);
			setType(EditType.WIDGETS_GROUP);
			animateScaleAlpha(widgetPanelView, false, scaleFactor, 1, 1, 1, new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					widgetPanelView = null;
				}
			});
			
			animateScaleAlpha(widgetListLayout, false, 1, 1, 1, 0, new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {
					widgetListLayout.setVisibility(View.GONE);
				}
			});
			
			resetWidgetItems();
			
			componentListScroll.setScrollDisable(false);
		}
	}

	/**
	 * Pulling and intercepting are never enabled by this layer; refresh is driven through the
	 * wrapper mode set elsewhere.
	 */
	@Override
	public boolean isPullEnabled() {
        return false ;
	}

	@Override
	public boolean isInterceptEnabled() {
		return false;
	}

	/**
	 * Moving is blocked only on the online wallpaper list.
	 */
	@Override
	public boolean isMoveEnabled() {
		boolean enabled = true;
		switch (editType) {
		case WALLPAPER_ONLINE:
			enabled = false;
			break;
		default:
			break;
		}
		return enabled;
	}

	/**
	 * Puts the shared list area back to its default place, scroll, padding and size, and hides the
	 * horizontal list so the widget tiles can use the space.
	 */
	public void resetEditListLayout(){
		componentGroupList.scrollTo(0, 0);
		editModeListLayout.setPadding(0, 0, 0, 0);
		componentListScroll.setTranslationY(0);
		componentListScroll.scrollTo(0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editHorizontalList.setLayoutParams(params);
		editHorizontalList.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the view whose scroll position the pull wrapper should follow. WALLPAPER_LOCAL falls
	 * through to share the horizontal list with ANIM_LIST. The online and widget-list states
	 * return null.
	 */
	@Override
	public View getScrollViewImpl() {
		View view = null;
		switch(editType){
		case FUNCTION:
			view = funItemList;
			break;
		case WIDGETS_GROUP:
			view = widgetScrollLayout;
			break;
		case WALLPAPER_LOCAL:

		case ANIM_LIST:
			view = editHorizontalList;
			break;
		default:
			break;
		}
		return view;
	}

	public boolean isAnimating() {
		return null != runningAnimatorSet && runningAnimatorSet.isRunning();
	}
	
	/**
	 * Rebuilds the local wallpaper list from the two folders and slides the function row away.
	 * Tapping an online item starts its download; tapping a file applies it at once and records
	 * its path.
	 */
	public void showWallpaperList(){
		editListLayout.setTranslationX(0);
		setType(EditType.WALLPAPER_LOCAL);
		scanWallpaperFiles();
		setHwLayerEnabled(true);
        wallpaperAdapter = new WallpaperAdapter(launcher, wallpaperFiles, editHorizontalList);
		updateWallpaperListWidth();
		editHorizontalList.setAdapter(wallpaperAdapter);
		showOnly(componentGroupList, componentListScroll);
		animateHorizontal(null, funItemList, null, false);
		editHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = wallpaperAdapter.getItem(position);
				if(item instanceof OnlineWallpaper){
					startWallpaperDownload((OnlineWallpaper) item);
				}else if(item instanceof File){
					String path = ((File) item).getAbsolutePath();
					LauncherApplication.setWallpaperUpdating(true);
					TaskHelper.execute(new DownloadFinishTask(appContext, launcher, path, 0));
					setWallpaperPath(path);
				}
			}
		});
	}
	
	/**
	 * Lists the transition effects from two parallel string arrays and checks the one currently
	 * saved. If the arrays differ in length, it logs and returns after the type and layers are
	 * set, leaving the panel as it was. Each preview drawable is looked up as effect_ followed by
	 * the lowercased value.
	 */
	public void showAnimationList(){
		setType(EditType.ANIM_LIST);
		setHwLayerEnabled(true);
		Resources resources = getResources();
		String[] entries = resources.getStringArray(R.array.desktop_transition_effect_entries);
		String[] values = resources.getStringArray(R.array.desktop_transition_effect_values);
		if(entries.length != values.length){
			Utilities.log("EditLayer", "anim entries length is not equal values length");
			return;
		}
		TransitionEffect animEffect = PreferenceUtils.getTransitionEffect(appContext);
		
		List<Object> itemList = new ArrayList<Object>();
		for(int i = 0; i< entries.length; i++){
			EffectItem info = new EffectItem();
			info.setTitle(entries[i]);
			info.setValue(values[i]);
			info.setPreviewResId(Utilities.getDrawableId(appContext, "effect_"+values[i].toLowerCase()));
			boolean checked = animEffect.toString().equals(values[i]);
			info.setChecked(checked);
			itemList.add(info);
		}
		final EditGridAdapter adapter = setupGridAdapter(editHorizontalList, itemList, EditItemType.EFFECTS);
		editModeListLayout.setPadding(0, 0, 0, 0);
		// The effects list sits above a bottom margin; updateWallpaperListWidth sets this margin
		// back to zero for wallpapers.
		int offsetY = resources.getDimensionPixelSize(R.dimen.edit_anim_margin_bottom);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editModeListLayout.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, offsetY);
		animateHorizontal(null, funItemList, null, false);
		editListLayout.setTranslationX(0);
		showOnly(componentGroupList, componentListScroll);
		editHorizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only moves the check mark to the tapped position and redraws the list.
				for(int i = 0; i < adapter.getCount(); i++){
					Object item = adapter.getItem(i);
					if(item instanceof EffectItem){
						((EffectItem) item).setChecked(i == position);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	
		
	}

	/**
	 * Makes the first view visible and sets each of the others to GONE.
	 */
	private void showOnly(View showView, View... hideViews){
		showView.setVisibility(View.VISIBLE);
		for(View view : hideViews){
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called at the start of edit mode: stops the previous transition, then starts loading widget
	 * groups in the background.
	 */
	public void setUp(){
		cancelAnimationsAndClear();
		preloadData();
	}
	
	public void showAddFailure(){
		launcher.showToast(R.string.widget_add_fail);
	}
	
	/**
	 * Leaves edit mode. It is ignored outside edit mode or while either transition runs. With
	 * animation, the hotseat returns along the entry axis while the edit container leaves.
	 * Vertical mode brings the hotseat up from three heights below and drops the container by its
	 * height; horizontal mode brings the hotseat in from the left and sends the container out to
	 * the right. exitEditMode runs when the set ends.
	 */
	public void hideEditLayer(boolean animtion){
		if(!editMode || animating || isAnimating()){
			return;
		}
		cancelRunningAnimations();
		final View movedView = launcher.getHotseat();
		if(animtion){
			setHwLayerEnabled(true);
			AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationEnd(Animator animation) {		
					exitEditMode();
				}
				
			};
			
			if(orientation == EditOrientation.VERTICAL){
				// The translation on the other axis is zeroed so only the animated axis moves the
				// hotseat.
				movedView.setTranslationX(0);
				animateVertical(movedView, editContainer, listenerAdapter);
			}else{
				movedView.setTranslationY(0);
				animateHorizontal(movedView, editContainer, listenerAdapter, true);
			}
			// The background fades out over 1000 ms, twice as long as the slide.
			addRunningAnimator(Utilities.animateAlpha(editBackground, 1000, 0L, 1f, 0f, null));
		}else{
			exitEditMode();
			editBackground.setAlpha(0f);
		}

		// Reports the page shown last, which can differ from the page where edit mode started.
		Utilities.updateEditModeState(launcher, false, animtion, currentPage);

	}

	/**
	 * Derives the static density flags. useSmallWallpaper ends up true only at density 1.5.
	 * densityBucket maps 120, 160, 240, 320 and 480 dpi to LDPI through XXHDPI, and every other
	 * value, e.g. 640, becomes HDPI.
	 */
	protected void computeDensityFlags() {

        float denstiy = displayMetrics.density;

        if (displayMetrics.widthPixels == 480 && displayMetrics.heightPixels == 854){
            useSmallWallpaper = true;
        }
        if (denstiy ==1.0) {
            useSmallWallpaper = false;
        } else if (denstiy ==1.5) {
            useSmallWallpaper = true;
        } else {
            useSmallWallpaper = false;
        }

        if(displayMetrics.densityDpi == 120){
            densityBucket = "LDPI";
        } else if(displayMetrics.densityDpi == 160){
            densityBucket = "MDPI";
        } else if(displayMetrics.densityDpi == 240){
            densityBucket = "HDPI";
        } else if(displayMetrics.densityDpi == 320){
            densityBucket = "XHDPI";
        } else if(displayMetrics.densityDpi == 480){
            densityBucket = "XXHDPI";
        } else{
            densityBucket = "HDPI";
        }
	}
	
	/**
	 * Reloads the widget groups on a background thread through TaskHelper rather than
	 * BackgroundExecutor.
	 */
	public void loadLocalWidgets() {
		TaskHelper.runInBackground(new Runnable() {

			@Override
			public void run() {
				loadWidgetGroups();
			}
		});
	}
	
	/**
	 * Cancels every registered animator that is still running and empties the list. It then turns
	 * hardware layers off, which needs workspace and editBackground to be set.
	 */
	public void cancelRunningAnimations(){
		for(Animator animator : pendingAnimators){
			if(animator.isRunning()){
				animator.cancel();
			}			
		}
		pendingAnimators.clear();
		setHwLayerEnabled(false);
	}
	
	/**
	 * Cancels the current transition set and drops the wallpaper adapter reference on a background
	 * thread.
	 */
	public void cancelAnimationsAndClear(){
		if(null != runningAnimatorSet){
			runningAnimatorSet.cancel();
		}
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				wallpaperAdapter = null;
			}
		});
	}
	
	/**
	 * Steps back one level according to editType, and does nothing outside edit mode or during a
	 * transition. From the function panel it leaves edit mode unless the workspace is busy. Group
	 * tiles return only after they finished flying in. The wallpaper and effect lists slide the
	 * function row back. The expanded widget list collapses to its groups.
	 */
	public void onBackPressedInEdit(){
		if(!editMode || isAnimating()){
			return;
		}
		switch (editType) {
		case FUNCTION:
			if (!launcher.isWorkspaceBusy()) {
				hideEditLayer(true);
			}
			break;
		case WIDGETS_GROUP:
			if (widgetsGroupExpanded) {
				setHwLayerEnabled(true);
				showWallpaperPanel(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						widgetsGroupExpanded = false;
					}

				});
			}
			break;
        case WALLPAPER_LOCAL:
		case WALLPAPER_ONLINE:
	        if(editType == EditType.WALLPAPER_ONLINE){
	                // The online list set friction to 2.0 and a different pull state, so both are
	                // restored before returning.
	                movedLayerWrapper.resetState();
	                movedLayerWrapper.setFriction(1.0f);
	        }
	        setHwLayerEnabled(true);
	        showWallpaperPanel(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            }
	        });
	        break;
		case ANIM_LIST:
			setHwLayerEnabled(true);
			showWallpaperPanel(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {	
				}

			});
			break;
		case WIDGETS_LIST:
			hideWidgetGroups();
			setType(EditType.WIDGETS_GROUP);
			break;
		default:
			break;
		}

	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	public void setEditBackground(View editBackground) {
		this.editBackground = editBackground;
	}
	
	/**
	 * True only during the arrange entry's work in onClick.
	 */
	public boolean isArranging() {
		return arrangingItems;
	}

	/**
	 * Sizes the horizontal list to at most eleven wallpaper slots, e.g. 20 wallpapers of 200 px
	 * width give 2200 px. It also clears the bottom margin used by the effects list.
	 * wallpaperAdapter must be non-null.
	 */
	public void updateWallpaperListWidth() {
		int screenCount = wallpaperAdapter.getCount();
        screenCount = screenCount > 11 ? 11 : screenCount;
		int gapWidth = appContext.getResources().getDimensionPixelSize(R.dimen.edit_item_wallpaper_width);
		int width = screenCount*gapWidth;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		FrameLayout.LayoutParams wallpaperLayoutParams = (FrameLayout.LayoutParams) editModeListLayout.getLayoutParams();
		wallpaperLayoutParams.setMargins(0, 0, 0, 0);
		setHorizontalListParams(layoutParams);
	}

	/**
	 * Shows or hides the edit container without leaving edit mode: showing raises it from three
	 * heights below, hiding drops it by its own height. VisibilityAnimListener handles the end
	 * state.
	 */
	public void setEditLayerVisible(boolean set){
		if(null != runningAnimatorSet && runningAnimatorSet.isRunning()){
			runningAnimatorSet.cancel();
		}
		if(set){
			this.setVisibility(View.VISIBLE);
			animateVertical(editContainer, null, new VisibilityAnimListener(this, this, true));
		}else{
			AnimatorListenerAdapter listener = new VisibilityAnimListener(this, this, false);
			animateVertical(null, editContainer, listener);
		}
	}
	
	/**
	 * Tears down edit mode immediately. It is ignored outside edit mode or during the entry
	 * animation. Cached online data, previews, widget tiles, pending downloads and paging state
	 * are cleared, and the hotseat returns to its place. editMode is set false before the change
	 * is announced, so listeners see the final state. The receiver registered in setOrientation is
	 * removed here.
	 */
	public void exitEditMode(){
		if(!editMode || animating){
			return;
		}
		onlineWallpaperArray = null;
		LauncherApplication.clearPreviewCache();
		this.setVisibility(View.GONE);
		hideWidgetGroups();
		
		workspace.setEditMode(false);
		workspace.setPageSwitchListener(null);
		resetPanelPositions();
		clearWidgetCaches();
		funItemList.setTranslationY(0);
		funItemList.setTranslationX(0);
		editHorizontalList.setAdapter(null);
		widgetScrollLayout.removeAllViews();
		widgetsGroupExpanded = false;
		pendingDownloads.clear();
		onlineLoadIndex = 0;
		launcher.getHotseat().setTranslationY(0f);
		launcher.getHotseat().setTranslationX(0f);
		
		if(null != cachedWidgetInfos){
			cachedWidgetInfos.clear();
			cachedWidgetInfos = null;
		}
		editMode = false;
		
		launcher.restoreWorkspace(true);
		setHwLayerEnabled(false);
		Utilities.notifyEditModeChanged(launcher, isEditMode());
		appContext.unregisterReceiver(downloadReceiver);
        if(!launcher.isWorkspaceHidden()){
            workspace.setChildrenHidden(false);
        }
	}

	/**
	 * Empties the cached group map and group list in place; the next setUp loads them again.
	 */
	public void clearWidgetCaches(){
		if(null != widgetGroupMap){
			widgetGroupMap.clear();
		}if(null != widgetGroups){
			widgetGroups.clear();
		}
	}
	
	/**
	 * Shows the widget tiles and slides the function row away. Before groups are loaded it only
	 * hides the shared list and returns. A fresh open adds the first six tiles at once and flies
	 * them in from the right edge; when the sixth, or the last if fewer, arrives, the rest are
	 * appended and the groups count as expanded. E.g. ten entries add six now and four later.
	 */
	public void showWidgetGroups(){
		componentGroupList.setVisibility(View.GONE);
		if (loadingWallpapers || null == widgetGroups || widgetGroups.size() == 0) {
			return;
		}
		setHwLayerEnabled(true);
		List<Object> widgetViewInfos = null;
		if (!widgetsGroupExpanded) {
			widgetScrollLayout.removeAllViews();
			if (null == cachedWidgetInfos) {
				widgetViewInfos = getAllWidgetViewInfos();
			} else {
				widgetViewInfos = cachedWidgetInfos;
			}
			addWidgetItems(widgetViewInfos, 0, Math.min(widgetViewInfos.size(), 6));
		} else {
			// When already expanded, the existing tiles are just animated in again and nothing is
			// appended.
			widgetViewInfos = null;
		}
		
		setType(EditType.WIDGETS_GROUP);
		widgetScrollLayout.setVisibility(View.VISIBLE);
		animateHorizontal(null, funItemList, null, false);
		editListLayout.setTranslationX(0);
		showOnly(componentListScroll, componentGroupList);

		int itemWidth = getResources().getDimensionPixelSize(R.dimen.edit_widget_width);
		for (int i = 0; i < widgetScrollLayout.getChildCount(); i++) {
			// Only the first six tiles animate, with timings 110*(5-i) and 150*(i+1); later tiles
			// are placed by the layout.
			if(i <= 5){
				View childView = widgetScrollLayout.getChildAt(i);
				AnimatorListenerAdapter listener = null;
				if(i == widgetScrollLayout.getChildCount()-1 || i == 5){
					final List<Object> infos = widgetViewInfos;
					listener = new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							// The first six items are already shown; append the rest
							if (null != infos && infos.size() > 6) {
								addWidgetItems(infos, 6, infos.size());
							}
							widgetsGroupExpanded = true;
							setHwLayerEnabled(false);
						}
					};
				}
				
				WeakReference<View> itemReference = new WeakReference<View>(widgetScrollLayout.getChildAt(i));
				childView.setX(getScreenWidth());
				Utilities.animateProperty(X, itemReference, 110*(5-i), 150*(i+1), getScreenWidth(), i*itemWidth, listener, null);
			}
		}
	}
	
	/**
	 * Slides the function row in from the left while the list area leaves to the right, and
	 * returns the state to FUNCTION.
	 */
	public void showWallpaperPanel(AnimatorListenerAdapter listenerAdapter) {
		animateHorizontal(funItemList, editListLayout, listenerAdapter, true);
		setType(EditType.FUNCTION);
	}
	
    /**
     * Reads up to onlinePageSize wallpapers starting at onlineLoadIndex. Entries with a filtered
     * package name are skipped, and each skip advances the index. With fromCache, the adapter's
     * existing wallpapers are reused by position instead of new ones being created. E.g. 12
     * entries, index 0 and entries 1 and 3 skipped: the loop reads 0, 2, 4, 5, 6, the index
     * becomes 2 + 5 = 7, and the next page starts at 7.
     */
    public void setOnlineWallpaperData(boolean fromCache) throws UnsupportedEncodingException, JSONException{
        int size = onlineWallpaperArray.length();
        if (onlineLoadIndex < size) {
        	List<OnlineWallpaper> wallpapers = null;
        	if(fromCache){
        		wallpapers = wallpaperAdapter.getOnlineWallpapers();
        	}else{
        		wallpapers = new ArrayList<OnlineWallpaper>();
        	}
            for (int i = onlineLoadIndex, j = 0; i < size; i++) {
                JSONObject jsonObject = (JSONObject) onlineWallpaperArray.get(i);
                String pkgName = null;
                // Entries without a package name are never filtered and keep a null package name.
                if (jsonObject.has("Packagename")) {
                    pkgName = jsonObject.getString("Packagename");
                    boolean filtered = Utilities.shouldSkipWallpaper(pkgName);
                    if (filtered) {
                        onlineLoadIndex++;
                        continue;
                    }
                }
                
                OnlineWallpaper info = null;
                if(fromCache){
                	info = wallpapers.get(j);
                }else{
                	info = new OnlineWallpaper();
                }
                
                info.setPackageName(pkgName);
                if (jsonObject.has("Attachment")) {
                    String originImagePath = jsonObject.getString("Attachment");
                    // The URLs are stored URL-decoded as UTF-8; a decoding failure propagates to
                    // the caller.
                    info.setUrl(URLDecoder.decode(originImagePath, "UTF-8"));
                }
                if (jsonObject.has("Thumbnailpath")) {
                    String thumbPath = jsonObject.getString("Thumbnailpath");
                    info.setThumbnailUrl(URLDecoder.decode(thumbPath, "UTF-8"));
                }
                if(!fromCache){
                	wallpapers.add(info);
                }
                j++;
                if(j >= onlinePageSize){
                	break;
                }
            }
            onlineLoadIndex+=onlinePageSize;
            if(!fromCache){
            	 wallpaperAdapter.setLocalMode(false);
                 wallpaperAdapter.setOnlineWallpapers(wallpapers);
                 updateWallpaperListWidth();
            }else{
            	wallpaperAdapter.notifyDataSetChanged();
            }
            // The spinner is stopped after each page, whether it was built fresh or refreshed from
            // cache.
            movedLayerWrapper.onRefreshComplete();
        }else{
            // Once the index passes the end, only a message is shown and the spinner stopped.
            launcher.showMessage((CharSequence) "wallpaper show done");
            movedLayerWrapper.onRefreshComplete();
        }
    }
    
	/**
	 * Switches hardware layers on this layer, the current page and the edit background together,
	 * so their transitions animate from layers. workspace and editBackground must already be set.
	 */
	public void setHwLayerEnabled(boolean enabled){
		setLayerType(enabled ? View.LAYER_TYPE_HARDWARE:View.LAYER_TYPE_NONE, null);
		CellLayout currentCellLayout = workspace.getCurrentCellLayout();
		if(null != currentCellLayout && enabled){
			currentCellLayout.enableHardwareLayers(true);
		}else if(null != currentCellLayout){
			currentCellLayout.enableHardwareLayers(false);
		}
		
		editBackground.setLayerType(!enabled?View.LAYER_TYPE_NONE:View.LAYER_TYPE_HARDWARE, null);
	}
	
	public boolean isWidgetAdding(){
		return widgetAdding;
	}
	
	public boolean isEditMode() {
		return editMode;
	}

	public void resetPanelPositions() {
		componentGroupList.setTranslationY(0);
		componentListScroll.setTranslationY(0);
		componentListScroll.scrollTo(0, 0);
		editContainer.setTranslationY(0);
		editHorizontalList.setVisibility(View.VISIBLE);
	}

	public void clearWallpaperFlag() {
		if(widgetAdding){
			widgetAdding = false;
		}
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Stores the applied wallpaper path in system settings and clears the adapter's selected path;
	 * wallpaperAdapter must be non-null.
	 */
	public void setWallpaperPath(String path){
		Settings.System.putString(launcher.getContentResolver(), "lewa_wallpaper_path", path);
		wallpaperAdapter.setSelectedPath("");
	}
	
	public void setHorizontalListParams(LinearLayout.LayoutParams layoutParams) {
		editHorizontalList.setLayoutParams(layoutParams);
	}
	
	/**
	 * Rebuilds wallpaperFiles: system wallpapers first, in directory listing order, then external
	 * ones sorted by file name. The list is non-null afterwards even when neither folder exists or
	 * can be listed.
	 */
	public void scanWallpaperFiles(){
		if(wallpaperFiles != null){
			wallpaperFiles.clear();
		}
		File mSystemWallpaperDir = systemWallpaperDir;
        if (mSystemWallpaperDir.exists()) {
            File[] files = mSystemWallpaperDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                	String name = filename.toLowerCase();
                	return name.endsWith(".png") || name.endsWith(".jpg");
                }
            });
            if (files != null) {
            	// A successful system listing replaces the list with a new one, so the external
            	// files are appended after the system files.
            	wallpaperFiles = new ArrayList<File>(Arrays.asList(files));
            }
        }
        Utilities.log("EditLayer", "external_wallpaper_path : "+externalWallpaperPath);
        File externPath = new File(externalWallpaperPath);
        if(externPath.exists()){
        	if(null == wallpaperFiles){
        		wallpaperFiles = new ArrayList<File>();
        	}
        	
        	File[] externWallPapers = externPath.listFiles(wallpaperFilter);
            if (externWallPapers != null) {
            	List<File> externWallPaperFiles = Arrays.asList(externWallPapers);
            	Collections.sort(externWallPaperFiles, new Comparator<File>() {
					
					@Override
					public int compare(File lhs, File rhs) {
						return lhs.getName().compareTo(rhs.getName());
					}

				});
            	wallpaperFiles.addAll(externWallPaperFiles);
            }
        }
        if(null == wallpaperFiles){
        	wallpaperFiles = new ArrayList<File>();
        }
	}
}
