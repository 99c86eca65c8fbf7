// Stand-in written for this project for the youth Banner library (Banner 1.4 API).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
