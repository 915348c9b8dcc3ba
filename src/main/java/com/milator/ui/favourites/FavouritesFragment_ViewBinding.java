/*
 * Ties a FavouritesFragment to its inflated layout. The constructor finds the favourites list and
 * the no-favourites panel by id and writes them into the fragment's fields. unbind sets both
 * fields back to null, so the fragment stops holding the views.
 */
package com.milator.ui.favourites;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milator.R;

/**
 * Fills favRv and noFavouritesLl from the inflated layout and clears them again on unbind.
 */
public class FavouritesFragment_ViewBinding implements Unbinder {
  /**
   * Set only until unbind runs; null afterwards means the bindings are cleared, so a second unbind
   * call throws.
   */
  private FavouritesFragment target;

  @UiThread
  public FavouritesFragment_ViewBinding(FavouritesFragment target, View source) {
    this.target = target;

    target.favRv = Utils.findRequiredViewAsType(source, R.id.favourites_listRv, "field 'favRv'", RecyclerView.class);
    target.noFavouritesLl = Utils.findRequiredViewAsType(source, R.id.favourites_noFavouritesLl, "field 'noFavouritesLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favRv = null;
    target.noFavouritesLl = null;
  }
}
