/*
 * Drives the programme list and the presentation detail screen under Robolectric, against content
 * served by ContentServerRule. Each test starts from openProgramme, which moves the served
 * conference to today, downloads it and opens the main screen, so the list already holds day one's
 * programs. The helpers read what the list shows. shownIds gives program ids in adapter order, row
 * lays the list out and returns the row view for an id, and rebound binds one holder twice to
 * mimic recycling. Detail tests put a PresentationDetailFragment into the activity's container and
 * inspect its views.
 */
package com.milator;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.milator.adapter.ProgramsAdapter;
import com.milator.bl.FavouriteJob;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.RatingJob;
import com.milator.bo.Program;
import com.milator.bo.Room;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.ui.expertdetail.ExpertDetailFragment;
import com.milator.ui.presentations.PresentationsFragment;
import com.milator.ui.view.RatingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 programme, J7 presentation detail. The first conference day is today, 11:45. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeTest {
    /**
     * Tests that change served files with set or edit then call download again, so the app loads
     * the changed content.
     */
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void openProgramme() throws Exception {
        server.moveToToday();
        server.download();
        // The reminder lead time is in milliseconds: 15 * 60_000 = 900000, that is 15 minutes.
        PrefManager.getInstance().setFavouritesAlertTime(15 * 60_000L);
        activity = MainScreenTest.start(new android.content.Intent());
        // Polls until the adapter holds at least one program, so no test reads the list before it
        // is filled.
        ContentServerRule.waitFor(() -> list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.programs_listRv);
    }

    /**
     * Ids come back in adapter order, so the index of an id is also its adapter position; row and
     * rebound rely on this.
     */
    private List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        ProgramsAdapter adapter = (ProgramsAdapter) list().getAdapter();
        for (Program program : adapter.getItemList()) {
            ids.add(program.getId());
        }
        return ids;
    }

    /**
     * The list is measured and laid out by hand at 480 by 4000 pixels so the layout manager has
     * child views it can return. An id that is not shown gives position -1, and then no view.
     */
    private View row(int programId) {
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 4000);
        return list().getLayoutManager().findViewByPosition(shownIds().indexOf(programId));
    }

    /**
     * Counts the alarms pending in the shadow AlarmManager. The favourite test uses it to see one
     * reminder set and then none left.
     */
    private static long alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class))
                .getScheduledAlarms().size();
    }

    /**
     * The spinner holds the all-rooms entry plus two rooms. Picking position 2 narrows day one
     * from five programs to 102, 103 and 104. The day arrows hide at each end, and the right arrow
     * leads to a second and last day holding 201 and 202.
     */
    @Test
    public void daysRoomsAndParentsWithChildren() {
        Spinner rooms = activity.findViewById(R.id.presentations_typeSpinner);
        assertEquals(3, rooms.getAdapter().getCount());
        assertEquals(app.getString(R.string.room_all_section_text), ((Room) rooms.getAdapter().getItem(0)).getName());
        assertEquals(java.util.Arrays.asList(101, 105, 102, 103, 104), shownIds());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.presentations_dayLeftArrowIv).getVisibility());

        rooms.setSelection(2);
        // Spinner and day-arrow changes post their work to the main looper, and idle runs it
        // before the list is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(102, 103, 104), shownIds());

        activity.findViewById(R.id.presentations_dayRightArrowIv).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList(201, 202), shownIds());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.presentations_dayRightArrowIv).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.presentations_dayLeftArrowIv).getVisibility());
    }

    /**
     * Opening a detail from a filtered list and going back must leave spinner position 2 selected
     * and the same three ids shown.
     */
    @Test
    public void theChosenRoomStaysWhenTheListIsLoadedAgain() throws Exception {
        Spinner rooms = activity.findViewById(R.id.presentations_typeSpinner);
        rooms.setSelection(2);
        shadowOf(activity.getMainLooper()).idle();
        row(103).performClick();
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationDetailFragment);

        activity.onBackPressed();
        MainScreenTest.shown(activity);
        // After going back, the test waits for items again and idles the looper before it reads
        // the spinner and the ids.
        ContentServerRule.waitFor(() -> list().getAdapter().getItemCount() > 0);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.presentations_typeSpinner)).getSelectedItemPosition());
        assertEquals(java.util.Arrays.asList(102, 103, 104), shownIds());
    }

    /** A row recycled for another program or speaker shows only what that one has. */
    @Test
    public void recycledRowsShowOnlyTheirOwnProgramOrSpeaker() throws Exception {
        // The served programs are reshaped first. 101 becomes general with an end equal to its
        // start, 103 becomes a parent, 202 gets room 0, and every type_id 2 becomes 1. After the
        // download, the second item below the slide menu's headers reopens the programme, so the
        // list binds from the new data.
        long keynote = ProgramManager.getInstance().getProgramById(101).getStartTimestamp();
        server.set("lists/programslive.json", "101", "visibility", ProgramsAdapter.GENERAL);
        server.set("lists/programslive.json", "101", "end_timestamp", keynote);
        server.set("lists/programslive.json", "103", "visibility", ProgramsAdapter.PARENT);
        server.set("lists/programslive.json", "202", "room_id", 0);
        server.edit("lists/programslive.json", "\"type_id\":2", "\"type_id\":1");
        server.download();
        ListView menu = activity.findViewById(R.id.slidemenu_itemsLv);
        menu.performItemClick(null, 1 + menu.getHeaderViewsCount(), 0);
        MainScreenTest.shown(activity);
        ContentServerRule.waitFor(() -> list().getAdapter().getItemCount() > 0);

        // A holder bound first to 101 and then rebound to 105 must still show the time.
        assertEquals(View.VISIBLE, rebound(101, 105).findViewById(R.id.list_item_presentation_timeTv).getVisibility());
        // The click lands on the holder now bound to 103, so 104, bound to it before, must not
        // become a favourite.
        rebound(104, 103).findViewById(R.id.list_item_presentation_rootview).performClick();
        assertFalse(ProgramManager.getInstance().getProgramById(104).isFavourite());

        activity.findViewById(R.id.presentations_dayRightArrowIv).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // On day two, a holder moved from 201 to 202 must hide the speaker name and leave the type
        // text empty.
        View closing = rebound(201, 202);
        assertEquals(View.GONE, closing.findViewById(R.id.list_item_presentation_expertNameTv).getVisibility());
        assertEquals("", ((TextView) closing.findViewById(R.id.list_item_presentation_typeTv)).getText().toString());

        detail(201);
        ListView speakers = activity.findViewById(R.id.presentation_detail_expertListView);
        // The view made for position 1 is passed as convertView for position 0. The assertion
        // checks that the reused view still shows the header for the first speaker.
        View second = speakers.getAdapter().getView(1, null, speakers);
        View first = speakers.getAdapter().getView(0, second, speakers);
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_favourites_headerTv).getVisibility());
    }

    /** Binds one row holder to the first program, then recycles it for the second. */
    private View rebound(int firstId, int secondId) {
        // The holder is created with the first program's view type and kept for the second bind,
        // as a RecyclerView does when it reuses a row. Both ids must be in the current list,
        // because their positions come from shownIds.
        ProgramsAdapter adapter = (ProgramsAdapter) list().getAdapter();
        int first = shownIds().indexOf(firstId);
        ProgramsAdapter.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, shownIds().indexOf(secondId));
        return holder.itemView;
    }

    /**
     * On day one, row 102 carries the now label and 101 does not. The fragment's options menu is
     * built on a RoboMenu, so the now action can be checked as visible and handled, with
     * onOptionsItemSelected returning true.
     */
    @Test
    public void theRunningBlockIsMarkedAndTheNowActionShows() {
        assertEquals(View.VISIBLE, row(102).findViewById(R.id.list_item_presentation_nowTv).getVisibility());
        assertEquals(View.GONE, row(101).findViewById(R.id.list_item_presentation_nowTv).getVisibility());
        Fragment programme = MainScreenTest.shown(activity);
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        programme.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_presentation_now).isVisible());
        assertTrue(programme.onOptionsItemSelected(menu.findItem(R.id.action_presentation_now)));
    }

    /**
     * On day two, a tap on 201's row toggles its favourite. On sets one alarm and one FavouriteJob
     * request, and off leaves no alarm. Back on day one, a tap on 101 opens a RatingDialog
     * instead.
     */
    @Test
    public void theStarTogglesFavouriteReminderAndSyncAndPastSessionsAreRated() {
        activity.findViewById(R.id.presentations_dayRightArrowIv).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // row is looked up again for each click rather than kept, so each click goes to the view
        // laid out at that moment.
        row(201).findViewById(R.id.list_item_presentation_rootview).performClick();
        assertTrue(ProgramManager.getInstance().getProgramById(201).isFavourite());
        assertEquals(1, alarms());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(FavouriteJob.TAG).size());

        row(201).findViewById(R.id.list_item_presentation_rootview).performClick();
        assertFalse(ProgramManager.getInstance().getProgramById(201).isFavourite());
        assertEquals(0, alarms());

        activity.findViewById(R.id.presentations_dayLeftArrowIv).performClick();
        shadowOf(activity.getMainLooper()).idle();
        row(101).findViewById(R.id.list_item_presentation_rootview).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    /**
     * Taps on 102 and 105 leave the list on screen, while a tap on 101 opens its detail.
     */
    @Test
    public void aTapOpensTheDetailButNotForBlocksOrBreaks() {
        row(102).performClick();
        row(105).performClick();
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationsFragment);
        row(101).performClick();
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationDetailFragment);
    }

    /**
     * Puts a PresentationDetailFragment with no arguments into the container, then replaces it
     * with one built from getBundle(programId). commitNow applies each transaction at once, so the
     * detail views are in the activity when this returns.
     */
    private Fragment detail(int programId) {
        activity.getSupportFragmentManager().beginTransaction().replace(MainActivity.FRAGMENT_CONTAINER,
                new PresentationDetailFragment()).commitNow();
        Fragment fragment = new PresentationDetailFragment();
        fragment.setArguments(PresentationDetailFragment.getBundle(programId));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(MainActivity.FRAGMENT_CONTAINER, fragment).commitNow();
        return fragment;
    }

    /**
     * Program 201 is still to come. Its texts come from the served data, the rate hint is hidden
     * and the favourite button toggles it on and off. Speakers are listed in served order, and
     * picking the second opens the expert detail.
     */
    @Test
    public void detailOfAComingSessionShowsItAndItsSpeakersAndTakesFavourites() {
        detail(201);
        assertEquals("Panel: privacy and the open web", ((TextView) activity.findViewById(R.id.presentation_detail_nameTv)).getText().toString());
        assertEquals("Panel stage", ((TextView) activity.findViewById(R.id.presentation_detail_typeTv)).getText().toString());
        assertEquals("A moderated discussion.", ((TextView) activity.findViewById(R.id.presentation_detail_descriptionTv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.presentation_detail_rateNowRootLl).getVisibility());

        View favourite = activity.findViewById(R.id.presentation_detail_favouriteBtn);
        favourite.performClick();
        assertTrue(ProgramManager.getInstance().getProgramById(201).isFavourite());
        favourite.performClick();
        assertFalse(ProgramManager.getInstance().getProgramById(201).isFavourite());

        ListView speakers = activity.findViewById(R.id.presentation_detail_expertListView);
        assertEquals("Kovacs Anna", ((com.milator.bo.Expert) speakers.getAdapter().getItem(0)).getFullName());
        assertEquals("Huber Clara", ((com.milator.bo.Expert) speakers.getAdapter().getItem(1)).getFullName());
        speakers.performItemClick(null, 1, 0);
        assertTrue(MainScreenTest.shown(activity) instanceof ExpertDetailFragment);
    }

    /**
     * For program 101, the favourite button is hidden and the rate hint is shown. Rating 4 through
     * the dialog stores 4 on the program, queues exactly one RatingJob request and hides the hint.
     */
    @Test
    public void detailOfAPastSessionAsksForARating() {
        detail(101);
        assertEquals(View.GONE, activity.findViewById(R.id.presentation_detail_favouriteBtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.presentation_detail_rateNowRootLl).getVisibility());

        activity.findViewById(R.id.presentation_detail_rateNowBt).performClick();
        // The fragment creates the dialog itself, so the test takes it from ShadowDialog and sets
        // its rating bar directly before pressing OK.
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        ((android.widget.RatingBar) dialog.findViewById(R.id.rating_dialog_ratingBar)).setRating(4);
        dialog.findViewById(R.id.rating_dialog_okBt).performClick();
        assertEquals(4, ProgramManager.getInstance().getProgramById(101).getRating());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(RatingJob.TAG).size());
        assertEquals(View.GONE, activity.findViewById(R.id.presentation_detail_rateNowRootLl).getVisibility());
    }

    /**
     * Closing the hint sets the program's hint-hide flag, and a newly built detail for 101 keeps
     * the hint hidden.
     */
    @Test
    public void theHintsCloseButtonHidesItForGood() {
        detail(101);
        activity.findViewById(R.id.presentation_detail_closeBt).performClick();
        assertTrue(ProgramManager.getInstance().getProgramById(101).isHintHide());
        detail(101);
        assertEquals(View.GONE, activity.findViewById(R.id.presentation_detail_rateNowRootLl).getVisibility());
    }
}
