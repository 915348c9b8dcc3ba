/*
 * Robolectric tests for the speakers list and detail, the map, the about-conference screen and the
 * partners list, each reached through the slide menu. open marks the first start done, starts the
 * main activity and clicks a menu entry offset by the list's header views; speaker builds on it to
 * open one speaker's detail. Tests change the served JSON through the ContentServerRule before or
 * after downloading, then check view texts, visibilities and started intents. resolves registers
 * intents with the shadow package manager so the screens' link, mail, call and navigation actions
 * can start activities.
 */
package com.milator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.milator.adapter.ExpertsAdapter;
import com.milator.bl.PrefManager;
import com.milator.bo.Expert;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.ui.expertdetail.ExpertDetailFragment;
import com.milator.ui.experts.ExpertsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 speakers, J11 speaker detail, J12 map, J13 about the conference, J14 partners. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPlacesTest {
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * menuEntry counts real entries in the order the main-screen test checks: 2 speakers, 3 map, 4
     * about, 5 partners; the header count is added to the click position.
     */
    private static MainActivity open(int menuEntry) {
        PrefManager.getInstance().initFirstStart();
        MainActivity activity = MainScreenTest.start(new Intent());
        ListView menu = activity.findViewById(R.id.slidemenu_itemsLv);
        menu.performItemClick(null, menuEntry + menu.getHeaderViewsCount(), 0);
        MainScreenTest.shown(activity);
        return activity;
    }

    private void resolves(Intent intent) {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
    }

    /**
     * Reads names through the adapter rather than the row views, so the result follows the current
     * filter without a layout pass.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Expert) list.getAdapter().getItem(i)).getFullName());
        }
        return names;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void speakersAreListedBySectionAndSearchedByNameOrCompany() throws Exception {
        server.download();
        MainActivity activity = open(2);
        ListView list = activity.findViewById(R.id.experts_expertsListView);
        // Three speakers sorted by full name form three first-letter sections, and position 1
        // falls in section 1.
        ContentServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(java.util.Arrays.asList("Huber Clara", "Kovacs Anna", "Szabo Bela"), names(list));
        assertEquals(java.util.Arrays.asList("H", "K", "S"), java.util.Arrays.asList(((ExpertsAdapter) list.getAdapter()).getSections()));
        assertEquals(1, ((ExpertsAdapter) list.getAdapter()).getSectionForPosition(1));

        EditText search = activity.findViewById(R.id.experts_searchEt);
        // Name search is active at first: one speaker's name matches "anna", while no name matches
        // "studio", which empties the list and shows the empty view. Switching to company search
        // reapplies the same text, matches one speaker by company and turns off the by-name
        // preference.
        search.setText("anna");
        assertEquals(java.util.Arrays.asList("Kovacs Anna"), names(list));
        search.setText("studio");
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        activity.findViewById(R.id.expert_by_companyBt).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Szabo Bela"), names(list));
        assertFalse(PrefManager.getInstance().isSearchByNameEnabled());

        // Clearing the search brings all three speakers back.
        activity.findViewById(R.id.delete_search).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 2, 0);
        assertTrue(MainScreenTest.shown(activity) instanceof ExpertDetailFragment);
        // Coming back from the detail, the list is scrolled to the first visible position stored
        // in preferences.
        activity.onBackPressed();
        assertTrue(MainScreenTest.shown(activity) instanceof ExpertsFragment);
        assertEquals(PrefManager.getInstance().getExpertsLastVisiblePosition(),
                ((ListView) activity.findViewById(R.id.experts_expertsListView)).getFirstVisiblePosition());
    }

    /**
     * Waits for all three speakers before clicking, so position indexes the full sorted list
     * rather than a partly loaded one.
     */
    private MainActivity speaker(int position) throws Exception {
        MainActivity activity = open(2);
        ListView list = activity.findViewById(R.id.experts_expertsListView);
        ContentServerRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(null, position, 0);
        assertTrue(MainScreenTest.shown(activity) instanceof ExpertDetailFragment);
        return activity;
    }

    @Test
    public void aSpeakersDetailShowsTheirLinksAndProgrammes() throws Exception {
        server.download();
        // The mail intent and the photo intent, with the same URL and image type the detail screen
        // builds, must resolve so the mail button and the profile image can start activities.
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:anna@conference.example")));
        Intent photo = new Intent(Intent.ACTION_VIEW);
        photo.setDataAndType(Uri.parse("http://conference.example/images/0/1/11/600x600/convert.png"), "image/*");
        resolves(photo);
        MainActivity activity = speaker(1);

        assertEquals("Kovacs Anna", text(activity, R.id.expert_detail_nameTv));
        assertEquals("Example Labs", text(activity, R.id.expert_detail_companyTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expert_detail_linkIv).getVisibility());
        assertEquals("Hungary", text(activity, R.id.expert_detail_countryTv));
        assertTrue(text(activity, R.id.expert_detail_descriptionTv).contains("web.\nShe"));
        // Only the link buttons this speaker has data for are visible: Twitter and web are shown,
        // Facebook and blog are gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expert_detail_twitter_Bt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.expert_detail_web_url_Ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expert_detail_facebook_Bt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.expert_detail_blog_url_Ll).getVisibility());
        ImageView profile = activity.findViewById(R.id.expert_detail_profilIv);
        // The profile image is filled after the screen opens, so the test waits for a drawable
        // before clicking it.
        ContentServerRule.waitFor(() -> profile.getDrawable() != null);

        activity.findViewById(R.id.expert_detail_mail_Bt).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Example Internet Conference", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        profile.performClick();
        assertEquals(photo.getData(), shadowOf(activity).getNextStartedActivity().getData());

        ListView programmes = activity.findViewById(R.id.expert_detail_programlistView);
        // The two programmes fall into two sections; clicking position 1 opens the presentation
        // detail.
        assertEquals(2, programmes.getAdapter().getCount());
        assertEquals(2, ((com.milator.adapter.ProgramAdapter) programmes.getAdapter()).getSections().length);
        programmes.performItemClick(null, 1, 0);
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationDetailFragment);
    }

    @Test
    public void aSpeakerWithoutPhotoOrCompanyGetsThePlaceholder() throws Exception {
        // Changing image_id 13 to 0 before download leaves that speaker without a photo; the
        // detail then hides the company container and sets a background on the profile image view.
        server.edit("lists/experts.json", "\"image_id\": 13", "\"image_id\": 0");
        server.download();
        MainActivity activity = speaker(0);
        assertEquals("Huber Clara", text(activity, R.id.expert_detail_nameTv));
        assertEquals(View.GONE, activity.findViewById(R.id.expert_detail_company_container).getVisibility());
        assertNotNull(activity.findViewById(R.id.expert_detail_profilIv).getBackground());
    }

    @Test
    public void aSpeakersSessionsShowWithoutTheirRemovedBlockAndRecycledRowsKeepTheDayTitle() throws Exception {
        server.download();
        // Program 102 is removed from the live list and the content downloaded again; this
        // speaker's detail must still list exactly two programmes.
        server.remove("lists/programslive.json", "102");
        server.download();
        MainActivity activity = speaker(2);
        assertEquals("Szabo Bela", text(activity, R.id.expert_detail_nameTv));

        ListView programmes = activity.findViewById(R.id.expert_detail_programlistView);
        assertEquals(2, programmes.getAdapter().getCount());
        // Row 1 is bound first and its view passed to row 0 as convertView, as a ListView does
        // when recycling; the reused view must still show row 0's day header.
        View secondRow = programmes.getAdapter().getView(1, null, programmes);
        View firstRow = programmes.getAdapter().getView(0, secondRow, programmes);
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.list_item_favourites_headerTv).getVisibility());
    }

    /** Speakers, partners and the map are left before their lists have loaded. */
    @Test
    public void listsThatLoadAfterTheirScreenWasLeftShowOnReturn() throws Exception {
        server.download();
        // AsyncTask.execute runs on the default serial executor, so this task, waiting on the
        // gate, holds back any AsyncTask work queued after it while the screens are visited.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        MainActivity activity = open(2);
        ListView menu = activity.findViewById(R.id.slidemenu_itemsLv);
        // Visits partners, the map and about in turn, leaving each before its list can load.
        for (int entry : new int[]{5, 3, 4}) {
            menu.performItemClick(null, entry + menu.getHeaderViewsCount(), 0);
            MainScreenTest.shown(activity);
        }

        // Opens the gate, then waits for a task queued behind it; since the executor is serial,
        // loaded reaching zero means the held-back loads have already run.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncTask.execute(loaded::countDown);
        gate.countDown();
        loaded.await();
        shadowOf(activity.getMainLooper()).idle();
        // The back stack is speakers, partners, map, about: one back shows the map, whose two
        // children must appear, and two more return to speakers with all three rows.
        activity.onBackPressed();
        MainScreenTest.shown(activity);
        ViewGroup mapView = activity.findViewById(R.id.map);
        ContentServerRule.waitFor(() -> mapView.getChildCount() == 2);
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(MainScreenTest.shown(activity) instanceof ExpertsFragment);
        assertEquals(3, ((ListView) activity.findViewById(R.id.experts_expertsListView)).getAdapter().getCount());
    }

    /**
     * getMapAsync hands the map to a callback; the one-element array lets the lambda store it, and
     * idling the main looper lets the callback run before the method returns.
     */
    private static GoogleMap map(MainActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(activity.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void theMapShowsTheMainLocationsAndCallsAndNavigates() throws Exception {
        server.download();
        resolves(new Intent("android.intent.action.DIAL"));
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=1051 Budapest, 5 Sample Street")));
        MainActivity activity = open(3);
        ViewGroup mapView = activity.findViewById(R.id.map);
        ContentServerRule.waitFor(() -> mapView.getChildCount() > 0);

        // The map view holds two children: a text label for the main location and a second child
        // whose click starts navigation.
        assertEquals(2, mapView.getChildCount());
        assertEquals("Example Congress Centre\n1011 Budapest, 1 Example Square", ((TextView) mapView.getChildAt(0)).getText().toString());
        float zoom = map(activity).getCameraPosition().zoom;
        // The camera zoom must lie above 10 and at most 15.
        assertTrue(zoom > 10 && zoom <= 15);

        Fragment location = MainScreenTest.shown(activity);
        // The options menu is built by hand with RoboMenu and the fragment's own
        // onCreateOptionsMenu, so the call item's visibility and action can be checked.
        RoboMenu menu = new RoboMenu(activity);
        location.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_call).isVisible());
        location.onOptionsItemSelected(menu.findItem(R.id.action_call));
        assertEquals("tel:+3611234567", shadowOf(activity).getNextStartedActivity().getDataString());

        mapView.getChildAt(1).performClick();
        assertEquals("google.navigation:q=1051 Budapest, 5 Sample Street", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutDataTheMapAboutAndPartnersScreensShowTheirEmptyViews() throws Exception {
        // No download happens in this test, so the map, about and partners screens must each end
        // up showing their empty view.
        for (int entry : new int[]{3, 4, 5}) {
            MainActivity activity = open(entry);
            View empty = activity.findViewById(R.id.empty_view);
            ContentServerRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        }
    }

    private MainActivity about() throws Exception {
        // A UTC default time zone keeps the date text the same whatever time zone the test machine
        // is in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server.download();
        MainActivity activity = open(4);
        ContentServerRule.waitFor(() -> !text(activity, R.id.aboutconference_dateTv).isEmpty());
        return activity;
    }

    @Test
    public void aboutShowsTheConference() throws Exception {
        // A soft hyphen (U+00AD) replaces the space in the description, and the asserted text has
        // "openweb:" without it, so the screen must drop soft hyphens.
        server.edit("lists/conferences.json", "open web:", "open\u00adweb:");
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("http://conference.example/")));
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:organiser@conference.example")));
        MainActivity activity = about();

        // Within one month the range gives the first day's number, an en dash, then the second day
        // with month and year.
        assertEquals("11\u201312. March 2027.", text(activity, R.id.aboutconference_dateTv));
        assertEquals("Example Internet Conference", text(activity, R.id.aboutconference_conferenceNameTv));
        assertEquals("Example Congress Centre", text(activity, R.id.aboutconference_placeNameTv));
        assertEquals("Budapest, Hungary", text(activity, R.id.aboutconference_placeCountryTownTv));
        assertEquals("Two days about the openweb:\ntalks, workshops and a panel.", text(activity, R.id.aboutconference_descriptionTv));
        // The organiser link shows the bare host, while clicking it opens the full URL through a
        // chooser.
        assertEquals("conference.example", text(activity, R.id.aboutconference_organizerLinkTv));

        activity.findViewById(R.id.aboutconference_linkLl).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent browse = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://conference.example/", browse.getDataString());

        Fragment about = MainScreenTest.shown(activity);
        RoboMenu menu = new RoboMenu(activity);
        about.onCreateOptionsMenu(menu, activity.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_conference_email).isVisible());
        about.onOptionsItemSelected(menu.findItem(R.id.action_conference_email));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:organiser@conference.example", mail.getDataString());
    }

    @Test
    public void aboutGivesOneDayAndRangesAcrossMonths() throws Exception {
        // Day 2 moves 22 × 86400 s, 22 days, past the base value, into another month, so both full
        // dates are written around the dash.
        long april2 = 1804723200L + 22 * 86400;
        server.set("lists/days.json", "2", "start_at_timestamp", april2);
        // The end is 86340 s, one minute short of a day, after the start.
        server.set("lists/days.json", "2", "end_at_timestamp", april2 + 86340);
        assertEquals("11. March 2027.\u201302. April 2027.", text(about(), R.id.aboutconference_dateTv));

        // Day 2 now starts 60 s after the base value and ends 86280 s after it, within the same
        // day, so only one date is shown.
        server.set("lists/days.json", "2", "start_at_timestamp", 1804723200L + 60);
        server.set("lists/days.json", "2", "end_at_timestamp", 1804723200L + 86280);
        assertEquals("11. March 2027.", text(about(), R.id.aboutconference_dateTv));
    }

    @Test
    public void partnersComeInSectionsAndFollowUpdates() throws Exception {
        server.download();
        MainActivity activity = open(5);
        RecyclerView list = activity.findViewById(R.id.partners_listRv);
        // Four rows: the first three carry the three sponsor section titles and the fourth has its
        // header GONE. Row 0 uses a one-image layout without image_twoIv, and the last row's
        // second image is INVISIBLE, so it keeps its space.
        ContentServerRule.waitFor(() -> list.getAdapter().getItemCount() == 4);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        String[] headers = {app.getString(R.string.main_sponsors), app.getString(R.string.highlighted_sponsors),
                app.getString(R.string.further_sponsors), null};
        for (int row = 0; row < 4; row++) {
            View view = list.getLayoutManager().findViewByPosition(row);
            View header = view.findViewById(R.id.view_partner_sectionHeaderLl);
            if (headers[row] == null) {
                assertEquals(View.GONE, header.getVisibility());
            } else {
                assertEquals(headers[row], ((TextView) view.findViewById(R.id.view_partner_NameTv)).getText().toString());
            }
            assertEquals(row == 0, view.findViewById(R.id.image_twoIv) == null);
            assertNotNull(((ImageView) view.findViewById(R.id.image_oneIv)).getDrawable());
        }
        assertEquals(View.INVISIBLE, list.getLayoutManager().findViewByPosition(3).findViewById(R.id.image_twoIv).getVisibility());

        // Setting sponsor_level to 0 for the sponsor keyed "6" and downloading the sponsors again
        // must shrink the open list from four rows to three.
        server.set("lists/sponsors.json", "6", "sponsor_level", 0);
        com.milator.bc.ServerConnector.getInstance().downloadSponsorsData();
        ContentServerRule.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
