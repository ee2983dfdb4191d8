// Stand-in for com.weigan.loopview.OnItemSelectedListener (LoopView, not served here): told the
// index of the item a LoopView settles on after the user scrolls it.
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
