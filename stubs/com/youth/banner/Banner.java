// Stand-in written for this project for the youth Banner library (Banner 1.4 API).
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Shows one image at a time with its title and a dot per image; steps on every delay when auto-playing. */
public class Banner extends FrameLayout {
    /**
     * Pages switch only on the timer; unlike the real ViewPager-based Banner, they can't be
     * swiped.
     */
    private final FrameLayout pages;
    private final TextView title;
    private final LinearLayout dots;
    private int style = BannerConfig.CIRCLE_INDICATOR;
    private ImageLoader loader;
    private List<String> titles = new ArrayList<>();
    private List<?> images = new ArrayList<>();
    private int delay = 2000;
    private boolean autoPlay = true;
    private OnBannerListener listener;
    private int current;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % pages.getChildCount());
            postDelayed(this, delay);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(12, 6, 12, 6);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        bar.addView(title);
        dots = new LinearLayout(context);
        bar.addView(dots, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public Banner setBannerStyle(int bannerStyle) { style = bannerStyle; return this; }
    public Banner setImageLoader(ImageLoader imageLoader) { loader = imageLoader; return this; }
    /** Only {@link Transformer#Default}, a plain switch, is known here. */
    public Banner setBannerAnimation(int transformer) { return this; }
    public Banner setBannerTitles(List<String> bannerTitles) { titles = bannerTitles; return this; }
    public Banner setDelayTime(int delayTime) { delay = delayTime; return this; }
    public Banner isAutoPlay(boolean isAutoPlay) { autoPlay = isAutoPlay; return this; }
    public Banner setImages(List<?> imageUrls) { images = imageUrls; return this; }
    public Banner setOnBannerListener(OnBannerListener l) { listener = l; return this; }

    public Banner setIndicatorGravity(int gravity) {
        // LEFT and RIGHT both put the dots at the end here, while the real Banner places them left
        // or right.
        dots.setGravity(gravity == BannerConfig.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END);
        return this;
    }

    /** Builds one page per image from the lists as they are now, shows the first and starts playing. */
    public Banner start() {
        removeCallbacks(next);
        pages.removeAllViews();
        dots.removeAllViews();
        // Only the inside-title style shows the title here, and the dots show for every style. The
        // real Banner also shows titles for its other title styles, and it shows a number or no
        // indicator for some styles.
        title.setVisibility(style == BannerConfig.CIRCLE_INDICATOR_TITLE_INSIDE ? VISIBLE : GONE);
        for (int i = 0; i < images.size(); i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.OnBannerClick(position);
                }
            });
            pages.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loader.displayImage(getContext(), images.get(i), page);
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(14, 14);
            lp.setMargins(5, 5, 5, 5);
            dots.addView(dot, lp);
        }
        if (images.isEmpty()) return this;
        show(0);
        if (autoPlay && images.size() > 1) postDelayed(next, delay);
        return this;
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : Color.GRAY);
            dots.getChildAt(i).setBackground(d);
        }
        title.setText(position < titles.size() ? titles.get(position) : "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (autoPlay && pages.getChildCount() > 1) postDelayed(next, delay);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
