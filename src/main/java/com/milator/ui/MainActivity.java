/*
 * Runs the app's main screen: a sliding side menu and, in main_content_frameLayout, the fragment
 * for the chosen section. The menu's ListView shows a conference key-visual header, entries from
 * SlideMenuAdapter and a footer of main-sponsor images. onCreate builds the menu and action bar,
 * picks the first section, then passes the launch intent to onNewIntent, which opens presentations
 * for a program id or shows a push message. The activity registers with the conference and sponsor
 * managers so that their update callbacks rebind the header image, short name and sponsor footer.
 * It unregisters from both in onDestroy. On tablets in landscape, sliding is disabled and the menu
 * is never toggled.
 */
package com.milator.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindBool;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.MilatorApplication;
import com.milator.Config;
import com.milator.R;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.ConferencesManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.SponsorManager;
import com.milator.bo.Conference;
import com.milator.bo.Program;
import com.milator.bo.Sponsor;
import com.milator.helper.MilatorHelper;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnUpdateConferenceListener;
import com.milator.listener.OnUpdateSponsorsListener;
import com.milator.ui.conference.AboutConferenceFragment;
import com.milator.ui.experts.ExpertsFragment;
import com.milator.ui.favourites.FavouritesFragment;
import com.milator.ui.location.LocationFragment;
import com.milator.ui.presentations.PresentationsFragment;
import com.milator.util.FragmentManager;
import com.milator.util.ScaleTransform;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class MainActivity extends SlidingActivity implements
    OnUpdateConferenceListener, OnUpdateSponsorsListener {

  private ImageView headerImageView;
  /**
   * Set once the footer view is added. The adapter is attached only when this and isHeaderReady
   * are both true, because ListView on older Android versions rejects header and footer views
   * added after setAdapter.
   */
  private boolean isFooterReady = false;
  /**
   * Set once the header image view is added; pairs with isFooterReady in initMenuAdapter.
   */
  private boolean isHeaderReady = false;
  private LinearLayout mainSponsorContainerLayout;
  private ListView menuListView;
  private SlidingMenu slidingMenu;
  private Unbinder unbinder;
  /**
   * Shared with selectItem and openPresentationFragment, which call notifyDataSetChanged to redraw
   * the selection highlight.
   */
  public SlideMenuAdapter adapter;
  /**
   * Filled from R.bool.isTablet when ButterKnife.bind runs in onCreate, so it is only valid after
   * that call.
   */
  @BindBool(R.bool.isTablet) boolean isTablet;

  /**
   * Defaults to true; only an explicit EXTRA_HAS_CONFERENCE extra changes it. initMenu combines it
   * with isTablet.
   */
  private boolean hasConference = true;

  /**
   * Loaded in onCreate and reloaded in onConferenceUpdate; may be null, so every use checks it
   * first.
   */
  private Conference conference;

  public static final String EXTRA_HAS_ALARM = "has_alarm";
  public static final String EXTRA_HAS_CONFERENCE = "has_conference";

  public static final String EXTRA_PROGRAM_ID = "programId";

  public static final int FRAGMENT_CONTAINER = R.id.main_content_frameLayout;
  public static final String EXTRA_GCM_MESSAGE = "gcm_message";

  /**
   * CLEAR_TOP with SINGLE_TOP makes a running instance at the top receive this intent in
   * onNewIntent instead of being recreated. The program id there replaces the content with
   * presentations.
   */
  public static Intent getIntent(Context context, int programId, boolean hasAlarm) {
    Intent intent = new Intent(context, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(EXTRA_PROGRAM_ID, programId);
    intent.putExtra(EXTRA_HAS_ALARM, hasAlarm);
    return intent;
  }

  @Override protected void onResume() {
    super.onResume();
    // Cleared again in onStop and onDestroy, so the flag is true only between resume and stop.
    Config.isAppInForeground = true;
  }

  @Override protected void onStop() {
    Config.isAppInForeground = false;
    super.onStop();
  }

  @Override public void onDestroy() {
    if (slidingMenu != null) {
      // Closes the menu without animation before teardown.
      slidingMenu.showContent(false);
    }
    // Unregistering here keeps the managers from calling back into a destroyed activity.
    ConferencesManager.getInstance().removeOnUpdateConferenceListener(this);
    SponsorManager.getInstance().deleteOnUpdateSponsorsListener(this);

    Config.isAppInForeground = false;

    super.onDestroy();

    unbinder.unbind();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_main_activity);
    // Must run before initMenu, because the binding is what sets isTablet.
    unbinder = ButterKnife.bind(this);


    Intent startIntent = getIntent();

    // The hasExtra check keeps the default of true when the extra is absent; getBooleanExtra alone
    // would fall back to false.
    if (startIntent.hasExtra(EXTRA_HAS_CONFERENCE)) {
      this.hasConference = startIntent.getBooleanExtra(EXTRA_HAS_CONFERENCE, false);
    }

    try {
      ConferencesManager conferencesManager = ConferencesManager.getInstance();

      conferencesManager.setOnUpdateConferenceListener(this);
      this.conference = conferencesManager.getConferenceById(Config.CONFERENCE_ID);

      // initMenu must come before selectItem, which uses adapter and slidingMenu.
      initMenu();
      initActionBar();
      MilatorApplication.setOrientation(this);

      // Only on first creation; when recreated, the fragment manager restores the previous section
      // itself.
      if (savedInstanceState == null) {
        // selects the main menu entry (0 ... favourite fragment)
        boolean isEmptyFavList =
            ProgramManager.getInstance().getFavouritesPrograms().size() <= 0;

        // Favourites open first only when at least one favourite exists; otherwise presentations
        // open. Without a named conference, the info screen is shown.
        if (conference != null && conference.getName() != null && !conference.getName().isEmpty()) {
          selectItem(!isEmptyFavList ? FavouritesFragment.DRAWER_LIST_POSITION
              : PresentationsFragment.DRAWER_LIST_POSITION);
        } else {
          // if there is no conference at this time

          selectItem(MilatorInfoFragment.DRAWER_LIST_POSITION);
        }
      }
    } catch (SQLException e) {
      // A database error is only logged; the steps after the failing call, possibly including the
      // initial section, are skipped.
      Timber.e(e, "Database exception while creating main activity");
    }

    // The launching intent goes through the same extra handling as later intents, so a program id
    // or message in it takes effect on first start too. A recreated activity keeps its restored
    // fragments and shows no message again.
    if (savedInstanceState == null && getIntent() != null) {
      onNewIntent(getIntent());
    }
  }

  private void initMenu() {
    headerImageView = new ImageView(this);

    // A tablet with a conference puts the real menu layout behind the content only in portrait. In
    // landscape an empty view goes behind, and sliding is disabled below.
    if (hasConference && isTablet) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        setBehindContentView(R.layout.slidemenu_layout);
        slidingMenu = getSlidingMenu();
      } else {
        View view = new View(this);

        setBehindContentView(view);
        slidingMenu = getSlidingMenu();
      }
    } else {
      setBehindContentView(R.layout.slidemenu_layout);
      slidingMenu = getSlidingMenu();
    }

    // The offset is how much of the content stays visible when the menu is open.
    int width = getResources().getDimensionPixelSize(R.dimen.slidingMenu_behindOffset);

    slidingMenu.setBehindOffset(width);

    if (isTablet && getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      // This applies to every landscape tablet, whether or not hasConference is set.
      slidingMenu.setSlidingEnabled(false);
    }

    //menu main view
    menuListView = (ListView) findViewById(R.id.slidemenu_itemsLv);

    // Created here but attached only after both footer and header exist.
    adapter = new SlideMenuAdapter(getApplicationContext());

    // Footer first, then header. Each calls initMenuAdapter; after the footer, isHeaderReady is
    // still false so nothing happens, and after the header both flags are true and setAdapter
    // runs.
    setMenuFooterView();

    setMenuHeaderView();

    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the list position, so with the one header image, list position 1
        // becomes menu position 0.
        selectItem(position - menuListView.getHeaderViewsCount());
      }
    });

    //initialize info icon view in slide menu
    findViewById(R.id.menu_info_icon).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        selectItem(MilatorInfoFragment.DRAWER_LIST_POSITION);
      }
    });

    //initialize the conference short name TextView
    if (conference != null
        && conference.getShortName() != null
        && !conference.getShortName().isEmpty()) {
      ((TextView) findViewById(R.id.slidemenu_conf_short_name))
          .setText(conference.getShortName());
    }
  }

  private void setMenuHeaderView() {
    headerImageView.setAdjustViewBounds(true);
    // The false flag makes the header unselectable, so tapping it does not reach the item click
    // listener.
    menuListView.addHeaderView(headerImageView, "brandImage", false);

    isHeaderReady = true;

    initMenuAdapter();

    // Keys that are null, empty or contain "stillnoimage" are not loaded, and the header stays
    // blank.
    if (conference != null
        && conference.getKeyVisual() != null
        && !conference.getKeyVisual().isEmpty()
        && !conference.getKeyVisual().contains("stillnoimage")) {
      Picasso.with(this)
          .load(conference.getKeyVisual())
          .into(headerImageView, new Callback() {
            @Override public void onSuccess() {
              // Redraws after the asynchronous load, since the adjusted bounds can change the
              // list's layout.
              headerImageView.invalidate();
              menuListView.invalidate();
            }

            @Override public void onError() {
            }
          });
    }
  }

  private void setMenuFooterView() {
    try {
      View menuFooterView =
          LayoutInflater.from(this).inflate(R.layout.view_footer_header, menuListView, false);

      mainSponsorContainerLayout = (LinearLayout) menuFooterView.findViewById(R.id
          .footer_view_mainsponsorLl);

      SponsorManager sponsorManager = SponsorManager.getInstance();

      List<Sponsor> mainSponsors = sponsorManager.getMainSponsors();

      // Registering here makes onSponsorUpdate rebuild this footer later.
      sponsorManager.setOnUpdateSponsorsListener(this);

      bindMainSponsorToMenu(mainSponsors);

      menuListView.addFooterView(menuFooterView, "mainSponsor", false);
      isFooterReady = true;
      initMenuAdapter();
    } catch (SQLException e) {
      Timber.e(e);
      // In this path isFooterReady stays false, so initMenuAdapter never attaches the adapter.
      DialogHelper.showErrorDialog(this, e);
    }
  }

  /**
   * Rebuilds the container from scratch each time, so repeated updates do not pile up images. Runs
   * on the UI thread from both setMenuFooterView and onSponsorUpdate.
   */
  private void bindMainSponsorToMenu(List<Sponsor> mainSponsors) {
    if (mainSponsorContainerLayout.getChildCount() > 0) {
      mainSponsorContainerLayout.removeAllViews();
    }

    for (final Sponsor mainSponsor : mainSponsors) {
      // Null sponsors and sponsors without a normal image are skipped.
      if (mainSponsor != null && mainSponsor.getMainsponsorImageNormal() != null) {
        ImageView imageView = new ImageView(this);

        //set layout params for image view within container layout
        LinearLayout.LayoutParams ivParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        imageView.setLayoutParams(ivParams);

        imageView.setAdjustViewBounds(true);
        imageView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen
            .sponsor_main_paddingBottom));

        Picasso.with(this)
            .load(mainSponsor.getMainsponsorImageNormal())
            .transform(new ScaleTransform(1.8, getApplicationContext()))
            .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // A tap opens the browser only for a non-empty URL.
            if (mainSponsor.getUrl() != null && !mainSponsor.getUrl().isEmpty()) {
              MilatorHelper.openBrowser(MainActivity.this, mainSponsor.getUrl());
            }
          }
        });

        mainSponsorContainerLayout.addView(imageView);
      }
    }

    // Visibility follows the list, not the views added: a list holding only sponsors without
    // images stays VISIBLE but empty.
    if (mainSponsors.isEmpty()) {
      mainSponsorContainerLayout.setVisibility(View.GONE);
    } else {
      mainSponsorContainerLayout.setVisibility(View.VISIBLE);
    }

    menuListView.invalidate();
    mainSponsorContainerLayout.invalidate();
  }

  /**
   * Called twice during menu setup; only the second call, with both flags true, attaches the
   * adapter.
   */
  private void initMenuAdapter() {
    if (isFooterReady && isHeaderReady) {
      menuListView.setAdapter(adapter);
    }
  }

  /**
   * A program id takes precedence over a push message; with neither extra, nothing changes.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    if (intent.hasExtra(EXTRA_PROGRAM_ID)) {
      Program program;

      // -1 is returned when the extra is not an int.
      int programId = intent.getIntExtra(EXTRA_PROGRAM_ID, -1);

      program = ProgramManager.getInstance().getProgramById(programId);

      // Replaced without a back-stack entry, so Back does not return to the screen shown before.
      FragmentManager.replaceWithoutBackStack(getSupportFragmentManager(),
          FRAGMENT_CONTAINER,
          new PresentationsFragment(),
          PresentationsFragment.getBundle(true, program));
    } else if (intent.hasExtra(EXTRA_GCM_MESSAGE)) {
      DialogHelper.createInfoDialog(this, intent.getStringExtra(EXTRA_GCM_MESSAGE));
    }
  }

  /**
   * The posted runnable runs after state saving completes and closes an open menu on tablets or on
   * any device in landscape.
   */
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    if (isTablet
        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      new Handler().post(new Runnable() {
        @Override public void run() {
          if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
          }
        }
      });
    }
  }

  /**
   * Home toggles the menu only where it slides: phones, or tablets in portrait.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        if (!isTablet || getResources().getConfiguration().orientation
            == Configuration.ORIENTATION_PORTRAIT) {
          slidingMenu.toggle();
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Maps a menu position to a fragment and adds each replacement to the back stack. An unknown
   * position replaces nothing but still updates the highlighted item.
   */
  private void selectItem(int position) {
    switch (position) {
      case FavouritesFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new FavouritesFragment());
        break;
      case PresentationsFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new PresentationsFragment());

        break;
      case ExpertsFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new ExpertsFragment());
        break;
      case LocationFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new LocationFragment());

        break;
      case AboutConferenceFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new AboutConferenceFragment(),
            AboutConferenceFragment.getBundle(conference));
        break;
      case PartnersFragment.DRAWER_LIST_POSITION:
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new PartnersFragment());
        break;
      case MilatorInfoFragment.DRAWER_LIST_POSITION:
        //show the milator info when tapping on the info icon
        FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
            R.id.main_content_frameLayout, new MilatorInfoFragment());
        break;
    }

    // selectedItem is static on the adapter class, so the highlight is shared by every adapter
    // instance.
    SlideMenuAdapter.selectedItem = position;
    adapter.notifyDataSetChanged();

    // Where the menu slides, an open menu is closed 300 ms after the selection.
    if (!isTablet || getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT) {
      if (slidingMenu.isMenuShowing()) {
        // close the menu after a short delay
        new Handler().postDelayed(new Runnable() {
          public void run() {
            slidingMenu.toggle();
          }
        }, 300L);
      }
    }
  }

  /**
   * Highlights presentations and opens them with getBundle(true) without touching the menu's open
   * state.
   */
  public void openPresentationFragment() {
    SlideMenuAdapter.selectedItem = PresentationsFragment.DRAWER_LIST_POSITION;
    adapter.notifyDataSetChanged();
    FragmentManager.replaceWithBackStack(getSupportFragmentManager(),
        R.id.main_content_frameLayout, new PresentationsFragment(),
        PresentationsFragment.getBundle(true));
  }

  /**
   * Landscape tablets get only the custom title view, with no home or up icon, matching the
   * disabled sliding.
   */
  private void initActionBar() {
    ActionBar actionBar = getSupportActionBar();

    if (isTablet
        && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    } else {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
          | ActionBar.DISPLAY_HOME_AS_UP
          | ActionBar.DISPLAY_SHOW_CUSTOM);
    }
  }

  /**
   * Inflates a fresh title view on every call and sets it as the action bar's custom view. Does
   * nothing without an action bar.
   */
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

  /**
   * The up button is shown only when requested and the menu can slide; otherwise only the custom
   * title stays.
   */
  public void setHomeButtonEnabled(boolean enable) {
    ActionBar actionBar = getSupportActionBar();

    if (enable && (!isTablet
        || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
          | ActionBar.DISPLAY_HOME_AS_UP
          | ActionBar.DISPLAY_SHOW_CUSTOM);
    } else {
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
  }

  /**
   * Every menu selection adds a back-stack entry, so a count of 1 means only the first section is
   * left. Back then asks before finishing instead of leaving an empty container.
   */
  @Override public void onBackPressed() {
    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
      AlertDialog exitDialog =
          new AlertDialog.Builder(this).setTitle(R.string.dialog_exit_title)
              .setMessage(R.string.dialog_exit_message)
              .setNegativeButton(R.string.btn_cancel, null)
              .create();

      if (!exitDialog.isShowing()) {
        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });
        exitDialog.show();
      } else {
        exitDialog.dismiss();
      }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Reloads the conference and hands the view changes to runOnUiThread, so it can be called from
   * any thread.
   */
  @Override public void onConferenceUpdate() {
    try {
      conference = ConferencesManager.getInstance().getConferenceById(Config.CONFERENCE_ID);

      if (conference != null) {
        runOnUiThread(new Runnable() {
          @Override public void run() {
            // Here only a null key visual is skipped. skipMemoryCache makes Picasso fetch again
            // instead of reusing the cached bitmap for the same URL.
            if (headerImageView != null && conference.getKeyVisual() != null) {
              headerImageView.setAdjustViewBounds(true);

              Picasso.with(MainActivity.this)
                  .load(conference.getKeyVisual())
                  .skipMemoryCache()
                  .into(headerImageView, new Callback() {
                    @Override public void onSuccess() {
                      headerImageView.invalidate();
                      menuListView.invalidate();
                    }

                    @Override public void onError() {
                      headerImageView.invalidate();
                      menuListView.invalidate();
                    }
                  });
            }
          }
        });

        if (conference.getShortName() != null && !conference.getShortName().isEmpty()) {
          runOnUiThread(new Runnable() {
            @Override public void run() {
              ((TextView) findViewById(R.id.slidemenu_conf_short_name))
                  .setText(conference.getShortName());
            }
          });
        }
      }
    } catch (SQLException e) {
      Timber.e(e, "Failed to get conference");
    }
  }

  /**
   * The database query and the rebind both run inside the UI-thread runnable.
   */
  @Override public void onSponsorUpdate() {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          SponsorManager manager = SponsorManager.getInstance();
          List<Sponsor> mainSponsors = manager.getMainSponsors();

          bindMainSponsorToMenu(mainSponsors);
        } catch (SQLException e) {
          Timber.e(e, "Failed to get main sponsors");
        }
      }
    });
  }
}
