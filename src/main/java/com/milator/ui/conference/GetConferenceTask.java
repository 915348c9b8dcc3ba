/*
 * Loads, on a background thread, the conference, its main location and country, and a display
 * string for the span from the program's first day to its last, then hands them to an owner.
 * Results and failures reach the owner only while it is set, and onStop clears it. The date string
 * depends on whether both ends fall on the same day, the same month or neither. It is formatted
 * day-first when the default locale is English and year-first otherwise.
 */
package com.milator.ui.conference;

import android.text.Html;

import com.milator.Config;
import com.milator.async.SafeAsyncTask;
import com.milator.bl.ConferencesManager;
import com.milator.bl.LocationManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.AboutConferenceData;
import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Day;
import com.milator.bo.Location;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class GetConferenceTask extends SafeAsyncTask<Void, Void, AboutConferenceData> {

	/**
	 * Cleared by onStop; onSuccess and onException check it before calling back.
	 */
	private ConferenceTaskInterface owner;

	public GetConferenceTask(ConferenceTaskInterface owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected AboutConferenceData doWorkInBackground(Void... params) throws Exception {
		Location mainLocation = null;
		Country locationCountry = null;
		Conference conference = null;
		String date = null;

		// A SQLException is logged and, like any other exception, reaches onException.
		try {
			mainLocation = LocationManager.getInstance().getMainLocation();
			locationCountry = LocationManager.getInstance().getMainLocationCountry();
			conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);

			Day firstDay =  ProgramManager.getInstance().getFirstDay();
			Day lastDay =  ProgramManager.getInstance().getLastDay();

			// With no first day in the program, the date stays null and the fragment leaves its
			// date text unchanged.
			if (firstDay != null) {
				long startSeconds = firstDay.getStartAtTimestamp();
				long endSeconds = lastDay.getEndAtTimestamp();

				// Day timestamps are in seconds, while Calendar and Date need milliseconds, so
				// 1,700 s becomes 1,700,000 ms.
				long startMiliseconds = startSeconds *  1000L;
				long endMiliseconds = endSeconds * 1000L;

				// Same month and same day give a single date, same month only gives a shortened
				// range, and anything else formats both ends in full.
				if (isAtSameDay(startMiliseconds, endMiliseconds)) {
					date = getDate(startMiliseconds);
				} else {
					if (isAtSameMonth(startMiliseconds, endMiliseconds)) {
						date = getDateIntervalInSameMonth(startMiliseconds, endMiliseconds);
					} else {
						date = getDateInterval(startMiliseconds, endMiliseconds);
					}
				}
			}
		} catch (SQLException e) {
			Timber.e(e, "Failed to get first and last day");
			throw e;
		}
		return new AboutConferenceData(conference, mainLocation, locationCountry, date);
	}

	@Override
	protected void onSuccess(AboutConferenceData data) {
		if (owner != null) {
			owner.onAboutConferenceTaskFinished(data.conference, data.location, data.country, data.date);
		}
	}

	@Override
	protected void onException(Exception e) {
		super.onException(e);
		if (owner != null) {
			owner.showErrorDialog(e);
		}
	}

	private int getMonth(long start_ms) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(start_ms);
		return date.get(Calendar.MONTH);
	}

	private int getDay(long start_ms) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(start_ms);
		return date.get(Calendar.DAY_OF_MONTH);
	}

	private boolean isAtSameDay(long start_ms, long end_ms) {
		if (isAtSameMonth(start_ms, end_ms) && getDay(start_ms) == getDay(end_ms)) {
			return true;
		}
		return false;
	}

	private boolean isAtSameMonth(long start_ms, long end_ms) {
		if (getMonth(start_ms) == getMonth(end_ms)) {
			return true;
		}
		return false;
	}

	private String getDate(long start_ms) {
		SimpleDateFormat simpleDateFormat;
		// Compares the default locale's lower-cased display language with the word english; any
		// other language gets the year-first pattern.
		if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
			simpleDateFormat = new SimpleDateFormat("dd. MMMM yyyy.");
		} else {
			simpleDateFormat = new SimpleDateFormat("yyyy. MMMM dd.");
		}
		return simpleDateFormat.format(new Date(start_ms));
	}

	private String getDateIntervalInSameMonth(long start_ms, long end_ms) {
		if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd. MMMM yyyy.");
			// For days 3 and 5 of one month, English gives 3, the separator, then 05 followed by
			// the month and year. The other order gives the full start date, the separator, then
			// 5.
			return "" + getDay(start_ms) + Html.fromHtml("&ndash") + simpleDateFormat.format(new Date(end_ms));
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy. MMMM dd.");
			return simpleDateFormat.format(new Date(start_ms)) + Html.fromHtml("&ndash") + getDay(end_ms);
		}
	}

	private String getDateInterval(long start_ms, long end_ms) {
		SimpleDateFormat simpleDateFormat;
		if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
			simpleDateFormat = new SimpleDateFormat("dd. MMMM yyyy.");
		} else {
			simpleDateFormat = new SimpleDateFormat("yyyy. MMMM dd.");
		}
		String startDate = simpleDateFormat.format(new Date(start_ms));
		String endDate = simpleDateFormat.format(new Date(end_ms));
		return startDate + Html.fromHtml("&ndash") + endDate;
	}

	/**
	 * After this the running task still finishes, but its result and any error are dropped.
	 */
	public void onStop() {
		owner = null;
	}
}
