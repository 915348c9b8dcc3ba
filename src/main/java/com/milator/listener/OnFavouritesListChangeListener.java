/*
 * Single-method callback interface that passes the affected Program to its implementer.
 */
package com.milator.listener;

import com.milator.bo.Program;

public interface OnFavouritesListChangeListener {

    void onFavouriteListChange(Program program);
}
