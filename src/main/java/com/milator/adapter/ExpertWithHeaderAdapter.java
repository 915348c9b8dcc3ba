/*
 * Backs a sectioned expert list in which each section is a titled pair holding a list of experts,
 * laid out one after another in one flat position space. getCount, getItem, getSectionForPosition
 * and getPositionForSection all walk the sections, adding up their sizes to turn a flat position
 * into a section and an index. Each row shows name, company, country looked up through
 * LocationManager, and a circular profile image loaded with Picasso. The inherited getView adds
 * the inline section header, and configurePinnedHeader fills the floating one.
 */
package com.milator.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milator.R;
import com.milator.bl.LocationManager;
import com.milator.bo.Expert;
import com.milator.util.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

import timber.log.Timber;

public class ExpertWithHeaderAdapter extends AbstractProgramAdapter {

    private final List<Pair<String, List<Expert>>> expertList;

    public ExpertWithHeaderAdapter(List<Pair<String, List<Expert>>> experts) {
        this.expertList = experts;
    }

    @Override
    public int getCount() {
        // The row total is the sum of the section sizes; sections of 3 and 2 give 5.
        int num = 0;
        for (int i = 0; i < expertList.size(); i++) {
            num += expertList.get(i).second.size();
        }
        return num;
    }

    @Nullable
    @Override
    public Expert getItem(int position) {
        // Walks the sections while keeping the start offset. With sizes 3 and 2, position 4 misses
        // section 0 (0 to 2), matches section 1 (3 to 4), and returns its element 4 - 3 = 1;
        // positions outside every section give null.
        int startIndex = 0;
        for (int i = 0; i < expertList.size(); i++) {
            int sectionCount = expertList.get(i).second.size();
            if (position >= startIndex && position < startIndex + sectionCount) {
                return expertList.get(i).second.get(position - startIndex);
            }

            startIndex += expertList.get(i).second.size();
        }
        return null;
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean isHeader) {
        // Both header views are in every row layout, and non-first rows hide them, since a
        // recycled row may have shown one.
        LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.list_item_favourites_headerLayout);
        TextView headerTv = (TextView) headerLayout.findViewById(R.id.list_item_favourites_headerTv);

        if (isHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            headerTv.setVisibility(View.VISIBLE);
            // The title is the pair's first value for the row's section.
            headerTv.setText(getSections()[getSectionForPosition(position)]);

        } else {
            // this is for hiding non-header rows
            headerTv.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getAmazingView(int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated and their views cached in a ViewHolder on the tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expert_with_header, parent, false);
            // optimization, for faster reuse
            holder = new ViewHolder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.list_item_expert_nameTv);
            holder.companyTv = (TextView) convertView.findViewById(R.id.list_item_expert_companyTv);
            holder.countryTv = (TextView) convertView.findViewById(R.id.list_item_expert_countryTv);
            holder.profilIv = (ImageView) convertView.findViewById(R.id.list_item_expert_profilIv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Local variable defined within convertView context, in order to set holder easily
        Expert expert = getItem(position);


        holder.nameTv.setText(expert.getFullName());

        holder.companyTv.setVisibility(View.VISIBLE);
        // Visibility is reset first because a recycled row may have hidden the company.
        if (!expert.getCompanyName().isEmpty()) {
            holder.companyTv.setText(expert.getCompanyName());
        } else {
            holder.companyTv.setVisibility(View.GONE);
        }

        // A failed lookup is only logged and leaves the country empty; the row is still returned.
        try {
            String countryName = LocationManager.getInstance().getCountryNameById(expert.getCountryId());
            holder.countryTv.setText(countryName);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get country name");
            holder.countryTv.setText("");
        }

        // Null or empty image URLs get the default drawable without a request, and a load still
        // running for the recycled row is cancelled; onError restores the same drawable.
        if (expert.getLargeImage() != null && !expert.getLargeImage().isEmpty()) {
            final ViewHolder finalHolder = holder;
            Picasso.with(holder.profilIv.getContext())
                    .load(expert.getLargeImage())
                    .transform(new CircleTransform(50))
                    .into(holder.profilIv, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            Timber.w("Could not load expert image");
                            finalHolder.profilIv.setImageResource(R.drawable.ic_expert_circled_50dp);
                        }
                    });
        } else {
            Picasso.with(holder.profilIv.getContext()).cancelRequest(holder.profilIv);
            holder.profilIv.setImageResource(R.drawable.ic_expert_circled_50dp);
        }
        return convertView;
    }


    /**
     * Configure pinned header
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        //simple textview section header
        LinearLayout headerView = (LinearLayout) header.findViewById(R.id.list_item_favourites_headerLayout);

        // The position must fall inside a section, because getSectionForPosition returns -1
        // otherwise and that would index getSections out of range.
        final int section = getSectionForPosition(position);
        final String title = getSections()[section];

        TextView headerTv = (TextView) header.findViewById(R.id.list_item_favourites_headerTv);
        // A null or empty title hides the whole header bar rather than showing a blank one.
        if (title != null && !title.isEmpty()) {
            headerView.setVisibility(View.VISIBLE);
            // Set section header title

            headerTv.setText(title);
        } else {
            headerTv.setText("");
            headerTv.setBackgroundColor(Color.TRANSPARENT);
            // hide the header when there is no title
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped. With sizes 3 and 2, section -1 gives 0, section 1
        // gives 3, and section 5 is treated as 1 and also gives 3. With no sections the loop does
        // not run and 0 is returned.
        if (section < 0) section = 0;
        if (section >= expertList.size()) section = expertList.size() - 1;

        int c = 0;
        for (int i = 0; i < expertList.size(); i++) {
            if (section == i) {
                return c;
            }
            c = c + expertList.get(i).second.size();
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same walk as getItem, but it returns the section index, or -1 for positions outside all
        // sections, such as negative ones.
        int startIndex = 0;
        for (int i = 0; i < expertList.size(); i++) {
            int sectionCount = expertList.get(i).second.size();
            if (position >= startIndex && position < startIndex + sectionCount) {
                return i;
            }
            startIndex += expertList.get(i).second.size();
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles are in section order, so index i matches section i.
        String[] sections = new String[expertList.size()];
        for (int i = 0; i < expertList.size(); i++) {
            sections[i] = expertList.get(i).first;
        }
        return sections;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, header rows included, is clickable.
        return true;
    }

    private static class ViewHolder {
        public TextView nameTv;
        public TextView companyTv;
        public TextView countryTv;
        public ImageView profilIv;
    }
}
