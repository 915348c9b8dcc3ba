/*
 * Shows programs grouped into titled sections, for a sectioned list with a pinned header. Each
 * section is a pair of a title and a program list. Every position lookup walks the sections in
 * order, so a position is a flat index across all sections. getAmazingView resets a recycled row,
 * then styles it by the program's visibility and the current time. Child programs are indented and
 * joined by dashed lines. Taps save favourites and ratings through ProgramManager and start
 * background jobs.
 */
package com.milator.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milator.R;
import com.milator.bl.FavouriteJob;
import com.milator.bl.LocationManager;
import com.milator.bl.NotificationManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.RatingJob;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.Program;
import com.milator.bo.Room;
import com.milator.listener.OnFavouritesListChangeListener;
import com.milator.ui.view.RatingDialog;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class ProgramAdapter extends AbstractProgramAdapter {
    /**
     * Program visibility values. MAIN rows get experts, favourites and ratings. GENERAL rows only
     * get backgrounds and the "now" marker, and they cannot be clicked.
     */
    private static final int MAIN = 1;
    private static final int GENERAL = 2;

    /**
     * The shared "now" clock. It is refreshed at the start of each getAmazingView call and read by
     * the time helpers, so they all compare against the moment the row was bound.
     */
    private final Calendar currentCalendar;

    private final List<Pair<String, List<Program>>> programList;
    private final int padding;
    private final OnFavouritesListChangeListener onFavouritesListChangeListener;
    private final Context context;

    public ProgramAdapter(final Context context, List<Pair<String, List<Program>>> programList) {
        this.programList = programList;
        this.context = context;
        // Base row padding in pixels; child rows use twice this value on the left.
        padding = context.getResources().getDimensionPixelSize(R.dimen.program_row_padding);
        currentCalendar = Calendar.getInstance(TimeZone.getDefault());
        onFavouritesListChangeListener = null;
    }

    /**
     * Adds up the sizes of all sections; empty sections add nothing.
     */
    @Override
    public int getCount() {
        int count = 0;

        for (int i = 0; i < programList.size(); i++) {
            count += programList.get(i).second.size();
        }

        return count;
    }

    /**
     * Maps a flat position to a program by walking the sections and counting the sizes of those
     * before it. Example: with section sizes 3 and 2, position 4 skips the first section (count 3)
     * and returns index 1 of the second. A position past the end returns null.
     */
    @Nullable
    @Override
    public Program getItem(int position) {
        int count = 0;

        for (int i = 0; i < programList.size(); i++) {
            if (position >= count && position < (count + programList.get(i).second.size())) {
                return programList.get(i).second.get(position - count);
            } else {
                count += programList.get(i).second.size();
            }
        }
        return null;
    }

    /**
     * Shows the date header only when displaySectionHeader is set. The header text is the title of
     * the section that holds the position.
     */
    @Override
    protected void bindSectionHeader(View itemView, int position, boolean displaySectionHeader) {
        LinearLayout header = (LinearLayout) itemView.findViewById(R.id.list_item_favourites_headerLayout);
        TextView dateTv = (TextView) header.findViewById(R.id.list_item_favourites_headerTv);

        if (displaySectionHeader) {
            header.setVisibility(View.VISIBLE);
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(getSections()[getSectionForPosition(position)]);
        } else {
            dateTv.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // Refreshes "now" once per row, so every time check below uses the same instant.
        currentCalendar.setTimeInMillis(System.currentTimeMillis());

        // A view is inflated once and caches its looked-up children in a ViewHolder stored as its
        // tag; a recycled view reuses that holder.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_presentation, parent, false);
            holder = new ViewHolder();
            holder.colorLayout = view.findViewById(R.id.list_item_presentation_colorLl);
            holder.lineDividerBottom = view.findViewById(R.id.list_item_presentation_divider_line_bottom);
            holder.dashedDividerTop = view.findViewById(R.id.list_item_presentation_divider_dashed_top);
            holder.dashedDividerBottom = view.findViewById(R.id.list_item_presentation_divider_dashed_bottom);
            holder.timeTv = (TextView) view.findViewById(R.id.list_item_presentation_timeTv);
            holder.typeTv = (TextView) view.findViewById(R.id.list_item_presentation_typeTv);
            holder.nameTv = (TextView) view.findViewById(R.id.list_item_presentation_nameTv);
            holder.expertNameTv = (TextView) view.findViewById(R.id.list_item_presentation_expertNameTv);
            holder.favLikeSectionRootRl = (RelativeLayout) view.findViewById(R.id.list_item_presentation_rootview);
            holder.verticalProgressIv = (ImageView) view.findViewById(R.id.list_item_presentation_progressIv);
            holder.likeNumberTv = (TextView) view.findViewById(R.id.list_item_presentation_heartNumberTv);
            holder.nowTv = (TextView) view.findViewById(R.id.list_item_presentation_nowTv);
            holder.favouritesStarIconIv = (ImageView) view.findViewById(R.id.list_item_presentation_favouriteStarIconIv);
            holder.likeIv = (ImageView) view.findViewById(R.id.list_item_presentation_likeIv);
            holder.heartLayout = (LinearLayout) view.findViewById(R.id.list_item_presentation_heartLayout);
            holder.rowLl = (RelativeLayout) view.findViewById(R.id.list_item_presentation_content_rootLl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled view keeps the previous row's visibility, padding and backgrounds, so
        // everything is reset to defaults before this row changes it.
        setDefaultView(holder);

        // The time checks below test day for null. room is null when its lookup throws.
        final Program program = getItem(position);
        final Day day = getDay(program.getDayId());
        final Room room = getRoom(program.getRoomId());

        holder.nameTv.setText(program.getName());
        holder.timeTv.setText(program.getTime());

        if (room != null) {
            holder.colorLayout.setTag(room);
            holder.colorLayout.setBackgroundColor(room.getColorAsInt());
            holder.typeTv.setTag(room);
            holder.typeTv.setText(room.getName());
        }

        // The progress image's background is a level-list drawable. The level that
        // getPercentOfSpentTime returns picks which step it shows.
        final LevelListDrawable progressDrawable = (LevelListDrawable) holder.verticalProgressIv.getBackground();
        // MAIN rows have three states by time: running now, still to come (favourite
        // star), or over (rating).
        if (program.getVisibility() == MAIN) {
            // Built once and captured by both rating click listeners, so the dialog shows the same
            // names as the row. The value is null for an empty expert list.
            final String expertsNames = buildExpertList(program.getExperts());

            if (expertsNames != null) {
                holder.expertNameTv.setVisibility(View.VISIBLE);
                holder.expertNameTv.setText(expertsNames);
            }

            if (isProgramRunningAtNow(program, day)) {
                holder.nowTv.setVisibility(View.VISIBLE);
                holder.verticalProgressIv.setVisibility(View.VISIBLE);
                holder.favLikeSectionRootRl.setBackgroundResource(android.R.color.transparent);
                progressDrawable.setLevel(getPercentOfSpentTime(program, day));
            } else if (day != null && program.getEndTime(day.getDayCalendar()).after(currentCalendar)) {
                // Child programs running now also reach this branch, because isProgramRunningAtNow
                // rejects children; they get the favourite star instead of the progress bar. A
                // parent that has children hides its favourite area but keeps its space.
                if (program.isHasChild()) {
                    holder.favLikeSectionRootRl.setVisibility(View.INVISIBLE);
                }
                holder.favouritesStarIconIv.setVisibility(View.VISIBLE);
                holder.favLikeSectionRootRl.setBackgroundResource(android.R.color.transparent);

                initFavouriteAction(program, day, holder);
            } else {
                // A program with an earlier rating shows the heart with its number; otherwise the
                // like icon is shown. Both cases open the same rating dialog on tap.
                if (program.getRating() > 0) {
                    holder.likeIv.setVisibility(View.GONE);
                    holder.heartLayout.setVisibility(View.VISIBLE);
                    holder.likeNumberTv.setText(String.valueOf(program.getRating()));
                    holder.favLikeSectionRootRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initRatingBar(program, expertsNames, holder);
                        }
                    });
                } else {
                    holder.favouritesStarIconIv.setVisibility(View.GONE);
                    holder.heartLayout.setVisibility(View.GONE);
                    holder.likeIv.setVisibility(View.VISIBLE);
                    holder.favLikeSectionRootRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initRatingBar(program, expertsNames, holder);
                        }
                    });
                }
                // A parent that has children hides both rating icons.
                if (program.isHasChild()) {
                    holder.likeIv.setVisibility(View.GONE);
                    holder.heartLayout.setVisibility(View.GONE);
                    holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_3);
                } else if (program.getParentId() > 0) {
                    holder.favLikeSectionRootRl.setBackgroundResource(android.R.color.transparent);
                } else {
                    holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_3);
                }
                holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_3);
            }
        } else if (program.getVisibility() == GENERAL) {
            // A GENERAL program running now gets the marker and the progress bar, but no favourite
            // or rating action.
            if (day != null && program.getStartTime(day.getDayCalendar()).getTimeInMillis() < currentCalendar.getTimeInMillis() && program.getEndTime(day.getDayCalendar()).getTimeInMillis() > currentCalendar.getTimeInMillis()) {
                holder.nowTv.setVisibility(View.VISIBLE);
                holder.verticalProgressIv.setVisibility(View.VISIBLE);
                progressDrawable.setLevel(getPercentOfSpentTime(program, day));
                holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_2);
            } else {
                // The running case already failed, so a start before now means the program has
                // ended; it gets gray_style_3, and upcoming programs get gray_style_2.
                if (day != null && program.getStartTime(day.getDayCalendar()).before(currentCalendar)) {
                    holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_3);
                } else {
                    holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_2);
                }
            }
            // When the start and end timestamps are equal, the time label is hidden and the
            // background is gray_style_2, whatever the time state above chose.
            if (program.getStartTimestamp() == program.getEndTimestamp()) {
                holder.timeTv.setVisibility(View.GONE);
                holder.favLikeSectionRootRl.setBackgroundResource(R.color.gray_style_2);
            }
            holder.rowLl.setBackgroundResource(R.color.gray_style_2);
        }

        // Child rows lose the type and time labels and get double left padding. A dashed line is
        // shown above every child except the first, and only the last child keeps the solid bottom
        // line.
        if (program.getParentId() > 0) {
            holder.typeTv.setVisibility(View.GONE);
            holder.timeTv.setVisibility(View.GONE);
            holder.rowLl.setPadding(2 * padding, padding, padding, padding);
            if (!program.isFirstChild()) {
                holder.dashedDividerTop.setVisibility(View.VISIBLE);
            }

            if (!program.isLastChild()) {
                holder.lineDividerBottom.setVisibility(View.GONE);
            }
        }

        // A parent replaces its solid bottom line with a dashed one.
        if (program.isHasChild()) {
            holder.dashedDividerBottom.setVisibility(View.VISIBLE);
            holder.lineDividerBottom.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Draws the star for the program's current favourite state and makes the whole favourite area
     * toggle it. Each tap changes the in-memory flag, saves it with addProgramToFavourite (used
     * for both adding and removing), schedules or cancels the program's notification, redraws the
     * star, and starts FavouriteJob with the program id. Only a removal calls the list-change
     * listener.
     */
    private void initFavouriteAction(final Program program, final Day day, final ViewHolder holder) {
        if (program.isFavourite()) {
            holder.favouritesStarIconIv.setBackgroundResource(R.drawable.ic_star_filled_black_22dp);
        } else {
            holder.favouritesStarIconIv.setBackgroundResource(R.drawable.ic_star_empty);
        }

        holder.favLikeSectionRootRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!program.isFavourite()) {
                    program.setFavourite(true);
                    ProgramManager.getInstance().addProgramToFavourite(program);
                    NotificationManager.getInstance(ProgramAdapter.this.context.getApplicationContext()).setNotificationForFavourite(program, day, true);
                    holder.favouritesStarIconIv.setBackgroundResource(R.drawable.ic_star_filled_black_22dp);
                } else {
                    program.setFavourite(false);
                    ProgramManager.getInstance().addProgramToFavourite(program);
                    NotificationManager.getInstance(ProgramAdapter.this.context.getApplicationContext()).removeNotificationForFavourite(program);
                    holder.favouritesStarIconIv.setBackgroundResource(R.drawable.ic_star_empty);
                    if (onFavouritesListChangeListener != null) {
                        onFavouritesListChangeListener.onFavouriteListChange(program);
                    }
                }

                FavouriteJob.start(program.getId());
            }
        });
    }

    /**
     * Opens a dialog filled with the program's rating, name and experts. OK saves the chosen
     * number on the program and in the database, updates the row's heart count and starts
     * RatingJob. If the database update throws, the error is logged, dismiss is skipped and the
     * dialog stays open.
     */
    private void initRatingBar(final Program program, String expertsNames, final ViewHolder holder) {
        final RatingDialog ratingDialog = new RatingDialog(context);
        ratingDialog.setRating(program.getRating());
        ratingDialog.setTitle(program.getName());
        ratingDialog.setExpertsText(expertsNames);
        ratingDialog.setOkButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    holder.heartLayout.setVisibility(View.VISIBLE);
                    holder.likeIv.setVisibility(View.GONE);
                    int ratingNumber = ratingDialog.getRatingNumber();
                    program.setRating(ratingNumber);
                    ProgramManager.getInstance().updateProgram(program);
                    holder.likeNumberTv.setText(String.valueOf(ratingNumber));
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
     * Builds "Name (Company, Country), ..." and sorts the caller's list in place. Null experts and
     * experts without a name are skipped. Company and country share one pair of brackets; if only
     * one exists, it stands alone in them. Example: A with company X and a country id above 0,
     * plus B with neither, gives "A (X, <country name>), B".
     */
    @Nullable
    private String buildExpertList(@NonNull final List<Expert> experts) {
        Collections.sort(experts);

        StringBuilder expertsString = new StringBuilder();

        // An empty list returns null, so the caller leaves the label hidden. A non-empty list
        // whose entries are all skipped returns an empty string instead.
        if (experts.isEmpty()) {
            return null;
        }

        for (Expert expert : experts) {
            if (expert == null || expert.getFullName() == null) {
                continue;
            }
            expertsString.append(expert.getFullName());

            try {
                if (expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                    expertsString.append(" ")
                            .append('(')
                            .append(expert.getCompanyName());
                }

                if (expert.getCountryId() > 0 && expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                    expertsString.append(',')
                            .append(' ')
                            .append(LocationManager.getInstance().getCountryNameById(expert.getCountryId()))
                            .append(')');
                } else if (expert.getCountryId() > 0 && (expert.getCompanyName() == null || expert.getCompanyName().isEmpty())) {
                    expertsString.append(" ")
                            .append('(')
                            .append(LocationManager.getInstance().getCountryNameById(expert.getCountryId()))
                            .append(')');
                } else if (expert.getCompanyName() != null && !expert.getCompanyName().isEmpty()) {
                    expertsString.append(')');
                }
                expertsString
                        .append(',')
                        .append(' ');

            } catch (SQLException e) {
                Timber.e(e, "Failed to get country name");
            }
        }

        // Cuts off the ", " added after the last kept expert; the length check keeps an empty
        // builder empty.
        return expertsString.substring(0, (expertsString.length() >= 2 ? expertsString.length() - 2 : 0));
    }

    /**
     * Returns the elapsed share of the program in tenths, used as the drawable level. Example:
     * start 10:00, end 11:00 and now 10:30 give 0.5 × 10 = 5. Both callers pass a non-null day and
     * a program running strictly between start and end, so the division is positive and truncation
     * gives 0 to 9.
     */
    private int getPercentOfSpentTime(Program p, Day d) {
        long startTime = p.getStartTime(d.getDayCalendar()).getTimeInMillis();
        long endTime = p.getEndTime(d.getDayCalendar()).getTimeInMillis();
        long present = currentCalendar.getTimeInMillis();
        return ((int) ((double) (present - startTime) / (double) (endTime - startTime) * 10));
    }

    /**
     * Fills the pinned header with the title of the section at the position. A null or empty title
     * clears the text and background and hides the header layout.
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        LinearLayout headerLayout = (LinearLayout) header.findViewById(R.id.list_item_favourites_headerLayout);
        final int section = getSectionForPosition(position);

        String text = getSections()[section];
        TextView sectionHeaderTv = (TextView) header.findViewById(R.id.list_item_favourites_headerTv);

        if (text == null || text.isEmpty()) {
            sectionHeaderTv.setText("");
            sectionHeaderTv.setBackgroundColor(Color.TRANSPARENT);
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            sectionHeaderTv.setText(text);
        }

    }

    @Override
    public int getPositionForSection(int section) {
        // A section out of range is clamped to the first or last one. Example: section 5 with 3
        // sections becomes 2, whose position is the sum of the first two section sizes. With no
        // sections the loop never runs and the method returns 0.
        final int clampedSection = section < 0 ? 0 : (section >= programList.size() ? programList.size() - 1 : section);
        for (int i = 0, position = 0; i < programList.size(); i++) {
            if (clampedSection == i) {
                return position;
            }
            position += programList.get(i).second.size();
        }
        return 0;
    }

    /**
     * Walks the sections the same way getItem does, but returns the section index, or -1 for a
     * position past the end.
     */
    @Override
    public int getSectionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < programList.size(); i++) {
            if (position >= count && position < (count + programList.get(i).second.size())) {
                return i;
            } else {
                count += programList.get(i).second.size();
            }
        }
        return -1;
    }

    /**
     * Returns the section titles in list order, indexed the same way as programList.
     */
    @Override
    public String[] getSections() {
        String[] s = new String[programList.size()];
        for (int i = 0; i < programList.size(); i++) {
            s[i] = programList.get(i).first;
        }
        return s;
    }

    @Override
    public boolean isEnabled(int position) {
        // GENERAL rows and parent rows that have children cannot be clicked.
        return (getItem(position).getVisibility() != GENERAL && !getItem(position).isHasChild());
    }

    /**
     * An item's id is just its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The baseline every row starts from: type, time, bottom line and favourite area are shown;
     * the expert label, marker, state icons, progress bar and dashed lines are hidden; the row
     * gets a transparent background and even padding.
     */
    private void setDefaultView(final ViewHolder holder) {
        holder.typeTv.setVisibility(View.VISIBLE);
        holder.timeTv.setVisibility(View.VISIBLE);
        holder.lineDividerBottom.setVisibility(View.VISIBLE);
        holder.favLikeSectionRootRl.setVisibility(View.VISIBLE);
        holder.expertNameTv.setVisibility(View.GONE);
        holder.nowTv.setVisibility(View.GONE);
        holder.favouritesStarIconIv.setVisibility(View.GONE);
        holder.likeIv.setVisibility(View.GONE);
        holder.heartLayout.setVisibility(View.GONE);
        holder.verticalProgressIv.setVisibility(View.GONE);
        holder.dashedDividerTop.setVisibility(View.GONE);
        holder.dashedDividerBottom.setVisibility(View.GONE);
        holder.rowLl.setBackgroundResource(android.R.color.transparent);
        holder.rowLl.setPadding(padding, padding, padding, padding);
    }

    private Day getDay(int dayId) {
        return ProgramManager.getInstance().getDay(dayId);
    }

    /**
     * Returns null when the lookup throws SQLException; the error is only logged.
     */
    @Nullable
    private Room getRoom(int roomId) {
        Room room = null;
        try {
            room = ProgramManager.getInstance().getRoomBy(roomId);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get room");
        }

        return room;
    }

    /**
     * True only for a top-level program with a day, whose start is strictly before now and whose
     * end is strictly after now.
     */
    private boolean isProgramRunningAtNow(Program program, Day day) {
        return day != null && program.getParentId() == 0 && program.getStartTime(day.getDayCalendar()).getTimeInMillis() < currentCalendar.getTimeInMillis() && program.getEndTime(day.getDayCalendar()).getTimeInMillis() > currentCalendar.getTimeInMillis();
    }

    /**
     * Caches a row's looked-up views; it is stored as the row view's tag.
     */
    private static class ViewHolder {
        public View colorLayout;
        public View dashedDividerBottom;
        public View dashedDividerTop;
        public TextView expertNameTv;
        public RelativeLayout favLikeSectionRootRl;
        public ImageView favouritesStarIconIv;
        public LinearLayout heartLayout;
        public ImageView likeIv;
        public TextView likeNumberTv;
        public View lineDividerBottom;
        public TextView nameTv;
        public TextView nowTv;
        public RelativeLayout rowLl;
        public TextView timeTv;
        public TextView typeTv;
        public ImageView verticalProgressIv;
    }
}
