/*
 * Declares the two sides of the experts screen: a presenter that filters experts and stores scroll
 * positions, and a view that shows lists and errors.
 */
package com.milator.ui.experts;

import com.milator.bo.Expert;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.util.List;

public interface Contract {

    interface Presenter extends MvpPresenter<View> {
        List<Expert> filterExpertList(CharSequence text, int length);

        void saveScrollPosition(int position, int topPosition);
    }

    interface View extends MvpView {
        void displayExpertList(List<Expert> expertList, int scrollToSavedPosition, int scrollToSavedTopPosition);

        void onError(Exception e);
    }
}
