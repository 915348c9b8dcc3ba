/*
 * Shows sponsors in a RecyclerView in three sections (main, highlighted, further), loading them
 * off the UI thread from SponsorManager. A load starts each time the view is created, and again
 * when the manager reports an update while the screen is visible. The fragment registers as
 * SponsorManager's update listener on attach and unregisters on detach. GetSponsorListTask turns
 * each sponsor level into rows, then on success installs a fresh adapter and shows or hides the
 * empty message. onResume sets the activity title and marks this screen's drawer entry as
 * selected.
 */
package com.milator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.PartnerAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.async.SafeAsyncTask;
import com.milator.bl.SponsorManager;
import com.milator.bo.PartnerRow;
import com.milator.bo.Sponsor;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnUpdateSponsorsListener;
import com.milator.ui.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class PartnersFragment extends Fragment implements OnUpdateSponsorsListener {
    /**
     * Compared with Sponsor.getSponsorLevel() in createPartnerRowList: sponsors at this level get
     * one row each, and only if they have a main-sponsor image; other levels are paired two per
     * row.
     */
    public static final int MAIN_SPONSORS = 1;
    /**
     * Written into the shared static SlideMenuAdapter.selectedItem so the drawer highlights this
     * screen.
     */
    public static final int DRAWER_LIST_POSITION = 5;
    @BindView(R.id.partners_listRv)
    RecyclerView partnersRv;

    /**
     * Backs the adapter; each successful load replaces both the list and the adapter instead of
     * mutating them.
     */
    private List<PartnerRow> sponsorList;
    private PartnerAdapter adapter;
    private Unbinder unbinder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        SponsorManager.getInstance().setOnUpdateSponsorsListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SponsorManager.getInstance().deleteOnUpdateSponsorsListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        updateMenuPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls partnersRv, which GetSponsorListTask.onSuccess checks to see whether the
        // view still exists.
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and menu_fake gets inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partners, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The RecyclerView gets an empty adapter at once, so it has one before the background load
        // returns.
        sponsorList = new ArrayList<>();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        adapter = new PartnerAdapter(sponsorList);
        partnersRv.setLayoutManager(layoutManager);
        partnersRv.setAdapter(adapter);
        // Every view creation starts a new load, so coming back from the back stack reloads the
        // sponsors.
        new GetSponsorListTask().execute();
        return rootView;
    }

    private void updateMenuPosition() {
        // The cast assumes the host activity is MainActivity; its drawer adapter is refreshed to
        // show the new selection.
        SlideMenuAdapter.selectedItem = DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fake, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setTitle() {
        if (isAdded()) {
            String title = getResources().getString(R.string.title_partners);
            // The title is only set when it differs from the current one.
            if (!getActivity().getTitle().equals(title)) {
                getActivity().setTitle(getResources().getString(R.string.title_partners));
            }
        }
    }

    @Override
    public void onSponsorUpdate() {
        // Updates that arrive while the fragment is hidden or has no view are dropped; the list
        // keeps its last loaded rows until the next load.
        if (isVisible()) {
            new GetSponsorListTask().execute();
        }
    }


    private class GetSponsorListTask extends SafeAsyncTask<Void, Void, List<PartnerRow>> {
        private SponsorManager sponsorManager;

        @Override
        protected List<PartnerRow> doWorkInBackground(Void... voids) throws Exception {
            // Sections are appended in a fixed order (main, highlighted, further), and each
            // section's first row carries that section's header.
            sponsorManager = SponsorManager.getInstance();
            List<PartnerRow> partnerRows = new ArrayList<>();
            partnerRows.addAll(createPartnerRowList(sponsorManager.getMainSponsors(), getResources().getString(R.string.main_sponsors)));
            partnerRows.addAll(createPartnerRowList(sponsorManager.getHighlightedSponsor(), getResources().getString(R.string.highlighted_sponsors)));
            partnerRows.addAll(createPartnerRowList(sponsorManager.getFurtherSponsor(), getResources().getString(R.string.further_sponsors)));
            return partnerRows;
        }

        @Override
        protected void onSuccess(List<PartnerRow> partnerRows) {
            super.onSuccess(partnerRows);
            // A screen left before the load finished has no views left to fill.
            if (partnersRv == null) {
                return;
            }
            // The result is copied into a new list and bound through a new adapter rather than
            // notifying the old one.
            sponsorList = new ArrayList<>(partnerRows);
            adapter = new PartnerAdapter(sponsorList);
            partnersRv.setAdapter(adapter);
            if (adapter.getItemCount() > 0) {
                EmptyView.hideEmptyView(getView());
            } else {
                EmptyView.showEmptyView(getView(), R.string.no_sponsor_message);
            }
        }

        @Override
        protected void onException(Exception e) {
            super.onException(e);
            // Any exception from doWorkInBackground, including one thrown by the SponsorManager
            // calls, ends up in this dialog.
            DialogHelper.showErrorDialog(getContext(), e);
        }

        /**
         * Walks the list two at a time. Example at a non-main level with 5 sponsors: pairs (0,1),
         * (2,3), (4,4), giving two double rows and one single row. An empty list yields no rows,
         * so that section gets no header and is left out entirely.
         */
        private List<PartnerRow> createPartnerRowList(List<Sponsor> partnerLevelList, String sectionHeaderForFirstRow) {
            List<PartnerRow> partnerRows = new ArrayList<>();

            for (int i = 0; i < partnerLevelList.size(); i += 2) {
                Sponsor sponsor1 = partnerLevelList.get(i);
                // On an odd-length list, the last step has no partner, so sponsor2 falls back to
                // sponsor1 itself; the id comparisons below detect this.
                Sponsor sponsor2 = partnerLevelList.get(i + 1 < partnerLevelList.size() ? i + 1 : i);

                // The branch is chosen by sponsor1's level only, and sponsor2 is handled the same
                // way.
                if (sponsor1.getSponsorLevel() == MAIN_SPONSORS) {
                    if (sponsor1.getMainSponsorImageUrl(getResources()) != null) {
                        partnerRows.add(new PartnerRow(sponsor1));
                    }
                    // Equal ids mean sponsor2 is the fallback copy of sponsor1, so it is not added
                    // twice.
                    if (sponsor2.getId() != sponsor1.getId()) {
                        if (sponsor2.getMainSponsorImageUrl(getResources()) != null) {
                            partnerRows.add(new PartnerRow(sponsor2));
                        }
                    }
                } else {
                    if (sponsor1.getId() == sponsor2.getId()) {
                        partnerRows.add(new PartnerRow(sponsor1));
                    } else {
                        partnerRows.add(new PartnerRow(sponsor1, sponsor2));
                    }
                }
            }

            // A main section whose sponsors all lack an image produces no rows, so it gets no
            // header either.
            if (partnerRows.size() > 0) {
                partnerRows.get(0).setSectionHeader(sectionHeaderForFirstRow);
            }
            return partnerRows;
        }
    }
}
