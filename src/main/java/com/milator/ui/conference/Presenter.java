/*
 * Holds the about-conference data for the fragment across view attachments. It caches the last
 * result from GetConferenceTask and replays it when a view attaches, or starts a load otherwise.
 * While a view is attached it is registered with ConferencesManager, so a conference update
 * rebuilds the menu and reloads. The organizer email is read once, in the constructor.
 */
package com.milator.ui.conference;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.milator.Config;
import com.milator.bl.ConferencesManager;
import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Location;
import com.milator.listener.OnUpdateConferenceListener;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import java.sql.SQLException;

import timber.log.Timber;

class Presenter extends MvpBasePresenter<Contract.View> implements Contract.Presenter, ConferenceTaskInterface, OnUpdateConferenceListener {
	private GetConferenceTask task;
	private String email;
	private Conference conference;
	private Location mainLocation;
	private Country country;
	private String date;

	public Presenter() {
		// Read synchronously on construction. Without a conference, or on SQLException, the email
		// is empty and the menu action stays hidden.
		this.email = getEmailFromDatabase();
		update();
	}

	private String getEmailFromDatabase() {
		try {
			Conference conference =
					ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);
			return conference != null ? conference.getOrganizerEmail() : "";
		} catch (SQLException exception) {
			Timber.e(exception);
		}

		return "";
	}

	@Override
	public void attachView(@NonNull Contract.View view) {
		super.attachView(view);
		ConferencesManager.getInstance().setOnUpdateConferenceListener(this);
		// A result that arrived while no view was attached was dropped without caching, so
		// conference stays null and a fresh load starts here.
		if (conference != null) {
			onAboutConferenceTaskFinished(conference, mainLocation, country, date);
		} else {
			update();
		}
	}

	@Override
	public void detachView(boolean retainInstance) {
		super.detachView(retainInstance);
		ConferencesManager.getInstance().removeOnUpdateConferenceListener(this);
	}

	@Override
	public void onAboutConferenceTaskFinished(Conference conference, Location mainLocation, Country country, String date) {
		// Caching happens only while a view is attached, so attachView reloads rather than
		// replaying a result that no view received.
		if (getView() != null) {
			this.conference = conference;
			this.mainLocation = mainLocation;
			this.country = country;
			this.date = date;

			getView().onAboutConferenceTaskFinished(conference, mainLocation, country, date);
		}
	}

	@Override
	public void showErrorDialog(Exception e) {
		if (getView() != null) {
			getView().showErrorDialog(e);
		}
	}

	private void update() {
		// Skips while a task is pending or running, so overlapping update notices share one load.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new GetConferenceTask(this);
			task.execute();
		}
	}

	@Override
	public void onConferenceUpdate() {
		if (getView() != null) {
			getView().onConferenceUpdate();
		}
		update();
	}

	@Override
	public Conference getConference() {
		return conference;
	}

	@Override
	public boolean isEmailAddressVisible() {
		return !email.isEmpty();
	}

	@Override
	public String getEmail() {
		return email;
	}
}
