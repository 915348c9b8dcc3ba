/*
 * Shows one conference's name, place, description, date and website link, plus an options-menu
 * action that emails the organizer. After binding, the view starts in the empty or data state
 * depending on the conference argument. The presenter then delivers loaded data through
 * onAboutConferenceTaskFinished, which fills the fields. Menu visibility and the email subject
 * come from the presenter, and onConferenceUpdate only rebuilds the menu.
 */
package com.milator.ui.conference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Location;
import com.milator.helper.MilatorHelper;
import com.milator.helper.DialogHelper;
import com.milator.ui.view.EmptyView;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import java.util.List;

public class AboutConferenceFragment extends MvpFragment<Contract.View, Contract.Presenter> implements Contract.View {

	/**
	 * Argument key for the Parcelable conference. getBundle writes it, and onCreateView reads it
	 * only to choose between the empty view and the data container.
	 */
	public static final String EXTRA_CONFERENCE = "conference";
	public static final int DRAWER_LIST_POSITION = 4;
	/**
	 * Set by ButterKnife.bind in onCreateView and used in onDestroyView to release the bound views
	 * and the link click listener.
	 */
	private Unbinder unbinder;

	@BindView(R.id.aboutconference_conferenceNameTv)
	TextView eventNameTv;
	@BindView(R.id.aboutconference_organizerLinkTv)
	TextView organizerLinkTv;
	@BindView(R.id.aboutconference_descriptionTv)
	TextView descriptionTv;
	@BindView(R.id.aboutconference_dateTv)
	TextView dateTv;
	@BindView(R.id.aboutconference_placeCountryTownTv)
	TextView countryTownTv;
	@BindView(R.id.aboutconference_placeNameTv)
	TextView nameOfPlaceTv;
	@BindView(R.id.aboutconference_linkLl)
	RelativeLayout linkLayout;
	@BindView(R.id.aboutconference_data_container)
	ScrollView dataContainer;

	public static Bundle getBundle(Conference conference) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_CONFERENCE, conference);
		return bundle;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the email action never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_aboutconference, container, false);
		// Binding must come first, because showNoConference and hideNoConference below touch
		// dataContainer.
		unbinder = ButterKnife.bind(this, view);
		Bundle bundle = getArguments();
		Conference conference = null;
		// The argument's contents are not displayed here; the fields are filled later by
		// onAboutConferenceTaskFinished with the presenter's data.
		if (bundle != null && bundle.containsKey(EXTRA_CONFERENCE)) {
			conference = bundle.getParcelable(EXTRA_CONFERENCE);
		}

		if (conference == null) {
			showNoConference(view);
		} else {
			hideNoConference(view);
		}
		getActivity().setTitle(getResources().getString(R.string.title_about));
		return view;
	}

	private void showNoConference(View view) {
		EmptyView.showEmptyView(view, R.string.no_conference_message);
		dataContainer.setVisibility(View.GONE);
	}

	private void hideNoConference(View view) {
		EmptyView.hideEmptyView(view);
		dataContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_conference, menu);
		// The email item shows only when the presenter holds a non-empty organizer email.
		// onConferenceUpdate invalidates the menu so this check runs again.
		menu.findItem(R.id.action_conference_email).setVisible(getPresenter().isEmailAddressVisible());
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_conference_email: {
				try {
					Contract.Presenter presenter = getPresenter();
					startEmailClient(presenter.getEmail(), presenter.getConference().getName());
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), R.string.no_email_client, Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private void startEmailClient(String email, String title) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		PackageManager packageManager = getActivity().getPackageManager();
		List activities = packageManager.queryIntentActivities(emailIntent, 0);
		// When no installed activity answers the mailto intent, the chooser is skipped and nothing
		// happens, with no toast.
		if (!activities.isEmpty()) {
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.action_icon_email)));
		}
	}

	@Override
	public void onAboutConferenceTaskFinished(@Nullable Conference conference, @Nullable Location mainLocation, Country country, @Nullable String date) {
		// A null conference switches to the empty view and leaves the other fields as they were.
		if (conference == null) {
			showNoConference(getView());
			return;
		}

		hideNoConference(getView());

		eventNameTv.setText(conference.getName());
		// With no main location, both place fields keep their previous text.
		if (mainLocation != null) {
			countryTownTv.setText(mainLocation.getCity() + ", " + country.getCountry());
			nameOfPlaceTv.setText(mainLocation.getName());
		}

		// Raw CRLF line breaks would collapse in Html.fromHtml, so they become <br>; soft hyphens
		// are stripped before parsing.
		String tmpDescription = conference.getDescription().replace("\r\n", "<br>").replace("\u00AD", "");
		descriptionTv.setText(Html.fromHtml(tmpDescription));

		if (conference.getUrl().isEmpty()) {
			linkLayout.setVisibility(View.GONE);
		} else {
			linkLayout.setVisibility(View.VISIBLE);
			String url = conference.getUrl().replace("http://", "").replace("https://", "");
			if (!url.isEmpty() && url.charAt(url.length()-1)== '/') {
				url = url.substring(0, url.length()-1);
			}
			organizerLinkTv.setText(url);
		}

		// A null date, as when the program has no first day, leaves the previous date text.
		if (date != null) {
			dateTv.setText(date);
		}
	}

	@OnClick(R.id.aboutconference_linkLl)
	void onLinkClicked() {
		// Opens the full stored URL, not the shortened text shown in organizerLinkTv.
		MilatorHelper.openBrowser(getContext(), getPresenter().getConference().getUrl());
	}

	@Override
	public void showErrorDialog(Exception e) {
		DialogHelper.showErrorDialog(getContext(), e);
	}

	/**
	 * May arrive off the main thread. The reload that follows refills the views; the options
	 * menu is rebuilt here.
	 */
	@Override
	public void onConferenceUpdate() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.invalidateOptionsMenu();
				}
			});
		}
	}

	@NonNull
	@Override
	public Contract.Presenter createPresenter() {
		// Each new Presenter reads the organizer email from the database on the calling thread and
		// starts a load task at once.
		return new Presenter();
	}

}
