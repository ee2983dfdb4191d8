// Stand-in for com.jude.rollviewpager.HintView (RollViewPager, not served here): the page
// indicator a RollPagerView shows over its pages.
package com.jude.rollviewpager;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
