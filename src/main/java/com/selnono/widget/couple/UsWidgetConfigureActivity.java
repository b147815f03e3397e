/*
 * Lets the user set the widget's two names, its text and background colours and its background
 * transparency, showing each change at once on a preview built from the widget's own view ids.
 * Colour picks and transparency land in static fields, and saveTitlePref writes them with the
 * names when Add is pressed. The click handler then refreshes the widget for the id from the
 * launching intent and returns RESULT_OK; any other exit keeps the RESULT_CANCELED set at start.
 * An interstitial ad loads at start and shows on the first edit, colour button press or slider
 * move; each close reloads it and schedules another showing a minute later until the activity is
 * destroyed.
 */
package com.selnono.widget.couple;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The configuration screen for the {@link UsWidget UsWidget} AppWidget.
 */
public class UsWidgetConfigureActivity extends Activity {

    /**
     * Static, so when the launching intent has no extras it keeps the id from an earlier launch in
     * the same process.
     */
    public static int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public static AppWidgetManager appWidgetManager;
    public static Context context;
    static int textColor;
    static int backColor;
    static int transAmount;
    /**
     * 0 routes the shared colour dialog's result to the background and 1 to the text; each button
     * sets it just before opening the dialog.
     */
    int type;
    EditText hisName;
    EditText herName;
    TextView txtfontColor;
    TextView txtbackgroundColor;
    TextView txtTime;
    TextView transText;
    TextView appwidget_text;
    ImageView backgroundImage;
    Button btnBackColor;
    Button btnTextColor;
    SeekBar transparency;
    ImageView imgColorBackground;
    ImageView imgColorText;
    CountDownTimer countDownTimer;
    /**
     * Set by whichever trigger shows the ad first, so only that first edit, button press or slider
     * move shows it; later showings come from countAdShow.
     */
    Boolean adShowed = false;
    /**
     * Set in onDestroy, so an ad closed after the screen is gone starts no further reload or
     * timer.
     */
    Boolean exited = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Writes the given names plus the current static colours and transparency, so those must hold
     * the chosen values before the call; apply commits asynchronously. onCreate seeds the colours
     * from the saved values, so unchanged ones are written back as they were, while transAmount is
     * set only by the seek bar listener.
     */
    static void saveTitlePref(Context context, String hisName, String herName) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit();
        prefs.putString(context.getString(R.string.PREF_HISNAME_KEY), hisName);
        prefs.putString(context.getString(R.string.PREF_HERNAME_KEY), herName);
        prefs.putInt(context.getString(R.string.PREF_BACK_COLOR_KEY), backColor);
        prefs.putInt(context.getString(R.string.PREF_TEXT_COLOR_KEY), textColor);
        prefs.putInt(context.getString(R.string.PREF_BACK_TRANSPARENCY_KEY), transAmount);
        prefs.apply();
    }

    // Remove the saved prefix for this widget
    static void deleteTitlePref(Context context, int appWidgetId) {
        // Removes only the key made of the prefix plus the id, e.g. id 7 gives the prefix followed
        // by "7"; the names, colours and transparency written by saveTitlePref stay.
        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE).edit();
        prefs.remove(context.getString(R.string.PREF_PREFIX_KEY) + appWidgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.us_widget_configure);
        hisName = findViewById(R.id.txtHis_Name);
        herName = findViewById(R.id.txtHer_Name);
        txtfontColor = findViewById(R.id.txtTextColor);
        txtbackgroundColor = findViewById(R.id.txtBackColor);
        btnBackColor = findViewById(R.id.btnBackColor);
        btnTextColor = findViewById(R.id.btnTextColor);

        findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
        imgColorText = findViewById(R.id.imgColorText);
        imgColorBackground = findViewById(R.id.imgColorBackground);
        this.transText = findViewById(R.id.transText);
        transparency = findViewById(R.id.seekBar);
        txtTime = findViewById(R.id.txtTime);
        appwidget_text = findViewById(R.id.appwidget_text);
        backgroundImage = findViewById(R.id.backgroundImage);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (!exited) {
                    // Load the next ad and show it again after a delay
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    countAdShow();
                }
            }
        });
        // The listener is attached before setProgress, so the stored transparency flows through
        // onProgressChanged and fills transAmount and the preview alpha whenever it differs from
        // the bar's current value.
        transparency.setOnSeekBarChangeListener(seekBarChangeListener);
        transparency.setProgress(CommonUtils.getTransparency(getApplicationContext()));

        hisName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same format as BackgroundService.loadTitlePref, so the preview matches
                // the widget.
                String titleValue = hisName.getText().toString() + " \u2764 " + herName.getText().toString();
                appwidget_text.setText(titleValue);
                if (!adShowed && mInterstitialAd.isLoaded()) {
                    adShowed = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        herName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Either field rebuilds the whole title from both fields.
                String titleValue = hisName.getText().toString() + " \u2764 " + herName.getText().toString();
                appwidget_text.setText(titleValue);
                if (!adShowed && mInterstitialAd.isLoaded()) {
                    adShowed = true;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One dialog serves both buttons and opens with initial colour 0; onOk reads type to
        // decide which preview and which static field get the colour.
        final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, 0, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                // cancel was selected by the user
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (type == 0) {
                    backColor = color;
                    // Hex without zero padding, e.g. Color.WHITE shows as "#ffffffff".
                    txtbackgroundColor.setText("#" + Integer.toHexString(color));
                    imgColorBackground.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(color)));
                    backgroundImage.setColorFilter(Color.parseColor("#" + Integer.toHexString(color)));
                } else if (type == 1) {
                    textColor = color;
                    txtfontColor.setText("#" + Integer.toHexString(color));
                    imgColorText.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(color)));
                    txtTime.setTextColor(Color.parseColor("#" + Integer.toHexString(color)));
                    appwidget_text.setTextColor(Color.parseColor("#" + Integer.toHexString(color)));
                }
            }
        });

        // Find the widget id from the intent.
        Intent intent = getIntent();
        // Without extras, mAppWidgetId is left as it was.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        txtbackgroundColor.setText("#" + Integer.toHexString(CommonUtils.getBackColor(getApplicationContext())));
        imgColorBackground.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(CommonUtils.getBackColor(getApplicationContext()))));

        txtfontColor.setText("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext())));
        imgColorText.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext()))));
        txtTime.setTextColor(Color.parseColor("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext()))));
        appwidget_text.setTextColor(Color.parseColor("#" + Integer.toHexString(CommonUtils.getTextColor(getApplicationContext()))));
        backgroundImage.setColorFilter(Color.parseColor("#" + Integer.toHexString(CommonUtils.getBackColor(getApplicationContext()))));

        // Seeding the statics lets Add save the stored colours even if the dialog is never used,
        // instead of 0, which the getters would turn into defaults.
        backColor = CommonUtils.getBackColor(getApplicationContext());
        textColor = CommonUtils.getTextColor(getApplicationContext());
        backgroundImage.setImageAlpha(CommonUtils.getTransparency(getApplicationContext()));



        // The text watchers are already attached, so these calls also fill the preview title from
        // the saved names and can show the ad if it has already loaded.
        hisName.setText(CommonUtils.getHisName(getApplicationContext()));
        herName.setText(CommonUtils.getHerName(getApplicationContext()));

        btnBackColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must be set before the dialog is shown, since onOk reads it when the user
                // confirms.
                type = 0;
                dialog.show();
                if (!adShowed && mInterstitialAd.isLoaded()) {
                    adShowed = true;
                    mInterstitialAd.show();
                }
            }
        });

        btnTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                dialog.show();
                if (!adShowed && mInterstitialAd.isLoaded()) {
                    adShowed = true;
                    mInterstitialAd.show();
                }
            }
        });
    }

    private void countAdShow() {
        // Counts down 60 seconds with one-second ticks that do nothing; onFinish shows the ad only
        // if a load has finished. That ad's close reloads it and calls back here, so showings
        // repeat about every minute while the screen is open. Each call replaces countDownTimer,
        // so onDestroy cancels only the latest one.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }.start();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Kept in the static field as well as passed on.
            context = getApplicationContext();

            saveTitlePref(context, hisName.getText().toString(), herName.getText().toString());

            // It is the responsibility of the configuration activity to update the app widget
            appWidgetManager = AppWidgetManager.getInstance(context);
            // Runs after saveTitlePref has queued the new values, using the id from the launching
            // intent.
            UsWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // Replaces the RESULT_CANCELED from onCreate and returns the same id the host sent.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!adShowed && mInterstitialAd.isLoaded()) {
                adShowed = true;
                mInterstitialAd.show();

            }
            // Progress 0 is saved as 1 because CommonUtils.getTransparency reads a stored 0 as
            // unset and would restore 179; the label and preview alpha are left unchanged in that
            // case.
            if (progress == 0) {
                transAmount = 1;
            } else {
                transAmount = progress;
                // 0.39215 is close to 100/255 and turns alpha into a percentage, e.g. 179 gives
                // 70.19 and shows 70%, while 255 shows 100%.
                transText.setText("Background: " + Math.round(0.39215 * CommonUtils.parseDouble(String.valueOf(progress))) + "%");
                backgroundImage.setImageAlpha(progress);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        exited = true;
        // If no ad was shown during the visit, one that has loaded is shown as the screen closes.
        if (!adShowed && mInterstitialAd.isLoaded()) {
            adShowed = true;
            mInterstitialAd.show();
        }
        if (countDownTimer != null) {
            // Stops a pending countdown so it cannot show an ad after the screen is gone.
            countDownTimer.cancel();
        }
    }
}
