/*
 * Shows the programs of one day and one room in a RecyclerView, with arrows to step between days
 * and a spinner to pick a room. The first load runs in GetProgramListTask, whose callbacks
 * setupFragment and then setRetrievedDataToUI fill roomList, dayList, actDay and actRoom and build
 * the adapters. Later changes of day or room query ProgramManager directly on the calling thread.
 * The static programIndex and topIndex keep the scroll position across fragment instances, so the
 * list reopens at the same place after the detail screen. Every stop triggers a reload on the next
 * resume, and ProgramManager updates reload the list while the fragment is visible.
 */
package com.milator.ui.presentations;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.BaseRecyclerAdapter;
import com.milator.adapter.ProgramsAdapter;
import com.milator.adapter.RoomSpinnerAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Day;
import com.milator.bo.Program;
import com.milator.bo.Room;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnUpdatePresentationsListener;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.ui.view.EmptyView;
import com.milator.ui.view.SpinnerView;
import com.milator.util.FragmentManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class PresentationsFragment extends Fragment implements OnUpdatePresentationsListener, BaseRecyclerAdapter.OnItemClickListener, ProgramListTaskInterface {

    private static final String EXTRA_START_POSITION_TOP = "start_pos";
    private static final String EXTRA_PROGRAM = "program";
    /**
     * Sent to the task as its room id; -1 keeps the saved room. This differs from -2, the id of
     * the all-rooms entry.
     */
    private static final String ALL_ROOM_ID = "-1";
    public static final int DRAWER_LIST_POSITION = 1;
    /**
     * Static so the first visible item and its pixel offset outlive this fragment instance;
     * setListPositionDef rewinds both to the top.
     */
    private static int programIndex = 0;
    private static int topIndex = 0;
    private Unbinder unbinder;
    private Room actRoom;
    private Day actDay;
    @BindView(R.id.programs_listRv)
    RecyclerView programListRv;
    @BindView(R.id.presentations_typeSpinner)
    SpinnerView roomSpinner;
    @BindView(R.id.presentations_dayName)
    TextView dayName;
    @BindView(R.id.presentations_dayDate)
    TextView dayDate;
    @BindView(R.id.presentations_dayLeftArrowIv)
    ImageView dayLeftArrowIv;
    @BindView(R.id.presentations_dayRightArrowIv)
    ImageView dayRightArrowIv;
    @BindView(R.id.presentations_date_container)
    LinearLayout dateContainer;
    private RoomSpinnerAdapter roomSpinnerAdapter;
    private ProgramsAdapter rvProgramAdapter;
    /**
     * Set on each onStop so the next onResume reloads the list.
     */
    private boolean isUpdateNeeded = false;
    private List<Pair<String, List<Program>>> programList;
    /**
     * Non-null while a load runs; onResume and update callbacks start a new load only when it is
     * null.
     */
    private GetProgramListTask getProgramListTask;
    private LinearLayoutManager layoutManager;
    /**
     * Index into dayList of the day on screen, clamped by validateNextDayIndex.
     */
    private int currentItemInDateViewPager = 0;
    /**
     * Index of the program running now within today's full program list, and today's index in
     * dayList; both are set by findNowProgram for the Now menu item.
     */
    private int nowProgramPosition;
    private int nowDayPosition;
    private List<Day> dayList;
    private boolean isNowMenuItemVisible = false;
    private List<Room> roomList;

    /**
     * isStartPosDef true makes onCreateView rewind the shared scroll position; the program, when
     * present, is passed to showPresentation.
     */
    public static Bundle getBundle(boolean isStartPosDef, Program program) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PresentationsFragment.EXTRA_START_POSITION_TOP, isStartPosDef);
        bundle.putParcelable(EXTRA_PROGRAM, program);
        return bundle;
    }

    public static Bundle getBundle(boolean isStartPosDef) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(PresentationsFragment.EXTRA_START_POSITION_TOP, isStartPosDef);
        return bundle;
    }

    private static void setListPositionDef() {
        programIndex = 0;
        topIndex = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is registered while attached and removed in onDetach, so ProgramManager
        // does not call back into a detached fragment.
        ProgramManager.getInstance().setOnUpdatePresentationsListener(this);
    }

    @Override
    public void onDetach() {
        ProgramManager.getInstance().removeOnUpdatePresentationsListener(this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateMenuPosition();

        // The reload runs only after a stop and only when no load is running; the flag is then
        // cleared so a later resume does not reload again without another stop.
        if (isUpdateNeeded && getProgramListTask == null) {
            getProgramList();
            isUpdateNeeded = false;
        }
    }

    @Override
    public void onStop() {
        isUpdateNeeded = true;
        // The task is detached rather than cancelled: its owner is cleared, so its result is
        // discarded, and the next resume starts a fresh load.
        if (getProgramListTask != null) {
            getProgramListTask.onStop();
            getProgramListTask = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // A fragment replaced before it started is never stopped, so its task is detached here.
        if (getProgramListTask != null) {
            getProgramListTask.onStop();
            getProgramListTask = null;
        }
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presentations, container, false);
        getActivity().setTitle(R.string.title_presentations);

        unbinder = ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // start_pos true rewinds the shared scroll position to the top before any list is
            // shown.
            if (bundle.containsKey(EXTRA_START_POSITION_TOP) && bundle.getBoolean(EXTRA_START_POSITION_TOP)) {
                setListPositionDef();
            }
            if (bundle.containsKey(EXTRA_PROGRAM)) {
                showPresentation(bundle.getParcelable(EXTRA_PROGRAM));
            }
        }

        layoutManager = new LinearLayoutManager(getContext());
        // An empty adapter is used until the task reports back and setRetrievedDataToUI replaces
        // it.
        rvProgramAdapter = new ProgramsAdapter(new ArrayList<>(), getContext());
        rvProgramAdapter.setOnItemClickListener(this);

        programListRv.setLayoutManager(layoutManager);
        programListRv.setAdapter(rvProgramAdapter);

        roomSpinner.setSpinnerEventsListener(new SpinnerView.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened() {
                roomSpinnerAdapter.setOpenIcon(getActivity());
            }

            @Override
            public void onSpinnerClosed() {
                roomSpinnerAdapter.setCloseIcon(getActivity());
            }
        });

        // dayList is empty rather than null until setupFragment supplies the loaded days.
        dayList = Collections.emptyList();
        getProgramList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The wrapper passes a selection on only when its position differs from the last one, so a
        // setSelection that lands on the same room does not reload the list.
        roomSpinner.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                actRoom = roomList.get(position);
                // Picking a different room rewinds the scroll position; picking the saved room
                // again keeps it.
                if (!PrefManager.getInstance().getLastRoom().equals(actRoom.getName())) {
                    setListPositionDef();
                }
                PrefManager.getInstance().setLastRoom(actRoom.getName());

                try {
                    // Id -2 is the all-rooms entry, which loads every program of the day.
                    if (actRoom.getId() == -2) {
                        programList = ProgramManager.getInstance().getProgramListByDayId(actDay.getId());
                    } else {
                        programList = ProgramManager.getInstance().getProgramListByRoomAndDayId(actRoom.getId(), actDay.getId());
                    }
                } catch (SQLException e) {
                    Timber.d(e);
                    DialogHelper.showErrorDialog(getContext(), e);
                }
                roomSpinnerAdapter.setColor(getActivity(), actRoom.getColor());

                // Only the first group of the returned list is shown.
                rvProgramAdapter = new ProgramsAdapter(programList.get(0).second, getContext());
                rvProgramAdapter.setOnItemClickListener(PresentationsFragment.this);
                programListRv.setAdapter(rvProgramAdapter);

                layoutManager.scrollToPositionWithOffset(programIndex, topIndex);

                if (rvProgramAdapter.getItemCount() == 0) {
                    showSadCat();
                } else {
                    hideSadCat();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        }));
    }

    @OnClick(R.id.presentations_dayLeftArrowIv)
    void onLeftArrowClicked() {
        // Both arrows rewind the scroll position before moving one day; setDayPagerDate clamps the
        // index at either end.
        setListPositionDef();
        setDayPagerDate(currentItemInDateViewPager - 1);
        selectedDateChanged();
    }

    @OnClick(R.id.presentations_dayRightArrowIv)
    void onRightArrowClicked() {
        setListPositionDef();
        setDayPagerDate(currentItemInDateViewPager + 1);
    }

    private void updateMenuPosition() {
        SlideMenuAdapter.selectedItem = PresentationsFragment.DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    private void getProgramList() {
        getProgramListTask = new GetProgramListTask(this);
        // The all-rooms label and ALL_ROOM_ID become the task's args[0] and args[1].
        getProgramListTask.execute(getString(R.string.room_all_section_text), ALL_ROOM_ID);
    }

    /**
     * Takes the day at currentItemInDateViewPager, saves its date as the last day, rebuilds the
     * room list for it, selects the first room and reloads the programs synchronously.
     */
    public void selectedDateChanged() {
        updateDayPagerButtons();
        actDay = dayList.get(currentItemInDateViewPager);
        PrefManager.getInstance().setLastDay(actDay.getDate());
        updateRoomList(actDay.getId());

        // programIndex and topIndex are copied before setSelection(0) and written back afterwards,
        // so any reset made by the room listener during that call is undone.
        int index = programIndex;
        int top = topIndex;
        roomSpinner.setSelection(0);
        actRoom = roomList.get(0);
        programIndex = index;
        topIndex = top;

        // As in the room listener, id -2 loads the whole day and any other id loads that room's
        // programs for the day.
        try {
            if (actRoom.getId() == -2) {
                programList = ProgramManager.getInstance().getProgramListByDayId(actDay.getId());
            } else {
                programList = ProgramManager.getInstance().getProgramListByRoomAndDayId(actRoom.getId(), actDay.getId());
            }
        } catch (SQLException e) {
            Timber.e(e);
            DialogHelper.showErrorDialog(getContext(), e);
        }

        rvProgramAdapter = new ProgramsAdapter(programList.get(0).second, getContext());
        rvProgramAdapter.setOnItemClickListener(PresentationsFragment.this);
        programListRv.setAdapter(rvProgramAdapter);
        layoutManager.scrollToPositionWithOffset(programIndex, topIndex);

        if (rvProgramAdapter.getItemCount() == 0) {
            showSadCat();
        } else {
            hideSadCat();
        }
    }

    private void hideSadCat() {
        EmptyView.hideEmptyView(getView());
    }

    private void showSadCat() {
        EmptyView.showEmptyView(getView(), R.string.no_presentation_message);
    }

    @Override
    public void onItemClick(View view, int position) {
        Program program = rvProgramAdapter.getItemAtIndex(position);
        // Entries with children, or with GENERAL visibility, open no detail screen.
        if (program.isHasChild() || program.getVisibility() == ProgramsAdapter.GENERAL) {
            return;
        }

        // The scroll position is stored before the detail screen replaces this one, so going back
        // reopens the list at the same place.
        setScrollPosition();
        FragmentManager.replaceWithBackStack(
                getFragmentManager(),
                R.id.main_content_frameLayout,
                new PresentationDetailFragment(),
                PresentationDetailFragment.getBundle(program.getId()));
    }

    /**
     * topIndex is the first visible child's top edge minus the top padding, the offset that
     * scrollToPositionWithOffset expects. Example: a row scrolled to top -32 with 8 px padding
     * gives -40.
     */
    private void setScrollPosition() {
        programIndex = layoutManager.findFirstVisibleItemPosition();
        View startView = layoutManager.getChildAt(0);
        topIndex = (startView != null) ? (startView.getTop() - layoutManager.getPaddingTop()) : 0;
    }

    @Override
    public void setRetrievedDataToUI(List<Pair<String, List<Program>>> listPair) {

        // A null or empty result hides the toolbar and shows the empty view.
        if (!(listPair == null || listPair.isEmpty())) {

            showToolBar();
            // The returned list is copied into a new ArrayList held by this fragment.
            programList = new ArrayList<>(listPair);

            rvProgramAdapter = new ProgramsAdapter(programList.get(0).second, getContext());
            rvProgramAdapter.setOnItemClickListener(this);
            programListRv.setAdapter(rvProgramAdapter);

            layoutManager.scrollToPositionWithOffset(programIndex, topIndex);

            if (rvProgramAdapter.getItemCount() == 0) {
                showSadCat();
            } else {
                hideSadCat();
            }

            // The spinner adapter is rebuilt on each load over the room list that setupFragment
            // stored.
            roomSpinnerAdapter = new RoomSpinnerAdapter(getContext(), roomList);
            roomSpinner.setAdapter(roomSpinnerAdapter);

            updateDayPagerButtons();
            // setDayPagerDate also runs selectedDateChanged, which resets the room to index 0. The
            // saved room is kept here and re-selected below. A day that is not found gives -1,
            // which is clamped to 0.
            Room savedRoom = actRoom;
            setDayPagerDate(getDayIndex(actDay));
            actRoom = savedRoom;

            // The shared scroll position is kept across this setSelection the same way as in
            // selectedDateChanged.
            int index = programIndex;
            int top = topIndex;
            roomSpinner.setSelection(getRoomIndex(actRoom), false);
            roomSpinnerAdapter.setColor(getActivity(), actRoom.getColor());
            programIndex = index;
            topIndex = top;

            // Rechecks whether a program is running now, which decides whether the Now menu item
            // shows.
            findNowProgram();
        } else {
            showSadCat();
            hideToolBar();
        }
    }

    private void hideToolBar() {
        roomSpinner.setVisibility(View.GONE);
        dayLeftArrowIv.setVisibility(View.GONE);
        dayRightArrowIv.setVisibility(View.GONE);
        dateContainer.setVisibility(View.GONE);
    }

    private void showToolBar() {
        roomSpinner.setVisibility(View.VISIBLE);
        dayLeftArrowIv.setVisibility(View.VISIBLE);
        dayRightArrowIv.setVisibility(View.VISIBLE);
        dateContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showErrorDialog(Exception e) {
        DialogHelper.showErrorDialog(getContext(), e);
        // Clearing the task lets onResume or a data update start a new load after a failure.
        getProgramListTask = null;
    }

    @Override
    public void setupFragment(List<Room> gotRoomList,
                              List<Day> gotDayList,
                              Day gotActDay,
                              Room gotActRoom,
                              boolean programTypeSpinnerEnable) {
        // Null values and an empty room list leave the current fields unchanged.
        dayLeftArrowIv.setVisibility(View.VISIBLE);
        dayRightArrowIv.setVisibility(View.VISIBLE);

        if (gotRoomList != null && !gotRoomList.isEmpty())
            roomList = gotRoomList;
        if (gotDayList != null)
            dayList = gotDayList;
        if (gotActDay != null)
            actDay = gotActDay;
        if (gotActRoom != null)
            actRoom = gotActRoom;

        // Disabled when the chosen day has a single room, as decided by the task.
        roomSpinner.setEnabled(programTypeSpinnerEnable);
        getProgramListTask = null;
    }

    /**
     * Matches by id and returns -1 when the room is not in roomList.
     */
    private int getRoomIndex(Room room) {
        for (int i = 0; i < roomList.size(); i++) {
            if (roomList.get(i).getId() == room.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by id and returns -1 when the day is not in dayList.
     */
    private int getDayIndex(Day day) {
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).getId() == day.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_presentations, menu);
        // isNowMenuItemVisible is set by findNowProgram, which invalidates the options menu so
        // this runs again.
        menu.findItem(R.id.action_presentation_now).setVisible(isNowMenuItemVisible);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_presentation_now) {
            // nowProgramPosition counts all programs of the day, so when a specific room is
            // selected the spinner first returns to the all-rooms entry at index 0. The scroll is
            // posted 150 ms later so the selection callback can replace the adapter first. An
            // index of 0 or -1 scrolls at once.
            int roomIndex = roomSpinnerAdapter.getRoomIndex(actRoom);
            if (roomIndex > 0) {
                roomSpinner.setSelection(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToCurrentProgram();
                    }
                }, 150);
            } else if (roomIndex <= 0) {
                scrollToCurrentProgram();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void scrollToCurrentProgram() {
        // When another day is shown, the view first switches to today, and setDayPagerDate reloads
        // that day's rooms and programs.
        if (currentItemInDateViewPager != nowDayPosition) {
            setDayPagerDate(nowDayPosition);
        }
        programListRv.smoothScrollToPosition(nowProgramPosition);
    }

    /**
     * Finds today in dayList with isAtSameDay, then walks that day's programs in ProgramManager
     * order for one that started before now and ends after now. Example: programs 9–10 and 10–11
     * at 10:30 set the flag false, then match index 1 and set it true. When today is not listed,
     * or has no programs, the flag keeps its previous value. Because both comparisons are strict,
     * a program that starts exactly now does not match.
     */
    private void findNowProgram() {
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        now.setTimeInMillis(System.currentTimeMillis());

        Day actualDay = null;
        int dayIndex = 0;

        try {
            for (Day day : dayList) {
                if (day.isAtSameDay(new Date(System.currentTimeMillis()))) {
                    actualDay = day;
                    nowDayPosition = dayIndex;

                    break;
                }
                dayIndex++;
            }

            if (actualDay != null) {
                int programIndex = 0;

                for (Program program : ProgramManager.getInstance().getProgramListBy(actualDay.getId())) {
                    if (program.getStartTime(actualDay.getDayCalendar()).getTimeInMillis() < now.getTimeInMillis()
                            && program.getEndTime(actualDay.getDayCalendar()).getTimeInMillis() > now.getTimeInMillis()) {
                        nowProgramPosition = programIndex;
                        isNowMenuItemVisible = true;
                        getActivity().invalidateOptionsMenu();
                        break;
                    } else {
                        isNowMenuItemVisible = false;
                        getActivity().invalidateOptionsMenu();
                    }
                    programIndex++;
                }
            }
        } catch (SQLException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onUpdatePresentationsListener() {
        // An update that arrives while the fragment is hidden or a load is running is not acted on
        // here.
        if (isVisible() && getProgramListTask == null) {
            getProgramList();
        }
    }

    /**
     * Follows the task's room rules: with one room the all-rooms entry (id -2) is left out and the
     * spinner is disabled, and otherwise it leads the list. getString throws IllegalStateException
     * when the fragment is detached; this is logged and roomList stays unchanged.
     */
    private void updateRoomList(int dayId) {
        try {
            List<Room> rooms = ProgramManager.getInstance().getRoomListBy(dayId);
            List<Room> newRoomList = new ArrayList<>();

            Room room = new Room();
            room.setColor("cccccc");
            room.setName(getString(R.string.room_all_section_text));
            room.setId(-2);

            if (rooms.size() != 1) {
                roomSpinner.setEnabled(true);
                newRoomList.add(room);
            } else {
                roomSpinner.setEnabled(false);
            }
            newRoomList.addAll(rooms);
            this.roomList = newRoomList;
            roomSpinnerAdapter.updateRoomList(roomList);
        } catch (SQLException e) {
            Timber.e(e, "Failed to update room list");
        } catch (IllegalStateException e) {
            Timber.e(e, "Failed to update room list because fragment isn't attached to Activity");
        }
    }

    /**
     * Hides the arrow that would step past either end, and hides both when there is one day.
     * Example: with 3 days at index 2, only the right arrow is hidden. INVISIBLE keeps the arrows'
     * space in the layout.
     */
    private void updateDayPagerButtons() {
        if (dayList.size() == 1) {
            dayRightArrowIv.setVisibility(View.INVISIBLE);
            dayLeftArrowIv.setVisibility(View.INVISIBLE);
        } else if (currentItemInDateViewPager == dayList.size() - 1) {
            dayRightArrowIv.setVisibility(View.INVISIBLE);
            dayLeftArrowIv.setVisibility(View.VISIBLE);
        } else if (currentItemInDateViewPager == 0) {
            dayLeftArrowIv.setVisibility(View.INVISIBLE);
            dayRightArrowIv.setVisibility(View.VISIBLE);
        } else {
            dayRightArrowIv.setVisibility(View.VISIBLE);
            dayLeftArrowIv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the program by id in the first group and scrolls to it; an index equal to the group
     * size means no match, so nothing scrolls.
     */
    public void showPresentation(Program program) {
        if (program != null && programList != null && !programList.isEmpty()) {
            if (currentItemInDateViewPager > -1) {
                setDayPagerDate(currentItemInDateViewPager);
            }
            int index = 0;
            for (Program programInProgramList : programList.get(0).second) {
                if (programInProgramList.getId() == program.getId()) {
                    break;
                }
                index++;
            }
            if (index < programList.get(0).second.size()) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Clamps the index, shows that day's name and date, then calls selectedDateChanged, so every
     * change of day also reloads its rooms and programs.
     */
    public void setDayPagerDate(int nextItem) {

        nextItem = validateNextDayIndex(nextItem);
        currentItemInDateViewPager = nextItem;
        dayName.setText(dayList.get(nextItem).getDayName());
        dayDate.setText(dayList.get(nextItem).getDate());
        selectedDateChanged();
    }

    /**
     * Example: with 3 days, -1 becomes 0 and 3 becomes 2.
     */
    private int validateNextDayIndex(int nextItem) {
        if (nextItem < 0) {
            nextItem = 0;
        } else if (nextItem >= dayList.size()) {
            nextItem = dayList.size() - 1;
        }
        return nextItem;
    }

    /**
     * lastPosition starts at 0, so a first callback for position 0 is swallowed, and so is any
     * repeat of the current position.
     */
    private static class OnItemSelectedListenerWrapper implements AdapterView.OnItemSelectedListener {

        private AdapterView.OnItemSelectedListener listener;
        private int lastPosition = 0;

        public OnItemSelectedListenerWrapper(AdapterView.OnItemSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (lastPosition == position) {
                Timber.d("Ignoring onItemSelected for same position: %d", position);
            } else {
                Timber.d("Passing on onItemSelected for different position: %d", position);
                listener.onItemSelected(parent, view, position, id);
            }
            // lastPosition is updated even when a callback is ignored, so returning to an earlier
            // position after visiting another one is passed on.
            lastPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            listener.onNothingSelected(parent);
        }
    }
}
