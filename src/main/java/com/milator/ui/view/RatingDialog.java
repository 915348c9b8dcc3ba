/*
 * Builds a dialog without a window title from view_rating_dialog. The caller fills the name and
 * speakers lines, presets and reads the stars, and supplies the OK button's click handling.
 */
package com.milator.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milator.R;

/**
 * Asks for a session's rating, one to five stars, under the session's name and speakers.
 */
public class RatingDialog extends Dialog {

    private final TextView titleTv;
    private final TextView expertsTv;
    private final RatingBar ratingBar;

    public RatingDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws. titleTv
        // then takes the place of the window title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_rating_dialog);
        titleTv = (TextView) findViewById(R.id.rating_dialog_titleTv);
        expertsTv = (TextView) findViewById(R.id.rating_dialog_expertsTv);
        ratingBar = (RatingBar) findViewById(R.id.rating_dialog_ratingBar);
    }

    public void setRating(int rating) {
        ratingBar.setRating(rating);
    }

    public int getRatingNumber() {
        // The bar's float rating is rounded to a whole number of stars, so 3.5 becomes 4.
        return Math.round(ratingBar.getRating());
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setExpertsText(String experts) {
        expertsTv.setText(experts);
        expertsTv.setVisibility(View.VISIBLE);
    }

    public void setOkButton(View.OnClickListener listener) {
        findViewById(R.id.rating_dialog_okBt).setOnClickListener(listener);
    }
}
