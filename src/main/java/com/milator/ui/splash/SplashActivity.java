/*
 * Shows the launch screen and, after an optional delay, downloads all server data, refreshes
 * country data for the device language, or goes straight on. It then opens the main, no-conference
 * or error screen and finishes. Both background tasks report back through startMilator or
 * exceptionHappenedOnTask, and onStop detaches them so late results are dropped. One handler runs
 * both the delayed start and a loop that changes the loading text every ten seconds, and onDestroy
 * clears it.
 */
package com.milator.ui.splash;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.Config;
import com.milator.MilatorApplication;
import com.milator.R;
import com.milator.bl.ConferencesManager;
import com.milator.bl.PrefManager;
import com.milator.bo.Conference;
import com.milator.helper.MilatorHelper;
import com.milator.services.EmptyConferenceCheckerService;
import com.milator.services.SyncService;
import com.milator.ui.ErrorActivity;
import com.milator.ui.MainActivity;
import com.milator.ui.NoConferenceActivity;

import java.sql.SQLException;
import java.util.Locale;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements CountriesTaskInterface, ServerDataTaskInterface {
    /**
     * Intent extra giving the milliseconds to wait before the download starts; when it is absent
     * the wait is 0.
     */
    public static final String EXTRA_DELAY = "delay";
    @BindView(R.id.splash_loadingTv)
    TextView loadingTextTv;

    private UpdateCountriesTask updateCountriesTask;
    private DownloadServerDataTask downloadServerDataTask;
    private Unbinder unbinder;

    /**
     * Position in the cycle of ten loading messages, from 0 to 9.
     */
    private int index = 0;
    private final Handler loadingTextUpdaterHandler = new Handler();
    /**
     * Cleared once the screen stops or a result is reached; the text loop checks it before each
     * update and stops rescheduling itself.
     */
    private boolean isTextUpdaterRunning = true;

    @Override
    protected void onStop() {
        // Detaching the owners means a task that finishes after the screen stops calls neither
        // startMilator nor the error path.
        if (updateCountriesTask != null) {
            updateCountriesTask.onStop();
        }
        if (downloadServerDataTask != null) {
            downloadServerDataTask.onStop();
        }

        isTextUpdaterRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A delayed start that has not run yet is dropped with the screen.
        loadingTextUpdaterHandler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        unbinder = ButterKnife.bind(this);
        MilatorApplication.setOrientation(this);

        //animation
        final ImageView loaderCatAnimationIv = ButterKnife.findById(this, R.id.splash_pB);
        // The frame animation is started from a posted runnable because the view is not attached
        // yet during onCreate.
        loaderCatAnimationIv.post(new Runnable() {
            public void run() {
                ((AnimationDrawable) loaderCatAnimationIv.getBackground()).start();
            }
        });

        final Runnable loadingTextRunnable = new Runnable() {
            @Override
            public void run() {
                if (isTextUpdaterRunning) {
                    updateLoadingText();
                    // The first post runs at once and each run reschedules itself 10000 ms later,
                    // so the text changes at 0, 10, 20 seconds and so on until the flag drops.
                    loadingTextUpdaterHandler.postDelayed(this, 10000); //10 sec
                }
            }
        };
        // Start the initial runnable task by posting through the handler
        loadingTextUpdaterHandler.post(loadingTextRunnable);

        //task starting
        if (getIntent() != null) {
            // Even with a delay of 0 the download goes through the handler, so it starts after
            // onCreate returns rather than inside it.
            final int delay = getIntent().getIntExtra(EXTRA_DELAY, 0);
            loadingTextUpdaterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadData();
                }
            }, delay);
        } else {
            downloadData();
        }
    }

    private void downloadData() {
        // Without an active network nothing is attempted and the error screen opens.
        if (!MilatorHelper.isActiveNetwork(SplashActivity.this)) {
            startErrorActivity();
        } else if (PrefManager.getInstance().isServerDataIsSynced()) {
            //check the locale
            String countriesLanguage = PrefManager.getInstance().getCurrentCountriesNameLanguage();
            // Country names are downloaded again only when a stored language exists and differs
            // from the device language, ignoring case. For example, "en" stored on a device set to
            // "de" refreshes them, while "EN" or null goes straight on.
            if (countriesLanguage != null &&
                    MilatorHelper.isActiveNetwork(SplashActivity.this) &&
                    !countriesLanguage.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                getCountries();
            } else {
                startMilator();
            }
        } else {
            // Data that was never marked synced triggers the full download, and that download sets
            // the flag when it succeeds.
            getAllData();
        }
    }

    private void getAllData() {
        downloadServerDataTask = new DownloadServerDataTask(this);
        downloadServerDataTask.execute();
    }

    private void getCountries() {
        updateCountriesTask = new UpdateCountriesTask(this);
        updateCountriesTask.execute();
    }

    @Override
    public void startMilator() {
        try {
            // A conference counts as present only when the one stored for the configured id has a
            // non-empty name.
            Conference conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);
            if (conference != null && conference.getName() != null && !conference.getName().isEmpty()) {
                startMainActivity();
            } else {
                startNoConferenceActivity();
            }

            isTextUpdaterRunning = false;
        } catch (SQLException e) {
            Timber.e(e, "Failed to get get conference");
            startErrorActivity();
        }
    }

    @Override
    public void exceptionHappenedOnTask(Exception exception) {
        isTextUpdaterRunning = false;
        Timber.e(exception, "Failed to start MainActivity with error");
        startErrorActivity();
    }

    private void startMainActivity() {
        // The sync service starts only on the path into the main screen; the no-conference path
        // starts a different checker instead.
        startSyncService();

        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.putExtra(MainActivity.EXTRA_HAS_CONFERENCE, true);
        startActivity(mainActivity);
        finish();
    }

    private void startErrorActivity() {
        Intent errorActivity = new Intent(this, ErrorActivity.class);
        startActivity(errorActivity);
        finish();
    }

    private void startNoConferenceActivity() {
        EmptyConferenceCheckerService.startSync(getApplicationContext());
        Intent noConferenceActivity = new Intent(this, NoConferenceActivity.class);
        noConferenceActivity.putExtra("has_conference", false);
        startActivity(noConferenceActivity);
        finish();
    }

    private void startSyncService() {
        SyncService.startSync(this);
    }

    private void changeLoadingText() {
        String string = null;
        // Each call shows the string for index and then advances it. Case 9 sets index to -1 so
        // the increment brings it back to 0, giving the order 0, 1, ..., 9, 0.
        switch (index) {
            case 0:
                string = getString(R.string.after_00_second_text);
                break;
            case 1:
                string = getString(R.string.after_10_second_text);
                break;
            case 2:
                string = getString(R.string.after_20_second_text);
                break;
            case 3:
                string = getString(R.string.after_30_second_text);
                break;
            case 4:
                string = getString(R.string.after_40_second_text);
                break;
            case 5:
                string = getString(R.string.after_50_second_text);
                break;
            case 6:
                string = getString(R.string.after_60_second_text);
                break;
            case 7:
                string = getString(R.string.after_70_second_text);
                break;
            case 8:
                string = getString(R.string.after_80_second_text);
                break;
            case 9:
                string = getString(R.string.after_90_second_text);
                index = -1;
                break;
        }
        index++;
        Timber.d("isTextUpdaterRunning: %b", isTextUpdaterRunning);
        loadingTextTv.setText(string);
    }

    private void updateLoadingText() {
        // The text view is changed only on the UI thread; runOnUiThread runs the change
        // immediately when it is already called there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeLoadingText();
            }
        });
    }
}
