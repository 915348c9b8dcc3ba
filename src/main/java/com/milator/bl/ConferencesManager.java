/*
 * Singleton that stores downloaded conference records in the database and notifies registered
 * listeners after each non-empty update. During an update it also sets the app's rating switch
 * from the configured conference's rating state. Reads go straight to the database by conference
 * id.
 */
package com.milator.bl;

import android.support.annotation.Nullable;

import com.milator.Config;
import com.milator.bc.DataBaseConnector;
import com.milator.bo.Conference;
import com.milator.listener.OnUpdateConferenceListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConferencesManager {
	private static final ConferencesManager INSTANCE = new ConferencesManager();
	private final List<OnUpdateConferenceListener> onUpdateConferenceListeners = new ArrayList<>();

	public static ConferencesManager getInstance() {
		return INSTANCE;
	}

	private ConferencesManager() {
	}

	public void setOnUpdateConferenceListener(OnUpdateConferenceListener listener) {
		onUpdateConferenceListeners.add(listener);
	}

	public void removeOnUpdateConferenceListener(OnUpdateConferenceListener listener) {
		onUpdateConferenceListeners.remove(listener);
	}

	/**
	 * An empty list does nothing at all: no write, no rating change and no listener calls. The
	 * write comes before the notifications, so listeners that re-query see the new rows; if it
	 * throws a SQLException, no listener is called.
	 */
	public void updateConferenceList(List<Conference> conferenceList) throws SQLException {
		if (!conferenceList.isEmpty()) {
			DataBaseConnector.getInstance().updateTableFromListWithTransaction(conferenceList, Conference.class);

			// the rating state of conference 9 switches rating on or off
			for (Conference c : conferenceList) {
				if (c.getId() == Config.CONFERENCE_ID) {
					// Only a rating state of exactly 1 enables rating, so 0 or 2 both disable it.
					// If the configured conference is not in the list, the flag keeps its previous
					// value.
					PrefManager.getInstance().setIsRatingEnabled(c.getRatingState() == 1);
					break;
				}
			}

			for (OnUpdateConferenceListener listener : onUpdateConferenceListeners) {
				listener.onConferenceUpdate();
			}
		}
	}

	public @Nullable Conference getConferenceById(int conferenceId) throws SQLException {
		return DataBaseConnector.getInstance().getById(conferenceId, Conference.class);
	}

	/**
	 * Only the organizer_email column is requested, so the caller reads the email from the
	 * returned Conference. Returns null when no row has this id.
	 */
	public @Nullable Conference getOrganizerEmail(int conferenceId) throws SQLException {
		return DataBaseConnector.getInstance().getDao(Conference.class)
			.queryBuilder()
			.selectColumns("organizer_email")
			.where()
			.eq("id", conferenceId)
			.queryForFirst();
	}
}
