/*
 * Stand-in for the sliding-menu library's SlidingActivity, which no registry serves: an
 * AppCompatActivity whose content and behind view live in one SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }
}
