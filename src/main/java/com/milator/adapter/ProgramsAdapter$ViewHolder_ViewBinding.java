/*
 * Binds each view field of a ProgramsAdapter.ViewHolder to the matching child of an inflated row
 * view, and clears those fields again on unbind. The constructor looks up every id under the
 * source view. Required lookups throw if the id is missing or the view has the wrong type. The two
 * section-header lookups are optional and leave their fields null when the layout lacks those ids.
 * unbind may run only once per binding; a second call throws.
 */
package com.milator.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;

public class ProgramsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind, so a null here means the bindings were already
   * cleared.
   */
  private ProgramsAdapter.ViewHolder target;

  @UiThread
  public ProgramsAdapter$ViewHolder_ViewBinding(ProgramsAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted string names the target field in the exception message if a required view is
    // absent or of the wrong class.
    target.colorLayout = Utils.findRequiredView(source, R.id.list_item_presentation_colorLl, "field 'colorLayout'");
    target.divider = Utils.findRequiredView(source, R.id.list_item_presentation_divider_line_bottom, "field 'divider'");
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_timeTv, "field 'timeTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_typeTv, "field 'typeTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_nameTv, "field 'nameTv'", TextView.class);
    target.expertNameTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_expertNameTv, "field 'expertNameTv'", TextView.class);
    // Optional lookup: the field becomes null when the inflated layout has no favourites header,
    // so readers of sectionHeaderTitleTv must null-check.
    target.sectionHeaderTitleTv = Utils.findOptionalViewAsType(source, R.id.list_item_favourites_headerTv, "field 'sectionHeaderTitleTv'", TextView.class);
    target.nowTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_nowTv, "field 'nowTv'", TextView.class);
    target.heartNumberTv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_heartNumberTv, "field 'heartNumberTv'", TextView.class);
    target.verticalProgressIv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_progressIv, "field 'verticalProgressIv'", ImageView.class);
    target.favouriteIconIv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_favouriteStarIconIv, "field 'favouriteIconIv'", ImageView.class);
    target.likeIv = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_likeIv, "field 'likeIv'", ImageView.class);
    target.heartLayout = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_heartLayout, "field 'heartLayout'", LinearLayout.class);
    // Also optional, so sectionHeader can be null for the same layouts as sectionHeaderTitleTv.
    target.sectionHeader = Utils.findOptionalViewAsType(source, R.id.list_item_favourites_headerLayout, "field 'sectionHeader'", LinearLayout.class);
    target.contentBackground = Utils.findRequiredViewAsType(source, R.id.p_content, "field 'contentBackground'", LinearLayout.class);
    target.actionContainerRl = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_rootview, "field 'actionContainerRl'", RelativeLayout.class);
    target.dataContainerRl = Utils.findRequiredViewAsType(source, R.id.list_item_presentation_content_rootLl, "field 'dataContainerRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields makes any later unbind call fail at the
    // check above.
    this.target = null;

    // Each bound field is reset, so the holder keeps no reference to the row's views after
    // unbinding.
    target.colorLayout = null;
    target.divider = null;
    target.timeTv = null;
    target.typeTv = null;
    target.nameTv = null;
    target.expertNameTv = null;
    target.sectionHeaderTitleTv = null;
    target.nowTv = null;
    target.heartNumberTv = null;
    target.verticalProgressIv = null;
    target.favouriteIconIv = null;
    target.likeIv = null;
    target.heartLayout = null;
    target.sectionHeader = null;
    target.contentBackground = null;
    target.actionContainerRl = null;
    target.dataContainerRl = null;
  }
}
