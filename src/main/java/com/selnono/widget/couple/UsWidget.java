package com.selnono.widget.couple;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The couple widget. BackgroundService draws it and keeps its clock current.
 */
public class UsWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            UsWidgetConfigureActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    /**
     * Starts the service, which redraws every placed widget at once and then on each clock tick.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction(BackgroundService.UPDATE_TIME);
        context.startService(intent);
    }
}
