/*
 * Lets the user choose the favourites alert time from four fixed values stored in milliseconds:
 * never, 5, 10 or 15 minutes. The four check boxes behave as a single-choice group: onCreateView
 * ticks the one matching the value stored in PrefManager, and each row click ticks its own box,
 * clears the other three, stores the new time and asks ProgramManager to refresh the alert times
 * in the database. onResume marks the favourites entry in the drawer menu as selected.
 */
package com.milator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.ui.favourites.FavouritesFragment;

import java.sql.SQLException;

import timber.log.Timber;

public class FavouritesSettingsFragment extends Fragment {
    /**
     * Values compared against and written to PrefManager; 0 stands for the never option, and
     * FIVE_MS is 1000 * 60 * 5 = 300000, five minutes.
     */
    private static final long NEVER_MS = 0;
    private static final long FIVE_MS = 1000 * 60 * 5;
    private static final long TEN_MS = 1000 * 60 * 10;
    private static final long FIFTEEN_MS = 1000 * 60 * 15;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound check boxes are only usable
     * between those two calls.
     */
    private Unbinder unbinder;

    @BindView(R.id.favourites_settings_neverRb)
    CheckBox neverCb;

    @BindView(R.id.favourites_settings_fiveMinutesRb)
    CheckBox fiveMinutesCb;

    @BindView(R.id.favourites_settings_tenMinutesRb)
    CheckBox tenMinutesCb;

    @BindView(R.id.favourites_settings_fifteenMinutesRb)
    CheckBox fifteenMinutesCb;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the drawer highlight is reapplied
        // each time this screen comes back.
        updateMenuPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the check box fields and detaches the row listeners; onCreateView binds them again
        // if the view is recreated.
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourites_settings, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setTitle();

        // The stored time is compared against each constant in turn; a value matching none of them
        // leaves every box as the layout set it. Example: a stored 600000 equals TEN_MS, so only
        // tenMinutesCb is ticked.
        if (PrefManager.getInstance().getFavouritesAlertTime() == NEVER_MS) {
            neverCb.setChecked(true);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(false);
        }
        if (PrefManager.getInstance().getFavouritesAlertTime() == FIVE_MS) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(true);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(false);
        }
        if (PrefManager.getInstance().getFavouritesAlertTime() == TEN_MS) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(true);
            fifteenMinutesCb.setChecked(false);
        }
        if (PrefManager.getInstance().getFavouritesAlertTime() == FIFTEEN_MS) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(true);
        }

        return rootView;
    }

    private void updateMenuPosition() {
        // Writes a static field read by SlideMenuAdapter, then notifies MainActivity's adapter so
        // the drawer redraws with the favourites row selected; the host must be a MainActivity or
        // the cast throws.
        SlideMenuAdapter.selectedItem = FavouritesFragment.DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.favourites_settings_neverRl)
    void onNeverClicked() {
        // Acts only when this option is not already ticked, so tapping the current choice rewrites
        // neither the preference nor the database.
        if (!neverCb.isChecked()) {
            neverCb.setChecked(true);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(false);

            // The new time is stored before the database update is requested.
            PrefManager.getInstance().setFavouritesAlertTime(NEVER_MS);
            // update the alert times in DB
            try {
                ProgramManager.getInstance().updateFavAlertTimes();
            } catch (SQLException e) {
                // A failed update is only logged; the new preference and the ticked box stay as
                // they are.
                Timber.e(e, "Failed to update alert times");
            }
        }
    }

    @OnClick(R.id.favourites_settings_fiveMinutesRl)
    void onFiveClicked() {
        // Same sequence as onNeverClicked, storing FIVE_MS.
        if (!fiveMinutesCb.isChecked()) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(true);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(false);

            PrefManager.getInstance().setFavouritesAlertTime(FIVE_MS);

            // update the alert times in DB
            try {
                ProgramManager.getInstance().updateFavAlertTimes();
            } catch (SQLException e) {
                Timber.e(e, "Failed to update alert times");
            }
        }
    }

    @OnClick(R.id.favourites_settings_tenMinutesRl)
    void onTenClicked() {
        // Same sequence as onNeverClicked, storing TEN_MS.
        if (!tenMinutesCb.isChecked()) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(true);
            fifteenMinutesCb.setChecked(false);

            PrefManager.getInstance().setFavouritesAlertTime(TEN_MS);
            // update the alert times in DB
            try {
                ProgramManager.getInstance().updateFavAlertTimes();
            } catch (SQLException e) {
                Timber.e(e, "Failed to update alert times");
            }
        }
    }

    @OnClick(R.id.favourites_settings_fifteenMinutesRl)
    void onFifteenClicked() {
        // Same sequence as onNeverClicked, storing FIFTEEN_MS.
        if (!fifteenMinutesCb.isChecked()) {
            neverCb.setChecked(false);
            fiveMinutesCb.setChecked(false);
            tenMinutesCb.setChecked(false);
            fifteenMinutesCb.setChecked(true);

            PrefManager.getInstance().setFavouritesAlertTime(FIFTEEN_MS);

            // update the alert times in DB
            try {
                ProgramManager.getInstance().updateFavAlertTimes();
            } catch (SQLException e) {
                Timber.e(e, "Failed to update alert times");
            }
        }
    }

    private void setTitle() {
        // Changes the activity title only when it differs from the current one, avoiding a
        // redundant update each time the view is created.
        if (!getResources().getString(R.string.title_favourites_settings).equals(getActivity().getTitle()))
            getActivity().setTitle(getResources().getString(R.string.title_favourites_settings));
    }
}
