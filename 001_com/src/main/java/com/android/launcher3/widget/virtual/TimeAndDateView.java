/*
 * Clock view that shows the time as a bitmap in an ImageView and the date as text in a TextView,
 * both found among its children after inflation. setupViews sizes the shared paint, adds shadows
 * and wires click handlers that open the alarms screen and, when one resolves, a calendar. On each
 * size change onLayout shrinks the time text, the date text and the gap between them so they fit
 * the view's height, then redraws. refreshTime reads the current locale and 12/24-hour setting,
 * formats hour, minute and date, and paints hour, colon and minute into a bitmap that is reused
 * between refreshes.
 */
package com.android.launcher3.widget.virtual;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;
import com.valvavio.launcher.model.external.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDateView extends LinearLayout {
    private static final Logger.LogTag TAG = new Logger.LogTag("TimeAndDateView");

    private ImageView timeView;
    private TextView dateView;

    /**
     * Static, so it is loaded from assets once and shared by every instance.
     */
    private static Typeface cachedTypeface;
    /**
     * Last laid-out size; onLayout refits the text only when the new bounds differ from these.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    private float margin = 0f;
    private float timeTextSize;
    private float shadowRadius;
    private int shadowColor;

    /**
     * Kept between refreshes and reallocated only when the text height changes.
     */
    private Bitmap timeBitmap;

    private Locale locale;
    /**
     * Static, so the most recent updateClock call sets the 12/24-hour choice for all instances.
     */
    private static boolean is24Hour;
    /**
     * Paint for the time bitmap; setupViews gives it its full setup, and the fitting loop in
     * onLayout changes only its size.
     */
    private Paint textPaint = new Paint();

    public TimeAndDateView(Context context) {
        super(context);
    }

    public TimeAndDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeAndDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (ImageView) findViewById(R.id.widget_time);
        dateView = (TextView) findViewById(R.id.widget_date);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Refits only on a real size change; e.g. a layout pass with the same 200x80 bounds as
        // before is skipped and the current sizes are kept.
        if (changed && (lastHeight != height || lastWidth != width)) {
            // Fitting waits until the children have been found; lastWidth and lastHeight stay
            // unchanged, so the next layout tries again.
            if (dateView == null) {
                return;
            }
            lastWidth = width;
            lastHeight = height;
            // Each refit starts again from the full dimension values, which also act as upper
            // bounds, so a larger view can bring sizes back up toward them but never past them.
            timeTextSize = getContext().getResources().getDimension(R.dimen.widget_time_textsize);
            float timeTextSizeMax = timeTextSize;
            // Rounds the margin to the nearest whole pixel by adding 0.5 before truncating.
            margin = (int) (getContext().getResources().getDimension(R.dimen.widget_handle_margin)
                    + 0.5f);
            float marginMax = margin;
            // Full paint setup, so the time metrics below are measured with the app typeface and
            // not only the new size.
            applyTextSize(timeTextSize, true);
            Paint.FontMetrics timeMetrics = textPaint.getFontMetrics();
            // Content height spans the font's top-to-bottom extent, the same measure
            // drawTimeBitmap uses for the bitmap height.
            float TimeContentHeight = timeMetrics.bottom - timeMetrics.top;
            float dateTextSize = getContext().getResources().getDimension(R.dimen.widget_date_textsize);
            float dateTextSizeMax = dateTextSize;
            Paint tp = dateView.getPaint();
            tp.setTextSize(dateTextSize);
            Paint.FontMetrics dateMetrics = tp.getFontMetrics();
            float DateContentHeight = dateMetrics.bottom - dateMetrics.top;
            boolean needSetLayout = false;
            String logString = "Max: ";
            logString = logString + " TimeSize: " + timeTextSize + " DateSize: " + dateTextSize
                    + " Margin: " + margin;
            Logger.debug(TAG, logString);
            // The pre-decrement in the loop condition limits the fitting to four passes.
            int count = 5;
            // Positive means the content is taller than the view; below -10 means more than 10 px
            // is unused. The loop stops once the value lands in that range or after four passes.
            float remainSpace = TimeContentHeight + DateContentHeight + margin - height;

            // Scale time text, date text and margin until the content fits the height
            while ((remainSpace > 0 || remainSpace < -10) && (--count > 0)) {
                // Proportional scale: e.g. time 60, date 20 and margin 10 in a height of 72 gives
                // 72 / 90 = 0.8, so each part is multiplied by 0.8 and capped at its maximum; the
                // font metrics are read again because their height does not scale exactly with
                // text size.
                float ratio = height * 1.0f / (TimeContentHeight + DateContentHeight + margin);
                timeTextSize *= ratio;
                timeTextSize = Math.min(timeTextSize, timeTextSizeMax);
                setTextPaint(timeTextSize);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                TimeContentHeight = fontMetrics.bottom - fontMetrics.top;
                dateTextSize *= ratio;
                dateTextSize = Math.min(dateTextSize, dateTextSizeMax);
                tp.setTextSize(dateTextSize);
                dateMetrics = tp.getFontMetrics();
                DateContentHeight = dateMetrics.bottom - dateMetrics.top;
                margin *= ratio;
                margin = Math.min(marginMax, margin);
                needSetLayout = true;
                remainSpace = TimeContentHeight + DateContentHeight + margin - height;
            }
            // Only the margin has to reach the layout params; the date size is already on its
            // paint and the time size on textPaint.
            if (needSetLayout) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) dateView
                        .getLayoutParams();
                mp.topMargin = Math.round(margin);
                dateView.setLayoutParams(mp);
            }
            logString = "TimeSize: " + timeTextSize + " DateSize: " + dateTextSize + " Margin: "
                    + margin;
            logString = logString + " needSetLayout: " + needSetLayout;
            Logger.debug(TAG, logString);
            // Redraws with the fitted sizes, so the bitmap height follows the new time text size.
            refreshTime();
        }
    }

    public void refreshTime() {
        updateClock(getContext());
    }

    private boolean isClickAllowed() {
        return true;
    }

    /**
     * Uses timeView and dateView, so it needs onFinishInflate to have run first; it resets the
     * time text size and margin to their full values.
     */
    public void setupViews() {
        Context context = getContext();
        timeTextSize = getContext().getResources().getDimension(R.dimen.widget_time_textsize);
        margin = (int) (getContext().getResources().getDimension(R.dimen.widget_handle_margin)
                + 0.5f);
        applyTextSize(timeTextSize, true);
        shadowRadius = context.getResources().getDimension(R.dimen.text_shadow_radius);
        // Caps the shadow radius at 25.
        shadowRadius = (shadowRadius > 25 ? 25 : shadowRadius);
        shadowColor = context.getResources().getColor(R.color.app_title_shadow_color);
        dateView.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        this.timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                    // Started as a new task; if no app handles the alarms action, the error is
                    // logged and the click does nothing.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.error(TAG, "Can't resolved intent: " + AlarmClock.ACTION_SHOW_ALARMS
                                + " :" + intent);
                    }
                }
            }
        });

        // The date gets a click handler only when the resolver returns a calendar intent;
        // otherwise it is not clickable.
        final Intent calendarIntent = IntentResolver.resolve(context, "CALENDAR");
        if (calendarIntent != null) {
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            context.startActivity(calendarIntent);
                        } catch (ActivityNotFoundException e) {
                            Logger.error(TAG, "Can't resolved intent :" + calendarIntent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws hour, colon and minute side by side. The width is the sum of the three measured widths
     * plus 20 px and the height is at least 20 px; hour and minute use the bottom of the content
     * height as their baseline, while the colon sits 8 px higher.
     */
    private Bitmap drawTimeBitmap(String hour, String minute, Bitmap bitmap) {
        Paint p = textPaint;
        final int space = 8;
        Paint.FontMetrics fm = p.getFontMetrics();
        int contentHeight = (int) (fm.bottom - fm.top);
        int top = contentHeight - space;
        float w1 = p.measureText(hour);
        float w2 = p.measureText(minute);
        float w3 = p.measureText(":");
        // Reallocation depends only on height, so a reused bitmap keeps the width it was first
        // created with.
        if (bitmap == null || contentHeight != bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap((int) (w2 + w1 + w3 + 20), Math.max(contentHeight, 20),
                    Bitmap.Config.ARGB_4444);
        }
        // Clears to transparent so the previous digits do not show through.
        bitmap.eraseColor(0);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(hour, 0, contentHeight, p);
        canvas.drawText(":", w1, top, p);
        canvas.drawText(minute, w1 + w3, contentHeight, p);
        return bitmap;
    }

    private void setTextPaint(float textSize) {
        applyTextSize(textSize, false);
    }

    /**
     * isInit does the full paint setup (color, typeface, shadow); otherwise only the size changes,
     * as in each fitting pass.
     */
    private void applyTextSize(float textSize, boolean isInit) {
        if (isInit) {
            configurePaint(textSize, true, false);
        } else {
            textPaint.setTextSize(textSize);
        }
    }

    private void configurePaint(float textSize, boolean needShadow, boolean bold) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        if (cachedTypeface == null) {
            cachedTypeface = Typeface.createFromAsset(this.getContext().getAssets(),
                    "fonts/LEWA_LightV2.32.ttf");
        }
        textPaint.setTypeface(cachedTypeface);
        textPaint.setAntiAlias(true);
        if (needShadow) {
            // Takes whatever shadowRadius and shadowColor the fields hold at the time of the call.
            textPaint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }
        textPaint.setFilterBitmap(true);
        textPaint.setFakeBoldText(bold);
    }

    /**
     * Locale and the 24-hour setting are read on every refresh, so a change to either shows up on
     * the next broadcast or layout.
     */
    private void updateClock(Context context) {
        locale = context.getResources().getConfiguration().locale;
        Date now = new Date();
        is24Hour = DateFormat.is24HourFormat(context);
        setTimeImage(now, timeView);
        setDateText(context, now, dateView);
    }

    private void setTimeImage(Date now, ImageView view) {
        String hour = formatHour(now);
        String minute = formatMinute(now);
        timeBitmap = drawTimeBitmap(hour, minute, timeBitmap);
        view.setImageBitmap(timeBitmap);
    }

    private void setDateText(Context context, Date now, TextView view) {
        view.setText(formatDate(context, now));
    }

    private String formatHour(Date now) {
        // HH gives 00-23 and hh gives 01-12, both zero-padded; no AM/PM marker is drawn.
        String format = is24Hour ? "HH" : "hh";
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        return sdf.format(now);
    }

    private String formatMinute(Date now) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm", locale);
        return sdf.format(now);
    }

    private String formatDate(Context context, Date now) {
        String date;
        // Only language zh with country CN gets the fixed month, day and weekday pattern; every
        // other locale uses the system date format with an abbreviated weekday.
        if (locale.getCountry().equals("CN") && locale.getLanguage().equals("zh")) {
            date = new SimpleDateFormat("M月d日  EEE", locale).format(now);
        } else {
            date = DateUtils.formatDateTime(context, now.getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
        }
        return date;
    }
}
