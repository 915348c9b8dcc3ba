/*
 * Callbacks GetFavouritesListTask uses to hand its owner the loaded favourites or a failure.
 */
package com.milator.ui.favourites;

import com.milator.bo.Program;

import java.util.List;

/**
 * Favourites list load task interface.
 */
public interface FavouriteListTaskInterface {

    void processFavouritesList(List<Program> programList);

    void showErrorDialog(Exception exception);
}
