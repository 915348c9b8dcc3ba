/*
 * Caches the expert list for the experts screen and pushes it to the view. A load starts when the
 * presenter is created, and again whenever ExpertManager reports an update while a view is
 * attached. Each result from GetExpertListTask is cached and sent to the view with the scroll
 * position stored in PrefManager, and attachView replays the cached list. Filtering runs in memory
 * on the cached list, by name or by company according to the PrefManager flag.
 */
package com.milator.ui.experts;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.milator.bl.ExpertManager;
import com.milator.bl.PrefManager;
import com.milator.bo.Expert;
import com.milator.listener.OnUpdateExpertsListener;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Presenter extends MvpBasePresenter<Contract.View>
        implements Contract.Presenter, IExpertUpdater, OnUpdateExpertsListener {

    private GetExpertListTask task;

    /**
     * Starts empty, so a view attached before the first load finishes receives an empty list and
     * shows its empty state.
     */
    private List<Expert> expertList = Collections.emptyList();

    public Presenter() {
        update();
    }

    @Override
    public void attachView(@NonNull Contract.View view) {
        super.attachView(view);
        // The update listener is registered only between attach and detach, so refreshes are
        // triggered only while a view is present.
        ExpertManager.getInstance().setOnUpdateExpertsListener(this);
        if (expertList != null) {
            PrefManager prefManager = PrefManager.getInstance();
            view.displayExpertList(expertList,
                    prefManager.getExpertsLastVisiblePosition(), prefManager.getExpertsLastScrollPosition());
        } else {
            update();
        }
    }

    private void update() {
        // Only one load runs at a time: a new task starts if none exists or the previous one has
        // finished, and a request made during a running load is ignored.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new GetExpertListTask(this);
            task.execute();
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        ExpertManager.getInstance().removeOnUpdateExpertsListener(this);
    }

    @Override
    public void onExpertsUpdate() {
        update();
    }

    @Override
    public void displayExpertList(List<Expert> speakers) {
        // A result arriving with no view attached is kept for the next attachView.
        expertList = speakers;
        if (getView() != null) {
            PrefManager prefManager = PrefManager.getInstance();
            getView().displayExpertList(expertList,
                    prefManager.getExpertsLastVisiblePosition(),
                    prefManager.getExpertsLastScrollPosition());
        }
    }

    @Override
    public void onError(Exception e) {
        if (getView() != null) {
            getView().onError(e);
        }
    }

    /**
     * Case-insensitive substring match against the trimmed query; the search mode is read from
     * PrefManager for every entry.
     */
    @Override
    public List<Expert> filterExpertList(CharSequence text, int length) {
        List<Expert> list = new ArrayList<>();
        for (int i = 0; i < expertList.size(); i++) {
            if (PrefManager.getInstance().isSearchByNameEnabled()) {
                // Entries whose field is shorter than length are skipped before the substring
                // test; e.g. text "ann " with length 4 excludes "Ann" (3 characters), even though
                // the trimmed query "ann" would match.
                if (length <= expertList.get(i).getFullName().length()) {
                    if (expertList.get(i).getFullName().toLowerCase().contains(
                            text.toString().toLowerCase().trim())) {
                        list.add(expertList.get(i));
                    }
                }
            } else {
                if (length <= expertList.get(i).getCompanyName().length()) {
                    if (expertList.get(i).getCompanyName().toLowerCase().contains(
                            text.toString().toLowerCase().trim())) {
                        list.add(expertList.get(i));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void saveScrollPosition(int position, int topPosition) {
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.setExpertsLastVisiblePosition(position);
        prefManager.setExpertsLastScrollPosition(topPosition);
    }

}
