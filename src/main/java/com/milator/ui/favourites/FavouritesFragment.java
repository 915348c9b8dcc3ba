/*
 * Shows the favourite programs in a RecyclerView and keeps that list current. onCreateView builds
 * an empty adapter and starts a GetFavouritesListTask, whose result comes back through
 * processFavouritesList or showErrorDialog. Both of those clear getFavouritesListTask, which acts
 * as the in-flight flag that onUpdatePresentationsListener checks before starting another load.
 * Unfavouriting an item prunes the shown list locally in onFavouriteListChange rather than
 * reloading. A scroll position saved when an item opens its detail screen is restored on the next
 * load; otherwise the list scrolls to the program running now.
 */
package com.milator.ui.favourites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.BaseRecyclerAdapter;
import com.milator.adapter.ProgramsAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Program;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnFavouritesListChangeListener;
import com.milator.listener.OnUpdatePresentationsListener;
import com.milator.ui.FavouritesSettingsFragment;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.util.FragmentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FavouritesFragment extends Fragment implements
                                                 OnFavouritesListChangeListener,
                                                 OnUpdatePresentationsListener,
                                                 BaseRecyclerAdapter.OnItemClickListener,
                                                 FavouriteListTaskInterface {

    /**
     * Index of this screen's entry in the slide menu, marked selected by updateMenuPosition.
     */
    public static final int DRAWER_LIST_POSITION = 0;

    @BindView (R.id.favourites_listRv)
    RecyclerView favRv;

    @BindView (R.id.favourites_noFavouritesLl)
    LinearLayout noFavouritesLl;

    private Unbinder unbinder;
    private GetFavouritesListTask getFavouritesListTask;
    private List<Program> programsList;
    private LinearLayoutManager layoutManager;
    private ProgramsAdapter adapter;
    /**
     * Index of the first program running now in the last searched list; keeps its previous value,
     * initially 0, when none is running.
     */
    private int nowFavProgram = 0;
    /**
     * First visible adapter position saved by onItemClick; a value above 0 makes
     * processFavouritesList restore it instead of jumping to nowFavProgram.
     */
    private int programIndex = 0;
    /**
     * Pixel offset of that first visible row's top from the list's top padding, used together with
     * programIndex.
     */
    private int topIndex = 0;

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so presentation updates trigger reloads only
        // while the fragment is started.
        ProgramManager.getInstance().setOnUpdatePresentationsListener(this);
    }

    @Override
    public void onStop() {
        // Detaching the task keeps a result that arrives after stop away from this fragment's
        // views; dropping the reference lets the next update start a fresh load.
        if (getFavouritesListTask != null) {
            getFavouritesListTask.onStop();
            getFavouritesListTask = null;
        }

        ProgramManager.getInstance().removeOnUpdatePresentationsListener(this);

        super.onStop();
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
        // Unbinding sets favRv and noFavouritesLl back to null until the view is recreated, which
        // is why processFavouritesList checks favRv.
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        unbinder = ButterKnife.bind(this, view);
        Button showPresentationsBtn = (Button) view.findViewById(R.id.favourites_showProgramsBtn);
        // Raises the button above its siblings in the same parent so the list is not drawn over
        // it.
        showPresentationsBtn.bringToFront();

        // On the very first start the settings screen is opened on top, then the flag is cleared
        // so it does not open again.
        if (PrefManager.getInstance().isFirstStart()) {
            startSettings();
            PrefManager.getInstance().initFirstStart();
        }
        layoutManager = new LinearLayoutManager(getContext());
        // The adapter starts on an empty list so the RecyclerView has an adapter before the load
        // finishes.
        programsList = new ArrayList<>();

        adapter = new ProgramsAdapter(programsList, getContext(), this);
        adapter.setOnItemClickListener(this);

        favRv.setLayoutManager(layoutManager);
        favRv.setAdapter(adapter);

        getFavouritesList();

        showPresentationsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openPresentationFragment();
            }
        });

        updateMenuPosition();

        return view;
    }

    private void updateMenuPosition() {
        // The selection is a static field, so the host's drawer adapter must be told to redraw;
        // the cast requires a MainActivity host.
        SlideMenuAdapter.selectedItem = DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    private void getFavouritesList() {
        getFavouritesListTask = new GetFavouritesListTask(this);
        getFavouritesListTask.execute();
    }

    private void setTitle() {
        // isAdded is checked first because getResources and getActivity need an attached fragment;
        // the title is set only when it differs.
        if (!isAdded() || getResources().getString(R.string.title_favourites).equals(getActivity().getTitle())) {
            return;
        }

        getActivity().setTitle(getResources().getString(R.string.title_favourites));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favourites, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favourites_settings:
                startSettings();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void startSettings() {
        FragmentManager.replaceWithBackStack(getFragmentManager(), R.id.main_content_frameLayout,
            new FavouritesSettingsFragment());
    }

    @Override
    public void onItemClick(View view, int position) {
        Program program = adapter.getItemAtIndex(position);

        if (programsList.size() > 0) {
            // Saves the scroll state before the detail fragment replaces this one, for
            // processFavouritesList to restore. Example: first visible position 4 with its top 30
            // px above the padding gives programIndex 4 and topIndex -30.
            programIndex = layoutManager.findFirstVisibleItemPosition();
            View v = layoutManager.getChildAt(0);
            topIndex = (v == null) ? 0 : (v.getTop() - layoutManager.getPaddingTop());
        }

        FragmentManager.replaceWithBackStack(getFragmentManager(), R.id.main_content_frameLayout,
            new PresentationDetailFragment(), PresentationDetailFragment.getBundle(program.getId()));
    }

    @Override
    public void onUpdatePresentationsListener() {
        // Reloads only while the fragment is on screen and no load is in flight, so updates never
        // stack up tasks.
        if (isVisible() && getFavouritesListTask == null) {
            getFavouritesList();
        }
    }

    @Override
    public void processFavouritesList(List<Program> programList) {
        // Runs before the favRv check, so nowFavProgram is updated even when the view is gone.
        findNowFavProgram(programList);

        if (favRv != null) {
            if (programList != null && !programList.isEmpty()) {
                programsList = programList;

                // A new adapter is built for the loaded list instead of updating the old one, so
                // the click listener must be set on it again.
                adapter = new ProgramsAdapter(programsList, getContext(), this);
                adapter.setOnItemClickListener(this);
                favRv.setAdapter(adapter);

                // A saved position wins; position 0 counts as none, so the list then jumps to the
                // running program instead.
                if (programIndex > 0) {
                    layoutManager.scrollToPositionWithOffset(programIndex, topIndex);
                } else {
                    favRv.scrollToPosition(nowFavProgram);
                }

                if (adapter.getItemCount() == 0) {
                    noFavouritesLl.setVisibility(View.VISIBLE);
                } else {
                    noFavouritesLl.setVisibility(View.GONE);
                }
            } else {
                // A null or empty result shows the empty state and leaves the previous
                // programsList and adapter in place.
                noFavouritesLl.setVisibility(View.VISIBLE);
            }
        }

        // Clearing the reference marks the load finished, which onUpdatePresentationsListener
        // relies on.
        getFavouritesListTask = null;
    }

    @Override
    public void showErrorDialog(Exception exception) {
        DialogHelper.showErrorDialog(getContext(), exception);
        getFavouritesListTask = null;
    }

    @Override
    public void onFavouriteListChange(Program program) {
        // Only removals are handled here; a program that becomes a favourite appears on the next
        // reload.
        if (!program.isFavourite()) {
            List<Program> tempProgramList = new ArrayList<>();

            // Each entry is tested against its next two neighbours; past the end a neighbour falls
            // back to the entry itself, so a parent entry with fewer than two entries after it
            // always fails its id checks and is dropped. Example: [H with child, A parent 5, B
            // parent 5] with B unfavourited keeps H because A and B share parent 5, keeps A and
            // drops B. The test reads the old list, so the removed entry still counts for its
            // header.
            for (int i = 0; i < programsList.size(); i++) {
                Program p = programsList.get(i);

                int n = i + 1;
                Program next = programsList.get((n < programsList.size()) ? n : i);

                n = i + 2;
                Program nextOfNext = programsList.get((n < programsList.size()) ? n : i);

                // Keep plain programs other than the changed one, and parent entries whose following entries share a parent
                if ((!p.isHasChild() && p.getId() != program.getId()) ||
                    (p.isHasChild() &&
                        (next.getParentId() == nextOfNext.getParentId() && p.getId() != next.getId() && p.getId() != nextOfNext.getId()))) {
                    tempProgramList.add(p);
                }
            }

            // A fresh copy goes to the adapter, then the empty state and the running-program index
            // are recomputed from it.
            programsList = new ArrayList<>(tempProgramList);
            adapter.updateDataList(programsList);

            if (adapter.getItemCount() == 0) {
                noFavouritesLl.setVisibility(View.VISIBLE);
            } else {
                noFavouritesLl.setVisibility(View.GONE);
            }

            findNowFavProgram(programsList);

        }
    }

    /**
     * Scans in order and stops at the first program whose start is before now and whose end is
     * after it, both built from the program's day calendar. Example: programs 10:00–11:00 and
     * 11:00–12:00 checked at 11:30 give index 1. A null list or no match leaves nowFavProgram
     * unchanged.
     */
    private void findNowFavProgram(List<Program> programList) {
        if (programList != null) {
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            int i = 0;
            for (Program program : programList) {
                Calendar startTime = program.getStartTime(program.getDay().getDayCalendar());
                Calendar endTime = program.getEndTime(program.getDay().getDayCalendar());

                if (startTime.getTimeInMillis() < now.getTimeInMillis() && endTime.getTimeInMillis() > now.getTimeInMillis()) {
                    nowFavProgram = i;

                    return;
                }

                i++;
            }
        }
    }
}
