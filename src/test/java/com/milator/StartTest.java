/*
 * Exercises app start-up, the splash screen and the screens the splash hands off to, under
 * Robolectric with content served by ContentServerRule. Most tests build a SplashActivity from the
 * launcher intent, wait with nextStarted for the activity it starts, and then check that intent
 * and PrefManager state. The other tests check what the Application sets up by itself, the splash
 * loading-text timer, and NoConferenceActivity's links and its reaction to the ConferenceValidated
 * broadcast.
 */
package com.milator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.milator.bl.FavouriteJob;
import com.milator.bl.MilaTorJobCreator;
import com.milator.bl.PrefManager;
import com.milator.bl.RatingJob;
import com.milator.services.EmptyConferenceCheckerService;
import com.milator.services.RegistrationIntentService;
import com.milator.ui.ErrorActivity;
import com.milator.ui.MainActivity;
import com.milator.ui.NoConferenceActivity;
import com.milator.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 app start, J2 splash, J3 error screen, J4 no-conference screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A test may edit the served files before the splash screen downloads them.
     */
    @Rule public ContentServerRule server = new ContentServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Start-up work finishes asynchronously. This polls until the activity has started another
     * one, then takes that intent off the shadow's queue.
     */
    private static Intent nextStarted(AppCompatActivity activity) throws Exception {
        ContentServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * setup drives the activity through create, start, resume and visible, so the splash begins
     * its work at once. The launcher intent comes from the package manager.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * No activity is launched here; only the Application's own start-up is checked. It covers a
     * non-empty mobile token, Timber forwarding an error but not a debug line to the Crashlytics
     * tag, the job creator mapping both tags and returning null for others, and a pending
     * JobScheduler job for RegistrationIntentService.
     */
    @Test
    public void applicationStartStoresTokenForwardsErrorsAndQueuesPushRegistration() throws Exception {
        ContentServerRule.waitFor(() -> PrefManager.getInstance().isMobileTokenIsGenerated());
        assertFalse(PrefManager.getInstance().getMobileToken().isEmpty());

        // Clearing the log first means only the two lines below can match.
        ShadowLog.clear();
        Timber.d("debug line");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        Timber.e(new IllegalStateException("boom"), "error line");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.throwable instanceof IllegalStateException));

        MilaTorJobCreator creator = new MilaTorJobCreator();
        assertTrue(creator.create(FavouriteJob.TAG) instanceof FavouriteJob);
        assertTrue(creator.create(RatingJob.TAG) instanceof RatingJob);
        assertNull(creator.create("other"));
        assertTrue(JobManager.instance() != null);

        android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(job -> job.getService().getClassName()
                .equals(RegistrationIntentService.class.getName())));
    }

    /**
     * With network and unedited content, the splash opens MainActivity with the has-conference
     * flag, marks the data synced and stores en as the countries language.
     */
    @Test
    public void firstRunDownloadsEverythingAndOpensTheMainScreen() throws Exception {
        Intent next = nextStarted(splash());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainActivity.EXTRA_HAS_CONFERENCE, false));
        assertTrue(PrefManager.getInstance().isServerDataIsSynced());
        assertEquals("en", PrefManager.getInstance().getCurrentCountriesNameLanguage());
    }

    @Test
    public void withoutNetworkTheErrorScreenOpensWithItsTitle() throws Exception {
        // A null active network makes the splash open ErrorActivity. Building that activity from
        // the same intent shows the error title in the action bar's custom TextView.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Intent next = nextStarted(splash());
        assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());

        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, next).setup().get();
        TextView title = (TextView) error.getSupportActionBar().getCustomView();
        assertEquals(app.getString(R.string.title_error), title.getText().toString());
    }

    @Test
    public void aConferenceWithoutNameOpensTheNoConferenceScreenAndSchedulesTheCheck() throws Exception {
        // Blanking the conference name leads to NoConferenceActivity. The check is found by
        // reading the target component of each scheduled alarm's PendingIntent.
        server.edit("lists/conferences.json", "\"Example Internet Conference\"", "\"\"");
        Intent next = nextStarted(splash());

        assertEquals(NoConferenceActivity.class.getName(), next.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(android.app.AlarmManager.class));
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(alarm ->
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                        .equals(EmptyConferenceCheckerService.class.getName())));
    }

    /**
     * Data is already downloaded and the stored language is set to hu. The splash still opens
     * MainActivity and stores en again, which shows the locale was fetched anew.
     */
    @Test
    public void aChangedDeviceLanguageDownloadsTheLocaleAgain() throws Exception {
        server.download();
        PrefManager.getInstance().setCurrentCountriesNameLanguage("hu");

        Intent next = nextStarted(splash());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("en", PrefManager.getInstance().getCurrentCountriesNameLanguage());
    }

    @Test
    public void loadingTextChangesEveryTenSecondsAndWrapsAfterTheTenth() {
        Intent launch = new Intent(app, SplashActivity.class).putExtra(SplashActivity.EXTRA_DELAY, 1_000_000);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        TextView loadingTv = splash.findViewById(R.id.splash_loadingTv);

        // There are eleven expected texts, one for each ten-second step from 0 to 100 seconds. The
        // eleventh is after_00 again, so at 100 seconds the text wraps back to the first.
        int[] texts = {R.string.after_00_second_text, R.string.after_10_second_text, R.string.after_20_second_text,
                R.string.after_30_second_text, R.string.after_40_second_text, R.string.after_50_second_text,
                R.string.after_60_second_text, R.string.after_70_second_text, R.string.after_80_second_text,
                R.string.after_90_second_text, R.string.after_00_second_text};
        for (int text : texts) {
            assertEquals(app.getString(text), loadingTv.getText().toString());
            // idleFor moves the main looper's clock on by ten seconds and runs whatever became
            // due, and that is what changes the text.
            shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }

    @Test
    public void noConferenceScreenOffersInfoAndMailAndMovesOnOnceValidated() throws Exception {
        // Both intents get a ResolveInfo so the package manager reports an activity for the info
        // page link and for mail.
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(app.getString(R.string.info_milator_webpage_url)));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        Intent mail = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, new ResolveInfo());
        ActivityController<NoConferenceActivity> controller = Robolectric.buildActivity(NoConferenceActivity.class).setup();
        NoConferenceActivity activity = controller.get();

        activity.findViewById(R.id.milator_info_bubble_layout).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Tapping the info bubble starts an activity whose data is the info page URL.
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // The email action starts a chooser. Its wrapped EXTRA_INTENT carries the address as the
        // first recipient and a subject of a single space.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_milator_info_email));
        Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.milator_email), chosen.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(" ", chosen.getStringExtra(Intent.EXTRA_SUBJECT));

        // A second screen is created and destroyed before the broadcast and must not finish. The
        // live screen finishes and starts MainActivity with the has-conference flag set.
        ActivityController<NoConferenceActivity> left = Robolectric.buildActivity(NoConferenceActivity.class).setup();
        left.pause().stop().destroy();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ConferenceValidated"));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(left.get().isFinishing());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainActivity.EXTRA_HAS_CONFERENCE, false));
    }
}
