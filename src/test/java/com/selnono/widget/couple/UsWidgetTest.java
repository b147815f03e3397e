/*
 * Drives the widget provider, its configure screen and BackgroundService through Robolectric as a
 * widget host would, then reads what each placed widget shows. WidgetHost shadows AppWidgetManager
 * so a redraw aimed at the provider reaches every created widget id. runStartedService takes the
 * service start the app recorded and runs it, after which text and getViewFor read the drawn
 * RemoteViews. clock and assertShowsTime compare the time shown with the real clock, allowing for
 * a minute boundary.
 */
package com.selnono.widget.couple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The widget and its clock service, driven as the widget host drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsWidgetTest.WidgetHost.class)
public class UsWidgetTest {

    /** Robolectric's widget host lacks the update by provider that the service uses; it updates each of its ids. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The ids are those made by createWidget or createWidgets for this provider, so one
            // redraw reaches each of them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * JUnit builds a new test object for each test, so these fields bind to that test's
     * application.
     */
    Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void resetStatics() {
        CommonUtils.prefs = null;
        UsWidgetConfigureActivity.mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    /** Runs the service as the system would for the last start the app asked for. */
    ServiceController<BackgroundService> runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // The start must name BackgroundService with UPDATE_TIME, as UsWidget.updateAppWidget
        // builds it.
        assertEquals(new ComponentName(app, BackgroundService.class), started.getComponent());
        assertEquals(BackgroundService.UPDATE_TIME, started.getAction());
        // create then startCommand runs onCreate and onStartCommand with the recorded intent, as
        // the system would on a start.
        return Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
    }

    String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    static String clock() {
        // The widget must show this 12-hour pattern without AM or PM in the default time zone,
        // e.g. 9:05.
        return new SimpleDateFormat("h:mm").format(new Date());
    }

    /** The service reads the real clock, so the minute may turn while it draws. */
    void assertShowsTime(String before, int widgetId) {
        String shown = text(widgetId, R.id.txtTime);
        // With before 9:59 and the drawing done at 10:00, both values pass.
        assertTrue(shown, shown.equals(before) || shown.equals(clock()));
    }

    @Test
    public void addSavesChoicesAndDrawsThePlacedWidget() {
        // Read before anything is drawn, so assertShowsTime accepts this value or the later one.
        String now = clock();
        int widgetId = widgets.createWidget(UsWidget.class, R.layout.us_widget);
        // createWidget runs the provider's onUpdate, which starts the service; clearing it makes
        // runStartedService find the start Add asks for.
        shadowOf(app).clearStartedServices();
        UsWidgetConfigureActivity activity = UsWidgetConfigureActivityTest.launch(widgetId).get();
        activity.hisName.setText("Ann");
        activity.herName.setText("Bob");
        activity.findViewById(R.id.add_button).performClick();

        assertTrue(activity.isFinishing());
        // The static must hold the application rather than the finished activity.
        assertSame("a static must not keep the finished screen", app, UsWidgetConfigureActivity.context);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString(app.getString(R.string.PREF_HISNAME_KEY), null));
        assertEquals("Bob", prefs.getString(app.getString(R.string.PREF_HERNAME_KEY), null));
        // The saved default colour has no alpha byte, while the filter drawn from it below has
        // full alpha 0xff3f51b5.
        assertEquals(0x3f51b5, prefs.getInt(app.getString(R.string.PREF_BACK_COLOR_KEY), 0));
        assertEquals(Color.WHITE, prefs.getInt(app.getString(R.string.PREF_TEXT_COLOR_KEY), 0));
        // 179 is the slider default, drawn as the image alpha below.
        assertEquals(179, prefs.getInt(app.getString(R.string.PREF_BACK_TRANSPARENCY_KEY), 0));

        runStartedService();
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Ann \u2764 Bob", text(widgetId, R.id.appwidget_text));
        assertShowsTime(now, widgetId);
        assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.txtTime)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.appwidget_text)).getCurrentTextColor());
        ImageView background = widget.findViewById(R.id.backgroundImage);
        assertEquals(new PorterDuffColorFilter(0xff3f51b5, PorterDuff.Mode.SRC_ATOP), background.getColorFilter());
        assertEquals(179, background.getImageAlpha());

        UsWidgetConfigureActivity reopened = UsWidgetConfigureActivityTest.launch(widgetId).get();
        // Reopening the same widget loads the saved names into the preview.
        assertEquals("Ann \u2764 Bob", UsWidgetConfigureActivityTest.text(reopened, R.id.appwidget_text));
        reopened.herName.setText("");
        reopened.findViewById(R.id.add_button).performClick();
        // The saved title keeps the trailing space that an empty second name leaves.
        assertEquals("Ann \u2764 ", BackgroundService.loadTitlePref(app));
    }

    @Test
    public void addWithoutWidgetIdStillSavesAndFinishes() {
        // No intent means no widget id, so the result carries INVALID_APPWIDGET_ID while the names
        // are still saved.
        UsWidgetConfigureActivity activity = Robolectric.buildActivity(UsWidgetConfigureActivity.class).setup().get();
        activity.hisName.setText("Ann");
        activity.findViewById(R.id.add_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID,
                shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Ann", CommonUtils.getHisName(app));
    }

    @Test
    public void updateBroadcastStartsTheServiceAndDeleteRemovesThePref() {
        int widgetId = widgets.createWidget(UsWidget.class, R.layout.us_widget);
        shadowOf(app).clearStartedServices();
        // setClass sends the update to the provider alone, whose onUpdate starts the service that
        // draws the default names.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, UsWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertEquals("Him \u2764 Her", text(widgetId, R.id.appwidget_text));

        // The pref key is the prefix plus the widget id, the entry onDeleted removes through
        // deleteTitlePref.
        String key = app.getString(R.string.PREF_PREFIX_KEY) + widgetId;
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
        prefs.edit().putString(key, "x").commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, UsWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains(key));
    }

    @Test
    public void clockBroadcastsRedrawEveryWidgetAndTapOpensTheConfigureScreen() {
        // createWidgets runs onUpdate, which already leaves a started service to run here.
        int[] widgetIds = widgets.createWidgets(UsWidget.class, R.layout.us_widget, 2);
        ServiceController<BackgroundService> service = runStartedService();
        TimeZone zone = TimeZone.getDefault();
        for (String action : new String[] {Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            RemoteViews cleared = new RemoteViews(app.getPackageName(), R.layout.us_widget);
            cleared.setTextViewText(R.id.txtTime, "");
            // Blanking the time first proves that each broadcast, not an earlier draw, puts it
            // back.
            AppWidgetManager.getInstance(app).updateAppWidget(widgetIds, cleared);
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Kathmandu is five hours and 45 minutes ahead of UTC, so its minutes differ from
                // those of any whole-hour zone and a stale draw would fail.
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kathmandu"));
            }
            String now = clock();
            app.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            for (int widgetId : widgetIds) {
                assertShowsTime(now, widgetId);
            }
        }
        // The default zone is shared by the whole JVM, so it is restored for later tests.
        TimeZone.setDefault(zone);

        // The tap runs the click intent set on the second widget's layout.
        widgets.getViewFor(widgetIds[1]).findViewById(R.id.widgetLayout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, UsWidgetConfigureActivity.class), opened.getComponent());
        assertTrue(opened.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));

        service.destroy();
        // Destroying the service must unregister its clock receiver, leaving nothing for a tick.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
    }
}
