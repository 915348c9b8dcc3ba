/*
 * Callbacks GetLocationListTask uses to hand its owner the loaded locations or a failure.
 */
package com.milator.ui.location;

import com.milator.bo.Location;

import java.util.List;

/**
 * Location list load task interface.
 */
public interface LocationListTaskInterface {

    void setupMapFragment(List<Location> locationList);

    void showErrorDialog(Exception exception);
}
