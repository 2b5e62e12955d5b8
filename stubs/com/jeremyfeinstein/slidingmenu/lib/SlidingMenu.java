// Plain stand-in for the SlidingMenu library's SlidingMenu, which cannot be had here: it does not
// slide; it holds the content frame and, on top of it, the menu frame, hidden until shown.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private final FrameLayout above;
    private final FrameLayout behind;
    private int mode;
    private int touchModeAbove;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        // While shown, the menu takes the touches meant for the content under it.
        behind.setClickable(true);
        addView(above, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(behind, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Puts view in the content frame, in place of what was there. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts view in the menu frame, in place of what was there. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    /** Only kept. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Only kept. */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
    }

    /** Shows the menu if it is hidden, else hides it. */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }
}
