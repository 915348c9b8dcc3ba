/*
 * Pairs a view that redraws an expert or shows an error with a presenter that holds the expert and
 * answers name and full-image queries about it.
 */
package com.milator.ui.expertdetail;

import com.milator.bo.Expert;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface Contract {

    interface View extends MvpView {

        void onExpertsUpdate(Expert expert);

        void showErrorDialog(Exception exception);
    }

    interface Presenter extends MvpPresenter<View> {

        void setExpert(Expert expert);

        String getFullName();

        boolean isFullImageExist();

        String getFullImage();

        Expert getExpert();
    }
}
