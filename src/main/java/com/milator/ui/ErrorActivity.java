/*
 * Shows an error screen whose action bar holds a centred custom text view in place of the standard
 * title. onCreate loads the layout, applies the app-wide orientation and switches the action bar
 * to custom-view mode, in that order, before the overridden setTitle sets the error title.
 */
package com.milator.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.milator.MilatorApplication;
import com.milator.R;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        MilatorApplication.setOrientation(this);
        initActionBar();
        setTitle(getResources().getString(R.string.title_error));

    }

    /**
     * Each call inflates a fresh TextView and replaces the previous custom view; with no support
     * action bar the title is silently dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            TextView titleView = (TextView) inflater.inflate(
                    R.layout.view_actionbar_title_text, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            titleView.setText(title);
            getSupportActionBar().setCustomView(titleView, params);
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions(int) replaces every display option, so only the custom view shows and
        // the standard title and home button are hidden; this must run before setTitle installs
        // the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
