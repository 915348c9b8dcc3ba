/*
 * Connects the views of the experts layout to ExpertsFragment's fields and routes their events to
 * its handler methods. The constructor looks up each view by id, fails if a required view is
 * missing or has the wrong type, and installs listeners that call into the fragment. It also keeps
 * its own references to the views that carry listeners. unbind reverses all of this, nulling the
 * fragment's fields and removing each listener. Because unbind clears target first, a second call
 * throws.
 */
package com.milator.ui.experts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milator.R;

public class ExpertsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to tell whether the bindings are still
   * active.
   */
  private ExpertsFragment target;

  /**
   * Own references to the views that carry listeners, so unbind can still detach them after the
   * fragment's fields have been nulled.
   */
  private View expertsListView;
  private View searchEtView;
  /**
   * Kept because a TextWatcher can only be removed by passing the same instance.
   */
  private TextWatcher searchEtTextWatcher;
  private View deleteSearchView;
  private View searchInNameView;
  private View searchInCompanyView;

  @UiThread
  public ExpertsFragment_ViewBinding(final ExpertsFragment target, View source) {
    this.target = target;

    View view;
    // The description string appears in the error raised when the id is absent from the inflated
    // layout.
    view = Utils.findRequiredView(source, R.id.experts_expertsListView, "field 'expertsListView' and method 'onItemClicked'");
    target.expertsListView = Utils.castView(view, R.id.experts_expertsListView, "field 'expertsListView'", ListView.class);
    expertsListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClicked(parent, itemView, position, id);
      }
    });
    view = Utils.findRequiredView(source, R.id.experts_searchEt, "field 'searchEt', method 'onSearchFocusChanged', and method 'onSearchTextChanged'");
    target.searchEt = Utils.castView(view, R.id.experts_searchEt, "field 'searchEt'", EditText.class);
    searchEtView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onSearchFocusChanged(v, hasFocus);
      }
    });
    // Only onTextChanged is forwarded; the fragment receives the text after the change along with
    // start, before and count.
    searchEtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onSearchTextChanged(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(searchEtTextWatcher);
    view = Utils.findRequiredView(source, R.id.delete_search, "field 'deleteSearch' and method 'onDeleteSearch'");
    target.deleteSearch = Utils.castView(view, R.id.delete_search, "field 'deleteSearch'", ImageView.class);
    deleteSearchView = view;
    // Clicks go through a debouncing listener, which ignores repeated clicks that arrive before
    // the main thread's next message runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.experts_by_nameBt, "field 'searchInNameBt' and method 'onNameClicked'");
    target.searchInNameBt = Utils.castView(view, R.id.experts_by_nameBt, "field 'searchInNameBt'", Button.class);
    searchInNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.expert_by_companyBt, "field 'searchInCompanyBt' and method 'onCompanyClicked'");
    target.searchInCompanyBt = Utils.castView(view, R.id.expert_by_companyBt, "field 'searchInCompanyBt'", Button.class);
    searchInCompanyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCompanyClicked();
      }
    });
    // These two views get no listeners, so they are only looked up and cast.
    target.buttonsLl = Utils.findRequiredViewAsType(source, R.id.experts_buttonsLl, "field 'buttonsLl'", LinearLayout.class);
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.experts_search_container, "field 'searchContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpertsFragment target = this.target;
    // A second unbind fails here instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // ExpertsFragment checks expertsListView for null, so a late list update is ignored once these
    // fields are cleared.
    target.expertsListView = null;
    target.searchEt = null;
    target.deleteSearch = null;
    target.searchInNameBt = null;
    target.searchInCompanyBt = null;
    target.buttonsLl = null;
    target.searchContainer = null;

    ((AdapterView<?>) expertsListView).setOnItemClickListener(null);
    expertsListView = null;
    searchEtView.setOnFocusChangeListener(null);
    ((TextView) searchEtView).removeTextChangedListener(searchEtTextWatcher);
    searchEtTextWatcher = null;
    searchEtView = null;
    deleteSearchView.setOnClickListener(null);
    deleteSearchView = null;
    searchInNameView.setOnClickListener(null);
    searchInNameView = null;
    searchInCompanyView.setOnClickListener(null);
    searchInCompanyView = null;
  }
}
