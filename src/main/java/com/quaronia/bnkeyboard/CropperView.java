/*
 * Draws a dimming overlay with a clear rectangular window and a faint border, and cuts the
 * matching region out of another view's rendering. onMeasure records the size that onDraw uses for
 * its offscreen mask, and setMaskRect moves the window that both onDraw and cropViewToMask read.
 */
package com.quaronia.bnkeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CropperView extends View {

    private Paint bitmapPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint clearPaint = new Paint();
    private Paint dimPaint = new Paint();

    private int canvasWidth;
    private int canvasHeight;

    private Bitmap maskedBitmap;
    private Canvas maskCanvas;

    /**
     * Default window: left 200, top 50, right 400, bottom 400, so 200 by 350 pixels.
     */
    private Rect maskRect = new Rect(200, 50, 400, 400);

    private void initPaints() {

        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR erases pixels, turning the window fully transparent in the mask bitmap.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        dimPaint.setColor(Color.BLACK);
        // Alpha 190 of 255 leaves the area outside the window mostly dark.
        dimPaint.setAlpha(190);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAlpha(70);

    }

    //..constructors
    public CropperView(Context context) {
        super(context);
        initPaints();
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public Bitmap cropViewToMask(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas); // image

        // crop
        bitmap = Bitmap.createBitmap(bitmap, maskRect.left + 1, maskRect.top + 1, maskRect.width() - 2, maskRect.height() - 2);

        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing into a separate bitmap lets CLEAR punch a hole in the dim layer only, so
        // whatever lies under this view shows through the window.
        maskedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskedBitmap);

        maskCanvas.drawRect(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight(), dimPaint);
        maskCanvas.drawRect(maskRect, clearPaint); // clear
        maskCanvas.drawRect(maskRect, borderPaint);

        canvas.drawBitmap(maskedBitmap, 0f, 0f, bitmapPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        canvasWidth = MeasureSpec.getSize(widthMeasureSpec);
        canvasHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(canvasWidth, canvasHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaskRect(Rect r) {
        // Copies the values into the existing rect and does not call invalidate, so the overlay
        // changes only on the next redraw.
        maskRect.set(r);
    }
}
