/*
 * Robolectric tests for the main activity: which screen opens first, the slide menu and home
 * button, the sponsor footer, intents that carry a reminder or a push message, and the info
 * screen. Each test starts from downloaded content with the first start marked done. The static
 * helpers are shared with the other test classes. start builds the activity through create, start
 * and resume with the conference extra set. shown idles the main looper before reading the
 * fragment in the container. addBrowser registers a handler for a VIEW intent so link clicks can
 * start an activity.
 */
package com.milator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milator.bc.ServerConnector;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Program;
import com.milator.ui.MainActivity;
import com.milator.ui.MilatorInfoFragment;
import com.milator.ui.PartnersFragment;
import com.milator.ui.conference.AboutConferenceFragment;
import com.milator.ui.experts.ExpertsFragment;
import com.milator.ui.favourites.FavouritesFragment;
import com.milator.ui.location.LocationFragment;
import com.milator.ui.presentations.PresentationsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 main screen, J15 info screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void download() throws Exception {
        server.download();
        // Called after download in every test here, so menu entries open their screens directly
        // instead of the first-start favourites settings.
        PrefManager.getInstance().initFirstStart();
    }

    /**
     * Sets the component on the caller's intent rather than building a new one, so extras such as
     * those from MainActivity.getIntent are kept; EXTRA_HAS_CONFERENCE true is added. setup() runs
     * the lifecycle to resume, then the looper is idled so posted fragment transactions take
     * effect.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra(MainActivity.EXTRA_HAS_CONFERENCE, true)).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Committed fragment transactions run on the main looper, so it is idled first; reading the
     * container before that could return the previous fragment.
     */
    static Fragment shown(MainActivity activity) {
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(MainActivity.FRAGMENT_CONTAINER);
    }

    /**
     * Robolectric's package manager resolves no intents unless told to; adding an empty
     * ResolveInfo for a VIEW intent on the URL makes a resolution check for that link succeed.
     */
    static void addBrowser(String url) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ResolveInfo());
    }

    @Test
    public void favouritesOpenFirstOnlyWhenThereAreAny() throws Exception {
        // With no favourites the programme list opens first; once one favourite is stored, a fresh
        // activity opens the favourites screen instead.
        assertTrue(shown(start(new Intent())) instanceof PresentationsFragment);

        Program program = ProgramManager.getInstance().getProgramById(101);
        program.setFavourite(true);
        ProgramManager.getInstance().updateProgram(program);
        assertTrue(shown(start(new Intent())) instanceof FavouritesFragment);
    }

    @Test
    public void menuEntriesInfoIconHomeAndBack() {
        MainActivity activity = start(new Intent());
        ListView menu = activity.findViewById(R.id.slidemenu_itemsLv);
        // Expected screen for each slide-menu entry in order; the header view count is added to
        // the click position so index 0 maps to the first real entry.
        Class<?>[] screens = {FavouritesFragment.class, PresentationsFragment.class, ExpertsFragment.class,
                LocationFragment.class, AboutConferenceFragment.class, PartnersFragment.class};
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(null, i + menu.getHeaderViewsCount(), 0);
            assertEquals(screens[i], shown(activity).getClass());
        }
        activity.findViewById(R.id.menu_info_icon).performClick();
        assertTrue(shown(activity) instanceof MilatorInfoFragment);

        // The home item toggles the sliding menu: the first press opens it and the second closes
        // it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // A fresh activity with a single screen: back shows a confirmation dialog, and its
        // positive button finishes the activity once the looper idles.
        MainActivity single = start(new Intent());
        single.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(single.getMainLooper()).idle();
        assertTrue(single.isFinishing());
    }

    @Test
    public void sponsorFooterOpensTheSponsorAndFollowsUpdates() throws Exception {
        MainActivity activity = start(new Intent());
        LinearLayout footer = activity.findViewById(R.id.footer_view_mainsponsorLl);
        assertEquals(1, footer.getChildCount());
        // The footer click starts a chooser whose EXTRA_INTENT holds the sponsor's browse intent,
        // so that URL must resolve.
        addBrowser("http://conference.example/sponsors/1");
        footer.getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://conference.example/sponsors/1", browse.getDataString());

        // Rewriting sponsor_level 2 to 1 and shortening the conference's name, then downloading
        // both lists again, must update the open activity: the footer grows from one child to
        // three and the menu header shows the new short name.
        server.edit("lists/sponsors.json", "\"sponsor_level\": 2", "\"sponsor_level\": 1");
        server.edit("lists/conferences.json", "\"EIC 2027\"", "\"EIC\"");
        ServerConnector.getInstance().downloadSponsorsData();
        ServerConnector.getInstance().downloadConferenceData();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(3, footer.getChildCount());
        assertEquals("EIC", ((TextView) activity.findViewById(R.id.slidemenu_conf_short_name)).getText().toString());
    }

    @Test
    public void aReminderOpensTheProgrammeAtItsProgramAndAPushMessageShowsADialog() {
        // A reminder intent for program 103 opens the programme screen with that program in its
        // "program" argument.
        MainActivity activity = start(MainActivity.getIntent(app, 103, true));
        Fragment programme = shown(activity);
        assertTrue(programme instanceof PresentationsFragment);
        Program program = programme.getArguments().getParcelable("program");
        assertEquals(103, program.getId());

        // The push-message extra shows an alert dialog with the message text; recreating that
        // activity must not show it again, so the count of shown dialogs stays the same.
        ActivityController<MainActivity> message = Robolectric.buildActivity(MainActivity.class, new Intent(app,
                MainActivity.class).putExtra(MainActivity.EXTRA_GCM_MESSAGE, "Room change at noon")).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Room change at noon", shadowOf((android.app.AlertDialog) dialog).getMessage().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        message.recreate();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void infoScreenShowsTheYearOpensThePageAndMailsTheConference() {
        // Both the info page and the mail intent are made resolvable so the bubble click and the
        // email action can start activities.
        addBrowser(app.getString(R.string.info_milator_webpage_url));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@conference.example")), new ResolveInfo());
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.menu_info_icon).performClick();
        Fragment info = shown(activity);

        TextView hint = activity.findViewById(R.id.milator_info_fpsHintTv);
        // The hint must contain the current year, read from the calendar when the test runs.
        assertTrue(hint.getText().toString().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertEquals(app.getString(R.string.title_info),
                ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());

        // The bubble click starts a plain VIEW intent with the info page URL, read directly from
        // the started intent, not from a chooser.
        activity.findViewById(R.id.milator_info_bubble_layout).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(app.getString(R.string.info_milator_webpage_url),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The email action starts a chooser wrapping a SENDTO intent whose subject is the
        // conference's full name.
        info.onOptionsItemSelected(new RoboMenuItem(R.id.action_milator_info_email));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@conference.example", mail.getDataString());
        assertEquals("Example Internet Conference", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void infoScreenWithoutANamedConferenceSaysSo() throws Exception {
        // With the conference name blanked and the conference list downloaded again, the activity
        // opens the info screen with the error title.
        server.edit("lists/conferences.json", "\"Example Internet Conference\"", "\"\"");
        ServerConnector.getInstance().downloadConferenceData();
        MainActivity activity = start(new Intent());
        assertTrue(shown(activity) instanceof MilatorInfoFragment);
        assertEquals(app.getString(R.string.title_info_error),
                ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());

        // A JSON null name for the entry keyed "9" also leads to the info screen. The second
        // activity is destroyed before the ConferenceValidated local broadcast is sent, and the
        // broadcast must then finish the first activity, which is still open.
        server.set("lists/conferences.json", "9", "name", JSONObject.NULL);
        ServerConnector.getInstance().downloadConferenceData();
        ActivityController<MainActivity> unnamed = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        assertTrue(shown(unnamed.get()) instanceof MilatorInfoFragment);
        unnamed.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ConferenceValidated"));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
