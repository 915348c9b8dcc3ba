/*
 * Robolectric tests for the favourites screen, its reminder-time setting and the reminder alarms
 * and notifications. Before each test the JUnit rule's content is downloaded. Helpers store
 * favourites through the ProgramManager singleton and open the favourites screen through the slide
 * menu. Each test then drives views or the AlarmReceiver directly and checks the fragment shown,
 * the stored preference, the next scheduled alarm or the posted notification. The
 * ShadowAlarmManager field is how the tests read the alarm times the app code sets.
 */
package com.milator;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milator.adapter.ProgramsAdapter;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Program;
import com.milator.receiver.AlarmReceiver;
import com.milator.ui.FavouritesSettingsFragment;
import com.milator.ui.MainActivity;
import com.milator.ui.PresentationDetailFragment;
import com.milator.ui.favourites.FavouritesFragment;
import com.milator.ui.presentations.PresentationsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 favourites, J9 reminder settings, J18 reminders. The first conference day is today, 11:45. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's AlarmManager; getNextScheduledAlarm on it exposes the trigger
     * time the app code set, which the reminder tests compare with program start times.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Before
    public void download() throws Exception {
        server.moveToToday();
        server.download();
    }

    /**
     * Loads the program by id, sets its favourite flag and writes it back with updateProgram, so
     * screens that read ProgramManager afterwards see it; the updated instance is returned so a
     * test can compute its start time.
     */
    private static Program favourite(int id) throws Exception {
        Program program = ProgramManager.getInstance().getProgramById(id);
        program.setFavourite(true);
        ProgramManager.getInstance().updateProgram(program);
        return program;
    }

    /**
     * initFirstStart must come first: the settings test shows that without it the same menu click
     * opens the favourites settings screen. The method then waits until the list has rows or the
     * empty-state layout is visible, so callers get a settled screen whether or not favourites
     * exist.
     */
    private static MainActivity favourites() throws Exception {
        PrefManager.getInstance().initFirstStart();
        MainActivity activity = MainScreenTest.start(new Intent());
        ((android.widget.ListView) activity.findViewById(R.id.slidemenu_itemsLv)).performItemClick(null, 1, 0);
        MainScreenTest.shown(activity);
        ContentServerRule.waitFor(() -> list(activity).getAdapter().getItemCount() > 0
                || activity.findViewById(R.id.favourites_noFavouritesLl).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.favourites_listRv);
    }

    /**
     * Forces a measure and layout pass at a fixed 480 by 4000 pixels so the layout manager has
     * bound views for the positions asked; findViewByPosition returns null for a position that was
     * not laid out.
     */
    private static View row(MainActivity activity, int position) {
        RecyclerView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void favouritesAreGroupedByDayAndARemovalUpdatesTheList() throws Exception {
        // One favourite from each of two days, so each row carries its own day header, checked
        // below against getDay(1) and getDay(2).
        favourite(101);
        favourite(201);
        MainActivity activity = favourites();
        assertTrue(MainScreenTest.shown(activity) instanceof FavouritesFragment);

        List<Program> shown = ((ProgramsAdapter) list(activity).getAdapter()).getItemList();
        assertEquals(2, shown.size());
        TextView firstHeader = row(activity, 0).findViewById(R.id.list_item_favourites_headerTv);
        assertEquals(ProgramManager.getInstance().getDay(1).getDateWithDayName(), firstHeader.getText().toString());
        TextView secondHeader = row(activity, 1).findViewById(R.id.list_item_favourites_headerTv);
        assertEquals(ProgramManager.getInstance().getDay(2).getDateWithDayName(), secondHeader.getText().toString());

        // Clicking the second row's presentation root removes that favourite; the looper must idle
        // so the queued list update runs before the count is read, which drops from 2 to 1.
        row(activity, 1).findViewById(R.id.list_item_presentation_rootview).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // A click on the remaining row itself, rather than its presentation root, opens the detail
        // screen.
        row(activity, 0).performClick();
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationDetailFragment);
    }

    @Test
    public void firstStartSettingsActionAndTheProgrammeButton() throws Exception {
        // This class's @Before does not call initFirstStart, so the first visit to the favourites
        // entry lands on the settings screen.
        MainActivity first = MainScreenTest.start(new Intent());
        ((android.widget.ListView) first.findViewById(R.id.slidemenu_itemsLv)).performItemClick(null, 1, 0);
        assertTrue(MainScreenTest.shown(first) instanceof FavouritesSettingsFragment);

        MainActivity activity = favourites();
        // No favourite was stored in this test, so the empty-state layout with the programme
        // button is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favourites_noFavouritesLl).getVisibility());
        MainScreenTest.shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_favourites_settings));
        assertTrue(MainScreenTest.shown(activity) instanceof FavouritesSettingsFragment);
        // Back returns from settings to favourites; shown idles the looper so the restored
        // fragment's button exists before it is clicked.
        activity.onBackPressed();
        MainScreenTest.shown(activity);
        activity.findViewById(R.id.favourites_showProgramsBtn).performClick();
        assertTrue(MainScreenTest.shown(activity) instanceof PresentationsFragment);
    }

    @Test
    public void settingsShowTheChoiceAndRescheduleTheReminders() throws Exception {
        Program panel = favourite(201);
        // 10 * 60_000 ms is ten minutes, so the settings screen must open with the ten-minute
        // choice checked.
        PrefManager.getInstance().setFavouritesAlertTime(10 * 60_000L);
        PrefManager.getInstance().initFirstStart();
        MainActivity activity = MainScreenTest.start(new Intent());
        MainScreenTest.shown(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_favourites_settings));
        MainScreenTest.shown(activity);
        assertTrue(((CheckBox) activity.findViewById(R.id.favourites_settings_tenMinutesRb)).isChecked());

        // Choosing fifteen minutes both stores 900000 ms and reschedules: the next alarm must fire
        // 900000 ms before the panel's start on day 2.
        activity.findViewById(R.id.favourites_settings_fifteenMinutesRl).performClick();
        assertEquals(15 * 60_000L, PrefManager.getInstance().getFavouritesAlertTime());
        long start = panel.getStartTime(ProgramManager.getInstance().getDay(2).getDayCalendar()).getTimeInMillis();
        assertEquals(start - 15 * 60_000L, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aReminderIsPostedBeforeTheStartAndOpensTheProgramme() throws Exception {
        // The lead time is fifteen minutes but the program starts 600 s, ten minutes, from now, so
        // the reminder time is already past and the alarm is expected between now and 2000 ms from
        // now.
        PrefManager.getInstance().setFavouritesAlertTime(15 * 60_000L);
        Program soon = ProgramManager.getInstance().getProgramById(202);
        // The start timestamp is in seconds, hence the division of currentTimeMillis by 1000.
        soon.setStartTimestamp(System.currentTimeMillis() / 1000 + 600);
        ProgramManager.getInstance().updateProgram(soon);
        com.milator.bl.NotificationManager.getInstance(app)
                .setNotificationForFavourite(soon, ProgramManager.getInstance().getDay(1), true);
        long trigger = alarms.getNextScheduledAlarm().triggerAtTime;
        assertTrue(trigger > System.currentTimeMillis() && trigger <= System.currentTimeMillis() + 2000);

        // Neither id 999 nor id 101, each with the flag false, may post a notification, as the
        // zero count asserts.
        new AlarmReceiver().onReceive(app, AlarmReceiver.getIntent(app, 999, false));
        new AlarmReceiver().onReceive(app, AlarmReceiver.getIntent(app, 101, false));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Id 202 with the flag true posts a notification under the program's id, which
        // getNotification(202) relies on; it also marks the stored program as alerted.
        new AlarmReceiver().onReceive(app, AlarmReceiver.getIntent(app, 202, true));
        Notification notification = shadowOf(notifications).getNotification(202);
        // The reminder uses a custom RemoteViews content view; applying it into a FrameLayout
        // inflates real views whose texts can be read.
        View reminder = notification.contentView.apply(app, new FrameLayout(app));
        assertTrue(((TextView) reminder.findViewById(R.id.notif_titleTv)).getText().toString().startsWith("Starts in"));
        assertTrue(((TextView) reminder.findViewById(R.id.notif_subtitleTv)).getText().toString().startsWith("Garden room, "));
        assertEquals("Closing words", ((TextView) reminder.findViewById(R.id.notif_subsubtitleTv)).getText().toString());
        assertTrue(ProgramManager.getInstance().getProgramById(202).isFavouriteAlerted());

        // The tap intent carries the program id and the alarm flag; the main-screen test shows
        // MainActivity opening the programme at that program from such an intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(202, tap.getIntExtra(MainActivity.EXTRA_PROGRAM_ID, -1));
        assertTrue(tap.getBooleanExtra(MainActivity.EXTRA_HAS_ALARM, false));
    }
}
