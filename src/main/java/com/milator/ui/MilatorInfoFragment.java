/*
 * Shows an information screen for the conference with id Config.CONFERENCE_ID, with a bubble
 * linking to a web page and an e-mail action in the options menu. onCreateView loads the
 * conference; if it is missing or has no name, the fragment registers a local receiver for the
 * "ConferenceValidated" broadcast and disables the home button, and setTitle shows an error title
 * instead of the info title. When that broadcast arrives, the receiver unregisters itself and
 * restarts the host activity, so the screen is rebuilt and the conference is loaded again.
 */
package com.milator.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milator.Config;
import com.milator.R;
import com.milator.bl.ConferencesManager;
import com.milator.bo.Conference;

import java.sql.SQLException;
import java.util.Calendar;

import timber.log.Timber;

public class MilatorInfoFragment extends Fragment {

    public static final int DRAWER_LIST_POSITION = 8;
    /**
     * Non-null only when the receiver was registered, which is how onDestroyView knows whether to
     * unregister it.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Stays null when loading throws or no conference has that id.
     */
    private Conference conference;

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on whether the conference loaded, so it is reapplied on every resume.
        setTitle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_milator_info, container, false);
        // Binds the click handler, then fills the hint text with the current calendar year as its
        // format argument.
        ButterKnife.bind(this, rootView);
        ((TextView) ButterKnife.findById(rootView, R.id.milator_info_fpsHintTv)).
                setText(getString(R.string.milator_info_fps_hint_title, Calendar.getInstance().get(Calendar.YEAR)));

        try {
            conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get conference");
        }

        // A conference with a null or empty name is handled like a missing one: the screen waits
        // for the broadcast with the home button disabled.
        if (conference == null || conference.getName() == null || conference.getName().isEmpty()) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            // registering broadcast receiver that notifies when there is information about the conference
            localBroadcastManager.registerReceiver(conferenceValidationReceiver,
                    new IntentFilter("ConferenceValidated"));
            ((MainActivity) getActivity()).setHomeButtonEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver registered with this view goes with it.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(conferenceValidationReceiver);
        }
        super.onDestroyView();
    }

    @OnClick(R.id.milator_info_bubble_layout)
    void onBubbleClicked() {
        Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(getActivity().getString(R.string.info_milator_webpage_url)));
        // The page opens only if some activity can handle the intent; otherwise the tap does
        // nothing.
        if (!getContext().getPackageManager().queryIntentActivities(myIntent, 0).isEmpty())
            startActivity(myIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_milator_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_milator_info_email:
                try {
                    // Falls back to the milator_email string when there is no conference or it has
                    // no e-mail address; the subject becomes a single space when there is no name.
                    String email = conference != null ? conference.getMilatorEmail() : null;
                    if (email == null || email.isEmpty()) {
                        email = getString(R.string.milator_email);
                    }
                    String subject = conference != null ? conference.getName() : null;
                    if (subject == null || subject.isEmpty()) {
                        subject = " ";
                    }
                    startEmailClient(email, subject);
                } catch (ActivityNotFoundException e) {
                    // Shown only if starting the chooser still throws; when no app resolves the
                    // intent, startEmailClient returns without effect and no toast appears.
                    Toast.makeText(getContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Items other than the e-mail action get the default handling; the e-mail case
                // reports the item as consumed by returning true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void startEmailClient(String email, String subject) {
        // ACTION_SENDTO with a mailto: URI matches only apps that send messages to that address,
        // and the subject travels in EXTRA_SUBJECT.
        Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!getContext().getPackageManager().queryIntentActivities(myIntent, 0).isEmpty()) {
            startActivity(Intent.createChooser(myIntent, getString(R.string.action_icon_email)));
        }
    }

    private void setTitle() {
        MainActivity activity = (MainActivity) getActivity();
        // Error title and disabled home button when the conference is missing or nameless,
        // otherwise the info title; each branch sets the title only when it differs from the
        // current one.
        if ((conference == null || conference.getName() == null || conference.getName().isEmpty()) && isAdded()) {
            if (!activity.getTitle().equals(getResources().getString(R.string.title_info_error))) {
                activity.setTitle(getResources().getString(R.string.title_info_error));
                ((MainActivity) getActivity()).setHomeButtonEnabled(false);
            }
        } else {
            if (!activity.getTitle().equals(getResources().getString(R.string.title_info))) {
                activity.setTitle(getResources().getString(R.string.title_info));
            }
        }
    }

    /**
     * Registered in onCreateView only while the conference is missing; on the broadcast it
     * finishes the activity and starts it again with its own launch intent.
     */
    BroadcastReceiver conferenceValidationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // no need to listen for messages, information about the conference has arrived
            localBroadcastManager.unregisterReceiver(conferenceValidationReceiver);

            final Activity activity = getActivity();
            activity.finish();
            Intent launchIntent = activity.getIntent();
            // setFlags replaces any flags already on the launch intent with
            // FLAG_ACTIVITY_CLEAR_TOP alone.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when a fragment transaction shows or hides this fragment; the title is updated only
        // when it becomes visible.
        if (isVisible()) {
            setTitle();
        }
    }
}
