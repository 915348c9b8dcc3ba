/*
 * Shows partner rows in a list. Each row has an optional section header and one or two sponsor
 * images. The row's view type is the first sponsor's level: level 1 inflates the main layout and
 * any other level inflates the general one. Binding shows or hides the header, loads the images
 * with Picasso using an award drawable as placeholder and error image, and makes a tap open the
 * sponsor's link in a browser. A second image appears only when the inflated layout contains it.
 */
package com.milator.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milator.R;
import com.milator.bo.PartnerRow;
import com.milator.helper.MilatorHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PartnerAdapter extends BaseRecyclerAdapter<PartnerRow, PartnerAdapter.ViewHolder> {
    /**
     * This sponsor level chooses the main layout, and it chooses the main image URL instead of the
     * default one for the first sponsor.
     */
    private static final int MAIN_SPONSORS = 1;

    public PartnerAdapter(List<PartnerRow> items) {
        super(items);
    }

    @Override
    public int getItemViewType(int position) {
        PartnerRow partnerRow = getItemAtIndex(position);
        // Only the first sponsor decides the view type, so a row's second sponsor is always shown
        // in the layout that the first sponsor's level chose.
        return partnerRow.one.getSponsorLevel();
    }

    @Override
    protected ViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == MAIN_SPONSORS) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sponsor_main, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sponsor_general, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    protected void onBindBaseViewHolder(final ViewHolder holder, int position) {
        final PartnerRow row = getItemAtIndex(position);

        // Recycled holders need the GONE branch; without it, the header of an earlier row would
        // stay visible on a row that has no header.
        if (row.getSectionHeader() != null) {
            holder.sectionHeaderLl.setVisibility(View.VISIBLE);
            holder.sectionHeaderTv.setText(row.getSectionHeader());
        } else {
            holder.sectionHeaderLl.setVisibility(View.GONE);
        }

        Context context = holder.sponsorOneIv.getContext();
        Picasso.with(context)
                .load(row.one.getSponsorLevel() == MAIN_SPONSORS ? row.one.getMainSponsorImageUrl(holder.sponsorOneIv.getResources()) : row.one.getDefaultSponsorImageUrl(holder.sponsorOneIv.getResources()))
                .error(R.drawable.ic_award_circled_180dp)
                .placeholder(R.drawable.ic_award_circled_180dp)
                .into(holder.sponsorOneIv);

        holder.sponsorOneIv.setTag(row.one.getId());
        holder.sponsorOneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a sponsor whose URL is null or empty does nothing.
                if (row.one.getUrl() != null && !row.one.getUrl().isEmpty()) {
                    MilatorHelper.openBrowser(v.getContext(), row.one.getUrl());
                }
            }
        });

        // sponsorTwoIv is null when the inflated layout has no second image, so the whole
        // second-sponsor block is skipped for those rows.
        if (holder.sponsorTwoIv != null) {
            holder.sponsorTwoIv.setTag(row.one.getId());
            if (row.two != null) {
                Picasso.with(holder.sponsorTwoIv.getContext())
                        .load(row.two.getDefaultSponsorImageUrl(holder.sponsorTwoIv.getResources()))
                        .error(R.drawable.ic_award_circled_80dp)
                        .placeholder(R.drawable.ic_award_circled_80dp)
                        .into(holder.sponsorTwoIv);

                holder.sponsorTwoIv.setVisibility(View.VISIBLE);
                holder.sponsorTwoIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.two.getUrl() != null && !row.two.getUrl().isEmpty()) {
                            MilatorHelper.openBrowser(v.getContext(), row.two.getUrl());
                        }
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the empty image's space in the layout when the row
                // has no second sponsor.
                holder.sponsorTwoIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds a row's views, which ButterKnife binds from the annotated ids. sponsorTwoIv is marked
     * nullable because not every layout has it.
     */
    public class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        @BindView(R.id.image_oneIv)
        ImageView sponsorOneIv;
        @Nullable
        @BindView(R.id.image_twoIv)
        ImageView sponsorTwoIv;
        @BindView(R.id.view_partner_NameTv)
        TextView sectionHeaderTv;
        @BindView(R.id.view_partner_sectionHeaderLl)
        LinearLayout sectionHeaderLl;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
