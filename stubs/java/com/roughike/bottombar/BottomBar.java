// Stand-in for the BottomBar library (own replacement, not the library): a horizontal bar whose
// tabs are the child views its layout declares (ids bb_menu_all, bb_menu_popular, bb_menu_liked).
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(v -> selectTabAtPosition(position, true));
        }
        // The first tab starts selected, as the bar shows before any selection is made.
        markSelected(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTabWithId(int tabId) {
        selectTabAtPosition(indexOfChild(findViewById(tabId)), true);
    }

    // animate only matters for the real bar's transition; this one switches at once.
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= getChildCount()) return;
        markSelected(position);
        if (listener != null) listener.onTabSelected(getChildAt(position).getId());
    }

    // The selected tab is drawn at full strength and the others dimmed.
    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }
}
