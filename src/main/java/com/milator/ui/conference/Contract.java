/*
 * Pairs the about-conference screen with its presenter. The view receives loaded data, errors and
 * update notices; the presenter supplies the organizer email, the email item's visibility and the
 * cached conference.
 */
package com.milator.ui.conference;

import android.support.annotation.Nullable;

import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Location;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface Contract {
	interface View extends MvpView {
		void onAboutConferenceTaskFinished(Conference conference, Location mainLocation, Country country, @Nullable String date);
		void showErrorDialog(Exception e);
		void onConferenceUpdate();
	}
	interface Presenter extends MvpPresenter<View> {
		String getEmail();
		boolean isEmailAddressVisible();
		Conference getConference();
	}
}
