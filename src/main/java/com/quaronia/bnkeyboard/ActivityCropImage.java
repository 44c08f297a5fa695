/*
 * Lets the user pick a region of an image to use as the keyboard background. onCreate loads the
 * bitmap named by the "imageUri" extra and turns it upright with readExifOrientation and
 * rotateBitmap. It then scales the bitmap so its longer side equals the screen height and shows it
 * in an ImageView that the user drags under a fixed mask rectangle held by cropperView. The crop
 * button has cropperView turn currentView into a bitmap, saves it through
 * KeyboardSettings.saveCropImage and opens ActivityCropShow. The touch listener and the crop
 * button both use view fields that onCreate sets before attaching them.
 */
package com.quaronia.bnkeyboard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaronia.keyboarddata.KeyboardSettings;

import java.io.IOException;
import java.io.InputStream;

public class ActivityCropImage extends AppCompatActivity {

    private ImageView imageToCrop;
    private CropperView cropperView;
    /**
     * Offset from the pointer's raw screen position to the image view's position, taken on
     * ACTION_DOWN and added on each ACTION_MOVE. This keeps the same grab point under the finger
     * instead of snapping the view's corner to the pointer.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private View currentView;
    private Context context;

    /**
     * Display size in pixels, read once in onCreate; screenHeight also sets the long side of the
     * scaled image.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Size of the crop mask: 80% of the screen width and 30% of the screen height.
     */
    private int cropWidth;
    private int cropHeight;

    // Reading EXIF orientation and rotating the bitmap accordingly.

    public static int readExifOrientation(ContentResolver cr, Uri uri) {
        // Returns 0 when uri is null, the stream can't be opened or reading fails, and 1 when the
        // tag is absent; rotateBitmap leaves the bitmap as it is for both. The stream is closed in
        // finally so it is released on every path.
        int orientation = 0;
        InputStream in = null;
        try {
            if (uri != null) {
                in = cr.openInputStream(uri);
                if (in != null) {
                    orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                }
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return orientation;
    }

    /**
     * Builds a matrix for an EXIF orientation code, draws bmp through it into a new bitmap and
     * recycles bmp, so callers must use only the returned bitmap. Codes outside the seven cases
     * return bmp itself, not recycled. The mirrored cases apply a horizontal flip after a
     * rotation. On OutOfMemoryError it returns null and bmp is left unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                matrix.setRotate(90f);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                matrix.setRotate(180f);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                matrix.setRotate(-90f);
                break;
            }

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: { // left to right
                matrix.setScale(-1f, 1f);
                break;
            }
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: { // top to bottom
                matrix.setRotate(180f);
                matrix.postScale(-1f, 1f);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                matrix.setRotate(90f);
                matrix.postScale(-1f, 1f);

                break;
            }
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                matrix.setRotate(-90f);
                matrix.postScale(-1f, 1f);
                break;
            }

            default: {
                return bmp;
            }
        }
        try {
            // Filtering is on to smooth the result; for the 90 and -90 cases the output's width
            // and height are swapped.
            Bitmap bmRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            bmp.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        context = this;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        currentView = findViewById(R.id.current_view);
        imageToCrop = findViewById(R.id.iv_image_to_crop);
        cropperView = findViewById(R.id.view_of_cropper);

        // Load Bitmap from URI

        Intent intent = getIntent();

        if (intent != null) {
            String imageUriAddress = intent.getStringExtra("imageUri");
            Uri uri = Uri.parse(imageUriAddress);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (Exception e) {
                Toast.makeText(this, this.getResources().getString(R.string.exception_any), Toast.LENGTH_LONG).show();
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, this.getResources().getString(R.string.error_out_of_memory), Toast.LENGTH_LONG).show();
            }
            ContentResolver cr = this.getContentResolver();
            // Rotation runs after loading so the shown image matches its EXIF orientation. The tag
            // is read from a second stream on the same URI. A failed load has nothing to turn.
            if (bitmap != null) bitmap = ActivityCropImage.rotateBitmap(bitmap, readExifOrientation(cr, uri));

            int resizeWidth;
            int resizeHeight;
            // The target is the screen height whichever way the image lies, so the longer side is
            // fitted to it. Example: a 4000×3000 image on a 1920-pixel-high screen is wider than
            // tall, so it becomes 1920×1440 (3000·1920/4000).
            int targetWidth = screenHeight;
            Bitmap resizedBitmap = null;

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                if (width > height) {
                    resizeWidth = targetWidth;
                    resizeHeight = height * targetWidth / width;
                } else {
                    resizeHeight = targetWidth;
                    resizeWidth = width * targetWidth / height;
                }
                resizedBitmap = Bitmap.createScaledBitmap(bitmap, resizeWidth, resizeHeight, false);
            }
            // resizedBitmap stays null when loading or rotation failed, which leaves the ImageView
            // empty.
            imageToCrop.setImageBitmap(resizedBitmap);
        }

        // this width height is used to create crate rectangle of current view, on which image is dragged.
        cropWidth = (int) Math.round(screenWidth * 0.8);
        cropHeight = (int) Math.round(screenHeight * 0.3);

        // These Left and Top values are used to give initial margin for starting point of the crater rectangle.
        int cropLeftPoint = cropWidth / 8;
        // The left margin is cropWidth/8, which is 10% of the screen width, so the right edge
        // lands at 90% and the mask is centred horizontally. Example: on 1080×1920, cropWidth is
        // 864 and cropHeight 576, giving left 108 and top 115 (integer division), so the rect is
        // (108, 115, 972, 691).
        int cropTopPoint = cropHeight / 5;

        //This rectangle is used to draw this rectangle area on a canvas, used in cropper view.
        Rect rectOfCropper = new Rect(cropLeftPoint, cropTopPoint, cropLeftPoint + cropWidth, cropTopPoint + cropHeight);
        cropperView.setMaskRect(rectOfCropper);

        //this listener is for image being dragged on current view.
        imageToCrop.setOnTouchListener(new View.OnTouchListener() {
            // Only down and move are consumed; other actions return false. The animation has zero
            // duration so the view follows the finger at once.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:

                        touchOffsetX = v.getX() - event.getRawX();
                        touchOffsetY = v.getY() - event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:

                        v.animate().x(event.getRawX() + touchOffsetX)
                                .y(event.getRawY() + touchOffsetY)
                                .setDuration(0)
                                .start();

                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        //this listener is for creating cropped image and storing for futher use.
        Button btnCropPicture = findViewById(R.id.btn_crop_picture);
        btnCropPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cropperView builds the bitmap from currentView, the area the image is dragged
                // in, so whatever sits under the mask at the image's current drag position is what
                // gets saved.
                Bitmap currentViewBitmap = cropperView.cropViewToMask(currentView);
                KeyboardSettings.saveCropImage(context, currentViewBitmap);

                //Go to Show Current Crop Image.
                Intent intent = new Intent(ActivityCropImage.this, ActivityCropShow.class);
                startActivity(intent);
                // Finishing removes the crop screen, so going back from ActivityCropShow does not
                // return here.
                finish();
            }
        });
    }
}
