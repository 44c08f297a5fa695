/*
 * Drives the theme list, the crop screen and the crop preview as Robolectric activities with
 * native graphics, so bitmap drawing, JPEG encoding and EXIF reading run real code. A test first
 * writes any KeyboardSettings values it needs, then builds the activity through setup. It reaches
 * list rows through row() and checks the views and the values stored afterwards. turnedPhoto and
 * halves make the small images that the crop and rotation tests decode and turn.
 */
package com.quaronia.bnkeyboard;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quaronia.keyboarddata.KeyboardSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The theme list, the crop screen and the crop preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ThemeAndCropTest.ReadingMedia.class)
public class ThemeAndCropTest {
    /**
     * Set before each test from the application that Robolectric creates for that test.
     */
    private Application app;

    /**
     * Robolectric's own shadow answers MediaStore's getBitmap with a blank 100 x 100 image; with
     * this empty one the framework's code reads the URI as a phone does.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ReadingMedia {
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Scrolls the list so the position is laid out, and returns that row's view. The holder is
     * looked up only after KeyboardHarness.idle(), because scrolling merely requests a layout. A
     * row that is still unbound gives null here, and the test then fails with a
     * NullPointerException.
     */
    private static View row(ActivitySelectTheme themes, int position) {
        RecyclerView list = themes.findViewById(R.id.my_recycler_view);
        list.scrollToPosition(position);
        KeyboardHarness.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void themeRowsComeFromTheTableAndATapSelectsOne() {
        ActivitySelectTheme themes = Robolectric.buildActivity(ActivitySelectTheme.class).setup().get();
        View third = row(themes, 3);
        assertEquals("Theme #3", ((TextView) third.findViewById(R.id.tv_theme_num)).getText().toString());
        ImageView image = third.findViewById(R.id.iv_themes);
        // getCreatedFromResId tells which resource the drawable came from, so the row is checked
        // against theme_3 without comparing pixels.
        assertEquals(R.drawable.theme_3, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.iv_selected_mark).getVisibility());

        image.performClick();
        // Adapter position 3 shows Theme #3 but stores index 2. Position 0 is the header, so above
        // the ad row the index is the position minus one.
        assertEquals(2, KeyboardSettings.getThemeIndex(app));
        // The rows are fetched again after the tap so the rebound views are checked: row 3 shows
        // the mark and row 1 does not.
        assertEquals(View.VISIBLE, row(themes, 3).findViewById(R.id.iv_selected_mark).getVisibility());
        assertEquals(View.INVISIBLE, row(themes, 1).findViewById(R.id.iv_selected_mark).getVisibility());

        // Position 8 holds the banner, so past it a row shows the theme numbered one less than its
        // position: position 9 shows Theme #8.
        ViewGroup adRow = (ViewGroup) row(themes, 8);
        assertTrue(adRow.getChildAt(0) instanceof AdView);
        // The ad row takes a slot of its own, so no theme is lost behind it.
        assertEquals("Theme #8", ((TextView) row(themes, 9).findViewById(R.id.tv_theme_num)).getText().toString());
    }

    @Test
    public void adsTurnedOffLeaveTheHeaderBannerHidden() {
        // An ad timer one minute past now counts as ads turned off. What gets hidden is the
        // banner's parent container, not the AdView itself.
        KeyboardSettings.setAdTimer(app, System.currentTimeMillis() + 60000);
        ActivitySelectTheme themes = Robolectric.buildActivity(ActivitySelectTheme.class).setup().get();
        assertEquals(View.GONE, ((View) row(themes, 0).findViewById(R.id.ad_view_theme).getParent()).getVisibility());
    }

