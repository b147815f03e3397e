/*
 * Tests the configure screen by launching it with the widget host's configure intent and then
 * checking its views, its result code and the ads it shows. Each test launches a fresh screen
 * through launch, changes names, colours or the slider directly or through the colour dialog, and
 * reads the preview back with text. pickGreen and touch drive the colour dialog with real touch
 * events on the main looper. The ad test counts log lines tagged "InterstitialAd", one of which
 * show() writes for each ad displayed.
 */
package com.selnono.widget.couple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The configure screen as the widget host launches it. */
@RunWith(RobolectricTestRunner.class)
public class UsWidgetConfigureActivityTest {

    @Before
    public void resetStatics() {
        // These statics outlive a test while Robolectric builds a new application for each one, so
        // they are cleared to keep one test's state from reaching the next.
        CommonUtils.prefs = null;
        UsWidgetConfigureActivity.mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    }

    static ActivityController<UsWidgetConfigureActivity> launch(int appWidgetId) {
        // Only the action and widget id are set, as the host sends them; setup() then takes the
        // activity through create, start and resume.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(UsWidgetConfigureActivity.class, intent).setup();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshInstallShowsDefaultsAndStaysCanceled() {
        UsWidgetConfigureActivity activity = launch(7).get();
        assertEquals("Him", text(activity, R.id.txtHis_Name));
        assertEquals("Her", text(activity, R.id.txtHer_Name));
        // The preview title joins the two names with a space, a heart and a space.
        assertEquals("Him \u2764 Her", text(activity, R.id.appwidget_text));
        assertEquals("#3f51b5", text(activity, R.id.txtBackColor));
        assertEquals("#ffffffff", text(activity, R.id.txtTextColor));
        // 179 of the slider's 255 gives 179 / 255 = 70.2%, shown rounded down as 70% on the next
        // line.
        assertEquals(179, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
        assertEquals("Background: 70%", text(activity, R.id.transText));
        // Until Add is pressed the result stays canceled, so a host that gets this result drops
        // the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void typingNamesUpdatesThePreviewTitle() {
        UsWidgetConfigureActivity activity = launch(7).get();
        activity.hisName.setText("Ann");
        activity.herName.setText("Bob");
        assertEquals("Ann \u2764 Bob", text(activity, R.id.appwidget_text));
        activity.herName.setText("");
        // An empty name keeps the separator, leaving a trailing space rather than trimming it.
        assertEquals("Ann \u2764 ", text(activity, R.id.appwidget_text));
    }

    /** Opens the picker with the given button, touches pure green on it and presses the dialog button. */
    static void pickGreen(Activity activity, int buttonId, int dialogButton) {
        activity.findViewById(buttonId).performClick();
        // Idling runs the posted work that shows the dialog before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View satVal = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // Touching the top-right corner of the square and two thirds down the hue bar picks pure
        // green, which the callers read back as #ff00ff00.
        touch(satVal, satVal.getWidth(), 0);
        touch(hue, 0, hue.getHeight() * 2f / 3);
        dialog.getButton(dialogButton).performClick();
        // Idling lets the dialog's button handler run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make one tap, which the picker views need to move
        // their selection.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backgroundColourPickerTintsLabelSwatchAndPreview() {
        UsWidgetConfigureActivity activity = launch(7).get();
        pickGreen(activity, R.id.btnBackColor, AlertDialog.BUTTON_NEGATIVE);
        // Cancel leaves the saved colour label as it was.
        assertEquals("#3f51b5", text(activity, R.id.txtBackColor));

        pickGreen(activity, R.id.btnBackColor, AlertDialog.BUTTON_POSITIVE);
        // The label shows the alpha byte after a pick, unlike the default #3f51b5.
        assertEquals("#ff00ff00", text(activity, R.id.txtBackColor));
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP),
                activity.backgroundImage.getColorFilter());
        assertEquals(Color.GREEN, ((ColorDrawable) activity.imgColorBackground.getBackground()).getColor());
    }

    @Test
    public void textColourPickerColoursLabelSwatchAndPreviewTexts() {
        UsWidgetConfigureActivity activity = launch(7).get();
        pickGreen(activity, R.id.btnTextColor, AlertDialog.BUTTON_POSITIVE);
        assertEquals("#ff00ff00", text(activity, R.id.txtTextColor));
        assertEquals(Color.GREEN, ((ColorDrawable) activity.imgColorText.getBackground()).getColor());
        assertEquals(Color.GREEN, activity.txtTime.getCurrentTextColor());
        assertEquals(Color.GREEN, activity.appwidget_text.getCurrentTextColor());
        // A text colour pick must leave the background label untouched.
        assertEquals("#3f51b5", text(activity, R.id.txtBackColor));
    }

    @Test
    public void sliderSetsTransparencyAndZeroIsStoredAsOne() {
        UsWidgetConfigureActivity activity = launch(7).get();
        activity.transparency.setProgress(128);
        assertEquals("Background: 50%", text(activity, R.id.transText));
        // The slider value goes straight to the preview image's alpha, 128 of 255.
        assertEquals(128, activity.backgroundImage.getImageAlpha());
        activity.transparency.setProgress(255);
        assertEquals("Background: 100%", text(activity, R.id.transText));
        activity.transparency.setProgress(0);
        activity.findViewById(R.id.add_button).performClick();

        // Cleared as between tests, so the relaunched screen has to take the slider from what Add
        // saved, which for 0 is 1.
        CommonUtils.prefs = null;
        assertEquals(1, ((SeekBar) launch(7).get().findViewById(R.id.seekBar)).getProgress());
    }

    static int adsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    @Test
    public void oneAdOnFirstInteractionThenEveryMinuteUntilDestroyed() {
        ActivityController<UsWidgetConfigureActivity> controller = launch(7);
        UsWidgetConfigureActivity activity = controller.get();
        // Idling runs the ad load that loadAd posts to the main looper, yet no ad may appear
        // before the user does anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adsShown());

        activity.hisName.setText("Ann");
        shadowOf(Looper.getMainLooper()).idle();
        activity.transparency.setProgress(20);
        activity.findViewById(R.id.btnTextColor).performClick();
        // A name, a slider change and a click together produce one ad, not one for each.
        assertEquals(1, adsShown());

        // Advancing the looper clock by a minute must fire the repeating ad once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, adsShown());

        controller.pause().stop().destroy();
        // Three more minutes after destroy must add nothing, so destroy has to stop the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertEquals(2, adsShown());

        ActivityController<UsWidgetConfigureActivity> second = launch(7);
        shadowOf(Looper.getMainLooper()).idle();
        second.pause().stop().destroy();
        // One more ad appears across the second screen's launch and teardown even though nothing
        // on it is touched.
        assertEquals(3, adsShown());
    }
}
