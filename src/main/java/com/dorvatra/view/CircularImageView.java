/*
 * Draws the view's drawable cropped to a circle: onDraw renders the drawable, scaled to cover,
 * into a square bitmap whose side is the largest circle that fits inside the padding, then paints
 * that circle with a shader over the bitmap, centred in the padded area. The drawable's own bounds
 * are put back after rendering, so it is left as it was found.
 */
package com.dorvatra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cropped to the largest circle that fits inside its padding,
 * centred, the image scaled to fill the circle (centre crop).
 */
public class CircularImageView extends ImageView {

    /**
     * Anti-aliased so the circle's edge is smooth; each draw that gets past the size check gives
     * it a new shader.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int diameter = Math.min(width, height);
        // Nothing is drawn without a drawable, or when the padding leaves no room.
        if (drawable == null || diameter <= 0) {
            return;
        }

        // The image is drawn centre-cropped into a square bitmap, which then fills the circle.
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth > 0 && drawableHeight > 0) {
            // The larger of the two ratios makes the image cover the whole square. A 200x100 image
            // in a diameter of 100 gets scale max(0.5, 1.0) = 1, so it stays 200x100 with left =
            // -50 and top = 0, and 50 pixels on each side fall outside the square.
            float scale = Math.max((float) diameter / drawableWidth, (float) diameter / drawableHeight);
            int scaledWidth = Math.round(drawableWidth * scale);
            int scaledHeight = Math.round(drawableHeight * scale);
            int left = (diameter - scaledWidth) / 2;
            int top = (diameter - scaledHeight) / 2;
            drawable.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        } else {
            // A drawable with no intrinsic size, such as a plain colour, is stretched over the
            // square.
            drawable.setBounds(0, 0, diameter, diameter);
        }
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);

        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = diameter / 2f;
        canvas.save();
        // Centres the square in the padded area: with width 300, height 200 and no padding, the
        // diameter is 200 and the circle is shifted 50 pixels to the right.
        canvas.translate(getPaddingLeft() + (width - diameter) / 2f, getPaddingTop() + (height - diameter) / 2f);
        canvas.drawCircle(radius, radius, radius, mPaint);
        canvas.restore();
    }
}
