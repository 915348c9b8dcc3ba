/*
 * A RecyclerView adapter that turns a list of Program objects into schedule rows. It picks the
 * child or normal row layout from the program's parent id. It fills the name, time and room
 * colour. It then chooses the action icons from the program's visibility value and from how its
 * start and end compare with a Calendar captured once in the constructor. The choices are a
 * favourite star, a "now" label with progress, a rating heart or like icon, or nothing. For MAIN
 * rows, a tap on the action area either toggles the favourite through ProgramManager or opens a
 * RatingDialog that saves the new rating and starts a RatingJob. The constructor also starts a
 * background task that calls three getters on every program in the list.
 */
package com.milator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milator.R;
import com.milator.async.SafeAsyncTask;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.RatingJob;
import com.milator.bo.Day;
import com.milator.bo.Program;
import com.milator.listener.OnFavouritesListChangeListener;
import com.milator.ui.view.RatingDialog;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class ProgramsAdapter extends BaseRecyclerAdapter<Program, ProgramsAdapter.ViewHolder>{
    /**
     * Public values that program.getVisibility() may hold; only GENERAL is compared in the shown
     * code.
     */
    public static final int PARENT = 3;
    public static final int GENERAL = 2;

    /**
     * MAIN serves two roles: it is the view type for top-level rows and the visibility value that
     * selects setMainVisibility.
     */
    private static final int MAIN = 1;
    /**
     * View type for programs whose parent id is above zero; it selects the child layout.
     */
    private static final int CHILDREN = 4;

    /**
     * Icon states passed to setActionIconsVisibility; each one decides which of the star, now
     * label, progress image, heart and like views is shown.
     */
    private static final int BEFORE_VISIBILITY = 0;
    private static final int AFTER_VISIBILITY = 1;
    private static final int NOW_VISIBILITY = 2;
    private static final int NONE_VISIBILITY = 3;

    private final int generalCellBgColor;
    private final int generalCellActionBgAfterEndOfPresentationColor;
    private final int parentDividerColor;
    private final int dividerColor;
    /**
     * Taken once and never advanced in the shown code, so every running, started and ended test
     * uses the moment this adapter was built.
     */
    private final Calendar currentCalendar;
    private final Context context;
    /**
     * Stays null unless the three-argument constructor is used; it is passed unchanged to
     * ProgramManager on favourite taps.
     */
    private OnFavouritesListChangeListener onFavouritesListChangeListener;

    public ProgramsAdapter(List<Program> programsList, Context context) {
        super(programsList);
        generalCellBgColor = ContextCompat.getColor(context, R.color.gray_style_2);
        generalCellActionBgAfterEndOfPresentationColor = ContextCompat.getColor(context, R.color.gray_style_3);
        parentDividerColor = ContextCompat.getColor(context, R.color.gray_style_4);
        dividerColor = ContextCompat.getColor(context, R.color.divider_color);
        currentCalendar = Calendar.getInstance(TimeZone.getDefault());
        onFavouritesListChangeListener = null;

        this.context = context;

        // Started last, after every field is assigned; the task walks the list given to super.
        new LazyInitializationTask().execute();
    }

    public ProgramsAdapter(List<Program> programsList, Context context, OnFavouritesListChangeListener onFavouritesListChangeListener) {
        // Delegates first, so the background task is already running when the listener is
        // assigned.
        this(programsList, context);

        this.onFavouritesListChangeListener = onFavouritesListChangeListener;
    }

    @Override
    public int getItemViewType(int position) {
        Program program = getItemAtIndex(position);

        // Any positive parent id selects the child layout. Zero or a negative id selects the
        // normal layout.
        if (program.getParentId() > 0) {
            return CHILDREN;
        }
        else {
            return MAIN;
        }
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View programBaseView;
        // Every view type other than CHILDREN, including MAIN, falls to the normal layout.
        switch(viewType) {
            case CHILDREN:
                programBaseView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_presentation_child, parent, false);
                break;
            default:
                programBaseView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_presentation_normal, parent, false);
                break;
        }
        return new ViewHolder(programBaseView);

    }

    @Override
    protected void onBindBaseViewHolder(ViewHolder holder, int position) {
        final Program program = getItemAtIndex(position);

        holder.nameTv.setText(program.getName());
        holder.timeTv.setText(program.getTime());

        // A program without a room gets a transparent colour bar and empty type text, so a
        // recycled row does not keep the previous room.
        if (program.getRoom() != null) {
            holder.colorLayout.setBackgroundColor(program.getRoom().getColorAsInt());
            holder.typeTv.setText(program.getRoom().getName());
        } else {
            holder.colorLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.typeTv.setText("");
        }

        // Clears any listener left from a MAIN row that used this recycled holder; only MAIN rows
        // set one again. Visibility values other than MAIN or GENERAL skip both branches.
        holder.actionContainerRl.setOnClickListener(null);
        if (program.getVisibility() == MAIN) {
            setMainVisibility(holder, program);
        } else if (program.getVisibility() == GENERAL) {
            setGeneralVisibility(holder, program);
        }

        // Runs for both visibility branches and for programs with any other visibility value.
        setDivider(holder, program);

        // Rows for programs that have children get a disabled content background, and all other
        // rows get an enabled one.
        if (program.isHasChild()) {
            holder.contentBackground.setEnabled(false);
        }
        else {
            holder.contentBackground.setEnabled(true);
        }

        if (program.getSectionHeaderTitle() != null) {
            // Only some layouts contain a section header, so both branches check for the nullable
            // view before using it.
            if (holder.sectionHeader != null) {
                holder.sectionHeader.setVisibility(View.VISIBLE);
                holder.sectionHeaderTitleTv.setText(program.getSectionHeaderTitle());
            }
        }
        else {
            if (holder.sectionHeader != null) {
                holder.sectionHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters. isProgramNotEnded is true whenever the end is later than now, which
     * includes running programs, so the running check must come first. The final else branch is
     * reached only when the end is not after now.
     */
    private void setMainVisibility(final ViewHolder holder, final Program program) {
        if (isProgramRunningAtNow(program)) {
            // A running children program keeps the favourite star instead of the now label and
            // progress bar.
            if (program.isChildren()) {
                setActionIconsVisibility(holder, program, BEFORE_VISIBILITY);
            }
            else {
                setActionIconsVisibility(holder, program, NOW_VISIBILITY);
            }
        }
        else if (isProgramNotEnded(program)) {
            if (program.isHasChild()) {
                setActionIconsVisibility(holder, program, NONE_VISIBILITY);
            }
            else {
                setActionIconsVisibility(holder, program, BEFORE_VISIBILITY);
            }
        }
        else {
            if (program.isHasChild()) {
                setActionIconsVisibility(holder, program, NONE_VISIBILITY);
            }
            else {
                setActionIconsVisibility(holder, program, AFTER_VISIBILITY);
            }
            // Set after setActionIconsVisibility because that call first resets the action area to
            // transparent.
            holder.actionContainerRl.setBackgroundColor(generalCellActionBgAfterEndOfPresentationColor);
        }

        // Parent rows never show expert text. For other rows the text is hidden when
        // getExpertsCompanyCountry returns null.
        if (!program.isHasChild()) {
            String expertCategoryText = program.getExpertsCompanyCountry();
            if (expertCategoryText != null) {
                holder.expertNameTv.setVisibility(View.VISIBLE);
                holder.expertNameTv.setText(expertCategoryText);
            } else {
                holder.expertNameTv.setVisibility(View.GONE);
            }

            if (program.isChildren()) {
                holder.timeTv.setVisibility(View.GONE);
                holder.typeTv.setVisibility(View.GONE);
            }
            else {
                holder.timeTv.setVisibility(View.VISIBLE);
                holder.typeTv.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.expertNameTv.setVisibility(View.GONE);
        }

        // Resets the data area, which setGeneralVisibility paints gray, in case this holder last
        // showed a GENERAL row.
        holder.dataContainerRl.setBackgroundColor(Color.TRANSPARENT);
        // The program id is kept as the action area's tag on every bind.
        holder.actionContainerRl.setTag(program.getId());
        holder.actionContainerRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A program that has not ended toggles the favourite. An ended one opens the
                // rating dialog only if it had started and rating is enabled, for example
                // 09:00–10:00 seen at 10:30. Otherwise the tap does nothing.
                if(isProgramNotEnded(program) || (isProgramRunningAtNow(program) && program.isChildren())) {
                    ProgramManager.getInstance().handleFavouriteAction(program, holder.favouriteIconIv, onFavouritesListChangeListener);
                }
                else if(isProgramStarted(program) && PrefManager.getInstance().isRatingEnabled()) {
                    //show RatingDialog
                    showRatingBar(program, holder);
                }
            }
        });
    }

    private void setGeneralVisibility(ViewHolder holder, Program program) {
        holder.timeTv.setVisibility(View.VISIBLE);
        // A zero-length program (start timestamp equal to end) hides its time and icons. This
        // branch is tested first, so such a program is never treated as running.
        if (program.getStartTimestamp() == program.getEndTimestamp()) {
            setActionIconsVisibility(holder, program, NONE_VISIBILITY);
            holder.timeTv.setVisibility(View.GONE);
            holder.actionContainerRl.setBackgroundColor(generalCellBgColor);
        }
        else if (isProgramRunningAtNow(program)) {
            setActionIconsVisibility(holder, program, NOW_VISIBILITY);
            holder.actionContainerRl.setBackgroundColor(generalCellBgColor);
        }
        else if (isProgramStarted(program)) {
            setActionIconsVisibility(holder, program, NONE_VISIBILITY);
            holder.actionContainerRl.setBackgroundColor(generalCellActionBgAfterEndOfPresentationColor);
        }
        else {
            setActionIconsVisibility(holder, program, NONE_VISIBILITY);
            holder.actionContainerRl.setBackgroundColor(generalCellBgColor);
        }

        // GENERAL rows never show expert text and always get the gray data background.
        holder.expertNameTv.setVisibility(View.GONE);
        holder.dataContainerRl.setBackgroundColor(generalCellBgColor);
        holder.actionContainerRl.setTag(program.getId());
    }

    private void setDivider(ViewHolder holder, Program program) {
        // The same params object is edited and written back below. Margins are zeroed first, so a
        // dashed-line indent from a recycled row does not carry over.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)holder.divider.getLayoutParams();
        params.setMargins(0, 0, 0, 0);

        // Inside a block, a parent gets the parent divider colour, the last child a normal-height
        // line, and other children an indented dashed line. Rows outside a block get the plain
        // divider colour.
        if(program.isPartOfBlock()) {
            if (program.isHasChild()) {
                holder.divider.setBackgroundColor(parentDividerColor);
            } else if (program.isLastChild()) {
                holder.divider.setBackgroundColor(dividerColor);
                params.height = holder.divider.getContext().getResources().getDimensionPixelSize(R.dimen.program_normal_divider_height);
            } else {
                holder.divider.setBackgroundResource(R.drawable.shape_dashed_line);

                params.setMargins(holder.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.left_margin_dashed_line), 0, 0, 0);
                params.height = holder.divider.getContext().getResources().getDimensionPixelSize(R.dimen.program_dashed_divider_height);
            }
        }
        else {
            holder.divider.setBackgroundColor(dividerColor);
        }

        holder.divider.setLayoutParams(params);
    }

    private void setActionIconsVisibility(ViewHolder holder, Program program, int visibility) {
        // Every caller relies on this reset and sets any other action background afterwards.
        holder.actionContainerRl.setBackgroundColor(Color.TRANSPARENT);

        switch(visibility) {
            case BEFORE_VISIBILITY:
                holder.heartLayout.setVisibility(View.GONE);
                holder.favouriteIconIv.setVisibility(View.VISIBLE);
                holder.likeIv.setVisibility(View.GONE);
                holder.nowTv.setVisibility(View.GONE);
                holder.verticalProgressIv.setVisibility(View.GONE);

                if (program.isFavourite()) {
                    holder.favouriteIconIv.setBackgroundResource(R.drawable.ic_star_filled_black_22dp);
                }
                else {
                    holder.favouriteIconIv.setBackgroundResource(R.drawable.ic_star_empty);
                }
                break;
            case NOW_VISIBILITY:
                holder.heartLayout.setVisibility(View.GONE);
                holder.favouriteIconIv.setVisibility(View.GONE);
                holder.likeIv.setVisibility(View.GONE);
                holder.nowTv.setVisibility(View.VISIBLE);
                holder.verticalProgressIv.setVisibility(View.VISIBLE);

                // The level comes from getPercentOfSpentTime. getDay() is non-null here because
                // NOW_VISIBILITY is chosen only after isProgramRunningAtNow has checked it.
                holder.verticalProgressBg.setLevel(getPercentOfSpentTime(program, program.getDay()));
                break;
            case AFTER_VISIBILITY:
                holder.favouriteIconIv.setVisibility(View.GONE);
                holder.nowTv.setVisibility(View.GONE);
                holder.verticalProgressIv.setVisibility(View.GONE);

                // A positive rating shows the heart with its number. A rating of zero or less
                // shows the like icon. With rating disabled, neither view is changed here.
                if(PrefManager.getInstance().isRatingEnabled()) {
                    if (program.getRating() > 0) {
                        holder.heartLayout.setVisibility(View.VISIBLE);
                        holder.likeIv.setVisibility(View.GONE);
                        holder.heartNumberTv.setText(String.valueOf(program.getRating()));
                    }
                    else {
                        holder.heartLayout.setVisibility(View.GONE);
                        holder.likeIv.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case NONE_VISIBILITY:
                holder.heartLayout.setVisibility(View.GONE);
                holder.favouriteIconIv.setVisibility(View.GONE);
                holder.likeIv.setVisibility(View.GONE);
                holder.nowTv.setVisibility(View.GONE);
                holder.verticalProgressIv.setVisibility(View.GONE);
                break;
        }
    }

    private boolean isProgramRunningAtNow(Program program) {
        // Both comparisons are strict, so a program is not running at exactly its start or end.
        // Child programs (parent id not zero) never count as running.
        return (program.getDay() != null && program.getParentId() == 0
                && program.getStartTime(program.getDay().getDayCalendar()).getTimeInMillis() < currentCalendar.getTimeInMillis()
                && program.getEndTime(program.getDay().getDayCalendar()).getTimeInMillis() > currentCalendar.getTimeInMillis());

    }

    /**
     * True while the end time is still later than the adapter's time.
     */
    private boolean isProgramNotEnded(Program program) {
        // Uses the program's day calendar to resolve the end time, and is false when the program
        // has no day.
        return (program.getDay() != null && program.getEndTime(program.getDay().getDayCalendar()).after(currentCalendar));
    }

    /**
     * True once the start time is earlier than the adapter's time.
     */
    private boolean isProgramStarted(Program program) {
        return (program.getDay() != null && program.getStartTime(program.getDay().getDayCalendar()).before(currentCalendar));
    }

    private int getPercentOfSpentTime(Program program, Day day) {
        long programStartTimestamp = program.getStartTime(day.getDayCalendar()).getTimeInMillis();
        long programEndTimestamp = program.getEndTime(day.getDayCalendar()).getTimeInMillis();

        // Only called while the program is running, so start < now < end and the fraction is below
        // 1. Example: 10:00–11:00 seen at 10:30 gives 0.5, so the level is 5. The cast truncates,
        // so the result ranges from 0 to 9.
        double spentTimePercent = (double)(currentCalendar.getTimeInMillis() - programStartTimestamp) / (programEndTimestamp - programStartTimestamp);
        // spent fraction scaled to tenths, used as the progress drawable level
        return (int)(spentTimePercent * 10);
    }

    private void showRatingBar(final Program program, final ViewHolder holder) {
        // The dialog opens with the stored rating, the program name and the experts text.
        final RatingDialog ratingDialog = new RatingDialog(context);
        ratingDialog.setRating(program.getRating());
        ratingDialog.setTitle(program.getName());
        ratingDialog.setExpertsText(program.getExpertsCompanyCountry());
        ratingDialog.setOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row switches to the heart before saving. If updateProgram throws, the
                    // error is logged, the dialog stays open and no RatingJob starts.
                    holder.heartLayout.setVisibility(View.VISIBLE);
                    holder.likeIv.setVisibility(View.GONE);

                    int rating = ratingDialog.getRatingNumber();
                    program.setRating(rating);
                    // The rating is persisted before the count is shown and the job is started
                    // with the program id.
                    ProgramManager.getInstance().updateProgram(program);

                    holder.heartNumberTv.setText(String.valueOf(rating));
                    RatingJob.start(program.getId());

                    ratingDialog.dismiss();
                } catch (SQLException e) {
                    Timber.e(e, "Failed to update program");
                }
            }
        });
        ratingDialog.show();
    }

    /**
     * Fields are filled by ButterKnife.bind in the constructor. sectionHeader and
     * sectionHeaderTitleTv stay null for layouts without a favourites header.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @BindView(R.id.list_item_presentation_nowTv) TextView nowTv;
        @BindView(R.id.list_item_presentation_timeTv) TextView timeTv;
        @BindView(R.id.list_item_presentation_typeTv) TextView typeTv;
        @BindView(R.id.list_item_presentation_nameTv) TextView nameTv;
        @BindView(R.id.list_item_presentation_divider_line_bottom) View divider;
        @BindView(R.id.list_item_presentation_colorLl) View colorLayout;
        @BindView(R.id.list_item_presentation_expertNameTv) TextView expertNameTv;
        @BindView(R.id.list_item_presentation_heartNumberTv) TextView heartNumberTv;
        @Nullable @BindView(R.id.list_item_favourites_headerTv) TextView sectionHeaderTitleTv;

        @BindView(R.id.list_item_presentation_rootview) RelativeLayout actionContainerRl;
        @BindView(R.id.list_item_presentation_content_rootLl) RelativeLayout dataContainerRl;
        @BindView(R.id.list_item_presentation_favouriteStarIconIv) ImageView favouriteIconIv;
        @BindView(R.id.list_item_presentation_progressIv) ImageView verticalProgressIv;
        @BindView(R.id.list_item_presentation_likeIv) ImageView likeIv;
        @BindView(R.id.list_item_presentation_heartLayout) LinearLayout heartLayout;
        @Nullable @BindView(R.id.list_item_favourites_headerLayout) LinearLayout sectionHeader;
        @BindView(R.id.p_content) LinearLayout contentBackground;


        /**
         * Not bound by ButterKnife; it is taken from the progress image's background. That
         * background must be a LevelListDrawable, or the cast throws.
         */
        LevelListDrawable verticalProgressBg;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Guards the lookup in case the progress image was not bound.
            if (verticalProgressIv != null) {
                verticalProgressBg = (LevelListDrawable) verticalProgressIv.getBackground();
            }
        }

    }

    private class LazyInitializationTask extends SafeAsyncTask<Void, Void, Void> {
        @Override
        protected Void doWorkInBackground(Void... voids) throws Exception {
            // Iterates whatever getItemList returns when the task runs; the getter results are
            // discarded, so the loop only triggers the calls.
            for (Program program : getItemList()) {
                program.getExpertsCompanyCountry();

                program.getDay();
                program.getRoom();
            }

            return null;
        }
    }
}
