package com.nortetix.unit;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Superclass of the plain screens. A platform Activity, so a screen may call
 * requestWindowFeature before setContentView.
 */
public class BaseActivity extends Activity {
    /** The image loader set up by MyApplication. */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
}
