/*
 * Shows a saved cover from the app's internal files directory in an ImageView through Glide,
 * scaled to fit inside the view with corners rounded to a radius of 10 pixels.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageLoader {
    public static void loadCover(Context ctx, String filename, ImageView target) {
        RequestOptions requestOptions = new RequestOptions();
        // Fit-center runs first, so the corners are rounded on the already scaled image.
        requestOptions = requestOptions.transform(new FitCenter(), new RoundedCorners(10));
        Glide.with(ctx)
            .load(new File(ctx.getFilesDir(), filename))
            .apply(requestOptions)
            .into(target);
    }
}
