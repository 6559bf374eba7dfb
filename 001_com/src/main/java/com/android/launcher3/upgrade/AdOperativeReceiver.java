/*
 * Schedules two kinds of server calls from system broadcasts: an operation-point sync and a
 * once-a-day device report, with device registration first when no uid exists. Each minute tick
 * runs checkAndUpdateAdInfo and then checkAndUpdateLauncherInfo. Each reads a status code and
 * timestamps from its own SharedPreferences file, decides whether a call is due, and starts it
 * through InfoHelper with this receiver as the callback. Starting a call stamps a status (SENT or
 * UPDATE) with a send time. Success callbacks set OK and record times, while failures only log, so
 * the stored send time holds off the next try for about half an hour.
 */
package com.android.launcher3.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.launcher3.plugin.PluginManager;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements all three InfoHelper callback interfaces, so the same object both starts requests and
 * receives their outcomes.
 */
public class AdOperativeReceiver extends BroadcastReceiver implements AdUpdateCallback, RegisterCallback,
        UpdateInfoCallback {
    private final Logger.LogTag TAG = new Logger.LogTag("AdOperative");
    private final boolean DEBUG = true;
    private final boolean DEBUG_TOAST = false;
    private final boolean DEBUG_CALL = false;
    /**
     * Network availability is sampled once at the start of each broadcast, and both check methods
     * read this value instead of querying again.
     */
    private boolean mNetConnected;

    private final int NONE = -1;
    private final String TRIGGER = "trigger";
    private final String STATUS = "status";
    private final String AD = "ad";
    private final String SENT_TIME = "last";
    private final int STATUS_UNKNOWN = -1;
    private final int STATUS_SENT = 0;
    private final int STATUS_OK = 1;
    private final int STATUS_UPDATE = 2;
    /**
     * Thirty minutes in milliseconds. The retry gates wait for more than this minus one minute, so
     * a send stamped at 10:00:00 passes at a 10:30:00 tick (30 > 29 minutes) but not at 10:29:00.
     */
    private final long WAIT_TIME = 1000L * 1800;
    private String mUid;
    /**
     * Next scheduled sync time, computed by checkAndUpdateAdInfo; it is written to TRIGGER only
     * when adUpdateSucess runs.
     */
    private long mTrigger;
    private Context mContext;

    /**
     * Sync file: STATUS, last send stamp under SENT_TIME, last success time under AD and next
     * trigger under TRIGGER.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Report file: its own STATUS, last report stamp under REPORT_SENT_TIME and the reported-today
     * flag under REPORT_TIME.
     */
    private SharedPreferences mInfoSharedPreferences;

    private final String REPORT_TIME = "reporttime";
    private final String REPORT_SENT_TIME = "reportlasttime";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "\n\n\n ");
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(AD, Context.MODE_PRIVATE);
        mInfoSharedPreferences = mContext.getSharedPreferences("LauncherInfo", Context.MODE_PRIVATE);
        // Until the plugin manager is initialised, every broadcast is dropped, minute ticks
        // included; the first tick after that does the work.
        if (!PluginManager.getInstance().isInited) {
            Logger.log(TAG, "waiting");
            return;
        }
        mNetConnected = isOpenNetwork();
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // 每分钟
            Logger.log(TAG, "tick");
            checkAndUpdateAdInfo();
            checkAndUpdateLauncherInfo();
        } else if (Info.ACTION_SYNC_OPERATION_POINT.equals(intent.getAction())) {
            Logger.log(TAG, "###OnReceive:ziwa.intent.action.SYNC_OPERATION_POINT");
            // The explicit sync action skips all timing checks: a registered device syncs at once,
            // otherwise it registers.
            if (ifRegistered()) {
                sendUpdateAd();
            } else {
                sendRegister();
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
            Logger.log(TAG, "系统广播－修改后系统时间:" + dumpTime(System.currentTimeMillis()));
        } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            String mTimeZone = TimeZone.getDefault().getDisplayName();
            Logger.log(TAG, "系统广播-时区:" + mTimeZone);
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            String mTimeZone = TimeZone.getDefault().getDisplayName();
            String mCountry = Locale.getDefault().getDisplayCountry();
            String mLanguage = Locale.getDefault().getDisplayLanguage();
            Logger.log(TAG, "系统广播-配置:  时区:" + mTimeZone + ",国家:" + mCountry + ",语言:" + mLanguage);
        } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            Logger.log(TAG, "系统广播－修改后系统日期:" + dumpTime(System.currentTimeMillis()));

            long curMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curMillis);
            final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Only a stored report time on another date than today clears the "reported today" flag
            // and the resume counter. With no stored time (NONE), nothing is reset.
            long lastMillis = mInfoSharedPreferences.getLong(REPORT_SENT_TIME, NONE);
            if (lastMillis != NONE) {
                calendar.setTimeInMillis(lastMillis);
                final int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
                Logger.log(TAG, "系统广播 －修改后系统日期 上次日期为"
                        + lastDay + " 当前日期为" + currentDay);
                if (!isSameDay(lastMillis, curMillis)) {
                    mInfoSharedPreferences.edit().putBoolean(REPORT_TIME, false).apply();
                    ImageHelper.resumeCount = 0;
                }
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            String mCountry = Locale.getDefault().getDisplayCountry();
            String mLanguage = Locale.getDefault().getDisplayLanguage();
            Logger.log(TAG, "系统广播-本地化:  国家:" + mCountry + ",语言:" + mLanguage);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                .getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager
                    .getActiveNetworkInfo();
            // Setting both statuses to OK lifts the half-hour holds, which apply only while a
            // status is SENT or UPDATE, so the next tick may send right away.
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                Logger.log(TAG, "系统广播－网络可用");
                updateStatus(STATUS_OK);
                updateInfoStatus(STATUS_OK);
            } else {
                Logger.log(TAG, "系统广播－网络不可用");
            }
        }
    }


    /**
     * Also caches the uid in mUid, which the success logs print; a null uid means the device has
     * not registered.
     */
    private boolean ifRegistered() {
        mUid = InfoHelper.getInstance().getUid();
        if (null == mUid) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stamping SENT makes the tick check wait about half an hour before another attempt, unless
     * registerSucess sets OK first.
     */
    private void sendRegister() {
        Logger.log(TAG, "设备注册－请求发送时间：" + dumpTime(System.currentTimeMillis()));
        InfoHelper.getInstance().Register(this);
        updateStatus(STATUS_SENT);
    }

    /**
     * True when no send was ever stamped, or when more than 29 minutes have passed since
     * SENT_TIME.
     */
    private boolean checkReachNextSendTime() {
        long lastMillis = mSharedPreferences.getLong(SENT_TIME, NONE);
        long lastTriggerMillis = mSharedPreferences.getLong(this.TRIGGER, NONE);
        long currentMillis = System.currentTimeMillis();

        if (NONE != lastMillis) {
            // 判断有限时间内是否稍后发送
            if (currentMillis - lastMillis > WAIT_TIME - 1000L * 60) {
                // 时间到
                Logger.log(TAG, "运营点同步 - 延迟半小时时间到");
                return true;
            } else {
                // 时间未到 - 退出
                return false;
            }
        }
        return true;
    }

    /**
     * Compares calendar dates in the default time zone. For example, 23:59 and 00:01 on the next
     * day give false even though they are two minutes apart.
     */
    public boolean isSameDay(long oldTime, long newTime) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        final String oldDay = fmt.format(oldTime);
        final String newDay = fmt.format(newTime);

        return oldDay.equals(newDay);
    }

    /**
     * An unregistered device is routed to registration. Otherwise the sync is sent when the day or
     * hour differs from the last success and any stored trigger has been reached; the next trigger
     * time is then computed.
     */
    private void checkAndUpdateAdInfo() {
        // 检查状态
        final int status = getStatus();
        final long lastMillis = mSharedPreferences.getLong(AD, NONE);

        // A SENT status means a request is pending or failed, so the half-hour gate applies before
        // anything else.
        if (STATUS_SENT == status) {
            if (!checkReachNextSendTime()) {
                return;
            }
        }

        final SharedPreferences networkMechinasm = mContext.getSharedPreferences(
                "network_mechinasm", Context.MODE_PRIVATE);
        // Registration needs both this flag and a network. Without them, SENT is stamped, so the
        // next attempt waits the half hour.
        boolean call = networkMechinasm.getBoolean("call_time_ok", false);

        final boolean networkAvailable = mNetConnected;
        final boolean registered = ifRegistered();
        Logger.log(TAG, "call " + call + "网络状态是 " + networkAvailable + "设备是否注册 ==" + registered);
        if (!registered) {
            if (!call || !networkAvailable) {
                updateStatus(STATUS_SENT);
            } else {
                sendRegister();
            }
            return;
        }

        // 上次发送成功时的小时，首次为 NONE
        int lastHour = NONE;
        // Only the hour of the last success is carried forward, for the per-hour check below.
        if (NONE != lastMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastMillis);
            final int lastYear = calendar.get(Calendar.YEAR);
            final int lastMonth = calendar.get(Calendar.MONTH) + 1;
            final int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
            lastHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int lastMinute = calendar.get(Calendar.MINUTE);
            final int lastSecond = calendar.get(Calendar.SECOND);
        } else {
            Logger.log(TAG, "运营点同步 - 首次运行运营点上报");
        }

        // 运营点上报时间设置
        long currentMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        final String timeZone = TimeZone.getDefault().getDisplayName();
        final String systemCountry = Locale.getDefault().getDisplayCountry();
        final String systemLanguage = Locale.getDefault().getDisplayLanguage();

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int nextDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);

        final long lastTriggerMillis = mSharedPreferences.getLong(this.TRIGGER, NONE);

        if (DEBUG) {
            Logger.log(TAG, "运营点同步 - 当前系统时间 :" + dumpTime(currentMillis));
            Logger.log(TAG, "运营点同步 - 上次发送成功时间:" + dumpTime(lastMillis));
            Logger.log(TAG, "运营点同步 - 设定触发时间:" + dumpTime(lastTriggerMillis));
        }

        // If the clock now reads earlier than the last success, nothing is sent until it catches
        // up.
        if (NONE != lastMillis && System.currentTimeMillis() < lastMillis) {
            Logger.log(TAG, "运营点同步 - 时间退回到上次运营点发送成功时间了");
            return;
        }

        final boolean newDay = !isSameDay(lastMillis, currentMillis);
        final boolean isFirst = (NONE == lastMillis); // 首次运行运营点上报
        // For example, a last success at 09:40 today and now 10:05 gives hour 10 != 9, so sending
        // is allowed; at 09:55 it would not be.
        final boolean isOkTime = isFirst || newDay || hour != lastHour;

        if (DEBUG) {
            Logger.log(TAG, "运营点同步 - 新的一天?" + newDay + ",    允许吗?" + isOkTime);
        }

        if (!mNetConnected) {
            Logger.log(TAG, "运营点同步 - 网络不可用");
            // SENT is stamped, starting the half-hour gate, only when no trigger is stored; with a
            // trigger stored, the next tick simply checks again.
            if (NONE == lastTriggerMillis) {
                updateStatus(STATUS_SENT);
                if (DEBUG) {
                    Logger.log(TAG, "运营点同步－[fail]:延迟半小时重新发送，重试时间:"
                            + dumpTime(System.currentTimeMillis() + WAIT_TIME));
                }
            }
            return;
        } else if (isOkTime) {
            // 满足条件，randon发送...

            Calendar calendarNext = Calendar.getInstance();
            // The day splits into windows starting at 08:00, 16:00 and 00:00, and the next trigger
            // is based on the start of the following window.
            if (hour < 8) {
                calendarNext.set(year, month - 1, nextDay, 8, 0, 0);
            } else if (hour < 16) {
                calendarNext.set(year, month - 1, nextDay, 16, 0, 0);
            } else {
                // 次日0点
                calendarNext.set(year, month - 1, nextDay, 0, 0, 0);
                // Adding 24 hours to today's midnight gives the next midnight.
                calendarNext.setTimeInMillis(calendarNext.getTimeInMillis() + (1000 * 60 * 60 * 24));
            }

            if (!isFirst && lastTriggerMillis != -1) {
                long timeGo = 1000;
                // Sends once the stored trigger is at most one second ahead of now.
                final boolean isGo = currentMillis + timeGo >= lastTriggerMillis;
                if (isGo) {
                    // These branches differ only in what they log; all of them reach the same
                    // send.
                    if (newDay) {
                        final boolean isToday = isSameDay(lastTriggerMillis, currentMillis);
                        if (isToday) {
                            // 触发时间到
                            if (DEBUG) {
                                Logger.log(TAG, "运营点同步 - 新的一天，触发时间到，发送###");
                            }
                        } else {
                            if (DEBUG) {
                                // 上一段时间未发!
                                Logger.log(TAG, "运营点同步 - 新的一天，上一段时间未发，发送###");
                            }
                        }
                    } else {
                        // 进入不同阶段
                        if (DEBUG) {
                            Logger.log(TAG, "运营点同步 - 同一天内不同阶段，满足条件，发送###");
                        }
                    }

                    sendUpdateAd();

                } else {
                    Logger.log(TAG, "运营点同步 - 时间还没到触发时间");
                }
            } else {
                // 首次运营点上报...
                Logger.log(TAG, "运营点同步 - 首次运行,运营点上报或者触发器不可用，发送###");
                // On the first run, or with no stored trigger, the sync goes out without waiting.
                sendUpdateAd();
            }

            // Adds a random 0 to 479 whole minutes to the window start. For example, at 10:00 the
            // base is 16:00, so the trigger falls between 16:00 and 23:59. The value is computed
            // even when nothing was sent in this call.
            mTrigger = calendarNext.getTimeInMillis() + (int)(480 * Math.random()) * 60 * 1000;
        } else {
            if (DEBUG) {
                Logger.log(TAG, "运营点同步 - 不符合触发条件");
            }
        }
    }

    /**
     * Sends at most one device report per day: either in the day's last half hour, or earlier once
     * the launcher has resumed more than once while a network is up. Pending tries are spaced by
     * the half-hour gate.
     */
    private void checkAndUpdateLauncherInfo() {
        boolean currentDay = mInfoSharedPreferences.getBoolean(REPORT_TIME, false);
        final long reportMillis = mInfoSharedPreferences.getLong(REPORT_SENT_TIME, NONE);
        if (currentDay && reportMillis != NONE && !isSameDay(reportMillis, System.currentTimeMillis())) {
            mInfoSharedPreferences.edit().putBoolean(REPORT_TIME, false).apply();
            ImageHelper.resumeCount = 0;
            currentDay = false;
        }
        Logger.log(TAG, "设备上报 " + getInfoStatus() + "当天是否成功上报 =" + currentDay);
        if (!currentDay) {
            final long curMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curMillis);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            // Last-half-hour window, 23:30–23:59, for a registered device. The random target minute
            // is 30–57 (0–27 plus 30), and the report is sent once the current minute passes it.
            if (hour >= 23 && minute >= 30 && ifRegistered()) {
                final long duration = 28;
                final long tempMinute = (long)(Math.random() * duration);
                Logger.log(TAG, "设备上报 当天最后30分钟 上报分钟为 " + (tempMinute+30));
                if (minute > tempMinute+30) {
                    Logger.log(TAG, "设备上报 当天最后30分钟 时间为 " + dumpTime(calendar.getTimeInMillis()));
                    sendUpdateReport();
                    return;
                }
            }
            // 检查状态
            final int status = getInfoStatus();
            // UPDATE means a report was started and not yet confirmed, so the half hour since
            // REPORT_SENT_TIME must pass first.
            if (status == STATUS_UPDATE && !checkUpdateReachNextSendTime()) {
                return;
            }
            if (!ifRegistered()) {
                return;
            }

            Logger.log(TAG, "设备上报 网络连接状态 ==" + mNetConnected
                    + " 桌面onresume 的次数 =" + ImageHelper.resumeCount);
            // resumeCount must exceed 1 and the network must be up. Otherwise UPDATE is stamped,
            // which records the time and holds the next attempt for the half hour.
            if (mNetConnected && ImageHelper.resumeCount>1) {
                Logger.log(TAG, "设备上报 时间为 " + dumpTime(calendar.getTimeInMillis()));
                sendUpdateReport();
            } else if (!mNetConnected && ImageHelper.resumeCount>1){
                updateInfoStatus(STATUS_UPDATE);
            } else {
                updateInfoStatus(STATUS_UPDATE);
            }
        }
    }

    /**
     * Same 29-minute rule as checkReachNextSendTime, applied to REPORT_SENT_TIME.
     */
    private boolean checkUpdateReachNextSendTime() {
        long lastMillis = mInfoSharedPreferences.getLong(REPORT_SENT_TIME, NONE);
        long currentMillis = System.currentTimeMillis();

        if (NONE != lastMillis) {
            // 判断有限时间内是否稍后发送
            if (currentMillis - lastMillis > WAIT_TIME - 1000L * 60) {
                // 时间到
                Logger.log(TAG, "设备上报 - 延迟半小时时间到");
                return true;
            } else {
                // 时间未到 - 退出
                Logger.log(TAG, "设备上报 时间 < 30 分钟 下次上报时间为"
                        + dumpTime(lastMillis + WAIT_TIME));
                return false;
            }
        }
        return true;
    }


    /**
     * Sets the reported-today flag only while the status is still UPDATE, so it must run before
     * the status changes to OK.
     */
    private void clearUpdateLauncherInfo() {
        // 设置日期
        if (getInfoStatus() == STATUS_UPDATE) {
            mInfoSharedPreferences.edit().putBoolean(REPORT_TIME, true).apply();
            ImageHelper.resumeCount = 0;
        }
    }

    /**
     * Stamping UPDATE after starting the request arms the half-hour gate until success sets OK.
     */
    private void sendUpdateReport() {
        Logger.log(TAG, "发送设备上报信息 !!!");
        InfoHelper.getInstance().UpdateInfo(this);
        updateInfoStatus(STATUS_UPDATE);
    }
    /**
     * 发送运营点同步
     */
    private void sendUpdateAd() {
        if (DEBUG) {
            Logger.log(TAG, "运营点同步－请求发送时间：" + dumpTime(System.currentTimeMillis()));
        }
        InfoHelper.getInstance().updateAdInfo(this);
        updateStatus(STATUS_SENT);
    }

    /**
     * Returns false when the connectivity service or the active network is missing.
     */
    private boolean isOpenNetwork() {
        boolean mNetConnected = false;
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                mNetConnected = networkInfo.isAvailable();
            }
        }
        return mNetConnected;
    }

    /**
     * Stores the success time under AD and the pending mTrigger under TRIGGER; later ticks use
     * these for the hour and trigger checks.
     */
    @Override
    public void adUpdateSucess() {
        updateStatus(STATUS_OK);
        long millis = System.currentTimeMillis();
        Logger.log(TAG, "运营点同步－[sucess] uid:" + mUid + "    本地时间：" + dumpTime(millis));
        mSharedPreferences.edit().putLong(AD, millis).apply();
        mSharedPreferences.edit().putLong(this.TRIGGER, mTrigger).apply();
        Logger.log(TAG, "运营点同步－确定下次上报同步时间:" + dumpTime(mTrigger));
    }

    @Override
    public void adUpdateFail() {
        if (DEBUG) {
            Logger.log(TAG, "运营点同步－[fail]:延迟半小时重新发送，重试时间:"
                    + dumpTime(System.currentTimeMillis() + WAIT_TIME));
        }
    }

    /**
     * Creates a new formatter on each call, since SimpleDateFormat is not thread-safe.
     */
    private String dumpTime(long millis) {
        SimpleDateFormat fmt = new SimpleDateFormat(" yyyy年MM月dd日 HH:mm:ss ");
        return fmt.format(new Date(millis));
    }

    @Override
    public void registerSucess() {
        // Refreshes mUid and sets OK, so the next tick goes straight to the sync checks.
        mUid = InfoHelper.getInstance().getUid();
        updateStatus(STATUS_OK);
        Logger.log(TAG, "设备注册－[sucess]  uid:" + mUid + "    本地时间：" + dumpTime(System.currentTimeMillis()));
    }

    @Override
    public void registerFail() {
        if (DEBUG) {
            Logger.log(TAG, "设备注册－[fail]:延迟半小时重新发送，重试时间:" + dumpTime(System.currentTimeMillis() + WAIT_TIME));
        }
    }


    /**
     * Uses commit, which writes synchronously; the send time is written in a separate edit before
     * the status.
     */
    private synchronized void updateStatus(int status) {
        if (STATUS_SENT == status) {
            // 设置最后发送时间
            mSharedPreferences.edit().putLong(SENT_TIME, System.currentTimeMillis()).commit();
        }
        mSharedPreferences.edit().putInt(STATUS, status).commit();
    }

    /**
     * NONE when no status has ever been stored.
     */
    private int getStatus() {
        return mSharedPreferences.getInt(STATUS, NONE);
    }

    /**
     * Same as updateStatus but for the report file, and it uses asynchronous apply.
     */
    private synchronized void updateInfoStatus(int status) {
        if (STATUS_UPDATE == status) {
            // 设置最后发送时间
            mInfoSharedPreferences.edit().putLong(REPORT_SENT_TIME, System.currentTimeMillis()).apply();
        }
        mInfoSharedPreferences.edit().putInt(STATUS, status).apply();
    }

    private int getInfoStatus() {
        return mInfoSharedPreferences.getInt(STATUS, NONE);
    }

    @Override
    public void updateInfoSuccess() {
        // Order matters: clearUpdateLauncherInfo checks for UPDATE, which the next line replaces
        // with OK.
        clearUpdateLauncherInfo();
        updateInfoStatus(STATUS_OK);
        Logger.log(TAG, "设备上报－[sucess]  本地时间：" + dumpTime(System.currentTimeMillis()));
    }

    @Override
    public void updateInfoFail() {
        if (DEBUG) {
            Logger.log(TAG, "设备上报－[fail]:延迟半小时重新发送，重试时间:" + dumpTime(System.currentTimeMillis() + WAIT_TIME));
        }
    }
}
