/*
 * Loads the location list through LocationManager in doWorkInBackground and passes the outcome to
 * a LocationListTaskInterface owner: the list goes to setupMapFragment on success, and the
 * exception goes to showErrorDialog on failure. Once onStop clears the owner, both results are
 * dropped without being logged.
 */
package com.milator.ui.location;

import com.milator.async.SafeAsyncTask;
import com.milator.bl.LocationManager;
import com.milator.bo.Location;

import java.util.List;

/**
 * Task for loading the location list.
 */
public class GetLocationListTask extends SafeAsyncTask<Void, Void, List<Location>> {

    private LocationListTaskInterface owner;

    public GetLocationListTask(LocationListTaskInterface owner) {
        this.owner = owner;
    }

    @Override
    protected List<Location> doWorkInBackground(Void... voids) throws Exception {
        return LocationManager.getInstance().getLocationList();
    }

    @Override
    protected void onSuccess(List<Location> locationList) {
        super.onSuccess(locationList);

        if (owner != null) {
            owner.setupMapFragment(locationList);
        }
    }

    @Override
    protected void onException(Exception exception) {
        super.onException(exception);

        if (owner != null) {
            owner.showErrorDialog(exception);
        }
    }

    public void onStop() {
        owner = null;
    }
}
