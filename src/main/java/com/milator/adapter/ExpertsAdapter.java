/*
 * Lists experts sorted by their natural order, with optional inline letter headers and a
 * fast-scroll index. The constructor copies and sorts the list, records the first position of each
 * last-name initial, and builds the section array sorted with Hungarian collation;
 * getPositionForSection and getSections read those. Each row shows name, company, country from
 * LocationManager and a circular Picasso image, and when isHeader is set, getView shows a letter
 * header on the first row of each initial.
 */
package com.milator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.milator.R;
import com.milator.bl.LocationManager;
import com.milator.bo.Expert;
import com.milator.util.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import timber.log.Timber;

public class ExpertsAdapter extends BaseAdapter implements SectionIndexer {

    private final List<Expert> expertList;
    private final HashMap<String, Integer> alphaIndexer;
    private final String[] sections;
    private final boolean isHeader;

    public ExpertsAdapter(List<Expert> experts, boolean isHeader) {
        // The list is copied, so sorting leaves the caller's list untouched; Collections.sort
        // requires Expert to be Comparable.
        this.expertList = new ArrayList<>(experts);
        Collections.sort(expertList);
        this.isHeader = isHeader;

        alphaIndexer = new HashMap<>();
        int size = expertList.size();

        for (int i = 0; i < size; i++) {
            // uppercase for better layout
            String ch = expertList.get(i).getLastName().substring(0, 1).toUpperCase();
            // keep only the first position of each letter
            if (!alphaIndexer.containsKey(ch)) {
                // For example, with last names Kiss at index 2 and Kovács at index 3, K maps to 2.
                alphaIndexer.put(ch, i);
            }
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        // corresponding sections array
        sections = new String[sectionLetters.size()];
        sectionLetters.toArray(sections);

        // sort sections with Hungarian collation
        Arrays.sort(sections, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // A Collator is created on each comparison, and it orders the letters by Hungarian
                // rules, which plain char order does not follow for accented letters.
                Collator coll = Collator.getInstance(new Locale("hu", "HU"));
                return coll.compare(lhs, rhs);
            }
        });
    }

    @Override
    public int getCount() {
        return expertList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Expert getItem(int position) {
        // Positions index the sorted copy, not the caller's list.
        return expertList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows inflate the layout and cache their views; recycled rows take the holder from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expert, parent, false);
            // optimization, for faster reuse
            holder = new ViewHolder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.list_item_expert_nameTv);
            holder.companyTv = (TextView) convertView.findViewById(R.id.list_item_expert_companyTv);
            holder.countryTv = (TextView) convertView.findViewById(R.id.list_item_expert_countryTv);
            holder.profilIv = (ImageView) convertView.findViewById(R.id.list_item_expert_profilIv);
            holder.header = (LinearLayout) convertView.findViewById(R.id.list_item_expert_sectionLayout);
            holder.headerTv = (TextView) convertView.findViewById(R.id.list_item_expert_sectionTextTv);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Local variable defined within convertView context, in order to set holder easily
        Expert expert = getItem(position);

        // Headers compare the lowercase initials of adjacent rows. Row 0 always gets a header,
        // Kiss after Kovács hides it, and Nagy after Kiss shows N. When isHeader is false, the
        // header's visibility is left as inflated.
        if (isHeader) {
            String title = expert.getLastName();
            char lastTitle = title.toLowerCase().charAt(0);
            if (position == 0) {
                holder.headerTv.setText(title.substring(0, 1).toUpperCase());
                holder.header.setVisibility(View.VISIBLE);
            } else {
                if (lastTitle != expertList.get(position - 1).getLastName().toLowerCase().charAt(0)) {
                    holder.headerTv.setText(title.substring(0, 1).toUpperCase());
                    holder.header.setVisibility(View.VISIBLE);
                } else {
                    holder.header.setVisibility(View.GONE);
                }
            }
        }

        holder.nameTv.setText(expert.getFullName());

        // Visibility is reset first because a recycled row may have hidden the company.
        holder.companyTv.setVisibility(View.VISIBLE);
        if (!expert.getCompanyName().isEmpty()) {
            holder.companyTv.setText(expert.getCompanyName());
        } else {
            holder.companyTv.setVisibility(View.GONE);
        }

        // A failed country lookup is logged and leaves the field blank instead of failing the row.
        try {
            String countryName = LocationManager.getInstance().getCountryNameById(expert.getCountryId());
            holder.countryTv.setText(countryName);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get country name");
            holder.countryTv.setText("");
        }

        holder.profilIv.setTag(expert);

        // Null or empty URLs get the default drawable, and a load still running for the recycled
        // row is cancelled. Otherwise it shows as placeholder during loading and is restored on
        // error.
        if (expert.getLargeImage() != null && !expert.getLargeImage().isEmpty()) {

            final ViewHolder finalHolder = holder;
            Picasso.with(holder.profilIv.getContext())
                    .load(expert.getLargeImage())
                    .placeholder(R.drawable.ic_expert_circled_50dp)
                    .transform(new CircleTransform(50))
                    .into(holder.profilIv, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            Timber.w("Could no load expert image");
                            finalHolder.profilIv.setImageResource(R.drawable.ic_expert_circled_50dp);
                        }
                    });
        } else {
            Picasso.with(holder.profilIv.getContext()).cancelRequest(holder.profilIv);
            holder.profilIv.setImageResource(R.drawable.ic_expert_circled_50dp);
        }
        return convertView;
    }


    @Override
    public int getPositionForSection(int section) {
        // The section must be within the sections array; its letter maps back to its first row,
        // for example K to 2 above.
        return alphaIndexer.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first section whose letter starts the full name; if none matches, 1 is
        // returned.
        String fullName = expertList.get(position).getFullName();

        for (int i = 0; i < sections.length; i++) {
            if (fullName.startsWith(sections[i])) {
                return i;
            }
        }
        return 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal array itself, not a copy.
        return sections;
    }

    /**
     * Caches the row's views, including the header bar and its letter, in the row's tag for reuse.
     */
    private static class ViewHolder {
        public TextView nameTv;
        public TextView companyTv;
        public TextView countryTv;
        public ImageView profilIv;
        public LinearLayout header;
        public TextView headerTv;
    }
}
