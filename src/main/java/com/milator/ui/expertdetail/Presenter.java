/*
 * Keeps the expert shown on the detail screen and, while a view is attached, listens to
 * ExpertManager so that each experts update redraws that same expert. The name and full-image
 * getters read the stored expert, so setExpert must come first.
 */
package com.milator.ui.expertdetail;

import android.support.annotation.NonNull;

import com.milator.bl.ExpertManager;
import com.milator.bo.Expert;
import com.milator.listener.OnUpdateExpertsListener;
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

class Presenter extends MvpBasePresenter<Contract.View> implements Contract.Presenter, OnUpdateExpertsListener {

    private Expert expert;

    @Override
    public void attachView(@NonNull Contract.View view) {
        super.attachView(view);

        // The registration lasts only while a view is attached, and detachView removes it.
        ExpertManager.getInstance().setOnUpdateExpertsListener(this);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        ExpertManager.getInstance().removeOnUpdateExpertsListener(this);
    }

    @Override
    public void onExpertsUpdate() {
        // Skipped when no view is attached or no expert was set.
        if (getView() != null && expert != null) {
            getView().onExpertsUpdate(expert);
        }
    }

    @Override
    public void setExpert(Expert expert) {
        this.expert = expert;
    }

    @Override
    public String getFullName() {
        return expert.getFullName();
    }

    @Override
    public boolean isFullImageExist() {
        return expert.getFullImage() != null && !expert.getFullImage().isEmpty();
    }

    @Override
    public String getFullImage() {
        return expert.getFullImage();
    }

    @Override
    public Expert getExpert() {
        return expert;
    }
}
