// Stand-in for com.youth.banner.listener.OnBannerListener (Banner 1.4, not served here): told the
// position of a tapped banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
