/*
 * Shows an info screen with a year-stamped hint, a tappable bubble that opens a web page, and an
 * email action. If the stored conference is missing or has no name, onCreate registers a local
 * receiver for the "ConferenceValidated" broadcast. When that broadcast arrives, the receiver
 * unregisters itself, finishes this screen and starts MainActivity with EXTRA_HAS_CONFERENCE set
 * to true. onDestroy unregisters the receiver as well, covering the case where the broadcast never
 * came.
 */
package com.milator.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milator.Config;
import com.milator.MilatorApplication;
import com.milator.R;
import com.milator.bl.ConferencesManager;
import com.milator.bo.Conference;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

public class NoConferenceActivity extends AppCompatActivity {
  /**
   * Set only when onCreate starts waiting for the broadcast; otherwise null, hence the check in
   * onDestroy.
   */
  private LocalBroadcastManager localBroadcastManager;
  private Conference conference;
  private Unbinder unbinder;

  BroadcastReceiver conferenceValidationReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      localBroadcastManager.unregisterReceiver(this);
      NoConferenceActivity.this.finish();

      Intent startIntent = new Intent(NoConferenceActivity.this, MainActivity.class);

      startIntent.putExtra(MainActivity.EXTRA_HAS_CONFERENCE, true);
      // CLEAR_TOP removes activities above an existing MainActivity in the task instead of
      // stacking a second one.
      startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      startActivity(startIntent);
    }
  };

  public void onResume() {
    super.onResume();

    // Reapplied on each resume, through the custom-view setTitle below.
    setTitle();
  }

  private void setTitle() {
    if (!getTitle().equals(getResources().getString(R.string.title_info_error))) {
      setTitle(getResources().getString(R.string.title_info_error));
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // A screen that is gone no longer waits for the broadcast.
    if (localBroadcastManager != null) {
      localBroadcastManager.unregisterReceiver(conferenceValidationReceiver);
    }
    unbinder.unbind();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_milator_info);
    unbinder = ButterKnife.bind(this);

    TextView fpsEdition = ButterKnife.findById(this, R.id.milator_info_fpsHintTv);

    // The hint is formatted with the current calendar year.
    fpsEdition.setText(getString(R.string.milator_info_fps_hint_title,
        Calendar.getInstance().get(Calendar.YEAR)));

    MilatorApplication.setOrientation(this);

    try {
      conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);
    } catch (SQLException e) {
      Timber.e(e, "Failed to get conference");
    }

    // The receiver is registered only when there is no usable conference name.
    if (conference == null
        || conference.getName() == null
        || conference.getName().isEmpty()) {
      localBroadcastManager = LocalBroadcastManager.getInstance(this);
      localBroadcastManager.registerReceiver(conferenceValidationReceiver,
          new IntentFilter("ConferenceValidated"));
    }

    initActionBar();
  }

  @OnClick(R.id.milator_info_bubble_layout) void onBubbleClicked() {
    Intent webpageIntent =
        new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.info_milator_webpage_url)));

    // Starting the intent only when some activity resolves it avoids ActivityNotFoundException
    // when no browser is installed.
    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(webpageIntent, 0);
    if (!activities.isEmpty()) {
      startActivity(webpageIntent);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_milator_info, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_milator_info_email:
        try {
          // The recipient falls back from the conference's address to R.string.milator_email. The
          // subject falls back from the conference name to a single space.
          String emailTo = conference != null ? conference.getMilatorEmail() : null;
          if (emailTo == null || emailTo.isEmpty()) {
            emailTo = getString(R.string.milator_email);
          }

          String subject = conference != null ? conference.getName() : null;
          if (subject == null || subject.isEmpty()) subject = " ";

          startEmailClient(emailTo, subject);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  public void setTitle(CharSequence title) {
    if (getSupportActionBar() != null) {
      TextView titleView = (TextView) LayoutInflater.from(this)
          .inflate(R.layout.view_actionbar_title_text, null);

      ActionBar.LayoutParams layoutParams =
          new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
              ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

      titleView.setText(title);

      getSupportActionBar().setCustomView(titleView, layoutParams);
    }
  }

  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
  }

  /**
   * Sends an ACTION_SEND intent of type message/rfc822 through a chooser. If no activity resolves
   * it, nothing happens.
   */
  private void startEmailClient(String emailTo, String subject) {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);

    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(emailIntent, 0);
    if (!activities.isEmpty()) {
      startActivity(Intent.createChooser(emailIntent, getString(R.string.action_icon_email)));
    }
  }
}
