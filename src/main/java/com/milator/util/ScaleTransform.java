package com.milator.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Takes the image as made for a screen of the given density and scales it to this screen's, so
 * that it shows at the same physical size everywhere.
 */
public class ScaleTransform implements Transformation {

    private final double sourceDensity;
    private final float screenDensity;

    public ScaleTransform(double sourceDensity, Context context) {
        this.sourceDensity = sourceDensity;
        this.screenDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        double factor = screenDensity / sourceDensity;
        int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
        if (width == source.getWidth() && height == source.getHeight()) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        source.recycle();
        return scaled;
    }

    @Override
    public String key() {
        return "scale(" + sourceDensity + "," + screenDensity + ")";
    }
}
