/*
 * Hosts one of three dialogs chosen by the "dialog_code" extra and finishes itself when that
 * dialog is dismissed. The static helpers keep the rate-us counter and the Bangla number flag in
 * the "my_prefs" shared preferences, so other classes can check them before launching this
 * activity. Each dialog's dismiss listener is its single exit: the buttons only call dismiss, and
 * the listener does the bookkeeping and the finish.
 */
package com.quaronia.bnkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

public class ActivityLessDialog extends Activity {

    /**
     * Values that callers put under "dialog_code"; onCreate compares the received code against
     * them.
     */
    public static int rateUsDialogCode = 101;
    public static int banglaNumberDialogCode = 102;
    public static int googleVoiceDialogCode = 103;

    private Context context;

    /**
     * With maxVal false the stored count goes up by one, starting from 0; with maxVal true it
     * becomes 101, above the range shouldShowRateUs accepts. Example: a stored 3 becomes 4.
     */
    public static void incrementRateUsCount(Context context, boolean maxVal) {
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        int rateUsCount = 0;

        if (maxVal) {
            rateUsCount = 100;
        } else {
            rateUsCount = prefs.getInt("rate_us_value", 0);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rate_us_value", rateUsCount + 1);
        editor.apply();
    }

    /**
     * True only for counts 4 through 98, so the prompt first qualifies after four ordinary
     * increments and stops once incrementRateUsCount with maxVal true has stored 101.
     */
    public static boolean shouldShowRateUs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        int rateUsValue = prefs.getInt("rate_us_value", 0);
        Log.e("Alex76-------", rateUsValue + " ?");
        return rateUsValue < 99 && rateUsValue > 3;
    }

    public static boolean isBanglaNumberShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_bangla_number_shown", false);
    }

    /**
     * This class only ever sets the flag to true and never clears it.
     */
    private void setBanglaNumberShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_bangla_number_shown", true);
        editor.apply();
    }

    /**
     * The dialog is cancelable, and the dismiss listener runs for Later, OK, back and outside taps
     * alike. So any way of closing it pushes the counter to 101 and the prompt is not offered
     * again. It reads the context field, so it relies on onCreate having set it.
     */
    public void showRateUsDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();

        if (window != null) {
            View v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_us);

        View btnDialogLater = dialog.findViewById(R.id.btn_dialog_later);
        btnDialogLater.setOnClickListener(view -> dialog.dismiss());

        View btnDialogOK = dialog.findViewById(R.id.btn_dialog_ok);
        btnDialogOK.setOnClickListener(v -> {
            final String appPackageName = activity.getPackageName();
            // Opens the store listing for this app's own package through a market: URI.
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialog1 -> {
            incrementRateUsCount(context, true);
            finish();
        });
        dialog.show();
    }

    /**
     * Not cancelable, so only the OK button closes it; dismissal records the flag so the notice is
     * shown once.
     */
    public void showBanglaNumberDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();

        if (window != null) {
            View v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_bangla_number);

        View btnDialogOK = dialog.findViewById(R.id.btn_dialog_bn_ok);
        btnDialogOK.setOnClickListener(v -> dialog.dismiss());

        dialog.setOnDismissListener(dialog1 -> {
            setBanglaNumberShown(context);
            finish();
        });
        dialog.show();
    }

    /**
     * Not cancelable; OK opens the store listing for the Google app package and No simply closes.
     * Nothing is stored, so the dialog appears on every launch with this code.
     */
    public void showGoogleVoiceDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();

        if (window != null) {
            View v = window.getDecorView();
            v.setBackgroundResource(android.R.color.transparent);
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_google_voice_not);

        View btnDialogOK = dialog.findViewById(R.id.btn_dialog_voice_ok);
        btnDialogOK.setOnClickListener(v -> {
            final String appPackageName = "com.google.android.googlequicksearchbox";
            Uri uri = Uri.parse("market://details?id=" + appPackageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
            dialog.dismiss();
        });

        View btnDialogNO = dialog.findViewById(R.id.btn_dialog_voice_no);
        btnDialogNO.setOnClickListener(v -> dialog.dismiss());

        dialog.setOnDismissListener(dialog1 -> {
            finish();
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_less_dialog);

        context = this;

        // callCode stays 0 when there are no extras; 0 or any unknown code shows no dialog.
        int callCode = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            callCode = extras.getInt("dialog_code");

        if (callCode == rateUsDialogCode) {
            showRateUsDialog(this);
        } else if (callCode == banglaNumberDialogCode) {
            showBanglaNumberDialog(this);
        } else if (callCode == googleVoiceDialogCode) {
            showGoogleVoiceDialog(this);
        }
    }
}
