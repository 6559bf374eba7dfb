/*
 * Clock and date widget (id -100, 2 by 1 cells). createView inflates the layout and loads text
 * size and shadow from resources. It then measures the date padding, wires taps to the alarm list
 * and to the default calendar, and calls refresh. refresh reads the locale and the 12/24-hour
 * setting, then redraws both parts from the same instant. The time is painted into a reused bitmap
 * with an asset font; the date is plain text whose left padding depends on the hour's first digit.
 * widgetInfo, the typeface and is24HourFormat are static and shared by all instances.
 */
package com.obvitix.launcher.widget;

import android.content.ComponentName;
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvitix.launcher.DisplayUtils;
import com.obvitix.launcher.Launcher;
import com.obvitix.launcher.util.ComponentResolver;
import com.obvitix.launcher.util.SettingsManager;
import com.valvavio.launcher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeDateWidget extends WidgetBase {
    private static WidgetInfo widgetInfo;
    private TextView dateView;
    private ImageView timeView;
    private Locale locale;
    /**
     * Static, so the most recent refresh of any instance decides the hour pattern for all.
     */
    private static boolean is24HourFormat;
    private int textSize;
    private int shadowColor;
    private int shadowRadius;
    /**
     * Loaded from assets on first use by either paint builder, then reused.
     */
    private static Typeface font;
    /**
     * Reused across refreshes; drawTime allocates only when this is null, so its size is fixed by
     * the first time drawn.
     */
    private Bitmap timeBitmap;
    private int hourOffset = 0;
    private int minuteOffset = 0;
    private DisplayMetrics displayMetrics;
    /**
     * A quarter of the pixel width of the digit "1" in the clock font.
     */
    private int datePadding;

    public TimeDateWidget(Launcher launcher) {
        super(launcher);
        if (widgetInfo == null) {
            widgetInfo = new WidgetInfo(-100, 2, 1);
            widgetInfo.titleRes = R.string.widget_time_date;
            widgetInfo.component = new ComponentName("com.valvavio.launcher",
                    TimeDateWidget.class.getName());
            widgetInfo.previewRes = R.drawable.widget_time_date_preview;
            widgetInfo.enabled = SettingsManager.getInstance().getBoolean("config_launcher_search_widget_enable");
        }
    }

    /**
     * Returns the width in pixels of "1" at the given pixel size, loading the shared font if no
     * paint has done so yet.
     */
    private static int measureFontWidth(Context context,int textSize){
        Paint p = new Paint();
        p.setTextSize(textSize);
        p.setColor(Color.WHITE);
        if (font == null) {
            font = Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/LEWA_LightV2." + 32 + ".ttf");
        }
        p.setTypeface(font);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        return (int) p.measureText("1");
    }

    /**
     * Baselines come from textHeight in dp scaled by density. At density 2 with textHeight 58:
     * hourY = (53*2+0.5) = 106, minY = (50*2+0.5) = 100, and the height is 116. The colon
     * therefore sits 3 dp higher than the digits.
     */
    private Bitmap drawTime(String hour, String min, Context context,int textHeight,int textSize,boolean isTextShadow,boolean boldTextEffect,Bitmap dstBitmap){
        Paint p = createTimePaint(context,textSize,isTextShadow,boldTextEffect);

        float scale = displayMetrics.density;
        int hourY = (int) ((textHeight - 5) * scale + 0.5f);
        int minY = (int) ((textHeight - 8) * scale + 0.5f);
        final float hWidth = p.measureText(hour);
        final float mWidth = p.measureText(min);
        final float dWidth = p.measureText(":");
        // Width is the measured hour, colon and minute widths plus 20 px. Later calls reuse the
        // bitmap at this size.
        if (dstBitmap == null) {
            dstBitmap = Bitmap.createBitmap((int) (hWidth + mWidth + dWidth + 20),
                    (int) (textHeight * scale + 0.5f), Bitmap.Config.ARGB_4444);
        }
        // Clears the previous digits, since the bitmap is drawn over again on every refresh.
        dstBitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawText(hour, 0, hourY, p);
        canvas.drawText(":", hWidth, minY, p);
        // Minutes share the hour baseline and start right after the colon's measured advance, with
        // no extra gap.
        canvas.drawText(min, hWidth + dWidth, hourY, p);
        return dstBitmap;
    }

    /**
     * textSize is already in pixels; callers convert from dp. The shadow is centred with no
     * offset.
     */
    private Paint createTimePaint(Context context,int textSize,boolean isTextShadow,boolean boldTextEffect){
        Paint p = new Paint();

        p.setTextSize(textSize);
        p.setColor(Color.WHITE);
        if (font == null) {
            font = Typeface.createFromAsset(
                    context.getAssets(),
                    "fonts/LEWA_LightV2." + 32 + ".ttf");
        }
        p.setTypeface(font);
        p.setAntiAlias(true);
        if (isTextShadow) {
            p.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        }
        p.setFilterBitmap(true);// set bitmap anti-alias
        p.setFakeBoldText(boldTextEffect); // Real Or Fake Bold
        return p;
    }

    /**
     * Like the constructor, this also sets enabled if it runs first.
     */
    public static WidgetInfo getWidgetInfo() {
        if (widgetInfo == null){
            widgetInfo = new WidgetInfo(-100, 2, 1);
            widgetInfo.titleRes = R.string.widget_time_date;
            widgetInfo.component = new ComponentName("com.valvavio.launcher",
                    TimeDateWidget.class.getName());
            widgetInfo.previewRes = R.drawable.widget_time_date_preview;
            widgetInfo.enabled = SettingsManager.getInstance().getBoolean("config_launcher_search_widget_enable");
        }
        return widgetInfo;
    }

    private String formatHour(Date now) {
        // "hh" gives 12-hour with a leading zero (21:05 shows "09"), while "HH" keeps "21". A new
        // formatter is built per call with the current locale.
        String format = is24HourFormat ? "HH" : "hh";
        return new SimpleDateFormat(format, locale).format(now);
    }

    private String formatMinute(Date now) {
        return new SimpleDateFormat("mm", locale).format(now);
    }

    /**
     * Only the zh-CN locale gets the explicit month/day pattern with a short weekday. Every other
     * locale gets DateUtils' abbreviated weekday plus date in that locale's order.
     */
    private String formatDate(Date now) {
        String date;
        if (locale.getCountry().equals("CN")
                && locale.getLanguage().equals("zh")) {
            date = new SimpleDateFormat("M月d日  EEE", locale).format(now);
        } else {
            date = DateUtils.formatDateTime(
                    launcher,
                    now.getTime(),
                    DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY);
        }
        return date;
    }

    private void updateTime(Date now) {
        String hour;
        hour = formatHour(now);

        // 58 is the text height in dp used for the baselines above; the resource text size is
        // converted to pixels. Shadow is on and fake bold off. The returned bitmap is kept for
        // reuse next time.
        timeBitmap = drawTime(hour, formatMinute(now), launcher,
                58, DisplayUtils.dpToPx(launcher, textSize), true, false, timeBitmap);
        timeView.setImageBitmap(timeBitmap);
    }

    private void updateDate(Date now) {
        dateView.setText(formatDate(now));
        String hour = formatHour(now);
        // Hours such as "10", "11", "12" or "1x" in 24-hour format use datePadding; others like
        // "09" or "21" use a fixed 3 dp indent.
        if (hour.startsWith("1")){
            dateView.setPadding(datePadding, 0, 0, 0);
        }else{
            dateView.setPadding(DisplayUtils.dpToPx(launcher, 3.0F), 0, 0, 0);
        }
    }

    @Override
    public View createView() {
        View view = View.inflate(launcher, R.layout.widget_time_date_layout,
                null);
        timeView = (ImageView) view.findViewById(R.id.widget_time);
        dateView = (TextView) view.findViewById(R.id.widget_date);

        // Treated as dp: it is converted with dpToPx both for drawing and for measuring
        // datePadding.
        textSize = launcher.getResources().getInteger(R.integer.widget_time_textsize);
        shadowRadius = launcher.getResources().getInteger(R.integer.text_shadow_radius);
        shadowColor = launcher.getResources().getColor(R.color.app_title_shadow_color);
        displayMetrics = launcher.getApplicationContext().getResources().getDisplayMetrics();
        // If "1" measures 42 px, datePadding is 10 px, since integer division drops the remainder.
        datePadding = measureFontWidth(launcher, DisplayUtils.dpToPx(launcher, textSize)) / 4;
        dateView.setShadowLayer(shadowRadius, 0, 0, shadowColor);

        timeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Taps are ignored while the workspace is locked or in edit mode; the calendar tap
                // below applies the same check.
                if (!launcher.isWorkspaceLocked() && !launcher.isInEditMode()) {
                    Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    launcher.startActivity(intent);
                }
            }
        });
        timeView.setOnLongClickListener(launcher);

        Intent intent = new Intent();
        ComponentName componentName = ComponentResolver.getDefaultComponent(launcher,"CALENDAR");
        // The date's tap and long-press handlers are set only when a default calendar is resolved;
        // otherwise the date text does not respond.
        if (componentName != null) {
            intent.setClassName(componentName.getPackageName(),componentName.getClassName());
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
            dateView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!launcher.isWorkspaceLocked()
                            && !launcher.isInEditMode()) {
                        launcher.startActivity(intent);
                    }
                }
            });
            dateView.setOnLongClickListener(launcher);
        }

        Intent intent1 = new Intent();
        ComponentName componentName1 = ComponentResolver.getDefaultComponent(launcher,"WEATHER");
        if (componentName1 != null) {
            intent1.setClassName(componentName1.getPackageName(),componentName1.getClassName());
            intent1.setFlags(
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Must follow the setup above, because refresh needs the views, displayMetrics, textSize
        // and shadow values already set; it shows the current time immediately.
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // Locale and the 24-hour setting are reread on each refresh so changes appear. The single
        // Date keeps time and date consistent across a minute boundary.
        locale = launcher.getResources().getConfiguration().locale;
        Date now = new Date();
        is24HourFormat = DateFormat.is24HourFormat(launcher);
        updateTime(now);
        updateDate(now);
    }

}
