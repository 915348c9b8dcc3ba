/*
 * Loads favourite programs through ProgramManager in doWorkInBackground and passes the outcome to
 * a FavouriteListTaskInterface owner: the list goes to processFavouritesList on success, and the
 * exception goes to showErrorDialog on failure and is also logged. Once onStop clears the owner,
 * neither result reaches it.
 */
package com.milator.ui.favourites;

import com.milator.async.SafeAsyncTask;
import com.milator.bl.ProgramManager;
import com.milator.bo.Program;

import java.util.List;

import timber.log.Timber;

public class GetFavouritesListTask extends SafeAsyncTask<Void, Void, List<Program>> {

    private FavouriteListTaskInterface owner;

    public GetFavouritesListTask(FavouriteListTaskInterface owner) {
        this.owner = owner;
    }

    @Override
    protected List<Program> doWorkInBackground(Void... voids) throws Exception {
        return ProgramManager.getInstance().getFavoritesProgramByDay();
    }

    @Override
    protected void onSuccess(List<Program> programList) {
        super.onSuccess(programList);

        if (owner != null) {
            owner.processFavouritesList(programList);
        }
    }

    @Override
    protected void onException(Exception exception) {
        super.onException(exception);

        if (owner != null) {
            owner.showErrorDialog(exception);
        }

        Timber.e(exception, "Failed to get favourites");
    }

    public void onStop() {
        owner = null;
    }
}
