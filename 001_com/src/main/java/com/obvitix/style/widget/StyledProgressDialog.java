package com.obvitix.style.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvitix.style.AppResources;

import java.text.NumberFormat;

/**
 * Progress dialog that accepts settings before its views exist. Each setter writes to the inflated
 * ProgressBar once it is present, and otherwise stores the value for onCreate to replay.
 */
public class StyledProgressDialog extends BaseStyledDialog {

	// 进度条风格，为 1 时消息交给父类显示
	private int progressStyle = 0;

	// 进度值
	private ProgressBar progressBar;
	private TextView messageView;
	private String progressFormat;// 显示的进度文字格式
	private NumberFormat percentFormat; // 将进度的百分比值转换为本地化数字显示的格式
	private int max;
	private int progress;
	private int secondaryProgress;
	private int pendingIncrement;
	private int pendingSecondaryIncrement;
	private Drawable progressDrawable; // 进度条的自定义绘图元素
	private Drawable indeterminateDrawable;// 在环形进度条中绘制不确定进度的绘图元素
	private CharSequence message; // 自定义进度条文件
	private boolean indeterminate; // 指定进度条是不是不确定型
	private boolean shown;
	private Handler handler;

	public StyledProgressDialog(Context context) {
		super(context);
		initNumberFormat();
	}

	// 初始化进度文本格式以及百分比格式
	private void initNumberFormat() {
		// These are plain width flags, not argument indices: 3 and 10 format as "3/10".
		progressFormat = "%1d/%2d";
		percentFormat = NumberFormat.getPercentInstance();
		// No fraction digits are kept, so 0.456 shows as "46%".
		percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Creates and shows a progress dialog.
	 * 
	 * @param context
	 * @param title
	 *            The title in the progress dialog
	 * @param message
	 *            The message to be displayed in the progress dialog
	 * @param indeterminate
	 *            Whether the dialog should be indeterminate
	 * @param cancelable
	 *            Whether the dialog can be canceled
	 * @return The progress dialog
	 */
	public static StyledProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Creates and shows a progress dialog.
	 * 
	 * @param context
	 * @param title
	 *            The title in the progress dialog
	 * @param message
	 *            The message to be displayed in the progress dialog
	 * @param indeterminate
	 *            Whether the dialog should be indeterminate
	 * @param cancelable
	 *            Whether the dialog can be canceled
	 * @param cancelListener
	 *            The DialogInterface.OnCancelListener to be notified when the
	 *            dialog is canceled
	 * @return The progress dialog
	 */
	public static StyledProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		StyledProgressDialog dialog = new StyledProgressDialog(context);
		dialog.setTitle(title);
		// The dialog is not created yet, so these setters only store their values. show() below
		// runs onCreate, which applies them.
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 利用布局加载器生成界面
		View view = LayoutInflater.from(getContext()).inflate(
				AppResources.Layout.progress_dialog, null);
		// The views must be found before the replay below, because every setter checks progressBar
		// to decide between applying and storing.
		progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress);
		messageView = (TextView) view.findViewById(AppResources.Id.message);
		setView(view);

		// 初始化自定义属性
		if (max > 0) {
			// Max goes first so the replayed progress is not clamped against the ProgressBar's
			// default max. Only positive values are replayed; stored zeros or negatives are
			// dropped.
			setMax(max);
		}

		if (progress > 0) {
			setProgress(progress);
		}

		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}

		// Increments gathered before creation are applied after the absolute values, so
		// setProgress(10) plus two incrementProgressBy(5) calls end at 20.
		if (pendingIncrement > 0) {
			incrementProgressBy(pendingIncrement);
		}

		if (pendingSecondaryIncrement > 0) {
			incrementSecondaryProgressBy(pendingSecondaryIncrement);
		}

		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}

		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}

		if (message != null) {
			setMessage(message);
		}

		// This one is always replayed, unlike the values above, because false is also a meaningful
		// setting.
		setIndeterminate(indeterminate);
		postUpdate();

		// 调用父类
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		shown = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		shown = false;
	}

	/**
	 * Sets the current progress.
	 * 
	 * @param value
	 *            the current progress, increasing from 0 to the max value
	 * @see #setMax(int)
	 */
	public void setProgress(int value) {
		// Until the views are created a value is only stored in progress.
		if (progressBar != null) {
			progressBar.setProgress(value); // 更新本地控件
			postUpdate();
		} else {
			progress = value; // 更新本地记录，在对话框显示时，设置对话框属性时会再设置进度
		}
	}

	/**
	 * Sets the secondary progress.
	 * 
	 * @param secondaryProgress
	 *            the current secondary progress, increasing from 0 to the max
	 *            value
	 * @see #setMax(int)
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			postUpdate();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * Sets the maximum allowed progress value.
	 * 
	 * @param max
	 *            the maximum allowed progress value
	 */
	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			postUpdate();
		} else {
			this.max = max;
		}
	}

	/**
	 * Increases or decreases the current progress by the specified amount.
	 * 
	 * @param diff
	 *            the amount to increment the current progress
	 */
	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			postUpdate();
		} else {
			// Adds to any earlier pending amount: +5 then +3 before creation replays as +8.
			pendingIncrement += diff;
		}
	}

	/**
	 * Increase or decreases the current secondary progress by the specified
	 * amount.
	 * 
	 * @param diff
	 *            the amount to increment the current secondary progress
	 */
	public void incrementSecondaryProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			postUpdate();
		} else {
			pendingSecondaryIncrement += diff;
		}
	}

	/**
	 * Sets the drawable to be used to display the progress value.
	 * 
	 * @param d
	 *            the drawable to be used to display the progress value
	 */
	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	/**
	 * Sets the drawable to be used to display a spinner that represents and
	 * unknown amount of progress.
	 * 
	 * @param d
	 *            the drawable to be used to display the indeterminate progress
	 * @see #setIndeterminate(boolean)
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	/**
	 * Sets whether this ProgressDailog is indeterminate.
	 * 
	 * @param indeterminate
	 *            whether this ProgressDialog is indeterminate 是否使用不确定的滑到进度条
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	/**
	 * Set the message text to be displayed.
	 * 
	 * @see #setIndeterminate(boolean)
	 */
	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			// Style 1 shows the text in the base dialog's message area. Any other style uses the
			// message view from the inflated layout.
			if (progressStyle == 1) {
				super.setMessage(message);
			} else {
				messageView.setText(message);
			}
		} else {
			this.message = message;
		}
	}

	private void postUpdate() {
		// Message 0 is sent only when none is already queued, so a burst of progress changes
		// collapses into one update. Nothing is posted unless the style is 1 and a handler is set.
		if (progressStyle == 1 && handler != null
				&& !handler.hasMessages(0)) {
			handler.sendEmptyMessage(0);
		}
	}

}
