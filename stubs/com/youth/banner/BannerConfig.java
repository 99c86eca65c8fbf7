// Stand-in written for this project for the youth Banner library (Banner 1.4 API).
package com.youth.banner;

/**
 * Holds only three constants; the library's BannerConfig defines many more.
 */
public final class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    public static final int CENTER = 6;
}
