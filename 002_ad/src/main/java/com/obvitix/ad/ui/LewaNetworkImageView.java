package com.obvitix.ad.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads a network image through Volley's ImageLoader and always displays it wrapped
 * in a new FastBitmapDrawable, so the pressed state can be forwarded to that drawable.
 */
public class LewaNetworkImageView extends ImageView {

    private FastBitmapDrawable mFastBitmapDrawable = new FastBitmapDrawable();

    MenuLikeItem.PerformListener mPerformListener;

	public LewaNetworkImageView(Context context) {
		this(context, null);
	}

	public LewaNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LewaNetworkImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The URL of the network image to load
	 */
	private String mUrl;

	/**
	 * Resource ID of the image to be used as a placeholder until the network
	 * image is loaded.
	 */
	int mDefaultImageId;

	/**
	 * Resource ID of the image to be used if the network response fails.
	 */
	int mErrorImageId;

	/**
	 * Local copy of the ImageLoader.
	 */
	private ImageLoader mImageLoader;

	/**
	 * Current ImageContainer. (either in-flight or finished)
	 */
	private ImageLoader.ImageContainer mImageContainer;

	/**
	 * Sets URL of the networked image to be loaded.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		mUrl = url;
		mImageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadImageIfNecessary(false);
	}

	/**
	 * Sets the default image resource ID to be used for this view until the
	 * attempt to load it completes.
	 */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event
	 * that the image requested fails to load.
	 */
	public void setErrorImageResId(int errorImage) {
		mErrorImageId = errorImage;
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 * 
	 * @param isInLayoutPass
	 *            True if this was invoked from a layout pass, false otherwise.
	 */
	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		int width = getWidth();
		int height = getHeight();

		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		boolean isFullyWrapContent = wrapWidth && wrapHeight;
		// With no size yet and not wrap-content both ways, skip loading; onLayout calls this again
		// once the view has real dimensions.
		if (width == 0 && height == 0 && !isFullyWrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old
		// requests and clear the
		// currently loaded image.
		if (TextUtils.isEmpty(mUrl)) {
			if (mImageContainer != null) {
				mImageContainer.cancelRequest();
				mImageContainer = null;
			}
			setDefaultImageOrNull();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
			// An in-flight or finished request for the same URL is kept as is, so repeated layout
			// passes never reissue it.
			if (mImageContainer.getRequestUrl().equals(mUrl)) {
				// if the request is from the same URL, return.
				return;
			} else {
				// if there is a pre-existing request, cancel it if it's
				// fetching a different URL.
				mImageContainer.cancelRequest();
				// The placeholder shows while the new URL loads, so the old image never stays
				// under a different URL.
				setDefaultImageOrNull();
			}
		}

		// Without a loader no request is made and the view keeps whatever image it shows now.
		if (mImageLoader != null) {
			// The pre-existing content of this view didn't match the current
			// URL. Load the new image
			// from the network.
			mImageContainer = mImageLoader.get(mUrl,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Zero means no error image, and the current image is left unchanged.
							if (mErrorImageId != 0) {
								// The resource must be a BitmapDrawable; any other drawable type
								// makes this cast throw ClassCastException.
								Bitmap bmp = ((BitmapDrawable) getResources()
										.getDrawable(mErrorImageId)).getBitmap();
								setImageBitmap(bmp);
							}
						}

						@Override
						public void onResponse(
								final ImageLoader.ImageContainer container, boolean isImmediate) {
							// If this was an immediate response that was
							// delivered inside of a layout
							// pass do not set the image immediately as it will
							// trigger a requestLayout
							// inside of a layout. Instead, defer setting the
							// image by posting back to
							// the main thread.
							if (isImmediate && isInLayoutPass) {
								// The posted call passes isImmediate as false, so it falls through
								// and sets the bitmap outside the layout pass.
								post(new Runnable() {
									@Override
									public void run() {
										onResponse(container, false);
									}
								});
								return;
							}
							// An immediate response on a cache miss carries a null bitmap; the
							// placeholder shows until the real response arrives.
							if (container.getBitmap() != null) {
								setImageBitmap(container.getBitmap());
							} else if (mDefaultImageId != 0) {
								Bitmap bmp = ((BitmapDrawable) getResources()
										.getDrawable(mDefaultImageId)).getBitmap();
								setImageBitmap(bmp);
							}
						}
					});
		}
	}

	private void setDefaultImageOrNull() {
		if (mDefaultImageId != 0) {
			Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(
					mDefaultImageId)).getBitmap();
			setImageBitmap(bmp);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super so getWidth and getHeight hold the laid-out size the size check needs.
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mImageContainer != null) {
			// If the view was bound to an image request, cancel it and clear
			// out the image from the view.
			mImageContainer.cancelRequest();
			// Cleared together with the container, so a reattached view loads again instead of
			// matching the old URL.
			setImageBitmap(null);
			// also clear out the container so we can reload the image if
			// necessary.
			mImageContainer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	private boolean mIgnorePressedStateChange;

	// Enable dpadcenter press
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// super.onKeyUp calls setPressed; the flag suppresses those intermediate updates so the
		// icon state is synced once afterwards.
		mIgnorePressedStateChange = true;
		boolean result = super.onKeyUp(keyCode, event);
		mIgnorePressedStateChange = false;
		updateIconState();
		return result;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (!mIgnorePressedStateChange) {
			updateIconState();
		}
	}

	private void updateIconState() {
		mFastBitmapDrawable.setPressed(isPressed());
	}

	void configBounds(Drawable drawable){
		int left = 0;
        final int top = 0;
        // Bounds cover the content area inside the padding; before layout the width is 0 and
        // padding can make it negative.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        drawable.setBounds(left,top, width,height);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Each bitmap gets its own drawable; the field always refers to the latest one so
		// updateIconState affects what is shown.
		mFastBitmapDrawable = new FastBitmapDrawable();
		mFastBitmapDrawable.setBitmap(bm);
		configBounds(mFastBitmapDrawable);
		
		setImageDrawable(mFastBitmapDrawable);
		
	}

    @Override
    public boolean performClick() {
        // A listener returning true consumes the click and the default handling, including any
        // OnClickListener, is skipped.
        if(mPerformListener != null && mPerformListener.onClick(this)) return true;
        return super.performClick();
    }

    public void setPerformListener(MenuLikeItem.PerformListener listener) {
        this.mPerformListener = listener;
    }

}
