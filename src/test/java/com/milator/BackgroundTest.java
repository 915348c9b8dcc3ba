/*
 * Drives the app's background work against the content server in the rule. Alarm-scheduled
 * services are started as their alarm would start them, and android-job requests run through its
 * platform service. Firebase intents are delivered by hand, and an older database file is reopened
 * so that it gets upgraded. Each test checks what the server recorded, what the managers stored,
 * and what the screen, broadcasts, notifications or next alarm show. Each test starts from a fresh
 * data copy and a restarted application.
 */
package com.milator;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.milator.bc.DataBaseConnector;
import com.milator.bc.ServerConnector;
import com.milator.bl.ConferencesManager;
import com.milator.bl.FavouriteJob;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.RatingJob;
import com.milator.bl.SponsorManager;
import com.milator.bo.Program;
import com.milator.services.EmptyConferenceCheckerService;
import com.milator.services.GCMInstanceIDListenerService;
import com.milator.services.GCMReceiverService;
import com.milator.services.RegistrationIntentService;
import com.milator.services.SyncService;
import com.milator.ui.MainActivity;
import com.milator.ui.NoConferenceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 sync, J17 empty-conference check, J19 favourite and J20 rating sync, J21 push, J22 upgrade. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * The scheduler's window opens: the alarm goes off and the host starts the job's service. When
     * the job has finished, its next window is scheduled, whatever the run's result.
     */
    private void runScheduled(Class<? extends Service> service) throws Exception {
        // getNextScheduledAlarm removes the alarm it returns, so the peek below sees only an alarm
        // that was set during this run. If nothing is scheduled, this throws at once.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the alarm's intent as a first start. waitFor then keeps the
        // main looper turning until the service stops itself.
        Service started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        ContentServerRule.waitFor(() -> shadowOf(started).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertNotNull("no next window", next);
        assertEquals(intent.getComponent(), shadowOf(next.operation).getSavedIntent().getComponent());
    }

    private String conferenceName() throws Exception {
        return ConferencesManager.getInstance().getConferenceById(9).getName();
    }

    @Test
    public void theSyncRunsInsideTheEventWindowOrInTheForegroundOnly() throws Exception {
        server.download();
        server.edit("lists/conferences.json", "Example Internet Conference", "Renamed Conference");
        SyncService.startSync(app);
        // startSync schedules the first window about 90 seconds ahead; one second of tolerance
        // covers the time since scheduling.
        assertEquals(90_000, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);
        runScheduled(SyncService.class);
        // In the background, without the event moved to today, the run does not store the edited
        // name.
        assertEquals("Example Internet Conference", conferenceName());

        // Marked as foreground, the next run stores the edit. finally turns the static flag off
        // again even if an assertion fails.
        Config.isAppInForeground = true;
        try {
            runScheduled(SyncService.class);
            assertEquals("Renamed Conference", conferenceName());

            // With the server stopped, the run must still finish and schedule its next window,
            // which runScheduled checks.
            server.server.stop();
            runScheduled(SyncService.class);

            // The connector reports a 500 answer as an IOException.
            server.failWith(500);
            assertThrows(IOException.class, () -> ServerConnector.getInstance().downloadSponsorsData());
        } finally {
            Config.isAppInForeground = false;
        }
    }

    @Test
    public void aSyncDownloadsOnlyWhatChangedRemovesStaleRowsAndRefreshesTheScreen() throws Exception {
        // The event now runs today, so the syncs in this test store changes while the app is in
        // the background.
        server.moveToToday();
        server.download();
        PrefManager.getInstance().initFirstStart();
        MainActivity activity = MainScreenTest.start(new Intent());
        // A one-element array lets the lambda count calls, because a lambda can capture only
        // effectively final locals.
        int[] sponsorUpdates = {0};
        SponsorManager.getInstance().setOnUpdateSponsorsListener(() -> sponsorUpdates[0]++);

        // The changed short name and the removed sponsor 6 arrive in one run: the listener fires
        // once, and five sponsors remain across the three groups.
        server.edit("lists/conferences.json", "\"EIC 2027\"", "\"EIC\"");
        server.remove("lists/sponsors.json", "6");
        SyncService.startSync(app);
        runScheduled(SyncService.class);
        assertEquals(1, sponsorUpdates[0]);
        assertEquals(5, SponsorManager.getInstance().getFurtherSponsor().size() + SponsorManager.getInstance()
                .getHighlightedSponsor().size() + SponsorManager.getInstance().getMainSponsors().size());
        // Idling the main looper delivers the refresh that the sync posted, before the menu's
        // short name is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("EIC", ((TextView) activity.findViewById(R.id.slidemenu_conf_short_name)).getText().toString());

        // Nothing changed on the server, so a second run must not notify the sponsor listener
        // again.
        runScheduled(SyncService.class);
        assertEquals(1, sponsorUpdates[0]);

        server.edit("lists/conferences.json", "\"EIC\"", "\"EIC 27\"");
        // With no active network the run stores nothing, so EIC 27 never arrives and the short
        // name stays EIC.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        runScheduled(SyncService.class);
        assertEquals("EIC", ConferencesManager.getInstance().getConferenceById(9).getShortName());
    }

    @Test
    public void theEmptyConferenceCheckLetsTheNoConferenceScreenMoveOn() throws Exception {
        // With the conference name emptied on the server, the first check must neither broadcast
        // ConferenceValidated nor finish the waiting screen.
        server.edit("lists/conferences.json", "\"Example Internet Conference\"", "\"\"");
        NoConferenceActivity waiting = Robolectric.buildActivity(NoConferenceActivity.class).setup().get();
        EmptyConferenceCheckerService.startSync(app);
        boolean[] validated = {false};
        // Registered before the scheduled run, so it catches the broadcast that the check sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                validated[0] = true;
            }
        }, new android.content.IntentFilter("ConferenceValidated"));

        runScheduled(EmptyConferenceCheckerService.class);
        assertFalse(validated[0]);
        assertFalse(waiting.isFinishing());

        server.edit("lists/conferences.json", "\"name\": \"\"", "\"name\": \"Example Internet Conference\"");
        runScheduled(EmptyConferenceCheckerService.class);

        assertTrue(validated[0]);
        assertEquals("Example Internet Conference", conferenceName());
        // Once the name is back, the check stores it and broadcasts, and the waiting screen
        // finishes and starts MainActivity.
        assertTrue(waiting.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    /** Runs the scheduled request through android-job, as its platform service does. */
    private static Job.Result runJob(String tag) {
        // Takes the first pending request for the tag, so a request left behind by a RESCHEDULE is
        // run again. If none is pending, this throws.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        Service service = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
        return common.executeJobRequest(common.getPendingRequest(true, true), null);
    }

    @Test
    public void favouritesAreSentWithTheStoredTokenAndRetriedWhenRefused() throws Exception {
        server.download();
        // The favourite is sent with the mobile token, which the app gets in the background after
        // start, so the test waits for that token first.
        ContentServerRule.waitFor(() -> PrefManager.getInstance().isMobileTokenIsGenerated());
        Program program = ProgramManager.getInstance().getProgramById(101);
        program.setFavourite(true);
        ProgramManager.getInstance().updateProgram(program);

        FavouriteJob.start(101);
        assertEquals(Job.Result.SUCCESS, runJob(FavouriteJob.TAG));
        // The server's record shows program 101 with the favourite flag as 1.
        assertTrue(server.server.recorded().contains("favourites.json program_id=101 favourite=1 recorded"));
        assertTrue(JobManager.instance().getAllJobRequestsForTag(FavouriteJob.TAG).isEmpty());

        String token = PrefManager.getInstance().getMobileToken();
        // The server refuses a token it never issued; the job asks to be rescheduled and its
        // request stays pending.
        PrefManager.getInstance().setMobileToken("never-issued");
        FavouriteJob.start(101);
        assertEquals(Job.Result.RESCHEDULE, runJob(FavouriteJob.TAG));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(FavouriteJob.TAG).size());
        PrefManager.getInstance().setMobileToken(token);

        server.server.stop();
        // With the real token back but the server down, the same pending request is rescheduled
        // again rather than failed.
        assertEquals(Job.Result.RESCHEDULE, runJob(FavouriteJob.TAG));

        // cancelAll clears the leftover request, so runJob takes the new one for program 999; that
        // program does not exist, so the job fails outright.
        JobManager.instance().cancelAll();
        FavouriteJob.start(999);
        assertEquals(Job.Result.FAILURE, runJob(FavouriteJob.TAG));
    }

    @Test
    public void ratingsAreSentWithTheStoredToken() throws Exception {
        server.download();
        ContentServerRule.waitFor(() -> PrefManager.getInstance().isMobileTokenIsGenerated());
        Program program = ProgramManager.getInstance().getProgramById(101);
        program.setRating(5);
        ProgramManager.getInstance().updateProgram(program);

        RatingJob.start(101);
        assertEquals(Job.Result.SUCCESS, runJob(RatingJob.TAG));
        assertTrue(server.server.recorded().contains("ratings.json program_id=101 rating=5 recorded"));

        RatingJob.start(999);
        assertEquals(Job.Result.FAILURE, runJob(RatingJob.TAG));

        // Cleared so that runJob takes the request started next and not an older one.
        JobManager.instance().cancelAll();
        server.failWith(500);
        RatingJob.start(101);
        // A 500 answer makes the job reschedule instead of failing.
        assertEquals(Job.Result.RESCHEDULE, runJob(RatingJob.TAG));
    }

    @Test
    public void aTokenRefreshRegistersThePushTokenAndMessagesBecomeNotifications() throws Exception {
        ContentServerRule.waitFor(() -> PrefManager.getInstance().isMobileTokenIsGenerated());
        // Pending platform jobs are cleared first, so the registration job queued by the token
        // refresh is first in the list.
        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        scheduler.cancelAll();
        Robolectric.buildService(GCMInstanceIDListenerService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // The work method is called through reflection with access forced, so the registration
        // runs on this thread instead of going through the scheduler.
        Method handle = RegistrationIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(registration, new Intent());
        // The record holds the current Firebase token; waitFor covers any part of the send that
        // runs on another thread.
        String expected = "generatePushToken.json token=" + FirebaseInstanceId.getInstance().getToken() + " recorded";
        ContentServerRule.waitFor(() -> server.server.recorded().contains(expected));
        assertTrue(PrefManager.getInstance().isPushTokenSent());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Only an intent with a message extra posts notification 0, with the text as its title.
        // Tapping it opens MainActivity with the text in EXTRA_GCM_MESSAGE.
        Intent empty = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "organisers");
        Robolectric.buildService(GCMReceiverService.class, empty).create().startCommand(0, 1);
        assertNull(shadowOf(notifications).getNotification(0));

        Intent message = new Intent(empty).putExtra("message", "Room change at noon");
        Robolectric.buildService(GCMReceiverService.class, message).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Room change at noon", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Room change at noon", tap.getStringExtra(MainActivity.EXTRA_GCM_MESSAGE));
    }

    @Test
    public void aVersionTwoDatabaseIsUpgradedFilledAgainAndStillUsed() throws Exception {
        server.download();
        // The connector's database is closed, so this separate connection can reshape the file.
        DataBaseConnector.getInstance().close();
        SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(Config.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Gives the file a version 2 layout: SponsorType is added and seven columns are dropped.
        // Each entry is a table then a column, so program experts becomes ALTER TABLE program DROP
        // COLUMN experts.
        old.execSQL("CREATE TABLE SponsorType (id INTEGER PRIMARY KEY, name VARCHAR)");
        for (String column : new String[]{"conference programs_start_ts", "conference programs_end_ts",
                "expert programs", "program experts", "program order_of_room", "program isFavouriteAlerted",
                "program start_timestamp_before_update"}) {
            old.execSQL("ALTER TABLE " + column.replace(" ", " DROP COLUMN "));
        }
        old.setVersion(2);
        old.close();

        // Reopened through init, the database is found at version 2 and upgraded to 7, which
        // removes SponsorType.
        DataBaseConnector.init(app);
        SQLiteDatabase upgraded = DataBaseConnector.getInstance().getWritableDatabase();
        assertEquals(7, upgraded.getVersion());
        assertFalse(upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name = ?",
                new String[]{"SponsorType"}).moveToFirst());

        Program program = ProgramManager.getInstance().getProgramById(101);
        program.setRating(3);
        ProgramManager.getInstance().updateProgram(program);
        assertEquals(3, ProgramManager.getInstance().getProgramById(101).getRating());

        // A second download fills the restored expert columns again, so the program's experts line
        // again shows name, company and country.
        server.download();
        assertEquals("Kovacs Anna (Example Labs, Hungary)",
                ProgramManager.getInstance().getProgramById(101).getExpertsCompanyCountry());
    }
}