    @Test
    public void headerWithoutACropAsksForTheStoragePermission() {
        ActivitySelectTheme themes = Robolectric.buildActivity(ActivitySelectTheme.class).setup().get();
        View header = row(themes, 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_demo_image).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.iv_selected_mark).getVisibility());
        assertEquals(View.VISIBLE, ((View) header.findViewById(R.id.ad_view_theme).getParent()).getVisibility());

        header.findViewById(R.id.iv_show_own_image).performClick();
        // The tap stores index -1, which selects the user's own crop, even though no crop exists
        // yet. It then asks for storage access with request code 112.
        assertEquals(-1, KeyboardSettings.getThemeIndex(app));
        assertEquals(112, shadowOf(themes).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the callback directly with that same code, and the
        // answer is a permission_msg_2 toast.
        themes.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_msg_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickIsHandedToTheCropScreen() {
        // The permission is granted up front, so the gallery button starts the pick at once
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivitySelectTheme themes = Robolectric.buildActivity(ActivitySelectTheme.class).setup().get();
        row(themes, 0).findViewById(R.id.btn_select_from_gallery).performClick();
        Intent pick = shadowOf(themes).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult hands the picked URI back as if the gallery had returned it. The crop
        // intent then carries it on as a string extra named imageUri, not as intent data.
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(themes).getNextStartedActivity();
        assertEquals(ActivityCropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", crop.getStringExtra("imageUri"));
    }

    @Test
    public void headerShowsAndSelectsTheStoredCrop() {
        // An 8 x 4 crop together with index -1 makes the header show the stored bitmap in place of
        // the demo image and mark it selected. The drawable's width of 8 shows it is that bitmap.
        KeyboardSettings.saveCropImage(app, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        KeyboardSettings.setThemeIndex(app, -1);
        ActivitySelectTheme themes = Robolectric.buildActivity(ActivitySelectTheme.class).setup().get();
        View header = row(themes, 0);
        assertEquals(View.GONE, header.findViewById(R.id.iv_demo_image).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.iv_selected_mark).getVisibility());
        assertEquals(8, ((ImageView) header.findViewById(R.id.iv_show_own_image)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void cropLoadsTurnsCropsAndStoresTheImage() throws Exception {
        // The photo is 40 x 20 with an EXIF turn of 90 degrees, so it must come out 20 x 40: shown
        // at the screen's full height H, with width H / 2.
        File photo = turnedPhoto();
        Intent intent = new Intent(app, ActivityCropImage.class).putExtra("imageUri", Uri.fromFile(photo).toString());
        ActivityCropImage crop = Robolectric.buildActivity(ActivityCropImage.class, intent).setup().get();
        KeyboardHarness.idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.iv_image_to_crop)).getDrawable()).getBitmap();
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, shown.getHeight());
        assertEquals(shown.getHeight() / 2, shown.getWidth());

        crop.findViewById(R.id.btn_crop_picture).performClick();
        Bitmap stored = KeyboardSettings.getCropImage(app);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The stored crop is 80 percent of the screen width, rounded, less 2. A 320-pixel-wide
        // screen gives 256 - 2 = 254.
        assertEquals(Math.round(width * 0.8) - 2, stored.getWidth());
        // Only "mostly red" is checked, because JPEG compression shifts the exact colour.
        assertTrue(Color.red(stored.getPixel(0, 0)) > 200);
        assertEquals(ActivityCropShow.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }

    /**
     * Writes a 40 x 20 solid red JPEG to photo.jpg in the files folder, replacing any earlier one,
     * and then tags it with the EXIF code for a 90-degree turn. The pixels stay wide while the tag
     * says to show them turned.
     */
    private File turnedPhoto() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return photo;
    }

    @Test
    public void cropOfAnUnreadableUriToastsTheError() throws Exception {
        Intent intent = new Intent(app, ActivityCropImage.class).putExtra("imageUri", Uri.fromFile(new File(app.getFilesDir(), "missing.jpg")).toString());
        Robolectric.buildActivity(ActivityCropImage.class, intent).setup();
        // A file that does not exist ends in the general exception_any toast, and setup still
        // completes.
        assertEquals(app.getString(R.string.exception_any), ShadowToast.getTextOfLatestToast());

        // A turned photo whose pixels cannot be decoded shows no image.
        File photo = turnedPhoto();
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // Finds the first 0xFF 0xC0 marker, which starts a baseline JPEG frame header. The segment
        // length sits at i+2 and i+3 and the precision at i+4, so height and width are at i+5 to
        // i+8. The bound i + 8 < length keeps those indexes inside the array.
        for (int i = 0; i + 8 < bytes.length; i++) {
            if ((bytes[i] & 0xFF) == 0xFF && (bytes[i + 1] & 0xFF) == 0xC0) {
                // The frame's height and width become zero.
                for (int j = 5; j < 9; j++) bytes[i + j] = 0;
                break;
            }
        }
        Files.write(photo.toPath(), bytes);
        // The same intent is reused, and putExtra replaces the earlier imageUri.
        intent.putExtra("imageUri", Uri.fromFile(photo).toString());
        ActivityCropImage crop = Robolectric.buildActivity(ActivityCropImage.class, intent).setup().get();
        // With the zeroed sizes decoding fails, and the screen is left with a BitmapDrawable whose
        // bitmap is null.
        assertNull(((BitmapDrawable) ((ImageView) crop.findViewById(R.id.iv_image_to_crop)).getDrawable()).getBitmap());
    }

    @Test
    public void cropPreviewStoresTheLevelAndDoneCloses() {
        KeyboardSettings.saveCropImage(app, Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888));
        ActivityCropShow show = Robolectric.buildActivity(ActivityCropShow.class).setup().get();
        assertNotNull(((BitmapDrawable) ((ImageView) show.findViewById(R.id.crop_image)).getDrawable()).getBitmap());
        // This test stores no level, and the label reads 10%.
        assertEquals("10%", ((TextView) show.findViewById(R.id.tv_adjust_theme_bg)).getText().toString());
        SeekBar bar = show.findViewById(R.id.sb_color_adjustment);
        bar.setProgress(35);
        // setProgress does not end a drag, so onStopTrackingTouch is called by hand. After that
        // call, both the label and the stored level follow the new progress of 35.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("35%", ((TextView) show.findViewById(R.id.tv_adjust_theme_bg)).getText().toString());
        assertEquals(35, KeyboardSettings.getThemeBgLevel(app));
        show.findViewById(R.id.btn_crop_done).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void rotateBitmapTurnsAndMirrorsByTheExifCode() {
        // These cases use the 4 x 2 image, red on the left and blue on the right. A 90-degree turn
        // brings the bottom-left red pixel to the top left. A 270-degree turn brings the top-right
        // blue pixel there and makes the image 4 high. A horizontal flip puts blue on the left. A
        // vertical flip keeps red there and the height at 2. NORMAL returns the very same object.
        assertEquals(Color.RED, ActivityCropImage.rotateBitmap(halves(), ExifInterface.ORIENTATION_ROTATE_90).getPixel(0, 0));
        Bitmap turned = ActivityCropImage.rotateBitmap(halves(), ExifInterface.ORIENTATION_ROTATE_270);
        assertEquals(4, turned.getHeight());
        assertEquals(Color.BLUE, turned.getPixel(0, 0));
        assertEquals(Color.BLUE, ActivityCropImage.rotateBitmap(halves(), ExifInterface.ORIENTATION_FLIP_HORIZONTAL).getPixel(0, 0));
        Bitmap flipped = ActivityCropImage.rotateBitmap(halves(), ExifInterface.ORIENTATION_FLIP_VERTICAL);
        assertEquals(Color.RED, flipped.getPixel(0, 0));
        assertEquals(2, flipped.getHeight());
        Bitmap same = halves();
        assertSame(same, ActivityCropImage.rotateBitmap(same, ExifInterface.ORIENTATION_NORMAL));
    }

    // 4 x 2: the left half red, the right half blue.
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Columns 2 and 3 turn blue in both rows, while columns 0 and 1 keep the red fill.
        for (int y = 0; y < 2; y++) {
            bitmap.setPixel(2, y, Color.BLUE);
            bitmap.setPixel(3, y, Color.BLUE);
        }
        return bitmap;
    }
}
