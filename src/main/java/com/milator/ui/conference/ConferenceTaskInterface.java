/*
 * Callbacks that GetConferenceTask makes on its owner, carrying either loaded conference data or a
 * failure.
 */
package com.milator.ui.conference;

import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Location;

public interface ConferenceTaskInterface {
	void onAboutConferenceTaskFinished(Conference conference, Location mainLocation, Country country, String date);
	void showErrorDialog(Exception e);
}
