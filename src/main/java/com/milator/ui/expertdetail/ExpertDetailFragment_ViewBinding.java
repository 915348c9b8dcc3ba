/*
 * Connects ExpertDetailFragment's view fields to the inflated layout and later clears them. The
 * constructor looks up each view by id under the given root and assigns it to the matching
 * fragment field. unbind nulls the same nineteen fields and forgets the fragment, so it may
 * succeed only once per binding.
 */
package com.milator.ui.expertdetail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;
import com.milator.ui.view.ProgramListView;

/**
 * Serves as the Unbinder that ExpertDetailFragment keeps from onCreateView until onDestroyView.
 */
public class ExpertDetailFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and serves as the flag that the bindings were already cleared.
   */
  private ExpertDetailFragment target;

  @UiThread
  public ExpertDetailFragment_ViewBinding(ExpertDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing from the layout or
    // holds a view of another type, so the layout must contain all nineteen ids with matching
    // types.
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.expert_detail_profilIv, "field 'profileIv'", ImageView.class);
    target.linkIv = Utils.findRequiredViewAsType(source, R.id.expert_detail_linkIv, "field 'linkIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_nameTv, "field 'nameTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_descriptionTv, "field 'descriptionTv'", TextView.class);
    target.companyTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_companyTv, "field 'companyTv'", TextView.class);
    target.countryTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_countryTv, "field 'countryTv'", TextView.class);
    target.companyLinkLayout = Utils.findRequiredViewAsType(source, R.id.expert_detail_company_container, "field 'companyLinkLayout'", LinearLayout.class);
    target.programListView = Utils.findRequiredViewAsType(source, R.id.expert_detail_programlistView, "field 'programListView'", ProgramListView.class);
    target.webPageTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_web_url_Tv, "field 'webPageTv'", TextView.class);
    target.blogTv = Utils.findRequiredViewAsType(source, R.id.expert_detail_blog_url_Tv, "field 'blogTv'", TextView.class);
    target.facebookBt = Utils.findRequiredViewAsType(source, R.id.expert_detail_facebook_Bt, "field 'facebookBt'", Button.class);
    target.twitterBt = Utils.findRequiredViewAsType(source, R.id.expert_detail_twitter_Bt, "field 'twitterBt'", Button.class);
    target.linkedInBt = Utils.findRequiredViewAsType(source, R.id.expert_detail_linkedIn_Bt, "field 'linkedInBt'", Button.class);
    target.googleBt = Utils.findRequiredViewAsType(source, R.id.expert_detail_google_Bt, "field 'googleBt'", Button.class);
    target.mailBt = Utils.findRequiredViewAsType(source, R.id.expert_detail_mail_Bt, "field 'mailBt'", Button.class);
    target.webPageLl = Utils.findRequiredViewAsType(source, R.id.expert_detail_web_url_Ll, "field 'webPageLl'", LinearLayout.class);
    target.blogLl = Utils.findRequiredViewAsType(source, R.id.expert_detail_blog_url_Ll, "field 'blogLl'", LinearLayout.class);
    target.contactsLl = Utils.findRequiredViewAsType(source, R.id.expert_detail_contactsLl, "field 'contactsLl'", LinearLayout.class);
    target.rootSv = Utils.findRequiredViewAsType(source, R.id.expert_scroll_root, "field 'rootSv'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpertDetailFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the fragment no longer points into the destroyed view
    // tree while the fragment object itself lives on.
    target.profileIv = null;
    target.linkIv = null;
    target.nameTv = null;
    target.descriptionTv = null;
    target.companyTv = null;
    target.countryTv = null;
    target.companyLinkLayout = null;
    target.programListView = null;
    target.webPageTv = null;
    target.blogTv = null;
    target.facebookBt = null;
    target.twitterBt = null;
    target.linkedInBt = null;
    target.googleBt = null;
    target.mailBt = null;
    target.webPageLl = null;
    target.blogLl = null;
    target.contactsLl = null;
    target.rootSv = null;
  }
}
