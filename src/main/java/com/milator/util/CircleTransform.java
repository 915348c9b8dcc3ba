/*
 * Makes a Picasso transformation in three steps: take the largest centred square, scale it to a
 * side of twice the radius, then paint it through a circle-shaped shader onto a new ARGB_8888
 * bitmap.
 */
package com.milator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre of the image into a circle of the given radius in pixels.
 */
public class CircleTransform implements Transformation {

    private final int radius;

    public CircleTransform(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For a 300 x 200 source, size is 200 and the square starts at x = 50, y = 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap scaled = Bitmap.createScaledBitmap(square, radius * 2, radius * 2, true);

        Bitmap circle = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(radius, radius, radius, paint);

        // The create calls may return their input unchanged, so each intermediate is recycled only
        // when it differs from the source. The source is recycled because Picasso expects that
        // whenever a new bitmap is returned.
        if (square != source) {
            square.recycle();
        }
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // The radius is in the key, so Picasso's cache keeps circles of different sizes apart.
        return "circle(" + radius + ")";
    }
}
