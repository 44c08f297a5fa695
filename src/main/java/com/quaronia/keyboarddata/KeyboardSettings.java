/*
 * Static store for the keyboard's look and state. It holds getters and setters over the private
 * "my_prefs" SharedPreferences, the theme name and background tables, shared static lists of words
 * and Bangla keys, and a PNG crop image in the app's files directory. Every setter writes with
 * apply, so the next get in the same process already sees the new value. Colour helpers turn the
 * stored 0-100 levels into alpha values and blended colours for drawing.
 */
package com.quaronia.keyboarddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaronia.bnkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard's stored settings (in the "my_prefs" preferences that ActivityLessDialog also
 * uses), its theme tables, the word lists and the stored crop image.
 */
public class KeyboardSettings {

    /**
     * themeNames and themeBackgrounds must keep the same length and order, because ThemeItem
     * numbers index themeBackgrounds from 1.
     */
    public static String[] themeNames = {"Slate", "Ocean", "Forest", "Sunset", "Berry", "Sand", "Night", "Rose", "Teal", "Amber"};
    // One background a theme, in the order of themeNames.
    public static int[] themeBackgrounds = {R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_3, R.drawable.theme_4, R.drawable.theme_5,
            R.drawable.theme_6, R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_9, R.drawable.theme_10};
    public static ArrayList<ThemeItem> themeList = new ArrayList<>();

    // Null until WordDatabaseHelper has loaded them.
    public static ArrayList<WordEntry> englishWords;
    public static ArrayList<WordEntry> banglaWords;
    public static List<BanglaKeyEntry> banglaKeys = new ArrayList<>();
    public static Bitmap currentBackground;
    public static int englishTab = 0;
    public static int banglaTab = 0;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    // Theme index: -1 is the stored crop image.
    public static int getThemeIndex(Context context) {
        // Defaults to the first theme. Callers must handle -1 before using the index in the theme
        // tables.
        return prefs(context).getInt("theme_index", 0);
    }

    public static void setThemeIndex(Context context, int index) {
        prefs(context).edit().putInt("theme_index", index).apply();
    }

    // Darkness laid over the keyboard background, 0-100.
    public static int getThemeBgLevel(Context context) {
        // Defaults to 10, the value the customize screen shows and its reset restores.
        return prefs(context).getInt("theme_bg_level", 10);
    }

    public static void setThemeBgLevel(Context context, int level) {
        prefs(context).edit().putInt("theme_bg_level", level).apply();
    }

    // Alpha of the key backgrounds, 0-100.
    public static int getKeysBgAlpha(Context context) {
        // Defaults to 90.
        return prefs(context).getInt("keys_bg_alpha", 90);
    }

    public static void setKeysBgAlpha(Context context, int alpha) {
        prefs(context).edit().putInt("keys_bg_alpha", alpha).apply();
    }

    // Key text colour between colorKeyTextFrom (0) and colorKeyTextTo (100).
    public static int getKeysTextLevel(Context context) {
        return prefs(context).getInt("keys_text_level", 0);
    }

    public static void setKeysTextLevel(Context context, int level) {
        prefs(context).edit().putInt("keys_text_level", level).apply();
    }

    private static File cropFile(Context context) {
        // The file name is fixed in internal storage, so each save replaces the previous crop.
        return new File(context.getFilesDir(), "crop_image.png");
    }

    public static void saveCropImage(Context context, Bitmap bitmap) {
        // try-with-resources closes the stream even when compress fails. An IOException is only
        // printed, so callers get no error.
        try (FileOutputStream out = new FileOutputStream(cropFile(context))) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Null when no crop has been stored.
    public static Bitmap getCropImage(Context context) {
        File file = cropFile(context);
        // decodeFile returns null when the file cannot be decoded as an image.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    // The colour with an alpha of level * 255 / 100.
    public static int colorWithAlpha(int color, int level) {
        // Replaces the alpha byte. Level 40 gives 40 * 255 / 100 = 102 with integer division. The
        // mask keeps RGB and 102 << 24 sets the alpha. Level 100 gives 255 and level 0 gives fully
        // transparent.
        return (color & 0x00ffffff) | ((level * 255 / 100) << 24);
    }

    // Each channel moves from "from" towards "to" by level / 100.
    public static int blendColors(int from, int to, int level) {
        // Blends each ARGB channel separately. From black to white at level 50, each colour
        // channel becomes 0 + 255 * 50 / 100 = 127.
        return Color.argb(blend(Color.alpha(from), Color.alpha(to), level), blend(Color.red(from), Color.red(to), level),
                blend(Color.green(from), Color.green(to), level), blend(Color.blue(from), Color.blue(to), level));
    }

    private static int blend(int from, int to, int level) {
        // Multiplying before dividing keeps precision. Integer division truncates toward zero, so
        // a falling channel rounds up: 255 to 0 at level 50 gives 255 + (-12750 / 100) = 255 - 127
        // = 128.
        return from + (to - from) * level / 100;
    }

    public static long getLastAdTime(Context context) {
        // 0 when no ad time has been recorded.
        return prefs(context).getLong("last_ad_time", 0);
    }

    public static void setLastAdTime(Context context, long time) {
        prefs(context).edit().putLong("last_ad_time", time).apply();
    }

    // No keyboard banner is requested before this time.
    public static long getAdTimer(Context context) {
        // The default 0 is always in the past, so isAdsEnabled is true until a timer is set.
        return prefs(context).getLong("ad_timer", 0);
    }

    public static void setAdTimer(Context context, long time) {
        prefs(context).edit().putLong("ad_timer", time).apply();
    }

    // True until markDataRefreshed has run once, that is on the first start.
    public static boolean needsDataRefresh(Context context) {
        return !prefs(context).getBoolean("data_refreshed", false);
    }

    public static void markDataRefreshed(Context context) {
        prefs(context).edit().putBoolean("data_refreshed", true).apply();
    }

    // True after the English layout was chosen, so the next input starts in English.
    public static boolean isEnglishDefault(Context context) {
        return prefs(context).getBoolean("bangla_mode", false);
    }

    public static void setEnglishDefault(Context context, boolean englishDefault) {
        prefs(context).edit().putBoolean("bangla_mode", englishDefault).apply();
    }

    // Recent emoji, newest first, each once.
    public static int[] getRecentEmoji(Context context) {
        // Stored as comma-separated decimal code points, in the form addRecentEmoji writes. The
        // empty default gives an empty array rather than one parse of "".
        String stored = prefs(context).getString("recent_emoji", "");
        if (stored.isEmpty()) return new int[0];
        String[] parts = stored.split(",");
        int[] codes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) codes[i] = Integer.parseInt(parts[i]);
        return codes;
    }

    public static void addRecentEmoji(Context context, int code) {
        // Puts the new code first and copies the old list after it, skipping any earlier copy of
        // the same code. Adding 128513 to "128512,128513" stores "128513,128512".
        StringBuilder stored = new StringBuilder().append(code);
        for (int recent : getRecentEmoji(context)) {
            if (recent != code) stored.append(',').append(recent);
        }
        prefs(context).edit().putString("recent_emoji", stored.toString()).apply();
    }

    // Ads show once the ad timer has passed.
    public static boolean isAdsEnabled(Context context) {
        // Strictly earlier: a timer equal to the current millisecond still counts as not yet
        // passed.
        return getAdTimer(context) < System.currentTimeMillis();
    }

    // The rate-us prompt's OK opens the store, so it needs a connected network.
    public static boolean canShowPrompt(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing ConnectivityManager and no active network count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
