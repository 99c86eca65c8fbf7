// Stand-in written for this project for the youth Banner library (Banner 1.4 API).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Draws one banner image (path as given to Banner.setImages) into its view. */
public abstract class ImageLoader {
    /**
     * The library's ImageLoader also has createImageView, which returns a plain ImageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
