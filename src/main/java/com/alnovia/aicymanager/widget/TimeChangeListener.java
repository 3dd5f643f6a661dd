package com.alnovia.aicymanager.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.icu.text.DateTimePatternGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ViewDebug;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Process-wide singleton that keeps the current time and refreshes the image clock widgets on each
 * tick and on time, zone or 12/24-hour changes. It is not a View; the lifecycle-named methods are
 * called directly.
 */
@RemoteViews.RemoteView
public class TimeChangeListener {

    public static final String TAG = "TimeChangeListener";

    /**
     * Bound to the constructing thread's Looper; the ticker and format observer run on it.
     */
    private Handler handler = new Handler();

    @Deprecated
    public static final CharSequence DEFAULT_FORMAT_12_HOUR = "h:mm a";

    @Deprecated
    public static final CharSequence DEFAULT_FORMAT_24_HOUR = "H:mm";


    /**
     * Once set, nothing clears it. Receiver and ticker stop refreshing, but format changes still
     * call onTimeChanged.
     */
    private boolean mStopTicking;
    @ViewDebug.ExportedProperty
    private boolean mHasSeconds;
    private boolean mRegistered;
    /**
     * Starts non-null, so init() keeps "H:mm" and derives only the 12-hour pattern from the
     * locale.
     */
    private CharSequence mFormat24 = DEFAULT_FORMAT_24_HOUR;
    private CharSequence mFormat12;

    @ViewDebug.ExportedProperty
    private CharSequence mFormat;
    private CharSequence mDescFormat12;
    private CharSequence mDescFormat24;
    private CharSequence mDescFormat;

    private Calendar mTime;
    /**
     * Null means follow the system zone; only then does a zone broadcast rebuild mTime.
     */
    private String mTimeZone;
    private boolean mShouldRunTicker;
    private ClockEventDelegate mClockEventDelegate;
    private ContentObserver mFormatChangeObserver;
    private boolean mShowCurrentUserTime;

    private Context context;

    public static class ClockEventDelegate {
        private final Context mContext;

        public ClockEventDelegate(Context c) {
            mContext = c;
        }

