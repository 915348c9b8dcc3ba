/*
 * Shows one program's details: name, time, room, an HTML description, experts grouped under
 * headers, a favourite toggle and a rating prompt. The program id arrives in the Bundle built by
 * getBundle; onCreateView loads the program, and setViews fills every widget from it, its room and
 * its day. Between attach and detach the fragment listens to ProgramManager. On an update while
 * visible, it reloads the program by id and redraws it, or switches to the presentations list if
 * the program is gone. Favourite and rating changes are written back through ProgramManager.
 */
package com.milator.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milator.R;
import com.milator.adapter.ExpertWithHeaderAdapter;
import com.milator.adapter.SlideMenuAdapter;
import com.milator.bl.NotificationManager;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.RatingJob;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.Program;
import com.milator.bo.Room;
import com.milator.helper.MilatorHelper;
import com.milator.helper.DialogHelper;
import com.milator.listener.OnUpdatePresentationsListener;
import com.milator.ui.expertdetail.ExpertDetailFragment;
import com.milator.ui.presentations.PresentationsFragment;
import com.milator.ui.view.ProgramListView;
import com.milator.ui.view.RatingDialog;
import com.milator.util.FragmentManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class PresentationDetailFragment extends Fragment implements OnUpdatePresentationsListener {
    /**
     * Argument key shared by getBundle and onCreateView.
     */
    private static final String EXTRA_PROGRAM_ID = "programId";
    @BindView(R.id.presentation_detail_descriptionTv)
    TextView descriptionTv;
    @BindView(R.id.presentation_detail_nameTv)
    TextView nameTv;
    @BindView(R.id.presentation_detail_timeTv)
    TextView timeTv;
    @BindView(R.id.presentation_detail_typeTv)
    TextView typeTv;
    @BindView(R.id.presentation_detail_expertTitleLayout)
    LinearLayout expertTitleLl;
    @BindView(R.id.presentation_detail_expertListView)
    ProgramListView expertsListView;
    @BindView(R.id.presentation_detail_favouriteBtn)
    Button favouritesBtn;
    @BindView(R.id.presentation_detail_rateNowBt)
    Button rateNowBt;
    @BindView(R.id.presentation_detail_closeBt)
    RelativeLayout hintCloseRl;
    @BindView(R.id.presentation_detail_rateNowRootLl)
    LinearLayout rateNowRootLl;
    @BindView(R.id.presentation_detail_favouritesRootLl)
    LinearLayout favouritesRootLl;
    /**
     * Stays null when the arguments lack the id or no program matches it; view setup and the title
     * are then skipped, and the layout shows its defaults.
     */
    private Program program;
    private ExpertWithHeaderAdapter expertsAdapter;
    private Unbinder unbinder;

    /**
     * Callers pass the returned Bundle as this fragment's arguments; for example, getBundle(42)
     * makes onCreateView load the program with id 42.
     */
    public static Bundle getBundle(int programId) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PROGRAM_ID, programId);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here is paired with removal in onDetach, so updates only reach an attached
        // fragment.
        ProgramManager.getInstance().setOnUpdatePresentationsListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ProgramManager.getInstance().removeOnUpdatePresentationsListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
        updateMenuPosition();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_presentation_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundle arguments = getArguments();
        // The id is read only when its key is present; -1 is just the getInt default.
        if (arguments != null && arguments.containsKey(EXTRA_PROGRAM_ID))
            program = ProgramManager.getInstance().getProgramById(getArguments().getInt(EXTRA_PROGRAM_ID, -1));
        if (program != null) {
            try {
                setViews(program);
            } catch (SQLException e) {
                Timber.e(e);
                DialogHelper.showErrorDialog(getActivity(), e);
            }
        }
        // The drawer highlights the presentations entry, because this detail screen belongs to
        // that section.
        updateMenuPosition();
        return rootView;
    }

    private void updateMenuPosition() {
        SlideMenuAdapter.selectedItem = PresentationsFragment.DRAWER_LIST_POSITION;
        ((MainActivity) getActivity()).adapter.notifyDataSetChanged();
    }

    /**
     * SQLException from these lookups propagates to both callers, which log it. Click listeners
     * are set again on every call, replacing the earlier ones.
     */
    private void setViews(final Program program) throws SQLException {
        Room room = ProgramManager.getInstance().getRoomBy(program.getRoomId());
        nameTv.setText(program.getName());
        timeTv.setText(program.getTime());
        // CRLF line breaks become <br> so Html.fromHtml keeps them, and soft hyphens (U+00AD) are
        // removed. For example, "A\r\nB" becomes "A<br>B".
        String fixedString = program.getDescription().replace("\r\n", "<br>").replace("\u00ad", "");
        descriptionTv.setText(Html.fromHtml(fixedString));
        typeTv.setText(room.getName());
        // The room colour is stored without '#', so one is prefixed. The time and type text
        // colours are derived from that colour, which also fills the favourites bar.
        timeTv.setTextColor(MilatorHelper.getContrastYIQ("#" + room.getColor()));
        typeTv.setTextColor(MilatorHelper.getContrastYIQ("#" + room.getColor()));
        favouritesRootLl.setBackgroundColor(Color.parseColor("#" + room.getColor()));

        final Day day = ProgramManager.getInstance().getDay(program.getDayId());

        // The icon and label show the current favourite state; addToFavourite sets the same pair
        // when it toggles.
        if (program.isFavourite()) {
            favouritesBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_filled_white_28dp), null, null, null);
            favouritesBtn.setText(R.string.favourite_added_text);
        } else {
            favouritesBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_empty_white_28dp), null, null, null);
            favouritesBtn.setText(R.string.favourite_text);
        }

        // The favourite button is hidden once the program's end time, computed on its day's
        // calendar, is earlier than now.
        Calendar todayCal = Calendar.getInstance(TimeZone.getDefault());
        todayCal.setTimeInMillis(System.currentTimeMillis());
        // this.program and the parameter are the same object in both callers: onCreateView passes
        // the field, and the update handler assigns the field first.
        if (this.program.getEndTime(day.getDayCalendar()).before(todayCal)) {
            favouritesBtn.setVisibility(View.GONE);
        } else {
            favouritesBtn.setVisibility(View.VISIBLE);
        }
        favouritesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToFavourite(program, day);
            }
        });

        initExpertList();

        rateNowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateDialog(program);
            }
        });

        // hintHide is saved so the rating prompt stays hidden on later visits; if saving fails, it
        // is only logged and the prompt stays visible.
        hintCloseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    program.setHintHide(true);
                    ProgramManager.getInstance().updateProgram(program);
                    rateNowRootLl.setVisibility(View.GONE);
                } catch (SQLException e) {
                    Timber.e(e, "Failed to update program");
                }
            }
        });

        // The rating prompt shows only when the program has ended, the hint was not dismissed, no
        // rating exists yet (0), and ratings are enabled in PrefManager.
        if (this.program != null && this.program.getEndTime(day.getDayCalendar()).before(Calendar.getInstance(TimeZone.getDefault()))
                && !this.program.isHintHide() && this.program.getRating() == 0
                && PrefManager.getInstance().isRatingEnabled()) {
            rateNowRootLl.setVisibility(View.VISIBLE);
        } else {
            rateNowRootLl.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles the favourite state. Adding only happens when visibility equals 1; otherwise the
     * click does nothing. Both directions set the flag first and then call addProgramToFavourite,
     * so that call saves whichever state the program now has. A notification is scheduled on add
     * and removed on removal.
     */
    private void addToFavourite(Program program, Day day) {
        if (!program.isFavourite()) {
            if (program.getVisibility() == 1) {
                program.setFavourite(true);
                ProgramManager.getInstance().addProgramToFavourite(program);
                NotificationManager.getInstance(getActivity().getApplicationContext()).setNotificationForFavourite(program, day, true);
                favouritesBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_filled_white_28dp), null, null, null);
                favouritesBtn.setText(R.string.favourite_added_text);
            }
        } else {
            program.setFavourite(false);
            ProgramManager.getInstance().addProgramToFavourite(program);
            NotificationManager.getInstance(getActivity().getApplicationContext()).removeNotificationForFavourite(program);
            favouritesBtn.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_star_empty_white_28dp), null, null, null);
            favouritesBtn.setText(R.string.favourite_text);
        }
    }

    /**
     * The title becomes "dayName, date" from the program's day; nothing changes if that day is not
     * found.
     */
    private void setTitle() {
        // The program is missing when no valid id was passed in the arguments
        if (this.program == null) {
            return;
        }
        Day day = ProgramManager.getInstance().getDay(this.program.getDayId());
        if (day != null) {
            String title = day.getDayName() + ", " + day.getDate();
            setTitleText(title);
        }
    }

    private void showRateDialog(final Program program) {
        // Builds "Name (Company), " for each expert and trims the last separator. Example: A at X
        // plus B with no company gives "A (X), B, ", which becomes "A (X), B".
        StringBuilder experts = new StringBuilder();
        List<Expert> expertList = program.getExperts();

        if (expertList != null && !expertList.isEmpty()) {
            for (Expert expert : expertList) {
                experts.append(expert.getFullName());
                if (!expert.getCompanyName().isEmpty()) {
                    experts.append(" (");
                    experts.append(expert.getCompanyName());
                    experts.append(')');
                }
                experts.append(", ");
            }
        }

        final RatingDialog ratingDialog = new RatingDialog(getActivity());
        ratingDialog.setRating(program.getRating());
        ratingDialog.setTitle(program.getName());
        // A length above 2 means at least one expert was appended; with no experts, the dialog
        // gets no experts text.
        if (experts.length() > 2)
            ratingDialog.setExpertsText(experts.substring(0, experts.length() - 2));
        ratingDialog.setOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming hides the prompt, marks the hint hidden, stores the chosen rating and
                // saves the program.
                rateNowRootLl.setVisibility(View.GONE);
                program.setHintHide(true);
                program.setRating(ratingDialog.getRatingNumber());

                try {
                    ProgramManager.getInstance().updateProgram(program);
                } catch (SQLException e) {
                    Timber.e(e, "Failed to update program");
                }

                // The rating job starts with the program id even if the save above failed.
                RatingJob.start(program.getId());

                ratingDialog.dismiss();
            }
        });
        ratingDialog.show();
    }

    private void initExpertList() {
        // Each pair holds a header label and the experts under it; with none, both the title and
        // the list are hidden.
        List<Pair<String, List<Expert>>> expertByProgramList = ProgramManager.getInstance().getExpertByProgram(program);
        if (expertByProgramList == null || expertByProgramList.isEmpty()) {
            expertTitleLl.setVisibility(View.GONE);
            expertsListView.setVisibility(View.GONE);
        } else {
            expertsListView.setVisibility(View.VISIBLE);
            expertTitleLl.setVisibility(View.VISIBLE);
            expertsAdapter = new ExpertWithHeaderAdapter(expertByProgramList);
            expertsListView.setAdapter(expertsAdapter);
            // The list's height is set from its rows by MilatorHelper.
            MilatorHelper.setListViewHeightBasedOnChildren(expertsAdapter, expertsListView);

            expertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The tapped expert is looked up through the adapter by list position.
                    Expert expert = expertsAdapter.getItem(position);
                    bundle.putParcelable(ExpertDetailFragment.EXTRA_EXPERT, expert);
                    // The expert is passed to the detail screen under EXTRA_EXPERT, and the screen
                    // goes on the back stack.
                    FragmentManager.replaceWithBackStack(getFragmentManager(), R.id.main_content_frameLayout, new ExpertDetailFragment(), bundle);
                }
            });
        }
    }

    /**
     * Sets the activity title and, when the action bar exists, shows the same text as a centred
     * 18sp custom view. This requires the host to be MainActivity.
     */
    private void setTitleText(String title) {
        getActivity().setTitle(title);
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            TextView titleTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.view_actionbar_title_text, null);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleTextView.setText(title);
            ((MainActivity) getActivity()).getSupportActionBar().setCustomView(titleTextView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                            ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    @Override
    public void onUpdatePresentationsListener() {
        // Only a visible fragment reacts; the work is posted to the UI thread because it redraws
        // views.
        if (isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The program is reloaded by the id of the one currently shown.
                        Program presentation = ProgramManager.getInstance().getProgramById(program.getId());
                        if (presentation != null) {
                            PresentationDetailFragment.this.program = presentation;
                            setViews(presentation);
                            setTitle();
                        } else {
                            // If the program no longer exists, this screen is popped and the
                            // presentations list is opened on the back stack.
                            getActivity().onBackPressed();
                            FragmentManager.replaceWithBackStack(getFragmentManager(), R.id.main_content_frameLayout, new PresentationsFragment());
                        }
                    } catch (SQLException exc) {
                        Timber.e(exc, "Failed to update presentation detail");
                    }
                }
            });
        }
    }
}
