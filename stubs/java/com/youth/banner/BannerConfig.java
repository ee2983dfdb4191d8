// Stand-in for com.youth.banner.BannerConfig (Banner 1.4, not served here; the served 2.x has
// another API): the indicator gravity value the app passes to Banner.setIndicatorGravity.
package com.youth.banner;

public class BannerConfig {
    /**
     * Only RIGHT is defined in this stub, while Banner 1.4's BannerConfig also has LEFT and CENTER
     * for the indicator gravity.
     */
    public static final int RIGHT = 7;
}