        /**
         * Registers for relevant intents related to time changes.
         *
         * @param receiver the broadcast receiver to use.
         */
        @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
        public void registerTimeChangeReceiver(BroadcastReceiver receiver) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_TIME_CHANGED);
            iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // RECEIVER_EXPORTED is an API 33 constant, hence the RequiresApi.
            mContext.registerReceiver(receiver, iFilter, Context.RECEIVER_EXPORTED);
        }

        /**
         * Unregisters receiver.
         *
         * @param receiver the receiver to be unregistered.
         */
        public void unregisterTimeChangeReceiver(BroadcastReceiver receiver) {
            // Throws if receiver is not registered; callers guard with mRegistered.
            mContext.unregisterReceiver(receiver);
        }

        /**
         * Registers a content observer to listen for user time format changes.
         *
         * @param observer the observer.
         */
        public void registerFormatChangeObserver(ContentObserver observer, int userId) {
            // userId is not used.
            final Uri timeFormatUri = Settings.System.getUriFor(Settings.System.TIME_12_24);

            mContext.getContentResolver().registerContentObserver(timeFormatUri, true, observer);
        }

        public void unregisterFormatChangeObserver(ContentObserver observer) {
            mContext.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Broadcast Receiver for handling ACTION_TIME_CHANGED and ACTION_TIMEZONE_CHANGED.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mStopTicking) {
                return;
            }
            if (mTimeZone == null && Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                final String timeZone = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
                createTime(timeZone);
            } else if (!mShouldRunTicker && Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                return;
            }
            onTimeChanged();
        }
    };

    /**
     * Content observer to watch for time format changes.
     */
    public class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshFormat(TimeChangeListener.this);
            onTimeChanged();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshFormat(TimeChangeListener.this);
            onTimeChanged();
        }
    }

    private final Runnable mTicker = new Runnable() {


        @Override
        public void run() {
            // Dropping pending copies first keeps repeated run() calls from leaving two tick
            // chains.
            getHandler(TimeChangeListener.this).removeCallbacks(this);
            if (mStopTicking || !isShouldRunTicker(TimeChangeListener.this)) {
                return;
            }
            // Runs first because it sets mTime to the current clock, which the next-tick
            // calculation reads.
            onTimeChanged();

            final Instant now = getTime(TimeChangeListener.this).toInstant();
            final ZoneId tz = getTime(TimeChangeListener.this).getTimeZone().toZoneId();

            final boolean update_seconds = isHasSeconds(TimeChangeListener.this);

            // Example: at 10:15:42.300 the next tick is 10:16:00.000, a delay of 17700 ms; with
            // seconds it is 10:15:43.000, a delay of 700 ms.
            ZonedDateTime zdtNext = now.atZone(tz);
            if (update_seconds) {
                zdtNext = zdtNext.plusSeconds(1);
            } else {
                zdtNext = zdtNext.plusMinutes(1).withSecond(0);
            }
            zdtNext = zdtNext.withNano(0);

            Instant nextTick = zdtNext.toInstant();
            long delay = Duration.between(now, nextTick).toMillis();

            // Falls back to one second if the computed tick is not in the future.
            if (delay <= 0) {
                delay = 1000;
            }

            getHandler(TimeChangeListener.this).postDelayed(this, delay);
        }
    };

    private static CharSequence firstNonNull(CharSequence c1, CharSequence c2, CharSequence c3) {
        // Returns c3 even when it is null.
        return c1 != null ? c1 : c2 != null ? c2 : c3;
    }

    /**
     * Picks the pattern for the system 12/24 setting, falling back to the other mode's pattern and
     * then the locale's best pattern. The description falls back to mFormat.
     */
    private void chooseFormat() {
        final boolean format24Requested = is24HourModeEnabled();
        if (format24Requested) {
            mFormat = firstNonNull(mFormat24, mFormat12, getBestDateTimePattern("Hm"));
            mDescFormat = firstNonNull(mDescFormat24, mDescFormat12, mFormat);
        } else {
            mFormat = firstNonNull(mFormat12, mFormat24, getBestDateTimePattern("hm"));
            mDescFormat = firstNonNull(mDescFormat12, mDescFormat24, mFormat);
        }

        boolean hadSeconds = mHasSeconds;
        mHasSeconds = false;
        // Restarts the ticker so a pending per-second tick is replaced by a minute-aligned one.
        if (mShouldRunTicker && hadSeconds) {
            mTicker.run();
        }
    }

    private String getBestDateTimePattern(String pattern) {
        // Needs context, so init() assigns it before the first call.
        return DateTimePatternGenerator.getInstance(context.getResources().getConfiguration().locale).getBestPattern(pattern);
    }

    private void createTime(String timeZone) {
        if (timeZone != null) {
            // An unknown ID yields GMT rather than an error.
            mTime = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        } else {
            mTime = Calendar.getInstance();
        }
    }

    private void registerObserver() {
        // Only registers while attached. The observer is created once and reused after
        // unregistering.
        if (mRegistered) {
            if (mFormatChangeObserver == null) {
                mFormatChangeObserver = new FormatChangeObserver(handler);
            }
            mClockEventDelegate.registerFormatChangeObserver(mFormatChangeObserver, -1);
        }
    }

    private void unregisterObserver() {
        if (mFormatChangeObserver != null) {
            mClockEventDelegate.unregisterFormatChangeObserver(mFormatChangeObserver);
        }
    }

    /**
     * Disables the clock tick.
     */
    public void disableClockTick() {
        mStopTicking = true;
    }

    /**
     * Returns the current format string.
     *
     * @return the current format string
     * @see #getFormat12Hour()
     * @see #getFormat24Hour()
     */
    public CharSequence getFormat() {
        return mFormat;
    }

    /**
     * Returns the 12-hour format string.
     *
     * @return the 12-hour format string
     */
    @ViewDebug.ExportedProperty
    public CharSequence getFormat12Hour() {
        return mFormat12;
    }

    /**
     * Returns the 24-hour format string.
     *
     * @return the 24-hour format string
     */
    @ViewDebug.ExportedProperty
    public CharSequence getFormat24Hour() {
        return mFormat24;
    }

    /**
     * Returns the time zone set with {@link #setTimeZone(String)}, or {@code null}.
     *
     * @return the time zone currently set, or {@code null}
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Returns whether the system is set to 24-hour time.
     *
     * @return {@code true} if the system uses 24-hour time
     */
    public boolean is24HourModeEnabled() {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * This method watches for intents that indicate a change to
     * the time or time zone.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void onAttachedToWindow() {
        // Repeat calls do nothing. mRegistered is set before registerObserver, which checks it.
        if (!mRegistered) {
            mRegistered = true;
            mClockEventDelegate.registerTimeChangeReceiver(mIntentReceiver);

            registerObserver();

            // Rebuilt so a zone change made while detached is picked up.
            createTime(mTimeZone);
        }
    }

    /**
     * Unregisters the time change receiver and the format observer.
     */
    public void onDetachedFromWindow() {
        // Does not stop the ticker; onVisibilityAggregated(false) does that.
        if (mRegistered) {
            mClockEventDelegate.unregisterTimeChangeReceiver(mIntentReceiver);

            unregisterObserver();

            mRegistered = false;
        }
    }

    /**
     * Updates the current time and notifies the clock widgets; at 12:00 the emoji
     * widgets are refreshed as well.
     */
    public void onTimeChanged() {
        // Requires init() to have set context and mTime. The emoji refresh fires on any call
        // during 12:00, including broadcasts and format changes, not only the tick.
        mTime.setTimeInMillis(System.currentTimeMillis());
        Log.d(TAG, "onTimeChanged" + DateFormat.format(mFormat, mTime));
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context.getPackageName(), AicyManagerWidgetImageClockProvider.class.getName());
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(provider);
        Log.d(TAG, "onTimeChanged " + ids.length);

        // Called even when ids is empty.
        AicyManagerWidgetImageClockProvider.notifyChanged(context, awm, ids);

        int hour = mTime.get(Calendar.HOUR_OF_DAY);
        int minute = mTime.get(Calendar.MINUTE);
        if (hour == 12 && minute == 0) {
            ActionWidgetRefresherKt.refreshAppWidgetEmoji(true);
        }
    }

    /**
     * Starts the ticker when visible and stops it when not.
     */
    public void onVisibilityAggregated(boolean isVisible) {
        // Acts only on transitions, so repeated true calls never start a second chain.
        if (!mShouldRunTicker && isVisible) {
            mShouldRunTicker = true;
            mTicker.run();
        } else if (mShouldRunTicker && !isVisible) {
            mShouldRunTicker = false;
            getHandler(this).removeCallbacks(mTicker);
        }
    }

    /**
     * Updates the time.
     */
    public void refreshTime() {
        onTimeChanged();
    }

    /**
     * Sets a new Clock Event Delegate.
     *
     * @param delegate the new delegate.
     */
    public void setClockEventDelegate(ClockEventDelegate delegate) {
        mClockEventDelegate = delegate;
    }


    /**
     * Sets the content description format string used when the device time
     * format is 12-hour.
     *
     * @param descFormat a description format string
     */
    public void setContentDescriptionFormat12Hour(CharSequence descFormat) {
        mDescFormat12 = descFormat;
        chooseFormat();
        onTimeChanged();
    }

    /**
     * Sets the content description format string used when the device time
     * format is 24-hour.
     *
     * @param descFormat a description format string
     */
    public void setContentDescriptionFormat24Hour(CharSequence descFormat) {
        mDescFormat24 = descFormat;
        chooseFormat();
        onTimeChanged();
    }

    /**
     * Sets the format string to use when the device time is set to 12-hour
     * mode.
     *
     * @param format a time format string, in the syntax defined by
     *               {@link android.text.format.DateFormat}
     */
    public void setFormat12Hour(CharSequence format) {
        mFormat12 = format;
        chooseFormat();
        onTimeChanged();
    }

    /**
     * Sets the format string to use when the device time is set to 24-hour
     * mode.
     *
     * @param format a time format string, in the syntax defined by
     *               {@link android.text.format.DateFormat}
     */
    public void setFormat24Hour(CharSequence format) {
        mFormat24 = format;
        chooseFormat();
        onTimeChanged();
    }

    /**
     * Stores the flag, refreshes the format and re-registers the format observer.
     *
     * @param currentUserTime the new flag value
     */
    public void setShowCurrentUserTime(boolean currentUserTime) {
        mShowCurrentUserTime = currentUserTime;
        chooseFormat();
        onTimeChanged();

        // Unregistering first avoids registering the same observer twice.
        unregisterObserver();
        registerObserver();
    }

    /**
     * Sets the time zone to use. If {@code timeZone} is {@code null}, the
     * default time zone is used.
     *
     * @param timeZone a {@link java.util.TimeZone} ID
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
        // Null selects the default zone and makes the receiver follow zone broadcasts again.
        createTime(timeZone);
        onTimeChanged();
    }

    /**
     * Static accessors used by the anonymous ticker and the inner observer.
     */
    public static Handler getHandler(TimeChangeListener timeChangeListener) {
        return timeChangeListener.handler;
    }

    public static boolean isHasSeconds(TimeChangeListener listener) {
        return listener.mHasSeconds;
    }


    public static boolean isShouldRunTicker(TimeChangeListener listener) {
        return listener.mShouldRunTicker;
    }


    public static boolean isStopTicking(TimeChangeListener listener) {
        return listener.mStopTicking;
    }

    public static Calendar getTime(TimeChangeListener listener) {
        return listener.mTime;
    }

    public static String getTimeZoneName(TimeChangeListener listener) {
        return listener.mTimeZone;
    }

    public static void refreshFormat(TimeChangeListener listener) {
        listener.chooseFormat();
    }

    public static void applyTimeZone(TimeChangeListener listener, String timeZone) {
        listener.createTime(timeZone);
    }

    /**
     * Must run before anything reads context or mTime. context is assigned first for the pattern
     * lookups, and mTime is built before chooseFormat, which may run the ticker.
     */
    private void init(Context context) {
        this.context = context;
        if (mFormat12 == null) {
            mFormat12 = getBestDateTimePattern("hm");
        }
        if (mFormat24 == null) {
            mFormat24 = getBestDateTimePattern("Hm");
        }

        mClockEventDelegate = new ClockEventDelegate(context);
        createTime(mTimeZone);
        chooseFormat();
    }

    /**
     * Holds the first Context passed in for the life of the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static TimeChangeListener timeChangeListener;

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public synchronized static void initTimeChangeListener(Context context) {
        if (timeChangeListener == null) {
            timeChangeListener = new TimeChangeListener();
            timeChangeListener.init(context);
            timeChangeListener.onAttachedToWindow();
            // Called after attaching so the receiver and mTime exist before the ticker starts.
            timeChangeListener.onVisibilityAggregated(true);
        }
    }
}
