/*
 * Singleton that stores downloaded locations and countries and answers lookups on them. Location
 * updates go through the connector's transactional update and then notify registered listeners.
 * Country lists replace the whole country table inside one transaction. The main location is the
 * first row whose parent_id is 0, and its state field is used as the id of its country.
 */
package com.milator.bl;

import android.support.annotation.Nullable;

import com.milator.bc.DataBaseConnector;
import com.milator.bo.Country;
import com.milator.bo.Location;
import com.milator.listener.OnUpdateLocationListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class LocationManager {
	private static final LocationManager instance = new LocationManager();
	private final List<OnUpdateLocationListener> onUpdateLocationListeners = new ArrayList<>();

	public static LocationManager getInstance() {
		return instance;
	}

	private LocationManager() {

	}

	public void setOnUpdateLocationListener(OnUpdateLocationListener listener) {
		this.onUpdateLocationListeners.add(listener);
	}

	public void removeOnUpdateLocationListener(OnUpdateLocationListener listener) {
		this.onUpdateLocationListeners.remove(listener);
	}

	/**
	 * An empty list skips both the write and the notifications. A SQLException propagates before
	 * any listener runs.
	 */
	public void updateLocationList(List<Location> locationList) throws SQLException {
		if (!locationList.isEmpty()) {
			DataBaseConnector.getInstance().updateTableFromListWithTransaction(locationList, Location.class);

			for (final OnUpdateLocationListener locationListener : this.onUpdateLocationListeners) {
				locationListener.onUpdateLocationListener();
			}
		}
	}

	/**
	 * Deletes every country and inserts the new list within one ORMLite transaction, so a failure
	 * rolls back to the old table. Errors are logged rather than thrown, and an empty list leaves
	 * the table as it was.
	 */
	public void setCountryList(final List<Country> countryList) {
		if (!countryList.isEmpty()) {
			try {
				final DataBaseConnector dataBaseConnector = DataBaseConnector.getInstance();
				TransactionManager.callInTransaction(
					dataBaseConnector.getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							final Dao<Country, ?> dao = dataBaseConnector.getDao(Country.class);
							dao.deleteBuilder().delete();
							for (Country country : countryList) {
								dao.create(country);
							}
							return null;
						}
					}
				);
			} catch (SQLException e) {
				Timber.e(e, "Failed to set country list");
			}
		}
	}

	public List<Location> getLocationList() throws SQLException {
		return DataBaseConnector.getInstance()
			.getDao(Location.class)
			.queryForAll();
	}

	public @Nullable Location getMainLocation() throws SQLException {
		// Several rows may have parent_id 0; the first one the query returns is taken, and no
		// ordering is specified.
		List<Location> locations = DataBaseConnector.getInstance().getDao(Location.class)
			.queryBuilder()
			.where()
			.eq("parent_id", 0)
			.query();

		return locations == null || locations.isEmpty()
			? null
			: locations.get(0);
	}

	public Country getMainLocationCountry() throws SQLException {
		final Location mainLocation = getMainLocation();
		// The location's state holds a country id. The result is null when there is no main
		// location or no country with that id.
		return mainLocation != null ? getCountryById(mainLocation.getState()) : null;
	}

	private Country getCountryById(int stateId) throws SQLException {
		return DataBaseConnector.getInstance().getById(stateId, Country.class);
	}

	/**
	 * Returns an empty string, not null, when no country has this id.
	 */
	public String getCountryNameById(int stateId) throws SQLException {
		final Country country = DataBaseConnector.getInstance().getById(stateId, Country.class);
		return country != null ? country.getCountry() : "";
	}
}
