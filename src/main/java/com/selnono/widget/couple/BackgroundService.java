/*
 * Keeps the home-screen widget's clock and title current. On creation it registers a receiver for
 * the minute tick, manual time changes and time-zone changes, and each of these broadcasts calls
 * updateTime, as does a start command with a non-null intent. updateTime builds fresh views from
 * the saved names, colours and alpha read through CommonUtils, formats the current time, attaches
 * a tap intent that opens the configure screen, and pushes the views to every UsWidget instance.
 */
package com.selnono.widget.couple;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class BackgroundService extends Service {

    final static String UPDATE_TIME = "update";
    static int textColor;
    static String backColor;
    static String titleValue;
    static SharedPreferences prefs;
    /**
     * Twelve-hour clock without an AM/PM marker, so 14:05 shows as "2:05".
     */
    DateFormat dateFormat = new SimpleDateFormat("h:mm");
    private Calendar mCalendar;


    private static final IntentFilter mIntentFilter;

    static {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCalendar = Calendar.getInstance();
        // ACTION_TIME_TICK is delivered only to receivers registered in code, so the receiver is
        // registered here, and onDestroy unregisters the same one.
        registerReceiver(mTimeChangedReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mTimeChangedReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't need to bind to this service
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Runs updateTime for any non-null intent; a sticky restart passes null, so after one the
        // widget waits for the next broadcast.
        if (intent != null && UPDATE_TIME.equals(UPDATE_TIME)) {
            updateTime();
        }

        return Service.START_STICKY; // Run until explicitly stopped.
    }

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    private void updateTime() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = new Intent(getApplicationContext(), UsWidgetConfigureActivity.class);
        // The configure screen reads this extra into its static widget id, which here is always 1.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        // Unique data so the pending intent is not reused
        intent.setData(Uri.parse("tel:/" + (int) System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
                R.layout.us_widget);
        // Reapplied on every update because the format keeps the zone it had when created; without
        // this a time-zone change would redraw the old zone's time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        String formattedDate = dateFormat.format(mCalendar.getTime());
        mRemoteViews.setTextViewText(R.id.txtTime, formattedDate);
        mRemoteViews.setTextViewText(R.id.appwidget_text, loadTitlePref(getApplicationContext()));
        // For a colour with a nonzero alpha byte, Integer.toHexString gives eight digits, e.g.
        // Color.WHITE becomes "#ffffffff", which parseColor reads as AARRGGBB.
        mRemoteViews.setInt(R.id.backgroundImage, "setColorFilter", Color.parseColor("#" + Integer.toHexString(CommonUtils.getBackColor(getApplicationContext()))));
        mRemoteViews.setTextColor(R.id.appwidget_text, Color.parseColor("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext()))));
        mRemoteViews.setTextColor(R.id.txtTime, Color.parseColor("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext()))));
        // Alpha on the 0 to 255 scale that the configure screen's seek bar sets.
        mRemoteViews.setInt(R.id.backgroundImage, "setAlpha", CommonUtils.getTransparency(getApplicationContext()));
        mRemoteViews.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
        ComponentName mComponentName = new ComponentName(this, UsWidget.class);
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
        // Updating by component name replaces the views of all placed UsWidget instances, not one
        // id.
        mAppWidgetManager.updateAppWidget(mComponentName, mRemoteViews);
    }

    /**
     * Joins the two saved names around a heart; with nothing saved this gives "Him", heart, "Her".
     * The configure preview builds its title the same way.
     */
    static String loadTitlePref(Context context) {
        String hisName = CommonUtils.getHisName(context);
        String herName = CommonUtils.getHerName(context);
        return hisName + " \u2764 " + herName;
    }

}
