package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.TextView;

import com.valvavio.launcher.R;
import com.valvavio.launcher.model.ItemInfo;

public class BubbleTextView extends TextView {
	
	public boolean showBadge = false;
	
	private boolean showNewIndicator = true;
	
    private boolean unreadChanged = false;
    
    private boolean updated = false;
	
    private boolean stayPressed;
    
    private int iconTextSpacing;

    private boolean textVisible = true;

    private android.content.res.ColorStateList textColors;
	
	public BubbleTextView(Context context) {
		this(context, null, 0);
	}

	public BubbleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIconSpacing();
	}
	
    private void initIconSpacing() {
    	iconTextSpacing = getContext().getResources().getDimensionPixelSize(R.dimen.icon_text_spacing);
    }
	
    /**
     * Index 1 is the top compound drawable, which holds the icon. The icon looks pressed while the
     * view is pressed or held by setStayPressed, and only a PreviewDrawable icon shows it.
     */
    private void updateIconDrawable() {
    	Drawable drawable = getCompoundDrawables()[1];
    	boolean state = isPressed() || stayPressed;
    	if(drawable instanceof PreviewDrawable){
    		((PreviewDrawable) drawable).setPressedState(state);
    	}
	}
    
    public void resetPressedState() {
    	setPressed(false);
    	setStayPressed(false);
    }
    
    /**
     * A null item leaves the view unchanged, and a null title keeps the current text. The item
     * becomes the tag, so later lookups read it from here.
     */
    public void applyShortcut(ItemInfo item, IconCache iconCache) {
    	if (item != null) {
            final PreviewDrawable iconDrawable = new PreviewDrawable(item.getIcon(iconCache),
            		LauncherConfig.getIconWidth(), LauncherConfig.getIconHeight());
            iconDrawable.setFilterBitmap(true);
            iconDrawable.setShadowEnabled(false);
            setCompoundDrawablesWithIntrinsicBounds(null, iconDrawable, null, null);
            setCompoundDrawablePadding(iconTextSpacing);
            if (item.title != null) {
            	setText(DisplayUtils.getDisplayTitle(getContext(), item.title.toString()));
            }
            setTag(item);
    	}
    }
    
    /** Shows an app of the drawer; a hidden app is shown faded. */
    public void bind(com.valvavio.launcher.model.HiddenAppItem info) {
        applyShortcut(info, ((Launcher) getContext()).getIconCache());
        setAlpha(com.valvavio.launcher.model.HiddenAppsStore.isHidden(info.component, info.user) ? 0.4f : 1f);
    }

    public void bind(com.valvavio.launcher.model.HiddenAppItem info, int usage) {
        info.usage = usage;
        bind(info);
    }

    public boolean isTextVisible() {
        return textVisible;
    }

    /** A hidden label keeps its place: its colour turns transparent. */
    public void setTextVisibility(boolean visible) {
        if (visible == textVisible) {
            return;
        }
        if (visible) {
            setTextColor(textColors);
        } else {
            textColors = getTextColors();
            setTextColor(android.graphics.Color.TRANSPARENT);
        }
        textVisible = visible;
    }

    public boolean isShowNewIndicator() {
		return showNewIndicator;
	}
	
	public Drawable getFavoriteCompoundDrawable() {
        return getCompoundDrawables()[1];
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The badge takes precedence: when it is shown, the unread indicator is not drawn.
        if (showBadge) {
        	FolderDrawUtils.drawIndicator(canvas, this, 0);
        } else if (unreadChanged) {
        	FolderDrawUtils.drawIndicator(canvas, this, 2);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cellHeight = 0;
        ViewParent parent = getParent();
        
        if (parent instanceof CellLayout) {
            // Inside a CellLayout, 2dp is kept back from the cell height before centering.
            cellHeight = ((CellLayout)parent).getCellHeight() - DisplayUtils.dipToPx(getContext(), 2f);
        } else if (parent instanceof PagedView) {
        	cellHeight = ((PagedView)parent).getChildHeight();
        } else if (parent instanceof Hotseat) {
        	cellHeight = ((Hotseat) parent).getCellHeight();
        } else {
        	// Under any other parent the padding is left untouched.
        	return;
        }
        
        // Centers the icon, the spacing and one text line vertically in the cell: a cell of 120,
        // an icon of 72, spacing of 8 and a line of 20 give (120-72-8-20)/2 = 10. A negative
        // result means the content is taller than the cell, and the padding stays as it was.
        int paddingTop = (cellHeight - LauncherConfig.getIconHeight() -
        		getCompoundDrawablePadding() - getLineHeight()) / 2;
        if (paddingTop >= 0) {
            setPadding(0, paddingTop, 0, 0);
        }
        
    }
    
    @Override
    public void setPressed(boolean pressed) {
    	super.setPressed(pressed);
    	updateIconDrawable();
    }
    
    public void setShowNewIndicator(boolean showNewIndicator) {
		this.showNewIndicator = showNewIndicator;
	}
    
    public void setStayPressed(boolean pressed) {
    	stayPressed = pressed;
        updateIconDrawable();
    }
    
    public void setUnreadChanged(boolean color) {
        unreadChanged = color;
    }
    
    public void setUpdate(boolean isUpdate) {
        this.updated = isUpdate;
    }
}
