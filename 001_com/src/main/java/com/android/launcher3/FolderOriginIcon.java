/*
 * Builds and draws the folder icon shown on the launcher. create inflates the view, sets its name
 * label and background for the preview drawing type, and binds a Folder to it. dispatchDraw paints
 * the first few folder items as scaled thumbnails over that background. computePreviewPosition
 * places each thumbnail using one of three schemes: a 3x3 grid, a shrinking stack or a fixed
 * pallet pattern. The same position math drives animateIntoFolder, which flies a dropped item to
 * its slot, and animatePreview, which moves one drawable between the full preview and slot 0 while
 * the animating flag makes dispatchDraw draw only that item.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvavio.launcher.model.CellItem;
import com.valvavio.launcher.model.IconRenderer;
import com.valvavio.launcher.model.ItemInfo;
import com.valvavio.launcher.model.ShortcutInfo;
import com.valvavio.launcher.model.external.Logger;

import java.util.ArrayList;

public class FolderOriginIcon extends BaseFolderIcon {

	
	/**
	 * Static, so every folder icon in the process shares it. The value 4 marks it as not yet
	 * loaded, and getBackgroundContentPadding replaces it with the fold_item_icon_padding_scale
	 * resource.
	 */
	private static float itemIconPaddingScale = 4;
	/**
	 * Also a marker value. computeBackgroundScale clamps its result to the range 1 to 2, so once
	 * getBackgroundContentPadding replaces 0.95 the background is never measured again, for any
	 * instance.
	 */
	private static float fitScale = 0.95f;
	/**
	 * Coverage of the background, measured together with fitScale. Below 0.5 the padding is
	 * divided by 2 instead of by itemIconPaddingScale.
	 */
	private static float fitThreshold = 0.95f;
	
	/**
	 * Static; 1 means unloaded. gridPosition replaces it with the fold_item_icon_scale resource
	 * read as a percentage, so 80 becomes 0.8. animateIntoFolder declares a local variable of the
	 * same name that hides this field.
	 */
	private static float iconScale = 1f;
	
    public FolderOriginIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderOriginIcon(Context context) {
        super(context);
    }

    /**
     * Inflates the layout, whose root must be a FolderOriginIcon for the cast to succeed, then
     * wires up the label, background, folder and listeners. inflate is called with attachToRoot
     * false, so the returned view is not yet added to group.
     */
    public static BaseFolderIcon create(int layoutResId, Launcher launcher, ViewGroup group,
            ItemInfo folderInfo, IconRenderer iconRenderer) {
    	
    	DeviceProfile grid = launcher.getDeviceProfile();
    	
        FolderOriginIcon icon = (FolderOriginIcon) LayoutInflater.from(launcher).inflate(layoutResId,
                group, false);

        icon.setClipToPadding(false);
        icon.folderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        CharSequence name = DisplayUtils.getDisplayTitle(launcher, folderInfo.title.toString());
        icon.folderName.setText(name);
        icon.folderName.setCompoundDrawablePadding(0);
        icon.folderName.setTag(folderInfo);
        
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.folderName
                .getLayoutParams();
        // Puts the name label below the preview, separated by the configured gap.
        lp.topMargin = grid.folderPreviewSize + grid.folderNameGap;

        icon.folderInfo = iconRenderer;

        icon.previewBackground = (ImageView) icon.findViewById(R.id.preview_background);
        FrameLayout.LayoutParams lp_1 = (FrameLayout.LayoutParams) icon.previewBackground.getLayoutParams();
        lp_1.topMargin = grid.previewBackgroundTopMargin;
        lp_1.width = grid.previewBackgroundSize;
        lp_1.height = grid.previewBackgroundSize;
        
        boolean usePortalRing = LauncherConstants.isPortalMode();
        
        // GRID, and NONE outside portal mode, use folderPreviewSize and a bitmap from the
        // renderer, falling back to the bundled drawable when loadBitmap returns null. STACK, and
        // NONE in portal mode, keep previewBackgroundSize and use the ring image. PALLET uses
        // folderPreviewSize with its own drawable.
        DrawingType drawingType = getPreviewItemDrawingType();
        switch (drawingType) {
        	case GRID:
        		lp_1.width = grid.folderPreviewSize;
        		lp_1.height = grid.folderPreviewSize;
        		Bitmap bg = iconRenderer.loadBitmap("icon_folder_background.png");
        		if (bg != null) {
        			icon.previewBackground.setImageBitmap(bg);
        		}
        		else {
        			icon.previewBackground.setImageResource(R.drawable.icon_folder_background);
        		}
        		break;
        		
        	case PALLET:
        		lp_1.width = grid.folderPreviewSize;
        		lp_1.height = grid.folderPreviewSize;
        		icon.previewBackground.setImageResource(R.drawable.icon_folder_pallet_background);
        		break;
        		
        	case STACK:
        		icon.previewBackground.setImageResource(R.drawable.portal_ring_inner);
        		break;
        		
        	case NONE:
	            if (usePortalRing) {
	            	icon.previewBackground.setImageResource(R.drawable.portal_ring_inner);
	            }
	            else {
	        		lp_1.width = grid.folderPreviewSize;
	        		lp_1.height = grid.folderPreviewSize;
		            Bitmap bgg = iconRenderer.loadBitmap("icon_folder_background.png");
		            if (bgg != null) {
		            	icon.previewBackground.setImageBitmap(bgg);
		            }
		            else {
		            	icon.previewBackground.setImageResource(R.drawable.icon_folder_background);
		            }
	            }           	
        		break;

        	default:
        		break;
        }

        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);

        icon.item = folderInfo;
        icon.launcher = launcher;
        icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format),
                folderInfo.title));
        // The folder is created and bound before the icon is returned, so dispatchDraw finds a
        // folder on its first draw. The cast requires folderInfo to be a ShortcutInfo.
        Folder folder = Folder.create(launcher, (ShortcutInfo) folderInfo);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.folder = folder;
        icon.clickHandler = new ClickHandler(launcher, icon);

        folderInfo.attachIcon(icon);
        icon.setOnFocusChangeListener(launcher.focusChangeListener);

        // Without long press or drag enabled, only the click and focus listeners respond to the
        // user.
        if (launcher.getTouchController().isLongPressEnabled()
                || launcher.getTouchController().isDragEnabled()) {
            // To respond to the long press gesture for customization.
            icon.setOnTouchListener(launcher.getTouchController().getTouchListener());
        }

        return icon;
    }

    /**
     * With a dragView, flies that view from where it is now to the item's preview slot over 400
     * ms; without one, it only applies the item. While the view travels, the item sits in
     * pendingRemovals and is suppressed in the folder, so dispatchDraw does not also draw it in
     * its slot.
     */
    @Override
    public void animateIntoFolder(final CellItem cellItem, DragView dragView, Rect iconToPreviewBounds, float previewViewScale, int index,
            final Runnable r, AnimationCallback callback) {
        cellItem.cellX = -1;
        cellItem.cellY = -1;

        if (dragView != null) {
            DragLayer parent = launcher.getDragLayer();
            Rect from = new Rect();
            parent.getViewRectRelativeToSelf(dragView, from);

            Rect to = iconToPreviewBounds;
            // With no bounds given, the target rect is measured from this view at scale 1, with
            // the cell layout in its final transition state. Both are restored afterwards so the
            // visible state is unchanged, and previewViewScale is replaced by the scale that the
            // measurement returns.
            if (iconToPreviewBounds == null) {
                to = new Rect();
                Workspace workspace = launcher.getWorkspace();
                // Set cellLayout and this to it's final state to compute final animation locations
                workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
                float scaleX = getScaleX();
                float scaleY = getScaleY();
                setScaleX(1.0f);
                setScaleY(1.0f);
                previewViewScale = parent.getDescendantRectRelativeToSelf(this, to);
                // Finished computing final animation locations, restore current state
                setScaleX(scaleX);
                setScaleY(scaleY);
                workspace.clearFinalTransitionTransform((CellLayout) getParent().getParent());
            }

            // PreviewItem Initial Positions
            int[] loc = new int[2];
            // The slot centre is in preview coordinates and is scaled into drag-layer coordinates.
            // For example, a centre of (40, 30) with previewViewScale 1.5 becomes (60, 45).
            float iconScale = computeItemPosition(index, loc);
            loc[0] = Math.round(loc[0] * previewViewScale);
            loc[1] = Math.round(loc[1] * previewViewScale);
            // Subtracting half the drag view's size makes the view's centre, not its corner, land
            // on the slot centre.
            to.offset(loc[0] - dragView.getMeasuredWidth() / 2, loc[1] - dragView.getMeasuredHeight()
                    / 2);

            // Items inside the preview fade to half alpha. Items beyond it fade out fully, since
            // they have no slot of their own.
            float finalAlpha = index < getNumItemsInPreview() ? 0.5f : 0f;

            // Do the anim
            float finalScaleFactor = previewViewScale * iconScale;
            float finalAlphaValue = finalAlpha;

            parent.animateView(dragView, from, to, finalAlphaValue, 1f, 1f, finalScaleFactor,
                    finalScaleFactor, 400, new DecelerateInterpolator(2), new AccelerateInterpolator(2), r, 0,
                    null);
            applyCellItem(cellItem);
            pendingRemovals.add(cellItem);
            folder.suppressItem(cellItem);
            // The delay equals the animation duration, so the item is released and redrawn in its
            // slot just as the flying view arrives.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pendingRemovals.remove(cellItem);
                    folder.releaseItem(cellItem);
                    invalidate();
                }
            }, 400);
        } else {
            // The view doesn't have to be visible, and won't be animating into the folder.
            applyCellItem(cellItem);
        }
    }

    // Stores the center of the preview item at index in pos and returns its preview scale.
    protected float computeItemPosition(int index, int[] pos) {
        // Indexes past the last slot are clamped to it, so index 12 with 9 slots targets slot 8.
        // tempItem is a reused field, and this call overwrites whatever dispatchDraw left in it.
        final int numItemsInPreview = getNumItemsInPreview();
        tempItem = getPreviewPosition(Math.min(numItemsInPreview - 1, index), tempItem,
                numItemsInPreview);
        tempItem.x += offsetX;
        tempItem.y += offsetY;

        // The centre is the top-left corner plus half the scaled icon. For example, x 10 with
        // scale 0.5 and iconSize 48 gives 10 + 12 = 22.
        float x = tempItem.x + (tempItem.scale * iconSize / 2);
        float y = tempItem.y + (tempItem.scale * iconSize / 2);
        pos[0] = Math.round(x);
        pos[1] = Math.round(y);

        return tempItem.scale;
    }
    
    /**
     * Number of folder items shown in the icon preview.
     */
    @Override
    protected int getNumItemsInPreview() {
    	
    	// GRID and NONE give 9, which matches gridPosition's 3x3 layout. STACK gives 3 and PALLET
    	// gives 4.
    	DrawingType drawingType = getPreviewItemDrawingType();
    	int numItems = 9;
    	
		switch (drawingType) {
			case STACK:
				numItems = 3;
				break;
			case PALLET:
				numItems = 4;
				break;
			default:
				break;
		}

    	return numItems;
    }

    /**
     * Draws one thumbnail at the item's offset position and scale. The drawable's bounds are set
     * to an iconSize square only while it is drawn, then restored, so the drawable keeps its
     * earlier bounds.
     */
    private void drawPreviewItem(Canvas canvas, PreviewItem item) {
        canvas.save();
        canvas.translate(item.x + offsetX, item.y + offsetY);
        canvas.scale(item.scale, item.scale);
        final Drawable d = item.drawable;
        if (d != null) {
            bounds.set(d.getBounds());
            d.setBounds(0, 0, iconSize, iconSize);
            // item.alpha is applied as the brightness of a FastBitmapDrawable. For any other
            // drawable it becomes a white SRC_ATOP tint with that alpha, where higher values wash
            // the icon toward white. Both are undone straight after drawing.
            if (d instanceof FastBitmapDrawable) {
                FastBitmapDrawable fd = (FastBitmapDrawable) d;
                int oldAlpha = fd.getBrightness();
                fd.setBrightness(item.alpha);
                d.draw(canvas);
                fd.setBrightness(oldAlpha);
            } else {
                d.setColorFilter(Color.argb(item.alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                d.draw(canvas);
                d.clearColorFilter();
            }
            d.setBounds(bounds);
        }
        canvas.restore();
    }

    /**
     * Draws the background through super, then the thumbnails. Nothing more is drawn without a
     * folder, or with an empty folder outside an animation; that check also guarantees the get(0)
     * call below has an item to return.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (folder == null)
            return;
        if (folder.getItemCount() == 0 && !animating)
            return;

        // Draw the top items
        ArrayList<View> topChildren = folder.getItemsInReadingOrder();

        // draw a thumbnail to the background
        if (animating) {
            // While animatePreview runs, only the moving previewItem is drawn. Otherwise the first
            // item's drawable is passed to setPreviewDrawable.
            setPreviewDrawable(previewItem.drawable);
        } else {
        	Drawable top = getItemDrawable((TextView) topChildren.get(0));
            setPreviewDrawable(top);
        }

        int numItems = Math.min(topChildren.size(), getNumItemsInPreview());

        if (!animating) {
            // Drawn from the last slot back to slot 0, so index 0 lands on top; in the stack
            // layout it is also the largest item. Items still arriving through animateIntoFolder
            // are skipped.
            for (int i = numItems - 1; i >= 0; i--) {
                TextView v = (TextView) topChildren.get(i);
                if (!pendingRemovals.contains(v.getTag())) {
                    Drawable d = getItemDrawable(v);
                    tempItem = getPreviewPosition(i, tempItem, numItems);
                    tempItem.drawable = d;
                    drawPreviewItem(canvas, tempItem);
                }
            }
        } else {
            drawPreviewItem(canvas, previewItem);
        }
    }

    /**
     * Uses the real item count, capped at the preview size, so count-dependent layouts such as the
     * pallet match what dispatchDraw draws.
     */
    @Override
    public PreviewItem getPreviewItemPosition(int index, PreviewItem position) {
    	
        ArrayList<View> itemsInReadingOrder = folder.getItemsInReadingOrder();
        final int numItemsInPreview = Math.min(itemsInReadingOrder.size(), getNumItemsInPreview());
        return getPreviewPosition(index, position, numItemsInPreview);
    }

    protected PreviewItem getPreviewPosition(int index, PreviewItem position, int numItemsInPreview) {
        return computePreviewPosition(index, position, numItemsInPreview, getPreviewItemDrawingType());
    }

    /**
     * NONE and any other type follow portal mode, the same test create uses to choose between the
     * ring and grid backgrounds. stackPosition is given getNumItemsInPreview() rather than the
     * passed count: that is 3 for STACK but 9 for NONE in portal mode.
     */
    private PreviewItem computePreviewPosition(int index, PreviewItem position, int numItemsInPreview,
    		                                       DrawingType drawingType) {

        PreviewItem item;
        switch (drawingType) {
        
	        case STACK:
	        	item = stackPosition(index, position, getNumItemsInPreview());
	        	break;
	        	
	        case PALLET:
	        	item = palletPosition(index, position, numItemsInPreview);
	        	break;
	        	
	        case GRID:
	        	item = gridPosition(index, position, numItemsInPreview);
	        	break;
	        	
	        default:
	        	boolean usePortalRing = LauncherConstants.isPortalMode();
	        	item = usePortalRing ? stackPosition(index, position, getNumItemsInPreview()) : gridPosition(index, position, numItemsInPreview);
	        	break;
        }

        return item;
    }
    
    
    /**
     * Derives an inset from the transparent margin around the background image. The image is
     * measured only on the first call, using a 32x32 downscale without filtering.
     */
    private float getBackgroundContentPadding() {
    	
    	if (itemIconPaddingScale == 4)
    		itemIconPaddingScale = (float) getResources().getInteger(R.integer.fold_item_icon_padding_scale);
    	
    	if (fitScale == 0.95f) {
    		
    		// The background drawable must be a BitmapDrawable, or this cast throws.
    		Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) previewBackground.getDrawable()).getBitmap(), 32, 32, false);
    		fitScale= computeBackgroundScale(bitmap, 32, 32);
    		fitThreshold = com.valvavio.launcher.model.IconCustomizer.measureCoverage(bitmap, 32, 32, fitScale);
    	}
    	// For example, cell size 100 and fitScale 1.25 give 100 × (1 − 0.8) = 20. That becomes
    	// padding 10 when coverage is below 0.5, or 5 with a padding scale of 4.
    	float padding = fitThreshold < 0.5f ? (launcher.getCellSize() * (1 - 1/fitScale))/2 : (launcher.getCellSize() * (1 - 1/fitScale))/itemIconPaddingScale;
    	return padding;
    }
    
    /**
     * Finds the bitmap's opaque bounding box and returns the enlargement that makes the box fill
     * the bitmap, clamped to the range 1 to 2. For each side, the fraction is one minus its margin
     * plus one pixel, over half the size, and the largest fraction sets the scale. On 32x32 with
     * left 2, top 2, right 29 and bottom 29, left and top give 0.8125 and right and bottom give
     * 0.875, so the scale is about 1.14. An image with no opaque pixels in any scanned region gets
     * scale 1.
     */
    private static float computeBackgroundScale(Bitmap bitmap, int width, int height) {
    	int[] pixels = new int[width * height];
    	bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    	
    	Rect bound = new Rect(
    			   findContentEdge(pixels, width, width, height, false, false),
    			   findContentEdge(pixels, width, width, height, true, false),
    			   findContentEdge(pixels, width, width, height, false, true),
    			   findContentEdge(pixels, width, width, height, true, true));
    	
    	float fitScaleTop = 1 - (bound.top + 1.0f)/(height * 0.5f);
    	float fitScaleBottom = 1 - (height - bound.bottom - 1.0f)/(height * 0.5f);
    	float fitScaleLeft = 1 - (bound.left + 1.0f)/(width * 0.5f);
    	float fitScaleRight = 1 - (width - bound.right - 1.0f)/(width * 0.5f);
    	
    	float finalScale = 1 / Math.max(Math.max(fitScaleTop, fitScaleBottom), Math.max(fitScaleLeft, fitScaleRight));
    	
    	return Math.max(1, Math.min(2, finalScale));
    }
    
    /**
     * Returns the first column (invert false) or row (invert true) holding a pixel with alpha
     * above 2. Left and top scans cover only the first third and return 0 if they find nothing.
     * Right and bottom scans move inward until just past the first third and return width or
     * height if they find nothing. Pixels are read row-major using the given stride.
     */
    private static int findContentEdge(int[] pixels, int stride, int width, int height, boolean invert, boolean fromBottomOrRight) {
    	int pixel = 0;
    	if (!invert) {
    		
    		if (!fromBottomOrRight) {
    			for (int x = 0; x < width/3; ++x) {
	        		for (int y = 0; y < height; ++y) {	        			
	        			pixel = Color.alpha(pixels[y * stride + x]);
	        			if (pixel > 2) {
	        				return x;
	        			}
	        		}
	        	}
    		}
    		else {
    			 for (int x = width - 1; x > width/3; --x) {
    	        		for (int y = height - 1; y >= 0; --y) {	        			
    	        			pixel = Color.alpha(pixels[y * stride + x]);
    	        			if (pixel > 2) {
    	        				return x;
    	        			}
    	        		}
    	        	}
    			 
    			 return width;
    		} 
    	}
    	else {
    		
    		if (!fromBottomOrRight) {
    			for (int y = 0; y < height/3; ++y) {
	        		for (int x = 0; x < width; ++x) {	        			
	        			pixel = Color.alpha(pixels[y * stride + x]);
	        			if (pixel > 2) {
	        				return y;
	        			}
	        		}
	        	}
    		}
    		else {
    			for (int y = height - 1; y > height/3; --y) {
	        		for (int x = width - 1; x >= 0; --x) {	        			
	        			pixel = Color.alpha(pixels[y * stride + x]);
	        			if (pixel > 2) {
	        				return y;
	        			}
	        		}
	        	}
    			
    			return height;
    		} 
    		
    	}
    	
    	return 0;
    }
    
    /**
     * Places the item in a 3x3 grid inside the background's content area. The area is
     * availableSpace minus padding on both sides, split into thirds, and each icon is scaled to
     * iconScale of a third and centred in it. Example: availableSpace 120, padding 6, iconScale
     * 0.8 and iconSize 48 give srcSize 54, a third of 36, itemScale 0.6 and a centring offset of
     * 2.88, so index 5 (row 1, col 2) lands at x 80.88. A given position object is reused;
     * otherwise a new one is created.
     */
    private PreviewItem gridPosition(int index, PreviewItem position, int numItemsInPreview) {
    	
    	if (iconScale == 1.0f)
    		iconScale = getResources().getInteger(R.integer.fold_item_icon_scale) * 0.01f;
    	
        // Items are laid out in a 3x3 grid
        final int row = index / 3;
        final int col = index % 3;
        
        float availa = availableSpace / 2.0f;
        float padding = getBackgroundContentPadding();
        float srcSize = availa - padding;
        
        float itemScale = (iconScale * srcSize * 2)/(iconSize * 3 * 1.0f);        
        float correctPaddings = ((1 - iconScale) * iconSize * itemScale) / 2.0f; 
        
        float y = (srcSize * 2)/3 * row + getPaddingTop() + padding + correctPaddings;
        float x = (srcSize * 2)/3 * col + padding + correctPaddings;
        
        if (position == null) {
            position = new PreviewItem(x, y, itemScale, 0);
        } else {
            position.x = x;
            position.y = y;
            position.scale = itemScale;
            position.alpha = 0;
        }
        
        return position;
     
    }
    
    /**
     * Stacks items centred horizontally, with each earlier index larger, lower and less tinted.
     * ySize is the reversed index as a fraction of the count, the scale shrinks by up to 0.35, and
     * the alpha grows by up to 80. With 3 items, index 0 has ySize 2/3, scale about 0.88 and alpha
     * 26, while index 2 has ySize 0, scale 0.65 and alpha 80.
     */
    private PreviewItem stackPosition(int index, PreviewItem position, int numItemsInPreview) {
    	
        final int reverseIndex = numItemsInPreview - index - 1;
    	float ySize = ((float)reverseIndex)*1.0f/((float)numItemsInPreview);

    	float scale = (1 - 0.35f*(1 - ySize));

        float y = spacing * (1.0f - ySize);
        float scaleDown = scale * previewSize;
        float scaleDownDelta = previewSize * (1 - scale);

        // scaleDown plus scaleDownDelta always equals previewSize, so the top offset changes only
        // with spacing × (1 − ySize).
        float trans_y = availableSpace - (y + scaleDown + scaleDownDelta) + getPaddingTop();
        
        float trans_x = (availableSpace - scaleDown)/2;
        float totalScale = scale * baseScale;
        
    	int alpha = (int) ((1 - ySize) * 80);

        Logger.log(logTag, "mAvailableSpaceInPreview: " + availableSpace
				+ " totalScale: " + totalScale + " Tranx: "
				+ trans_x + " Trany: " + trans_y + " Index: " + reverseIndex
				+ " Num: " + numItemsInPreview);

        if (position == null) {
            position = new PreviewItem(trans_x, trans_y, totalScale, alpha);
        } else {
            position.x = trans_x;
            position.y = trans_y;
            position.scale = totalScale;
            position.alpha = alpha;
        }
        
        return position;
    }
    
    /**
     * Arranges up to four items in a fixed pattern over the pallet background, using fractions of
     * availableSpace. arrangeIndex counts from the end, so a single item gets its own larger scale
     * and offsets. With two items, index 0 sits at 0.1 of the width and index 1 at 0.4. With
     * three, index 0 keeps the centred x, index 1 goes to 0.45 and index 2 to 0.05. With four,
     * indexes 0 and 3 stay centred, index 1 goes to 0.45 and index 2 to 0.05.
     */
    private PreviewItem palletPosition(int index, PreviewItem position, int numItemsInPreview) {
    	

        int arrangeIndex = numItemsInPreview - index - 1;
        int sized = previewBackground.getMeasuredHeight();

    	float totalHeight = availableSpace;
    	float mainTransX = 0.12844037f;
    	float topScale = 0.51376146f;
    	float trans_x = (totalHeight - sized * 0.51376146f) / 2.0f;

		// number icon == 1
		if (numItemsInPreview == 1) {
			topScale = 0.5504587f;
			mainTransX = 0.18f;
			trans_x = (totalHeight - sized * 0.5504587f) / 2.0f;
		} // number icon == 2
		else if (numItemsInPreview == 2) {
			trans_x = arrangeIndex % 2 == 0 ? 0.4f * totalHeight : 0.1f * totalHeight;
		} // number icon == 3
		else if (numItemsInPreview == 3) {
			if (arrangeIndex != numItemsInPreview - 1) {
				trans_x = arrangeIndex % 2 == 0 ? 0.05f * totalHeight : 0.45000002f * totalHeight;
			}
		} // number icon == 4
		else if (arrangeIndex != numItemsInPreview - 1 && arrangeIndex != 0) {
			trans_x = arrangeIndex % 2 == 0 ? 0.45000002f * totalHeight : 0.05f * totalHeight;
		}
        // n − arrangeIndex − 1 is the original index, so each later item sits higher by 0.0826 of
        // the space. For example, four items, index 2 and a space of 100 give about 19.27 plus the
        // top padding.
        float trans_y = (1.0f - (mainTransX + topScale
                + 0.08256881f * (numItemsInPreview - arrangeIndex - 1))) * totalHeight + getPaddingTop();
        // Shifts by half the difference between the background's measured height and
        // availableSpace. The measured height is 0 until the background has gone through a layout
        // pass.
        trans_y = (sized - availableSpace) / 2.0f + trans_y;

        // arrangeIndex 3 occurs only with four items, at index 0, which is lifted by a further
        // 0.0275 of the space.
        if (arrangeIndex == 3) {
        	trans_y = trans_y - (0.027522936f * totalHeight); 
        }	

        // Makes every drawn icon topScale of availableSpace wide. For example, 0.514 × 100 / 48
        // gives about 1.07 for iconSize 48.
        float scale = (topScale * totalHeight / iconSize);
        
        Logger.log(logTag, "numItemsInPreview: " + numItemsInPreview + "TotalSpace: " + totalHeight
				+ " IconSize: " + sized + " mIn: " + iconSize
				+ " mA: " + availableSpace + "TransY: " + trans_y
				+ " getPaddingTop():" + getPaddingTop() + " Scale:" + scale
				+ " Index: " + arrangeIndex);

		Logger.log(logTag, "--------------------------- ");

        if (position == null) {
            position = new PreviewItem(trans_x, trans_y, scale, 0);
        } else {
            position.x = trans_x;
            position.y = trans_y;
            position.scale = scale;
            position.alpha = 0;
        }
        
        return position;
    }

    /**
     * Animates drawable between the centred full-size preview and slot 0 over duration ms.
     * initialScale shrinks the drawable to the preview size, so previewSize 96 with a 192-wide
     * drawable gives 0.5. With reverse, progress runs from 1 to 0, so the item moves back out to
     * full size while the background fades from alpha 1 to 0.
     */
    @Override
    public void animatePreview(Drawable drawable, int duration, final boolean reverse, final Runnable onEndRunnable) {
    	
        final PreviewItem finalItem = getPreviewItemPosition(0, null);
        final float previewSize = launcher.getDeviceProfile().folderPreviewSize;
        final float initialScale = previewSize / drawable.getIntrinsicWidth();
        
        final float initialX = (availableSpace - previewSize) / 2;
        final float initialY = (availableSpace - previewSize) / 2 + getPaddingTop();

        previewItem.drawable = drawable;

        ValueAnimator va = AnimatorFactory.createAnimator(this, new float[] {0f, 1f});
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {

                float progress = (Float) arg0.getAnimatedValue();
                if (reverse) {
                    progress = 1f - progress;
                    previewBackground.setAlpha(progress);
                }
                previewItem.x = initialX + progress * (finalItem.x - initialX);
                previewItem.y = initialY + progress * (finalItem.y - initialY);
                previewItem.scale = initialScale + progress * (finalItem.scale - initialScale);
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before onEndRunnable runs, so the runnable already sees normal thumbnail
                // drawing.
                animating = false;
                if (onEndRunnable != null) {
                    onEndRunnable.run();
                }
            }
        });
        va.setDuration(duration);
        va.start();
    }
}
