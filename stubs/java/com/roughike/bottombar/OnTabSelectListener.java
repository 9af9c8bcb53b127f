// Stand-in for the BottomBar library's listener (own replacement, not the library).
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
