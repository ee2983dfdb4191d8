// Stand-in for com.jude.rollviewpager.OnItemClickListener (RollViewPager, not served here): told
// the real (unlooped) position of a tapped page.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
