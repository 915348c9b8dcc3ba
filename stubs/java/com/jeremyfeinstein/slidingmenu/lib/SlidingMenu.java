/*
 * Stand-in for the sliding-menu library's SlidingMenu, which no registry serves. It hands the
 * real work to the support library's DrawerLayout: the content fills it and the menu is its
 * start drawer.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

    private View content;
    private View menu;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START);
        params.rightMargin = behindOffset;
        addView(view, params);
    }

    /**
     * The width of content that stays visible beside the open menu, in pixels.
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (menu != null) {
            ((MarginLayoutParams) menu.getLayoutParams()).rightMargin = offset;
            menu.requestLayout();
        }
    }

    public void setSlidingEnabled(boolean enabled) {
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isMenuShowing() {
        return isDrawerOpen(GravityCompat.START);
    }

    public void toggle() {
        if (isMenuShowing()) {
            closeDrawer(GravityCompat.START, false);
        } else {
            openDrawer(GravityCompat.START, false);
        }
    }

    public void showContent(boolean animate) {
        closeDrawer(GravityCompat.START, animate);
    }
}
