/*
 * Keeps the running Application reachable from static code and sets up the shared image loading.
 * onCreate stores the instance and builds the display options before any screen starts, so
 * getInstance, getAppContext and getOptions cannot be used earlier. Screens register themselves
 * through addActivity. getNewURL supplies the base address that HTTPSUtils puts in front of every
 * request path.
 */
package com.nortetix.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nortetix.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: holds the open screens, the server address and the image loader settings.
 */
public class MyApplication extends Application {
    /**
     * Assigned only in onCreate; getAppContext dereferences it, so calling that earlier throws a
     * NullPointerException.
     */
    private static MyApplication instance;
    private static DisplayImageOptions options;
    /**
     * Filled by addActivity from each screen's onCreate; the shown code only adds to it.
     */
    private final List<Activity> activityList = new LinkedList<Activity>();
    /**
     * Fades each loaded image in from fully transparent over 500 ms, but only when the bitmap is
     * non-null and the target is an ImageView.
     */
    private final ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view instanceof ImageView) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(500).start();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The same error icon is both the loading placeholder and the failure image; decoded
        // bitmaps are cached in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.icon_error)
                .showImageOnFail(R.mipmap.icon_error)
                .cacheInMemory(true)
                .build();
        // ImageLoader has to be initialised once before any screen displays an image through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The server's address, from the server_url setting (no trailing "/"). */
    public String getNewURL() {
        // Read from the string resources on every call, so pointing the app at another server
        // means changing that resource.
        return getString(R.string.server_url);
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static DisplayImageOptions getOptions() {
        return options;
    }

    public ImageLoadingListener getAnimateFirstListener() {
        return animateFirstListener;
    }
}
